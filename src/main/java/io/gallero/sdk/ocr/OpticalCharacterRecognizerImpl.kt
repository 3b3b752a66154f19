/*
 * Implements the OCR service on top of TextRecognition. Each recognize call first checks the
 * requested languages against those with OCR blobs available in BlobManager. It then turns each
 * input into library pages through PageFactory and runs recognition either without a PDF or with
 * one written into a freshly created Document. Page-based calls read each page's DOCUMENT image
 * from PageFileStorage and carry over its filter as the optimization type.
 */
package io.gallero.sdk.ocr

import android.net.Uri
import androidx.core.net.toFile
import io.gallero.sdk.persistence.PageFileStorage
import io.gallero.sdk.process.ImageFilterType
import io.gallero.sdk.process.PDFPageSize
import java.io.File
import java.io.IOException
import java.util.UUID
import javax.inject.Inject
import net.syvodor.snap.blob.BlobManager
import net.syvodor.snap.entity.Document
import net.syvodor.snap.entity.Language
import net.syvodor.snap.entity.OcrStatus
import net.syvodor.snap.persistence.PageFactory
import net.syvodor.snap.process.OcrResult
import net.syvodor.snap.process.TextRecognition

/**
 * OCR processor used for recognizing the text from page images on the device
 */
class OpticalCharacterRecognizerImpl @Inject constructor(private val textRecognition: TextRecognition,
                                                               private val pageFactory: PageFactory,
                                                               private val blobManager: BlobManager,
                                                               private val pageFileStorage: PageFileStorage) : OpticalCharacterRecognizer {

    @Throws(IOException::class)
    override fun recognizeTextFromUris(imageFileUris: List<Uri>, languages: Set<Language>): OcrResult {
        // Runs before any page is built, so a missing language fails fast with
        // LanguageNotInstalledException.
        ensureLanguagesInstalled(languages)
        // Uri.toFile from androidx only accepts file-scheme URIs and throws
        // IllegalArgumentException for others, such as content URIs.
        return textRecognition.withoutPDF(imageFileUris.map { pageFactory.buildPage(it.toFile()) }, languages).recognize()
    }

    @Throws(IOException::class)
    override fun recognizeTextFromPages(pages: List<io.gallero.sdk.persistence.Page>, languages: Set<Language>): OcrResult {
        ensureLanguagesInstalled(languages)
        // Each page keeps its pageId and uses the DOCUMENT image path; its filter is converted to
        // the library's optimization type. The polygon is not passed here.
        return textRecognition
            .withoutPDF(pages.map { pageIn->pageFactory
                    .buildPage(pageIn.pageId, File(pageFileStorage.getImageURI(pageIn.pageId, PageFileStorage.PageFileType.DOCUMENT).path)).apply { optimizationType = ImageFilterType.convertFilterTypeToOptimizationType(pageIn.filter) }
            }, languages)
            .recognize()
    }

    @Throws(IOException::class)
    override fun recognizeTextWithPdfFromUris(imageFileUris: List<Uri>, pageSize: PDFPageSize, languages: Set<Language>): OcrResult {
        ensureLanguagesInstalled(languages)
        // Every page built from a URI gets the same requested PDF page size.
        return textRecognition.withPDF(createDocument(), imageFileUris.map {
            pageFactory.buildPage(it.toFile()).apply { this.pageSize = pageSize }
        }, languages)
            .recognize()
    }

    @Throws(IOException::class)
    override fun recognizeTextWithPdfFromPages(pages: List<io.gallero.sdk.persistence.Page>, pageSize: PDFPageSize, languages: Set<Language>) : OcrResult {
        ensureLanguagesInstalled(languages)
        // Unlike the non-PDF page variant, this one also copies the page polygon and sets the PDF
        // page size on every page.
        return textRecognition
            .withPDF(createDocument(), pages.map { pageIn->pageFactory
                    .buildPage(pageIn.pageId, File(pageFileStorage.getImageURI(pageIn.pageId, PageFileStorage.PageFileType.DOCUMENT).path)).apply { optimizationType = ImageFilterType.convertFilterTypeToOptimizationType(pageIn.filter); polygon = pageIn.polygon; this.pageSize = pageSize }
                }, languages)
            .recognize()
    }

    @Throws(IOException::class)
    override fun getLanguageDataPath(): File {
        return blobManager.ocrBlobsDirectory
    }

    @Throws(IOException::class)
    override fun getInstalledLanguages(): Set<Language> {
        return blobManager.allLanguagesWithAvailableOcrBlobs
    }

    /**
     * The name is built from the id assigned just before it, so a UUID id yields the name that
     * UUID plus ".pdf". The document starts in PENDING OCR status.
     */
    private fun createDocument(): Document = Document().apply {
        id = UUID.randomUUID().toString()
        name = "$id.pdf"
        ocrStatus = OcrStatus.PENDING
    }

    @Throws(IOException::class)
    private fun ensureLanguagesInstalled(languages: Set<Language>) {
        // Set difference: requesting {A, B} with only {A} installed leaves {B}. An empty request
        // always passes.
        val notInstalledLanguages = languages - getInstalledLanguages()
        if(notInstalledLanguages.isNotEmpty()) {
            // The message begins with the missing set's toString, for example "[B]".
            throw LanguageNotInstalledException("$notInstalledLanguages Provided set of languages was not presented on device")
        }
    }
}
