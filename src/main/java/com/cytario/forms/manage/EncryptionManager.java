/*
 * Keeps a 256-bit AES key in a keystore file and a 16-byte IV in a separate file, both in
 * app-private storage. It wraps streams, files and bitmaps so they are written with AES/CBC/PKCS5
 * and read back decrypted. initialize must run before getInstance returns anything but null. The
 * constructor loads any legacy database key, loads or creates the AES key and IV, and test-builds
 * a cipher. Any failure is logged and leaves isInitialized false. The database password is the
 * legacy key while its file exists, otherwise the Base64 form of the AES key.
 */
package com.cytario.forms.manage;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.cytario.prontoforms.common.utils.IOUtils;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.data.DatabaseHelper;
import com.cytario.prontoforms.inmemoryhelpers.IOHelper;
import com.cytario.prontoforms.utils.FileUtils;
import com.cytario.prontoforms.utils.ImageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.event.Level;

public class EncryptionManager {
    private static final String DEFAULT_ALIAS = "default";
    private static final String KEY_ALGORITHM = "AES";
    private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
    private static final int KEY_LENGTH = 256;
    private static final String KEYSTORE_FILENAME = "pronto.key";
    private static final String LEGACY_KEY_FILE = "pronto";
    private static final String IV_SPEC_FILENAME = "ivspec";

    /**
     * Null until initialize runs; a second initialize replaces it with a freshly loaded manager.
     */
    private static EncryptionManager instance;

    private SecretKey mSecretKey;
    private String mSecretKeyString;
    private IvParameterSpec mIvSpec;
    private String mDbLegacyKey;
    private String mDbPassword;
    private Context mContext;
    private boolean mInitialized;

    public static void initialize(Context context) {
        instance = new EncryptionManager(context);
    }

    public static EncryptionManager getInstance() {
        return instance;
    }

    private static SecretKey generateSecretKey() throws NoSuchAlgorithmException {
        SecureRandom rng = new SecureRandom();
        KeyGenerator keyGen = KeyGenerator.getInstance(KEY_ALGORITHM);
        keyGen.init(KEY_LENGTH, rng);
        return keyGen.generateKey();
    }

    /**
     * mInitialized is set last, so an exception in any earlier step, including the
     * IllegalStateException from loadDbLegacyKey, leaves it false. mDbPassword also stays null if
     * the failure comes before it is assigned.
     */
    private EncryptionManager(Context context) {
        try {
            mContext = context;
            mDbLegacyKey = loadDbLegacyKey();
            initKeyStore();
            mIvSpec = loadIvParameterSpec();
            // The cipher is built and discarded so that an unusable key or IV fails here, inside
            // the try, rather than on the first stream.
            createCipher(Cipher.ENCRYPT_MODE);
            // The legacy key wins while its file exists, so existing databases keep opening with
            // their old password until updateLegacyDbPasswords rekeys them.
            mDbPassword = mDbLegacyKey == null ? mSecretKeyString : mDbLegacyKey;
            mInitialized = mSecretKey != null;
        } catch (Exception ex) {
            LogUtils.log(this.getClass(), Level.INFO, "Failed to initialize encryption manager", ex);
        }
    }

