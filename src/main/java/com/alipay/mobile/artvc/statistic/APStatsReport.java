package com.alipay.mobile.artvc.statistic;

/**
 * Holder of the name/value pairs taken over from the engine's stats reports.
 */
public class APStatsReport {

    public static class Value {
        public final String name;
        public final String value;

        public Value(String name, String value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public String toString() {
            return "[" + name + ": " + value + "]";
        }
    }
}
