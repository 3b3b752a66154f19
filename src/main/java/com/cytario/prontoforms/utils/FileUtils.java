package com.cytario.prontoforms.utils;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.cytario.forms.manage.EncryptionManager;
import com.cytario.prontoforms.Constants;
import com.cytario.prontoforms.common.utils.IOUtils;
import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.common.utils.LogUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.event.Level;

public class FileUtils {

	public static final String RESOURCES_FOLDER = "Resources";
	public static final String SENT_ITEMS_CACHE_FOLDER = "sentitems";
	private static final String TEMP_CACHE_FOLDER = "Temp";
	private static final String ITEMS_CACHE_FOLDER = "ItemsCache";

	private static final Pattern PATTERN_EXTENSION = Pattern.compile("\\.[^\\.]+$");

	private FileUtils() {}

	/**
	 * Frees cache if it exceeds a given size
	 *
	 * @param cacheFolder  path to the folder
	 * @param maxSizeKByte max size of the folder (kB)
	 */
	public static void ensureSpaceAvailable(File cacheFolder, long maxSizeKByte) {
		// Freeing cache - if directory size is larger that N kByte, cleaning it up
		if (getDirectorySize(cacheFolder) / 1024 > maxSizeKByte) {
			// Clears everything inside the folder but keeps the folder itself.
			deleteDirectory(cacheFolder, false);
		}
	}

	public static long getDirectorySize(File f) {
		long size = 0;
		if (f != null && f.isDirectory()) {
			File[] files = f.listFiles();
			if (files != null) {
				for (File file : files) {
					// Subfolders are summed recursively; a subfolder that cannot be listed counts
					// as 0.
					size += file.isDirectory() ? getDirectorySize(file) : file.length();
				}
			}
		}

		return size;
	}

	public static String getFilename(String filePath) {
		if (!TextUtils.isEmpty(filePath)) {
			return new File(filePath).getName();
		}
		return filePath;
	}

	/**
	 * Retrieves the file extension from filename
	 *
	 * @param name File name
	 * @return Extension of the file including a dot, if exists, or null, if not.
	 */
	public static String getExtension(String name) {
		// A dot at position 0, as in ".profile", counts as an extension and the whole name is
		// returned.
		if (!TextUtils.isEmpty(name) && name.lastIndexOf(".") >= 0)
			return name.substring(name.lastIndexOf("."));

		return null;
	}

