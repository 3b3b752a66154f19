package net.syvodor.datamining.io;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

/**
 * Writes ARFF (Weka) data files: the relation and attribute header, then one line per entry with
 * the values in attribute order (missing class of the unused k-means result writer).
 */
public class ArffWriter {

    private final String mRelation;
    private final ArffAttribute[] mAttributes;

    public ArffWriter(String relation, ArffAttribute... attributes) {
        mRelation = relation;
        mAttributes = attributes;
    }

    public void writeHeader(Writer out) throws IOException {
        out.write("@relation " + ArffAttribute.quote(String.valueOf(mRelation)) + "\n\n");
        for (ArffAttribute attribute : mAttributes) {
            out.write(attribute.header());
            out.write('\n');
        }
        out.write("\n@data\n");
    }

    /** Writes the values of one entry by attribute name; a missing value is written as "?". */
    public void writeEntry(Writer out, Map<String, Object> values) throws IOException {
        for (int i = 0; i < mAttributes.length; i++) {
            if (i > 0) {
                out.write(',');
            }
            out.write(mAttributes[i].format(values.get(mAttributes[i].name)));
        }
        out.write('\n');
    }
}
