package net.syvodor.snap.process.compose;

import android.content.res.Resources;

import net.syvodor.snap.entity.Page;
import net.syvodor.snap.lib.detector.ContourDetector;
import net.syvodor.snap.persistence.PageStoreStrategy;

/**
 * The PageComposer over the contour detector (missing SDK class). The detector's crop and filters
 * are native code that is not in the tree, so this stand-in keeps the page image as it is: the
 * page is marked processed unchanged.
 */
public class ContourPageComposer implements PageComposer {

    public ContourPageComposer(ContourDetector contourDetector, PageStoreStrategy pageStoreStrategy,
            Resources resources) {
    }

    @Override
    public Page compose(Page page) {
        page.setProcessed(true);
        return page;
    }
}
