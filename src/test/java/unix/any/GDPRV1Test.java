/*
 * Exercises the GDPRV1 collector by writing login-profile files at their real /etc paths, running
 * executeV2() and comparing the returned tables with expected rows. A class-level check refuses to
 * run unless /etc is an overlay mount, and before each test every path in READ_FILES is deleted,
 * so each test starts with none of those files. executeV2() returns the profile-check table at
 * index 0 and the time-out table at index 1. The helpers rows, profileRows and timeoutRows strip
 * the header row and turn the data rows into lists or maps. Tests that change the OS field,
 * System.out or user.dir restore them in finally blocks.
 */
package unix.any;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.CollectorV2.CollectorTable;
import com.ibm.jac.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.JDBCType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the collector as the host does, on files written at the real /etc paths. The test JVM
 * runs where /etc is a private overlay (src/test/etc-overlay/bin/java), so the machine's /etc stays.
 */
public class GDPRV1Test {

	private static final String PROFILE = "/etc/profile";
	private static final String PROFILE_LOCAL = "/etc/profile.local";
	private static final String CSH_LOGIN = "/etc/csh.login";
	private static final String CSH_LOGIN_LOCAL = "/etc/csh.login.local";
	private static final String SHELLS = "/etc/shells";
	private static final String SH_INIT = "/etc/profile.d/IBMsinit.sh";
	private static final String CSH_INIT = "/etc/profile.d/IBMsinit.csh";

	/**
	 * Every /etc path the tests write. A test that writes a new /etc path must add it here, or the
	 * file would survive into later tests and change their results.
	 */
	private static final String[] READ_FILES = { SHELLS, PROFILE, PROFILE_LOCAL, SH_INIT, CSH_INIT, CSH_LOGIN,
			CSH_LOGIN_LOCAL, "/etc/skel/.profile", "/etc/skel/.bashrc", "/etc/skel/.bash_profile",
			"/etc/skel/.bash_login", "/etc/skel/.cshrc", "/etc/skel/.tcshrc", "/etc/skel/.login", "/etc/tsh_profile",
			"/etc/security/.profile", "/etc/security/mkuser.sys", "/etc/security/mkuser.sys.custom" };

	/**
	 * The tables hold one row of two nulls, not zero rows, when there is nothing to report.
	 */
	private static final List<List<Object>> NULL_ROW = Arrays.asList(Arrays.asList(null, null));

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@BeforeClass
	public static void refuseTheMachinesEtc() throws IOException {
		// Mount lines read "device mountpoint type", so this matches an overlay mounted on /etc.
		// It runs before any @Before, so the deletions below never reach a non-overlay /etc.
		assertTrue("/etc must be the test launcher's private overlay",
				new String(Files.readAllBytes(Paths.get("/proc/self/mounts"))).contains("overlay /etc overlay"));
	}

	@Before
	public void removeTheFilesTheCollectorReads() throws IOException {
		for (String file : READ_FILES) {
			// deleteIfExists lets a test start cleanly whether or not an earlier test wrote the
			// file.
			Files.deleteIfExists(Paths.get(file));
		}
	}

	@Test
	public void describesItsTables() {
		GDPRV1 collector = new GDPRV1();
		assertEquals(1, collector.getReleaseNumber());
		assertArrayEquals(new String[] { "LINUX", "AIX" }, collector.getCompatibleOS());
		assertTrue(collector.getParameters().isEmpty());
		List<String> tables = new ArrayList<String>();
		for (CollectorTable table : collector.getTables()) {
			String text = table.getName();
			for (CollectorTable.Column column : table.getColumns()) {
				// JDBCType.valueOf turns the int type code into its name, so the integer column
				// prints as "INTEGER 0".
				text += " " + column.getName() + " " + JDBCType.valueOf(column.getSqlType()) + " " + column.getSize();
			}
			tables.add(text);
		}
		assertEquals(Arrays.asList("GDPR_PROFILE_V1 PROFILE VARCHAR 512 MESSAGE VARCHAR 1024",
				"GDPR_AUTO_LOGOFF_SHELL_V1 PROFILE VARCHAR 512 LOGOFF_TIMOUT INTEGER 0"), tables);
	}

