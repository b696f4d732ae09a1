/*
 * Checked I/O exception subtype that carries only a message, with no cause.
 */
package app.fitness.codes;

import java.io.IOException;

public final class JsonStreamException extends IOException {

    public JsonStreamException(String message) {
        super(message);
    }
}
