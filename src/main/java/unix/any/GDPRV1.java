/*
 * Checks how idle-session logout is configured in the shell startup files of a Linux or AIX host
 * and reports the results as two tables. executeV2 sets up logging, builds one Message per table
 * with a header row, and reads /etc/shells to decide whether the csh/tcsh checks run. On Linux it
 * then checks the order of the IBMsinit invocation and timeout assignments in /etc/profile and
 * /etc/csh.login. On both systems it parses numeric TMOUT or autologout values from fixed file
 * lists. Results collect in two maps and are copied into the tables at the end; any exception
 * replaces the tables with one error message.
 */
package unix.any;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;

public class GDPRV1 extends CollectorV2 {

	/**
	 * Lowercased once at class load; isLinux, isAix and isSolaris only test for a substring of it,
	 * so "Linux" or "AIX" both match.
	 */
	private static String OS = System.getProperty("os.name").toLowerCase();
	
	/**
	 * Linux timeout checks use the /etc/skel and /etc/profile.d paths; AIX uses /etc/profile,
	 * tsh_profile, the security files and csh.login. The Linux order checks also read /etc/profile
	 * and /etc/csh.login.
	 */
	private static final String ETC_SKEL_BASH_LOGIN = "/etc/skel/.bash_login";
	private static final String ETC_SKEL_BASH_PROFILE = "/etc/skel/.bash_profile";
	private static final String ETC_SKEL_BASHRC = "/etc/skel/.bashrc";
	private static final String ETC_SKEL_PROFILE = "/etc/skel/.profile";
	private static final String ETC_SKEL_LOGIN = "/etc/skel/.login";
	private static final String ETC_SKEL_TCSHRC = "/etc/skel/.tcshrc";
	private static final String ETC_SKEL_CSHRC = "/etc/skel/.cshrc";
	private static final String ETC_PROFILE_D_IB_MSINIT_CSH = "/etc/profile.d/IBMsinit.csh";
	private static final String ETC_PROFILE_D_IB_MSINIT_SH = "/etc/profile.d/IBMsinit.sh";
	private static final String ETC_SECURITY_MKUSER_SYS_CUSTOM = "/etc/security/mkuser.sys.custom";
	private static final String ETC_SECURITY_MKUSER_SYS = "/etc/security/mkuser.sys";
	private static final String ETC_CSH_LOGIN = "/etc/csh.login";
	private static final String ETC_SECURITY_PROFILE = "/etc/security/.profile";
	private static final String ETC_TSH_PROFILE = "/etc/tsh_profile";
	private static final String ETC_PROFILE = "/etc/profile";
	
	// Release counter for development 
	private static final int RELEASE = 1;

	// Initialize message logging using logger
	private static final Logger log = Logger.getLogger(GDPRV1.class);

	// The array 'messages' contains the resulting data for the tables.
	protected Message[] messages = null;

	// Describe collector and its tables.
	public static final String DESCRIPTION = "Collector gathering information about session timeout status";

	public static final String[] COMPATIBLE_OS = new String[] { "LINUX", "AIX" };
		
	/**
	 * Index i here matches TABLE_DEFINITION[i] and messages[i]: index 0 holds findings per file,
	 * index 1 holds the parsed timeout per file.
	 */
	public static final String[] TABLENAME = new String[] { 
		"GDPR_PROFILE_V1",
		"GDPR_AUTO_LOGOFF_SHELL_V1"		
	};

	public static final Column[][] TABLE_DEFINITION = new Column[][] {
			{ 
				new Column("PROFILE", java.sql.Types.VARCHAR, 512),
				new Column("MESSAGE", java.sql.Types.VARCHAR, 1024)
			},
			{ 
				new Column("PROFILE", java.sql.Types.VARCHAR, 512),
				new Column("LOGOFF_TIMOUT", java.sql.Types.INTEGER, 0)			}
			};	
	
	/**
	 * File path mapped to its findings, filled by addProfilMessage and written to table 0; as a
	 * HashMap, the order of its rows is not fixed.
	 */
	private Map<String, List<String>> profileMessages = new HashMap<String, List<String>>();
	
	/**
	 * Set only by initShellList; while false, getCshTmout returns null and collectProfileCshInfo
	 * adds no findings, as when /etc/shells is missing or lists no shells.
	 */
	private boolean cshInstalled = false;
	
	/**
	 * File path mapped to its parsed timeout; a null value means the file is absent, holds no
	 * usable assignment, or is a csh file while csh is not installed.
	 */
	private Map<String, Integer> profileTimouts = new HashMap<String, Integer>();
	
