/*
 * Checks the threading helpers the player's code relies on, using the JavaFX toolkit that the
 * started player brings up. It covers RxHandler's delayed posts, JavaFxUtilsIV's blocking publish,
 * ThreadType's thread checks and VisualUpdaterThread's event queue. Latches, atomic flags and
 * copy-on-write lists carry each result from the thread that ran the work back to the test thread.
 */
package com.fm.spproc.desktop.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fm.core.VisualUpdaterEvent;
import com.fm.core.enums.VisualUpdaterEventType;
import com.fm.libcore4all.core.RunnableAsSafe;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.spproc.PlayerHarness;
import com.fm.spproc.core.utils.JavaFxUtilsIV;
import com.fm.spproc.desktop.provider.tasks.VisualUpdaterThread;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The thread rules the jobs rest on: the JavaFX thread, delayed posts and the worker threads. */
class ThreadingRulesTest {

    @BeforeAll
    static void startPlayer() throws Exception {
        // Starting the player brings up the JavaFX toolkit that the handlers post to.
        PlayerHarness.get();
    }

    @Test
    void delayedPostRunsOnTheJavaFxThreadAndRemoveCallbacksCancelsIt() throws Exception {
        RxHandler handler = new RxHandler();
        CountDownLatch ran = new CountDownLatch(1);
        AtomicBoolean onFxThread = new AtomicBoolean();
        long start = System.currentTimeMillis();
        handler.postDelayed(() -> {
            onFxThread.set(Platform.isFxApplicationThread());
            ran.countDown();
        }, 300);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // The delay is checked only as a lower bound.
        assertTrue(System.currentTimeMillis() - start >= 300);
        assertTrue(onFxThread.get());

        CountDownLatch cancelled = new CountDownLatch(1);
        Runnable task = cancelled::countDown;
        handler.postDelayed(task, 300);
        // removeCallbacks is given the same Runnable instance that was posted, so the task is kept
        // in a variable.
        handler.removeCallbacks(task);
        // One second is well past the 300 ms delay, so a latch that is still closed means the post
        // was dropped.
        assertFalse(cancelled.await(1, TimeUnit.SECONDS));
    }

    @Test
    void publishWithWaitingRunsOnTheJavaFxThreadBeforeReturning() throws Exception {
        AtomicBoolean onFxThread = new AtomicBoolean();
        JavaFxUtilsIV.getInstance().publishInMainThreadAsSafeWithWaiting(() -> {
            Thread.sleep(200);
            onFxThread.set(Platform.isFxApplicationThread());
        });
        // Read with no latch: this is true only if the publish waited for the task to finish,
        // including its 200 ms sleep.
        assertTrue(onFxThread.get());
        // a failing task is logged, not thrown at the caller
        JavaFxUtilsIV.getInstance().publishInMainThreadAsSafeWithWaiting(() -> {
            throw new IllegalStateException("logged");
        });
    }

    @Test
    void threadChecksRefuseTheWrongThread() throws Exception {
        // The test thread is not the JavaFX thread, so the visual check throws and the other check
        // passes.
        assertThrows(Exception.class, ThreadType::checkVisualThread);
        ThreadType.checkNoVisualThread();
        AtomicBoolean refused = new AtomicBoolean();
        JavaFxUtilsIV.getInstance().publishInMainThreadAsSafeWithWaiting(() -> {
            ThreadType.checkVisualThread();
            try {
                ThreadType.checkNoVisualThread();
            } catch (Exception ex) {
                refused.set(true);
            }
        });
        // On the JavaFX thread the roles swap; the flag shows that checkNoVisualThread threw
        // there.
        assertTrue(refused.get());
    }

    @Test
    void workerRunsTheLastEventOfEachTypeOffTheJavaFxThreadAndStops() throws Throwable {
        IAppLogger logger = Provider.getAppLogger();
        // The anonymous subclass only supplies the logger the worker uses.
        VisualUpdaterThread worker = new VisualUpdaterThread() {
            @Override
            public IAppLogger getAppLogger() {
                return logger;
            }
        };
        worker.startThread();
        List<String> ran = new CopyOnWriteArrayList<>();
        CountDownLatch block = new CountDownLatch(1);
        worker.addEvent(new VisualUpdaterEvent(VisualUpdaterEventType.values()[0],
                new RunnableAsSafe(logger, () -> block.await(5, TimeUnit.SECONDS))));
        Thread.sleep(200);
        // queued while the worker is busy: of one type only the last runs
        for (String name : new String[]{"a1", "a2", "a3"}) {
            // Three events of one type are queued behind the blocked one. The check inside stops a
            // task that runs on the JavaFX thread before it adds its name, which would leave ran
            // empty.
            worker.addEvent(new VisualUpdaterEvent(VisualUpdaterEventType.values()[1], new RunnableAsSafe(logger, () -> {
                ThreadType.checkNoVisualThread();
                ran.add(name);
            })));
        }
        block.countDown();
        long end = System.currentTimeMillis() + 5_000;
        while (ran.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // Only a3, the last of its type, ran: a1 and a2 were replaced while they waited.
        assertEquals(List.of("a3"), ran);

        worker.reset();
        // After reset the worker takes no more events, so this one does not run within the half
        // second.
        worker.addEvent(new VisualUpdaterEvent(VisualUpdaterEventType.values()[1], new RunnableAsSafe(logger, () -> ran.add("after stop"))));
        Thread.sleep(500);
        assertEquals(List.of("a3"), ran);
    }
}
