package net.syvodor.snap.injection;

import android.app.Application;
import android.content.Context;

import io.gallero.sap.SapManager;
import io.gallero.sdk.barcode.GalleroBarcodeDetector;
import io.gallero.sdk.ocr.OpticalCharacterRecognizer;
import io.gallero.sdk.persistence.PageFileStorage;
import io.gallero.sdk.persistence.PageStorage;
import io.gallero.sdk.persistence.PageStorageSettings;
import io.gallero.sdk.process.PDFRenderer;
import io.gallero.sdk.process.PageProcessor;
import io.gallero.sdk.textorientation.TextOrientationScanner;
import io.gallero.tiffwriter.TIFFWriter;

import net.syvodor.snap.blob.BlobFactory;
import net.syvodor.snap.blob.BlobManager;
import net.syvodor.snap.chequescanner.ChequeScanner;
import net.syvodor.snap.dcscanner.DCScanner;
import net.syvodor.snap.mrzscanner.MRZScanner;
import net.syvodor.snap.payformscanner.PayFormScanner;
import net.syvodor.snap.persistence.PageFactory;
import net.syvodor.snap.persistence.cleanup.Cleaner;
import net.syvodor.snap.process.DocumentProcessor;
import net.syvodor.snap.process.TextRecognition;
import net.syvodor.snap.process.draft.DocumentDraftExtractor;

/**
 * The SDK's Dagger component interface (missing SDK class), implemented by GalleroSdkComponent
 * and depended on by the SDK UI component.
 */
public interface SdkComponent {

  SapManager sapManager();

  DocumentProcessor documentProcessor();

  PageProcessor pageProcessor();

  TextRecognition textRecognition();

  PDFRenderer pdfRenderer();

  OpticalCharacterRecognizer ocrRecogniser();

  Cleaner cleaner();

  DocumentDraftExtractor documentDraftExtractor();

  PageFactory pageFactory();

  BlobManager blobManger();

  BlobFactory blobFactory();

  PayFormScanner payFormScanner();

  GalleroBarcodeDetector barcodeDetector();

  net.syvodor.snap.camera.barcode.GalleroBarcodeDetector barcodeDetectorDeprecated();

  MRZScanner mrzScanner();

  TextOrientationScanner textOrientationScanner();

  DCScanner dcScanner();

  TIFFWriter tiffWriter();

  ChequeScanner chequeScanner();

  PageStorage providePageStorage();

  PageStorageSettings providePageStorageSettings();

  PageFileStorage providePageFileStorage();

  Context provideContext();

  Application provideApplication();
}
