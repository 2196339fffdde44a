/*
 * Builds a compact now-playing panel and keeps it current with player state. The private
 * constructor runs init, which stacks the play-now header pane, a 1 by 12 spacer and a row holding
 * an optional rounded playlist cover plus two text labels; createInstance then resets the
 * stylesheets and adds the root style class. Callers push state through updatePlayerInfo, which
 * refreshes the guest-choice label, rewrites both labels through
 * publishInMainThreadAsSafeWithWaiting and, when the current track carries a playlist id, reloads
 * the cover. Builders and updaters open with ThreadType.checkNoVisualThread().
 */
package com.fm.spproc.desktop.components;

import com.fm.core.MainViewPlayerInfo;
import com.fm.core.TotalMainQTrack;
import com.fm.core.enums.PrivacyQueueEnum;
import com.fm.core.enums.StringKeyFm;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.StringUtils;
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
import javafx.scene.layout.VBox;

public class CurrPlayingTrackPaneForCollapsedSd1 extends AnchorPane {
    private static final String TAG = CurrPlayingTrackPaneForCollapsedSd1.class.getName();

    /**
     * Used for all four anchors of vBoxCont, so the content stack stretches to every edge of this
     * pane.
     */
    private static final double VBOX_CONT_ANCHOR = 0.d;

    /**
     * PointFM is read as width then height here: 1 wide and 12 tall, the gap between the header
     * pane and the picture-and-text row.
     */
    private static final PointFM VERTICAL_EMPTY_PANE_SIZES = new PointFM(1.d, 12.d);

    /**
     * 12 wide and 1 tall, the gap placed after the cover inside the row, only when coverRequired
     * is true.
     */
    private static final PointFM HORIZONTAL_EMPTY_PANE_SIZES = new PointFM(12.d, 1.d);

    /**
     * Joins artist and playlist text with a space on each side, as in "Artist · ".
     */
    private static final Character POINT_CHAR = '·';

    private static final PointFM EMPTY_PANE_BETWEEN_PLAY_NOW_LABEL_SIZE = new PointFM(14.d, 1.d);

    private VBox vBoxCont;

    private RoundedPlaylistPicture52Sd1 playlistPictureArea;

    /**
     * When false, no cover or cover spacer is built, playlistPictureArea stays null and
     * updatePlaylistCover does nothing.
     */
    private boolean coverRequired = true;

    private PlayNowTextFtGuestChoicePaneForCollapsedSd1 playNowTextFtGuestChoicePane;


    private HBox pictFtDescrCont;

    private VBox vBoxDescrTrack;

    private Label trackNameLabel;

    private Label artistFtPlaylistLabel;


    /**
     * The only way to build the pane, since the constructor is private. After construction it
     * clears the node's own stylesheet list, registers the component css through StyleController
     * and tags the root with its style class.
     */
    public static CurrPlayingTrackPaneForCollapsedSd1 createInstance(boolean coverRequired) throws Throwable {
        ThreadType.checkNoVisualThread();

        CurrPlayingTrackPaneForCollapsedSd1 currPlayingTrackPane = new CurrPlayingTrackPaneForCollapsedSd1(coverRequired);


        currPlayingTrackPane.getStylesheets().clear();

        StyleController.getInstance().addNewStyleClass("/app/styles/currPlayingTrackPaneForCollapsedSd1.css");

        currPlayingTrackPane.getStyleClass().add("root-pane-cptp2024-coll-sd1");

        return currPlayingTrackPane;
    }


    private CurrPlayingTrackPaneForCollapsedSd1(boolean coverRequired) throws Throwable {
        init(coverRequired);
    }


    protected void init(boolean coverRequired) throws Throwable {
        ThreadType.checkNoVisualThread();

        createSettingsForMe();

        // Must be assigned before createVBoxContFtChilds runs, because the nested
        // createPictFtDescrContFtChilds reads it to decide whether to build the cover.
        this.coverRequired = coverRequired;

        vBoxCont = createVBoxContFtChilds();

        getChildren().add(vBoxCont);

        getJavaFxUtilsIV().setAnchors(this, vBoxCont, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR);
    }


    /**
     * Child order is header pane, vertical spacer, then the picture-and-description row. The
     * header pane and row are also kept in fields so later updates can reach them.
     */
    protected VBox createVBoxContFtChilds() throws Throwable {
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont1-cptp2024-coll-sd1");

        playNowTextFtGuestChoicePane = PlayNowTextFtGuestChoicePaneForCollapsedSd1.createInstance();

        vBox.getChildren().add(playNowTextFtGuestChoicePane);

        Pane vertEmptyPane = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-cptp2024-coll-sd1");
        getJavaFxUtilsIV().applySizeForMinPrefMax(vertEmptyPane, VERTICAL_EMPTY_PANE_SIZES);

        vBox.getChildren().add(vertEmptyPane);

        pictFtDescrCont = createPictFtDescrContFtChilds();

        vBox.getChildren().add(pictFtDescrCont);

        return vBox;
    }


    /**
     * Produces the same styled spacer that createVBoxContFtChilds builds inline, sized from the
     * given PointFM.
     */
    protected Pane createEmptyPane(PointFM size) throws Throwable {
        Pane emptyPane = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-cptp2024-coll-sd1");

        getJavaFxUtilsIV().applySizeForMinPrefMax(emptyPane, size);

        return emptyPane;
    }


    private RoundedPlaylistPicture52Sd1 createPictureArea() throws Throwable {
        return RoundedPlaylistPicture52Sd1.createInstance();
    }



