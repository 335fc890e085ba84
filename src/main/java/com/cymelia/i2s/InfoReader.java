/*
 * Supplies rows of a typed info table: it holds a schema of InfoField columns and a list of rows,
 * each a map from column name to value. Rows are normalized on add so every schema column has a
 * value of its type and length. A caller first calls startEntries to get the schema strings and
 * reset the cursor, then calls nextEntry until it returns null.
 */
package com.cymelia.i2s;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import com.cymelia.i2s.InfoField.Type;

public class InfoReader extends Callback {

	private Iterator<Map<String, Object>> iter;
	private InfoField[] fields;
	private List<Map<String, Object>> data;
	
	/**
	 * Uses the given schema as is. add reduces each map to the schema's columns and drops keys
	 * outside it.
	 */
	public InfoReader(InfoField[] fields, Map<String, Object>[] data) {	
		this.fields = fields;
		this.data = new LinkedList<Map<String, Object>>();
		addAll(data);
	}
	
	@SuppressWarnings("unchecked")
	public InfoReader(Map<String, Object>[] data) {
		Map<String, InfoField> flds = new HashMap<String, InfoField>();

		for (int i = 0; i<data.length; i++) {
			Iterator<String> iter = data[i].keySet().iterator();
			
			while(iter.hasNext()) {
				InfoField newfld;
				InfoField oldfld;
				String key = iter.next();
				newfld = guessField(key, data[i].get(key));
				
				oldfld = flds.get(key);
				if (oldfld != null) {
					if (oldfld.getType() == Type.STRING && newfld.getType() == Type.STRING)
						newfld = new InfoField(newfld.getName(), Type.STRING, Math.max(newfld.getSize(), oldfld.getSize()));
					else if (oldfld.getType() == Type.DOUBLE && newfld.getType() == Type.DOUBLE)
						newfld = new InfoField(newfld.getName(), Type.DOUBLE, Math.max(newfld.getSize(), oldfld.getSize()));
					else if (oldfld.getType() == Type.INTEGER && newfld.getType() == Type.INTEGER)
						newfld = new InfoField(newfld.getName(), Type.INTEGER, Math.max(newfld.getSize(), oldfld.getSize()));
					else if (oldfld.getType() == Type.BOOLEAN && newfld.getType() == Type.BOOLEAN)
						newfld = new InfoField(newfld.getName(), Type.BOOLEAN, Math.max(newfld.getSize(), oldfld.getSize()));
					else
						newfld = oldfld;
				}
				
				flds.put(newfld.getName(), newfld);
			}
		}
		this.fields = flds.values().toArray(new InfoField[flds.values().size()]);
		this.data = new LinkedList<Map<String, Object>>();
		addAll(data);
	}
	
	/**
	 * Strings and string builders become STRING sized by their UTF-8 byte count. Primitive double,
	 * int and boolean arrays take their own length. Any other value, null included, becomes a
	 * STRING of size 256.
	 */
	private static InfoField guessField(String name, Object obj) {
		InfoField field;
		
		if (obj instanceof String || obj instanceof StringBuilder || obj instanceof StringBuffer) {
			try {
				field = new InfoField(name, Type.STRING, obj.toString().getBytes("UTF-8").length);
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is a standard charset, so this size of 64 only covers the checked
				// exception.
				field = new InfoField(name, Type.STRING, 64);
			}
		} else if (obj instanceof double[] ) {
			field = new InfoField(name, Type.DOUBLE, ((double[])obj).length); 		
		} else if (obj instanceof int[] ) {
			field = new InfoField(name, Type.INTEGER, ((int[])obj).length); 		
		} else if (obj instanceof boolean[] ) {
			field = new InfoField(name, Type.BOOLEAN, ((boolean[])obj).length); 		
		} else {
			field = new InfoField(name, Type.STRING, 256);
		}
		
		return field;
	}
	
	public void addAll(Map<String, Object>[] data) {
		for (int i = 0; i<data.length; i++) {
			add(data[i]);
		}
	}
	
	/**
	 * Returns a new array of exactly len elements, truncating longer input and padding shorter
	 * input with zeros. For example, {1,2,3} with len 2 gives {1,2}, and with len 5 gives
	 * {1,2,3,0,0}. The double and boolean overloads below do the same.
	 */
	private static int[] copyOf(int[] src, int len) {
		int[] dst = new int[len];
		int slen = Math.min(src.length, len);
		System.arraycopy(src, 0, dst, 0, slen);
		if (slen<len)
			Arrays.fill(dst, slen, len, 0);
		return dst;
	}
	
	private static double[] copyOf(double[] src, int len) {
		double[] dst = new double[len];
		int slen = Math.min(src.length, len);
		System.arraycopy(src, 0, dst, 0, slen);
		if (slen<len)
			Arrays.fill(dst, slen, len, 0.0);
		return dst;
	}
	
	private static boolean[] copyOf(boolean[] src, int len) {
		boolean[] dst = new boolean[len];
		int slen = Math.min(src.length, len);
		System.arraycopy(src, 0, dst, 0, slen);
		if (slen<len)
			Arrays.fill(dst, slen, len, false);
		return dst;
	}

	@SuppressWarnings("unchecked")
	public void add(Map<String, Object> entry) {
		Map<String, Object> d  = new HashMap<String, Object>();
		
		for (int i = 0; i<fields.length; i++) {
			Object o = null;
			Object obj = entry.get(fields[i].getName());
			
			switch(fields[i].getType()) {
			case STRING:
				if (obj!=null && (obj instanceof String || obj instanceof StringBuilder || obj instanceof StringBuffer))
					o = obj.toString();
				else
					o = "";
				break;
			case INTEGER:
				if (obj!=null && (obj instanceof int[]))
					o = copyOf((int[])obj, fields[i].getSize());
				else
					o = new int[fields[i].getSize()];
				break;
			case DOUBLE:
				if (obj!=null && (obj instanceof double[]))
					o = copyOf((double[])obj, fields[i].getSize());
				else
					o = new double[fields[i].getSize()];
				break;
			case BOOLEAN:
				if (obj!=null && (obj instanceof boolean[]))
					o = copyOf((boolean[])obj, fields[i].getSize());
				else
					o = new boolean[fields[i].getSize()];
				break;
			}

			d.put(fields[i].getName(), o);
		}
		data.add(d);
	}
	

	public InfoField[] getFields() {
		return fields;
	}
	
	@SuppressWarnings("unchecked")
	public Map<String, Object>[] getData() {
		return data.toArray(new Map[data.size()]);
	}
	
	/**
	 * Resets the read cursor to the first row and returns each column's text form, in the same
	 * order nextEntry uses for values. It must run before nextEntry, which otherwise finds iter
	 * null.
	 */
	String[] startEntries() {
		String[] flds = new String[fields.length];
		for (int i = 0; i<flds.length; i++)
			flds[i] = fields[i].toString();
		iter = data.iterator();
		return flds;
	}
	
	/**
	 * Returns the next row's values as an array aligned with the schema order, or null once every
	 * row has been returned.
	 */
	Object[] nextEntry() {
		Object[] os;
		if (iter.hasNext()) {
			os = new Object[fields.length];
			Map<String, Object> d = iter.next();
					
			for (int i = 0; i<fields.length; i++) {
				os[i] = d.get(fields[i].getName());
			}
		} else
			os = null;
			
		return os;
	}
}
