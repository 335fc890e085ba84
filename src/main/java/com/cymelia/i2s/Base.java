/*
 * Loads the i2s-jni native library once per process and exposes the system's log level and named
 * global variables through static calls. Each public call loads the library first, because its
 * native method needs it.
 */
package com.cymelia.i2s;

/** Interface to the i2s system.
 * This class is provided to initialize the system and set global variables
 */
public class Base
{
	/**
	 * Set only after a successful load, so a failed load is retried on the next call.
	 */
	static private boolean library_loaded = false;

	private Base()
	{
	}

	/**
	 * Synchronized so that concurrent first calls load the library only once; a load failure is
	 * printed rather than thrown.
	 */
	static synchronized void loadLibrary()
	{
		if (!Base.library_loaded)
		{
			try
			{
				System.loadLibrary("i2s-jni");
				Base.library_loaded = true;
			}
			catch (UnsatisfiedLinkError ule)
			{
				ule.printStackTrace();
			}
		}
	}

    /** Set the log level for this instance of the i2s system.
     * @param log Log level.
     */
	public static void setLogger(int log)
	{
		loadLibrary();
		setLog(log);
	}

	/** Set a global variable.
	 * @param name Name of the variable.
	 * @param value Textual value for the variable being set.
	 */
	public static void setVariable(String name, String value)
	{
		loadLibrary();
		setVar(name, value);
	}

	/** Get a global variable.
	 * @param name Name of the variable.
	 * @return Returns the variable content.
	 */
	public static String getVariable(String name)
	{
		loadLibrary();
		return getVar(name);
	}

	private static native String getVar(String var);

	private static native void setLog(int level);

	private static native void setVar(String name, String value);
}
