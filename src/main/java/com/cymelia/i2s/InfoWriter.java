/*
 * Collects rows of a typed info table pushed in from outside. startEntries sets the schema from
 * text specs such as "id:4i" and clears earlier rows. After that, each appendEntry stores one row
 * keyed by column name.
 */
package com.cymelia.i2s;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class InfoWriter extends Callback {

	private List<Map<String, Object>> data = new LinkedList<Map<String, Object>>();
	private InfoField[] fields = null;
	
	public InfoField[] getFields() {
		return fields;
	}
	
	@SuppressWarnings("unchecked")
	public Map<String, Object>[] getData() {
		return data.toArray(new Map[data.size()]);
	}
	
	void startEntries(String[] flds) {
		fields = new InfoField[flds.length];
		for (int i = 0; i<flds.length; i++) {
			fields[i] = new InfoField(flds[i]);
		}
		data.clear();
	}
	
	void appendEntry(Object[] entries) {
		Map<String, Object> e = new HashMap<String, Object>();
		for (int i = 0; i<fields.length; i++) {
			// entries must line up with the schema order and hold at least as many values as there
			// are columns.
			e.put(fields[i].getName(), entries[i]);
		}
		data.add(e);
	}
	
}
