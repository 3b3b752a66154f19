package net.syvodor.datamining.util;

/** A fixed-size ordered group of values (missing class of the unused k-means result writer). */
public abstract class Tuple {

    public abstract int size();

    public abstract Object get(int index);
}
