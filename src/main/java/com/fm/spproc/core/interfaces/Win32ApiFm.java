/*
 * JNA binding that loads user32 with default Win32 options to call ShowCursor, which shows or
 * hides the mouse cursor.
 */
package com.fm.spproc.core.interfaces;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.win32.W32APIOptions;

public interface Win32ApiFm extends Library {

    Win32ApiFm INSTANCE = Native.load("user32", Win32ApiFm.class,
        W32APIOptions.DEFAULT_OPTIONS);

    boolean ShowCursor(boolean bShow);

}
