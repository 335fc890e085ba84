/*
 * Port of a graph that can take a deferred function or report its header. Each call holds the
 * graph object's lock around the native call, and a zero native result leads to throwMessage.
 */
package com.cymelia.i2s;

public class PortRef extends GraphObject {
	
	PortRef(Graph graph, long handle) {
		super(graph, handle);
	}	
	
	public PortSetRef addDeferred(Deferred func) throws GraphException, InvalidGraphException {
		synchronized(getGraph()) {
			PortSetRef ref;
			// The callback is registered with the graph before the native call and is not
			// unregistered here if attaching fails.
			getGraph().registerCallback(func);
			long result = addDeferred(getHandle(), func.getHandle());
			if (result == 0) {
				throwMessage();
				// Reached only if throwMessage returns without throwing.
				ref = null;
			} else {
				ref = new PortSetRef(getGraph(), result);
			}
			return ref;
		}
	}

	public Header getHeader() throws GraphException, InvalidGraphException {
		synchronized(getGraph()) {
			Header header;
			long result = getHeader(getHandle());
			if (result == 0) {
				throwMessage();
				header = null;
			} else {
				header = new Header(getGraph(), result);
			}
			return header;
		}
	}
	
	private native long addDeferred(long handle, long func);

	private native long getHeader(long handle);
}
