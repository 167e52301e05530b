package com.ralrorio.baseproject.app.data;

/**
 * A fragment of a key that PropertyManager.replace() resolves; lenght follows the key's length.
 */
public class Replacement {

    public String key;
    public int lenght;

    public Replacement(String key) {
        this.key = key;
        this.lenght = key.length();
    }

    public void replace(String target, String value) {
        key = key.replace(target, value);
        lenght = key.length();
    }
}
