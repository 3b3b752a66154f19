/*
 * Builds Blob values that pair a local destination path with an asset path for OCR data, bank
 * data, MRZ data, cheque data and a PDF font. Local paths come from BlobStoreStrategy. The OCR set
 * is also built from a listing of an asset directory, found through BlobStorage and listed with
 * AssetManager. Nothing is copied or checked for existence here; BlobManager does that with the
 * Blob values this class returns.
 */
package net.syvodor.snap.blob;

import android.content.res.AssetManager;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;

import javax.inject.Inject;

import net.syvodor.snap.entity.Blob;
import net.syvodor.snap.persistence.BlobStoreStrategy;
import net.syvodor.snap.storage.BlobStorage;

import org.jetbrains.annotations.NotNull;

public class BlobFactory {

  /**
   * Asset names at the root of the assets, used as the asset-side path of the single-file blobs.
   */
  private static final String BANKS_DATA_FILENAME = "banks.csv";
  private static final String CHEQUE_OCRA_TRAINEDDATA_FILENAME = "ocra.traineddata";
  private static final String CHEQUE_MICR_TRAINEDDATA_FILENAME = "micr.traineddata";
  private static final String MRZ_CASCADE_FILENAME = "mrz.xml";
  private static final String MRZ_TRAINEDDATA_FILENAME = "ocrb.traineddata";
  private static final String PDF_FONT = "pdf.ttf";

  private final BlobStoreStrategy blobStoreStrategy;
  private final BlobStorage blobsStorage;
  private final AssetManager assetManager;

  @Inject
  public BlobFactory(BlobStoreStrategy blobStoreStrategy, BlobStorage blobsStorage, AssetManager assetManager) {
    this.blobStoreStrategy = blobStoreStrategy;
    this.blobsStorage = blobsStorage;
    this.assetManager = assetManager;
  }

  @NotNull
  public Collection<Blob> ocrLanguageBlobs() throws IOException {
    // A set collects the listed OCR files and the PDF font into one collection for
    // BlobManager.allBlobsAvailable and fetch.
    HashSet<Blob> blobs = new HashSet<Blob>();

    File traineddataDir = blobStoreStrategy.getOCRDataDirectory();

    String traineddataDirPath = blobsStorage.getOcrAssetsPath().toString();
    // AssetManager.list may return null, so the loop below is guarded; with no listing the result
    // holds only the font blob.
    String[] files = assetManager.list(traineddataDirPath);

    if (files != null) {
      for (String file : files) {
        // Example: asset directory "ocr" with entry "eng.traineddata" gives asset path
        // "ocr/eng.traineddata" and local path "<OCR data dir>/eng.traineddata", so the listed
        // files land flat in one local directory.
        File traineddataFile = new File(traineddataDirPath, file);
        File local = new File(traineddataDir, traineddataFile.getName());
        blobs.add(new Blob(local.getPath(), traineddataFile.getPath()));
      }
    }

    // The PDF font is always added and stored in the OCR data directory, but its asset path is the
    // bare name at the asset root, not inside the listed directory.
    blobs.add(new Blob(new File(traineddataDir, PDF_FONT).getPath(), PDF_FONT));

    return blobs;
  }

  @NotNull
  public Blob bankDataBlob() throws IOException {
    // Each single-file method below has the same shape: the local file comes from the store
    // strategy and the asset side is a fixed name.
    File file = blobStoreStrategy.getBanksDataFile();
    return new Blob(file.getPath(), BANKS_DATA_FILENAME);
  }

  @NotNull
  public Blob mrzTraineddataBlob() throws IOException {
    File file = blobStoreStrategy.getMRZTraindataFile();
    return new Blob(file.getPath(), MRZ_TRAINEDDATA_FILENAME);
  }

  @NotNull
  public Blob mrzCascadeBlob() throws IOException {
    File file = blobStoreStrategy.getMRZCascadeFile();
    return new Blob(file.getPath(), MRZ_CASCADE_FILENAME);
  }

  @NotNull
  public Blob chequeOCRATraineddataBlob() throws IOException {
    File file = blobStoreStrategy.getChequeOCRATraindataFile();
    return new Blob(file.getPath(), CHEQUE_OCRA_TRAINEDDATA_FILENAME);
  }

  @NotNull
  public Blob chequeMICRTraineddataBlob() throws IOException {
    File file = blobStoreStrategy.getChequeMICRTraindataFile();
    return new Blob(file.getPath(), CHEQUE_MICR_TRAINEDDATA_FILENAME);
  }
}
