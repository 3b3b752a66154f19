/*
 * Turns a list of aggregated classification results into three report files: an ARFF data set, a
 * semicolon-separated CSV of per-category scores, and an HTML page with a confusion matrix and
 * lists of misclassified inputs. The constructor feeds every result into a ConfusionMatrix once,
 * and the ARFF and HTML writers later read its categories and metrics. writeStratifiedResult
 * creates the directory, calls the three writers in turn, then logs the matrix computed with the
 * configured beta. Each writer opens its own UTF-8 stream and closes it in a finally block, so the
 * writers can also be called on their own in any order.
 */
package net.syvodor.datamining.kmeans;

import com.google.common.base.Charsets;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Multimap;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import net.syvodor.datamining.AggregatedClassificationResults;
import net.syvodor.datamining.ClassificationResults;
import net.syvodor.datamining.ConfusionMatrix;
import net.syvodor.datamining.io.ArffAttribute;
import net.syvodor.datamining.io.ArffWriter;
import net.syvodor.datamining.preprocessing.WordVector;
import net.syvodor.datamining.util.Pair;
import net.syvodor.datamining.util.Tuple;

import org.apache.log4j.Logger;

public class ResultWriter {

    private final static Logger log = Logger.getLogger(ResultWriter.class);

    /**
     * Every writer walks this list in the same order, so rows in the ARFF, CSV and HTML error
     * lists follow it.
     */
    public final ImmutableList<AggregatedClassificationResults> results;
    /**
     * Filled only in the constructor; later calls just read categories and computed results from
     * it.
     */
    public final ConfusionMatrix matrix;
    public final String configuration;
    /**
     * Used only for the matrix logged by writeStratifiedResult; writeHtml computes its table with
     * its own fixed beta.
     */
    public final double beta;

    /**
     * Each result adds one matrix entry keyed by its expected category (wv.categoryKey.fst) and
     * its best detected category, together with the filename and confidence, so the matrix
     * categories are exactly the categories seen on either side.
     */
    public ResultWriter(ImmutableList<AggregatedClassificationResults> results, String configuration, double beta) {
        this.results = results;
        this.matrix = new ConfusionMatrix();

        for (AggregatedClassificationResults result : results) {
            WordVector wv = result.wv;
            matrix.addResult(wv.categoryKey.fst, result.bestResult.categoryKey.fst, wv.originalFilename, result.confidence);
        }
        this.configuration = configuration;
        this.beta = beta;
    }

    /**
     * Writes the data for this stratified result to the given output directory.
     * It will create the directories if needed.
     *
     * @param dir
     * the base directory for this result
     */
    public void writeStratifiedResult(File dir, String learnDescription) throws IOException {
        // The return value of mkdirs is ignored; each writer also creates its file's parent
        // directory.
        dir.mkdirs();
        writeArff(new File(dir, "result.arff"), learnDescription);
        writeCSV(new File(dir, "scores.csv"));
        writeHtml(new File(dir, "result.html"));
        // This result is computed again here, separately from the one writeHtml builds with its
        // own beta.
        final ConfusionMatrix.ConfusionMatrixResult result = matrix.calculateResult(beta);
        log.info("\n" + result.printMatrix() + "\n");
    }

