package net.syvodor.snap.process.compose;

import java.io.IOException;

import net.syvodor.snap.entity.Page;

/** Makes a page's final image from its crop polygon and filter (missing SDK class). */
public interface PageComposer {

    Page compose(Page page) throws IOException;
}
