/*
 * Checks that a Gson with BooleanTypeAdapter registered for primitive boolean reads the server's
 * mixed flag forms: 1, "True", true and "1" become true, while 0, "false" and null become false.
 */
package com.bravibex.adapter;

import static org.junit.Assert.assertArrayEquals;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;

public class BooleanTypeAdapterTest {

    private static class Row {
        boolean a, b, c, d, e, f, g;
    }

    @Test
    public void readsTheServersFlagsAsBooleans() {
        Gson gson = new GsonBuilder().registerTypeAdapter(boolean.class, new BooleanTypeAdapter()).create();
        Row row = gson.fromJson("{\"a\":1,\"b\":0,\"c\":\"True\",\"d\":\"false\",\"e\":true,\"f\":\"1\",\"g\":null}", Row.class);
        assertArrayEquals(new boolean[]{true, false, true, false, true, true, false},
                new boolean[]{row.a, row.b, row.c, row.d, row.e, row.f, row.g});
    }
}
