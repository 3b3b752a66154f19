/*
 * Describes one attached file, kept either on disk at its path or as bytes in InMemoryImageStore
 * under that same path. Setting the path also sets the content type from it. Audio duration and
 * the plain and recompressed sizes are worked out on first request and cached in fields; disk
 * content is read through EncryptionManager streams. Equality and hashing use the path, and
 * compare the stored bytes when the path is null.
 */
package com.cytario.forms;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.cytario.forms.manage.AttachmentStore;
import com.cytario.forms.manage.EncryptionManager;
import com.cytario.prontoforms.NonFatalException;
import com.cytario.prontoforms.camera.InMemoryImageStore;
import com.cytario.prontoforms.common.utils.IOUtils;
import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.inmemoryhelpers.IOHelper;
import com.cytario.prontoforms.utils.FileUtils;
import com.cytario.prontoforms.utils.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Locale;

import lombok.SneakyThrows;

import org.slf4j.event.Level;

public final class Attachment {

    /**
     * Wall-clock milliseconds when the object was built.
     */
    private final long mCreatedTime;

    private String mIdentifier;
    private Long mTotalTime;
    private String mOriginalPath;
    /**
     * Cached sizes in bytes; null means not yet computed.
     */
    private Integer mFileSize;
    private Integer mFileCompressedSize;
    private String mContentType;
    private String mPath;

    /**
     * Stores the bytes under the path, so isInMemory and exists report true while the store holds
     * them.
     */
    public Attachment(byte[] data, String path, String identifier) {
        this(path, identifier);
        InMemoryImageStore.INSTANCE.putBytes(path, data);
    }

    public Attachment(String path, String identifier) {
        setPath(path);
        mIdentifier = identifier;
        mCreatedTime = System.currentTimeMillis();
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
        // A null or empty path leaves the content type null.
        mContentType = LangUtils.isEmpty(mPath) ? null : FileUtils.getMimeType(new File(mPath));
    }

    public byte[] getData() {
        return InMemoryImageStore.INSTANCE.getBytes(getPath());
    }

    public boolean isInMemory() {
        return getData() != null;
    }

    public String getOriginalPath() {
        // Falls back to the current path when no original path was set.
        return mOriginalPath == null ? mPath : mOriginalPath;
    }

    public void setOriginalPath(String originalPath) {
        mOriginalPath = originalPath;
    }

    public String getFilename() {
        // In-memory attachments have no file name.
        return isInMemory() ? null : new File(mPath).getName();
    }

    /**
     * Returns the duration (in milliseconds) for an audio file.
     * @return 0 if the audio file cannot be read, otherwise the known or measured duration
     *         (null if not audio and no duration was set).
     */
    public Long getTotalTime() {
        // Measured only once: a successful read is cached in mTotalTime. Failures return 0 without
        // caching, so the next call tries again.
        if (mTotalTime == null && isAudio() && exists()) {
            // The encrypted file is decrypted into a temp file with the same name so MediaPlayer
            // can read plain audio.
            File tempFile = new File(AttachmentStore.getInstance().getTempFilesDir(), new File(mPath).getName());
            MediaPlayer mediaPlayer = null;
            try {
                try {
                    EncryptionManager.getInstance().decryptAndCopyFile(mPath, tempFile.getPath());
                } catch (IOException e) {
                    LogUtils.log(
                            Attachment.class, Level.ERROR, "Unable to decrypt audio file: " + mPath, e);
                }
                if (!tempFile.exists() || tempFile.length() == 0) {
                    return 0L;
                }
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(tempFile.getAbsolutePath());
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.prepare();
                long totalTime = mediaPlayer.getDuration();
                mTotalTime = totalTime;
                return mTotalTime;
            } catch (Exception e) {
                LogUtils.log(Attachment.class, Level.INFO, "Problem opening audio file", e);
            } finally {
                // Runs on every exit, including the early return of 0, so no temp copy or player
                // is left behind.
                tempFile.delete();
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
            }
            return 0L;
        }
        return mTotalTime;
    }

