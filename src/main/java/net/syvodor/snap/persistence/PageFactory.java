package net.syvodor.snap.persistence;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import net.syvodor.snap.entity.Page;
import net.syvodor.snap.entity.RotationType;
import net.syvodor.snap.util.bitmap.BitmapLruCache;
import net.syvodor.snap.util.bitmap.BitmapUtils;
import net.syvodor.snap.util.log.Logger;
import net.syvodor.snap.util.log.LoggerProvider;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Builds Page entities by writing their images into the page directory that PageStoreStrategy
 * resolves for the page id. Only the deprecated variants and buildPageWithPreview also create a
 * "filtered" subdirectory and a preview.
 */
public class PageFactory {

  public static class Result {
    public final Page page;
    public final Bitmap preview;

    public Result(Page page, Bitmap preview) {
      this.page = page;
      this.preview = preview;
    }
  }

  /**
   * This executor is static, so one thread is shared by every instance. Preview writes run one at
   * a time, in submission order, and may still be pending after buildPage returns.
   */
  private static final ExecutorService executor = Executors.newSingleThreadExecutor();

  private final BitmapLruCache bitmapCache;
  private final PageStoreStrategy pageStoreStrategy;

  private final Logger logger = LoggerProvider.getLogger();

  @Inject
  public PageFactory(BitmapLruCache bitmapLruCache, PageStoreStrategy pageStoreStrategy) {
    this.bitmapCache = bitmapLruCache;
    this.pageStoreStrategy = pageStoreStrategy;
  }

  /**
   * @deprecated This method creates the original size based images. Use {@link #buildPage(byte[])} or {@link #buildPage(java.io.File)} instead.
   */
  @Deprecated
  public final Result buildPage(Bitmap image, int previewWidth, int previewHeight) throws IOException {
    Page page = new Page();

    File pageDir = pageStoreStrategy.getPageDir(page.getId());
    // The page directory and its "filtered" subdirectory must exist before any file is opened in
    // them. forceMkdir throws an IOException if it cannot create them.
    FileUtils.forceMkdir(pageDir);
    FileUtils.forceMkdir(FileUtils.getFile(pageDir, "filtered"));

    FileOutputStream fileOutputStream = null;
    // A failure to open or write the output file is logged and thrown.
    try {
      fileOutputStream = new FileOutputStream(new File(pageDir, Page.ImageType.ORIGINAL.getFileName()));
      if (!image.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)) {
        throw new IOException("Image cannot be written to " + pageDir);
      }
    } catch (IOException e) {
      logger.logException(e);
      throw e;
    } finally {
      IOUtils.closeQuietly(fileOutputStream);
    }

    final Bitmap preview = BitmapUtils.createPreview(image, previewWidth, previewHeight);

    page.setImageSize(Page.ImageType.PREVIEW, preview.getWidth(), preview.getHeight());

    final String imagePath = pageStoreStrategy.getImageFile(page.getId(), Page.ImageType.PREVIEW).getPath();

    // The preview is cached under its final file path before the file is written, so readers by
    // path find it while the background write is still pending.
    bitmapCache.put(imagePath, preview);

    // This preview Bitmap is shared with the cache and the returned Result. It must not be
    // recycled until this write has run.
    executor.execute(new Runnable() {
      @Override
      public void run() {
        FileOutputStream fileOutputStream = null;
        try {
          fileOutputStream = new FileOutputStream(imagePath);
          // The preview is stored at quality 90, while the full image above uses 100.
          preview.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
        } catch (IOException e) {
          logger.logException(e);
        } finally {
          IOUtils.closeQuietly(fileOutputStream);
        }
      }
    });

