/*
 * Checked exception whose message is the native engine's error text from Engine.execute.
 */
package com.cymelia.i2s;

/** Exception class for reporting engine execution errors.
 */
public class EngineException extends Exception {
    /** Constructs a new EngineException object with an associated message text.
     * @param message Message to be processed.
     */
    public EngineException(String message) {
        super(message);
    }
}
