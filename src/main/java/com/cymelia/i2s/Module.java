/*
 * Wraps a native module handle obtained from a ModuleLoader, exposes the module's metadata and
 * creates engines from it. Releasing hands the handle back to the loader and sets it to 0;
 * isReleased reports that state.
 */
package com.cymelia.i2s;

import java.util.Collection;
import java.util.Map;

public class Module {

	private long handle;
	private ModuleLoader loader;
	
	Module(ModuleLoader ldr, long handle) {
		this.handle = handle;
		this.loader = ldr;
	}
	
	/**
	 * Explicit release runs the same path as finalization, so the handle goes back to the loader
	 * only once. Later calls see handle 0 and do nothing.
	 */
	public synchronized void release() {
		finalize();
	}
	
	protected void finalize() {
		if (handle!=0) {
			loader.releaseModule(handle);
			this.loader = null;
		}
		this.handle = 0;
	}
	
	public synchronized boolean isReleased() {
		return (handle==0);
	}
	
	public String getName() {
		return getName(handle);
	}
	public String getBundle() {
		return getBundle(handle);		
	}
	public String getVersion() {
		return getVersion(handle);		
	}
	public String getDescription() {
		return getDescription(handle);		
	}
	public String[] getCategories() {
		return getCategories(handle);
	}
	public String[] getArguments() {
		return getArguments(handle);
	}
	public int getInputs() {
		return getInputs(handle);
	}
	public int getOutputs() {
		return getOutputs(handle);
	}
	
	
	@SuppressWarnings("rawtypes")
	private Map<String, Object> processArgs(Map<String, Object> args) throws EngineException {
		for (Object obj: args.values()) {
			if (obj != null && obj instanceof Collection) {
				Class cls = null;
				for(Object lobj: (Collection)obj) {
					if (lobj != null) {
						if (cls == null) {
							cls = lobj.getClass();
						} else if (!cls.isInstance(lobj)) {
							throw new EngineException("All objects in a Collection must be the of the same type.");
						}
					}
				}
			}
		}
		return args;
	}
	public Engine createEngine(Map<String, Object> args) throws EngineException {
		// A zero handle from native code signals failure and becomes an EngineException.
		long hdl = createEngine(handle, processArgs(args));
		if (hdl == 0)
			throw new EngineException("An undefined error occured during engine initialization.");
		else
			return new Engine(this, hdl);
	}
		
	private native String getName(long handle);
	private native String getBundle(long handle);
	private native String getVersion(long handle);
	private native String getDescription(long handle);
	private native String[] getCategories(long handle);
	private native String[] getArguments(long handle);
	private native int getInputs(long handle);
	private native int getOutputs(long handle);	
	private native long createEngine(long handle, Map<String, Object> args);

}
