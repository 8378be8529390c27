package com.prisario.music.model.soundclip.output;

import java.io.FileNotFoundException;
import java.io.OutputStream;

/**
 * Interface for representing the output of some process.
 */
public interface OutputTarget {

    /**
     * Creates an output stream on this target.
     */
    OutputStream createOutputStream() throws FileNotFoundException;

    /**
     * Signals that writing to the output stream has ended. This method closes
     * the stream and then either finalizes the result or, if writing failed,
     * discards it.
     */
    void commit(OutputStream out, boolean success);
}
