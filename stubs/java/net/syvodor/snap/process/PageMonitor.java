package net.syvodor.snap.process;

import net.syvodor.snap.entity.Page;
import net.syvodor.snap.util.log.LoggerProvider;

/** The pipeline's page monitor (missing SDK class): logs each finished page. */
public class PageMonitor implements DocumentMonitor<Page> {

    @Override
    public void onProcessed(Page page) {
        LoggerProvider.getLogger().d("PageMonitor", "Page processed: " + page.getId());
    }
}
