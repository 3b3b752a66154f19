package com.obvonex.android.cameraviewex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Stands in for CameraViewEx's camera view (the camera is a device): between start() and stop() it
 * shows the CameraImageSource picture (the file the camera.image property names, else grey),
 * delivers it as NV21 preview frames on a background thread, and capture() hands its JPEG bytes to
 * the picture listeners on the main thread. Focus, flash and mode settings have nothing to drive.
 */
public class CameraView extends FrameLayout {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<Function1<Image, Unit>> mPictureTakenListeners =
            new CopyOnWriteArrayList<>();
    private final ImageView mPreview;

    private volatile CameraImageSource mSource;
    private volatile Function1<Image, Unit> mPreviewFrameListener;
    private float mMaxPreviewFrameRate;
    private ScheduledExecutorService mFrameExecutor;
    private int mFacing;
    private int mJpegQuality = 90;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPreview = new ImageView(context);
        mPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mPreview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void start() {
        mSource = CameraImageSource.load();
        mPreview.setImageBitmap(mSource.getBitmap());
        scheduleFrames();
    }

    /** May be called from any thread. */
    public void stop() {
        mSource = null;
        scheduleFrames();
    }

    public void destroy() {
        stop();
        removeAllListeners();
    }

    public void capture() {
        CameraImageSource source = mSource;
        if (source == null) {
            return;
        }
        Image picture = source.picture(mJpegQuality);
        mMainHandler.post(() -> {
            for (Function1<Image, Unit> listener : mPictureTakenListeners) {
                listener.invoke(picture);
            }
        });
    }

    public int getFacing() {
        return mFacing;
    }

    /**
     * Only stored: the stub shows the same picture for either side, where CameraViewEx would
     * switch cameras.
     */
    public void setFacing(int facing) {
        mFacing = facing;
    }

    public void setAutoFocus(int autoFocus) {
    }

    public void setFlash(int flash) {
    }

    /**
     * Ignored: pictures here are always JPEG, where CameraViewEx would deliver the format set.
     */
    public void setOutputFormat(int outputFormat) {
    }

    public void enableCameraMode(int cameraMode) {
    }

    /** Used when the source picture isn't a JPEG file already. */
    public void setJpegQuality(int jpegQuality) {
        mJpegQuality = jpegQuality;
    }

    public void setPreviewFrameListener(float maxFrameRate, Function1<Image, Unit> listener) {
        mMaxPreviewFrameRate = maxFrameRate;
        mPreviewFrameListener = listener;
        scheduleFrames();
    }

    public void addPictureTakenListener(Function1<Image, Unit> listener) {
        mPictureTakenListeners.add(listener);
    }

    /** The stand-in camera never fails, so the listener is never called. */
    public void addCameraErrorListener(Function2<Exception, ErrorLevel, Unit> listener) {
    }

    /** May be called from any thread. */
    public void removeAllListeners() {
        mPictureTakenListeners.clear();
        mPreviewFrameListener = null;
    }

    private synchronized void scheduleFrames() {
        if (mFrameExecutor != null) {
            mFrameExecutor.shutdownNow();
            mFrameExecutor = null;
        }
        if (mSource == null || mPreviewFrameListener == null) {
            return;
        }
        long period = mMaxPreviewFrameRate > 0 ? (long) (1000 / mMaxPreviewFrameRate) : 33;
        mFrameExecutor = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "CameraView frames");
            thread.setDaemon(true);
            return thread;
        });
        // The first frame comes one period after start, as a real camera needs time to open.
        mFrameExecutor.scheduleAtFixedRate(this::deliverFrame, period, period,
                TimeUnit.MILLISECONDS);
    }

    private void deliverFrame() {
        CameraImageSource source = mSource;
        Function1<Image, Unit> listener = mPreviewFrameListener;
        if (source == null || listener == null) {
            return;
        }
        try {
            listener.invoke(source.previewFrame());
        } catch (RuntimeException e) {
            // That frame is dropped; the next one still comes, as from a real camera.
        }
    }
}
