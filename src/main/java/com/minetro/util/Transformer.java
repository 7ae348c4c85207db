package com.minetro.util;

/**
 * Stand-in for the lists' line transform. The real encoding of the published lists is hidden from
 * readers and is not rebuilt here: the shipped lists are plain, and each line passes through as it
 * is.
 */
public class Transformer {
    private static Transformer instance;
    private final int mode;

    private Transformer(int mode) {
        this.mode = mode;
    }

    public static Transformer getInstance(int mode) {
        if (instance == null || instance.mode != mode) {
            instance = new Transformer(mode);
        }
        return instance;
    }

    public String transform(String line) {
        return line;
    }
}
