package net.syvodor.datamining.io;

import java.util.Collection;
import java.util.Locale;

/**
 * An attribute of an ARFF (Weka) data file: its header line and how its values are written
 * (missing class of the unused k-means result writer).
 */
public abstract class ArffAttribute {

    public final String name;

    protected ArffAttribute(String name) {
        this.name = name;
    }

    /** The attribute's type in the header. */
    protected abstract String type();

    /** The value as written in a data line; "?" for a missing one. */
    public String format(Object value) {
        return value == null ? "?" : quote(value.toString());
    }

    public String header() {
        return "@attribute " + quote(name) + " " + type();
    }

    static String quote(String text) {
        return "'" + text.replace("\\", "\\\\").replace("'", "\\'") + "'";
    }

    /** An attribute taking one of a fixed set of values. */
    public static class NominalArffAttribute extends ArffAttribute {
        private final Collection<String> mValues;

        public NominalArffAttribute(String name, Collection<String> values) {
            super(name);
            mValues = values;
        }

        @Override
        protected String type() {
            StringBuilder out = new StringBuilder("{");
            for (String value : mValues) {
                out.append(out.length() > 1 ? "," : "").append(quote(value));
            }
            return out.append('}').toString();
        }
    }

    /** A number attribute. */
    public static class NumericArffAttribute extends ArffAttribute {
        public NumericArffAttribute(String name) {
            super(name);
        }

        @Override
        protected String type() {
            return "numeric";
        }

        @Override
        public String format(Object value) {
            return value == null ? "?" : String.format(Locale.US, "%s", value);
        }
    }

    /** A free text attribute. */
    public static class StringArffAttribute extends ArffAttribute {
        public StringArffAttribute(String name) {
            super(name);
        }

        @Override
        protected String type() {
            return "string";
        }
    }
}
