package io.gallero.sdk.persistence;

import io.gallero.sdk.process.ImageFilterType;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * SDK page storage interface (missing SDK class): where the image files of each page live. Its
 * implementations (InternalPageStorage, CustomPageStorage over PageStorageBase) keep one directory
 * per page id below the pages directory.
 */
public interface PageStorage {

    File getPagesDirectory() throws IOException;

    File getPageDir(String pageId);

    File getOriginalImage(String pageId);

    File getOriginalImagePreview(String pageId);

    File getDocumentImage(String pageId);

    File getDocumentImagePreview(String pageId);

    File getFilteredImagePreview(String pageId, ImageFilterType filterType);

    File getUnfilteredDocumentImage(String pageId);

    File getUnfilteredDocumentImagePreview(String pageId);

    List<String> getStoredPages();
}
