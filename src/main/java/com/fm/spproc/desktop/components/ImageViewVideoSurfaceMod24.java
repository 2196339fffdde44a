package com.fm.spproc.desktop.components;

import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javafx.application.Platform;
import javafx.scene.image.ImageView;
import javafx.scene.image.PixelBuffer;
import javafx.scene.image.PixelFormat;
import javafx.scene.image.WritableImage;

import uk.co.caprica.vlcj.player.base.MediaPlayer;
import uk.co.caprica.vlcj.player.embedded.videosurface.CallbackVideoSurface;
import uk.co.caprica.vlcj.player.embedded.videosurface.VideoSurface;
import uk.co.caprica.vlcj.player.embedded.videosurface.VideoSurfaceAdapters;
import uk.co.caprica.vlcj.player.embedded.videosurface.callback.BufferFormat;
import uk.co.caprica.vlcj.player.embedded.videosurface.callback.BufferFormatCallback;
import uk.co.caprica.vlcj.player.embedded.videosurface.callback.RenderCallback;
import uk.co.caprica.vlcj.player.embedded.videosurface.callback.format.RV32BufferFormat;

/**
 * Адаптированная версия для JavaFX ImageView. Реализует рендеринг видео с контролем FPS.
 * Кадры перерисовываются из display-callback не чаще, чем раз в
 * {@code FRAME_INTERVAL_NANOS} (~30 FPS).
 */

public class ImageViewVideoSurfaceMod24 extends VideoSurface {
    //================================================================================================================//
    //                                                  CONSTANTS                                                     //
    //================================================================================================================//
    private static final String TAG =  ImageViewVideoSurfaceMod24.class.getName();
    //в мс
    private static final long ENABLE_UPDATE_DISPLAY_DEBUG_INTERVAL_MS = 2_000;
    //================================================================================================================//
    //                                                  VARIABLES                                                     //
    //================================================================================================================//
    //время (в нс), когда последний кадр видео был отправлен на перерисовку
    private final AtomicLong lastFrameTimestamp = new AtomicLong(System.nanoTime());
    //минимальный интервал между перерисовками кадров в наносекундах (~30 FPS)
    private static final long FRAME_INTERVAL_NANOS = 1_000_000_000L / 30;
    //будем хранить здесь количество кадров, которые пропущены (для целей отладки)
    private volatile AtomicLong skippedFrames = new AtomicLong(0);

    //время (в нс) последней паузы потока медиаплеера и интервал между такими паузами
    private final AtomicLong lastSleepTimestampNs = new AtomicLong(System.nanoTime());
    /**
     * 4,000,000,000 ns is 4 s. While display is enabled, the media player thread pauses about once
     * every 4 seconds.
     */
    private static final long SLEEP_INTERVAL_NANOS = 4_000_000_000L;

    //ImageView, куда будет отображаться видео
    private final ImageView imageView;

    private final IAppLogger appLogger;

    /**
     * Output buffer format callback.
     */
    private final PixelBufferBufferFormatCallback bufferFormatCallback;

    /**
     * Rendering callback.
     */
    private final PixelBufferRenderCallback renderCallback;

    /**
     * Video surface.
     */
    private final PixelBufferVideoSurface videoSurface;

    /**
     * Pixel buffer.
     */
    private PixelBuffer<ByteBuffer> pixelBuffer;

    //изменяется пользователем
    private final AtomicBoolean enableUpdateDisplay = new AtomicBoolean(true);

    private final boolean enableToDebugForEnableUpdateDisplay = false;
    private final AtomicLong enableUpdateDisplayLastTimeDebugMs = new AtomicLong(0);
    //================================================================================================================//
    //                                                  CONSTRUCTORS                                                  //
    //================================================================================================================//
    /**
     * Create a video surface.
     *
     * @param imageView target image view
     */
    public ImageViewVideoSurfaceMod24(IAppLogger appLogger, ImageView imageView) {
        // The base VideoSurface gets vlcj's platform adapter. Frames are drawn through the inner
        // callback surface.
        super(VideoSurfaceAdapters.getVideoSurfaceAdapter());
        this.imageView = imageView;
        this.appLogger = appLogger;
        // A new instance of these objects for each video surface
        this.bufferFormatCallback = new PixelBufferBufferFormatCallback();
        this.renderCallback = new PixelBufferRenderCallback();
        // Must come after both callbacks, because PixelBufferVideoSurface passes those fields to
        // its super constructor. Reordering would pass null.
        this.videoSurface = new PixelBufferVideoSurface();

        getAppLogger().info(TAG, "enableToDebugForEnableUpdateDisplay = " +
                enableToDebugForEnableUpdateDisplay);
    }
    //================================================================================================================//
    //                                                  INSTANCE METHODS                                              //
    //================================================================================================================//
    /**
     * Attach the video surface to a media player.
     *
     * @param mediaPlayer media player
     */
    @Override
    public void attach(MediaPlayer mediaPlayer) {
        this.videoSurface.attach(mediaPlayer);
    }

    /**
     * @return {@code true}, если обновление отображения видео включено
     */
    public boolean isEnableUpdateDisplay() {
        return enableUpdateDisplay.get();
    }

    /**
     * Включить/отключить обновление отображения видео.
     * @param enableUpdateDisplay {@code true} для включения обновления; {@code false} для отключения
     */
    public void setEnableUpdateDisplay(boolean enableUpdateDisplay) {
        // With both stamps at now, the first redraw after enabling waits a full 33 ms and the next
        // pause comes 4 s later.
        this.enableUpdateDisplay.set(enableUpdateDisplay);
        //сбрасываем метки времени, чтобы отсчёт интервалов начался заново
        updateLastFrameTimestamp(null);
        updateLastSleepTimestampNs(null);
    }

