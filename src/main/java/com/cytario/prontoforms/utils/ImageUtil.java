/*
 * Image helpers that bring picture attachments into encrypted app storage and re-encode saved
 * images. The copy entry points read EXIF orientation and then measure the image with one stream.
 * When an effect, oversize or rotation calls for it, they decode the pixels from a second stream,
 * using power-of-two sampling followed by a matrix scale and rotate. They then re-encode to a
 * temporary cache file, rewrite EXIF and encrypt the result to the destination. Otherwise the
 * original bytes are copied as they are. The rest are small sizing, format-guessing and
 * bitmap-creation utilities that share the nested Size value type.
 */
package com.cytario.prontoforms.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.microsoft.appcenter.crashes.Crashes;
import com.cytario.forms.ImageEffect;
import com.cytario.forms.manage.EncryptionManager;
import com.cytario.prontoforms.Constants;
import com.cytario.prontoforms.Coordinates;
import com.cytario.prontoforms.NonFatalException;
import com.cytario.prontoforms.common.utils.IOUtils;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.inmemoryhelpers.IOHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.event.Level;

public final class ImageUtil {
  public static final String IMAGE_MIME_TYPE = "image/*";

  private ImageUtil() {
  }

  /**
   * Copies an image attachment to application space without forced metadata removal.
   * Metadata will be removed if an {@link ImageEffect} is supplied, the original image is larger
   * than the maximum image size, or the image needs to be rotated.
   *
   * @param imagePath An absolute path to a temporary image file in device storage.
   * @param destinationPath A fully qualified path in application space where the image should be copied.
   * @param maxImageSize A desired maximum image width in pixels.
   * @param imageEffect Desired image attachment effect or null for none.
   */
  public static void copyImageAttachment(
      String imagePath, String destinationPath, int maxImageSize, ImageEffect imageEffect, IOHelper ioHelper) {
    // The EXIF is read once and shared by two steps: getImageRotation may set it to normal
    // orientation, and copy writes it to the re-encoded file.
    final ExifInterface exif = ioHelper.readExifInterface(imagePath);
    Bitmap bitmap = null;

    // Two independent streams are opened because the bounds-only decode in getImageSize consumes
    // the first one, leaving nothing for the full decode.
    try (InputStream in = ioHelper.openInputStream(imagePath)) {
      try (InputStream decodeStream = ioHelper.openInputStream(imagePath)) {
        if (in != null && decodeStream != null) {
          bitmap = applyImageEffectAndUserSettings(in, decodeStream, exif, imageEffect, maxImageSize);
        }
      }
    } catch (IOException e) {
      LogUtils.log(ImageUtil.class, Level.ERROR, "Failed to open file input stream", e);
    }

    // A null bitmap means either no transformation was needed or decoding failed; in both cases
    // the untouched source is encrypted into place instead.
    if (bitmap != null) {
      copy(bitmap, imagePath, destinationPath, exif, /*keepExif*/ false, ioHelper);
    } else {
      try {
        ioHelper.encryptAndCopy(imagePath, destinationPath);
      } catch (IOException e) {
        LogUtils.log(ImageUtil.class, Level.ERROR, "Failed to encrypt image to app space.", e);
      }
    }
  }

  /**
   * Returns null when the image already fits maxImageSize, needs no rotation and has no effect, so
   * callers keep the original bytes and metadata. The size is measured with rotation already
   * applied, so a 90 or 270 degree image is compared in its upright shape. Any exception is logged
   * and turned into null.
   */
  private static Bitmap applyImageEffectAndUserSettings(
      InputStream in, InputStream decodeStream, ExifInterface exif, ImageEffect imageEffect,
       int maxImageSize) {
    try {
      final int rotation = getImageRotation(exif);
      Size size = getImageSize(in, rotation);
      final Size maxSize = new Size(maxImageSize, maxImageSize);
      return (imageEffect != null || size.exceeds(maxSize) || rotation != 0)
        ? transformImage(decodeStream, size, maxSize, rotation, imageEffect)
        : null;
    } catch (Exception e) {
      LogUtils.log(ImageUtil.class, Level.ERROR, "Failed to apply user settings to the image.", e);
      return null;
    }
  }

