/*
 * Maps page ids to directories and image files below a pages root, and deletes page data from
 * them. getPagesDir reads a custom root from preferences on each call, so getPageDir, getImageFile
 * and getFilteredPreviewFile all follow the current preference. Both erase methods hand deletion
 * to an AsyncTask when called on the main thread and run it inline otherwise; neither throws, and
 * an IOException is only logged.
 */
package net.syvodor.snap.persistence;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;

import net.syvodor.snap.entity.OptimizationType;
import net.syvodor.snap.entity.Page;
import net.syvodor.snap.util.FileUtils;
import net.syvodor.snap.util.log.Logger;
import net.syvodor.snap.util.log.LoggerProvider;

import org.jetbrains.annotations.NotNull;

public class PageStoreStrategy {

  public static final String PAGES_DIR_NAME = "sdk_snapping_pages";
  public static final String FILTERED_DIR_NAME = "filtered";

  private final Application context;
  private final SharedPreferences preferences;

  private final Logger logger;

  @Inject
  public PageStoreStrategy(Application context, SharedPreferences preferences) {
    logger = LoggerProvider.getLogger();
    this.context = context;
    this.preferences = preferences;
  }

  /**
   * Returns the root directory of the stored pages, below the custom SDK files path if one is set.
   */
  @NotNull
  public File getPagesDir() throws IOException {
    // An empty result, which is also the default when the key is absent, means no custom root is
    // set.
    String currentIntegratorPath = preferences.getString("CUSTOM_SDK_FILES_PATH", "");

    if (!currentIntegratorPath.isEmpty()) {
      return FileUtils.getFilesDirOrShowError(currentIntegratorPath, PAGES_DIR_NAME);
    }

    // Without a custom path, the pages root sits below "gallero-sdk" in the app files directory.
    File appFilesFir = FileUtils.getAppFilesDirOrShowError(context, "gallero-sdk");
    return FileUtils.getFilesDirOrShowError(appFilesFir.getPath(), PAGES_DIR_NAME);
  }

  @NotNull
  public File getPageDir(String pageId) throws IOException {
    return org.apache.commons.io.FileUtils.getFile(getPagesDir(), pageId);
  }

  @NotNull
  public File getImageFile(@NotNull String pageId, @NotNull Page.ImageType imageType) throws IOException {
    // Resolves to pagesRoot/pageId/fileName, inside the same directory that getPageDir returns.
    return org.apache.commons.io.FileUtils.getFile(getPagesDir(), pageId, imageType.getFileName());
  }

  public File getFilteredPreviewFile(@NotNull String pageId, @NotNull OptimizationType optimizationType) throws IOException {
    // Filtered previews sit in pageDir/filtered, one file per optimization type, named by that
    // type's name.
    return org.apache.commons.io.FileUtils.getFile(getPageDir(pageId), FILTERED_DIR_NAME, optimizationType.getName());
  }

  /**
   * Deletes the directory of the page with the given id, in the background when called from the main thread.
   */
  public void erasePage(final String pageId) {
    // Comparing loopers detects the main thread; off it, deletion runs on the calling thread and
    // has finished when the method returns.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      new AsyncTask<String, Void, Void>() {
        @Override
        protected Void doInBackground(String[] params) {
          // The id arrives through the execute argument.
          String pageId = params[0];
          deletePageDir(pageId);
          return null;
        }
      }.execute(pageId);
    } else {
      deletePageDir(pageId);
    }
  }

  public void eraseTempPageData(final String pageId) {
    // Unlike erasePage, this removes only the ORIGINAL image and keeps the rest of the page
    // directory.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      new AsyncTask<String, Void, Void>() {
        @Override
        protected Void doInBackground(String[] params) {
          String pageId = params[0];
          deleteImageFile(pageId);
          return null;
        }
      }.execute(pageId);
    } else {
      deleteImageFile(pageId);
    }
  }

  /**
   * Delete the original image of the page with given id from storage
   */
  private void deleteImageFile(String pageId) {
    try {
      File rootOriginFile = getImageFile(pageId, Page.ImageType.ORIGINAL);
      // A missing file is left as a no-op.
      if (rootOriginFile.exists()) {
        org.apache.commons.io.FileUtils.deleteQuietly(rootOriginFile);
      }
    } catch (IOException e) {
      logger.logException(e);
    }
  }

  /**
   * Delete page with given id from storage
   */
  private void deletePageDir(String pageId) {
    try {
      final File pageDir = getPageDir(pageId);

      // A plain file at the page path is not a directory, so it is left untouched.
      if (pageDir.exists() && pageDir.isDirectory()) {
        org.apache.commons.io.FileUtils.deleteDirectory(pageDir);
      }
    } catch (IOException e) {
      // Errors from resolving the path or deleting are swallowed here, so callers get no failure
      // signal.
      logger.logException(e);
    }
  }
}
