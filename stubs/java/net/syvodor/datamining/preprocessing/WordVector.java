package net.syvodor.datamining.preprocessing;

import net.syvodor.datamining.util.Pair;

/**
 * A classified input document (missing class of the unused k-means result writer, plain data):
 * its category (name and id), file name and content length.
 */
public class WordVector {

    public final Pair<String, Integer> categoryKey;
    public final String originalFilename;
    public final long originalContentLength;

    public WordVector(Pair<String, Integer> categoryKey, String originalFilename,
            long originalContentLength) {
        this.categoryKey = categoryKey;
        this.originalFilename = originalFilename;
        this.originalContentLength = originalContentLength;
    }
}
