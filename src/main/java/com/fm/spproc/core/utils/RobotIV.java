/*
 * Wraps java.awt.Robot to move the pointer and click the left mouse button at screen points, with
 * no automatic delay between events. Each getInstance call builds a new robot; if construction
 * fails, the error is logged and null is returned. The AsSafe variants log failures instead of
 * throwing them. waitForIdle is replaced by a round trip through the Swing event thread, while
 * fastMoveClickAndReturn must itself run on that thread.
 */
package com.fm.spproc.core.utils;

import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.spproc.desktop.provider.Provider;

import java.awt.AWTException;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;

public class RobotIV extends Robot {

    private static final String TAG = RobotIV.class.getName();

    /**
     * A delay of zero sends successive mouse events back to back.
     */
    private static final int AUTO_DELAY_MS = 0;

    public static RobotIV getInstance() {
        return createRobotIVAsSafe();
    }

    private static RobotIV createRobotIVAsSafe() {
        RobotIV result = null;
        try {
            result = new RobotIV();
            result.setAutoDelay(AUTO_DELAY_MS);
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }

        return result;
    }
    
    protected static IAppLogger getAppLogger() {
        return Provider.getAppLogger();
    }


    private RobotIV() throws AWTException {
        super();
    }



    /**
     * РЕАЛИЗАЦИЯ ПЕРЕДВИЖЕНИЯ КУРСОРА И ПРЕССИНГА КНОПКИ МЫШИ В ЭТОМ МЕТОДЕ
     */
    public void confirmExchangePanelsUsingRobot(int x, int y, boolean usePressButton) throws Exception {
        // Steps one pixel off the target and, after the optional click, returns to it. For
        // (100,50), the click lands at (101,51) and the pointer ends at (100,50).
        mouseMove(x + 1, y + 1);

        if (usePressButton) {

            mousePress(InputEvent.BUTTON1_MASK);

            mouseRelease(InputEvent.BUTTON1_MASK);

        }

        mouseMove(x, y);
    }

    public void confirmExchangePanelsUsingRobotAsSafe(int x, int y, boolean usePressButton) {
        try {
            confirmExchangePanelsUsingRobot(x, y, usePressButton);
        } catch (Exception ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    public void confirmExchangePanelsUsingRobotAndCurrentCoords() throws Exception {
        // Works from the pointer's current position, so the click lands one pixel right of and
        // below it before the pointer moves back.
        Point location = MouseInfo.getPointerInfo().getLocation();
        int x = (int) location.getX();
        int y = (int) location.getY();
        confirmExchangePanelsUsingRobot(x , y, true);
    }

    public void confirmExchangePanelsUsingRobotAndCurrentCoordsAsSafe() {
        try {
            confirmExchangePanelsUsingRobotAndCurrentCoords();
        } catch (Exception ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    public void fastMoveClickAndReturnAsSafe(int screenX, int screenY) {
        try {
            fastMoveClickAndReturn(screenX, screenY);
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }
    
    public void fastMoveClickAndReturn(int screenX, int screenY) throws Throwable {

        // Throws unless it is called on the event dispatch thread. The saved position lets the
        // pointer return to where the user left it.
        SwingUtilitesIV.checkSwingVisualThread();

        Point location = MouseInfo.getPointerInfo().getLocation();
        int x = (int) location.getX();
        int y = (int) location.getY();

        // начнем с позиционирования курсора на заданные координаты
        mouseMove(screenX , screenY);

        // прожмем и отпустим кнопку мыши
        mousePress(InputEvent.BUTTON1_MASK);
        mouseRelease(InputEvent.BUTTON1_MASK);

        // вернемся в исходную позицию
        mouseMove(x, y);
    }

    @Override
    public void waitForIdle() {
        try {
            
            ThreadType.checkNoVisualThread();
            
            Model<Integer> model = new Model<>(0);
            
            SwingUtilitesIV.getInstance().invokeLaterAsSafeWithWaiting(() -> {
                model.setObject(1);
            });
            
            if (model.getObject() != 1) throw new Exception("error in metrhod!!");
            
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

}