	@Test
	public void checksShProfiles() throws IOException {
		// With no /etc/profile at all, a row for it is still reported.
		assertEquals(row(PROFILE, "must trigger an invocation of . /etc/profile.d/IBMsinit.sh, and does not set/reset the time out control after that invocation."), profileRows());
		write(PROFILE, "TMOUT=600");
		assertEquals(row(PROFILE, "must trigger an invocation of '. /etc/profile.d/IBMsinit.sh', and does not set/reset the time out control after that invocation."), profileRows());
		// A reset of TMOUT after the IBMsinit.sh line is what gets reported; TMOUT=600 before it
		// at 89 only lacks the invocation.
		write(PROFILE, ". /etc/profile.d/IBMsinit.sh", "TMOUT=0");
		assertEquals(row(PROFILE, "should not set/reset the time out control after '. /etc/profile.d/IBMsinit.sh' invocation."), profileRows());
		// Case, runs of blanks and comment lines don't count.
		write(PROFILE, "TMOUT=600", "\t.   /etc/profile.d/ibmsinit.SH", "# TMOUT=0");
		assertEquals(NULL_ROW, profileRows());
		// /etc/profile.local counts only when it exists and is sourced after IBMsinit.sh.
		write(PROFILE, ". /etc/profile.local", ". /etc/profile.d/IBMsinit.sh");
		write(PROFILE_LOCAL, "TMOUT=0");
		assertEquals(NULL_ROW, profileRows());
		// /etc/profile.local still holds TMOUT=0 from the step above, but neither file now invokes
		// IBMsinit.sh, so the message names both files.
		write(PROFILE, ". /etc/profile.local");
		assertEquals(row(PROFILE, "one of /etc/profile or /etc/profile.local must trigger an invocation of '. /etc/profile.d/IBMsinit.sh', and does not set/reset the time out control after that invocation."), profileRows());
		write(PROFILE_LOCAL, ". /etc/profile.d/IBMsinit.sh", "TMOUT=0");
		assertEquals(row(PROFILE_LOCAL, "should not set/reset the time out control after '. /etc/profile.d/IBMsinit.sh' invocation."), profileRows());
		// IBMsinit.sh now runs inside /etc/profile.local, and the reset follows it in
		// /etc/profile, so the row names /etc/profile and adds "in /etc/profile.local".
		write(PROFILE, ". /etc/profile.local", "TMOUT=0");
		write(PROFILE_LOCAL, ". /etc/profile.d/IBMsinit.sh");
		assertEquals(row(PROFILE, "should not set/reset the time out control after '. /etc/profile.d/IBMsinit.sh' invocation in /etc/profile.local."), profileRows());
		// Once the sourced file is gone, the sourcing line no longer helps and the plain
		// missing-invocation message returns.
		Files.delete(Paths.get(PROFILE_LOCAL));
		assertEquals(row(PROFILE, "must trigger an invocation of '. /etc/profile.d/IBMsinit.sh', and does not set/reset the time out control after that invocation."), profileRows());
		// IBMsinit.sh run by /etc/profile before it sources a /etc/profile.local without it is enough.
		write(PROFILE, ". /etc/profile.d/IBMsinit.sh", ". /etc/profile.local");
		write(PROFILE_LOCAL, "umask 022");
		assertEquals(NULL_ROW, profileRows());
		write(PROFILE_LOCAL, "TMOUT=0");
		assertEquals(row(PROFILE_LOCAL, "should not set/reset the time out control after '. /etc/profile.d/IBMsinit.sh' invocation."), profileRows());
		// The reset sits between the invocation and the sourcing of /etc/profile.local, so the row
		// names /etc/profile rather than the local file.
		write(PROFILE, ". /etc/profile.d/IBMsinit.sh", "TMOUT=0", ". /etc/profile.local");
		write(PROFILE_LOCAL, "umask 022");
		assertEquals(row(PROFILE, "should not set/reset the time out control after '. /etc/profile.d/IBMsinit.sh' invocation."), profileRows());
	}

