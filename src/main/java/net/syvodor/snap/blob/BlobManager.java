/*
 * Checks for local copies of blobs and creates them. A blob counts as available only when a file
 * exists at its local path. fetch copies the asset named by the blob's remote path to that local
 * path when it is missing. The class also returns store-strategy files and directories, throwing
 * IOException when they are absent. It lists the languages whose OCR data file sits in the OCR
 * directory, using BlobFactory's OCR set to decide whether each one counts.
 */
package net.syvodor.snap.blob;

import android.content.res.AssetManager;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;

import javax.inject.Inject;

import net.syvodor.snap.entity.Blob;
import net.syvodor.snap.entity.Language;
import net.syvodor.snap.persistence.BlobStoreStrategy;
import net.syvodor.snap.util.log.Logger;
import net.syvodor.snap.util.log.LoggerProvider;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.jetbrains.annotations.NotNull;

public class BlobManager {

  private final Logger logger = LoggerProvider.getLogger();
  private final BlobStoreStrategy blobStoreStrategy;
  private final AssetManager assetManager;
  private final BlobFactory blobFactory;

  @Inject
  public BlobManager(BlobStoreStrategy blobStoreStrategy,
                     AssetManager assetManager,
                     BlobFactory blobFactory) {
    this.blobStoreStrategy = blobStoreStrategy;
    this.assetManager = assetManager;
    this.blobFactory = blobFactory;
  }

  /**
   * Stops at the first missing blob; an empty collection yields true.
   */
  public boolean allBlobsAvailable(@NotNull Collection<Blob> blobs) {
    boolean available = true;
    for (Blob blob : blobs) {
      if (!isBlobAvailable(blob)) {
        available = false;
        break;
      }
    }
    return available;
  }

  /**
   * Existence only: a truncated or empty file at the local path still counts as available, and
   * fetch will then skip it.
   */
  public boolean isBlobAvailable(@NotNull Blob blob) {
    return new File(blob.getLocalPath()).exists();
  }

  @NotNull
  public Set<Language> getAllLanguagesWithAvailableOcrBlobs() throws IOException {
    Set<Language> languages = EnumSet.noneOf(Language.class);
    File traineddataDir = blobStoreStrategy.getOCRDataDirectory();
    File[] files = traineddataDir.listFiles();
    // listFiles returns null when the directory is absent or unreadable; that gives an empty set
    // rather than an error.
    if (files == null) {
      return languages;
    }
    for (File file : files) {
      if (!file.isDirectory()) {
        Language language = Language.languageByIso(FilenameUtils.removeExtension(file.getName()));
        if (language != null && allBlobsAvailable(blobFactory.ocrLanguageBlobs())) {
          languages.add(language);
        }
      }
    }
    return languages;
  }

  @NotNull
  public File getOCRBlobsDirectory() throws IOException {
    File traineddataDir = blobStoreStrategy.getOCRDataDirectory();
    // Unlike the file getters below, this one creates the directory when it is missing and throws
    // only when it neither exists nor can be made.
    if (traineddataDir.exists() || traineddataDir.mkdirs()) return traineddataDir;
    throw new IOException("Can't get OCR blobs directory");
  }

  @NotNull
  public File getBanksDataFile() throws IOException {
    File banksDataFile = blobStoreStrategy.getBanksDataFile();
    // The bank file is not created here; it must already have been fetched, or the call throws.
    if (banksDataFile.exists()) return banksDataFile;
    throw new IOException("Can't get banks data file");
  }

  @NotNull
  public File getMRZTraineddataFile() throws IOException {
    File traindataFile = blobStoreStrategy.getMRZTraindataFile();
    if (traindataFile.exists()) return traindataFile;

    throw new IOException("Can't get MRZ traineddata file");
  }

  @NotNull
  public File getMRZCascadeFile() throws IOException {
    File cascadeFile = blobStoreStrategy.getMRZCascadeFile();
    if (cascadeFile.exists()) return cascadeFile;

    throw new IOException("Can't get MRZ cascade file");
  }

  /**
   * Returns -1 both when the blob is skipped and after a copy, so the return value does not tell
   * the two cases apart; use isBlobAvailable for that.
   */
  public long fetch(@NotNull final Blob blob) throws IOException {

    // skip files that already exist locally
    if (isBlobAvailable(blob)) {
      return -1;
    }

    // The parent directory is ensured first so the copy has a place to write; failure aborts with
    // IOException before any asset is opened.
    ensureDirectoryCreated(blob);

    // The remote path is read as a URI and only its path part is used as the asset name, so a
    // plain relative name such as "ocr/eng.traineddata" passes through unchanged.
    final Uri srcUri = Uri.parse(blob.getRemotePath());

    return copyFromAssets(blob, srcUri);
  }

  private long copyFromAssets(Blob blob, Uri srcUri) throws IOException {
    // AssetManager.open throws IOException if no asset has that name; the copy writes the whole
    // stream to the local path.
    InputStream is = assetManager.open(srcUri.getPath());
    FileUtils.copyInputStreamToFile(is, new File(blob.getLocalPath()));
    return -1;
  }

  private void ensureDirectoryCreated(Blob blob) throws IOException {
    // The parent is taken from the blob's local path, so the directory created is whatever the
    // store strategy placed the file in.
    File localParentFile = new File(blob.getLocalPath()).getParentFile();

    if (!localParentFile.exists() && !localParentFile.mkdirs()) {
      throw new IOException("Can't create destination directory");
    }
  }

}
