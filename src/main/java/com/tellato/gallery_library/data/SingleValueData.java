package com.tellato.gallery_library.data;

/**
 * A single number kept on the server as {"value": n}, such as the minimum app version.
 */
public class SingleValueData {
    private long value;

    public long getValue() {
        return value;
    }
}