  /**
   * Same decision as the attachment variant, but the resource is read through EncryptionManager as
   * encrypted data and never rotated. The bounds come from a separate decode of the path, so only
   * decodeStream is consumed by the pixel decode.
   */
  private static Bitmap applyResourceEffectAndUserSettings(String path, ImageEffect imageEffect, int maxImageSize) {
      try (InputStream decodeStream = EncryptionManager.getInstance().createInputStream(path)) {
        Size size = decodeImageSize(path, true);
        final Size maxSize = new Size(maxImageSize, maxImageSize);
        return (imageEffect != null || size.exceeds(maxSize))
          ? transformImage(decodeStream, size, maxSize, 0, imageEffect) : null;
      } catch (IOException e) {
          LogUtils.log(ImageUtil.class, Level.ERROR, "Failed to open file input stream", e);
          return null;
      } catch (Exception e) {
          LogUtils.log(ImageUtil.class, Level.ERROR, "Failed to apply user settings to the image.", e);
          return null;
      }
  }

  /**
   * Encodes at quality 100 into a temporary cache file, with the format guessed from path. Unless
   * keepExif is set, it writes the shared EXIF with the new dimensions, then encrypts the file to
   * destinationPath. The temporary file is deleted in finally, even when writing fails.
   */
  private static void copy(Bitmap bitmap, String path, String destinationPath, ExifInterface exif,
                           boolean keepExif, IOHelper ioHelper) {
    final File tempOut = ioHelper.getTempCacheFile();
    try {
      final Size finalImageSize;
      try (OutputStream out = ioHelper.openOutputStream(tempOut.getPath(), /*append*/ false)) {
        bitmap.compress(guessFormat(path, bitmap.hasAlpha()), 100, out);
        bitmap.recycle();
        // Width and height are read after recycle; the Size recorded here is what updateExif
        // writes as the final image size.
        finalImageSize = new Size(bitmap.getWidth(), bitmap.getHeight());
      }
      if (!keepExif) {
        ExifUtil.updateExif(exif, tempOut.getPath(), finalImageSize, null);
      }
      ioHelper.encryptAndCopy(tempOut.getPath(), destinationPath);
    } catch (IOException e) {
      LogUtils.log(ImageUtil.class, Level.ERROR, "Failed to resize image and encrypt to app space.", e);
    } finally {
      tempOut.delete();
    }
  }

  /**
   * Content-Uri variant: the Uri carries no usable file extension, so name is what guessFormat
   * inspects to choose between PNG and JPEG.
   */
  public static void copyImageAttachment(ContentResolver contentResolver, Uri src, String destinationPath,
                                         int maxImageSize, ImageEffect imageEffect, String name, IOHelper ioHelper) {
    final ExifInterface exif = ExifUtil.readExifInterface(contentResolver, src);
    Bitmap bitmap = null;

    try (InputStream in = contentResolver.openInputStream(src)) {
      try (InputStream decodeStream = contentResolver.openInputStream(src)) {
        if (in != null && decodeStream != null) {
          bitmap = applyImageEffectAndUserSettings(in, decodeStream, exif, imageEffect, maxImageSize);
        }
      }
    } catch (IOException e) {
      LogUtils.log(ImageUtil.class, Level.ERROR, "Failed to open file input stream", e);
    }

    if (bitmap != null) {
      copy(bitmap, name, destinationPath, exif, /*keepExif*/ false, ioHelper);
    } else {
      try {
        // Fallback copies the raw content of the Uri through ioHelper rather than the
        // encrypt-and-copy path used for file sources.
        ioHelper.copy(contentResolver, src, destinationPath);
      } catch (IOException e) {
        LogUtils.log(ImageUtil.class, Level.ERROR, "Failed to encrypt image to app space.", e);
      }
    }
  }

  /**
   * EXIF is passed as null with keepExif true, so updateExif is skipped and the resource is
   * re-encoded without metadata edits. A failed fallback copy is also reported to App Center
   * Crashes as a non-fatal error.
   */
  public static void copyResource(String resourcePath, String destinationPath, int maxImageSize, ImageEffect imageEffect, IOHelper ioHelper) {
    Bitmap bitmap = applyResourceEffectAndUserSettings(resourcePath, imageEffect, maxImageSize);
    if (bitmap != null) {
        copy(bitmap, resourcePath, destinationPath, null, /*keepExif*/ true, ioHelper);
    } else {
      try {
        ioHelper.copy(resourcePath, destinationPath);
      } catch (IOException e) {
        LogUtils.log(ImageUtil.class, Level.ERROR, "Failed to copy image resource", e);
        Crashes.trackError(new NonFatalException("Failed to copy image resource", e));
      }
    }
  }

