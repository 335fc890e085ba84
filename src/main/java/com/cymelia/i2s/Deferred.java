package com.cymelia.i2s;

/** Base for creating i2s system deferred code callbacks.
 * By using this interface, developers can extend the i2s system with Java code.
 */
public abstract class Deferred extends Callback {
    /** Called when it is time to evaluate the deferred data.
     * @param graph Instance of the core system running this callback.
     * @param inputs Collection of input port references for this instance.
     * @return Returns a port set reference from the user's operation.
     * @throws GraphException Implementations should throw a GraphException to their caller if
     *         there is an error processing the input port sets.
     * @throws InvalidGraphException This exception should be thrown if the graph provided is
     *         broken.
     */
    public abstract PortSetRef eval(Graph graph, PortSetRef inputs) throws GraphException, InvalidGraphException;
}
