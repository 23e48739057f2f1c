/*
 * Runs the command-line front end through Main.doMain on nets loaded from the test classpath, with
 * standard output and standard error captured in memory so each test can check the exit code and
 * exactly what went to each stream. The tests expect 0 for a translation or an easter-egg entry, 1
 * for an invalid input net and 2 for usage errors. Each test restores the real streams and the
 * static settings that its options may have changed.
 */
package telvero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest
{
    /**
     * Expected SMV for workshop.xml with -c 6: each place's range comes out as its own bound, and
     * T0's guard P2 <= 3 keeps P2 within 0..4 after T0 adds one token.
     */
    static final String WORKSHOP_SMV =
        "MODULE main\n" +
        "VAR\n" +
        "  P0 : 0..6;\n" +
        "  P1 : boolean;\n" +
        "  P2 : 0..4;\n" +
        "INIT\n" +
        "  P0=2 & P1 & P2=0\n" +
        "TRANS\n" +
        "  T0 | T1\n" +
        "DEFINE\n" +
        "  T0 := P0 >= 2 & next(P0) = P0 - 2 & P1 & !next(P1) & P2 <= 3 & next(P2) = P2 + 1;\n" +
        "  T1 := P0 <= 3 & next(P0) = P0 + 3 & !P1 & next(P1) & P2 = 0 & next(P2) = P2;\n\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PrintStream stdout, stderr;
    private ByteArrayOutputStream out, err;

    @Before
    public void capture()
    {
        stdout = System.out;
        stderr = System.err;
        out = new ByteArrayOutputStream();
        err = new ByteArrayOutputStream();
        // Autoflushing streams into byte buffers, so toString() holds everything printed so far;
        // err is never reset inside a test, so later checks on it use contains.
        System.setOut(new PrintStream(out, true));
        System.setErr(new PrintStream(err, true));
    }

    @After
    public void restore()
    {
        System.setOut(stdout);
        System.setErr(stderr);
        // Put back the static default capacity and turn logging off, since runs with options such
        // as -c and -v can leave them changed for the next test.
        Place.setDefaultCapacity(0);
        Logger.disable();
    }

    private String net(String name) throws Exception
    {
        // Turns a test resource into a file-system path, as doMain takes the net's path as an
        // argument.
        return new File(getClass().getResource("/" + name).toURI()).getPath();
    }

    private int run(String... args)
    {
        return new Main().doMain(args);
    }

    @Test
    public void translatesToStandardOutput() throws Exception
    {
        assertEquals(0, run("-c", "6", net("workshop.xml")));
        assertEquals(WORKSHOP_SMV, out.toString());
    }

    @Test
    public void translatesIntoDestinationFile() throws Exception
    {
        File smv = new File(tmp.getRoot(), "out.smv");
        // -cmax is accepted as another spelling of -c, and a second positional argument names the
        // output file, so nothing reaches standard output.
        assertEquals(0, run("-cmax", "6", net("workshop.xml"), smv.getPath()));
        assertEquals(WORKSHOP_SMV, new String(Files.readAllBytes(smv.toPath())));
        assertEquals("", out.toString());
    }

    @Test
    public void usesNamesWhenValid() throws Exception
    {
        assertEquals(0, run("-c", "6", "-n", net("workshop.xml")));
        assertTrue(out.toString().contains("  machine_free : boolean;\n"));
        assertTrue(out.toString().contains("TRANS\n  take | release\n"));
    }

    @Test
    public void fallsBackToIdsWhenNamesAreNotValid() throws Exception
    {
        // With -n and names that cannot be SMV identifiers, the run still succeeds, warns on
        // standard error and writes P and T ids instead.
        assertEquals(0, run("-n", net("badname.xml")));
        assertTrue(err.toString().contains("names are not valid in SMV code"));
        assertTrue(out.toString().contains("  T0 := P0 & !next(P0);\n"));
    }

    @Test
    public void infiniteCapacityNeedsCmax() throws Exception
    {
        // Without a capacity option the run exits 0 yet writes no SMV, only the infinite-capacity
        // message.
        assertEquals(0, run(net("workshop.xml")));
        assertTrue(err.toString().contains("SMV does not support Infinite Capacity"));
        assertEquals("", out.toString());
    }

    @Test
    public void invalidInputExitsOne() throws Exception
    {
        assertEquals(1, run("-c", "6", net("noid.xml")));
        assertTrue(err.toString().contains("missing required attribute \"id\""));
        assertEquals("", out.toString());
    }

    @Test
    public void verboseLogsTheParseOnStandardError() throws Exception
    {
        assertEquals(0, run("-v", "-c", "6", net("workshop.xml")));
        assertTrue(err.toString().contains("NEW Place"));
        assertTrue(err.toString().contains("SET Type ( inhibitor )"));
        assertEquals(WORKSHOP_SMV, out.toString());
    }

    @Test
    public void usageErrorsExitTwo() throws Exception
    {
        assertEquals(2, run());
        assertTrue(err.toString().startsWith("usage:"));
        assertEquals(2, run("-x", net("workshop.xml")));
        assertTrue(err.toString().contains("Error: '-x' is not an valid option."));
        assertEquals(2, run("-c"));
        assertTrue(err.toString().contains("Error: Option '-c' should be followed by an value."));
        // A non-numeric value after -cmax gets the same message as a missing value.
        assertEquals(2, run("-cmax", "abc", net("workshop.xml")));
        assertTrue(err.toString().contains("Error: Option '-cmax' should be followed by an value."));
        assertEquals("", out.toString());
    }

    @Test
    public void eastereggPrintsAnEntry() throws Exception
    {
        List<String> entries;
        try (InputStream in = getClass().getResourceAsStream("/telvero/data/easter.egg"))
        {
            entries = List.of(new String(in.readAllBytes()).split("\n"));
        }
        for (String option : new String[] {"-e", "-f"})
        {
            out.reset();
            assertEquals(0, run(option, net("workshop.xml")));
            String printed = out.toString();
            // The printed entry minus its final newline, with inner newlines written as a
            // backslash followed by n, must match one line of the resource file; the printed text
            // serves as the assertion message.
            assertTrue(printed, entries.contains(printed.substring(0, printed.length() - 1).replace("\n", "\\n")));
        }
    }
}
