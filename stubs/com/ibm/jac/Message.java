/*
 * Stand-in for the collector framework's message, which can't be had here: one table's rows as
 * a collector returns them to the host, written from the calls of unix.any.GDPRV1.
 */
package com.ibm.jac;

import java.util.Arrays;
import java.util.Vector;

public class Message {
	private final String tableName;
	// The header row (column names) first, then one Object[] per data row.
	private final Vector<Object[]> dataVector = new Vector<Object[]>();

	public Message(String tableName) {
		this.tableName = tableName;
	}

	public Vector<Object[]> getDataVector() {
		return dataVector;
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder(tableName);
		for (Object[] row : dataVector) {
			text.append(System.lineSeparator()).append("  ").append(Arrays.toString(row));
		}
		return text.toString();
	}
}
