/*
 * Checks that Restrict converts restriction maps between enum keys and values and lowercase name
 * keys with int codes, in both directions. It also checks how null values, unknown names, unknown
 * codes and null maps are handled.
 */
package com.dalleria.touchen_mguard_4_0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class RestrictTest {

    @Test
    public void mapsConvertBothWays() {
        Map<Restrict.Key, Restrict.Value> enums = new HashMap<>();
        enums.put(Restrict.Key.CAMERA, Restrict.Value.DISALLOW);
        enums.put(Restrict.Key.RECORD, Restrict.Value.ALLOW);
        Map<String, Integer> primitives = Restrict.convertPrimitiveMap(enums);
        // The expected map shows the encoding: each key becomes its lowercase name, DISALLOW
        // becomes 2 and ALLOW becomes 1.
        assertEquals(Map.of("camera", 2, "record", 1), primitives);
        assertEquals(enums, Restrict.convertEnumMap(new HashMap<>(primitives)));
    }

    @Test
    public void nullValuesAndUnknownKeysBecomeNone() {
        Map<Restrict.Key, Restrict.Value> enums = new HashMap<>();
        enums.put(Restrict.Key.MIC, null);
        // A null value is written as code 0.
        assertEquals(Map.of("mic", 0), Restrict.convertPrimitiveMap(enums));

        HashMap<String, Integer> primitives = new HashMap<>();
        primitives.put("wifi", 2);
        primitives.put("capture", null);
        primitives.put("camera", 9);
        Map<Restrict.Key, Restrict.Value> expected = new HashMap<>();
        expected.put(Restrict.Key.NONE, Restrict.Value.DISALLOW);
        expected.put(Restrict.Key.CAPTURE, Restrict.Value.NONE);
        expected.put(Restrict.Key.CAMERA, Restrict.Value.NONE);
        // "wifi" is not a known key name, so it becomes Key.NONE and keeps its value, with 2
        // giving DISALLOW. A null value and the unknown code 9 both become Value.NONE.
        assertEquals(expected, Restrict.convertEnumMap(primitives));
        // Null input in either direction gives an empty map rather than an exception.
        assertTrue(Restrict.convertPrimitiveMap(null).isEmpty());
        assertTrue(Restrict.convertEnumMap(null).isEmpty());
    }
}
