/*
 * Maps an exact, case-sensitive aggregation name to a new aggregate instance. A null or
 * unrecognized name returns null, so callers must check the result.
 */
package com.cytario.prontoforms.math;

public class AggregationFactory {

    public static Aggregation create(String name) {
        if (name == null)
            return null;

        switch (name) {
            case "Sum":
                return new Sum();

            case "Min":
                return new Min();

            case "Max":
                return new Max();

            case "Count":
                return new Count();

            case "Average":
                return new Average();

            case "StandardDeviation":
                return new StandardDeviation();

            default:
                return null;
        }
    }
}
