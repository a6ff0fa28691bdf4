package lib.game.core.io;

import java.io.IOException;

import okio.BufferedSink;

/**
 * A buffered sink of bytes; close() flushes what is buffered.
 */
public class BufferSink {
    private final BufferedSink sink;

    BufferSink(BufferedSink sink) {
        this.sink = sink;
    }

    /** Writes everything left in the source and returns the number of bytes written. */
    public long writeAll(BufferSource source) throws IOException {
        return sink.writeAll(source.source);
    }

    public void close() throws IOException {
        sink.close();
    }
}