	// Return collector parameter information.
	// No parameters for this collector so return an empty Vector.
	public Vector getParameters() {
		return new Vector();
	}

	// Return collector release number.
	public int getReleaseNumber() {
		return RELEASE;
	}

	// Return the compatible operating systems.
	public String[] getCompatibleOS() {
		return COMPATIBLE_OS;
	}

	// Return the collector table information.
	public CollectorTable[] getTables() {
		// create instance of CollectorTable for return value
		CollectorTable tables[] = new CollectorTable[TABLENAME.length];
		// Builds each table's columns from the row of TABLE_DEFINITION with the same index, so
		// both arrays must keep the same length and order.
		for (int i = 0; i < TABLENAME.length; i++) {
			tables[i] = new CollectorTable(TABLENAME[i]);
			// add columns to table object
			for (int j = 0; j < TABLE_DEFINITION[i].length; j++) {
				tables[i].addColumn(TABLE_DEFINITION[i][j]);
			}
		}
		return tables;
	}

	@Override
	public Message[] executeV2() {
		// Order matters: initMessages must create the header rows before fillDataTables appends to
		// them, and initShellList must set cshInstalled before any csh check reads it.
		try {
			initLogging();
			initMessages();
			
			initShellList();
			
			// The order checks run only on Linux; AIX hosts get only the timeout table filled from
			// their own file list.
			if(isLinux()) {
				collectProfileInfo();
				collectProfileCshInfo();
			}
			collectTimeoutInfo();
			
			fillDataTables();
		} catch (Exception e) {
			// The error message replaces both tables, so partial results gathered before the
			// failure are dropped.
			fillErrorTable(e);
		} finally {
			// Runs after success or failure, so a table with only its header still gets one
			// padding row.
			insertNullRowInEmptyTables();
			logMessages();
		}

		return messages;
	}
	
	/**
	 * Reads /etc/shells to set cshInstalled; an absent or empty file leaves it false.
	 */
	private void initShellList() throws IOException {
		Path shellsFile = Paths.get("/etc/shells");
		if(!Files.exists(shellsFile)) {
			log.debug("Can't find /etc/shells file");
			return;
		}
		
		List<String> shells;
		try (Stream<String> lines = Files.lines(shellsFile)) {
			// Trimmed lines that do not start with "/" are dropped, which removes comments and
			// blank lines.
			shells = lines
				.map(String::trim)
				.filter(line -> line.startsWith("/"))
				.collect(Collectors.toList());
		}
		
		if(shells.isEmpty()) {
			log.debug("/etc/shells file doesn't have any shells");
			return;
		}

		// Matches by path suffix: "/bin/tcsh" or "/usr/bin/csh" count as installed, "/bin/bash"
		// does not.
		cshInstalled = shells.stream().anyMatch(shell -> shell.endsWith("/tcsh") || shell.endsWith("/csh"));
	}
	
	/**
	 * Every path for the detected OS gets an entry even when its value is null, so table 1 has one
	 * row per checked file; on a host matching neither OS the map stays empty.
	 */
	private void collectTimeoutInfo() throws IOException {
		if(isLinux()) {
			profileTimouts.put(ETC_PROFILE_D_IB_MSINIT_SH, getShTmout(ETC_PROFILE_D_IB_MSINIT_SH));
			profileTimouts.put(ETC_PROFILE_D_IB_MSINIT_CSH, getCshTmout(ETC_PROFILE_D_IB_MSINIT_CSH));
			
			profileTimouts.put(ETC_SKEL_CSHRC, getCshTmout(ETC_SKEL_CSHRC));
			profileTimouts.put(ETC_SKEL_TCSHRC, getCshTmout(ETC_SKEL_TCSHRC));
			profileTimouts.put(ETC_SKEL_LOGIN, getCshTmout(ETC_SKEL_LOGIN));			
			
			profileTimouts.put(ETC_SKEL_PROFILE, getShTmout(ETC_SKEL_PROFILE));
			profileTimouts.put(ETC_SKEL_BASHRC, getShTmout(ETC_SKEL_BASHRC));
			profileTimouts.put(ETC_SKEL_BASH_PROFILE, getShTmout(ETC_SKEL_BASH_PROFILE));
			profileTimouts.put(ETC_SKEL_BASH_LOGIN, getShTmout(ETC_SKEL_BASH_LOGIN));
		}
		if(isAix()) {
			profileTimouts.put(ETC_PROFILE, getShTmout(ETC_PROFILE));
			profileTimouts.put(ETC_TSH_PROFILE, getShTmout(ETC_TSH_PROFILE));
			profileTimouts.put(ETC_SECURITY_PROFILE, getShTmout(ETC_SECURITY_PROFILE));
			
			profileTimouts.put(ETC_CSH_LOGIN, getCshTmout(ETC_CSH_LOGIN));
			profileTimouts.put(ETC_SECURITY_MKUSER_SYS, getCshTmout(ETC_SECURITY_MKUSER_SYS));
			profileTimouts.put(ETC_SECURITY_MKUSER_SYS_CUSTOM, getCshTmout(ETC_SECURITY_MKUSER_SYS_CUSTOM));
		}
	}
	
