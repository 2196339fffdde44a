/*
 * Maps each circle button type to the localized text and the arrow offset used for its hint. The
 * texts are read from the application's string table once, when the class is first initialised, so
 * the class must not be touched before Provider's app wrapper can supply strings, and a later
 * change of locale does not reach these constants.
 */
package com.fm.spproc.desktop.components.hints;

import com.fm.core.enums.StringKeyFm;
import com.fm.platform.wrappers.LocaleStringsBase;
import com.fm.spproc.core.enums.CircleButtonType;
import com.fm.spproc.desktop.provider.Provider;

public class HintConstants2024 {

    public static final double SECOND_SCREEN_HINT_PANE_ARROW_SHIFT = 74;
    public static final String SECOND_SCREEN_HINT_PANE_TEXT = getStrings().getString(StringKeyFm.second_screen_button_hint);

    public static final double PERSONAL_ACCOUNT_HINT_PANE_ARROW_SHIFT = 134;
    public static final String PERSONAL_ACCOUNT_HINT_PANE_TEXT = getStrings().getString(StringKeyFm.personal_account_button_hint);

    public static final double COLLAPSE_HINT_PANE_ARROW_SHIFT = 166;
    public static final String COLLAPSE_HINT_PANE_TEXT = getStrings().getString(StringKeyFm.collapse_button_hint);

    public static final double EXPAND_HINT_PANE_ARROW_SHIFT = 166;
    public static final String EXPAND_HINT_PANE_TEXT = getStrings().getString(StringKeyFm.expand_button_hint);

    public static final double CROSS_HINT_PANE_ARROW_SHIFT = 226;
    public static final String CROSS_HINT_PANE_TEXT = getStrings().getString(StringKeyFm.cross_button_hint);

    /**
     * Returns the empty string for any type outside these five, including null, since the ==
     * comparisons never throw.
     */
    public static String getHintText(CircleButtonType type) {
        String result = "";

        if (type == CircleButtonType.SECOND_SCREEN_BUTTON) {
            result = SECOND_SCREEN_HINT_PANE_TEXT;
        } else if (type == CircleButtonType.GO_TO_LK_BUTTON) {
            result = PERSONAL_ACCOUNT_HINT_PANE_TEXT;
        } else if (type == CircleButtonType.COLLAPSE_WINDOW_BUTTON) {
            result = COLLAPSE_HINT_PANE_TEXT;
        } else if (type == CircleButtonType.CROSS_BUTTON) {
            result = CROSS_HINT_PANE_TEXT;
        } else if (type == CircleButtonType.EXPAND_MANAGE_PANE_BUTTON) {
            result = EXPAND_HINT_PANE_TEXT;
        }

        return result;
    }

    /**
     * Falls back to 0 for unlisted or null types, like getHintText; for example, CROSS_BUTTON
     * yields 226, while COLLAPSE_WINDOW_BUTTON and EXPAND_MANAGE_PANE_BUTTON both yield 166.
     */
    public static double getArrowShift(CircleButtonType type) {
        double result = 0;

        if (type == CircleButtonType.SECOND_SCREEN_BUTTON) {
            result = SECOND_SCREEN_HINT_PANE_ARROW_SHIFT;
        } else if (type == CircleButtonType.GO_TO_LK_BUTTON) {
            result = PERSONAL_ACCOUNT_HINT_PANE_ARROW_SHIFT;
        } else if (type == CircleButtonType.COLLAPSE_WINDOW_BUTTON) {
            result = COLLAPSE_HINT_PANE_ARROW_SHIFT;
        } else if (type == CircleButtonType.CROSS_BUTTON) {
            result = CROSS_HINT_PANE_ARROW_SHIFT;
        } else if (type == CircleButtonType.EXPAND_MANAGE_PANE_BUTTON) {
            result = EXPAND_HINT_PANE_ARROW_SHIFT;
        }

        return result;
    }

    /**
     * Resolved through the global Provider on each call.
     */
    protected static LocaleStringsBase getStrings() {
        return Provider.getAppWrapper().getStrings();
    }
}