    public void setTotalTime(Long totalTime) {
        mTotalTime = totalTime;
    }

    public boolean isAudio() {
        // Audio is recognised only by a 3gpp extension, in any letter case.
        return MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(mPath)).toString())
                .equalsIgnoreCase("3gpp");
    }

    /**
     * Return the CURRENT size that an attachment takes as a file.
     *
     * @param versionsCompression compression to apply to the original file
     * @return the CURRENT size of it
     */
    @SneakyThrows
    public int getSize(int versionsCompression) {
        InputStream stream = null;
        Bitmap originalBitmap = null;
        ByteArrayOutputStream out = null;
        // Missing content gives 0; in-memory content gives its raw byte count whatever the
        // compression argument.
        if (!exists()) {
            return 0;
        } else if (isInMemory()) {
            return getData().length;
        }
        File file = new File(mPath);
        // The image is decoded and re-encoded at quality 100 - versionsCompression, e.g. 30 gives
        // quality 70. The result is cached once, whatever compression later calls pass.
        if (versionsCompression > 0) {
            try {
                if (mFileCompressedSize == null) {
                    // create pre-compressed size as necessary:
                    stream = EncryptionManager.getInstance().createInputStream(file);
                    originalBitmap = BitmapFactory.decodeStream(stream);

                    // Content that does not decode as a bitmap leaves the cache null, so 0 is
                    // returned.
                    if (originalBitmap != null) {
                        out = new ByteArrayOutputStream();
                        originalBitmap.compress(ImageUtil.guessFormat(
                                        file.getPath(), originalBitmap.hasAlpha()),
                                100 - versionsCompression, out);

                        mFileCompressedSize = out.size();
                    }
                }
                // The finally block still closes both streams and recycles the bitmap after this
                // return.
                return mFileCompressedSize != null ? mFileCompressedSize : 0;
            } catch (IOException e) {
                // Fall back to the uncompressed file size.
            } finally {
                IOUtils.closeQuietly(stream);
                IOUtils.closeQuietly(out);
                if (originalBitmap != null) {
                    originalBitmap.recycle();
                }
            }
        }
        // The plain size is found by reading the whole decrypted stream and counting bytes; a read
        // failure becomes a NonFatalException.
        if (mFileSize == null) {
            try {
                stream = EncryptionManager.getInstance().createInputStream(file);
                mFileSize = (int) IOUtils.getBytesCount(stream);
            } catch (IOException e) {
                throw new NonFatalException(
                        "File size cannot be calculated: " + file.getPath(), e);
            } finally {
                IOUtils.closeQuietly(stream);
                stream = null;
            }
        }
        return mFileSize;
    }

    public String getContentType() {
        return mContentType;
    }

    public long getCreatedTime() {
        return mCreatedTime;
    }

    public boolean exists() {
        // True when bytes are held in memory, or when the path is non-empty and a file exists
        // there.
        return isInMemory() || !TextUtils.isEmpty(mPath) && new File(mPath).exists();
    }

    public boolean delete() {
        // IOHelper picks the file to delete from the in-memory flag; false when that file does not
        // exist.
        File file = new IOHelper(this.isInMemory()).createFile(mPath);
        return file.exists() && file.delete();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only the path is hashed, so attachments with equal paths hash alike, matching equals.
        result = prime * result + ((mPath == null) ? 0 : mPath.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Attachment other = (Attachment) obj;
        if (mPath != null) {
            return mPath.equals(other.mPath);
        } else {
            // Without a path, two attachments are equal when their stored bytes match.
            return Arrays.equals(getData(), other.getData());
        }
    }

    @Override
    public String toString() {
        // Shifting by 10 turns bytes into whole kilobytes, e.g. 5000 bytes shows as 4 kB;
        // compression 0 reports the plain size.
        return String.format(Locale.US, "%s (%d kB)", getOriginalPath(), getSize(0) >> 10);
    }
}
