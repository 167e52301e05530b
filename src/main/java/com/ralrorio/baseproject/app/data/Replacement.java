package com.ralrorio.baseproject.app.data;

/**
 * A fragment of a key that PropertyManager.replace() resolves; length follows the key's length.
 */
public class Replacement {

    public String key;
    public int length;

    public Replacement(String key) {
        this.key = key;
        this.length = key.length();
    }

    /**
     * The length is recomputed after every replacement, so it always equals the key's length.
     */
    public void replace(String target, String value) {
        key = key.replace(target, value);
        length = key.length();
    }
}
