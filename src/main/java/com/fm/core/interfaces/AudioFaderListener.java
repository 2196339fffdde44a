/*
 * Callback for the end of an audio fade; implementations must accept a null fader.
 */
package com.fm.core.interfaces;

import com.fm.providers.BaseAudioFader;

/**
 * Told when an audio fade has ended; the fader may be null for an instant (zero-length) fade.
 */
public interface AudioFaderListener {
    void onFinished(BaseAudioFader audioFader);
}
