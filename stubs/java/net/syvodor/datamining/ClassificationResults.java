package net.syvodor.datamining;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.syvodor.datamining.util.Pair;

/** Scores of a document per category (missing class of the unused k-means result writer). */
public final class ClassificationResults {

    private ClassificationResults() {
    }

    /** One category's score (plain data). */
    public static class ClassificationResult {
        public final Pair<String, Integer> categoryKey;
        public final double score;

        public ClassificationResult(Pair<String, Integer> categoryKey, double score) {
            this.categoryKey = categoryKey;
            this.score = score;
        }
    }

    /** A copy of the results ordered by category name. */
    public static List<ClassificationResult> byNameAsc(List<ClassificationResult> results) {
        List<ClassificationResult> sorted = new ArrayList<>(results);
        Collections.sort(sorted, new Comparator<ClassificationResult>() {
            @Override
            public int compare(ClassificationResult a, ClassificationResult b) {
                return a.categoryKey.fst.compareTo(b.categoryKey.fst);
            }
        });
        return sorted;
    }
}
