package com.evtavio.elmedor.v2;

/**
 * Small value tuples used by the v2 screens.
 */
public class Tuples {
    /**
     * Two values kept together, e.g. a code and the label shown for it.
     */
    public static class Pair<A, B> {
        /**
         * Fields are final, but the values are kept as passed, not copied.
         */
        private final A first;
        private final B second;

        /**
         * Either value may be null.
         */
        public Pair(A first, B second) {
            this.first = first;
            this.second = second;
        }

        public A getFirst() {
            return first;
        }

        public B getSecond() {
            return second;
        }
    }
}
