/*
 * Fails write, flush and close alike with AssertionError, so any text output routed through
 * JsonTreeWriter's Writer stops at once.
 */
package com.google.b.b.a;

import java.io.Writer;

/**
 * The Writer that JsonTreeWriter hands to JsonWriter. JsonTreeWriter builds a tree and never
 * writes text, so every call fails.
 */
final class UnwritableWriter extends Writer {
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
