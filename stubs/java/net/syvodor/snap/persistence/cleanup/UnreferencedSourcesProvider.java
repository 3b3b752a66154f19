package net.syvodor.snap.persistence.cleanup;

import java.io.IOException;
import java.util.Collection;

/** Tells the Cleaner which stored pages nothing refers to any more (missing SDK class). */
public interface UnreferencedSourcesProvider {

    Collection<String> getUnreferencedPageIds() throws IOException;
}
