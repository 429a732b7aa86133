package com.google.b.b.a;

import java.io.Writer;

/**
 * The Writer that i hands to JsonWriter. i builds a tree and never writes text, so every call
 * fails.
 */
final class j extends Writer {
    @Override
    public void write(char[] buffer, int offset, int count) {
        throw new AssertionError();
    }

    @Override
    public void flush() {
        throw new AssertionError();
    }

    @Override
    public void close() {
        throw new AssertionError();
    }
}
