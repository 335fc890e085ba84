/*
 * Pairs a native handle with the graph that issued it, and refuses to give out the handle once the
 * handle is zero or that graph has been released.
 */
package com.cymelia.i2s;

/** Base class for handling common graph operations by a graph object.
 * Graph objects hold a handle that belongs to a graph and become invalid once that graph
 * is released.
 */
public class GraphObject {
    private Graph graph;
    private long handle;

    GraphObject(Graph graph, long handle) {
        this.graph = graph;
        this.handle = handle;
    }

    void throwMessage() throws GraphException, InvalidGraphException {
        // Delegates to the owning graph, so the exception always reflects that graph's state and
        // last native message.
        graph.throwMessage();
    }

    Graph getGraph() {
        return graph;
    }

    long getHandle() throws InvalidGraphException {
        // This check is the guard that stops port references from a released graph being sent back
        // to native code.
        if (handle == 0L || graph.isReleased()) {
            throw new InvalidGraphException();
        }
        return handle;
    }
}
