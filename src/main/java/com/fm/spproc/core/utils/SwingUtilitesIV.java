/*
 * Runs code on the Swing event dispatch thread and sizes and checks AWT components.
 * invokeLaterAsSafe and invokeLaterAsSafeWithWaiting run a task directly when the caller is
 * already on that thread and post it otherwise. The waiting variant then blocks the caller on a
 * latch. Both variants hand execution to JavaFxUtilsIV.runForRunableAsSafe. A lazily created
 * shared instance can be dropped with reset.
 */
package com.fm.spproc.core.utils;

import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.RunnableWithThrow;
import com.fm.libcore4all.utils.ThreadUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.util.concurrent.CountDownLatch;

import javax.swing.SwingUtilities;

public class SwingUtilitesIV {

    private static final String TAG = SwingUtilitesIV.class.getName();

    private static SwingUtilitesIV swingUtilitesIV = null;

    public static SwingUtilitesIV getInstance() {
        if (swingUtilitesIV == null)
            swingUtilitesIV = new SwingUtilitesIV();

        return swingUtilitesIV;
    }

    /**
     * Clears the shared instance so the next getInstance call creates a new one; it always returns
     * null.
     */
    public static SwingUtilitesIV reset() {
        swingUtilitesIV = null;
        return swingUtilitesIV;
    }

    private SwingUtilitesIV() {

    }

    /**
     * A null task does nothing. Off the event thread, the caller must not be a visual thread,
     * because it blocks in awaitFtCicle on a one-count latch that is handed to the posted task.
     */
    public void invokeLaterAsSafeWithWaiting(RunnableWithThrow runnable) throws Throwable {
        if (runnable!=null) {
            JavaFxUtilsIV javaFxUtilsIV = JavaFxUtilsIV.getInstance();
            if (SwingUtilities.isEventDispatchThread()) {
                javaFxUtilsIV.runForRunableAsSafe(runnable, null);
            }
            else {
                ThreadType.checkNoVisualThread();
                
                CountDownLatch countDownLatch = new CountDownLatch(1);
                SwingUtilities.invokeLater(() -> {
                    javaFxUtilsIV.runForRunableAsSafe(runnable, countDownLatch);
                });

                // ожидание происходит в этом потоке
                ThreadUtils.getInstance().awaitFtCicle(countDownLatch);

            }


        }

    }

    /**
     * Does not wait: off the event thread the task runs later, so its effects may not have
     * happened yet when this method returns.
     */
    public void invokeLaterAsSafe(RunnableWithThrow runnable) {
        if (runnable!=null) {
            JavaFxUtilsIV javaFxUtilsIV = JavaFxUtilsIV.getInstance();
            if (SwingUtilities.isEventDispatchThread()) {
                javaFxUtilsIV.runForRunableAsSafe(runnable, null);
            }
            else {
                SwingUtilities.invokeLater(() -> {
                    javaFxUtilsIV.runForRunableAsSafe(runnable, null);
                });


            }


        }

    }

    /**
     * Revalidate and repaint run on the event thread, and run later when this is called from
     * another thread.
     */
    public void revalidateRepaint(Component component) throws Throwable {
        if (component != null) {
            getInstance().invokeLaterAsSafe(() -> {
                component.revalidate();
                component.repaint();
            });
        }
    }

    /**
     * True only for a non-null component that is visible, is showing and has positive width and
     * height. A showing component sized 0x20 therefore returns false.
     */
    public boolean isVisibleComponent(Component component) {
        boolean visible = false;
        if (component != null) {
            if (component.isVisible() && component.isShowing() &&
                component.getBounds().getWidth() > 0.0 && component.getBounds().getHeight() > 0.0) {
                visible = true;
            }
        }

        return visible;
    }


    public void waitForIdle() {
        RobotIV.getInstance().waitForIdle();
    }


    /**
     * Sets the preferred, current, minimum and maximum sizes to the same value so that every size
     * a layout manager may consult agrees. A null array does nothing.
     */
    public void applyAllSizes(Dimension size, Component... components) {
        if (components != null) {
            for (Component component : components) {
                component.setPreferredSize(size);
                component.setSize(size);
                component.setMinimumSize(size);
                component.setMaximumSize(size);
            }
        }
    }

    /**
     * Throws when the caller is not on the event dispatch thread.
     */
    public static void checkSwingVisualThread() throws Exception {
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new Exception("Current thread is not swing!!. Need EDT thread for execute!!!");
        }
    }


}
