/*
 * A round 52 by 52 button pane, built off the visual thread through createInstance. createInstance
 * gives it the stylesheet, the style class of its CircleButtonType and a fixed min, pref and max
 * size. applyNewStyle later swaps that style class on the main thread. The pane also holds a hint
 * pane and a click-enabled flag that callers set and read.
 */
package com.fm.spproc.desktop.components;

import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.spproc.core.StyleController;
import com.fm.spproc.core.enums.CircleButtonType;
import com.fm.spproc.core.utils.JavaFxUtilsIV;
import com.fm.spproc.desktop.provider.Provider;

import javafx.scene.layout.AnchorPane;

public class CircleButton extends AnchorPane {

	private static final String TAG = CircleButton.class.getName();

	public static final PointFM CIRCLE_BUTTON_STANDARD_SIZE = new PointFM(52.0, 52.0);

	private CircleButtonType circleButtonType;
	private AnchorPane hintPane;
	/**
	 * Starts as true and is only stored here; callers read it through isEnableToClick.
	 */
	private boolean enableToClick = true;

	/**
	 * Must run off the visual thread. The style classes are cleared before the type's class is
	 * added, so that class ends up as the pane's only one.
	 */
	public static CircleButton createInstance(CircleButtonType circleButtonType) throws Throwable {
		ThreadType.checkNoVisualThread();

		CircleButton circleButton = new CircleButton(circleButtonType);
		circleButton.getStylesheets().clear();
		StyleController.getInstance().addNewStyleClass("/app/styles/circleButton.css");
		circleButton.getStyleClass().clear();
		circleButton.getStyleClass().add(circleButtonType.getStyleClass());

		getJavaFxUtilsIV().applySizeForMinPrefMax(circleButton, CIRCLE_BUTTON_STANDARD_SIZE.getX(),
				CIRCLE_BUTTON_STANDARD_SIZE.getY());

		return circleButton;
	}

	private CircleButton(CircleButtonType circleButtonType) throws Throwable {
		super();
		this.circleButtonType = circleButtonType;
		init();
	}

	protected void init() throws Throwable {
		ThreadType.checkNoVisualThread();

		// create My Settings
		createSettingsForMe();
	}

	public void applyNewStyle(final CircleButtonType circleButtonType) {
		// Skips the main-thread round trip when the type is unchanged. The field is assigned
		// inside the posted block after the style is overridden, so the stored type and the
		// visible style change together.
		if (this.circleButtonType.equals(circleButtonType) == true) {
			return;
		}
		getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
			getJavaFxUtilsIV().overrideStyle(this, circleButtonType.getStyleClass());
			this.circleButtonType = circleButtonType;
		});
	}

	public void setHintPane(AnchorPane hintPane) {
		this.hintPane = hintPane;
	}

	public AnchorPane getHintPane() {
		return hintPane;
	}

	public boolean isEnableToClick() {
		return enableToClick;
	}

	public void setEnableToClick(boolean enableToClick) {
		this.enableToClick = enableToClick;
	}

	protected void createSettingsForMe() {
		getJavaFxUtilsIV().applyFastSpeed(this);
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
