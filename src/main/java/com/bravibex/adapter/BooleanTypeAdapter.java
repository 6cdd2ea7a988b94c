/*
 * A Gson type adapter that reads the server's several flag encodings into a Boolean and writes
 * plain JSON booleans back.
 */
package com.bravibex.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads the server's flags as boolean: true/false, 0/1, "true"/"false" in any case, "1"/"0".
 */
public class BooleanTypeAdapter extends TypeAdapter<Boolean> {

    @Override
    public void write(JsonWriter out, Boolean value) throws IOException {
        out.value(value);
    }

    @Override
    public Boolean read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        switch (token) {
            case BOOLEAN:
                return in.nextBoolean();
            case NUMBER:
                // Any non-zero integer reads as true, e.g. 2 gives true and 0 gives false.
                return in.nextInt() != 0;
            case STRING:
                String text = in.nextString();
                // Any other text, e.g. "yes" or "2", reads as false.
                return text.equalsIgnoreCase("true") || text.equals("1");
            default:
                // A JSON null or any other token is consumed so the reader stays in step, and is
                // read as false.
                in.skipValue();
                return false;
        }
    }
}
