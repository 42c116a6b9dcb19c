/*
 * Stand-in for the collector framework's base class, which can't be had here: written from the
 * calls of unix.any.GDPRV1 and of the stand-in host in host/, with nothing more.
 */
package com.ibm.jac;

import java.util.Vector;

public abstract class CollectorV2 {

	public abstract Vector getParameters();

	public abstract int getReleaseNumber();

	public abstract String[] getCompatibleOS();

	public abstract CollectorTable[] getTables();

	public abstract Message[] executeV2();

	/** One message whose data vector holds the header row, then the error text. */
	protected Message errorMessage(String text) {
		Message message = new Message("ERROR");
		message.getDataVector().add(new String[] { "MESSAGE" });
		message.getDataVector().add(new String[] { text });
		return message;
	}

	/** The column under the simple name that collectors use; it is a CollectorTable.Column. */
	public static class Column extends CollectorTable.Column {
		public Column(String name, int sqlType, int size) {
			super(name, sqlType, size);
		}
	}

	public static class CollectorTable {
		private final String name;
		private final Vector<Column> columns = new Vector<Column>();

		public CollectorTable(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void addColumn(Column column) {
			columns.add(column);
		}

		public Vector<Column> getColumns() {
			return columns;
		}

		public static class Column {
			private final String name;
			private final int sqlType;
			private final int size;

			public Column(String name, int sqlType, int size) {
				this.name = name;
				this.sqlType = sqlType;
				this.size = size;
			}

			public String getName() {
				return name;
			}

			public int getSqlType() {
				return sqlType;
			}

			public int getSize() {
				return size;
			}
		}
	}
}
