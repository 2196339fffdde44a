/*
 * Builds a pane with a single side-by-side layout: the logo image, then a fixed 28-wide spacer,
 * then a column of support phone labels. createInstance calls the private constructor. Its init
 * calls applyFastSpeed on this pane, builds the content tree and anchors it with 0 on each side.
 * Afterwards the pane's stylesheets are cleared, its CSS path is passed to StyleController and the
 * root style class is added. Labels come from the comma-separated support phone string and get no
 * width set in code. The logo paths are read from LogoFmFtPhonesFlowPaneSd1.
 */
package com.fm.spproc.desktop.components;

import com.fm.core.BuildConfigHelper;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.CollectionUtilsFm;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.spproc.core.StyleController;
import com.fm.spproc.core.utils.JavaFxUtilsIV;
import com.fm.spproc.desktop.provider.Provider;

import java.util.List;

import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class LogoFmFtPhonesHorizPaneSd1 extends AnchorPane {

    private static final String TAG = LogoFmFtPhonesHorizPaneSd1.class.getName();

    private static final double VBOX_CONT_ANCHOR = 0;

    private static final double FM_IMAGE_VIEW_WIDTH = 175;
    private static final double FM_IMAGE_VIEW_HEIGHT = 40;

    private static final double EMPTY_PANE_WIDTH = 28;
    private static final double EMPTY_PANE_HEIGHT = 16;

    // Approximate width of one character of a phone label
    private static final double ONE_SYMB_WIDTH = 6.666666666666667;

    private VBox vBoxCont = null;
    private ImageView fmImageView = null;


    public static LogoFmFtPhonesHorizPaneSd1 createInstance() throws Throwable {

        // The thread check runs before the pane or any child node is created.
        ThreadType.checkNoVisualThread();

        LogoFmFtPhonesHorizPaneSd1 logoFmFtPhonesPane = new LogoFmFtPhonesHorizPaneSd1();

        // Runs only after the constructor has built all children; the root style class below is
        // what the CSS file handed to StyleController targets.
        logoFmFtPhonesPane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/logoFmFtPhonesHorizPaneSd1.css");
        logoFmFtPhonesPane.getStyleClass().add("root-pane-logofm-ft-phones-horiz-pane-sd1");

        return logoFmFtPhonesPane;
    }


    private LogoFmFtPhonesHorizPaneSd1() throws Throwable {

        init();
    }

    protected void init() throws Throwable {

        ThreadType.checkNoVisualThread();

        // Settings are applied to the empty pane first; the container is then added and given 0
        // for all four anchor offsets.
        createSettingsForMe();
        // vboxCont
        vBoxCont = createVBoxContFtChilds();
        getChildren().add(vBoxCont);
        getJavaFxUtilsIV().setAnchors(this, vBoxCont,
                VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR);
    }

    protected VBox createVBoxContFtChilds() throws Throwable {

        // There is no layout flag here; the container always holds exactly one horizontal box.
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-logofm-ft-phones-horiz-pane-sd1");

        // Создания горизонтального бокса
        HBox hBoxAdditional = createHboxInnerCont1FtChilds();
        vBox.getChildren().add(hBoxAdditional);

        return vBox;
    }

    protected HBox createHboxInnerCont1FtChilds() throws Throwable {

        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-inner-cont1-logofm-ft-phones-horiz-pane-sd1");

        // FM imageView
        fmImageView = createFmImageView();
        hBox.getChildren().add(fmImageView);

        // emptyPane
        Pane emptyPane = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-logofm-ft-phones-horiz-pane-sd1");
        // Fixes the spacer at EMPTY_PANE_WIDTH (28) wide and 1 tall, leaving a horizontal gap
        // between logo and phones.
        getJavaFxUtilsIV().applySizeForMinPrefMax(emptyPane, EMPTY_PANE_WIDTH, 1);
        hBox.getChildren().add(emptyPane);

        // VBoxLabelsPhones
        VBox vBoxLabelsPhones = createVBoxLabelsPhonesFtChilds();
        hBox.getChildren().add(vBoxLabelsPhones);

        return hBox;
    }

    private List<String> getPhones() {

        String phones = BuildConfigHelper.getInstance().getSupportPhone();

        // Removes whitespace around each comma, so "12 34 , 56" splits into "12 34" and "56".
        // Inner spaces and spaces at the ends of the string are kept, trailing empty pieces are
        // dropped, and an empty string gives one empty element.
        phones = phones.replaceAll("\\s*,\\s*", ",");

        String[] result = phones.split(",");

        return ConvertUtils.getInstance().convertArrayToList(result);
    }


    /**
     * Создание лэйблов с телефонными номерами
     *
     * @return - вертикальный контейнер с лэйблами
     */
    protected VBox createVBoxLabelsPhonesFtChilds() throws Throwable {

        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-labels-phones-logofm-ft-phones-horiz-pane-sd1");

        List<String> phonesList = getPhones();

        // Unlike LogoFmFtPhonesFlowPaneSd1, no min or pref width is set on the labels, so their
        // size comes from their text, the CSS and the enclosing layout.
        if (!CollectionUtilsFm.isEmpty(phonesList)) {

            for (String onePhone : phonesList) {

                Label labelPhone1 = getJavaFxUtilsIV().overrideStyle(new Label(onePhone),
                        "label-phone-logofm-ft-phones-horiz-pane-sd1");

                vBox.getChildren().add(labelPhone1);
            }
        }

        return vBox;
    }

    protected double determineMinLabelWidth(Label labelPhone1) {

        String labelText = labelPhone1.getText();

        // Uses 20/3 per character, so 12 characters give 80.0; spaces and symbols count like
        // digits, and empty text gives 0.
        return ONE_SYMB_WIDTH * labelText.length();
    }

    protected ImageView createFmImageView() {

        ImageView imageView = new ImageView();

        // Mouse-transparent so clicks pass through to nodes beneath; with preserveRatio the 175 by
        // 40 fit size bounds the image without distorting it.
        imageView.setMouseTransparent(true);
        imageView.setPreserveRatio(true);
        imageView.setSmooth(true);
        imageView.setPickOnBounds(true);

        // Reading FM_IMAGE_FROM_SKIN, which is not a compile-time constant, initializes
        // LogoFmFtPhonesFlowPaneSd1, whose static initializer calls Main.getMain(). FM_IMAGE is a
        // literal constant and is inlined without that effect.
        Image bgImageSource = ResizableBackImage.createImageFromSkinOrDefaultAsSafe(
                getAppLogger(),
                LogoFmFtPhonesFlowPaneSd1.FM_IMAGE,
                LogoFmFtPhonesFlowPaneSd1.FM_IMAGE_FROM_SKIN).getImage();

        imageView.setImage(bgImageSource);
        imageView.setFitWidth(FM_IMAGE_VIEW_WIDTH);
        imageView.setFitHeight(FM_IMAGE_VIEW_HEIGHT);
        return imageView;

    }

    protected void createSettingsForMe() {

        // Here FastSpeed
        getJavaFxUtilsIV().applyFastSpeed(this);
    }

    /**
     * ================================
     * Statics Util Methods/objects
     * ================================
     */
    protected static JavaFxUtilsIV getJavaFxUtilsIV() {
        return JavaFxUtilsIV.getInstance();
    }

    protected static ThreadUtils getThreadUtils() {
        return ThreadUtils.getInstance();
    }

    protected IAppLogger getAppLogger() {
        // Instance method here, unlike the static helpers above; it supplies Provider's logger to
        // the image loader.
        return Provider.getAppLogger();
    }
}
