// Stand-in for the runtime package's TableAdopter, written for this project from its callers.
package com.runtimeverification.rvmonitor.java.rt.tablebase;

public final class TableAdopter {
    private TableAdopter() {
    }

    /**
     * A mutable pair of values, stored under one key of an index map.
     */
    public static final class Tuple2<V1, V2> {
        private V1 value1;
        private V2 value2;

        public V1 getValue1() {
            return value1;
        }

        public V2 getValue2() {
            return value2;
        }

        public void setValue1(V1 value1) {
            this.value1 = value1;
        }

        public void setValue2(V2 value2) {
            this.value2 = value2;
        }
    }
}
