/*
 * Carries the single flag of an iconify command, with equality and hashing over that flag alone.
 */
package com.fm.core;

import java.io.Serializable;
import java.util.Objects;

/**
 * Parameter of SET_ICONIFIED.
 */
@JsonByFields
public class SetIconifiedCmdParam implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Read through isIconified; set only by the constructor or JSON field mapping.
     */
    private boolean iconified;

    public SetIconifiedCmdParam() {
    }

    public SetIconifiedCmdParam(boolean iconified) {
        this.iconified = iconified;
    }

    public boolean isIconified() {
        return iconified;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SetIconifiedCmdParam that = (SetIconifiedCmdParam) o;
        return iconified == that.iconified;
    }

    @Override
    public int hashCode() {
        return Objects.hash(iconified);
    }
}
