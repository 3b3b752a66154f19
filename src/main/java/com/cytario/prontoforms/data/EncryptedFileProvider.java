/*
 * Serves encrypted files through FileProvider. Each requested file is decrypted into a uniquely
 * named temporary copy, and the caller gets a read-only descriptor to that copy. The descriptor
 * deletes the copy when it is closed. A failed decryption deletes the copy at once and surfaces as
 * FileNotFoundException.
 */
package com.cytario.prontoforms.data;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.core.content.FileProvider;

import com.cytario.forms.manage.AttachmentStore;
import com.cytario.forms.manage.EncryptionManager;
import com.cytario.prontoforms.common.utils.IOUtils;
import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.common.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.event.Level;

 public class EncryptedFileProvider extends FileProvider {
    public static final String AUTHORITY = "com.icf.icfsightline.data.encrypted_fileprovider";

    @Override
    public boolean onCreate() {
        return true;
    }
    /**
     * Decrypts the requested file into a temporary copy and returns a
     * read-only descriptor for that copy.
     */
    @Override
    public ParcelFileDescriptor openFile(final Uri fileUri, final String operation) throws FileNotFoundException {
        // Opens the stored encrypted file; this descriptor is closed as soon as the decrypted copy
        // is written.
        final ParcelFileDescriptor parent = super.openFile(fileUri, operation);

        String fileName = fileUri.getLastPathSegment();
        // The unique id prefix keeps two opens of the same file from sharing one temporary copy.
        File tempFile = new File(AttachmentStore.getInstance().getTempFilesDir(),
                LangUtils.generateUniqueId() + "-" + fileName);

        InputStream encryptedInputStream = null;
        try {
            try {
                encryptedInputStream = EncryptionManager.getInstance()
                        .createInputStream(new FileInputStream(parent.getFileDescriptor()));
                EncryptionManager.getInstance().decryptAndCopy(encryptedInputStream, tempFile.getPath());
            } finally {
                // Both the decrypting stream and the parent descriptor are closed whether
                // decryption succeeds or throws.
                IOUtils.closeQuietly(encryptedInputStream);
                IOUtils.closeQuietly(parent);
            }

            final File finalTemp = tempFile;
            // Wraps a plain read-only descriptor so close can be overridden. Callers get read
            // access only, whatever operation they asked for.
            ParcelFileDescriptor readOnlyDecrypted = new ParcelFileDescriptor(ParcelFileDescriptor.open(tempFile, ParcelFileDescriptor.MODE_READ_ONLY)) {
                // Delete the decrypted copy once the descriptor is closed
                @Override
                public void close() throws IOException {
                    try {
                        super.close();
                    } finally {
                        finalTemp.delete();
                    }
                }
            };
            return readOnlyDecrypted;

        } catch (final IOException exc) {
            tempFile.delete();
            LogUtils.log(EncryptedFileProvider.class, Level.ERROR, "Could not open file: " + fileUri.toString(), exc);
            throw new FileNotFoundException("Could not open file: " + fileUri.toString());
        }
    }
}