    return new Result(page, preview);
  }

  /**
   * @deprecated This method creates the original size based images. Use {@link #buildPage(byte[])} or {@link #buildPage(java.io.File)} instead.
   */
  @Deprecated
  public Result buildPage(byte[] originalImage, int previewWidth, int previewHeight) throws IOException {
    // A random UUID serves as the page id.
    String pageId = UUID.randomUUID().toString();
    return buildPage(pageId, originalImage, previewWidth, previewHeight);
  }

  /**
   * @deprecated This method creates the original size based images. Use {@link #buildPage(byte[])} or {@link #buildPage(java.io.File)} instead.
   */
  @Deprecated
  public Result buildPage(String pageId, byte[] originalImage, int previewWidth, int previewHeight) throws IOException {
    Page page = new Page(pageId);

    File pageDir = pageStoreStrategy.getPageDir(page.getId());
    FileUtils.forceMkdir(pageDir);
    FileUtils.forceMkdir(FileUtils.getFile(pageDir, "filtered"));

    // The bytes are stored as given, without decoding or re-encoding.
    FileUtils.writeByteArrayToFile(new File(pageDir, Page.ImageType.ORIGINAL.getFileName()), originalImage);

    final Bitmap preview = BitmapUtils.createPreview(originalImage, previewWidth, previewHeight);

    page.setImageSize(Page.ImageType.PREVIEW, preview.getWidth(), preview.getHeight());

    final String imagePath = pageStoreStrategy.getImageFile(page.getId(), Page.ImageType.PREVIEW).getPath();

    bitmapCache.put(imagePath, preview);

    executor.execute(new Runnable() {
      @Override
      public void run() {
        FileOutputStream fileOutputStream = null;
        try {
          fileOutputStream = new FileOutputStream(imagePath);
          preview.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
        } catch (IOException e) {
          logger.logException(e);
        } finally {
          IOUtils.closeQuietly(fileOutputStream);
        }
      }
    });

    return new Result(page, preview);
  }

  /**
   * Same steps as the deprecated Bitmap variant, but the image is stored as OPTIMIZED and the
   * preview as OPTIMIZED_PREVIEW.
   */
  public final Result buildPageWithPreview(Bitmap image, int previewWidth, int previewHeight) throws IOException {
    Page page = new Page();

    File pageDir = pageStoreStrategy.getPageDir(page.getId());
    FileUtils.forceMkdir(pageDir);
    FileUtils.forceMkdir(FileUtils.getFile(pageDir, "filtered"));

    FileOutputStream fileOutputStream = null;
    try {
      fileOutputStream = new FileOutputStream(new File(pageDir, Page.ImageType.OPTIMIZED.getFileName()));
      image.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
    } catch (IOException e) {
      logger.logException(e);
      throw e;
    } finally {
      IOUtils.closeQuietly(fileOutputStream);
    }

    final Bitmap preview = BitmapUtils.createPreview(image, previewWidth, previewHeight);

    page.setImageSize(Page.ImageType.OPTIMIZED_PREVIEW, preview.getWidth(), preview.getHeight());

    final String imagePath = pageStoreStrategy.getImageFile(page.getId(), Page.ImageType.OPTIMIZED_PREVIEW).getPath();

    bitmapCache.put(imagePath, preview);

    executor.execute(new Runnable() {
      @Override
      public void run() {
        FileOutputStream fileOutputStream = null;
        try {
          fileOutputStream = new FileOutputStream(imagePath);
          preview.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
        } catch (IOException e) {
          logger.logException(e);
        } finally {
          IOUtils.closeQuietly(fileOutputStream);
        }
      }
    });

    return new Result(page, preview);
  }

  public Result buildPageWithPreview(byte[] originalImage, int previewWidth, int previewHeight) throws IOException {
    String pageId = UUID.randomUUID().toString();
    return buildPageWithPreview(pageId, originalImage, previewWidth, previewHeight);
  }

  public Result buildPageWithPreview(String pageId, byte[] originalImage, int previewWidth, int previewHeight) throws IOException {
    Page page = new Page(pageId);

    File pageDir = pageStoreStrategy.getPageDir(page.getId());
    FileUtils.forceMkdir(pageDir);
    FileUtils.forceMkdir(FileUtils.getFile(pageDir, "filtered"));

    // The bytes are stored as the OPTIMIZED image unchanged, and the preview is decoded from the
    // same array.
    FileUtils.writeByteArrayToFile(new File(pageDir, Page.ImageType.OPTIMIZED.getFileName()), originalImage);

    final Bitmap preview = BitmapUtils.createPreview(originalImage, previewWidth, previewHeight);

    page.setImageSize(Page.ImageType.OPTIMIZED_PREVIEW, preview.getWidth(), preview.getHeight());

    final String imagePath = pageStoreStrategy.getImageFile(page.getId(), Page.ImageType.OPTIMIZED_PREVIEW).getPath();

    bitmapCache.put(imagePath, preview);

    executor.execute(new Runnable() {
      @Override
      public void run() {
        FileOutputStream fileOutputStream = null;
        try {
          fileOutputStream = new FileOutputStream(imagePath);
          preview.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
        } catch (IOException e) {
          logger.logException(e);
        } finally {
          IOUtils.closeQuietly(fileOutputStream);
        }
      }
    });

    return new Result(page, preview);
  }

  /**
   * Creates a new optimized page with a random id.
   *
   * @param image Bitmap of the original image. The image will be saved as {@link net.syvodor.snap.entity.Page.ImageType#OPTIMIZED}.
   * @return A new page object.
   * @throws IOException
   */
  public final Page buildPage(Bitmap image) throws IOException {
    // No "filtered" directory and no preview are created here. The image is written synchronously
    // at quality 100.
    Page page = new Page();

    File pageDir = pageStoreStrategy.getPageDir(page.getId());

    FileUtils.forceMkdir(pageDir);

    FileOutputStream fileOutputStream = null;
    try {
      fileOutputStream = new FileOutputStream(new File(pageDir, Page.ImageType.OPTIMIZED.getFileName()));
      image.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
    } catch (IOException e) {
      logger.logException(e);
      throw e;
    } finally {
      IOUtils.closeQuietly(fileOutputStream);
    }

    return page;
  }

  /**
   * Creates a new optimized page with a random id.
   *
   * @param originalImage byte[] of the original image. The image will be saved as {@link net.syvodor.snap.entity.Page.ImageType#OPTIMIZED}.
   * @return A new page object.
   * @throws IOException
   */
  public Page buildPage(byte[] originalImage) throws IOException {
    Page page = new Page();

    File pageDir = pageStoreStrategy.getPageDir(page.getId());

    FileUtils.forceMkdir(pageDir);

    FileUtils.writeByteArrayToFile(new File(pageDir, Page.ImageType.OPTIMIZED.getFileName()), originalImage);

    return page;
  }

  /**
   * Creates a new optimized page with a random id.
   *
   * @param originalImageFile Java.io File of the original image. The image will be saved as {@link net.syvodor.snap.entity.Page.ImageType#OPTIMIZED}.
   * @return A new page object.
   * @throws IOException
   */
  public final Page buildPage(File originalImageFile) throws IOException {
    String pageId = UUID.randomUUID().toString();
    return buildPage(pageId, originalImageFile);
  }

  /**
   * Creates a new optimized page with the provided page id.
   *
   * @param pageId            Provided page id.
   * @param originalImageFile Java.io File of the original image. The image will be saved as {@link net.syvodor.snap.entity.Page.ImageType#OPTIMIZED}.
   * @return A new page object.
   * @throws IOException
   */
  public final Page buildPage(String pageId, File originalImageFile) throws IOException {
    Page page = new Page(pageId);

    File pageDir = pageStoreStrategy.getPageDir(page.getId());

    FileUtils.forceMkdir(pageDir);

    // The source file is copied and left in place.
    FileUtils.copyFile(originalImageFile, new File(pageDir, Page.ImageType.OPTIMIZED.getFileName()));

    // EXIF is read from the source file, not the copy. A missing orientation tag yields
    // ORIENTATION_UNDEFINED, which maps to ROTATION_0.
    ExifInterface exifInterface = new ExifInterface(originalImageFile.getPath());
    int exifOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

    page.setRotationType(rotationFromExif(exifOrientation));

    return page;
  }

  /**
   * Creates an Exif {@link RotationType} depending on the Exif orientation of an image.
   *
   * @param orientation Android Exif orientation.
   * @return {@link RotationType}
   */
  private static RotationType rotationFromExif(int orientation) {
    // Only the three plain rotations are mapped. Flipped, transposed, normal and undefined
    // orientations all give ROTATION_0.
    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
      return RotationType.ROTATION_90;
    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
      return RotationType.ROTATION_180;
    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
      return RotationType.ROTATION_270;
    } else {
      return RotationType.ROTATION_0;
    }
  }
}
