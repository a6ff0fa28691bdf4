/*
 * Opens file sources and sinks through okio and wraps any okio source or sink in this package's
 * buffered types, whose constructors are package-private, so callers outside the package get them
 * only here.
 */
package lib.game.core.io;

import java.io.File;
import java.io.FileNotFoundException;

import okio.Okio;
import okio.Sink;
import okio.Source;

/**
 * File streams over okio, wrapped in the buffered BufferSource / BufferSink.
 */
public class IoUtils {

    public static Source source(File file) throws FileNotFoundException {
        return Okio.source(file);
    }

    public static Sink sink(File file) throws FileNotFoundException {
        return Okio.sink(file);
    }

    /**
     * Closing the returned BufferSource also closes the wrapped source, since okio's buffer closes
     * what it reads from.
     */
    public static BufferSource bufferSource(Source source) {
        return new BufferSource(Okio.buffer(source));
    }

    public static BufferSink bufferSink(Sink sink) {
        return new BufferSink(Okio.buffer(sink));
    }
}