	public static String getMimeType(File file) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
	}

	public static void deleteFile(String path) {
		if (!TextUtils.isEmpty(path)) {
			new File(path).delete();
		}
	}

	/**
	 * Delete results are ignored, so files that cannot be removed are left behind silently.
	 */
	public static void deleteDirectory(File dir, boolean includeRoot) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory())
					deleteDirectory(file, true);
				else
					file.delete();
			}
		}

		if (includeRoot)
			dir.delete();
	}

	public static void write(File file, String str) throws IOException {
		write(file, str, false);
	}

	public static void writeEncrypted(File file, String str) throws IOException {
		write(file, str, true);
	}

	private static void write(File file, String str, boolean encrypted) throws IOException {
		// The file is opened before the encryption wrapper is made; if creating the wrapper
		// throws, this stream is not closed by the finally block.
		final OutputStream fos = new FileOutputStream(file);
		OutputStream os = null;
		if (encrypted) {
			os = EncryptionManager.getInstance().createOutputStream(fos);
		} else {
			os = fos;
		}

		try {
			IOUtils.writeString(os, str);
		} finally {
			// Closing the outer stream also closes the file stream inside it.
			IOUtils.closeQuietly(os);
		}
	}

	public static String read(File file) throws IOException {
		return read(file, false);
	}

	public static String readEncrypted(File file) throws IOException {
		return read(file, true);
	}

	private static String read(File file, boolean encrypted) throws IOException {
		final InputStream fis = new FileInputStream(file);
		InputStream is = null;
		if (encrypted) {
			is = EncryptionManager.getInstance().createInputStream(fis);
		} else {
			is = fis;
		}

		try {
			return IOUtils.readString(is);
		} finally {
			IOUtils.closeQuietly(is);
		}
	}

	public static String convertStreamToString(InputStream is) {
		BufferedReader reader = null;
		StringBuilder sb = new StringBuilder();

		String line;
		try {
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			while ((line = reader.readLine()) != null) {
				// Every line, including the last, ends in "\n", whatever line ending the input
				// used; a read error returns the text read so far.
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(reader);
		}
		return sb.toString();
	}

	public static boolean copy(String fromPath, String toPath) {
		if (!TextUtils.isEmpty(fromPath) && !TextUtils.isEmpty(toPath)) {
			return copy(new File(fromPath), new File(toPath));
		}
		return false;
	}

	public static boolean copy(File from, File to) {
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			if (from.exists()) {
				in = new FileInputStream(from);
				// Created only once the source is known to exist, so a missing source never
				// creates or truncates the target.
				out = new FileOutputStream(to);
				IOUtils.copy(in, out);
				LogUtils.log(FileUtils.class, Level.TRACE,
						"Copied file from '" + from.getPath() + "' to '" + to.getPath() + "'!");
				return true;
			} else {
				LogUtils.log(FileUtils.class, Level.TRACE,
						"Failed to copy file! '" + from.getPath() + "' doesn't exist.");
			}
		} catch (IOException e) {
			LogUtils.log(FileUtils.class, Level.TRACE,
					"Failed to copy file from '" + from.getPath() + "' to '" + to.getPath() + "'!", e);
		} finally {
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
		}
		return false;
	}

	public static void copyFiles(File srcDir, File tmpDir) {
		if (srcDir.isDirectory()) {
			// List all the files and folders within the directory
			for (final File file : srcDir.listFiles()) {
				// Recursively call the method for copying the found
				// file/folder
				copyFiles(file, new File(tmpDir, file.getName()));
			}
		} else {
			// Make the needed dirs
			tmpDir.getParentFile().mkdirs();
			// Copy the file
			FileUtils.copy(srcDir, tmpDir);
		}
	}

	public static byte[] readBytes(File sourceFile) {
		// The one-argument form expects encrypted content.
		return readBytes(sourceFile, true);
	}

	public static byte[] readBytes(File sourceFile, boolean isEncryptionRequired) {
		InputStream inputStream = null;
		try {
			if (isEncryptionRequired) {
				inputStream = EncryptionManager.getInstance().createInputStream(sourceFile);
			} else {
				inputStream = new FileInputStream(sourceFile);
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			IOUtils.copy(inputStream, bos);
			return bos.toByteArray();
		} catch (Exception e) {
			LogUtils.log(FileUtils.class, Level.INFO, "Failed to readByte: " + sourceFile.getPath(), e);
		} finally {
			IOUtils.closeQuietly(inputStream);
		}
		return null;
	}

	/**
	 * Saves InputStream to File
	 *
	 * @param name         - file name
	 * @param fileContents - file stream
	 * @throws IOException
	 */
	public static void saveResourceFile(String name, InputStream fileContents) throws IOException {
		// Resource files live under the app files folder and are always stored encrypted.
		File resDir = new File(Constants.getFilesDirPath(), RESOURCES_FOLDER);
		resDir.mkdirs();

		File resFile = new File(resDir, name);
		OutputStream os = null;
		try {
			os = EncryptionManager.getInstance().createOutputStream(resFile);
			IOUtils.copy(fileContents, os);
		} finally {
			IOUtils.closeQuietly(os);
		}
	}

	/**
	 * Removes a file resource
	 *
	 * @param name - file name
	 * @return true if file removed, false if not
	 */
	public static boolean deleteResourceFile(String name) {
		File resDir = new File(Constants.getFilesDirPath(), RESOURCES_FOLDER);
		return new File(resDir, name).delete();
	}

	public static File getResourceFile(String name) {
		File resDir = new File(Constants.getFilesDirPath(), RESOURCES_FOLDER);
		return new File(resDir, name);
	}

	public static List<File> getResourceFiles(String[] fileNames) {
		List<File> itemsFileStreams = new ArrayList<File>(fileNames.length);
		for (String itemsFileName : fileNames) {
			File file = FileUtils.getResourceFile(itemsFileName);
			itemsFileStreams.add(file);
		}
		return itemsFileStreams;
	}

	public static void saveItemToCache(Context context, String filename, InputStream fileContents) {
		File cacheDir = new File(context.getCacheDir(), ITEMS_CACHE_FOLDER);
		OutputStream os = null;
		try {
			cacheDir.mkdirs();

			File cacheFile = new File(cacheDir, filename);
			os = EncryptionManager.getInstance().createOutputStream(cacheFile);
			IOUtils.copy(fileContents, os);
		} catch (Exception e) {
			LogUtils.log(FileUtils.class, Level.ERROR, "Failed to save item to cache: " + filename, e);
		} finally {
			IOUtils.closeQuietly(os);
		}
	}

	public static void deleteItemFromCache(Context context, String filename) {
		File cacheDir = new File(context.getCacheDir(), ITEMS_CACHE_FOLDER);
		new File(cacheDir, filename).delete();
	}

	public static long getItemFromCacheSize(Context context, String filename) {
		File cacheDir = new File(context.getCacheDir(), ITEMS_CACHE_FOLDER);
		File itemFile = new File(cacheDir, filename);
		// Size of the encrypted file on disk; 0 when it is missing.
		return itemFile.exists() ? itemFile.length() : 0;
	}

	/**
	 * Retrieves a cached item file stream
	 *
	 * @param context  - application context
	 * @param filename - name of file to retrieve
	 * @return - InputStream for file
	 * @throws FileNotFoundException
	 */
	public static InputStream getItemFromCache(Context context, String filename) throws FileNotFoundException {
		File cacheDir = new File(context.getCacheDir(), ITEMS_CACHE_FOLDER);
		File cacheFile = new File(cacheDir, filename);
		return EncryptionManager.getInstance().createInputStream(cacheFile);
	}

	/**
	 * This function retrieves directory for the cache of sent items, checks available space
	 * and clears it if it exceeds maxFolderSize KBytes.
	 *
	 * @param context
	 * @return Directory for sent items cache
	 * @throws FileNotFoundException
	 */
	public static File getSentItemsCacheDir(Context context) throws FileNotFoundException {
		// 5000 kB; the size check runs on every call, so the cache can be wiped whenever it is
		// fetched.
		final long maxFolderSize = 5000; // KBytes

		// Getting directory
		File dir = new File(context.getCacheDir(), SENT_ITEMS_CACHE_FOLDER);
		if (!dir.exists()) {
			dir.mkdir(); // Creating directory if not exists
		}

		// Ensuring enough space available
		ensureSpaceAvailable(dir, maxFolderSize);

		return dir;
	}

	public static String generateTempCacheFileName() {
		// Base-36 representation of timestamp
		return Long.toString(System.currentTimeMillis(), 36)
				// Unique id
				+ LangUtils.generateUniqueId();
	}

	public static File getTempCacheFile() {
		return getTempCacheFile(generateTempCacheFileName());
	}

	public static File getTempCacheFile(String filename) {
		// This folder is under the app files folder.
		File cacheDir = new File(Constants.getFilesDirPath(), TEMP_CACHE_FOLDER);
		cacheDir.mkdirs();
		return new File(cacheDir, filename);
	}

	public static void deleteAllCaches(Context context) {
		// This clears the Temp folder under the cache folder, not the one getTempCacheFile writes
		// to.
		deleteDirectory(new File(context.getCacheDir(), TEMP_CACHE_FOLDER), false);
		deleteDirectory(new File(context.getCacheDir(), ITEMS_CACHE_FOLDER), false);
		deleteDirectory(new File(context.getCacheDir(), SENT_ITEMS_CACHE_FOLDER), false);
		// Also removes the saved resources, which are not in the cache folder.
		deleteDirectory(new File(context.getFilesDir(), FileUtils.RESOURCES_FOLDER), false);
	}

	/**
	 * Converts filename to filename with lowercase extension.
	 *
	 * @param filename Filename with extension to convert
	 * @return New filename with lowercase extension.
	 * If filename does not have an extension, returns original filename.
	 */
	public static String toLowercaseExtension(String filename) {
		if (!TextUtils.isEmpty(filename)) {
			Matcher m = PATTERN_EXTENSION.matcher(filename);
			if (m.find()) {
				// The pattern is anchored at the end, so only the final extension is changed:
				// "a.B.JPG" becomes "a.B.jpg".
				return m.replaceAll(m.group(0).toLowerCase());
			}
		}

		return filename;
	}

	/**
	 * Sorts files by last modified date, then by name.
	 *
	 * @param files File array for sorting.
	 * @param desc  Whether to sort direct or reverse.
	 */
	public static void sortFilesByLastModified(File[] files, final boolean desc) {
		// Sorting to put latest files first or last
		Arrays.sort(files, (lhs, rhs) -> {
			// Always putting directories first
			if (lhs.isDirectory() && !rhs.isDirectory())
				return -1;
			else if (!lhs.isDirectory() && rhs.isDirectory())
				return 1;

			long diff = lhs.lastModified() - rhs.lastModified();
			if (diff != 0) {
				// "^" binds tighter than "?:", so desc flips the order: when desc is false, older
				// files come first.
				return desc ^ diff < 0 ? 1 : -1;
			} else {
				int res = lhs.getName().compareTo(rhs.getName());
				// Ties on time are ordered by name, reversed when desc is false.
				return desc ? res : -res;
			}
		});
	}

	public static String getFileNameFromUri(Context context, Uri uri) {
		final String[] projection = {MediaStore.Images.Media.DISPLAY_NAME};
		try (Cursor cursor = new CursorLoader(context, uri, projection, null, null, null).loadInBackground()) {
			// Returns null when the cursor lacks the display-name column.
			if (CursorUtils.containsColumn(cursor, projection[0])) {
				cursor.moveToFirst();
				return CursorUtils.getString(cursor, projection[0]);
			}
		}
		return null;
	}

	static String formatByteCount(long bytes) {
		int unit = 1000;
		if (bytes < unit) {
			return bytes + " B";
		}
		// The exponent picks the unit: 1,500,000 bytes gives exp 2, so "1.5 MB".
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		// Decimal units (1000), not binary ones.
		String pre = "kMGTPE".charAt(exp - 1) + "";
		return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}
}
