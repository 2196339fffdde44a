/*
 * Shows a track's elapsed and total time side by side as "current / total" in two labels inside an
 * HBox that fills this pane. Callers go through updatePlayerInfo or updatePlayerPosition, which
 * format millisecond values with ConvertUtils and hand the strings to updateCurrFtTotalTime. That
 * method posts the label changes through publishInMainThreadAsSafeWithWaiting. It also sets the
 * pane's minimum width from the character count of the combined text, so the pane does not shrink
 * below its text.
 */
package com.fm.spproc.desktop.components;

import com.fm.core.MainViewPlayerInfo;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.spproc.core.StyleController;
import com.fm.spproc.core.utils.JavaFxUtilsIV;
import com.fm.spproc.desktop.provider.Provider;
import com.fm.spproc.desktop.provider.VisualUpdaterProvider;

import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;

public class TrackTimeDescrPane2024Sd1 extends AnchorPane {

    private static final String TAG = TrackTimeDescrPane2024Sd1.class.getName();

    private static final double VBOX_CONT_ANCHOR = 0.0;
    private static final String DIVIDE_STRING = " / ";
    /**
     * Estimated pixel width of one character, used to turn the length of the displayed text into a
     * minimum width.
     */
    private static final double ONE_SYMB_WIDTH = 7.6;

    private HBox hBoxCont;
    private Label currTimeLabel;
    private Label totalTimeLabel;

    public static TrackTimeDescrPane2024Sd1 createInstance() throws Throwable {

        ThreadType.checkNoVisualThread();

        TrackTimeDescrPane2024Sd1 trackTimeDescrPane = new TrackTimeDescrPane2024Sd1();
        // Stylesheets on the node itself are cleared; the CSS file is registered through
        // StyleController, and the root style class is added to this pane.
        trackTimeDescrPane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/trackTimeDescrPane2024Sd1.css");
        trackTimeDescrPane.getStyleClass().add("root-pane-ttdp-sd1");

        return trackTimeDescrPane;
    }

    private TrackTimeDescrPane2024Sd1() throws Throwable {
        init();
    }

    protected void init() throws Throwable {

        ThreadType.checkNoVisualThread();

        createSettingsForMe();

        hBoxCont = createHBoxContFtChilds();
        getChildren().add(hBoxCont);

        // Anchoring all four edges at 0 stretches the HBox over the whole pane.
        getJavaFxUtilsIV().setAnchors(this, hBoxCont, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR);
    }

    protected HBox createHBoxContFtChilds() throws Throwable {

        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-cont-ttdp2024-sd1");

        currTimeLabel = getJavaFxUtilsIV().overrideStyle(new Label("00:00"), "curr-time-label-ttdp2024-sd1");
        hBox.getChildren().add(currTimeLabel);

        // The total label always carries the " / " prefix, including in this placeholder, so the
        // two labels read "00:00 / 00:00".
        totalTimeLabel = getJavaFxUtilsIV().overrideStyle(new Label(DIVIDE_STRING + "00:00"), "total-time-label-ttdp2024-sd1");
        hBox.getChildren().add(totalTimeLabel);

        return hBox;
    }

    public void updateCurrFtTotalTime(String currTime, String totalTime) {
        // The label changes go through publishInMainThreadAsSafeWithWaiting instead of being made
        // directly on the caller's thread.
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            String allStr = "";
            if (currTimeLabel != null) {
                currTimeLabel.setText(currTime);
                allStr += currTime;
            }
            if (totalTimeLabel != null) {
                totalTimeLabel.setText(DIVIDE_STRING + totalTime);
                allStr += totalTimeLabel.getText();
            }
            // The text length is the current time plus the prefixed total text, so for "01:05" and
            // " / 04:20" that is 13 characters times 7.6, giving a minimum width of 98.8. If both
            // labels were null the string stays empty and the minimum width becomes 0.
            setMinWidth(ONE_SYMB_WIDTH * allStr.length());
        });
    }

    public void updatePlayerPosition(long position, long duration) throws Throwable {

        ThreadType.checkNoVisualThread();

        String currPositionStr = getConvertUtils().formatMillis(position);
        String trackDurationStr = getConvertUtils().formatMillis(duration);

        updateCurrFtTotalTime(currPositionStr, trackDurationStr);
    }

    public void updatePlayerInfo(MainViewPlayerInfo playerInfo) throws Throwable {

        ThreadType.checkNoVisualThread();

        // A null player info is ignored, and the labels keep their previous text.
        if (playerInfo != null) {
            updatePlayerPosition(playerInfo.position, playerInfo.duration);
        }
    }

    protected ConvertUtils getConvertUtils() {
        return ConvertUtils.getInstance();
    }

    protected void createSettingsForMe() {

        getJavaFxUtilsIV().applyFastSpeed(this);
    }

    protected VisualUpdaterProvider getVisualUpdaterProvider() {
        return Provider.getAppWrapper().getVisualUpdaterProvider();
    }

    protected static JavaFxUtilsIV getJavaFxUtilsIV() {
        return JavaFxUtilsIV.getInstance();
    }

    protected static ThreadUtils getThreadUtils() {
        return ThreadUtils.getInstance();
    }

    protected IAppLogger getAppLogger() {
        return Provider.getAppLogger();
    }
}
