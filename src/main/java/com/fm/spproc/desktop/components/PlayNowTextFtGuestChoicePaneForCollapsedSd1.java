/*
 * Builds a small horizontal strip that shows a "playing now" header and, only while the current
 * track comes from the orders queue, a spacer followed by a guest-choice label. createInstance
 * runs init, which applies fast-speed settings, builds the HBox holding just the header label and
 * anchors it to fill this pane. The spacer and the guest-choice label are created at that point
 * but kept out of the HBox. updateVisibilityForGuestChoiceLabel later attaches or detaches those
 * two nodes, and updatePlayingNowHeaderLabel replaces the header text; both route their node
 * changes through publishInMainThreadAsSafeWithWaiting.
 */
package com.fm.spproc.desktop.components;

import com.fm.core.MainViewPlayerInfo;
import com.fm.core.enums.PrivacyQueueEnum;
import com.fm.core.enums.StringKeyFm;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.platform.wrappers.LocaleStringsBase;
import com.fm.spproc.core.StyleController;
import com.fm.spproc.core.utils.JavaFxUtilsIV;
import com.fm.spproc.desktop.provider.Provider;
import com.fm.spproc.desktop.provider.VisualUpdaterProvider;

import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

public class PlayNowTextFtGuestChoicePaneForCollapsedSd1 extends AnchorPane {

    private static final String TAG = PlayNowTextFtGuestChoicePaneForCollapsedSd1.class.getName();

    /**
     * Zero on all four sides, so the group is stretched over the full area of this pane.
     */
    private static final double PLAYING_NOW_GROUP_ANCHORS = 0.0;
    /**
     * Spacer size, 14 wide and 1 high, that separates the header label from the guest-choice
     * label.
     */
    private static final PointFM EMPTY_PANE_BETWEEN_PLAY_NOW_LABEL_SIZE = new PointFM(14.0, 1.0);

    private HBox playingNowGroup;

    private Label playingNowHeaderLabel;
    private Pane emptyPane;
    private Label guestChoiceLabel;

    /**
     * Public factory used instead of the private constructor. It clears the pane's own
     * stylesheets, registers the component's CSS file with StyleController and adds the root style
     * class that file is expected to style.
     */
    public static PlayNowTextFtGuestChoicePaneForCollapsedSd1 createInstance() throws Throwable {
        ThreadType.checkNoVisualThread();
        final PlayNowTextFtGuestChoicePaneForCollapsedSd1 playNowTextFtGuestChoicePane2024 =
                new PlayNowTextFtGuestChoicePaneForCollapsedSd1();
        playNowTextFtGuestChoicePane2024.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass(
                "/app/styles/playNowTextFtGuestChoicePaneForCollapsedSd1.css");
        playNowTextFtGuestChoicePane2024.getStyleClass().add("root-pane-pntgcp2024-coll-sd1");
        return playNowTextFtGuestChoicePane2024;
    }

    private PlayNowTextFtGuestChoicePaneForCollapsedSd1() throws Throwable {
        init();
    }

    protected void init() throws Throwable {
        ThreadType.checkNoVisualThread();
        createSettingsForMe();
        // This call must come before the group is added and anchored, because it also creates the
        // child nodes that the update methods rely on.
        playingNowGroup = createPlayingNowGroupFtChilds();
        this.getChildren().add(playingNowGroup);
        getJavaFxUtilsIV().setAnchors(this,
                playingNowGroup, PLAYING_NOW_GROUP_ANCHORS, PLAYING_NOW_GROUP_ANCHORS,
                PLAYING_NOW_GROUP_ANCHORS, PLAYING_NOW_GROUP_ANCHORS);
    }

    /**
     * All three nodes get their style classes here, but only the header label is added. The label
     * texts come from the localized string table.
     */
    protected HBox createPlayingNowGroupFtChilds() throws Throwable {
        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(),
                "playing-now-group-pntgcp2024-coll-sd1");
        playingNowHeaderLabel = getJavaFxUtilsIV().overrideStyle(new Label(
                        getStrings().getString(StringKeyFm.playing_now)),
                "playing-now-header-label-pntgcp2024-coll-sd1");
        hBox.getChildren().add(playingNowHeaderLabel);
        emptyPane = getJavaFxUtilsIV().createEmptyPane(EMPTY_PANE_BETWEEN_PLAY_NOW_LABEL_SIZE,
                "empty-pane-pntgcp2024-coll-sd1");
        guestChoiceLabel = getJavaFxUtilsIV().overrideStyle(new Label(
                        getStrings().getString(StringKeyFm.guest_choise_text)),
                "guest-choice-label-pntgcp2024-coll-sd1");
        return hBox;
    }

    public void repaintMe() throws Throwable {
        ThreadType.checkNoVisualThread();
    }

    /**
     * The guest-choice part is shown only when playerInfo is non-null and its current main-queue
     * track reports ORDERS_QUEUE. A null playerInfo or any other queue hides it.
     */
    public void updateVisibilityForGuestChoiceLabel(MainViewPlayerInfo playerInfo) {
        boolean visible = false;
        if (playerInfo != null &&
                playerInfo.currTotalMainQTrack.getQueueId() == PrivacyQueueEnum.ORDERS_QUEUE) {
            visible = true;
        }
        final boolean visibleFinal = visible;
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            // Membership is checked first, so repeated calls with the same visibility never add a
            // node twice or remove one that is absent.
            boolean containsEmptyPane = playingNowGroup.getChildren().contains(emptyPane);
            boolean containsGuestChoice = playingNowGroup.getChildren().contains(guestChoiceLabel);
            if (visibleFinal) {
                // The spacer is added before the label, which gives the order header, spacer,
                // guest-choice label. Removal below takes the label out first.
                if (!containsEmptyPane) {
                    playingNowGroup.getChildren().add(emptyPane);
                }
                if (!containsGuestChoice) {
                    playingNowGroup.getChildren().add(guestChoiceLabel);
                }
            } else {
                if (containsGuestChoice) {
                    playingNowGroup.getChildren().remove(guestChoiceLabel);
                }
                if (containsEmptyPane) {
                    playingNowGroup.getChildren().remove(emptyPane);
                }
            }
        });
    }

    /**
     * Does nothing while the header label does not exist yet.
     */
    public void updatePlayingNowHeaderLabel(String playingNowHeaderLabelText) {
        if (playingNowHeaderLabel != null) {
            getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                playingNowHeaderLabel.setText(playingNowHeaderLabelText);
            });
        }
    }

    protected void createSettingsForMe() throws Throwable {
        ThreadType.checkNoVisualThread();
        getJavaFxUtilsIV().applyFastSpeed(this);
    }

    protected static JavaFxUtilsIV getJavaFxUtilsIV() {
        return JavaFxUtilsIV.getInstance();
    }

    protected static ThreadUtils getThreadUtils() {
        return ThreadUtils.getInstance();
    }

    protected static IAppLogger getAppLogger() {
        return Provider.getAppLogger();
    }

    protected static ConvertUtils getConvertUtils() {
        return ConvertUtils.getInstance();
    }

    protected VisualUpdaterProvider getVisualUpdaterProvider() {
        return Provider.getAppWrapper().getVisualUpdaterProvider();
    }

    protected LocaleStringsBase getStrings() {
        return Provider.getAppWrapper().getStrings();
    }

}
