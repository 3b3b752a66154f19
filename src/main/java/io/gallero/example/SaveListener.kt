package io.gallero.example

/**
 * Listener for saving with or without OCR.
 */
interface SaveListener {
    /**
     * Called when the user chooses to save with text recognition.
     */
    fun saveWithOcr()

    fun saveWithOutOcr()
}
