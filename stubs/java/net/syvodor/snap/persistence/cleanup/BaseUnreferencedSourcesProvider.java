package net.syvodor.snap.persistence.cleanup;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.syvodor.snap.persistence.PageStoreStrategy;

/**
 * The default UnreferencedSourcesProvider (missing SDK class): the pipeline's pages are only the
 * working copies of one rendering, so once it is done every stored page is unreferenced.
 */
public class BaseUnreferencedSourcesProvider implements UnreferencedSourcesProvider {

    private final PageStoreStrategy mPageStoreStrategy;

    public BaseUnreferencedSourcesProvider(PageStoreStrategy pageStoreStrategy) {
        mPageStoreStrategy = pageStoreStrategy;
    }

    @Override
    public Collection<String> getUnreferencedPageIds() throws IOException {
        List<String> ids = new ArrayList<>();
        File[] dirs = mPageStoreStrategy.getPagesDir().listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir.isDirectory()) {
                    ids.add(dir.getName());
                }
            }
        }
        return ids;
    }
}
