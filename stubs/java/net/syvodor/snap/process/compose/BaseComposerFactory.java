package net.syvodor.snap.process.compose;

import java.util.List;

import net.syvodor.snap.entity.Page;

/**
 * The plain ComposerFactory (missing SDK class): the image composer for a single page, the
 * composite composer for several.
 */
public class BaseComposerFactory implements ComposerFactory {

    private final SimpleComposer mImageComposer;
    private final SimpleComposer mCompositeComposer;

    public BaseComposerFactory(SimpleComposer imageComposer, SimpleComposer compositeComposer) {
        mImageComposer = imageComposer;
        mCompositeComposer = compositeComposer;
    }

    @Override
    public SimpleComposer composer(List<Page> pages) {
        return pages.size() > 1 ? mCompositeComposer : mImageComposer;
    }
}
