/*
 * A two-value holder with final fields and value equality, usable in lists and hash-based
 * collections.
 */
package com.solrovia.nsaba.utils;

/** Two values that are equal when both parts are; the gallery's photos are (folder, file) pairs. */
public class Pair<F, S> {
    public final F first;
    public final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> Pair<A, B> create(A first, B second) {
        return new Pair<A, B>(first, second);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair<?, ?> p = (Pair<?, ?>) o;
        return equal(first, p.first) && equal(second, p.second);
    }

    /**
     * Null-aware comparison: two nulls are equal, and null never equals a value.
     */
    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Computes first*31 + second, with null counting as 0; Integers (0, 1) give 1 and (1, 0)
        // give 31, and equal pairs always hash alike.
        return (first == null ? 0 : first.hashCode()) * 31 + (second == null ? 0 : second.hashCode());
    }
}
