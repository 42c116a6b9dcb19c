/*
 * Stand-in for the host program that loads collectors, which can't be had here: it does the
 * host's part and no more. Given a collector class name, it creates the collector, prints its
 * description and tables, calls executeV2() on this machine and prints every returned message.
 */
package host;

import java.sql.JDBCType;
import java.util.Arrays;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.CollectorV2.CollectorTable;
import com.ibm.jac.Message;

public class StandInHost {

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("usage: StandInHost <collector class name>");
			System.exit(2);
		}
		CollectorV2 collector = (CollectorV2) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		System.out.println("release: " + collector.getReleaseNumber());
		System.out.println("compatible OS: " + Arrays.toString(collector.getCompatibleOS()));
		System.out.println("parameters: " + collector.getParameters());
		for (CollectorTable table : collector.getTables()) {
			System.out.println("table " + table.getName());
			for (CollectorTable.Column column : table.getColumns()) {
				System.out.println("  " + column.getName() + " " + JDBCType.valueOf(column.getSqlType()) + " " + column.getSize());
			}
		}
		for (Message message : collector.executeV2()) {
			System.out.println(message);
		}
	}
}