	/**
	 * Returns the value of the last TMOUT assignment at or before the last "export tmout" line, or
	 * null. Text is lowercased, so "TMOUT" matches. Example: "TMOUT=900", "readonly TMOUT",
	 * "export TMOUT" gives 900, taken from the first line.
	 */
	private Integer getShTmout(String profile) throws IOException {
		Path profilePath = Paths.get(profile);
		Integer tmoutInt = null;
		if(!Files.exists(profilePath)) {
			log.debug(profilePath + " doesn't exist");
			return tmoutInt;
		}
		
		List<String> profileContent = getShellScriptCleanContent(profilePath);
		String profileContentString = profileContent.stream().collect(Collectors.joining("\n")).toLowerCase();
		
		final int lastIndexOfExportTmout = profileContentString.lastIndexOf("export tmout");
		if(lastIndexOfExportTmout >= 0) {
			// get timout 
			int endOfExportLine = profileContentString.indexOf('\n', lastIndexOfExportTmout);
			// indexOf gives -1 when the export is on the last line, so the whole text is kept.
			String contentUpToExportLineEnd = profileContentString.substring(0, endOfExportLine == -1 ? profileContentString.length() : endOfExportLine);
			// Finds the assignment on the export line itself ("export tmout=600") or on an earlier
			// line.
			int indexOfTmout = contentUpToExportLineEnd.lastIndexOf("tmout=");
			if(indexOfTmout >=0 ) {
				String tmout = "";
				// Collects digits up to the first non-digit: "tmout=900;" gives "900", while a
				// quoted "tmout='900'" gives an empty string and so null.
				for(int i = indexOfTmout + "tmout=".length(); i< contentUpToExportLineEnd.length(); i++) {
					char character = contentUpToExportLineEnd.charAt(i);
					if(!Character.isDigit(character)) {
						break;
					}
					tmout += character;
				}
				if(!tmout.isEmpty()) {
					try {
						// A run of digits too long for an int throws NumberFormatException; it is
						// logged and the result stays null.
						tmoutInt = Integer.valueOf(tmout);
					} catch (Exception e) {
						log.debug(e);
					}
				}
			}
		}
		return tmoutInt;
	}
	
	/**
	 * Returns the number after the last "set autologout=" in the cleaned text, or null. Whitespace
	 * is collapsed by getShellScriptCleanContent, so "set   autologout=15" matches, but spaces
	 * around "=" stop the match.
	 */
	private Integer getCshTmout(String profile) throws IOException  {
		Integer autologoutInt = null;
		if(!cshInstalled) {
			return autologoutInt;
		}
		
		Path profilePath = Paths.get(profile);
		if(!Files.exists(profilePath)) {
			log.debug(profilePath + " doesn't exist");
			return autologoutInt;
		}
		
		List<String> profileContent = getShellScriptCleanContent(profilePath);
		String profileContentString = profileContent.stream().collect(Collectors.joining("\n")).toLowerCase();
		
		final int lastIndexOfAutologout = profileContentString.lastIndexOf("set autologout=");
		if(lastIndexOfAutologout >= 0) {
			String autologout = "";
			// Digits end at the first non-digit, including the newline that joins lines, so the
			// value never runs past its own line.
			for(int i = lastIndexOfAutologout + "set autologout=".length(); i< profileContentString.length(); i++) {
				char character = profileContentString.charAt(i);
				if(!Character.isDigit(character)) {
					break;
				}
				autologout += character;
			}
			if(!autologout.isEmpty()) {
				try {
					autologoutInt = Integer.valueOf(autologout);
				} catch (Exception e) {
					log.debug(e);
				}
			}
		}
		
		return autologoutInt;
	}
	
