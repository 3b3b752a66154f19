package net.syvodor.datamining;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Multimap;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import net.syvodor.datamining.util.Pair;

/**
 * Counts classifications per (expected, detected) category and derives recall, precision and
 * F-measure (missing class of the unused k-means result writer).
 */
public class ConfusionMatrix {

    /** One classified document in a cell. */
    public static class Entry {
        public final String filename;
        public final double confidence;

        Entry(String filename, double confidence) {
            this.filename = filename;
            this.confidence = confidence;
        }
    }

    /** The figures of the matrix for one beta. */
    public static class ConfusionMatrixResult {
        public final List<String> categories;
        public final Multimap<Pair<String, String>, Entry> matrixData;
        public final double beta;
        public final Map<String, Double> recall = new HashMap<>();
        public final Map<String, Double> precision = new HashMap<>();
        public final Map<String, Double> fMeasure = new HashMap<>();
        public final double avgPrecision;
        public final double avgFMeasure;
        public final int instances;
        public final int truePositives;
        public final int falseNegatives;
        public final int falsePositives;
        public final double truePositivesPercent;
        public final double falseNegativesPercent;
        public final double falsePositivesPercent;

        ConfusionMatrixResult(List<String> categories,
                Multimap<Pair<String, String>, Entry> matrixData, double beta) {
            this.categories = categories;
            this.matrixData = matrixData;
            this.beta = beta;
            int tp = 0;
            int fn = 0;
            int fp = 0;
            double sumPrecision = 0;
            double sumFMeasure = 0;
            for (String category : categories) {
                int catTp = matrixData.get(Pair.of(category, category)).size();
                int catFn = 0;
                int catFp = 0;
                for (String other : categories) {
                    if (!other.equals(category)) {
                        catFn += matrixData.get(Pair.of(category, other)).size();
                        catFp += matrixData.get(Pair.of(other, category)).size();
                    }
                }
                double r = catTp + catFn == 0 ? 0 : (double) catTp / (catTp + catFn);
                double p = catTp + catFp == 0 ? 0 : (double) catTp / (catTp + catFp);
                double b2 = beta * beta;
                double f = b2 * p + r == 0 ? 0 : (1 + b2) * p * r / (b2 * p + r);
                recall.put(category, r);
                precision.put(category, p);
                fMeasure.put(category, f);
                sumPrecision += p;
                sumFMeasure += f;
                tp += catTp;
                fn += catFn;
                fp += catFp;
            }
            int n = categories.size();
            avgPrecision = n == 0 ? 0 : sumPrecision / n;
            avgFMeasure = n == 0 ? 0 : sumFMeasure / n;
            instances = matrixData.size();
            truePositives = tp;
            falseNegatives = fn;
            falsePositives = fp;
            truePositivesPercent = percent(tp, instances);
            falseNegativesPercent = percent(fn, instances);
            falsePositivesPercent = percent(fp, instances);
        }

        private static double percent(int part, int whole) {
            return whole == 0 ? 0 : 100.0 * part / whole;
        }

        /** The counts as a text table: rows expected, columns detected, labelled a, b, c... */
        public String printMatrix() {
            StringBuilder out = new StringBuilder();
            for (int j = 0; j < categories.size(); j++) {
                out.append(String.format(Locale.US, "%6s", int2str26(j)));
            }
            out.append("   <-- classified as\n");
            for (int i = 0; i < categories.size(); i++) {
                for (String detected : categories) {
                    out.append(String.format(Locale.US, "%6d",
                            matrixData.get(Pair.of(categories.get(i), detected)).size()));
                }
                out.append(" | ").append(int2str26(i)).append(" = ").append(categories.get(i))
                        .append('\n');
            }
            return out.toString();
        }
    }

    private final Multimap<Pair<String, String>, Entry> mData = ArrayListMultimap.create();
    private final TreeSet<String> mCategories = new TreeSet<>();

    public void addResult(String expected, String detected, String filename, double confidence) {
        mCategories.add(expected);
        mCategories.add(detected);
        mData.put(Pair.of(expected, detected), new Entry(filename, confidence));
    }

    /** Every category seen, expected or detected, in name order. */
    public List<String> getCategories() {
        return ImmutableList.copyOf(mCategories);
    }

    public ConfusionMatrixResult calculateResult(double beta) {
        return new ConfusionMatrixResult(getCategories(), ArrayListMultimap.create(mData), beta);
    }

    /** Spreadsheet-style letters: 0 is "a", 25 is "z", 26 is "aa". */
    public static String int2str26(int value) {
        StringBuilder out = new StringBuilder();
        for (int n = value + 1; n > 0; n = (n - 1) / 26) {
            out.insert(0, (char) ('a' + (n - 1) % 26));
        }
        return out.toString();
    }
}
