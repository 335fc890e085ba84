/*
 * Checked exception declared by header and port accessors for invalid graphs.
 */
package com.cymelia.i2s;

public class InvalidGraphException extends Exception {

}