    /**
     * The three nominal attributes take their value list from the matrix categories, which were
     * gathered from the expected and best-detected categories in the constructor.
     */
    public void writeArff(File file, String learnDescription) throws IOException {
        file.getParentFile().mkdirs();

        ArffWriter writer = new ArffWriter(learnDescription,
                new ArffAttribute.NominalArffAttribute("best", matrix.getCategories()),
                new ArffAttribute.NominalArffAttribute("2ndBest", matrix.getCategories()),
                new ArffAttribute.NumericArffAttribute("confidence"),
                new ArffAttribute.NumericArffAttribute("bestScore"),
                new ArffAttribute.NumericArffAttribute("2ndBestScore"),
                new ArffAttribute.NumericArffAttribute("inputLength"),
                new ArffAttribute.StringArffAttribute("filename"),
                new ArffAttribute.NominalArffAttribute("@@class@@", matrix.getCategories()),
                new ArffAttribute.NominalArffAttribute("@@learnClass@@", matrix.getCategories())
                );

        // The stream is opened before the try, so if opening fails there is nothing to close;
        // otherwise close in the finally also flushes the buffered writer.
        final Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), Charsets.UTF_8));

        try {
            writer.writeHeader(out);
            for (AggregatedClassificationResults results : results) {
                // Each result needs at least two entries in both rawScores and processedScores,
                // since index 1 is read from each. The category names come from rawScores but the
                // two scores from processedScores. learnClass holds the true category when the
                // best guess matches it and "0" otherwise: expected "a" detected "a" gives "a",
                // expected "a" detected "b" gives "0".
                writer.writeEntry(out, map("best", results.rawScores.get(0).categoryKey.fst,
                        "2ndBest", results.rawScores.get(1).categoryKey.fst,
                        "confidence", results.confidence,
                        "bestScore", results.processedScores.get(0).score,
                        "2ndBestScore", results.processedScores.get(1).score,
                        "inputLength", (double) results.wv.originalContentLength,
                        "filename", results.wv.originalFilename,
                        "@@class@@", results.wv.categoryKey.fst,
                        "@@learnClass@@", results.wv.categoryKey.fst.equals(results.bestResult.categoryKey.fst) ? results.wv.categoryKey.fst : "0")
                        );
            }
        } finally {
            out.close();
        }
    }

    /**
     * Builds a map from alternating key and value arguments, so items[0] is a key, items[1] its
     * value, and so on. Keys must be Strings or the cast fails. An odd number of items throws on
     * the missing last value. The Guava builder rejects null values and duplicate keys.
     */
    private static Map<String, Object> map(Object... items) {
        ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();
        for (int i = 0; i < items.length; i += 2) {
            builder.put((String) items[i], items[i+1]);
        }
        return builder.build();
    }

    /**
     * The header is written from the first result's processedScores sorted by name, so score
     * columns line up only if every result lists the same categories. An empty result list
     * produces an empty file.
     */
    public void writeCSV(File file) throws IOException {
        file.getParentFile().mkdirs();

        Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
        boolean headerWritten = false;
        try {
            for (AggregatedClassificationResults results : results) {
                String category = results.bestResult.categoryKey.fst;
                if (!headerWritten) {
                    out.write("filename;inputLength;class;detectedClass;learnClass;confidence");
                    for (ClassificationResults.ClassificationResult result : ClassificationResults.byNameAsc(results.processedScores)) {
                        out.write(";class-");
                        out.write(result.categoryKey.fst);
                    }
                    out.write('\n');
                    headerWritten = true;
                }

                out.write(results.wv.originalFilename);
                out.write(";");
                // Written through Double.toString, so a length of 1234 appears as "1234.0".
                out.write(Double.toString(results.wv.originalContentLength));
                out.write(";");
                out.write(results.wv.categoryKey.fst);
                out.write(";");
                out.write(category);
                out.write(";");
                // Same learnClass rule as in the ARFF output: the true category on a correct
                // guess, "0" on a miss.
                out.write(results.wv.categoryKey.fst.equals(category) ? results.wv.categoryKey.fst : "0");
                out.write(";");
                out.write(Double.toString(results.confidence));
                // Scores are sorted by category name again for each row, in the same order as the
                // header columns.
                for (ClassificationResults.ClassificationResult result : ClassificationResults.byNameAsc(results.processedScores)) {
                    out.write(";");
                    out.write(Double.toString(result.score));
                }
                out.write('\n');
            }

            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * Only misclassified results go into errorMap, grouped by the (expected, detected) pair;
     * ArrayListMultimap keeps them in list order within each group.
     */
    public void writeHtml(File file) throws IOException {
        file.getParentFile().mkdirs();

        Multimap<Pair<String, String>, AggregatedClassificationResults> errorMap = ArrayListMultimap.create();
        for (AggregatedClassificationResults results : results) {
            String detected = results.bestResult.categoryKey.fst;
            String expected = results.wv.categoryKey.fst;
            if (detected.equals(expected)) {
                continue;
            }
            errorMap.put(Pair.of(expected, detected), results);
        }

        // The category count sizes the header columns; the width uses integer division, so t = 4
        // gives 80/5 = 16 percent per column.
        final int t = matrix.getCategories().size();
        // The HTML table always uses beta 0.25, independent of the beta field.
        ConfusionMatrix.ConfusionMatrixResult r = matrix.calculateResult(0.25);

        Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), Charsets.UTF_8));

        try {

            out.write("<!doctype html>\n");
            out.write("<html>\n");
            out.write("<head>\n");
            out.write("<title>Results</title>\n");
            out.write("<meta charset=\"UTF-8\" />\n");
            out.write("<style type=\"text/css\">\n");
            out.write(".tab {border: 1px solid #000; padding: 0px; margin: 0px; border-spacing: 0px;}\n");
            out.write(".gray {width: 15%; border: 1px solid #000; background-color:#b0b0b0;}\n");
            out.write(".grays {width: " + 80/(t+1) + "%; text-align: center; border: 1px solid #000; background-color:#b0b0b0;}\n");
            out.write(".green {text-align: center; border: 1px solid #000; background-color:#00e000;}\n");
            out.write(".red {text-align: center; border: 1px solid #000; background-color:#e06060;}\n");
            out.write(".orange {text-align: center; border: 1px solid #000; background-color:orange;}\n");
            out.write(".yellow {text-align: center; border: 1px solid #000; background-color:yellow;}\n");
            out.write(".normal {text-align: center; border: 1px solid #000;}\n");
            out.write(".console {text-align: left; font-family: monospace;}\n");
            out.write("a {color: black;}\n");
            out.write("</style>\n");
            out.write("</head>\n");
            out.write("<body>\n");
            out.write("<p>\n");
            out.write("<table class=\"tab\">\n");
            out.write("<tr>\n");
            out.write("<td class=\"gray\">category &darr; classified as &rarr;</td>");
            for (int i = 0; i < t; i++) {
                // Column headings are the labels ConfusionMatrix.int2str26 gives for each index;
                // the row headings below use the same labels followed by the category name.
                out.write("<td class=\"grays\">" + ConfusionMatrix.int2str26(i) + "</td>");
            }
            out.write("<td class=\"grays\">recall</td>");
            out.write("</tr>\n");

            { // Rest of the table
                int i = 0;
                for (String category : r.categories) {
                    out.write("<tr><td class=\"gray\">");
                    out.write(ConfusionMatrix.int2str26(i));
                    out.write(": ");
                    out.write(category);
                    out.write("</td>");

                    int j = 0;
                    for (String detected : r.categories) {
                        // Cell count is the size of the collection the matrix stores for the pair
                        // (row category expected, column category detected).
                        int num = r.matrixData.get(Pair.of(category, detected)).size();
                        final String link = "#" + category + "_" + detected;
                        out.write("<td class=\"");
                        // Diagonal cells are green, empty off-diagonal cells plain, non-empty
                        // cells in the first column orange, and any other non-empty cell red; for
                        // example row 2, column 0 holding 3 entries is orange.
                        if (j == i) {
                            out.write("green");
                        } else if (num == 0) {
                            out.write("normal");
                        } else if (j == 0) {
                            out.write("orange");
                        } else {
                            out.write("red");
                        }
                        out.write("\">");
                        // Empty off-diagonal cells show a blank, the diagonal shows its count even
                        // when zero, and non-empty errors link to the heading whose id is
                        // expected_detected, written further down.
                        if (num == 0 && j != i) {
                            out.write("&nbsp;");
                        } else if (j == i) {
                            out.write(Integer.toString(num));
                        } else {
                            out.write(String.format("<a href=\"%s\">%d</a>", link, num));
                        }
                        out.write("</td>");
                        j++;
                    }
                    // Recall for the row's category fills the last column; the space flag in "%
                    // 4.3f" puts a leading space before non-negative values.
                    out.write("<td class=\"yellow\">" + String.format("% 4.3f", r.recall.get(category)) + "</td>");
                    out.write("</tr>\n");
                    i++;
                }
            }

            out.write("<tr>\n");
            out.write("<td class=\"gray\">precision</td>");
            for (String category : r.categories) {
                out.write(String.format("<td class=\"yellow\">% 4.3f</td>", r.precision.get(category)));
            }
            // The last cell of the precision row holds the average precision, marked with a
            // diameter sign.
            out.write(String.format("<td class=\"grays\">\u2300 % 4.3f</td>", r.avgPrecision));
            out.write("</tr>\n");

            out.write("<tr>\n");
            out.write(String.format("<td class=\"gray\">f-Measure (\u03B2=% 4.3f)</td>", r.beta));
            for (String category : r.categories) {
                out.write(String.format("<td class=\"yellow\">% 4.3f</td>", r.fMeasure.get(category)));
            }
            out.write(String.format("<td class=\"grays\">\u2300 % 4.3f</td>", r.avgFMeasure));
            out.write("</tr>\n");

            out.write("</table>");
            out.write("</p>\n");

            out.write("<pre class=\"console\">\n");

            // Totals and percentages come straight from the matrix result, laid out in a monospace
            // block.
            out.write(String.format("Total Sum       % 6d\n", r.instances));
            out.write(String.format("True Positives  % 6d  % 4.2f\n", r.truePositives, r.truePositivesPercent));
            out.write(String.format("False Negatives % 6d  % 4.2f\n", r.falseNegatives, r.falseNegativesPercent));
            out.write(String.format("False Positives % 6d  % 4.2f\n", r.falsePositives, r.falsePositivesPercent));

            out.write("</pre>\n");

            out.write("<p>\n");
            out.write("Learned with configuration: <br>\n");
            out.write(configuration);
            out.write("</p>\n");

            out.write("<p>\n");

            // Copying the keys into a TreeSet writes the error groups in Pair's sort order instead
            // of the order they were first met.
            for (Pair<String, String> errorGroup : new TreeSet<Pair<String, String>>(errorMap.keySet())) {
                final String expected = errorGroup.fst;
                final String classified = errorGroup.snd;

                // Built the same way as the links in the matrix cells, so each non-empty cell
                // jumps to its group here.
                final String idName = expected + "_" + classified;

                out.write("<h2 id=\"" + idName + "\">\"" + expected + "\" falsely classified as \"" + classified + "\"</h2>\n");

                for (AggregatedClassificationResults results : errorMap.get(errorGroup)) {
                    // Each misclassified input is linked by its original filename as given,
                    // followed by the score of its best guess.
                    out.write("<a href=\"" + results.wv.originalFilename + "\">" + results.wv.originalFilename + "</a>, score: " + results.bestResult.score + "<br/>");
                }
            }

            out.write("</p>\n");

            out.write("</body>\n");
            out.write("</html>\n");

        } finally {
            out.close();
        }
    }

}
