package com.s.strings;

/** Shared state of the string decoding in the library parts; callers hold lock while they use seed and position. */
public final class StringDecoder {

    public static final Object lock = new Object();

    public static int seed;

    public static int position;

    private StringDecoder() {
    }
}
