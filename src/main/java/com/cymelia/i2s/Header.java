/*
 * Wraps a native header handle owned by a graph and reports its data layout: type, dimensions,
 * part counts, per-part bit depth and number format, interleave, byte order, alignment and chunk
 * sizes. Each public getter passes the inherited handle to a private native method of the same
 * name. Free-form metadata is read as labelled fields grouped in sections. Each field is addressed
 * by section, label and occurrence index. getFilters and getPhotometry are built on getField.
 */
package com.cymelia.i2s;

import java.nio.ByteOrder;
import java.util.LinkedList;
import java.util.List;

public class Header extends GraphObject {
	
	Header(Graph graph, long handle) {
		super(graph, handle);
	}
	
	public Type getType() throws InvalidGraphException {
		return getType(getHandle());
	}
	public int  getDimensions() throws InvalidGraphException {
		return getDimensions(getHandle());
	}
	/**
	 * i selects which dimension's extent is returned; it goes straight to native code with no
	 * bounds check here.
	 */
	public int  getSize(int i) throws InvalidGraphException {
		return getSize(getHandle(), i);
	}
	
	public int  getImageParts() throws InvalidGraphException {
		return getImageParts(getHandle());
	}
	public int  getMaskParts() throws InvalidGraphException {
		return getMaskParts(getHandle());
	}
	public int  getOmegaParts() throws InvalidGraphException {
		return getOmegaParts(getHandle());
	}
	
	/**
	 * part is passed to native code as the plane index, so the same numbering applies to getBits,
	 * getBytes and getFormat.
	 */
	public int  getBits(int part) throws InvalidGraphException {
		return getBits(getHandle(), part);
	}
	public int  getBytes(int part) throws InvalidGraphException {
		return getBytes(getHandle(), part);
	}
	public DataFormat getFormat(int part) throws InvalidGraphException {
		return getFormat(getHandle(), part);
	}
	public Interleave getInterleave() throws InvalidGraphException {
		return getInterleave(getHandle());
	}
	public ByteOrder  getOrder() throws InvalidGraphException {
		return getOrder(getHandle());
	}
	public int  getAlignment() throws InvalidGraphException {
		return getAlignment(getHandle());
	}
	public int  getMinimumChunkSize() throws InvalidGraphException {
		return getMinimumChunkSize(getHandle());
	}
	public int  getPreferredChunkSize() throws InvalidGraphException {
		return getPreferredChunkSize(getHandle());
	}
	


	
	/**
	 * Immutable pair of a filter name and its optional parameter text. The parameter is null when
	 * no parenthesized argument follows the name. Being an inner class, each instance is tied to a
	 * Header.
	 */
	public class Filter {
		private final String name;
		private final String param;
		Filter(String name, String param) {
			this.name = name;
			this.param = param;
		}
		public String getName() {
			return name;
		}
		public String getParameter() {
			return param;
		}
	}

	/**
	 * Parses the first occurrence of the compressors field in the Compression section into
	 * filters, in order. "zlib(level 9) lzw" yields zlib with parameter "level 9", then lzw with
	 * null. Nested parentheses stay inside the parameter, so "f(a(b))" gives parameter "a(b)". An
	 * absent field gives an empty list.
	 */
	public List<Filter> getFilters() throws InvalidGraphException {
		List<Filter> filters = new LinkedList<Filter>();
		String val = getField("Compression", "compressors", 0);
		
		if (val != null) {
			int start;
			char[] raw           = val.toCharArray();
			for (int i = 0; i<raw.length; i++) {
				// Skip leading white space characters
				for ( ; i<raw.length && (raw[i] == ' ' || raw[i] == '\t'); i++);
				start=i;
				// Traverse name
				for ( ; i<raw.length && (raw[i] != ' ' && raw[i] != '\t' && raw[i] != '('); i++);
				// An opening parenthesis with no name before it leaves start equal to i. No filter
				// is added, and the outer loop moves past that character.
				if (start != i) {
					String name       = new String(raw, start, i-start);
					String par        = null;
					
					// Skip further white space characters
					for ( ; i<raw.length && (raw[i] == ' ' || raw[i] == '\t'); i++);
					if (i<raw.length && raw[i]=='(') {
						i++;
						start = i;
						// brackets counts nested '(' inside the parameter, so the ')' closing an
						// inner group does not end it. An unmatched '(' runs the parameter to the
						// end of the text.
						int brackets = 0;
						for ( ; i<raw.length && (brackets!=0 || raw[i]!=')'); i++) {
							if (raw[i]=='(')
								brackets++;
							if (raw[i]==')')
								brackets--;
						}
						par = new String(raw, start, i-start);
						// Steps past the closing parenthesis.
						i++;
					} else {
						// Step back so the outer loop's i++ lands on the next name.
						i--;
					}
					
					filters.add(new Filter(name, par));					
				}
			}
		}
		return filters;
	}
	
	/**
	 * The photometry name is stored as an ordinary field; only its first occurrence is read.
	 */
	public String getPhotometry() throws InvalidGraphException {
		return getField("Photometry", "name", 0);
	}
	
	public List<String> getFieldSections() throws InvalidGraphException {
		return getFieldSections(getHandle());
	}
	
	public List<String> getFieldSectionLabels(String section) throws InvalidGraphException {
		return getFieldSectionLabels(getHandle(), section);
	}
	
	/**
	 * occ picks which occurrence of a repeated label to read; getFilters and getPhotometry use 0
	 * for the first.
	 */
	public String getField(String section, String label, int occ) throws InvalidGraphException {
		return getField(getHandle(), section, label, occ);
	}
	
	/**
	 * Uses the same addressing as getField but returns the raw bytes of the value.
	 */
	public byte[] getFieldData(String section, String label, int occ) throws InvalidGraphException {
		return getFieldData(getHandle(), section, label, occ);
	}
	

	
	private native List<String> getFieldSections(long handle);
	private native List<String> getFieldSectionLabels(long handle, String section);
	private native String getField(long handle, String section, String field, int occ);
	private native byte[] getFieldData(long handle, String section, String label, int occ);

	/**
	 * Number representation of a part's samples, as returned by getFormat.
	 */
	public enum DataFormat {
		  UNSIGNED,
		  SIGNED,
		  FLTPNT
	} 
	public enum Interleave {
		  PIXEL,
		  SCANLINE,
		  FRAME
	}
	public enum Type {
		  IMAGE,
		  IMAGE_EXT,
		  INFO,
		  PIXEL_STREAM,
		  PIXR,
		  TEXT,
		  XML
	} 


	/**
	 * Native accessors keyed by the header handle, each reached through the public getter of the
	 * same name above.
	 */
	private native      Type getType(long handle);
	private native       int getDimensions(long handle);
	private native       int getSize(long handle, int index);
	private native       int getImageParts(long handle);
	private native       int getMaskParts(long handle);
	private native       int getOmegaParts(long handle);  
	private native       int getBits(long handle, int plane);
	private native       int getBytes(long handle, int plane);
	private native DataFormat getFormat(long handle, int plane);
	private native Interleave getInterleave(long handle);
	private native ByteOrder  getOrder(long handle);
	private native       int getAlignment(long handle);
	private native       int getMinimumChunkSize(long handle);
	private native       int getPreferredChunkSize(long handle);
}
