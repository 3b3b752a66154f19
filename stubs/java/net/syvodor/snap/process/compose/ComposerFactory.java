package net.syvodor.snap.process.compose;

import java.util.List;

import net.syvodor.snap.entity.Page;

/** Picks the composer that writes a document of the given pages (missing SDK class). */
public interface ComposerFactory {

    SimpleComposer composer(List<Page> pages);
}
