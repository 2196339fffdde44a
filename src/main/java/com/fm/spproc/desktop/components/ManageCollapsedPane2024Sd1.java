/*
 * Holds a single UnderTonguePane2024Sd1 inside a VBox that is stretched over this anchor pane;
 * that pane is built from the VideoPane passed to createInstance. Most update methods first
 * require a non-visual thread and then forward their arguments to the under-tongue pane, doing
 * nothing while that pane is null. Only the show/hide method switches to the visual thread here.
 */
package com.fm.spproc.desktop.components;

import com.fm.core.Alert;
import com.fm.core.MainViewPlayerInfo;
import com.fm.core.MainViewStatusInfo;
import com.fm.core.TotalMainQTrack;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.spproc.core.StyleController;
import com.fm.spproc.core.enums.CircleButtonType;
import com.fm.spproc.core.utils.JavaFxUtilsIV;
import com.fm.spproc.desktop.provider.Provider;
import com.fm.spproc.desktop.provider.VisualUpdaterProvider;

import java.util.List;

import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

public class ManageCollapsedPane2024Sd1 extends AnchorPane {

    private static final String TAG = ManageCollapsedPane2024Sd1.class.getName();

    private static final double VBOX_CONT_ANCHOR = 0;

    private VBox vBoxCont = null;

    /**
     * Created once in createVBoxContFtChilds and the target of every forwarded update.
     */
    private UnderTonguePane2024Sd1 underTonguePane;

    /**
     * Also handed to the under-tongue pane; tonguePaneClickedProc adjusts its collapsed header
     * opacity.
     */
    protected VideoPane defaultStatePane;

    /**
     * Must be called off the visual thread; the constructor builds the children before the
     * stylesheet and style class are applied.
     */
    public static ManageCollapsedPane2024Sd1 createInstance(VideoPane defaultStatePane) throws Throwable {
        ThreadType.checkNoVisualThread();
        ManageCollapsedPane2024Sd1 manageCollapsedPane2024 = new ManageCollapsedPane2024Sd1(defaultStatePane);
        manageCollapsedPane2024.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/manageCollapsedPane2024Sd1.css");
        manageCollapsedPane2024.getStyleClass().add("root-pane-mcp2024-sd1");
        return manageCollapsedPane2024;
    }

    private ManageCollapsedPane2024Sd1(VideoPane defaultStatePane) throws Throwable {
        init(defaultStatePane);
    }

    protected void init(VideoPane defaultStatePane) throws Throwable{
        ThreadType.checkNoVisualThread();
        // Stored before createVBoxContFtChilds runs, because the under-tongue pane is created from
        // it.
        this.defaultStatePane = defaultStatePane;
        createSettingsForMe();

        vBoxCont = createVBoxContFtChilds();
        this.getChildren().add(vBoxCont);
        getJavaFxUtilsIV().setAnchors(this, vBoxCont, VBOX_CONT_ANCHOR,
                VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR);
    }

    protected VBox createVBoxContFtChilds() throws Throwable{
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-mcp2024-sd1");

        underTonguePane = UnderTonguePane2024Sd1.createInstance(defaultStatePane);
        vBox.getChildren().add(underTonguePane);

        return vBox;
    }

    /**
     * Performs only the thread check and nothing else.
     */
    public void tonguePaneClickedProcForPublic() throws Throwable{
        ThreadType.checkNoVisualThread();
    }

    protected void tonguePaneClickedProc() throws Throwable{
        ThreadType.checkNoVisualThread();

        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
        });

        // Skipped when the pane was created without a video pane.
        if(defaultStatePane != null){
            defaultStatePane.updateOpacityForCollapsedOverViewHeader();
        }
    }

    /**
     * Returns true in every case, whatever the under-tongue pane's state.
     */
    public boolean isCollapsedUnderTonguePane() throws Throwable{
        return true;
    }

    public void repaintMe() throws Throwable{
        ThreadType.checkNoVisualThread();
        if(underTonguePane != null){
            underTonguePane.repaintMe();
        }
    }

    public void updatePlayerPosition(long position, long duration) throws Throwable{
        ThreadType.checkNoVisualThread();

        if(underTonguePane != null){
            underTonguePane.updatePlayerPosition(position, duration);
        }
    }

    /**
     * Has no thread check, unlike its neighbours; it returns false while the under-tongue pane is
     * missing.
     */
    public boolean isInformationPaneVisible(){
        boolean result = false;

        if(underTonguePane != null){
            result = underTonguePane.isInformationPaneVisible();
        }

        return result;
    }

    public void updatePlayerInfo(MainViewPlayerInfo playerInfo) throws Throwable{
        ThreadType.checkNoVisualThread();
        if(underTonguePane != null){
            underTonguePane.updatePlayerInfo(playerInfo);
        }
    }

    public void updateNextTrack(TotalMainQTrack nextTrack) throws Throwable{
        ThreadType.checkNoVisualThread();
        if(underTonguePane != null){
            underTonguePane.updateNextTrack(nextTrack);
        }
    }

    public void updateStyleForInformationCircleButton(CircleButtonType circleButtonType) throws Throwable{
        ThreadType.checkNoVisualThread();
        if(underTonguePane != null){
            underTonguePane.updateStyleForInformationCircleButton(circleButtonType);
        }
    }

    public void updatePlaceId(String placeTitle) throws Throwable{
        ThreadType.checkNoVisualThread();
        if(underTonguePane != null){
            underTonguePane.updatePlaceId(placeTitle);
        }
    }

    public void updateStatuses(List<MainViewStatusInfo> statuses) throws Throwable{
        ThreadType.checkNoVisualThread();
        if(underTonguePane != null){
            underTonguePane.updateStatuses(statuses);
        }
    }

    public void updateAlerts(List<Alert> alerts) throws Throwable{
        ThreadType.checkNoVisualThread();
        if(underTonguePane != null){
            underTonguePane.updateAlerts(alerts);
        }
    }

    public void showOrHideUnderTonguePane(final boolean needToShow) throws Throwable{
        ThreadType.checkNoVisualThread();
        if(underTonguePane != null){
            // Visibility is read off the visual thread, and the change is posted and waited for
            // only when the requested state differs. For example, asking to show an already
            // visible pane does nothing.
            final boolean oldVisibleVal = underTonguePane.isVisible();
            if(oldVisibleVal != needToShow){
                getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                    underTonguePane.setVisible(needToShow);
                });
            }
        }
    }

    /**
     * This function is for the small changes.
     * For the bigger ones, override it in an inheritor.
     */
    protected void createSettingsForMe() {
        getJavaFxUtilsIV().applyFastSpeed(this);
    }

    protected VisualUpdaterProvider getVisualUpdaterProvider(){
        return Provider.getAppWrapper().getVisualUpdaterProvider();
    }

    protected static JavaFxUtilsIV getJavaFxUtilsIV() {
        return JavaFxUtilsIV.getInstance();
    }

    protected static ThreadUtils getThreadUtils(){
        return ThreadUtils.getInstance();
    }

    protected IAppLogger getAppLogger(){
        return Provider.getAppLogger();
    }
}
