package com.fm.spproc.desktop.components;

import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javafx.animation.AnimationTimer;
import javafx.application.Platform;
import javafx.event.ActionEvent;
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
 * Кадры перерисовываются через {@code AnimationTimer} не чаще, чем раз в
 * {@code FRAME_INTERVAL_NANOS} (~30 FPS).
 */
public class ImageViewVideoSurfaceByAI extends VideoSurface {
    //================================================================================================================//
    //                                                  CONSTANTS                                                     //
    //================================================================================================================//
    private static final String TAG =  ImageViewVideoSurfaceByAI.class.getName();
    //в мс
    private static final long ENABLE_UPDATE_DISPLAY_DEBUG_INTERVAL_MS = 2000;
    //================================================================================================================//
    //                                                  VARIABLES                                                     //
    //================================================================================================================//
    //время (в нс), когда последний кадр видео был перерисован
    private final AtomicLong lastFrameTimestamp = new AtomicLong(System.nanoTime());
    //минимальный интервал между перерисовками кадров в наносекундах (~30 FPS)
    private static final long FRAME_INTERVAL_NANOS = 1_000_000_000L / 30;
    //интервал кадров в наносекундах для 25 FPS
    private static final long FRAME_INTERVAL_AS_JFX_VIDEO_PLAYER_NANOS = 1_000_000_000L / 25;
    //будем хранить здесь количество кадров, которые пропущены (для целей отладки)
    private volatile AtomicLong skippedFrames = new AtomicLong(0);
    //время (в нс) последней паузы потока
    private final AtomicLong lastSleepTimestampNs = new AtomicLong(System.nanoTime());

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
     * Pixel buffer. Поле volatile, т. к. используется из разных потоков
     */
    private volatile PixelBuffer<ByteBuffer> pixelBuffer;

    //изменяется пользователем
    private final AtomicBoolean enableUpdateDisplay = new AtomicBoolean(true);

    //будем рисовать для JavaFx
    private volatile AnimationTimer animationTimer = null;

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
    public ImageViewVideoSurfaceByAI(IAppLogger appLogger, ImageView imageView) {
        // The base VideoSurface gets vlcj's platform adapter. Frames are drawn through the inner
        // callback surface.
        super(VideoSurfaceAdapters.getVideoSurfaceAdapter());
        this.imageView = imageView;
        this.appLogger = appLogger;
        // A new instance of these objects for each video surface
        this.bufferFormatCallback = new PixelBufferBufferFormatCallback();
        this.renderCallback = new PixelBufferRenderCallback();
        // Must stay after both callbacks are created. PixelBufferVideoSurface passes those fields
        // to its super constructor, and an earlier call would give vlcj null callbacks.
        this.videoSurface = new PixelBufferVideoSurface();

        getAppLogger().info(TAG, "enableToDebugForEnableUpdateDisplay = " +
                enableToDebugForEnableUpdateDisplay);

        // The timer runs on the JavaFX thread from construction on, whether or not a player is
        // attached. Nothing is redrawn until allocatedBuffers has set pixelBuffer.
        animationTimer = new AnimationTimer() {
            @Override
            public void handle(long currTimeNs) {
                if (enableUpdateDisplay.get() && pixelBuffer != null) {
                    //с учетом частоты кадров
                    long timeSinceLastFrame = currTimeNs - lastFrameTimestamp.get();
                    // The interval is 33,333,333 ns. With the usual 60 Hz pulse (about 16.7 ms), a
                    // redraw happens on roughly every second pulse, about 30 times a second.
                    if (timeSinceLastFrame >= FRAME_INTERVAL_NANOS) {
                        // Returning null from the callback marks the whole buffer as changed, so
                        // JavaFX redraws the full image from the shared native memory.
                        // updateBuffer must run on the JavaFX thread, and the timer always calls
                        // it there.
                        pixelBuffer.updateBuffer(pb -> null);
                        lastFrameTimestamp.set(currTimeNs);
                    }
                }
            }
        };
        animationTimer.start();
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
        // Resetting the stamp to now makes the first redraw after enabling wait a full interval of
        // about 33 ms instead of firing at once.
        this.enableUpdateDisplay.set(enableUpdateDisplay);
        //сбрасываем метки времени, чтобы отсчёт интервалов начался заново
        updateLastFrameTimestamp(null);
        updateLastSleepTimestampNs(null);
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
        // A null argument means now, taken from System.nanoTime().
        if (currentTime == null) {
            currentTime = System.nanoTime();
        }
        lastFrameTimestamp.set(currentTime);
    }

