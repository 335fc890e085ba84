/*
 * Owns a native loader handle, created after the native library is loaded, from which modules are
 * listed and opened. Modules keep a reference to their loader and hand their handles back through
 * releaseModule. release and finalize free the handle once and then zero it.
 */
package com.cymelia.i2s;

public class ModuleLoader {

	private long handle;

	public ModuleLoader() {
		Base.loadLibrary();
		this.handle = createModuleLoader();	
	}
	
	public synchronized void release() {
		finalize();
	}
	
	protected void finalize() {	
		if (handle!=0)
			freeModuleLoader(handle);
		this.handle = 0;
	}
	
	public synchronized boolean isReleased() {
		return (handle==0);
	}
	

    public String[] getModuleList() {
        // Passes a null bundle, the same as calling getModuleList(null).
        return getModuleList(this.handle, null);
    }
    public String[] getModuleList(String bundle) {
        return getModuleList(this.handle, bundle);
    }


	public Module getModule(String name) {
		// A zero handle means no module was opened; it is returned as null rather than thrown.
		long hdl = getModule(handle, name);
		return hdl==0 ? null : new Module(this, hdl);
	}
    
    void releaseModule(long mod) {
    	releaseModule(handle, mod);
    }

    private native void releaseModule(long loader, long module);
	private native long createModuleLoader();
	private native void freeModuleLoader(long loader);
	private native String[] getModuleList(long loader, String bundle);
	private native long getModule(long loader, String name);

}
