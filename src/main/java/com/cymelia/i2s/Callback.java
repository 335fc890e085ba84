/*
 * Owns a native block allocated when any subclass is constructed and frees it once when the object
 * is finalized, zeroing the handle so it is never freed twice.
 */
package com.cymelia.i2s;

/** Base for creating i2s system callbacks.
 */
public class Callback {
    private long handle = createBlock();

    protected void finalize() {
        if (handle != 0L) {
            freeBlock(handle);
            handle = 0L;
        }
    }

    /** Returns the handle of this instance.
     * @return Returns the handle.
     */
    public long getHandle() {
        return handle;
    }

    private native long createBlock();

    private native void freeBlock(long block);
}
