/*
 * Immutable holder of three values built only through of(); CustomerDao uses it to list each
 * dependent DAO with its linking column and data type.
 */
package org.welvovel.base.helper;

public final class Triplet<A, B, C> {
    private final A first;
    private final B second;
    private final C third;

    private Triplet(A first, B second, C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public static <A, B, C> Triplet<A, B, C> of(A first, B second, C third) {
        return new Triplet<>(first, second, third);
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }

    public C getThird() {
        return third;
    }
}