	@Test
	public void checksCshLoginOnlyWhenCshIsListed() throws IOException {
		write(PROFILE, ". /etc/profile.d/IBMsinit.sh");
		// Comment lines in /etc/shells are skipped; with no csh-family shell listed,
		// /etc/csh.login is not checked.
		write(SHELLS, "# csh is not listed", "/bin/sh", "/bin/bash");
		assertEquals(NULL_ROW, profileRows());
		// Listing /bin/tcsh is enough to bring the csh.login check in.
		write(SHELLS, "/bin/sh", "/bin/tcsh");
		assertEquals(row(CSH_LOGIN, "must trigger an invocation of 'source /etc/profile.d/IBMsinit.csh', and does not set/reset the time out control after that invocation."), profileRows());
		// autologout=0 before the source line is allowed, as TMOUT before the sh invocation is.
		write(CSH_LOGIN, "set autologout=0", "source /etc/profile.d/IBMsinit.csh");
		assertEquals(NULL_ROW, profileRows());
		write(CSH_LOGIN, "source /etc/profile.d/IBMsinit.csh", "set autologout=0");
		assertEquals(row(CSH_LOGIN, "should not set/reset the time out control after 'source /etc/profile.d/IBMsinit.csh' invocation."), profileRows());
		write(CSH_LOGIN, "source /etc/csh.login.local");
		write(CSH_LOGIN_LOCAL, "set autologout=0");
		assertEquals(row(CSH_LOGIN, "one of /etc/csh.login or /etc/csh.login.local must trigger an invocation of 'source /etc/profile.d/IBMsinit.csh', and does not set/reset the time out control after that invocation."), profileRows());
		write(CSH_LOGIN_LOCAL, "source /etc/profile.d/IBMsinit.csh", "set autologout=0");
		assertEquals(row(CSH_LOGIN_LOCAL, "should not set/reset the time out control after 'source /etc/profile.d/IBMsinit.csh' invocation."), profileRows());
		write(CSH_LOGIN, "source /etc/csh.login.local", "set autologout=0");
		write(CSH_LOGIN_LOCAL, "source /etc/profile.d/IBMsinit.csh");
		assertEquals(row(CSH_LOGIN, "should not set/reset the time out control after 'source /etc/profile.d/IBMsinit.csh' invocation in /etc/csh.login."), profileRows());
		write(CSH_LOGIN, "source /etc/profile.d/IBMsinit.csh", "source /etc/csh.login.local");
		write(CSH_LOGIN_LOCAL, "umask 022");
		assertEquals(NULL_ROW, profileRows());
		write(CSH_LOGIN_LOCAL, "set autologout=0");
		assertEquals(row(CSH_LOGIN_LOCAL, "should not set/reset the time out control after 'source /etc/profile.d/IBMsinit.csh' invocation."), profileRows());
		write(CSH_LOGIN, "source /etc/profile.d/IBMsinit.csh", "set autologout=0", "source /etc/csh.login.local");
		write(CSH_LOGIN_LOCAL, "umask 022");
		assertEquals(row(CSH_LOGIN, "should not set/reset the time out control after 'source /etc/profile.d/IBMsinit.csh' invocation."), profileRows());
	}

	@Test
	public void readsLinuxTimeouts() throws IOException {
		// Trace of the expected map: a value with readonly/export lines gives 900. "TMOUT=300;
		// export TMOUT" gives 300, and "export TMOUT=450" gives 450. Export alone gives null, as
		// does 99999999999, which exceeds the int range. "set autologout = 30", with blanks around
		// "=", gives null while "set autologout=20" gives 20. The unwritten .login still appears,
		// with null.
		write(SH_INIT, "TMOUT=900", "readonly TMOUT", "export TMOUT");
		write(CSH_INIT, "set autologout=15");
		write("/etc/skel/.profile", "TMOUT=300; export TMOUT");
		write("/etc/skel/.bashrc", "export TMOUT");
		write("/etc/skel/.bash_profile", "TMOUT=99999999999", "export TMOUT");
		write("/etc/skel/.bash_login", "export TMOUT=450");
		write("/etc/skel/.cshrc", "set autologout = 30");
		write("/etc/skel/.tcshrc", "set autologout=20");
		write(SHELLS, "/bin/csh");
		Map<Object, Object> expected = timeouts(SH_INIT, 900, CSH_INIT, 15, "/etc/skel/.profile", 300,
				"/etc/skel/.bashrc", null, "/etc/skel/.bash_profile", null, "/etc/skel/.bash_login", 450,
				"/etc/skel/.cshrc", null, "/etc/skel/.tcshrc", 20, "/etc/skel/.login", null);
		assertEquals(expected, timeoutRows());
		// Without csh in /etc/shells, no csh file is read.
		write(SHELLS, "/bin/bash");
		// The csh rows stay in the table but their values become null.
		expected.put(CSH_INIT, null);
		expected.put("/etc/skel/.tcshrc", null);
		assertEquals(expected, timeoutRows());
	}

	@Test
	public void readsOnlyTimeoutsOnAixAndNothingElsewhere() throws Exception {
		write(PROFILE, "TMOUT=120", "export TMOUT");
		write("/etc/security/.profile", "TMOUT=60", "export TMOUT");
		write(SHELLS, "/usr/bin/csh");
		write(CSH_LOGIN, "set autologout=30");
		write("/etc/security/mkuser.sys", "set autologout=10");
		// OS is a private static field read through reflection. Its value is saved so the finally
		// block can restore it for later tests.
		Field os = GDPRV1.class.getDeclaredField("OS");
		os.setAccessible(true);
		Object linux = os.get(null);
		try {
			// On "aix" the profile table is empty and the time-out table covers only the AIX
			// paths, with null for the files not written.
			os.set(null, "aix");
			Message[] messages = new GDPRV1().executeV2();
			assertEquals(NULL_ROW, rows(messages[0]));
			assertEquals(timeouts(PROFILE, 120, "/etc/tsh_profile", null, "/etc/security/.profile", 60, CSH_LOGIN, 30,
					"/etc/security/mkuser.sys", 10, "/etc/security/mkuser.sys.custom", null), toMap(rows(messages[1])));
			// An OS other than Linux or AIX yields the null row in both tables.
			os.set(null, "sunos");
			messages = new GDPRV1().executeV2();
			assertEquals(NULL_ROW, rows(messages[0]));
			assertEquals(NULL_ROW, rows(messages[1]));
		} finally {
			os.set(null, linux);
		}
	}

