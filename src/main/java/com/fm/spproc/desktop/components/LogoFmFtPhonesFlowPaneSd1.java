/*
 * Builds a pane that shows the logo image next to a column of support phone labels, each label
 * sized from its character count. The static createInstance calls the private constructor. Its
 * init calls applyFastSpeed on this pane, builds the content tree and anchors it to the pane. Only
 * after that does createInstance clear the pane's stylesheets, pass its CSS path to
 * StyleController and add the root style class. createVBoxContFtChilds chooses a stacked or a
 * side-by-side inner box, and both hold the image, a spacer and the label column built from the
 * comma-separated support phone string.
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
import com.fm.spproc.start.Main;

import java.util.List;

import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class LogoFmFtPhonesFlowPaneSd1 extends AnchorPane {

    private static final String TAG = LogoFmFtPhonesFlowPaneSd1.class.getName();

    private static final double VBOX_CONT_ANCHOR = 0;

    public static final String FM_IMAGE = "app/assets/images/newLogo2023.png";
    /**
     * Evaluated when this class is initialized, so Main.getMain() and its process options must be
     * available before the class is first touched; LogoFmFtPhonesHorizPaneSd1 reads this
     * non-constant field too, which triggers the same initialization.
     */
    public static final String FM_IMAGE_FROM_SKIN = Main.getMain().
            getPlayerProcessOptions().getSkinFolder() + "/drawable/logotype_in_header.png";
    private static final double FM_IMAGE_VIEW_WIDTH = 175;
    private static final double FM_IMAGE_VIEW_HEIGHT = 40;

    private static final double EMPTY_PANE_WIDTH = 28;
    private static final double EMPTY_PANE_HEIGHT = 16;

    // Approximate width of one character of a phone label
    private static final double ONE_SYMB_WIDTH = 7.42;

    private VBox vBoxCont = null;
    /**
     * Replaced by whichever inner-box builder runs, so it holds the image view of the most
     * recently built layout.
     */
    private ImageView fmImageView = null;


    public static LogoFmFtPhonesFlowPaneSd1 createInstance() throws Throwable {

        // The thread check runs before the pane or any child node is created.
        ThreadType.checkNoVisualThread();

        LogoFmFtPhonesFlowPaneSd1 logoFmFtPhonesPane = new LogoFmFtPhonesFlowPaneSd1();

        // Runs after the constructor has built every child; the root style class added below is
        // what the rules in the CSS file handed to StyleController select on.
        logoFmFtPhonesPane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/logoFmFtPhonesFlowPaneSd1.css");
        logoFmFtPhonesPane.getStyleClass().add("root-pane-logofm-ft-phones-flow-sd1");

        return logoFmFtPhonesPane;
    }


    private LogoFmFtPhonesFlowPaneSd1() throws Throwable {

        init();
    }

    protected void init() throws Throwable {

        ThreadType.checkNoVisualThread();

        // Settings are applied to this pane before any child exists; the container is then added
        // and given 0 for all four anchor offsets.
        createSettingsForMe();
        // vboxCont
            vBoxCont = createVBoxContFtChilds();
            getChildren().add( vBoxCont );
            getJavaFxUtilsIV().setAnchors( this, vBoxCont,
                    VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR );
    }

    protected VBox createVBoxContFtChilds() throws Throwable {

        VBox vBox = getJavaFxUtilsIV().overrideStyle( new VBox(), "vbox-cont-logofm-ft-phones-flow-sd1" );

        // A local constant false, so the else branch always runs and the side-by-side layout is
        // built; setting it to true switches to the stacked layout of
        // createVboxInnerCont1FtChilds.
        boolean showPhonesVertical = false;

        if (showPhonesVertical){

            // Создание дополнительного вертикально расположенного контейнера
            VBox vBoxAdditional = createVboxInnerCont1FtChilds();
            vBox.getChildren().add( vBoxAdditional );

        }else{

            // Создания горизонтального бокса
            HBox hBoxAdditional = createHboxInnerCont1FtChilds();
            vBox.getChildren().add( hBoxAdditional );
        }

        return vBox;
    }


    protected VBox createVboxInnerCont1FtChilds() throws Throwable {

        VBox vBox = getJavaFxUtilsIV().overrideStyle( new VBox(), "vbox-inner-cont1-logofm-ft-phones-flow-sd1" );

        // FM imageView
        fmImageView = createFmImageView();
        vBox.getChildren().add(fmImageView);

        // emptyPane
        Pane emptyPane = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-logofm-ft-phones-flow-sd1");
        // Fixes the spacer at 1 wide and EMPTY_PANE_HEIGHT (16) tall, giving vertical space
        // between the logo and the phones; the horizontal builder swaps these to get a 28-wide
        // gap.
        getJavaFxUtilsIV().applySizeForMinPrefMax(emptyPane, 1, EMPTY_PANE_HEIGHT);
        vBox.getChildren().add(emptyPane);

        // VBoxLabelsPhones
        VBox vBoxLabelsPhones = createVBoxLabelsPhonesFtChilds();
        vBox.getChildren().add(vBoxLabelsPhones);

        return vBox;
    }

    protected HBox createHboxInnerCont1FtChilds() throws Throwable {

        HBox hBox = getJavaFxUtilsIV().overrideStyle( new HBox(), "hbox-inner-cont1-logofm-ft-phones-flow-sd1" );

        // FM imageView
        fmImageView = createFmImageView();
        hBox.getChildren().add(fmImageView);

        // emptyPane
        Pane emptyPane = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-logofm-ft-phones-flow-sd1");
        getJavaFxUtilsIV().applySizeForMinPrefMax(emptyPane, EMPTY_PANE_WIDTH, 1);
        hBox.getChildren().add(emptyPane);

        // VBoxLabelsPhones
        VBox vBoxLabelsPhones = createVBoxLabelsPhonesFtChilds();
        hBox.getChildren().add(vBoxLabelsPhones);

        return hBox;
    }

    private List<String> getPhones() {

        String phones = BuildConfigHelper.getInstance().getSupportPhone();

        // Removes whitespace around each comma, so "12 34 , 56" becomes "12 34,56" and splits into
        // "12 34" and "56". Spaces inside a number, and at the very start or end of the string,
        // are kept. Trailing empty pieces are dropped by split, and an empty string yields one
        // empty element.
        phones = phones.replaceAll("\\s*,\\s*", ",");

        String [] result = phones.split(",");

        return ConvertUtils.getInstance().convertArrayToList(result);
    }


    /**
     * Создание лэйблов с телефонными номерами
     * @return - вертикальный контейнер с лэйблами
     */
    protected VBox createVBoxLabelsPhonesFtChilds() throws Throwable {

        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-labels-phones-logofm-ft-phones-flow-sd1");

        List<String> phonesList = getPhones();

        // Each phone becomes one label stacked in the column; an empty list leaves the column
        // without children.
        if (!CollectionUtilsFm.isEmpty(phonesList)){

            for (String onePhone : phonesList){

                Label labelPhone1 = getJavaFxUtilsIV().overrideStyle(new Label(onePhone),
                        "label-phone-logofm-ft-phones-flow-sd1");

                // Min and pref widths both get the estimate, e.g. 12 characters give 7.42 × 12 =
                // 89.04, so the layout cannot squeeze the label below that width.
                double minLabelWidth = determineMinLabelWidth( labelPhone1 );

                labelPhone1.setMinWidth( minLabelWidth );
                labelPhone1.setPrefWidth( minLabelWidth );

                vBox.getChildren().add(labelPhone1);
            }
        }

        return vBox;
    }

    protected double determineMinLabelWidth( Label labelPhone1 ) {

        String labelText = labelPhone1.getText();

        // Counts every character, spaces and symbols included, at a fixed per-character width
        // instead of measuring the font; empty text yields 0.
        return ONE_SYMB_WIDTH * labelText.length();
    }

    protected ImageView createFmImageView() {

        ImageView imageView = new ImageView();

        // Mouse-transparent so clicks over the logo reach the nodes beneath. With preserveRatio
        // on, the 175 by 40 fit size acts as a bounding box and the image is scaled to fit inside
        // it without distortion.
        imageView.setMouseTransparent(true);
        imageView.setPreserveRatio(true);
        imageView.setSmooth(true);
        imageView.setPickOnBounds(true);

        // Hands ResizableBackImage the app logger, the bundled FM_IMAGE path and the skin-folder
        // path, and shows the Image it returns.
        Image bgImageSource = ResizableBackImage.createImageFromSkinOrDefaultAsSafe(
                getAppLogger(), FM_IMAGE, FM_IMAGE_FROM_SKIN).getImage();

        imageView.setImage(bgImageSource);
        imageView.setFitWidth(FM_IMAGE_VIEW_WIDTH);
        imageView.setFitHeight(FM_IMAGE_VIEW_HEIGHT);
        return imageView;

    }

    protected void createSettingsForMe() {

        // Here FastSpeed
        getJavaFxUtilsIV().applyFastSpeed( this );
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

    protected static IAppLogger getAppLogger() {
        // Logger from Provider, passed to the image loader in createFmImageView.
        return Provider.getAppLogger();
    }

}
