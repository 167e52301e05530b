/*
 * Lets a JSONObject go through Java serialization as a single string, its JSON text. On reading,
 * that text is parsed and each key is copied into the new instance.
 */
package com.ralrorio.baseproject.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;

/**
 * A JSONObject that is Serializable: it is written as its JSON text.
 */
public class SerializableJSONObject extends JSONObject implements Serializable {

    public SerializableJSONObject(String json) throws JSONException {
        super(json);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // JSONObject is not Serializable, so its no-argument constructor builds an empty object
        // here, and this loop fills it.
        try {
            JSONObject json = new JSONObject((String) in.readObject());
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                put(key, json.get(key));
            }
        } catch (JSONException e) {
            // readObject may only throw IOException or ClassNotFoundException, so parse errors are
            // wrapped.
            throw new IOException(e);
        }
    }
}