    /**
     * Loads the keystore from its file, or starts an empty one when the file is absent. A key is
     * generated and the whole keystore written back only when no entry exists under the default
     * alias. Both branches then set mSecretKey and its Base64 string.
     */
    private void initKeyStore() throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());

        File keyStoreFile = mContext.getFileStreamPath(KEYSTORE_FILENAME);
        if (keyStoreFile.exists()) {
            InputStream input = null;
            try {
                input = mContext.openFileInput(KEYSTORE_FILENAME);
                keyStore.load(input, null);
            } finally {
                IOUtils.closeQuietly(input);
            }
        } else {
            keyStoreFile.createNewFile();
            keyStore.load(null, null);
        }

        // getKey/setKeyEntry take the null password on every platform; the JDK's
        // getEntry/setEntry refuse it for secret keys.
        SecretKey secretKey = (SecretKey) keyStore.getKey(DEFAULT_ALIAS, null);
        if (secretKey == null) {
            secretKey = generateSecretKey();
            keyStore.setKeyEntry(DEFAULT_ALIAS, secretKey, null, null);

            OutputStream output = null;
            try {
                output = mContext.openFileOutput(KEYSTORE_FILENAME, 0);
                keyStore.store(output, null);
            } finally {
                IOUtils.closeQuietly(output);
            }

            mSecretKey = secretKey;
            // This string becomes the database password, so the encoding flags must not change, or
            // rekeyed databases would stop opening. A 32-byte key gives 44 Base64 characters, plus
            // the line break that DEFAULT appends.
            mSecretKeyString = Base64.encodeToString(mSecretKey.getEncoded(), Base64.DEFAULT);
        } else {
            mSecretKey = secretKey;
            mSecretKeyString = Base64.encodeToString(mSecretKey.getEncoded(), Base64.DEFAULT);
        }
    }

    /**
     * The IV is 16 bytes, one AES block. It is generated once, saved, and then reused by every
     * cipher from createCipher. A null result when reading an existing file aborts initialization.
     */
    private IvParameterSpec loadIvParameterSpec() throws Exception {
        byte[] ivBytes;
        File ivSpecFile = mContext.getFileStreamPath(IV_SPEC_FILENAME);
        if (!ivSpecFile.exists()) {
            // create ivspec with a random ivBytes array
            ivBytes = new byte[16];
            new SecureRandom().nextBytes(ivBytes);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(ivSpecFile);
                fos.write(ivBytes);
            } finally {
                IOUtils.closeQuietly(fos);
            }
        } else {
            ivBytes = FileUtils.readBytes(ivSpecFile, false);
            if (ivBytes == null) {
                throw new Exception("Iv spec couldn't be read.");
            }
        }
        return new IvParameterSpec(ivBytes);
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    public String getDbPassword() {
        return mDbPassword;
    }

    /**
     * Acts only when both a legacy key and the current key exist. It rekeys every database from
     * the legacy password to the Base64 key, switches getDbPassword to the new value, then deletes
     * the legacy file. A failed delete is logged, not thrown.
     */
    public void updateLegacyDbPasswords() {
        if (mDbLegacyKey != null && mSecretKeyString != null) {
            updateDbPasswords(mDbLegacyKey, mSecretKeyString);
            mDbPassword = mSecretKeyString;
            if (!deleteDbLegacyKey()) {
                LogUtils.log(this.getClass(), Level.ERROR, "Could not delete legacy key file");
            }
        }
    }

    /**
     * Returns the file's contents unchanged, or null when the file is absent; a read error becomes
     * IllegalStateException.
     */
    private String loadDbLegacyKey() {
        File file = new File(mContext.getFilesDir(), LEGACY_KEY_FILE);
        if (file.exists()) {
            try {
                return FileUtils.read(file);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    private boolean deleteDbLegacyKey() {
        return new File(mContext.getFilesDir(), LEGACY_KEY_FILE).delete();
    }

    /**
     * Covers the data record, branding, item and key-value databases plus every data source
     * database, updating each in list order.
     */
    private void updateDbPasswords(String currentPassword, String newPassword) {
        List<DatabaseHelper> helpers = new ArrayList<>();
        helpers.add(ApplicationStore.getInstance().getDataRecordOpenHelper());
        helpers.add(ApplicationStore.getInstance().getBrandingOpenHelper());
        helpers.add(ApplicationStore.getInstance().getItemDatabaseHelper());
        helpers.add(ApplicationStore.getInstance().getKeyValueOpenHelper());
        helpers.addAll(ApplicationStore.getInstance().getAllDataSourceOpenHelpers());

        for (DatabaseHelper helper : helpers) {
            helper.updateDbPassword(currentPassword, newPassword);
        }
    }

    /**
     * Decrypts the whole file and counts the bytes, so the cost grows with file size. Example: 100
     * plaintext bytes are stored as 112 because PKCS5 pads to 16-byte blocks, and this returns
     * 100.
     */
    public long getOriginalFileSize(File sourceFile) throws IOException {
        InputStream decrypted = null;
        try {
            decrypted = createInputStream(sourceFile);
            return IOUtils.getBytesCount(decrypted);
        } finally {
            IOUtils.closeQuietly(decrypted);
        }
    }

    /**
     * On any cipher failure this throws, so data is never written unencrypted.
     */
    public OutputStream createOutputStream(OutputStream fos) {
        try {
            Cipher cipher = createCipher(Cipher.ENCRYPT_MODE);
            return new EncryptedOutputStream(fos, cipher);
        } catch (Exception ex) {
            LogUtils.log(this.getClass(), Level.ERROR, "Failed to create output stream.", ex);
            throw new IllegalStateException("Failed to create output stream.", ex);
        }
    }

    /**
     * File and name overloads open a FileOutputStream and end in the OutputStream version.
     */
    public OutputStream createOutputStream(File file) throws FileNotFoundException {
        return createOutputStream(new FileOutputStream(file));
    }

    public OutputStream createOutputStream(String fileName) throws FileNotFoundException {
        return createOutputStream(new File(fileName));
    }

    /**
     * Builds a fresh decrypting cipher for each stream; reading from the returned stream yields
     * plaintext.
     */
    public InputStream createInputStream(InputStream fis) {
        try {
            Cipher cipher = createCipher(Cipher.DECRYPT_MODE);
            return new CipherInputStream(fis, cipher);
        } catch (Exception ex) {
            LogUtils.log(this.getClass(), Level.ERROR, "Failed to create input stream.", ex);
            return fis;
        }
    }

    public InputStream createInputStream(File file) throws FileNotFoundException {
        return createInputStream(new FileInputStream(file));
    }

    public InputStream createInputStream(String fileName) throws FileNotFoundException {
        return createInputStream(new File(fileName));
    }

    /**
     * The image format is chosen by ImageUtil.guessFormat from the file name and the alpha
     * channel. Returns false on IOException, and the stream is closed in every case.
     */
    public boolean compressBitmap(Bitmap bitmap, String fileName, int quality, IOHelper ioHelper) {
        OutputStream os = null;
        try {
            os = ioHelper.openOutputStream(fileName, true);
            return bitmap.compress(ImageUtil.guessFormat(fileName, bitmap.hasAlpha()), quality, os);
        } catch (IOException ex) {
            LogUtils.log(this.getClass(), Level.ERROR, "Failed to compress encrypted bitmap.", ex);
            return false;
        } finally {
            IOUtils.closeQuietly(os);
        }
    }

    /**
     * Returns null when the file cannot be opened or read.
     */
    public Bitmap decodeBitmap(String fileName, BitmapFactory.Options opts) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(fileName));
            return BitmapFactory.decodeStream(createInputStream(fis), null, opts);
        } catch (IOException e) {
            LogUtils.log(this.getClass(), Level.ERROR, "Failed to decode encrypted bitmap.", e);
            return null;
        } finally {
            IOUtils.closeQuietly(fis);
        }
    }

    /**
     * Closes the caller's stream after decoding, so the caller must not reuse it.
     */
    public Bitmap decodeBitmap(InputStream fis, BitmapFactory.Options opts) {
        try {
            return BitmapFactory.decodeStream(createInputStream(fis), null, opts);
        } finally {
            IOUtils.closeQuietly(fis);
        }
    }

    /**
     * Closing cos in finally matters: the cipher stream writes the final padded block only on
     * close, so without it the target would lack its last block.
     */
    public void encryptAndCopyFile(String sourceFileName, String targetFileName) throws IOException {
        FileInputStream fis = null;
        OutputStream cos = null;
        try {
            fis = new FileInputStream(sourceFileName);
            cos = createOutputStream(targetFileName);
            IOUtils.copy(fis, cos);
        } finally {
            IOUtils.closeQuietly(fis);
            IOUtils.closeQuietly(cos);
        }
    }

    public void encryptAndCopyFile(ContentResolver contentResolver, Uri sourceUri, String targetFileName) throws IOException {
        InputStream is = null;
        OutputStream cos = null;
        try {
            is = contentResolver.openInputStream(sourceUri);
            cos = createOutputStream(targetFileName);
            IOUtils.copy(is, cos);
        } finally {
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(cos);
        }
    }

    /**
     * Decrypts the source and writes plain bytes to the target.
     */
    public void decryptAndCopyFile(String sourcePath, String targetPath) throws IOException {
        InputStream cis = null;
        try {
            cis = createInputStream(sourcePath);
            decryptAndCopy(cis, targetPath);
        } finally {
            IOUtils.closeQuietly(cis);
        }
    }

    /**
     * Copies bytes as they come and does no decryption itself, so the caller must pass an
     * already-decrypting stream. It leaves that stream open for the caller to close.
     */
    public void decryptAndCopy(InputStream fis, String targetPath) throws IOException {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(targetPath);
            IOUtils.copy(fis, fos);
        } finally {
            IOUtils.closeQuietly(fos);
        }
    }

    /**
     * Each call returns a new Cipher, since a Cipher carries per-stream state. The key comes from
     * the stored key's encoded bytes, and the same saved IV is used every time.
     */
    private Cipher createCipher(int mode) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException {
        SecretKey secretKey = new SecretKeySpec(mSecretKey.getEncoded(), KEY_ALGORITHM);
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(mode, secretKey, mIvSpec);
        return cipher;
    }

    /**
     * After the cipher stream's own close, the wrapped stream is closed again quietly, ignoring
     * any error from that second close.
     */
    private static class EncryptedOutputStream extends CipherOutputStream {
        public EncryptedOutputStream(OutputStream out, Cipher c) {
            super(out, c);
        }

        @Override
        public void close() throws IOException {
            super.close();
            IOUtils.closeQuietly(out);
        }
    }
}
