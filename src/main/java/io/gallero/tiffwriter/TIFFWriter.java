package io.gallero.tiffwriter;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Thin wrapper over native TIFF writing; every public method passes file paths as strings and logs
 * the boolean outcome.
 */
public class TIFFWriter {

    private static native void ctor();

    private static native boolean writeTIFF(Bitmap bitmap, String targetPath);

    private static native boolean writeBinarizedTIFF(Bitmap bitmap, String targetPath);

    private static native boolean writeTIFFMultiPage(Bitmap[] bitmaps, String targetPath);

    private static native boolean writeBinarizedTIFFMultiPage(Bitmap[] bitmaps, String targetPath);

    private static native boolean writeTIFFFromFilePath(String sourcePath, String targetPath);

    private static native boolean writeBinarizedTIFFFromFilePath(String sourcePath, String targetPath);

    private static native boolean writeTIFFMultiPageFromFilePaths(String[] sourcePaths, String targetPath);

    private static native boolean writeBinarizedTIFFMultiPageFromFilePaths(String[] sourcePaths, String targetPath);

    static {
        System.loadLibrary("scanbotsdk");
    }

    /**
     * TIFF writer constructor. Initializes the native TIFF writer.
     */
    public TIFFWriter() {
        // Native initialisation is static, so each new instance calls it again.
        ctor();
    }

    /**
     * Writes a single-page TIFF file from given bitmap.
     *
     * @param bitmap     The input bitmap.
     * @param targetFile The target TIFF file.
     * @return true if successful.
     */
    public boolean writeSinglePageTIFFFromBitmap(Bitmap bitmap, File targetFile) {
        // Returns false rather than throwing when the native write fails; callers must check the
        // result.
        boolean result = writeTIFF(bitmap, targetFile.getPath());

        if (result) {
            Log.d("TIFFWriter", "TIFF file saved: " + targetFile.getPath());
        } else {
            Log.d("TIFFWriter", "TIFF file save failed.");
        }

        return result;
    }

    /**
     * Writes a single-page TIFF file from a binarized version of the given bitmap.
     *
     * @param bitmap     The input bitmap.
     * @param targetFile The target TIFF file.
     * @return true if successful.
     */
    public boolean writeBinarizedSinglePageTIFFFromBitmap(Bitmap bitmap, File targetFile) {
        boolean result = writeBinarizedTIFF(bitmap, targetFile.getPath());

        if (result) {
            Log.d("TIFFWriter", "TIFF file saved: " + targetFile.getPath());
        } else {
            Log.d("TIFFWriter", "TIFF file save failed.");
        }

        return result;
    }

    /**
     * Writes a single page from given input bitmap to a TIFF file.
     *
     * @param bitmapFile The input bitmap file.
     * @param tiffFile   The output TIFF file.
     * @return true if successful.
     */
    public boolean writeSinglePageTIFFFromFile(File bitmapFile, File tiffFile) {
        boolean result = writeTIFFFromFilePath(bitmapFile.getPath(), tiffFile.getPath());

        if (result) {
            Log.d("TIFFWriter", "TIFF file saved: " + tiffFile.getPath());
        } else {
            Log.d("TIFFWriter", "TIFF file save failed.");
        }

        return result;
    }

    /**
     * Writes a single page from a BINARIZED version of the given input bitmap to a TIFF file.
     *
     * @param bitmapFile The input bitmap file.
     * @param tiffFile   The output TIFF file.
     * @return true if successful.
     */
    public boolean writeBinarizedSinglePageTIFFFromFile(File bitmapFile, File tiffFile) {
        boolean result = writeBinarizedTIFFFromFilePath(bitmapFile.getPath(), tiffFile.getPath());

        if (result) {
            Log.d("TIFFWriter", "TIFF file saved: " + tiffFile.getPath());
        } else {
            Log.d("TIFFWriter", "TIFF file save failed.");
        }

        return result;
    }

    /**
     * Writes multiple bitmaps (given as list) to a multi-page TIFF file.
     *
     * @param bitmapList The bitmap list.
     * @param targetFile The target TIFF file.
     * @return true if successful.
     */
    public boolean writeMultiPageTIFFFromBitmapList(List<Bitmap> bitmapList, File targetFile) {
        // The list is copied to an array in list order, so page order in the file follows the list
        // order.
        boolean result = writeTIFFMultiPage(
                bitmapList.toArray(new Bitmap[bitmapList.size()]),
                targetFile.getPath()
        );

        if (result) {
            Log.d("TIFFWriter", "TIFF file saved: " + targetFile.getPath());
        } else {
            Log.d("TIFFWriter", "TIFF file save failed.");
        }

        return result;
    }

    /**
     * Writes a binarized version of multiple bitmaps (given as list) to a multi-page TIFF file.
     *
     * @param bitmapList The input bitmap list.
     * @param targetFile The target TIFF file.
     * @return true if successful.
     */
    public boolean writeBinarizedMultiPageTIFFFromBitmapList(List<Bitmap> bitmapList, File targetFile) {
        boolean result = writeBinarizedTIFFMultiPage(
                bitmapList.toArray(new Bitmap[bitmapList.size()]),
                targetFile.getPath()
        );

        if (result) {
            Log.d("TIFFWriter", "TIFF file saved: " + targetFile.getPath());
        } else {
            Log.d("TIFFWriter", "TIFF file save failed.");
        }

        return result;
    }

    /**
     * Writes multiple bitmap files (given as list) to a multi-page TIFF file.
     *
     * @param bitmapFileList The file list containing the bitmap files.
     * @param targetFile     The target TIFF file.
     * @return true if successful.
     */
    public boolean writeMultiPageTIFFFromFileList(List<File> bitmapFileList, File targetFile) {
        // Paths are collected in list order, which fixes the page order of the resulting TIFF.
        List<String> bitmapFilePaths = new ArrayList<>();
        for (File bitmapFile : bitmapFileList) {
            bitmapFilePaths.add(bitmapFile.getPath());
        }

        boolean result = writeTIFFMultiPageFromFilePaths(
                bitmapFilePaths.toArray(new String[bitmapFilePaths.size()]),
                targetFile.getPath()
        );

        if (result) {
            Log.d("TIFFWriter", "TIFF file saved: " + targetFile.getPath());
        } else {
            Log.d("TIFFWriter", "TIFF file save failed.");
        }

        return result;
    }

    /**
     * Writes the BINARIZED versions of multiple bitmap files (given as list) to a multi-page TIFF file.
     *
     * @param bitmapFileList The file list containing the bitmap files.
     * @param targetFile     The target TIFF file.
     * @return true if successful.
     */
    public boolean writeBinarizedMultiPageTIFFFromFileList(List<File> bitmapFileList, File targetFile) {
        // Paths are collected in list order, which fixes the page order of the resulting binarized
        // TIFF.
        List<String> bitmapFilePaths = new ArrayList<>();
        for (File bitmapFile : bitmapFileList) {
            bitmapFilePaths.add(bitmapFile.getPath());
        }

        boolean result = writeBinarizedTIFFMultiPageFromFilePaths(
                bitmapFilePaths.toArray(new String[bitmapFilePaths.size()]),
                targetFile.getPath()
        );

        if (result) {
            Log.d("TIFFWriter", "TIFF file saved: " + targetFile.getPath());
        } else {
            Log.d("TIFFWriter", "TIFF file save failed.");
        }

        return result;
    }

}
