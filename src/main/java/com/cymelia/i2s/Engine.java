/*
 * Holds one engine handle from a Module and collects input and output objects by port index before
 * running it natively. setInput and setOutput grow the slot arrays as needed, and execute passes
 * both arrays to the native engine in one call. release or finalization frees the handle, after
 * which isReleased reports true.
 */
package com.cymelia.i2s;

import java.nio.Buffer;

/** Provides access to individual engines within the i2s system.
 * Inputs and outputs are set per port index and passed to the native engine on execution.
 */
public class Engine {
    /**
     * A zero handle means the engine has been released.
     */
    private long handle;
    private Object[] inputChunks;
    private Object[] outputChunks;
    /**
     * Holds a reference to the module the engine came from until release.
     */
    private Module module;

    /**
     * Package-private: engines are created only from within this package, with a handle already
     * allocated.
     */
    Engine(Module module, long handle) {
        this.handle = handle;
        this.module = module;
        this.outputChunks = null;
        this.inputChunks = null;
    }

    /** Performs the <code>finalize()</code> method.  This is an optional method; finalization
     * is automatically invoked by the Garbage Collector.
     */
    public synchronized void release() {
        // Synchronized, and idempotent because finalize checks for a zero handle first.
        finalize();
    }

    protected void finalize() {
        if (handle != 0L) {
            releaseEngine(handle);
            module = null;
        }
        handle = 0L;
    }

    /** Checks to see if the object has been release already.
     * @return Returns a Boolean value.  The value is <code>true</code> if the object has been
     *       released through a call to the <code>release()</code> method.
     */
    public synchronized boolean isReleased() {
        return handle == 0L;
    }

    /**
     * Grows the array to exactly index + 1 slots and keeps the old entries. Setting index 3 when
     * the length is 2 gives length 4 with slot 2 null. Slots never set stay null, and a negative
     * index fails with an exception.
     */
    private void resizeInput(int index) {
        if (inputChunks == null) {
            inputChunks = new Object[index + 1];
        } else if (index >= inputChunks.length) {
            Object[] tmp = new Object[index + 1];
            for (int idx = 0; idx < inputChunks.length; idx++) {
                tmp[idx] = inputChunks[idx];
            }
            inputChunks = tmp;
        }
    }

    /**
     * Same growth rule as resizeInput, applied to the output slots.
     */
    private void resizeOutput(int index) {
        if (outputChunks == null) {
            outputChunks = new Object[index + 1];
        } else if (index >= outputChunks.length) {
            Object[] tmp = new Object[index + 1];
            for (int idx = 0; idx < outputChunks.length; idx++) {
                tmp[idx] = outputChunks[idx];
            }
            outputChunks = tmp;
        }
    }

    /** Set an input for a specified byte array port.
     * @param index Index of data being sent in as input.
     * @param data Byte array of data.
     */
    public void setInput(int index, byte[] data) {
        resizeInput(index);
        // Overwrites any earlier object at the same index; the array is stored, not copied.
        inputChunks[index] = data;
    }

    /** Set an input for a specified int array port.
     * @param index Index of data being sent in as input.
     * @param data Array of int values.
     */
    public void setInput(int index, int[] data) {
        // The int, double and Buffer overloads differ only in the element type they store, and all
        // of them share the one Object slot array.
        resizeInput(index);
        inputChunks[index] = data;
    }

    /** Set an input for a specified double array port.
     * @param index Index of data being sent in as input.
     * @param data Array of double values.
     */
    public void setInput(int index, double[] data) {
        resizeInput(index);
        inputChunks[index] = data;
    }

    /** Set an input for a specified Buffer port.
     * @param index Index of data being sent in as input.
     * @param data Buffer object for the corresponding port.
     */
    public void setInput(int index, Buffer data) {
        resizeInput(index);
        inputChunks[index] = data;
    }

    /** Set an output for a specified byte array port.
     * @param index Index of data being sent in as output.
     * @param data Byte array of data.
     */
    public void setOutput(int index, byte[] data) {
        resizeOutput(index);
        // Output objects are handed to the native engine as they are, so any results appear in
        // these caller-owned arrays or buffers.
        outputChunks[index] = data;
    }

    /** Set an output for a specified int array port.
     * @param index Index of data being sent in as output.
     * @param data Array of int values.
     */
    public void setOutput(int index, int[] data) {
        resizeOutput(index);
        outputChunks[index] = data;
    }

    /** Set an output for a specified double array port.
     * @param index Index of data being sent in as output.
     * @param data Array of double values.
     */
    public void setOutput(int index, double[] data) {
        resizeOutput(index);
        outputChunks[index] = data;
    }

    /** Set an output for a specified Buffer port.
     * @param index Index of data being sent in as output.
     * @param data Buffer object for the corresponding port.
     */
    public void setOutput(int index, Buffer data) {
        resizeOutput(index);
        outputChunks[index] = data;
    }

    /** Perform an execution of the engine to data.
     * @throws EngineException EngineException is thrown on errors during execution.
     */
    public void execute() throws EngineException {
        // The native call returns true on failure, and the engine's own message text becomes the
        // exception. Either array is null if nothing was ever set for it.
        if (execute(handle, inputChunks, outputChunks)) {
            throw new EngineException(getMessage(handle));
        }
    }

    private native void releaseEngine(long handle);

    private native boolean execute(long handle, Object[] inputs, Object[] outputs);

    private native String getMessage(long handle);
}
