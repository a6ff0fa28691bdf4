package lib.game.core.io;

import java.io.IOException;

import okio.BufferedSource;

/**
 * A buffered source of bytes, read by {@link BufferSink#writeAll(BufferSource)}.
 */
public class BufferSource {
    final BufferedSource source;

    BufferSource(BufferedSource source) {
        this.source = source;
    }

    public void close() throws IOException {
        source.close();
    }
}