	/**
	 * The locals profileMessages and messages hide the fields of the same names. Inside the loop,
	 * messages is the list of findings; at messages[1] below, it is the field again.
	 */
	private void fillDataTables() {
		Vector profileMessages = messages[0].getDataVector();
		Set<Map.Entry<String, List<String>>> entrySet = this.profileMessages.entrySet();
		for (Map.Entry<String, List<String>> entry : entrySet) {
			String profile = entry.getKey();
			List<String> messages = entry.getValue();
			for(String message : messages) {
				profileMessages.add(new Object[]{profile, message});
			}
		}
		
		Vector profileLogoffTimout = messages[1].getDataVector();
		
		Set<Map.Entry<String, Integer>> profileTimpouts = profileTimouts.entrySet();
		for (Map.Entry<String, Integer> entry : profileTimpouts) {
			String key = entry.getKey();
			Integer value = entry.getValue();
			// Null timeouts are added as null cells, not skipped.
			profileLogoffTimout.add(new Object[]{key, value});
		}
	}

	private void fillErrorTable(Exception e) {
		log.debug("Fill error table with error information.");
		// If the exception has no message, the error text reads "Error null".
		log.debug("Error: " + e.getMessage(), e);
		messages = new Message[] { 
				errorMessage("Error " +  e.getMessage())
			};
	}
	
	
	/**
	 * Positions are the last offsets of each marker in the cleaned, lowercased /etc/profile text,
	 * so "after" means later in the file. For example, the invocation at offset 100 and "tmout="
	 * at 200 gives the "should not set/reset" finding. "tmout=" is a plain substring search, so
	 * any line containing it counts.
	 */
	private void collectProfileInfo() throws IOException {
		Path etcProfile = Paths.get(ETC_PROFILE);
		Path etcProfileLocal = Paths.get("/etc/profile.local");
		
		if(!Files.exists(etcProfile)) {
			
			addProfilMessage(etcProfile.toString(), "must trigger an invocation of . /etc/profile.d/IBMsinit.sh, and does not set/reset the time out control after that invocation.");

		} else {

			List<String> etcProfileContent = getShellScriptCleanContent(etcProfile);
			String etcProfileStringContent = etcProfileContent.stream().collect(Collectors.joining("\n")).toLowerCase();

			int ibmsinitInvocationIndex = etcProfileStringContent.lastIndexOf(". /etc/profile.d/ibmsinit.sh");
			int timoutIndex = etcProfileStringContent.lastIndexOf("tmout=");
			int profileLocalInvocationIndex = etcProfileStringContent.lastIndexOf(". /etc/profile.local");

			// /etc/profile.local is checked only when /etc/profile sources it, the file exists,
			// and it is sourced at or after the last IBMsinit invocation, or when there is no
			// invocation at all.
			if (profileLocalInvocationIndex != -1 && Files.exists(etcProfileLocal)
					&& (ibmsinitInvocationIndex == -1 || profileLocalInvocationIndex >= ibmsinitInvocationIndex)) {
				List<String> etcProfileLocalContent = getShellScriptCleanContent(etcProfileLocal);
				String etcProfileLocalStringContent = etcProfileLocalContent.stream()
						.collect(Collectors.joining("\n")).toLowerCase();
				int ibmsinitInvocationLocalIndex = etcProfileLocalStringContent.lastIndexOf(". /etc/profile.d/ibmsinit.sh");
				int timoutLocalIndex = etcProfileLocalStringContent.lastIndexOf("tmout=");

				if (ibmsinitInvocationLocalIndex == -1 && ibmsinitInvocationIndex == -1) {
					addProfilMessage(etcProfile.toString(), "one of /etc/profile or /etc/profile.local must trigger an invocation of '. /etc/profile.d/IBMsinit.sh', and does not set/reset the time out control after that invocation.");
				} else if (ibmsinitInvocationLocalIndex < timoutLocalIndex) {
					addProfilMessage(etcProfileLocal.toString(), "should not set/reset the time out control after '. /etc/profile.d/IBMsinit.sh' invocation.");
				} else if (ibmsinitInvocationLocalIndex == -1 && ibmsinitInvocationIndex < timoutIndex) {
					addProfilMessage(etcProfile.toString(), "should not set/reset the time out control after '. /etc/profile.d/IBMsinit.sh' invocation.");
				} else if (profileLocalInvocationIndex < timoutIndex) {
					addProfilMessage(etcProfile.toString(), "should not set/reset the time out control after '. /etc/profile.d/IBMsinit.sh' invocation in /etc/profile.local.");
				}

			} else {
				if (ibmsinitInvocationIndex == -1) {
					addProfilMessage(etcProfile.toString(), "must trigger an invocation of '. /etc/profile.d/IBMsinit.sh', and does not set/reset the time out control after that invocation.");
				} else if (ibmsinitInvocationIndex < timoutIndex) {
					addProfilMessage(etcProfile.toString(), "should not set/reset the time out control after '. /etc/profile.d/IBMsinit.sh' invocation.");
				}
			}
		}
	}
	
