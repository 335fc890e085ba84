/*
 * Ordered set of graph ports. It reports its length, returns one port by index and attaches a
 * deferred function, which yields another port set. Each of these holds the graph's lock around
 * the native call.
 */
package com.cymelia.i2s;

public class PortSetRef extends GraphObject {

	
	public PortSetRef(Graph graph, long handle) {
		super(graph, handle);
	}

	public PortSetRef addDeferred(Deferred func) throws GraphException, InvalidGraphException {
		return addDeferred(func, false);
	}
	public PortSetRef addDeferred(Deferred func, boolean countOnly) throws GraphException, InvalidGraphException {
		synchronized(getGraph()) {
			PortSetRef ref;
			// Registration happens before the native call and is not undone here when attaching
			// fails.
			getGraph().registerCallback(func);
			long result = addDeferred(getHandle(), func.getHandle(), countOnly);
			if (result == 0) {
				throwMessage();
				ref = null;
			} else {
				ref = new PortSetRef(getGraph(), result);
			}
			return ref;
		}
	}
	
	public int getLength() throws GraphException, InvalidGraphException {
		synchronized(getGraph()) {
			int result = getLength(getHandle());
			// -1 is the native error signal; if throwMessage does not throw, 0 is returned.
			if (result == -1) {
				throwMessage();
				result = 0;
			}
			return result;
		}
	}
	
	public PortRef get(int i) throws IndexOutOfBoundsException, GraphException, InvalidGraphException {
		synchronized(getGraph()) {
			long result = get(getHandle(), i);
			// A zero handle is reported as an out-of-range index, whatever the native cause.
			if (result == 0)
				throw new IndexOutOfBoundsException();
			return new PortRef(getGraph(), result);
		}
	}
	
	
	private native long addDeferred(long handle, long func, boolean countOnly);
	private native int getLength(long handle);
	private native long get(long handle, int i);
}
