/*
 * Starts a VisualUpdaterThread as soon as it is constructed, giving it the application logger, and
 * passes event additions and lookups by type straight through to that thread.
 */
package com.fm.spproc.desktop.provider;

import com.fm.core.VisualUpdaterEvent;
import com.fm.core.enums.VisualUpdaterEventType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.spproc.desktop.provider.tasks.VisualUpdaterThread;

import java.util.List;

public class VisualUpdaterProvider {
    private VisualUpdaterThread controllerThread = null;

    public VisualUpdaterProvider() {
        controllerThread = new VisualUpdaterThread() {
            @Override
            public IAppLogger getAppLogger() {
                return Provider.getAppLogger();
            }
        };
        controllerThread.startThread();
    }

    /**
     * Forwards to the worker started in the constructor with no checks of its own.
     */
    public void addEvent(VisualUpdaterEvent event) {
        controllerThread.addEvent(event);
    }

    public List<VisualUpdaterEvent> getEventsByType(VisualUpdaterEventType eventType) {
        return controllerThread.getEventsByType(eventType);
    }
}
