/*
 * Wraps Win32 calls made through JNA for the JavaFX desktop app: nudging and showing or hiding the
 * mouse cursor, re-parenting the main stage's native window under another window, raising and
 * focusing a window, and checking whether a process is still running. The stage methods turn the
 * JavaFX peer's raw handle into a JNA HWND before calling User32. The cursor methods must run on
 * the visual thread and the window methods off it, and ThreadType checks enforce this. The AsSafe
 * methods and testsWithWindows2 log failures through the Provider logger instead of throwing. One
 * shared instance is handed out by getInstance.
 */
package com.fm.spproc.core.utils;

import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.FilesUtilsAll;
import com.fm.spproc.core.enums.ShowOrHideCursorSrc;
import com.fm.spproc.core.interfaces.Win32ApiFm;
import com.fm.spproc.desktop.components.stages.MainStage;
import com.fm.spproc.desktop.provider.Provider;
import com.sun.glass.ui.Window;
import com.sun.javafx.stage.WindowHelper;
import com.sun.javafx.tk.TKStage;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.ptr.IntByReference;

import java.io.File;

public class Win32Funcs {

    private static final String TAG = Win32Funcs.class.getName();

    private final User32 user32 = User32.INSTANCE;
    private final Win32ApiFm win32ApiFm = Win32ApiFm.INSTANCE;

    /**
     * Holds the shared instance, empty until the first getInstance call, and also serves as the
     * lock for creating it.
     */
    private static Model<Win32Funcs> instanceModel = new Model<>(null);

    public static Win32Funcs getInstance(){
        Win32Funcs result = null;
        // Locking the holder means concurrent first calls all receive the same object; later calls
        // get back the stored one.
        synchronized (instanceModel) {
            result = instanceModel.getObject();
            if (result == null) {
                result = new Win32Funcs();
            }

            instanceModel.setObject(result);
        }

        return result;
    }

        /**
         * Moves the cursor two pixels right and straight back, so a pointer at (100, 50) goes to
         * (102, 50) and returns to (100, 50). The position is unchanged, but the system still sees
         * movement. checkVisualThread throws if this is called off the visual thread.
         */
        public void moveMouseToPlusMinusXY2() throws Throwable {
        ThreadType.checkVisualThread();

        WinDef.POINT cursorPoint = new WinDef.POINT();
        user32.GetCursorPos(cursorPoint);

        int x = cursorPoint.x;
        int y = cursorPoint.y;

        user32.SetCursorPos(x + 2, y);
        user32.SetCursorPos(x, y);
    }

