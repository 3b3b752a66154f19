package io.gallero.sdk.ocr

import android.net.Uri
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.process.PDFPageSize
import java.io.File
import java.io.IOException
import net.syvodor.snap.entity.Language
import net.syvodor.snap.process.OcrResult

/**
 * Service used for recognizing text on images
 */
interface OpticalCharacterRecognizer {

    /**
     * Recognizes text on a set of images without generating a PDF.
     *
     * NOTE: This method will perform OCR on the current thread.
     *
     * @param imageFileUris list of image file URIs
     * @param languages     the languages that the OCR engine must take into account
     * @throws LanguageNotInstalledException if the provided set of languages was not presented on the current device
     */
    @Throws(IOException::class)
    fun recognizeTextFromUris(imageFileUris: List<Uri>, languages: Set<Language>): OcrResult

    /**
     * Recognizes text on a set of pages without generating a PDF.
     *
     * NOTE: This method will perform OCR on the current thread.
     *
     * @param pages     list of [Page] instances
     * @param languages the languages that the OCR engine must take into account
     * @throws LanguageNotInstalledException if the provided set of languages was not presented on the current device
     */
    @Throws(IOException::class)
    fun recognizeTextFromPages(pages: List<Page>, languages: Set<Language>): OcrResult


    /**
     * Recognizes text on a set of images and returns path to the written PDF result.
     *
     * NOTE: This method will perform OCR on the current thread.
     *
     * @param imageFileUris list of image file URIs
     * @param pageSize      size for resulting PDF file pages
     * @param languages     the languages that the OCR engine must take into account
     * @throws LanguageNotInstalledException if the provided set of languages was not presented on the current device
     */
    @Throws(IOException::class)
    fun recognizeTextWithPdfFromUris(imageFileUris: List<Uri>, pageSize: PDFPageSize, languages: Set<Language>): OcrResult


    /**
     * Recognizes text on a set of pages and returns path to the written PDF result.
     *
     * NOTE: This method will perform OCR on the current thread.
     *
     * @param pages     list of [Page] instances
     * @param pageSize  PDF page size
     * @param languages the languages that the OCR engine must take into account
     * @throws LanguageNotInstalledException if the provided set of languages was not presented on the current device
     */
    @Throws(IOException::class)
    fun recognizeTextWithPdfFromPages(pages: List<Page>, pageSize: PDFPageSize, languages: Set<Language>): OcrResult


    /**
     * Returns a set of already installed [Language] for text recognition in the application.
     */
    @Throws(IOException::class)
    fun getInstalledLanguages(): Set<Language>

    /**
     * Returns a path to the language data which are required for OCR.
     */
    @Throws(IOException::class)
    fun getLanguageDataPath(): File
}
