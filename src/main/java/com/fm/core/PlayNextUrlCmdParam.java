/*
 * Bundles the arguments of a prepare-next-track command into one serializable value: the load
 * parameters, the target volume and the streaming setup. Fields are set only through the full
 * constructor or by field-based JSON mapping, and are read back through getters, so a received
 * instance is not changed after it is built.
 */
package com.fm.core;

import java.io.Serializable;
import java.util.Objects;

/**
 * Parameter of PREPARE_NEXT_TRACK_FT_PAUSE: what to load, the volume 0..1 applied after the
 * prepare and, in streaming mode, the VLC media option (":sout=...") that streams it out.
 */
@JsonByFields
public class PlayNextUrlCmdParam implements Serializable {
    private static final long serialVersionUID = 1L;

    private PrepareParams prepareParams;
    private float volumeFrom0To1;
    private boolean streamingMode;
    private String streamOptions;

    public PlayNextUrlCmdParam() {
    }

    public PlayNextUrlCmdParam(PrepareParams prepareParams, float volumeFrom0To1, boolean streamingMode,
                               String streamOptions) {
        this.prepareParams = prepareParams;
        this.volumeFrom0To1 = volumeFrom0To1;
        this.streamingMode = streamingMode;
        this.streamOptions = streamOptions;
    }

    public PrepareParams getPrepareParams() {
        return prepareParams;
    }

    public float getVolumeFrom0To1() {
        return volumeFrom0To1;
    }

    public boolean isStreamingMode() {
        return streamingMode;
    }

    public String getStreamOptions() {
        return streamOptions;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PlayNextUrlCmdParam that = (PlayNextUrlCmdParam) o;
        // Float.compare is used instead of == so a NaN volume equals itself and 0.0 and -0.0 count
        // as different; prepareParams and streamOptions may be null on either side, and null
        // equals only null.
        return Float.compare(volumeFrom0To1, that.volumeFrom0To1) == 0
                && streamingMode == that.streamingMode
                && Objects.equals(prepareParams, that.prepareParams)
                && Objects.equals(streamOptions, that.streamOptions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(prepareParams, volumeFrom0To1, streamingMode, streamOptions);
    }
}
