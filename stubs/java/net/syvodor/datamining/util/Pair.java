package net.syvodor.datamining.util;

/**
 * Two values, equal when both are equal; ordered by the first, then the second, when they are
 * Comparable (missing class of the unused k-means result writer).
 */
public final class Pair<A, B> extends Tuple implements Comparable<Pair<A, B>> {

    public final A fst;
    public final B snd;

    private Pair(A fst, B snd) {
        this.fst = fst;
        this.snd = snd;
    }

    public static <A, B> Pair<A, B> of(A fst, B snd) {
        return new Pair<>(fst, snd);
    }

    @Override
    public int size() {
        return 2;
    }

    @Override
    public Object get(int index) {
        if (index == 0) {
            return fst;
        } else if (index == 1) {
            return snd;
        }
        throw new IndexOutOfBoundsException("index " + index);
    }

    @Override
    @SuppressWarnings("unchecked")
    public int compareTo(Pair<A, B> other) {
        int result = ((Comparable<Object>) fst).compareTo(other.fst);
        return result != 0 ? result : ((Comparable<Object>) snd).compareTo(other.snd);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair<?, ?> other = (Pair<?, ?>) o;
        return java.util.Objects.equals(fst, other.fst) && java.util.Objects.equals(snd, other.snd);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(fst, snd);
    }

    @Override
    public String toString() {
        return "(" + fst + ", " + snd + ")";
    }
}
