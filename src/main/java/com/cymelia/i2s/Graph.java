/*
 * Builds and runs a native processing graph in which engines, readers and writers are added as
 * nodes joined by port and port-set references. A top-level graph owns its native handle and keeps
 * every Callback found in node arguments, readers and writers. execute registers them all with the
 * native side, runs the graph, then always unregisters them and releases the graph, so each graph
 * runs once. A subgraph wraps a handle passed to invokeDeferred, forwards its callbacks to its
 * master and never frees its handle.
 */
package com.cymelia.i2s;

import java.util.Collection;
import java.util.Map;
import java.util.Vector;

/** Interface to the i2s system.
 * This class is the main interface for building callback functions and graph processing
 * operations.
 */
public class Graph {
    /**
     * Callbacks to register at execute time; null for subgraphs, which store theirs on the master.
     */
    private Vector<Callback> callbacks;
    private long handle;
    /**
     * Null for a top-level graph; set only for subgraphs created in invokeDeferred.
     */
    private Graph master;

    /** Default constructor for a new graph object.
     */
    public Graph() {
        // The library must be loaded before the native createGraph call; passing null requests a
        // graph with no options.
        Base.loadLibrary();
        this.master = null;
        this.callbacks = new Vector<Callback>();
        this.handle = createGraph(null);
    }

    /** Alternate constructor for a graph object.
     * @param options Initializer map for this instance.
     */
    public Graph(Map<String,Object> options) {
        Base.loadLibrary();
        this.master = null;
        this.callbacks = new Vector<Callback>();
        this.handle = createGraph(options);
    }
    
    /**
     * Wraps an existing native handle without loading the library or creating a callback list.
     */
    private Graph(Graph master, long graphHandle) {
        this.master = master;
        this.callbacks = null;
        this.handle = graphHandle;
    }

    /** Release the graph from the i2s.
     */
    public synchronized void release() {
        finalize();
    }

    protected void finalize() {
        // Only a top-level graph frees its native graph, but both kinds zero the handle, so
        // isReleased becomes true and later calls throw InvalidGraphException.
        if (handle != 0L && master == null) {
            freeGraph(handle);
        }
        handle = 0L;
    }

    /** Checks to see if the object has been release already.
     * @return Returns a Boolean value.  The value is <code>true</code> if the object has been
     *       release through a completed graph execution or a call to the
     *       <code>release()</code> method.
     */
    public synchronized boolean isReleased() {
        return handle == 0L;
    }

    /**
     * A subgraph registers the callback with the master's native graph at once and adds it to the
     * master's list, so the master's execute unregisters it later. A top-level graph only records
     * it and waits for execute to register it.
     */
    void registerCallback(Callback cb) throws GraphException {
        if (master != null) {
            if (master.registerCallback(master.handle, cb, cb.getHandle())) {
                throw new GraphException("Attempted to use a callback already in use by another graph.");
            }
            master.callbacks.add(cb);
        } else {
            callbacks.add(cb);
        }
    }

    /**
     * Called with native handles for the subgraph and its input set. It returns the handle of the
     * port set produced by eval, or 0 when eval returns null or fails. Any Exception is not
     * rethrown; its message is passed to the native side through throwMessage on this graph's
     * handle.
     */
    long invokeDeferred(Deferred func, long graphHandle, long inputs) {
        long result = 0;
        try {
            Graph subgraph = new Graph(this, graphHandle);
            PortSetRef ref = func.eval(subgraph, new PortSetRef(subgraph, inputs));
            if (ref != null)
            {
              result = ref.getHandle();
            }
        } catch (Exception e) {
            throwMessage(handle, e.getMessage());
        }
        return result;
    }

    /**
     * Never returns normally: it throws InvalidGraphException for a released graph, otherwise a
     * GraphException carrying the native error message.
     */
    void throwMessage() throws GraphException, InvalidGraphException {
        if (handle == 0L) {
            throw new InvalidGraphException();
        } else {
            throw new GraphException(getMessage(handle));
        }
    }

    /** Add an instance of an engine to this graph object.
     * @param engine Name of the engine operation to be added.
     * @param args Initializer map for this instance.  The objects should be of the types
     *        specified by the engine (e.g., no Double value expected, but String is given).
     * @return Returns a port of an object that contains the engine's outputs.
     * @throws GraphException GraphException is thrown when errors occurs adding the engine to
     *         the graph.
     * @throws InvalidGraphException InvalidGraphException is thrown if anything is attempted on
     *         a graph that is already released.
     */
    public synchronized PortSetRef addNode(String engine, Map<String,Object> args)
                throws GraphException, InvalidGraphException {
        // Same as the port-set overload with no inputs.
        return addNode(engine, args, (PortSetRef)null);
    }