  /**
   * Examines the supplied {@link ExifInterface} and returns a recommended rotation.
   * Additionally, if rotation is needed, updates the supplied exif to reflect the change.
   *
   * @param exif ExifInterface instance from which to read orientation.
   * @return A rotation in degrees.
   */
  public static int getImageRotation(ExifInterface exif) {
    int rotation = 0;
    if (exif != null) {
      // A missing tag defaults to -1 and falls through with rotation 0, as do the mirrored and
      // transposed orientations, which are not handled.
      switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1)) {
        case ExifInterface.ORIENTATION_ROTATE_270:
          rotation = 270;
          break;
        case ExifInterface.ORIENTATION_ROTATE_180:
          rotation = 180;
          break;
        case ExifInterface.ORIENTATION_ROTATE_90:
          rotation = 90;
          break;
      }
      // Make sure the image data reflects the exif if we have to modify it
      if (rotation != 0) {
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
      }
    }
    return rotation;
  }

  /**
   * Re-encodes the encrypted file at path in place, decoding its own pixels and adding no
   * coordinates.
   */
  public static void saveBitmap(String path, int compression) {
    saveBitmap(path, compression, null, null);
  }

  /**
   * This method saves bitmap to disk and modifies its compression.
   * @param path File path to the image. This path should contain file name.
   * @param compression Amount of compression that should be applied to the bitmap file.
   */
  private static void saveBitmap(String path, int compression, @Nullable Bitmap bitmap, @Nullable Coordinates coordinates) {
    final File tempFile = FileUtils.getTempCacheFile();
    OutputStream out = null;
    try {
      EncryptionManager.getInstance().decryptAndCopyFile(path, tempFile.getPath());

      final ExifInterface exif = ExifUtil.readExifInterface(tempFile.getPath());
      if (bitmap == null) {
        bitmap = BitmapFactory.decodeFile(tempFile.getPath());
      }

      if (bitmap != null) {
        // The EXIF was captured before this stream truncates the temporary file, so updateExif can
        // restore it onto the newly compressed data.
        out = new FileOutputStream(tempFile);
        bitmap.compress(guessFormat(path, bitmap.hasAlpha()), 100 - compression, out);
        bitmap.recycle();

        ExifUtil.updateExif(exif, tempFile.getPath(), /*size*/ null, coordinates);
        EncryptionManager.getInstance().encryptAndCopyFile(tempFile.getPath(), path);
      }
    } catch (Exception e) {
      LogUtils.log(ImageUtil.class, Level.ERROR, "Failed to save bitmap " + path, e);
    } finally {
      IOUtils.closeQuietly(out);
      tempFile.delete();
    }
  }

  /**
   * Same re-encode-in-place flow as the private overload, but all file access goes through
   * ioHelper, and a caller-supplied bitmap replaces the stored pixels.
   */
  public static void saveBitmap(String path, int compression, @Nullable Bitmap bitmap,
                                @Nullable Coordinates coordinates, IOHelper ioHelper) {
    final File tempFile = ioHelper.getTempCacheFile();
    OutputStream out = null;
    try {
        ioHelper.copyToTempFile(path, tempFile.getPath());

      final ExifInterface exif = ExifUtil.readExifInterface(tempFile.getPath());
      if (bitmap == null) {
        bitmap = BitmapFactory.decodeStream(ioHelper.openInputStream(tempFile.getPath()));
      }

      if (bitmap != null) {
          out = ioHelper.openOutputStream(tempFile.getPath(), false);
        bitmap.compress(guessFormat(path, bitmap.hasAlpha()), 100 - compression, out);
        bitmap.recycle();

        ExifUtil.updateExif(exif, tempFile.getPath(), /*size*/ null, coordinates);
          ioHelper.encryptAndCopy(tempFile.getPath(), path);
      }
    } catch (Exception e) {
      LogUtils.log(ImageUtil.class, Level.ERROR, "Failed to save bitmap " + path, e);
    } finally {
      IOUtils.closeQuietly(out);
      tempFile.delete();
    }
  }

  /**
   * Shrinks the bitmap so neither side exceeds maxDimension, keeping its aspect ratio, then stores
   * it through EncryptionManager at quality 100.
   */
  public static void resizeAndSaveBitmap(Bitmap bitmap, String imgSavePath, int maxDimension, IOHelper ioHelper) {
    final Bitmap resized = ImageUtil.decodeBitmap(bitmap, new Size(maxDimension, maxDimension));
    EncryptionManager.getInstance().compressBitmap(resized, imgSavePath, 100, ioHelper);
  }

  /**
   * PNG is chosen whenever the bitmap has alpha, because JPEG cannot hold transparency; otherwise
   * only an exact-case PNG_EXT suffix on path selects PNG.
   */
  public static Bitmap.CompressFormat guessFormat(String path, boolean hasAlpha) {
      return hasAlpha || (path != null && path.endsWith(Constants.PNG_EXT)) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
  }

  /**
   * Returns the supplied value if it is non-empty and itself a supported image extension,
   * otherwise returns the provided extension.
   *
   * @param path The value to check.
   * @param extension A supported image extension.
   * @return The supplied value or the provided extension.
   */
  public static String ensureExtension(String path, String extension) {
    // The whole value is compared, so it is returned only when it is itself one of the JPG, JPEG
    // or PNG extensions, ignoring case.
    return (!TextUtils.isEmpty(path) && isImageExtension(path)) ? path : extension;
  }

  /**
   * Creates a {@link Bitmap} of supplied width and height.
   *
   * @param width Desired width.
   * @param height Desired height.
   * @return A {@link Bitmap} instance, filled with white color.
   */
  public static Bitmap createBitmap(int width, int height) {
    // RGB_565 has no alpha channel, so guessFormat picks JPEG for these bitmaps unless the path
    // ends in the PNG extension.
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
    Canvas canvas = new Canvas(bitmap);
    canvas.drawColor(Color.WHITE);
    return bitmap;
  }

  /**
   * Creates a {@link Bitmap} of supplied width and height to be used as a placeholder when the original
   * cannot be decoded.
   *
   * @param width Desired width.
   * @param height Desired height.
   * @return A {@link Bitmap} instance, filled with a specific color.
   */
  public static Bitmap createPlaceholderBitmap(int width, int height) {
    // Same opaque RGB_565 format as createBitmap, filled with a fixed color instead of white.
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
    Canvas canvas = new Canvas(bitmap);
    canvas.drawColor(0xFFCACACA);
    return bitmap;
  }

  public static void launchImageViewActivity(Activity activity, File imageFile) {
    final Intent intent = new Intent();
    intent.setAction(Intent.ACTION_VIEW);
    // The read grant lets the external viewer open the FileProvider content Uri, and NEW_TASK
    // starts it in its own task.
    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.setDataAndType(FileProvider.getUriForFile(activity, "com.icf.icfsightline.data.fileprovider", imageFile), ImageUtil.IMAGE_MIME_TYPE);
    // When no installed activity handles the intent, the method returns silently without launching
    // anything.
    if (FeatureUtils.checkIntentSupported(activity, intent)) {
      activity.startActivity(intent);
    }
  }

  /**
   * Decodes a stored image to fit within width by height with no rotation, measuring its bounds
   * first to choose the sample size.
   */
  public static Bitmap decode(String fullPath, int width, int height, boolean isEncrypted) {
    final Size maxSize = new Size(width, height);
    return decodeBitmap(fullPath, isEncrypted, decodeImageSize(fullPath, isEncrypted), maxSize, 0);
  }

  public static Bitmap scale(Bitmap original, int width, int height) {
    // Uses the tighter of the two axis ratios. For example, 2000x1000 into 500x500 gives min(0.25,
    // 0.5) = 0.25, which produces 500x250.
    final float scale = Math.min((float) width / original.getWidth(), (float) height / original.getHeight());
    // Only shrinks: a ratio of 1 or more, or a non-positive one, returns the same instance
    // unscaled.
    return (scale > 0 && scale < 1) ? scale(original, scale) : original;
  }

  private static Bitmap scale(Bitmap original, float scale) {
    final Matrix matrix = new Matrix();
    matrix.preScale(scale, scale);
    // Filtering is on so the downscaled pixels are smoothed rather than nearest-sampled.
    return Bitmap.createBitmap(original, 0, 0,
      original.getWidth(), original.getHeight(), matrix, true);
  }

  /**
   * Returns a grayscale copy of the supplied bitmap, keeping its config.
   */
  private static Bitmap convertBitmapToBlackAndWhite(Bitmap original) {
    // Convert bitmap to grayscale
    ColorMatrix cm = new ColorMatrix();
    // A saturation of 0 collapses each pixel to its luminance, which gives the gray result.
    cm.setSaturation(0);
    ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
    Paint paint = new Paint();
    paint.setColorFilter(f);
    // Work on a mutable copy, the original is left untouched
    original = original.copy(original.getConfig(), true);
    Canvas c = new Canvas(original);
    // Draws the copy onto its own canvas through the gray filter, converting it in place; the
    // caller's bitmap is not recycled here.
    c.drawBitmap(original, 0, 0, paint);

    return original;
  }

  /**
   * Produces the EXIF GPS rational form, with the sign dropped and each part truncated. For
   * example, 10.2578125 gives fraction 0.2578125, minute 15 (from 15.46875) and second 928.125 -
   * 900 = 28, so the result is "10/1,15/1,28/1".
   */
  public static String convertToDegMinSec(double latLon) {
    latLon = Math.abs(latLon);
    int degree = (int) latLon;
    double fraction = latLon - degree;
    int minute = (int) (60.0 * fraction);
    int second = (int) (fraction * 3600.0 - minute * 60);
    return degree + "/1," + minute + "/1," + second + "/1";
  }

  public static boolean isImageFile(File file) {
    // The extension is taken from the last dot in the absolute path and includes the dot; a path
    // without a dot gives null and therefore false.
    final int extensionIndex = file.getAbsolutePath().lastIndexOf('.');
    String extension = extensionIndex > 0 ? file.getAbsolutePath().substring(extensionIndex) : null;
    return isImageExtension(extension);
  }

  private static boolean isImageExtension(String extension) {
    return extension != null && (extension.equalsIgnoreCase(Constants.JPG_EXT) ||
      extension.equalsIgnoreCase(Constants.JPEG_EXT) || extension.equalsIgnoreCase(Constants.PNG_EXT));
  }

  /**
   * inJustDecodeBounds fills only outWidth and outHeight without allocating pixels, so large
   * images can be measured cheaply.
   */
  public static Size decodeImageSize(String fullPath, boolean isEncrypted) {
    final BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    if (isEncrypted) {
      EncryptionManager.getInstance().decodeBitmap(fullPath, options);
    } else {
      BitmapFactory.decodeFile(fullPath, options);
    }
    return new Size(options.outWidth, options.outHeight);
  }

  public static Size decodeImageSize(InputStream inputStream, boolean isEncrypted) {
    final BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    if (isEncrypted) {
      EncryptionManager.getInstance().decodeBitmap(inputStream, options);
    } else {
      BitmapFactory.decodeStream(inputStream, null, options);
    }
    return new Size(options.outWidth, options.outHeight);
  }

  /**
   * Immutable pixel dimensions. clone simply builds a new instance, which is safe because both
   * fields are final.
   */
  public static class Size implements Cloneable {
    public final int width;
    public final int height;

    public Size(int width, int height) {
      this.width = width;
      this.height = height;
    }

    /**
     * A limit of zero or less on an axis disables the check for that axis. For example, 3000x2000
     * against 2048x0 exceeds because 3000 > 2048, while its height is never tested.
     */
    public boolean exceeds(Size other) {
      return (other.width > 0 && width > other.width) || (other.height > 0 && height > other.height);
    }

    @Override
    public String toString() {
      return String.format("Size{width=%d, height=%d}", width, height);
    }

    @Override
    public Size clone() {
      return new Size(width, height);
    }
  }

    /**
     * Always treats the file as encrypted and unrotated, and returns a mutable ARGB_8888 copy so
     * the caller can draw on it.
     */
    public static Bitmap decodeBitmap(String fullPath, int width, int height) {
        Size maxSize = new Size(width, height);
        boolean isEncrypted = true;
        int rotationAngle = 0;

        Size decodedImageSize = decodeImageSize(fullPath, isEncrypted);
        Bitmap decodedImage = decodeBitmap(fullPath, isEncrypted, decodedImageSize, maxSize, rotationAngle);
        return decodedImage.copy(Bitmap.Config.ARGB_8888, true);
    }

    public static Bitmap decodeBitmap(String path, boolean isEncrypted, Size inputSize, Size maxSize, int rotation) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        int w = inputSize.width;
        int h = inputSize.height;
        // Each axis gets the largest power-of-two sample that keeps it at or above its limit. The
        // smaller of the two is used, so a coarse decode never undershoots either bound, and
        // correctBitmap finishes the exact scaling.
        if (inputSize.exceeds(maxSize)) {
            int scaleW = computeSampleSize(w, maxSize.width);
            int scaleH = computeSampleSize(h, maxSize.height);
            options.inSampleSize = Math.min(scaleW, scaleH);
        }

        Bitmap bitmap = isEncrypted ?
                EncryptionManager.getInstance().decodeBitmap(path, options) :
                BitmapFactory.decodeFile(path, options);
        return correctBitmap(bitmap, rotation, maxSize);
    }

  /**
   * Decodes a bitmap from the supplied stream, while resizing it to the maximum allowed
   * dimensions defined by maxSize.
   *
   * @param path         A stream with the image data.
   * @param inputSize    Image dimensions.
   * @param maxSize      Maximum image dimension in pixels.
   * @param rotationAngle The amount in degrees by which the image will be rotated.
   * @return The resized bitmap.
   */
  private static Bitmap decodeBitmap(InputStream path, Size inputSize, Size maxSize, int rotationAngle) {
    final BitmapFactory.Options options = new BitmapFactory.Options();
    int w = inputSize.width;
    int h = inputSize.height;
    if (inputSize.exceeds(maxSize)) {
      int scaleW = computeSampleSize(w, maxSize.width);
      int scaleH = computeSampleSize(h, maxSize.height);
      options.inSampleSize = Math.min(scaleW, scaleH);
    }

    Bitmap bitmap = BitmapFactory.decodeStream(path, null, options);
    return correctBitmap(bitmap, rotationAngle, maxSize);
  }

  /**
   * Rotation and downscale are folded into one matrix so only one extra bitmap is allocated.
   * preScale applies the ratio before the postRotate rotation, and the ratio is measured on the
   * unrotated bitmap. When no axis exceeds the limit, computeRatio returns -1 and only rotation is
   * applied.
   */
  private static Bitmap correctBitmap(Bitmap bitmap, final int rotation, Size maxSize) {
    Bitmap result = bitmap;
    if (bitmap != null) {
      final Size inputSize = new Size(bitmap.getWidth(), bitmap.getHeight());
      if (rotation > 0 || inputSize.exceeds(maxSize)) {
        final Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        final float ratio = computeRatio(inputSize.width, inputSize.height, maxSize.width, maxSize.height);
        if (ratio > 0) {
          matrix.preScale(ratio, ratio);
        }
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
          bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap may return the same instance when the matrix is identity; the source is
        // recycled only when a new bitmap was produced.
        if (!rotatedBitmap.equals(bitmap)) {
          bitmap.recycle();
        }
        result = rotatedBitmap;
      }
    }
    return result;
  }

  /**
   * Downscale-only version of correctBitmap, with no rotation; a null input passes through as
   * null.
   */
  private static Bitmap decodeBitmap(Bitmap original, Size maxSize) {
    if (original == null) {
      return null;
    }
    final Size inputSize = new Size(original.getWidth(), original.getHeight());
    if (inputSize.exceeds(maxSize)) {
      final Matrix matrix = new Matrix();
      final float ratio = computeRatio(inputSize.width, inputSize.height, maxSize.width, maxSize.height);
      if (ratio > 0) {
        matrix.preScale(ratio, ratio);
      }
      final Bitmap resizedBitmap = Bitmap.createBitmap(original, 0, 0,
        original.getWidth(), original.getHeight(), matrix, true);
      if (resizedBitmap != original) {
        original.recycle();
      }
      return resizedBitmap;
    }
    return original;
  }

  private static Bitmap transformImage(InputStream decodeStream, Size inputSize, Size maxSize, int rotation,
                                       ImageEffect imageEffect) {
    // Only BLACK_AND_WHITE alters the pixels; any other effect value returns the decoded, resized
    // bitmap unchanged.
    final Bitmap decodedBitmap = decodeBitmap(decodeStream, inputSize, maxSize, rotation);
    if (imageEffect != null) {
      switch (imageEffect) {
        case BLACK_AND_WHITE:
          return convertBitmapToBlackAndWhite(decodedBitmap);
      }
    }
    return decodedBitmap;
  }

  private static Size getImageSize(InputStream in, int rotation) {
    final BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeStream(in, null, options);
    // Swapping width and height for quarter turns means size checks compare the image as it will
    // look after rotation.
    if (rotation == 90 || rotation == 270) {
      return new Size(options.outHeight, options.outWidth);
    } else {
      return new Size(options.outWidth, options.outHeight);
    }
  }

  public static String saveToTempCache(Bitmap bitmap, String name) throws IOException {
    final File tempFile = FileUtils.getTempCacheFile(name);
    try (OutputStream out = new FileOutputStream(tempFile)) {
      // Quality 100 is the highest JPEG quality; PNG output is unaffected by it.
      bitmap.compress(guessFormat(name, bitmap.hasAlpha()), 100, out);
    }
    return tempFile.getPath();
  }

  /**
   * Fits the shorter side to maxDimension, and only when both sides are at least that large. For
   * example, 4000x3000 with 1000 gives a ratio of 1.333, which yields 1333x1000. Images with
   * either side below maxDimension come back unchanged.
   */
  public static Size scaleSize(Size original, int maxDimension) {
    int width = original.width;
    int height = original.height;
    float ratio = (float) width / height;
    if (width >= maxDimension && height >= maxDimension) {
      if (ratio > 1) {
        return new Size((int) (maxDimension * ratio), maxDimension);
      } else {
        return new Size(maxDimension, (int) (maxDimension / ratio));
      }
    }
    return new Size(width, height);
  }

  public static Size applyDensity(Size original, float density) {
    // Each side is multiplied then truncated toward zero, so 100x50 at density 1.5 becomes 150x75.
    return new Size((int) (original.width * density), (int) (original.height * density));
  }

  public static Size restrictMaxWidth(Size original, int width) {
    if (original.width > width) {
      // Height keeps the aspect ratio using integer arithmetic, so 3000x2000 limited to 1500 gives
      // 1500x1000, with any remainder truncated.
      return new Size(width, original.height * width / original.width);
    }
    return original.clone();
  }

  public static Size restrictMaxHeight(Size original, int height) {
    if (original.height > height) {
      // Width is scaled to match, using the same truncating integer arithmetic as
      // restrictMaxWidth.
      return new Size(original.width * height / original.height, height);
    }
    return original.clone();
  }

  /**
   * Picks the axis that overshoots its limit by more pixels. For example, 2000x1000 against
   * 1000x1000 has deltas of 1000 and 0, so it returns 0.5. Equal positive deltas use the height
   * ratio. It returns -1 when neither side is over.
   */
  private static float computeRatio(int w, int h, int maxW, int maxH) {
    final int deltaW = w < maxW ? 0 : w - maxW;
    final int deltaH = h < maxH ? 0 : h - maxH;
    if (deltaW > deltaH) {
      return (float) maxW / w;
    } else if (deltaH > 0) {
      return (float) maxH / h;
    }
    return -1;
  }

  private static int computeSampleSize(int actual, int max) {
    // A non-positive limit means unbounded, so no subsampling is done.
    if (max <= 0 || actual <= max) {
      return 1;
    }
    int scale = 1;
    // Halves until the value is at or below max; the final shift backs off one step so the sampled
    // side stays at least max. For example, 4000 with max 1000 halves to 2000 and then 1000, so
    // scale reaches 4 and the method returns 2. For 1500 with max 1000 it returns 1.
    while (actual > max) {
      actual >>= 1;
      scale <<= 1;
    }

    return scale >> 1;
  }
}
