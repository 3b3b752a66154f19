package net.syvodor.snap.camera;

import android.content.Context;
import android.graphics.Rect;

import com.google.zxing.Result;

import io.gallero.sap.SapManager;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import net.syvodor.snap.GalleroSDK;
import net.syvodor.snap.init.SapManagerHolder;
import net.syvodor.snap.camera.barcode.GalleroBarcodeDetector;
import net.syvodor.snap.util.log.Logger;
import net.syvodor.snap.util.log.LoggerProvider;

/**
 * Barcode detector for camera frames.
 * You can use this strategy to detect barcodes on camera frames and to handle the barcode detector results
 * in the {@link ResultHandler}.
 * <p/>
 * <p/>
 * You can use this detector together with a gallero camera view.
 * If you have <code>GalleroCameraView</code> implemented in your Activity,
 * then you can just call something like <code>BarcodeDetectorFrameHandler.attach(cameraView, galleroSDK)</code>.
 * <p/>
 * <br/><br/>
 * If you are using your own implementation of a camera,
 * you have to add this instance as a frame handler to your <code>PreviewBuffer</code>.
 */
@Deprecated
public class BarcodeDetectorFrameHandler implements PreviewBuffer.FrameHandler {

  /**
   * Implement your own interface <code>ResultHandler</code> to obtain the barcode detection result.
   * You can register your handler with the enclosing {@link BarcodeDetectorFrameHandler#addResultHandler} method.
   *
   * @see BarcodeDetectorFrameHandler#addResultHandler
   * @see BarcodeDetectorFrameHandler#removeResultHandler
   */
  public interface ResultHandler {
    /**
     * Callback method called by the {@link BarcodeDetectorFrameHandler} when the barcode detection has finished.
     *
     * @param barcode detected barcode or null
     * @return true if the interface logic has handled the result
     */
    boolean handleResult(Result barcode);
  }

  /**
   * After a successful decode, further frames are skipped for this long, 10 s by default.
   */
  private static final int DEFAULT_BARCODE_DETECTION_INTERVAL_IN_MS = 10000;

  private final GalleroBarcodeDetector barcodeDetector;
  private final SapManager sapManager;

  private final Set<ResultHandler> handlers = new LinkedHashSet<>();
  private final Logger logger = LoggerProvider.getLogger();

  private boolean enabled = true;
  /**
   * Atomic because the Timer thread re-enables it outside this object's monitor.
   */
  private AtomicBoolean intervalEnabled = new AtomicBoolean(true);
  private long detectionIntervalInMs = DEFAULT_BARCODE_DETECTION_INTERVAL_IN_MS;

  public BarcodeDetectorFrameHandler(Context context, GalleroSDK galleroSDK) {
    barcodeDetector = galleroSDK.barcodeDetector();
    sapManager = SapManagerHolder.getInstance();
  }

  /**
   * Attaches to the provided view object of type {@link GalleroCameraView}
   *
   * @param cameraView view of type {@link GalleroCameraView}
   * @return instance of {@link BarcodeDetectorFrameHandler}
   */
  public static BarcodeDetectorFrameHandler attach(GalleroCameraView cameraView, GalleroSDK galleroSDK) {
    BarcodeDetectorFrameHandler handler = new BarcodeDetectorFrameHandler(cameraView.getContext(), galleroSDK);
    cameraView.getPreviewBuffer().addFrameHandler(handler);
    return handler;
  }

  @Override
  public synchronized boolean handleFrame(PreviewBuffer.FrameHandler.Frame previewFrame) {
    logger.logMethod();

    // Returning false here means the frame was not handled; no detection or license check runs.
    if (!enabled || !intervalEnabled.get()) {
      return false;
    }

    // The license is checked per frame, so an expired license throws on the camera thread rather
    // than returning false.
    if (!sapManager.isLicenseActive()) {
      throw new RuntimeException("GalleroSDK: ERROR - GalleroSDK license is not valid or expired.");
    }

    Result barcode = null;

    Rect roi = previewFrame.finderRect;

    if (roi == null) {
      barcode = barcodeDetector.decodeWithState(previewFrame.frame, previewFrame.width, previewFrame.height, previewFrame.frameOrientation);
    } else {
      barcode = barcodeDetector.decodeWithState(previewFrame.frame, previewFrame.width, previewFrame.height, previewFrame.frameOrientation, roi);
    }

    // Only a hit starts the pause; null results keep detection running on every frame. Each hit
    // starts a new Timer thread.
    if (barcode != null) {
      intervalEnabled.set(false);
      new Timer().schedule(new TimerTask() {
        @Override
        public void run() {
          intervalEnabled.set(true);
        }
      }, detectionIntervalInMs);
    }

    // Handlers are called even with a null barcode.
    return notifyHandlers(barcode);
  }

  public void addResultHandler(ResultHandler handler) {
    synchronized (handlers) {
      handlers.add(handler);
    }
  }

  public void removeResultHandler(ResultHandler handler) {
    synchronized (handlers) {
      handlers.remove(handler);
    }
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * Re-enables detection at once, but a pending Timer still fires later; the new interval applies
   * only to the next hit.
   */
  public void setDetectionInterval(long interval) {
    this.detectionIntervalInMs = interval;
    intervalEnabled.set(true);
  }

  /**
   * Every handler is called even after one returns true; the result is true if any handled it.
   * Handlers run under the handlers lock, so adding or removing one from inside a callback on
   * another thread waits.
   */
  private boolean notifyHandlers(Result barcode) {
    synchronized (handlers) {
      boolean handled = false;
      for (ResultHandler handler : handlers) {
        handled |= handler.handleResult(barcode);
      }
      return handled;
    }
  }
}
