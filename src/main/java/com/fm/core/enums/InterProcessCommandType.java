/*
 * Names every command passed between server and player, split into two groups by direction.
 */
package com.fm.core.enums;

/**
 * Commands exchanged between the server and the player. The first group is sent by the server
 * and executed by the player; the "_FOR_SERVER", OPEN_* and COLLAPSE_TO_TRAY requests go from the
 * player to the server.
 */
public enum InterProcessCommandType {
    /**
     * The server-to-player group runs from LETS_DIE to SET_VISIBILITY_FOR_MAIN_STAGE; add new
     * server-sent commands inside it, before the comment that opens the player-to-server group.
     */
    LETS_DIE,
    PREPARE_NEXT_TRACK_FT_PAUSE,
    PLAY,
    PAUSE,
    STOP,
    SET_SOUND_VOLUME,
    SEEK_MS,
    SET_MUTE,
    FADE_IN,
    FADE_OUT,
    SET_SOUND_CACHE_PROVIDER_OPTS,
    SET_SOUND_CACHE_PROVIDER_OPTS_WO_SOUND_UPDATING,
    CANCEL_FADE_ANIMATORS,
    GET_CURRENT_STATE,
    UPDATE_PLAYER_POSITION,
    UPDATE_PLAYER_INFO,
    UPDATE_NEXT_TRACK,
    TO_FRONT,
    TO_BACK,
    SET_ICONIFIED,
    SET_SIZES,
    SET_COORDS_XY,
    FADE_IN_OPACITY,
    FADE_OUT_OPACITY,
    SHOW_VIDEO_PLAYER_FT_HIDE_BG_IMAGE,
    HIDE_VIDEO_PLAYER_FT_SHOW_BG_IMAGE,
    SET_VISIBILITY_FOR_MAIN_STAGE,

    // player -> server
    OPEN_MANAGE_EXPANDED_PANE,
    OPEN_LIMITED_FUNC_STAGE,
    COLLAPSE_TO_TRAY,
    PLAY_OR_PAUSE_FOR_SERVER,
    PREV_TRACK_FOR_SERVER,
    NEXT_TRACK_FOR_SERVER,
    SET_TRACK_POSITION_FOR_SERVER
}