    //================================================================================================================//
    //                                                  INSTANCE METHODS (2)                                          //
    //================================================================================================================//
    /**
     * Output buffer format callback.
     */
    private class PixelBufferBufferFormatCallback implements BufferFormatCallback {
        // these variables are needed as the allocatedBuffers() method does not get the dimensions
        private int sourceWidth;
        private int sourceHeight;

        @Override
        public BufferFormat getBufferFormat(int sourceWidth, int sourceHeight) {
            // vlcj calls this before allocatedBuffers, which has no size arguments and reads these
            // fields.
            this.sourceWidth = sourceWidth;
            this.sourceHeight = sourceHeight;
            // RV32 is 4 bytes per pixel in one plane, so 1280 x 720 gives 3,686,400 bytes.
            return new RV32BufferFormat(sourceWidth, sourceHeight);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void allocatedBuffers(ByteBuffer[] buffers) {
            PixelFormat<ByteBuffer> pixelFormat = PixelFormat.getByteBgraPreInstance();
            // The PixelBuffer shares buffers[0] with vlcj, so a redraw shows whatever frame was
            // last written there.
            pixelBuffer = new PixelBuffer(sourceWidth, sourceHeight, buffers[0], pixelFormat);
            WritableImage image = new WritableImage(pixelBuffer);

            Platform.runLater(() -> imageView.setImage(image));
        }
    }
    //================================================================================================================//
    //                                                  INSTANCE METHODS (2)                                          //
    //================================================================================================================//
    protected static ThreadUtils getThreadUtils() {
        return ThreadUtils.getInstance();
    }

    /**
     * Обновляет метку времени последнего кадра
     * @param currentTime (опционально) если указано, используется; иначе берется System.nanoTime()
     */
    public void updateLastFrameTimestamp(Long currentTime) {
        // Null means now from System.nanoTime(), the same clock display uses for currentTime.
        if (currentTime == null) {
            currentTime = System.nanoTime();
        }
        lastFrameTimestamp.set(currentTime);
    }

    /**
     * Обновляет метку времени последнего сна
     * @param currentTime (опционально) если указано, используется; иначе берется System.nanoTime()
     */
    public void updateLastSleepTimestampNs(Long currentTime) {
        if (currentTime == null) {
            currentTime = System.nanoTime();
        }
        lastSleepTimestampNs.set(currentTime);
    }
    //================================================================================================================//
    //                                                  INSTANCE METHODS (4)                                          //
    //================================================================================================================//
    /**
     * Rendering callback.
     */
    private class PixelBufferRenderCallback implements RenderCallback {

        /**
         * Runs on the media player thread for every decoded frame. When display is disabled it
         * returns at once; otherwise it throttles redraws and may pause this thread.
         */
        @Override
        public void display(MediaPlayer mediaPlayer, ByteBuffer[] nativeBuffers,
                            BufferFormat bufferFormat) {
            addDebugInfoForEnableUpdateDisplay();
            if(!enableUpdateDisplay.get())
            {
                //поток медиаплеера не блокируем
            }
            else {
                // Получаем текущее время в наносекундах
                long currentTime = System.nanoTime();

                // Проверяем, прошло ли достаточно времени с последнего обработанного кадра
                long timeSinceLastFrame = currentTime - lastFrameTimestamp.get();

                // Take a 50 fps source with frames every 20 ms: the frame at 0 ms is drawn, 20 ms
                // is skipped (20 < 33.3) and 40 ms is drawn, about 25 redraws a second. Only the
                // redraw is skipped.
                if (timeSinceLastFrame < FRAME_INTERVAL_NANOS) {
                    // Пропускаем кадр, если еще не прошло достаточно времени
                } else {
                    // Обрабатываем кадр на FX потоке
                    updateLastFrameTimestamp(currentTime);
                    // The stamp is set at posting time, so the interval does not depend on how
                    // late the FX thread runs the task. updateBuffer must run on the JavaFX
                    // thread, hence runLater. Returning null marks the whole image as changed.
                    Platform.runLater(() -> pixelBuffer.updateBuffer(pb -> null));
                }
                //Проверяем необходимость приостановить поток
                long timeSinceLastSleepNs = currentTime - lastSleepTimestampNs.get();
                // Checked on every enabled frame, drawn or skipped, so pauses follow elapsed time,
                // not the number of redraws.
                if(timeSinceLastSleepNs >= SLEEP_INTERVAL_NANOS) {
                    updateLastSleepTimestampNs(currentTime);
                    // The pause blocks inside display, so this thread delivers no further frames
                    // until it returns. The stamp was updated first, so the next pause comes 4 s
                    // after this one.
                    getThreadUtils().safeSleep(200);
                }
            }
        }
    }
    //================================================================================================================//
    //                                                  INSTANCE METHODS (4)                                          //
    //================================================================================================================//
    //пока ничего не делает
    protected void addDebugInfoForEnableUpdateDisplay() {
    }

    protected IAppLogger getAppLogger() {
        return appLogger;
    }
    //================================================================================================================//
    //                                                  INSTANCE METHODS (2)                                          //
    //================================================================================================================//
    /**
     * Pixel write video surface.
     */
    private class PixelBufferVideoSurface extends CallbackVideoSurface {

        private PixelBufferVideoSurface() {
            // True asks vlcj to lock the native frame buffers in memory, because JavaFX reads them
            // in place through the PixelBuffer.
            super(bufferFormatCallback, renderCallback, true, VideoSurfaceAdapters.getVideoSurfaceAdapter());
        }
    }
}
