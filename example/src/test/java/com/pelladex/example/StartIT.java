/*
 * Launches the framework jar in a child JVM whose instance area holds saved connection settings,
 * then checks what it printed and what it left in the database. Each run writes MYSQL and DB2
 * .prefs files and clears QSYS.CALLS. It then starts the process with the command property and
 * waits for it to exit. Finally it reads out.txt and the rows of QSYS.CALLS in ID order. The
 * database at URL must accept user pelladex, and the framework jar must be under target/runtime.
 */
package com.pelladex.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelladex.common.utils.APreferences;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts Equinox with the example, as the README does, on the local MariaDB (see README) and a
 * fresh instance area seeded with saved settings.
 */
class StartIT {

	private static final String URL = "jdbc:mariadb://localhost:3306/pelladex_test";
	private static final String COMMAND = "SNDMSG MSG('ciao') TOUSR(QSYSOPR)";

	@Test
	void startOpensTheSavedConnectionCreatesTablesAndRunsTheCommand(@TempDir Path data) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "pelladex", "pelladex"); Statement s = c.createStatement()) {
			// With the table dropped first, the later SELECT from ACCESSLOG succeeds only if the
			// run with com.pelladex.db.update=true created it, which is also why the printed row
			// count is 0.
			s.execute("DROP TABLE IF EXISTS ACCESSLOG");
		}
		// COMUNE is saved as the DB2 common schema and PRT01 as its printer.
		List<String> calls = runCommand(data, "COMUNE", "PRT01", "-Dcom.pelladex.db.update=true");
		String out = Files.readString(data.resolve("out.txt"));
		// The three lines must appear together and in this order, as Example prints them.
		assertTrue(out.contains("User: pelladex\nSchema: pelladex_test\nAccessLog rows: 0\n"), out);
		assertTrue(out.contains("Command " + COMMAND + ": true"), out);
		try (Connection c = DriverManager.getConnection(URL, "pelladex", "pelladex"); Statement s = c.createStatement()) {
			s.executeQuery("SELECT 1 FROM ACCESSLOG").close();
		}
		// Each QCMDEXC row shows the command text and its length with five decimals. For example,
		// "CHGCURLIB COMUNE" is 9+1+6 = 16 and "ADDLIBLE pelladex_test" is 8+1+13 = 22. The common
		// schema becomes the current library, the schema is added to the library list and the
		// printer sets the output queue, all before the command itself.
		assertEquals(List.of("XADDLI", "INTVIEWENV", "QCMDEXC CHGCURLIB COMUNE 16.00000",
				"QCMDEXC ADDLIBLE pelladex_test 22.00000", "QCMDEXC CHGJOB OUTQ(PRT01) 18.00000",
				"QCMDEXC " + COMMAND + " 33.00000"), calls);
	}

	@Test
	void withoutCommonSchemaAndPrinterTheSchemaIsTheCurrentLibrary(@TempDir Path data) throws Exception {
		// With empty common schema and printer, only CHGCURLIB to the schema is sent, 9+1+13 = 23
		// characters, with no ADDLIBLE or CHGJOB.
		assertEquals(List.of("XADDLI", "INTVIEWENV", "QCMDEXC CHGCURLIB pelladex_test 23.00000",
				"QCMDEXC " + COMMAND + " 33.00000"), runCommand(data, "", ""));
	}

	/** Starts with saved MariaDB and DB2 settings and the command; returns the calls the stand-in recorded. */
	private static List<String> runCommand(Path data, String commonSchema, String printer, String... properties) throws Exception {
		seed(data, "MYSQL", "pelladex", "", "");
		seed(data, "DB2", "pelladex", commonSchema, printer);
		try (Connection c = DriverManager.getConnection(URL, "pelladex", "pelladex"); Statement s = c.createStatement()) {
			// Clears rows from earlier runs so the returned list holds only this start's calls.
			s.execute("DELETE FROM QSYS.CALLS");
		}
		List<String> args = new ArrayList<>(List.of(properties));
		// The command is added after the caller's properties, and start places all of them before
		// -jar as JVM options.
		args.add("-Dcom.pelladex.example.command=" + COMMAND);
		start(data, args.toArray(new String[0]));
		List<String> calls = new ArrayList<>();
		try (Connection c = DriverManager.getConnection(URL, "pelladex", "pelladex"); Statement s = c.createStatement()) {
			ResultSet rs = s.executeQuery("SELECT PROGRAM, COMMAND, CMDLENGTH FROM QSYS.CALLS ORDER BY ID");
			while (rs.next())
				calls.add(rs.getString(1) + (rs.getString(2) == null ? "" : " " + rs.getString(2) + " " + rs.getBigDecimal(3)));
		}
		return calls;
	}

	@Test
	void wrongPasswordIsRetriedFiveTimesThenFails(@TempDir Path data) throws Exception {
		seed(data, "MYSQL", "wrong", "", "");
		String out = start(data);
		// Splitting with limit -1 keeps trailing empty pieces, so pieces minus one counts every
		// occurrence, including one at the very end; four waits are expected between the attempts.
		assertEquals(4, out.split("attenderà 10 secondi", -1).length - 1, out);
		assertTrue(out.contains("Failed: jakarta.persistence.PersistenceException"), out);
	}

	/** Writes the settings of one connection, as PropertiesUI saves them, to the instance area. */
	private static void seed(Path data, String type, String password, String commonSchema, String printer) throws Exception {
		Properties p = new Properties();
		p.put("connections", "local");
		p.put("actParms", "local");
		p.put("autologon", "true");
		p.put("local.host", "localhost");
		p.put("local.user", "pelladex");
		// Saved with the same Encoder the application uses to read it, so the stored value matches
		// what PropertiesUI writes.
		p.put("local.password", new APreferences.Encoder().encrypt(password));
		p.put("local.schema", "pelladex_test");
		p.put("local.commonSchema", commonSchema);
		p.put("local.printer", printer);
		// This is the instance-scope preferences folder of the Eclipse runtime, where each node
		// com.pelladex.common.db.<type> is stored as a .prefs file.
		Path settings = data.resolve(".metadata/.plugins/org.eclipse.core.runtime/.settings");
		Files.createDirectories(settings);
		try (OutputStream os = Files.newOutputStream(settings.resolve("com.pelladex.common.db." + type + ".prefs"))) {
			p.store(os, null);
		}
	}

	private static String start(Path data, String... properties) throws Exception {
		List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
		cmd.addAll(List.of(properties));
		cmd.addAll(List.of("-jar", "target/runtime/org.eclipse.osgi.jar", "-data", data.toString()));
		// Stderr is merged into out.txt so stack traces and retry messages land in the same text
		// the assertions search.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(data.resolve("out.txt").toFile()).start();
		// waitFor returns false after the timeout; the process ends only once Example stops the
		// system bundle.
		assertTrue(p.waitFor(3, TimeUnit.MINUTES), "the framework did not stop");
		return Files.readString(data.resolve("out.txt"));
	}
}