	@Test
	public void reportsOneErrorInsteadOfTables() throws IOException {
		// These two bytes make decoding fail, and the collector then returns one error message
		// instead of its two tables.
		Files.write(Paths.get(PROFILE), new byte[] { (byte) 0xff, (byte) 0xfe });
		Message[] messages = new GDPRV1().executeV2();
		assertEquals(1, messages.length);
		assertTrue(messages[0].toString(), messages[0].toString().contains("Error java.nio.charset.MalformedInputException"));
	}

	@Test
	public void logsToTheConsoleUnlessLog4jPropertiesAreInTheWorkingDirectory() throws IOException {
		String workingDirectory = System.getProperty("user.dir");
		PrintStream stdout = System.out;
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		try {
			// The collector looks for its log configuration under user.dir. The temporary folder
			// has none at first, so logging falls back to the console.
			System.setProperty("user.dir", temp.getRoot().toString());
			System.setOut(new PrintStream(console, true));
			new GDPRV1().executeV2();
			// Restored before asserting so a failure is reported on the real console.
			System.setOut(stdout);
			// Expects a default-layout line: a two-digit day, three-letter month and four-digit
			// year, then the time, "[INFO ]", the logger name and the initialization message.
			assertTrue(console.toString().matches("(?s)\\d\\d\\.\\w{3}\\.\\d{4} \\d\\d:\\d\\d:\\d\\d \\[INFO \\] unix\\.any\\.GDPRV1  - Logging initialized with default setting.*"));

			Path log = temp.getRoot().toPath().resolve("collector.log");
			// The properties file sits at scripts/unix.any.GDPRV1/config under the working
			// directory. It sends the root logger to a file appender writing collector.log in the
			// temporary folder.
			write(temp.getRoot() + "/scripts/unix.any.GDPRV1/config/Log4j.properties", "log4j.rootLogger=INFO, file",
					"log4j.appender.file=org.apache.log4j.FileAppender", "log4j.appender.file.File=" + log,
					"log4j.appender.file.layout=org.apache.log4j.PatternLayout");
			new GDPRV1().executeV2();
			assertTrue(new String(Files.readAllBytes(log)).startsWith("Logging initialized with use of log4j properties file: "));
		} finally {
			System.setOut(stdout);
			System.setProperty("user.dir", workingDirectory);
		}
	}

	private static void write(String file, String... lines) throws IOException {
		Path path = Paths.get(file);
		// Parent directories such as /etc/profile.d, /etc/skel and /etc/security may not exist in
		// the overlay.
		Files.createDirectories(path.getParent());
		// Each line is written followed by a line separator.
		Files.write(path, Arrays.asList(lines));
	}

	private static List<List<Object>> row(String profile, String message) {
		return Arrays.asList(Arrays.<Object>asList(profile, message));
	}

	/** The rows of a returned table, its header left out. */
	private static List<List<Object>> rows(Message message) {
		List<List<Object>> rows = new ArrayList<List<Object>>();
		// Index 0 is the header row. A message holding only the header yields an empty list.
		for (Object[] row : message.getDataVector().subList(1, message.getDataVector().size())) {
			rows.add(Arrays.asList(row));
		}
		return rows;
	}

	private static List<List<Object>> profileRows() {
		// Each call builds a new collector and does a full run, so it sees the files as they are
		// at that moment.
		return rows(new GDPRV1().executeV2()[0]);
	}

	private static Map<Object, Object> timeoutRows() {
		return toMap(rows(new GDPRV1().executeV2()[1]));
	}

	/** Time-out rows come in no fixed order: keyed by profile, each profile once. */
	private static Map<Object, Object> toMap(List<List<Object>> rows) {
		Map<Object, Object> map = new HashMap<Object, Object>();
		for (List<Object> row : rows) {
			// put returns the earlier value for a key, so a profile repeated after a non-null
			// value fails the test.
			assertEquals(null, map.put(row.get(0), row.get(1)));
		}
		return map;
	}

	private static Map<Object, Object> timeouts(Object... profilesAndTimeouts) {
		Map<Object, Object> map = new HashMap<Object, Object>();
		// Arguments alternate profile, time-out. An odd count throws
		// ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < profilesAndTimeouts.length; i += 2) {
			map.put(profilesAndTimeouts[i], profilesAndTimeouts[i + 1]);
		}
		return map;
	}
}
