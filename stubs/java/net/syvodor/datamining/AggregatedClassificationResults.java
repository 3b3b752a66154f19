package net.syvodor.datamining;

import java.util.List;

import net.syvodor.datamining.ClassificationResults.ClassificationResult;
import net.syvodor.datamining.preprocessing.WordVector;

/**
 * The classification of one document (missing class of the unused k-means result writer, plain
 * data): the document, its best category, the confidence, and the raw and processed scores, best
 * first.
 */
public class AggregatedClassificationResults {

    public final WordVector wv;
    public final ClassificationResult bestResult;
    public final double confidence;
    public final List<ClassificationResult> rawScores;
    public final List<ClassificationResult> processedScores;

    public AggregatedClassificationResults(WordVector wv, double confidence,
            List<ClassificationResult> rawScores, List<ClassificationResult> processedScores) {
        this.wv = wv;
        this.bestResult = processedScores.get(0);
        this.confidence = confidence;
        this.rawScores = rawScores;
        this.processedScores = processedScores;
    }
}
