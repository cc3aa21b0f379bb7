/*
 * Converts restriction maps between enum form (Key to Value) and plain form (String to Integer),
 * in both directions. Unknown names or codes resolve to NONE, so neither conversion fails on an
 * unrecognised entry.
 */
package com.dalleria.touchen_mguard_4_0;

import java.util.HashMap;
import java.util.Map;

public class Restrict {

    public enum Key {
        NONE("none"),
        CAMERA("camera"),
        CAPTURE("capture"),
        RECORD("record"),
        MIC("mic");

        public final String value;

        Key(String value) {
            this.value = value;
        }

        /**
         * Scans every constant and compares the stored string. Null or unknown input gives NONE;
         * "mic" gives MIC, but "Mic" gives NONE because equals is case-sensitive.
         */
        public static Key getEnum(String value) {
            Key[] colEnums = Key.values();
            for (Key col : colEnums) {
                if (col.value.equals(value)) {
                    return col;
                }
            }
            return Key.NONE;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    public enum Value {
        NONE(0),
        ALLOW(1),
        DISALLOW(2);

        public final int value;

        Value(int value) {
            this.value = value;
        }

        /**
         * Same lookup by int code: 2 gives DISALLOW, while 7 or -1 gives NONE.
         */
        public static Value getEnum(int value) {
            Value[] colEnums = Value.values();
            for (Value col : colEnums) {
                if (col.value == value) {
                    return col;
                }
            }
            return Value.NONE;
        }

        @Override
        public String toString() {
            return String.valueOf(value);
        }
    }

    /**
     * A null or empty source yields a new empty map, not null. A null value is written as NONE's
     * code, 0.
     */
    public static Map<String, Integer> convertPrimitiveMap(Map<Key, Value> source) {
        Map<String, Integer> target = new HashMap<String, Integer>();
        if (source != null && source.size() > 0) {
            for (Key key : source.keySet()) {
                Value value = source.get(key);
                if (value == null) value = Value.NONE;
                target.put(key.value, value.value);
            }
        }
        return target;
    }

    public static Map<Key, Value> convertEnumMap(Map primitiveMap) {
        Map<Key, Value> target = new HashMap<Restrict.Key, Value>();
        if (primitiveMap != null && primitiveMap.size() > 0) {
            HashMap<String, Integer> source = (HashMap<String, Integer>) primitiveMap;
            for (String key : source.keySet()) {
                Integer value = source.get(key);
                if (value == null) value = Value.NONE.value;
                target.put(Key.getEnum(key), Value.getEnum(value));
            }
        }
        return target;
    }
}
