/*
 * Wraps a MainViewPlayerInfo as the parameter of UPDATE_PLAYER_INFO. Equality and hashing delegate
 * entirely to that object, and a null playerInfo equals only another null one.
 */
package com.fm.core;

import java.io.Serializable;
import java.util.Objects;

/**
 * Parameter of UPDATE_PLAYER_INFO.
 */
@JsonByFields
public class UpdatePlayerInfoCmdParam implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Left null by the no-argument constructor; no setter exists, so only the other constructor
     * sets it here.
     */
    private MainViewPlayerInfo playerInfo;

    public UpdatePlayerInfoCmdParam() {
    }

    public UpdatePlayerInfoCmdParam(MainViewPlayerInfo playerInfo) {
        this.playerInfo = playerInfo;
    }

    public MainViewPlayerInfo getPlayerInfo() {
        return playerInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        UpdatePlayerInfoCmdParam that = (UpdatePlayerInfoCmdParam) o;
        return Objects.equals(playerInfo, that.playerInfo);
    }

    @Override
    public int hashCode() {
        return Objects.hash(playerInfo);
    }
}
