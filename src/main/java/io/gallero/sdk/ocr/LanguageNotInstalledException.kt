package io.gallero.sdk.ocr

/**
 * Exception is thrown when provided OCR language is not installed.
 */
class LanguageNotInstalledException(msg: String): IllegalArgumentException(msg)
