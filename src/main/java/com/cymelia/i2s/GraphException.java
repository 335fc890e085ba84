/*
 * Checked exception carrying the native graph error text or a graph-building rule that was broken.
 */
package com.cymelia.i2s;

/** Exception class for reporting graph exceptions.
 * @see Graph
 */
public class GraphException extends Exception {
    /** Constructs a new GraphException with an associated message text.
     * @param message Message text to be logged.
     */
    public GraphException(String message) {
        super(message);
    }
}