    /**
     * With coverRequired the row is cover, 12-wide spacer, text column; without it the row holds
     * only the text column.
     */
    protected HBox createPictFtDescrContFtChilds() throws Throwable {
        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-pict-ft-descr-cont-cptp2024-coll-sd1");

        if (coverRequired) {
            playlistPictureArea = createPictureArea();

            hBox.getChildren().add(playlistPictureArea);

            hBox.getChildren().add(createEmptyPane(HORIZONTAL_EMPTY_PANE_SIZES));
        }

        vBoxDescrTrack = createVBoxDescrTrackFtChilds();

        hBox.getChildren().add(vBoxDescrTrack);



        return hBox;
    }


    protected VBox createVBoxDescrTrackFtChilds() throws Throwable {
        ThreadType.checkNoVisualThread();

        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-descr-track-cptp2024-coll-sd1");

        // Both labels start with fixed text tripled into one long string; updatePlayerInfo
        // overwrites them with real track data.
        String trackNameLabelText = "Looking for the summer";

        trackNameLabelText = trackNameLabelText + trackNameLabelText + trackNameLabelText;

        trackNameLabel = getJavaFxUtilsIV().overrideStyle(new Label(trackNameLabelText), "track-name-label-cptp2024-coll-sd1");

        vBox.getChildren().add(trackNameLabel);

        String artistFtPlaylistLabelText = "Chris rea - Playlist: some playlist name";

        artistFtPlaylistLabelText = artistFtPlaylistLabelText + artistFtPlaylistLabelText + artistFtPlaylistLabelText;

        artistFtPlaylistLabel = getJavaFxUtilsIV().overrideStyle(new Label(artistFtPlaylistLabelText), "artist-ft-playlist-label-cptp2024-coll-sd1");

        vBox.getChildren().add(artistFtPlaylistLabel);


        return vBox;
    }




    /**
     * A null playerInfo leaves the whole pane unchanged.
     */
    public void updatePlayerInfo(MainViewPlayerInfo playerInfo) throws Throwable {
        ThreadType.checkNoVisualThread();


        if (playerInfo != null) {
            if (playNowTextFtGuestChoicePane != null) {
                playNowTextFtGuestChoicePane.updateVisibilityForGuestChoiceLabel(playerInfo);
            }

            // The label text is built before publishing, because
            // createTextForArtistFtPlaylistLabel runs its own checkNoVisualThread check and the
            // lambda needs a fixed value to capture.
            String totalText = createTextForArtistFtPlaylistLabel(playerInfo);

            getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                trackNameLabel.setText(playerInfo.trackTitle);
                artistFtPlaylistLabel.setText(totalText);
            });


            // Each link of the track, player track, playlist and id chain is tested before use, so
            // a track without a playlist keeps the current cover.
            if (null != playerInfo.currTotalMainQTrack && null != playerInfo.currTotalMainQTrack.getPlayerTrack() && null != playerInfo.currTotalMainQTrack.getPlayerTrack().playlist && null != playerInfo.currTotalMainQTrack.getPlayerTrack().playlist.getId()) {
                updatePlaylistCover(playerInfo.currTotalMainQTrack.getPlayerTrack().playlist.getId());
            }
        }
    }



    /**
     * Returns an empty string for a null playerInfo, a missing current track, a missing queue id
     * or the SILENCE_QUEUE, which clears the label. Example: artist "A", playlistTitle null,
     * normal queue gives "A · " + the playlist_ft_colon string + the user_track_text string.
     */
    protected String createTextForArtistFtPlaylistLabel(MainViewPlayerInfo playerInfo) throws Throwable {
        ThreadType.checkNoVisualThread();

        String playlistText = getStrings().getString(StringKeyFm.playlist_ft_colon);

        String totalText = "";

        if (playerInfo != null) {
            String artist = getConvertUtils().convertNullToEmptyString(playerInfo.artist);

            String artistStrPart = artist + " " + POINT_CHAR + " ";

            TotalMainQTrack currTrack = playerInfo.currTotalMainQTrack;

            if (currTrack != null && currTrack.getQueueId() != null && currTrack.getQueueId() != PrivacyQueueEnum.SILENCE_QUEUE) {
                String playlistName = getConvertUtils().convertNullToEmptyString(playerInfo.playlistTitle);

                // An empty or null playlist title falls back to the localized user_track_text.
                if (StringUtils.isEmpty(playlistName)) {
                    playlistName = getStrings().getString(StringKeyFm.user_track_text);
                }

                // With no artist the separator part is dropped as well, so the text starts
                // directly with the playlist prefix.
                if (StringUtils.isEmpty(artist)) {
                    totalText = playlistText + playlistName;
                } else {
                    totalText = artistStrPart + playlistText + playlistName;
                }
            }
        }

        return totalText;
    }


    protected static ConvertUtils getConvertUtils() {
        return ConvertUtils.getInstance();
    }



    /**
     * Only forwards the header text; it runs no thread check of its own.
     */
    public void updatePlayingNowHeaderLabelWrapper(String playingNowHeaderLabelText) {
        if (playNowTextFtGuestChoicePane != null) {
            playNowTextFtGuestChoicePane.updatePlayingNowHeaderLabel(playingNowHeaderLabelText);
        }
    }



    /**
     * Does nothing when the pane was built without a cover.
     */
    protected void updatePlaylistCover(String playlistId) throws Throwable {
        ThreadType.checkNoVisualThread();

        if (playlistPictureArea != null) {
            playlistPictureArea.updatePlaylistImageByPlaylistId(playlistId);
        }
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

    protected LocaleStringsBase getStrings() {
        return Provider.getAppWrapper().getStrings();
    }
}