    /**
     * Обновляет метку времени последней паузы потока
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
     * Pixel write video surface.
     */
    private class PixelBufferVideoSurface extends CallbackVideoSurface {

        private PixelBufferVideoSurface() {
            // The third argument asks vlcj to lock the native frame buffers in memory, since
            // JavaFX reads them in place through the PixelBuffer.
            super(bufferFormatCallback, renderCallback, true, VideoSurfaceAdapters.getVideoSurfaceAdapter());
        }
    }

    /**
     * Rendering callback.
     */
    private class PixelBufferRenderCallback implements RenderCallback {

        /**
         * Called on the media player thread for every decoded frame. Nothing is copied or posted
         * here, because the timer does all redrawing, so this returns at once.
         */
        @Override
        public void display(MediaPlayer mediaPlayer, ByteBuffer[] nativeBuffers,
                            BufferFormat bufferFormat) {
            ImageViewVideoSurfaceByAI.this.addDebugInfoForEnableUpdateDisplay();
            if(!enableUpdateDisplay.get())
            {
                //поток медиаплеера не блокируем; перерисовка выполняется в AnimationTimer
            }
        }
    }

    /**
     * Output buffer format callback.
     */
    private class PixelBufferBufferFormatCallback implements BufferFormatCallback {
        // these variables are needed as the allocatedBuffers() method does not get the dimensions
        private int sourceWidth;
        private int sourceHeight;

        @Override
        public BufferFormat getBufferFormat(int sourceWidth, int sourceHeight) {
            // vlcj calls this before allocatedBuffers, which reads these values.
            this.sourceWidth = sourceWidth;
            this.sourceHeight = sourceHeight;
            // RV32 uses 4 bytes per pixel in one plane, so 1920 x 1080 gives 8,294,400 bytes per
            // frame.
            return new RV32BufferFormat(sourceWidth, sourceHeight);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void allocatedBuffers(ByteBuffer[] buffers) {
            // Byte BGRA premultiplied matches the RV32 byte order and is one of the two formats a
            // PixelBuffer accepts.
            PixelFormat<ByteBuffer> pixelFormat = PixelFormat.getByteBgraPreInstance();
            // buffers[0] is the single RV32 plane. The PixelBuffer shares this native memory, so
            // each frame vlcj writes shows after the next updateBuffer call. A new format replaces
            // both pixelBuffer and the image.
            pixelBuffer = new PixelBuffer(sourceWidth, sourceHeight, buffers[0], pixelFormat);
            WritableImage image = new WritableImage(pixelBuffer);

            // vlcj calls this on its own thread, and the view may only change on the JavaFX thread.
            Platform.runLater(() -> imageView.setImage(image));
        }
    }

    //пока ничего не делает
    protected void addDebugInfoForEnableUpdateDisplay() {
    }

    protected IAppLogger getAppLogger() {
        return appLogger;
    }

    //нигде не используется
    private void handleActionEvent(ActionEvent event) {
        if (enableUpdateDisplay.get() && pixelBuffer != null) {
            long currTimeNs = System.nanoTime();
            pixelBuffer.updateBuffer(pb -> null);
            lastFrameTimestamp.set(currTimeNs);
        }
    }
}