    /**
     * Registers every Callback found directly among the argument values or inside Collection
     * values. Collections must hold one type, set by the first non-null element and checked with
     * isInstance, so subclasses pass: [1, 2] is accepted, while [1, "a"] throws. Null values and
     * elements are skipped, and callbacks seen before a failure stay registered.
     */
    private void processArgs(Map<String,Object> args) throws GraphException {
        for (Object obj : args.values()) {
            if (obj != null) {
                if (obj instanceof Callback) {
                    registerCallback((Callback) obj);
                }
                if (obj instanceof Collection<?>) {
                    Class<?> first = null;
                    for (Object lobj : (Collection<?>) obj) {
                        if (lobj != null) {
                            if (first == null) {
                                first = lobj.getClass();
                            } else if (!first.isInstance(lobj)) {
                                throw new GraphException("All objects in a Collection must be the of the same type.");
                            }
                            if (lobj instanceof Callback) {
                                registerCallback((Callback)lobj);
                            }
                        }
                    }
                }
            }
        }
    }

    /** Add an instance of an engine to this graph object.
     * @param engine Name of the engine operation to be added.
     * @param args Initializer map for this instance.  The objects should be of the types
     *        specified by the engine (e.g., no Double value expected, but String is given).
     * @param inputs Port set of inputs for this new engine, or null for none.
     * @return Returns a port of an object that contains the engine's outputs.
     * @throws GraphException GraphException is thrown when errors occurs adding the engine to
     *         the graph.
     * @throws InvalidGraphException InvalidGraphException is thrown if anything is attempted on
     *         a graph that is already released.
     */
    public synchronized PortSetRef addNode(String engine, Map<String,Object> args,
                PortSetRef inputs) throws GraphException, InvalidGraphException {
        if (handle == 0L) {
            throw new InvalidGraphException();
        }
        // Callbacks are recorded before the native call, so they stay in the list even if the node
        // itself is rejected.
        processArgs(args);
        // A null port set is sent as handle 0, meaning no inputs; otherwise getHandle throws if
        // the port set's graph has been released.
        long setHandle = inputs == null ? 0L : inputs.getHandle();
        long result = addNode(handle, engine, args, setHandle);
        // The native addNode signals failure with a zero handle, and the graph's last error
        // message is reported.
        if (result == 0) {
            throw new GraphException(getMessage(handle));
        }
        return new PortSetRef(this, result);
    }

    /** Add an instance of an engine to this graph object.
     * @param engine Name of the engine operation to be added.
     * @param args Initializer map for this instance.  The objects should be of the types
     *        specified by the engine (e.g., no Double value expected, but String is given).
     * @param inputs Collection of input ports to be mapped as inputs to this new engine.
     * @return Returns a port of an object that contains the engine's outputs.
     * @throws GraphException GraphException is thrown when errors occurs adding the engine to
     *         the graph.
     * @throws InvalidGraphException InvalidGraphException is thrown if anything is attempted on
     *         a graph that is already release.
     */
    public synchronized PortSetRef addNode(String engine, Map<String,Object> args,
                PortRef... inputs) throws GraphException, InvalidGraphException {
        if (handle == 0L) {
            throw new InvalidGraphException();
        }
        // Port handles are collected before the arguments are processed, so a stale port fails
        // before any callback is registered.
        long[] in = new long[inputs.length];
        for (int i = 0; i < inputs.length; i++) {
            in[i] = inputs[i].getHandle();
        }
        processArgs(args);
        long result = addNode(handle, engine, args, in);
        if (result == 0) {
            throw new GraphException(getMessage(handle));
        }
        return new PortSetRef(this, result);
    }

    /** Add an instance of an image reader to the graph.
     * @param reader Image reader to be added to the callback.
     * @return Returns a port reference to image output from the reader.
     * @throws GraphException GraphException is thrown when the reader cannot be added.
     */
    public synchronized PortRef addReader(ImageReader reader)
                throws GraphException, InvalidGraphException {
        if (handle == 0L) {
            throw new InvalidGraphException();
        }
        // Registration happens before the native add, so a rejected reader remains in the callback
        // list.
        registerCallback(reader);
        long result = addImageReader(handle, reader.getHandle());
        if (result == 0L) {
            throw new GraphException(getMessage(handle));
        }
        return new PortRef(this, result);
    }

