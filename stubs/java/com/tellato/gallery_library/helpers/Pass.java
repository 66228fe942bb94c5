/*
 * Stand-in for the gallery library's decoder of hidden strings. It decodes nothing and puts no
 * plain text in their place: it hands back what it was given.
 */
package com.tellato.gallery_library.helpers;

public class Pass {
    public static String decrypt(String encoded) {
        return encoded;
    }
}
