/*
 * Redirects System.out to an in-memory UTF-8 buffer from construction until close, for use in
 * try-with-resources blocks in tests.
 */
package com.dalrezo;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/**
 * Collects what is printed to System.out until closed.
 */
public class CapturedOut implements AutoCloseable {
    /**
     * This is read before the constructor swaps the stream, so close restores whatever was current
     * at creation. Nested captures must therefore close in reverse order.
     */
    private final PrintStream original = System.out;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public CapturedOut() {
        // Autoflush makes each println reach the buffer at once, so toString can be polled while
        // capture is still open.
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
    }

    @Override
    public String toString() {
        return buffer.toString(StandardCharsets.UTF_8);
    }

    @Override
    public void close() {
        System.setOut(original);
    }
}
