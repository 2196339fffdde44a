/*
 * Tags, in Class_method form, the call site that changes a player's sound volume. Numbered
 * suffixes separate several call sites inside one method, and ids run 0 to 13 in declaration
 * order.
 */
package com.fm.spproc.core.enums;

public enum VolumeChangeSource {

    VlcAudioFader_setNewVolume_fadeIn(0),
    VlcAudioFader_setNewVolume_fadeOut(1),
    VlcVideoPlayer_prepareNextTrackFtPause_1(2),
    VlcVideoPlayer_prepareNextTrackFtPause_2(3),
    CmdExecQueueProvider_fadeIn(4),
    CmdExecQueueProvider_SET_SOUND_VOLUME(5),
    CmdExecQueueProvider_fadeOut(6),
    VlcVideoPlayer_applyNewSoundOptionsToAllActivePlayers_1(7),
    VlcVideoPlayer_applyNewSoundOptionsToAllActivePlayers_2(8),
    VlcVideoPlayer_startAndPause_1(9),
    VlcVideoPlayer_startAndPause_2(10),
    VlcVideoPlayer_startAndPause_3(11),
    VlcVideoPlayer_startAndPause_4(12),
    VlcVideoPlayer_startAndPause_5(13);

    private int id = -1;

    private VolumeChangeSource(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

}