    /**
     * Any failure, including a call made off the visual thread, is logged and not rethrown.
     */
    public void showOrHideCursorAsSafe(ShowOrHideCursorSrc showOrHideCursorSrc, boolean showCursor) {
        try {
            ThreadType.checkVisualThread();
            win32ApiFm.ShowCursor(showCursor);
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    /**
     * Makes the stage's native window a child of the window whose handle is passed as a number. It
     * must be called from a background thread. It returns false if the stage has no peer yet, if
     * anything throws, or if SetParent reports no previous parent.
     */
    public boolean setOwnerByHwndInBackThreadAsSafe(MainStage mainStage, long lhwndServerWindow) {
        boolean success = false;
        try {
            ThreadType.checkNoVisualThread();

            TKStage tkStage = WindowHelper.getPeer(mainStage);
            if (tkStage != null) {
                long rawHandle = tkStage.getRawHandle();
                Pointer lpVoid = new Pointer(rawHandle);
                WinDef.HWND hwnd = new WinDef.HWND(lpVoid);

                Pointer lpVoidServerWindow = new Pointer(lhwndServerWindow);
                WinDef.HWND hwndServerWindow = new WinDef.HWND(lpVoidServerWindow);

                WinDef.HWND hwndRes = user32.SetParent(hwnd, hwndServerWindow);

                int oldStyle = user32.GetWindowLong(hwnd, -16/*GWL_STYLE*/);
                int style = 0;
                // Because & binds tighter than |, the popup bit is cleared first and the child bit
                // is then set. For example, 0x90000000 becomes 0x10000000 and then 0x50000000.
                style = oldStyle & ~0x80000000/*WS_POPUP*/ | 0x40000000/*WS_CHILD*/;
                user32.SetWindowLong(hwnd, -16/*GWL_STYLE*/, style);

                long hwndResAsLong = 0L;
                if (hwndRes != null)
                    hwndResAsLong = Pointer.nativeValue(hwndRes.getPointer());


                // SetParent returns the previous parent's handle, or null on failure, so only a
                // positive handle counts as success.
                if (hwndResAsLong > 0L)
                    success = true;
            }
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }

        return success;
    }

    /**
     * Reads the stage's handle on the calling background thread and hands a task to JavaFxUtilsIV
     * that raises the window and makes it the foreground window.
     */
    public void testsWithWindows2(MainStage mainStage) throws Throwable {
        ThreadType.checkNoVisualThread();;

        try {
            TKStage tkStage = WindowHelper.getPeer(mainStage);
            if (tkStage != null) {
                long rawHandle = tkStage.getRawHandle();
                Pointer lpVoid = new Pointer(rawHandle);
                WinDef.HWND hwnd = new WinDef.HWND(lpVoid);

                getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                    getAppLogger().logError(TAG, "SetForegroundWindow", null);
                    // A zero insert-after handle means HWND_TOP. NOMOVE and NOSIZE make the zero
                    // position and size be ignored, so only the Z order changes.
                    user32.SetWindowPos(hwnd, new WinDef.HWND(new Pointer(0)), 0, 0, 0, 0, User32.SWP_NOMOVE | User32.SWP_NOSIZE);
                    user32.SetForegroundWindow(hwnd);
                });
            }
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    /**
     * Takes the first Glass window and, if the handle file exists, re-parents it under that
     * handle. It then raises, focuses and repaints the window, all inside the task given to
     * JavaFxUtilsIV.
     */
    public void testsWithWindows1() throws Throwable {
        ThreadType.checkNoVisualThread();;

        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            // get(0) throws if no Glass window exists yet.
            long lhwnd = Window.getWindows().get(0).getNativeWindow();
            Pointer lpVoid = new Pointer(lhwnd);
            WinDef.HWND hwnd = new WinDef.HWND(lpVoid);

            User32 user32 = User32.INSTANCE;

            // The parent window handle, if any, is read from this file
            String fileName = "c:/whitelabel/serverWindow.txt";
            if (new File(fileName).exists()) {
                byte[] bytes = FilesUtilsAll.getInstance().readFileAsBytesAsSafe(getAppLogger(), fileName);
                String readedStr = new String(bytes);

                // The file must hold only a decimal number, because whitespace or a trailing
                // newline makes Long.valueOf throw NumberFormatException.
                long lHwndServerWindow = Long.valueOf(readedStr);
                Pointer lpVoidServerWindow = new Pointer(lHwndServerWindow);
                WinDef.HWND hwndServerWindow = new WinDef.HWND(lpVoidServerWindow);

                user32.SetParent(hwnd, hwndServerWindow);
            }

            user32.BringWindowToTop(hwnd);
            user32.SetFocus(hwnd);
            user32.UpdateWindow(hwnd);
        });
    }

    /**
     * Checks if a process is still alive using WinAPI - windows only
     * @param pid the process id
     * @return true if process is still running, false if terminated
     */
    public boolean isProcessAliveUsingWn32Api(int pid) {
        boolean alive = false;

        // PROCESS_QUERY_INFORMATION (0x0400) allows querying the exit code
        Kernel32 kernel32 = Kernel32.INSTANCE;
        // OpenProcess returns null when no process has that id or access is denied, and the method
        // then reports false.
        WinNT.HANDLE processHandle = kernel32.OpenProcess(WinNT.PROCESS_QUERY_INFORMATION, false, pid);

        if (processHandle != null) {
            try {
                IntByReference exitCode = new IntByReference();
                if (kernel32.GetExitCodeProcess(processHandle, exitCode)) {
                    // STILL_ACTIVE (259) means the process is still running
                    alive = (exitCode.getValue() == WinNT.STILL_ACTIVE);
                }
            } finally {
                // Closing the handle in finally releases it even when the exit-code query fails or
                // throws.
                kernel32.CloseHandle(processHandle);
            }
        }

        return alive;
    }

    protected JavaFxUtilsIV getJavaFxUtilsIV() {
        return JavaFxUtilsIV.getInstance();
    }

    protected IAppLogger getAppLogger() {
        return Provider.getAppLogger();
    }
}