    /** Add an instance of an image writer to the graph.
     * @param writer Image writer to be added to this callback.
     * @param input Port output reference to the image data.
     * @throws GraphException GraphException is thrown when the writer cannot be added.
     */
    public synchronized void addWriter(ImageWriter writer, PortRef input)
                throws GraphException, InvalidGraphException {
        if (handle == 0L) {
            throw new InvalidGraphException();
        }
        registerCallback(writer);
        // Unlike the add calls that return handles, the writer adds return true on failure.
        if (addImageWriter(handle, writer.getHandle(), input.getHandle())) {
            throw new GraphException(getMessage(handle));
        }
    }

    /** Add an instance of an info reader to the graph.
     * @param reader Info reader to be added to the callback.
     * @return Returns a port reference to info output from the reader.
     * @throws GraphException GraphException is thrown when the reader cannot be added.
     */
    public synchronized PortRef addReader(InfoReader reader)
               throws GraphException, InvalidGraphException {
        if (handle == 0L) {
            throw new InvalidGraphException();
        }
        // The info reader and writer follow the same pattern as the image reader and writer above.
        registerCallback(reader);
        long result = addInfoReader(handle, reader.getHandle());
        if (result == 0L) {
            throw new GraphException(getMessage(handle));
        }
        return new PortRef(this, result);
    }

    /** Add an instance of an metadata writer to the graph.
     * @param writer Info writer to be added to this callback.
     * @param input Port output reference to the info metadata.
     * @throws GraphException GraphException is thrown when the writer cannot be added.
     */
    public synchronized void addWriter(InfoWriter writer, PortRef input)
                throws GraphException, InvalidGraphException {
        if (handle == 0L) {
            throw new InvalidGraphException();
        }
        registerCallback(writer);
        if (addInfoWriter(handle, writer.getHandle(), input.getHandle())) {
            throw new GraphException(getMessage(handle));
        }
    }

    /** Creates a new PortSet reference from a collection of input ports.
     * @param inputs Array of inputs for this PortSet.
     * @return Returns a new reference to the PortSet values.
     * @throws GraphException GraphException is thrown when the port set cannot be created.
     */
    public synchronized PortSetRef createPortSet(PortRef... inputs)
                throws GraphException, InvalidGraphException {
        if (handle == 0L) {
            throw new InvalidGraphException();
        }
        // An empty argument list yields an empty handle array, which is passed to the native
        // createPortSet as it is.
        long[] in = new long[inputs.length];
        for (int i = 0; i < inputs.length; i++) {
            in[i] = inputs[i].getHandle();
        }
        long result = createPortSet(handle, in);
        if (result == 0) {
            throw new GraphException(getMessage(handle));
        }
        return new PortSetRef(this, result);
    }

    /** Execute the graph and evaluate it.  The graph is released afterwards.
     * @throws GraphException GraphException is thrown when the execution fails.
     * @throws InvalidGraphException InvalidGraphException is thrown if anything is attempted on
     *         a graph that is already release.
     */
    public synchronized void execute() throws GraphException, InvalidGraphException {
        if (handle == 0L) {
            throw new InvalidGraphException();
        }
        try {
            for (Callback cb : callbacks) {
                // A true result means the native side reports the callback as already bound to
                // another graph.
                if (registerCallback(handle, cb, cb.getHandle())) {
                    throw new GraphException("Attempted to use a callback already in use by another graph.");
                }
            }
            // Failure is again signalled by true, with the detail taken from the native error
            // message.
            if (execute(handle)) {
                throw new GraphException(getMessage(handle));
            }
        } finally {
            // The finally block runs on success and on failure, unregistering every recorded
            // callback, even those the loop never reached. It then releases the graph, so a second
            // execute throws InvalidGraphException.
            for (Callback cb : callbacks) {
                unregisterCallback(cb.getHandle());
            }
            this.release();
        }
    }

    private native long createGraph(Map<String,Object> options);

    private native void freeGraph(long handle);

    /**
     * The true result is what both registration paths report as the callback already being in use
     * by another graph.
     */
    private native boolean registerCallback(long handle, Callback cb, long cbHandle);

    private native void unregisterCallback(long cbHandle);

    private native void throwMessage(long handle, String message);

    private native String getMessage(long handle);

    private native long addImageReader(long handle, long reader);

    private native boolean addImageWriter(long handle, long writer, long output);

    private native long addInfoReader(long handle, long reader);

    private native boolean addInfoWriter(long handle, long writer, long output);

    /**
     * Both native addNode forms return 0 on failure, and callers then read getMessage.
     */
    private native long addNode(long handle, String engine, Map<String,Object> args, long port);

    private native long addNode(long handle, String engine, Map<String,Object> args, long[] inputs);

    private native long createPortSet(long handle, long[] inputs);

    private native boolean execute(long handle);
}
