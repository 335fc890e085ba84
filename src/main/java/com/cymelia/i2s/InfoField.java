/*
 * Describes one column of an info table by name, value type and element count. It converts to and
 * from a compact text form such as "id:4i", which InfoReader sends out and InfoWriter parses.
 */
package com.cymelia.i2s;

public class InfoField {
	private final String name;
	private final Type type;
	private final int size;
	
	public InfoField(String name, Type type, int size) {
		this.name = name;
		this.type = type;
		this.size = size;
	}
	
	/**
	 * Parses "name:spec", where spec is an optional repeat count followed by a run of one type
	 * letter (c, i, f or b, in either case). The size is the count times the run length, so "x:3c"
	 * gives 3, "x:ff" gives 2 and "x:2ff" gives 4.
	 */
	public InfoField(String desc) {
		// A name containing ':' splits into more than two parts and is rejected.
		String[] parts = desc.split(":");
		if (parts.length != 2)
			throw new IllegalArgumentException("Malformed type specification '"+desc+"'");

		this.name = parts[0];
		int i = 0;
		String str = parts[1];
		int slen;
		slen = str.length();
		
		int factor = 1;
		if (slen != 0 && Character.isDigit(str.charAt(0))) {			
			for (i = 0; i<slen && Character.isDigit(str.charAt(i)); i++);
			factor = Integer.parseInt(str.substring(0, i));
			str = str.substring(i);
			slen = str.length();
		}

		if (slen == 0)
			throw new IllegalArgumentException("Missing field type '"+desc+"'");
		
		char ch = str.charAt(0);
		for (i = 0; i<slen && str.charAt(i)==ch; i++);
		
		switch (ch) {
		case 'c':
		case 'C':
			type = Type.STRING;
			break;
		case 'i':
		case 'I':
			type = Type.INTEGER;
			break;
		case 'f':
		case 'F':
			type = Type.DOUBLE;
			break;
		case 'B':
		case 'b':
			type = Type.BOOLEAN;
			break;
		default:
			throw new IllegalArgumentException("Unsupported field type '"+desc+"'");
		}
	
		size = i * factor;
	}
	
	public String getName() {
		return name;
	}
	
	public Type getType() {
		return type;
	}
	
	public int getSize() {
		return size;
	}
	
	@Override
	public String toString() {
		// Writes the size as a number followed by one lowercase letter. The parsing constructor
		// reads this back to the same name, type and size.
		String fld = this.name+":"+this.size;
		switch (type) {
		case STRING:
			fld+="c";
			break;
		case INTEGER:
			fld+="i";
			break;
		case DOUBLE:
			fld+="f";
			break;
		case BOOLEAN:
			fld+="b";
			break;
		}		
		return fld;
	}
	
	public enum Type {
		STRING,
		INTEGER,
		DOUBLE,
		BOOLEAN
	}

	

	
}
