/*
 * Enumerates the kinds of queued visual update, one constant per component action, such as a press
 * on the color slider, a bounds change of the back image, or a node move.
 */
package com.fm.core.enums;

/**
 * Kinds of visual update; VisualUpdaterThread coalesces queued events by this type.
 */
public enum VisualUpdaterEventType {
    mainStageRootPane_repaintMe,
    mainStageRootPane_removePreloader,
    vlcVideoPlayer_MainStageRootPane_updatePlayerPosition,
    vlcVideoPlayer_MainStageRootPane_updatePlayerInfo,
    vlcVideoPlayer_MainStageRootPane_updateNextTrack,
    vlcVideoPlayer_MainStageRootPane_showVideoPlayerFtHideBgImage,
    vlcVideoPlayer_MainStageRootPane_hideVideoPlayerFtShowBgImage,
    vlcVideoPlayer_videoPlayer_onRepaint,
    vlcVideoPlayer_CollapsedOverViewPane2024Sd1_actionWhenMouseWasClicked,
    vlcVideoPlayer_CollapsedOverViewPane2024Sd1_actionWhenMouseWasMoved,
    casesOfCollapsedPane_showCasesOfCollapsePane,
    colorSliderPane_mousePressed,
    colorSliderPane_mouseDragged,
    colorSliderPane_mouseReleased,
    resizableBackImage_changeBounds,
    updateHintPaneCoordinates,
    /**
     * MOVE_NODE and RESIZE_NODE are generic kinds, not tied to one component like the prefixed
     * constants above.
     */
    MOVE_NODE,
    RESIZE_NODE
}