	/**
	 * Applies the same decision tree as collectProfileInfo to /etc/csh.login and
	 * /etc/csh.login.local, using "source" lines and "set autologout=" as the markers.
	 */
	private void collectProfileCshInfo() throws IOException {
		if(!cshInstalled) {
			log.debug("csh doesn't installed");
			return;
		}
		
		Path etcLogin = Paths.get(ETC_CSH_LOGIN);
		Path etcLoginLocal = Paths.get(ETC_CSH_LOGIN + ".local");
		
		if(!Files.exists(etcLogin)) {
			
			addProfilMessage(etcLogin.toString(), "must trigger an invocation of 'source /etc/profile.d/IBMsinit.csh', and does not set/reset the time out control after that invocation.");

		} else {

			List<String> etcProfileContent = getShellScriptCleanContent(etcLogin);
			String etcProfileStringContent = etcProfileContent.stream().collect(Collectors.joining("\n")).toLowerCase();

			int ibmsinitInvocationIndex = etcProfileStringContent.lastIndexOf("source /etc/profile.d/ibmsinit.csh");
			int timoutIndex = etcProfileStringContent.lastIndexOf("set autologout=");
			int profileLocalInvocationIndex = etcProfileStringContent.lastIndexOf("source /etc/csh.login.local");

			// The local file is read only when csh.login sources it at or after its last IBMsinit
			// invocation and the file exists.
			if (profileLocalInvocationIndex != -1 && Files.exists(etcLoginLocal)
					&& (ibmsinitInvocationIndex == -1 || profileLocalInvocationIndex >= ibmsinitInvocationIndex)) {
				List<String> etcProfileLocalContent = getShellScriptCleanContent(etcLoginLocal);
				String etcProfileLocalStringContent = etcProfileLocalContent.stream()
						.collect(Collectors.joining("\n")).toLowerCase();
				int ibmsinitInvocationLocalIndex = etcProfileLocalStringContent.lastIndexOf("source /etc/profile.d/ibmsinit.csh");
				int timoutLocalIndex = etcProfileLocalStringContent.lastIndexOf("set autologout=");

				if (ibmsinitInvocationLocalIndex == -1 && ibmsinitInvocationIndex == -1) {
					addProfilMessage(etcLogin.toString(), "one of /etc/csh.login or /etc/csh.login.local must trigger an invocation of 'source /etc/profile.d/IBMsinit.csh', and does not set/reset the time out control after that invocation.");
				} else if (ibmsinitInvocationLocalIndex < timoutLocalIndex) {
					addProfilMessage(etcLoginLocal.toString(), "should not set/reset the time out control after 'source /etc/profile.d/IBMsinit.csh' invocation.");
				} else if (ibmsinitInvocationLocalIndex == -1 && ibmsinitInvocationIndex < timoutIndex) {
					addProfilMessage(etcLogin.toString(), "should not set/reset the time out control after 'source /etc/profile.d/IBMsinit.csh' invocation.");
				} else if (profileLocalInvocationIndex < timoutIndex) {
					addProfilMessage(etcLogin.toString(), "should not set/reset the time out control after 'source /etc/profile.d/IBMsinit.csh' invocation in /etc/csh.login.");
				}

			} else {
				if (ibmsinitInvocationIndex == -1) {
					addProfilMessage(etcLogin.toString(), "must trigger an invocation of 'source /etc/profile.d/IBMsinit.csh', and does not set/reset the time out control after that invocation.");
				} else if (ibmsinitInvocationIndex < timoutIndex) {
					addProfilMessage(etcLogin.toString(), "should not set/reset the time out control after 'source /etc/profile.d/IBMsinit.csh' invocation.");
				}
			}
		}
	}
	
	/**
	 * Adds a finding to the list for its file, creating the list on first use; repeated findings
	 * are kept.
	 */
	private void addProfilMessage(String profileName, String message) {
		List<String> profileMessagesLocal = profileMessages.get(profileName);
		if(profileMessagesLocal == null) {
			profileMessagesLocal = new ArrayList<String>();
			profileMessages.put(profileName, profileMessagesLocal);
		}
		profileMessagesLocal.add(message);
	}
	
