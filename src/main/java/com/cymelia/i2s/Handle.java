package com.cymelia.i2s;

/** Interface for access to stored handle values.
 */
public interface Handle {
    /** Returns the stored handle.
     * @return The stored handle value.
     */
    public long getHandle();
}
