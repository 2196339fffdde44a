/*
 * A playback control bar: back, play/pause and next buttons, a color slider for position, and a
 * time label, laid out in one HBox inside a VBox anchored to all four edges. Construction runs off
 * the visual thread and stores the constructor flags before building children, because the slider
 * reads one of them. A button click sends a command from a background task: it takes the player
 * state from VlcVideoPlayer, attaches a single command and queues it on CmdsExchangeQueueProvider.
 * Player updates go the other way: updatePlayerInfo and updatePlayerPosition forward data to the
 * slider and time pane, and setPlayButtonStyleCore switches the play/pause icon.
 */
package com.fm.spproc.desktop.components;

import com.fm.core.InterProcessCmdFtResults;
import com.fm.core.InterProcessCmdFtResultsFactory;
import com.fm.core.MainViewPlayerInfo;
import com.fm.core.PlayerProcessStateDescr;
import com.fm.core.enums.InterProcessCommandType;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.libcore4all.utils.asynctask.AsyncRXTask;
import com.fm.spproc.core.StyleController;
import com.fm.spproc.core.utils.JavaFxUtilsIV;
import com.fm.spproc.desktop.provider.CmdsExchangeQueueProvider;
import com.fm.spproc.desktop.provider.Provider;

import java.util.Arrays;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class TrackPaneFtButtons2024Sd1 extends AnchorPane {

    private static final String TAG = TrackPaneFtButtons2024Sd1.class.getName();

    private static final double VBOX_CONT_ANCHOR = 0.0;

    private static final PointFM BACK_BUTTON_SIZE = new PointFM(24.0, 24.0);
    private static final PointFM PLAY_PAUSE_BUTTON_SIZE = new PointFM(24.0, 24.0);
    private static final PointFM PLAY_BUTTON_SIZE = new PointFM(13.0, 17.0);
    private static final PointFM PAUSE_BUTTON_SIZE = new PointFM(20.0, 20.0);
    private static final PointFM NEXT_BUTTON_SIZE = new PointFM(24.0, 24.0);
    /**
     * Spacer widths between controls; the gap before the time pane is 10 + 6 = 16.
     */
    private static final double EMPTY_PANE_WIDTH = 10.0;
    private static final double EMPTY_PANE_2_WIDTH = EMPTY_PANE_WIDTH + 6;
    /**
     * Floor for the slider's width; it is the only control given Hgrow ALWAYS, so it takes the
     * row's extra width and shrinks no lower than this.
     */
    private static final double COLOR_SLIDER_PANE_MIN_WIDTH = 112.0;

    private static final String PLAY_BUTTON_STYLE = "play-button-track-pane-ft-buttons2024-sd1";
    private static final String PAUSE_BUTTON_STYLE = "pause-button-track-pane-ft-buttons2024-sd1";



    private VBox vBoxCont;
    private HBox hBoxCont;

    private Pane backButton;
    private StackPane playPauseButton;
    private Pane pictureOfPlayPauseButton;
    private Pane nextButton;
    private ColorSliderPane2024Sd1 colorSliderPane;
    private TrackTimeDescrPane2024Sd1 trackTimeDescrPane;

    /**
     * Read by createColorSliderPane, so it must be set before the children are built.
     */
    private boolean useBlueLineForUnderTonguePane2024 = false;

    private VideoPane defaultStatePane;




    public static TrackPaneFtButtons2024Sd1 createInstance(VideoPane defaultStatePane,
                                                boolean useBlueLineForUnderTonguePane2024) throws Throwable{

        ThreadType.checkNoVisualThread();

        TrackPaneFtButtons2024Sd1 trackPaneFtButtons = new TrackPaneFtButtons2024Sd1(defaultStatePane, useBlueLineForUnderTonguePane2024);

        // Stylesheets and style classes are both cleared before the shared sheet is registered and
        // the root class added, so that class alone styles this pane.
        trackPaneFtButtons.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/trackPaneFtButtons2024Sd1.css");
        trackPaneFtButtons.getStyleClass().clear();
        trackPaneFtButtons.getStyleClass().add("root-pane-track-pane-ft-buttons2024-sd1");

        return trackPaneFtButtons;
    }


    private TrackPaneFtButtons2024Sd1(VideoPane defaultStatePane,
                                      boolean useBlueLineForUnderTonguePane2024) throws Throwable{

        init(defaultStatePane, useBlueLineForUnderTonguePane2024);
    }


    protected void init(VideoPane defaultStatePane,
                        boolean useBlueLineForUnderTonguePane2024) throws Throwable{

        ThreadType.checkNoVisualThread();


        // Fields are assigned before createVBoxContFtChilds because createColorSliderPane passes
        // useBlueLineForUnderTonguePane2024 to the slider.
        this.defaultStatePane = defaultStatePane;
        this.useBlueLineForUnderTonguePane2024 = useBlueLineForUnderTonguePane2024;


        createSettingsForMe();

        vBoxCont = createVBoxContFtChilds();
        getChildren().add(vBoxCont);

        // Zero on all four anchors stretches the VBox to fill this pane.
        getJavaFxUtilsIV().setAnchors(this, vBoxCont, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR);
    }



    protected VBox createVBoxContFtChilds() throws Throwable {

        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-track-pane-ft-buttons2024-sd1");

        hBoxCont = createHBoxContFtChilds();
        vBox.getChildren().add(hBoxCont);

        return vBox;
    }



    protected HBox createHBoxContFtChilds() throws Throwable {

        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-cont-track-pane-ft-buttons2024-sd1");

        // Row order: back, spacer 10, play/pause, spacer 10, next, spacer 10, slider, spacer 16,
        // time pane.
        backButton = createBackButton();
        hBox.getChildren().add(backButton);

        hBox.getChildren().add(createEmptyPane(EMPTY_PANE_WIDTH));

        playPauseButton = createPlayPauseButton();
        hBox.getChildren().add(playPauseButton);

        hBox.getChildren().add(createEmptyPane(EMPTY_PANE_WIDTH));

        nextButton = createNextButton();
        hBox.getChildren().add(nextButton);

        hBox.getChildren().add(createEmptyPane(EMPTY_PANE_WIDTH));

        colorSliderPane = createColorSliderPane();
        hBox.getChildren().add(colorSliderPane);
        HBox.setHgrow(colorSliderPane, Priority.ALWAYS);

        hBox.getChildren().add(createEmptyPane(EMPTY_PANE_2_WIDTH));

        trackTimeDescrPane = TrackTimeDescrPane2024Sd1.createInstance();
        // The time label shows 00:00 of 00:00 until the first updatePlayerPosition or
        // updatePlayerInfo call.
        trackTimeDescrPane.updateCurrFtTotalTime("00:00", "00:00");
        hBox.getChildren().add(trackTimeDescrPane);


        return hBox;
    }


    protected ColorSliderPane2024Sd1 createColorSliderPane() throws Throwable {

        // The slider starts with the range 0 to 183000 and current value 0 until player updates
        // arrive.
        ColorSliderPane2024Sd1 colorSliderPaneLoc = ColorSliderPane2024Sd1.createInstance(0, 183000, useBlueLineForUnderTonguePane2024);
        colorSliderPaneLoc.setNewCurrValue(0L);

        colorSliderPaneLoc.setMinWidth(COLOR_SLIDER_PANE_MIN_WIDTH);

        return colorSliderPaneLoc;
    }


    protected StackPane createPlayPauseButton() throws Throwable {

        StackPane stackPane = getJavaFxUtilsIV().overrideStyle(new StackPane(), "root-stack-pane-track-pane-ft-buttons2024-sd1");

        getJavaFxUtilsIV().applySizeForMinPrefMax(stackPane, PLAY_PAUSE_BUTTON_SIZE);


        pictureOfPlayPauseButton = new Pane();
        // Starts with the play icon (setPlaying false); this goes through the same main-thread
        // publish as later icon changes.
        pictureOfPlayPauseButton = setPlayButtonStyleCore(pictureOfPlayPauseButton, false);


        stackPane.getChildren().add(pictureOfPlayPauseButton);

        stackPane.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {

                // Disabling the whole button blocks repeat clicks from the first click on; the
                // finally block re-enables it on the main thread whether sending succeeded or
                // threw.
                stackPane.setDisable(true);
                event.consume();

                AsyncRXTask.doInBackgroundHardAsSafe(()->{

                    try {

                        // Each command travels as the player-state object from
                        // getPlayerProcessStateDescrCloned, whose command list is replaced by a
                        // single PLAY_OR_PAUSE_FOR_SERVER entry.
                        PlayerProcessStateDescr playerProcessStateDescrCloned = getVlcVideoPlayer().getPlayerProcessStateDescrCloned();

                        InterProcessCmdFtResults playOrPauseCmd = getInterProcessCmdFtResultsFactory().createCommandWOParams(InterProcessCommandType.PLAY_OR_PAUSE_FOR_SERVER);
                        playerProcessStateDescrCloned.setCommandsFtResults(Arrays.asList(playOrPauseCmd));

                        getCmdsExchangeQueueProvider().addEvent(playerProcessStateDescrCloned);
                        // The 1000 ms sleep keeps the button disabled about a second after
                        // queuing, so rapid clicking yields at most one command per second.
                        getThreadUtils().safeSleep(1000);

                    }
                    catch (Throwable ex){

                        throw ex;
                    }
                    finally {

                        getJavaFxUtilsIV().publishInMainThreadAsSafe(() -> stackPane.setDisable(false));
                    }
                });
            }
        });


        return stackPane;
    }


    protected InterProcessCmdFtResultsFactory getInterProcessCmdFtResultsFactory(){

        return InterProcessCmdFtResultsFactory.getInstance();
    }


    protected CmdsExchangeQueueProvider getCmdsExchangeQueueProvider(){

        return CmdsExchangeQueueProvider.getInstance();
    }


    protected VlcVideoPlayer getVlcVideoPlayer(){

      return VlcVideoPlayer.getInstance();
    }


    protected Pane createBackButton() throws Throwable {

        Pane pane = getJavaFxUtilsIV().overrideStyle(new Pane(), "back-button-track-pane-ft-buttons2024-sd1");

        getJavaFxUtilsIV().applySizeForMinPrefMax(pane, BACK_BUTTON_SIZE);


        pane.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {

            // ignores further clicks until the command has been sent
            boolean enableToClick = true;

            @Override
            public void handle(MouseEvent event) {

                event.consume();
                // Unlike play/pause, this button stays enabled. The handler's own flag drops
                // clicks while a send runs, and finally resets it only after the one-second sleep,
                // even if sending throws.
                if(enableToClick) {
                    enableToClick = false;

                    AsyncRXTask.doInBackgroundAsSafe(() -> {


                        try {


                            PlayerProcessStateDescr playerProcessStateDescrCloned = getVlcVideoPlayer().getPlayerProcessStateDescrCloned();

                            // Built the same way as play/pause, with PREV_TRACK_FOR_SERVER as the
                            // single command.
                            InterProcessCmdFtResults prevTrackCmd = getInterProcessCmdFtResultsFactory().createCommandWOParams(InterProcessCommandType.PREV_TRACK_FOR_SERVER);
                            playerProcessStateDescrCloned.setCommandsFtResults(Arrays.asList(prevTrackCmd));

                            getCmdsExchangeQueueProvider().addEvent(playerProcessStateDescrCloned);
                            getThreadUtils().safeSleep(1000);

                        } catch (Throwable ex) {

                            throw ex;
                        } finally {

                            enableToClick = true;
                        }
                    });
                }

            }
        });


        return pane;
    }


    protected Pane createNextButton() throws Throwable {

        Pane pane = getJavaFxUtilsIV().overrideStyle(new Pane(), "next-button-track-pane-ft-buttons2024-sd1");

        getJavaFxUtilsIV().applySizeForMinPrefMax(pane, NEXT_BUTTON_SIZE);


        pane.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {

            // ignores further clicks until the command has been sent
            boolean enableToClick = true;

            @Override
            public void handle(MouseEvent event) {

                event.consume();
                // Same guard as the back button: clicks are consumed but skipped until finally
                // resets the flag after the 1000 ms wait.
                if(enableToClick) {
                    enableToClick = false;

                    AsyncRXTask.doInBackgroundAsSafe(() -> {


                        try {


                            PlayerProcessStateDescr playerProcessStateDescrCloned = getVlcVideoPlayer().getPlayerProcessStateDescrCloned();

                            // Same message shape as the other buttons, carrying
                            // NEXT_TRACK_FOR_SERVER.
                            InterProcessCmdFtResults nextTrackCmd = getInterProcessCmdFtResultsFactory().createCommandWOParams(InterProcessCommandType.NEXT_TRACK_FOR_SERVER);
                            playerProcessStateDescrCloned.setCommandsFtResults(Arrays.asList(nextTrackCmd));

                            getCmdsExchangeQueueProvider().addEvent(playerProcessStateDescrCloned);
                            getThreadUtils().safeSleep(1000);

                        } catch (Throwable ex) {

                            throw ex;
                        } finally {

                            enableToClick = true;
                        }
                    });
                }

            }
        });


        return pane;
    }


    protected Pane createEmptyPane(double width) throws  Throwable{

        Pane pane = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-track-pane-ft-buttons2024-sd1");

        getJavaFxUtilsIV().applySizeForMinPrefMax(pane, width, 1.0);

        return pane;
    }


    protected void showGusliFMCenterPaneAsSafe(){


    }



    /**
     * Applies the icon change to the icon built at construction.
     */
    public void setPlayButtonStyle(boolean setPlay) throws Throwable {

        setPlayButtonStyleCore(pictureOfPlayPauseButton, setPlay);
    }



    /**
     * Playing shows the pause icon at 20x20; not playing shows the play icon at 13x17. A null pane
     * is returned unchanged. Size and style are applied together through
     * publishInMainThreadAsSafeWithWaiting.
     */
    protected Pane setPlayButtonStyleCore(Pane pictureOfPlayPauseButtonLoc, boolean setPlaying) throws Throwable {

        if (pictureOfPlayPauseButtonLoc != null) {

            String style = PLAY_BUTTON_STYLE;
            PointFM buttonSize = PLAY_BUTTON_SIZE;
            if (setPlaying) {
                style = PAUSE_BUTTON_STYLE;
                buttonSize = PAUSE_BUTTON_SIZE;
            }

            // Copies into effectively final locals so the lambda can capture the chosen values.
            String finalStyle = style;
            PointFM finalButtonSize = buttonSize;

            getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {

                getJavaFxUtilsIV().applySizeForMinPrefMax(pictureOfPlayPauseButtonLoc, finalButtonSize);
                getJavaFxUtilsIV().overrideStyle(pictureOfPlayPauseButtonLoc, finalStyle);

            });
        }

        return pictureOfPlayPauseButtonLoc;
    }



    public boolean isPlaying() throws Throwable{

        boolean playing = false;
        // State is read back from the icon's style classes: true only when the pause style is
        // present, which setPlayButtonStyleCore applies for the playing state. The icon is never
        // null here, because the constructor creates it.
        if (pictureOfPlayPauseButton.getStyleClass().contains(PAUSE_BUTTON_STYLE)){

            playing = true;
        }

        return playing;
    }


    public void repaintMe() throws Throwable{

        ThreadType.checkNoVisualThread();


        if (colorSliderPane != null){

            // Re-applies the slider's own current value through setNewCurrValue without changing
            // it.
            colorSliderPane.setNewCurrValue(colorSliderPane.getCurrValueMs());
        }
    }


    public void updatePlayerPosition(long position, long duration) throws Throwable{

        ThreadType.checkNoVisualThread();


        if (trackTimeDescrPane != null) {

            // Both children get the same position and duration; a child is skipped only if it was
            // never created.
            trackTimeDescrPane.updatePlayerPosition(position, duration);

        }

        if (colorSliderPane != null){

            colorSliderPane.updatePlayerPosition(position, duration);
        }
    }



    public void updatePlayerInfo(MainViewPlayerInfo playerInfo) throws Throwable{

        ThreadType.checkNoVisualThread();


        // A null playerInfo leaves the icon unchanged but is still forwarded to the time pane and
        // slider.
        if (playerInfo != null){

            setPlayButtonStyle(playerInfo.isPlaying);
        }


        if (trackTimeDescrPane != null) {

            trackTimeDescrPane.updatePlayerInfo(playerInfo);

        }

        if (colorSliderPane != null){

            colorSliderPane.updatePlayerInfo(playerInfo);
        }
    }




    protected void createSettingsForMe(){

        getJavaFxUtilsIV().applyFastSpeed(this);
    }


    protected static JavaFxUtilsIV getJavaFxUtilsIV(){

        return JavaFxUtilsIV.getInstance();
    }


    protected static ThreadUtils getThreadUtils(){

        return ThreadUtils.getInstance();
    }


    protected IAppLogger getAppLogger(){

        return Provider.getAppLogger();
    }

}