	/**
	 * Lines are read as UTF-8, trimmed, and runs of whitespace become one space, so searches like
	 * ". /etc/profile.d/ibmsinit.sh" match whatever the spacing. Blank lines and lines starting
	 * with "#" are dropped, but a comment after code on the same line is kept.
	 */
	private List<String> getShellScriptCleanContent(Path shellScript) throws IOException {
		try (Stream<String> lines = Files.lines(shellScript)) {
			return lines
				.map(line -> line.trim().replaceAll("\\s+", " "))
				.filter(line -> !line.isEmpty() && !line.startsWith("#"))
				.collect(Collectors.toList());
		}
	}

	/**
	 * A data vector of size 1 holds only the header row from initMessages, so a row of nulls of
	 * the same width is added.
	 */
	private void insertNullRowInEmptyTables() {
		log.debug("Insert null rows for empty tables");
		for (int i = 0; i < messages.length; i++) {
			Vector tableData = messages[i].getDataVector();
			if (tableData.size() == 1) {
				// The cast relies on row 0 being the String[] header that initMessages added.
				String[] header = (String[]) tableData.get(0);

				String[] nullRow = new String[header.length];
				tableData.add(nullRow);
			}
		}
	}

	/**
	 * Row 0 of each table's data vector is the array of column names; data rows are appended after
	 * it as Object[].
	 */
	private void initMessages() {
		log.debug("Init messages...");
		messages = new Message[TABLENAME.length];
		Vector[] columns = new Vector[TABLENAME.length];
		CollectorV2.CollectorTable[] tables = getTables();
		for (int i = 0; i < TABLENAME.length; i++) {
			messages[i] = new Message(TABLENAME[i]);
			columns[i] = tables[i].getColumns();
			String[] headers = new String[columns[i].size()];
			for (int j = 0; j < columns[i].size(); j++) {
				headers[j] = ((CollectorV2.CollectorTable.Column) columns[i].elementAt(j)).getName();
			}
			messages[i].getDataVector().addElement(headers);

		}
		log.debug("Printing empty messages:");
		logMessages();
	}

	protected void logMessages() {
		for (Message message : messages) {
			log.debug(message);
		}
	}

	/**
	 * The config path is built from the working directory and the full class name, for example
	 * <user.dir>/scripts/unix.any.GDPRV1/config/Log4j.properties.
	 */
	private void initLogging() {
		// log4j properties file is looked up under scripts/<class name>/config
		final Path log4jConfigPath = Paths.get(System.getProperty("user.dir"), "scripts", this.getClass().getName(), "config", "Log4j.properties");
		try {
            if (Files.exists(log4jConfigPath)) {
                PropertyConfigurator.configure(log4jConfigPath.toString());
                log.info("Logging initialized with use of log4j properties file: " + log4jConfigPath);
            } else  {
                initDefaultLogging();
                log.info("Logging initialized with default setting as log4j properties file is missing or can't be read. Logging information will be written to the console. log4j config file: " + log4jConfigPath);
            }
		} catch (Exception e) {
			// Wrapped so executeV2 reports it through fillErrorTable like any other failure.
			throw new IllegalStateException("Logging init fail. log4j config file: " + log4jConfigPath, e);
		}
		
		log.info("Log priority level: " + log.getEffectiveLevel());
	}
	
	
	/**
	 * Adds a console appender to the root logger; threshold ALL lets the logger levels alone
	 * decide what gets printed.
	 */
	private void initDefaultLogging() {
	    ConsoleAppender console = new ConsoleAppender(); 
	    String PATTERN = "%d{dd.MMM.yyyy HH:mm:ss} [%-5p] %c %x - %m%n";
	    console.setLayout(new PatternLayout(PATTERN)); 
	    console.setThreshold(Level.ALL);
	    console.activateOptions();
	    // add appender to any Logger (here is root)
	    LogManager.getRootLogger().addAppender(console);
	}
	
	public static boolean isLinux() {
 
		if (OS.indexOf("linux") > -1) {
			return true;
		}
 
		return false;
	}
 
	public static boolean isAix() {
 
		if (OS.indexOf("aix") > -1) {
			return true;
		}
 
		return false;
	}
 
	public static boolean isSolaris() {
 
		if (OS.indexOf("sunos") > -1) {
			return true;
		}
 
		return false;
	}


}
