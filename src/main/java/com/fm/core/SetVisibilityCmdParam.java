/*
 * Carries the visibility flag of a show-or-hide command, with equality and hashing over that flag
 * alone.
 */
package com.fm.core;

import java.io.Serializable;
import java.util.Objects;

/**
 * Parameter of SET_VISIBILITY_FOR_MAIN_STAGE.
 */
@JsonByFields
public class SetVisibilityCmdParam implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Read through isVisible; set only by the constructor or JSON field mapping.
     */
    private boolean visible;

    public SetVisibilityCmdParam() {
    }

    public SetVisibilityCmdParam(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SetVisibilityCmdParam that = (SetVisibilityCmdParam) o;
        return visible == that.visible;
    }

    @Override
    public int hashCode() {
        return Objects.hash(visible);
    }
}
