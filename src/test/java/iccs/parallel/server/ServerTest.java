/*
 * Starts the server, its clients and a translation caller, each in a JVM of its own, and checks
 * the log files they write. await polls a log until an expected line shows up the expected number
 * of times. A caller run counts only once its process exits with status 0. One test drives
 * ProcessData directly to show that only a repeated session id is refused. Another runs the
 * sentence sampler through ProgramRun.
 */
package iccs.parallel.server;

import iai.ProgramRun;
import iai.globals.Language;
import iai.ui.UserSession;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Assert;
import org.junit.Test;

import standin.greek.GreekServices;

/**
 * The parallel translation jobs: the server with its clients, each a program of its own on
 * 127.0.0.1 and port 12345 of the settings, and the sentence sampler.
 */
public class ServerTest {

	private static final String TEXT = "The man reads a book today.\n"
			+ "The cat sees the dog because the man reads a book.\nThe dog sees the cat.\n";
	/**
	 * JUnit makes a new test instance for each test, so this list holds only the current test's
	 * processes.
	 */
	private final List<Process> started = new ArrayList<Process>();

	@After
	public void stopAll() throws Exception {
		for (Process p : started) {
			// destroy may return before the process is gone. Waiting up to 30 seconds keeps one
			// test's processes from running on into the next.
			p.destroy();
			p.waitFor(30, TimeUnit.SECONDS);
		}
	}

	/** Starts a main in a JVM of its own in the working directory; both outputs go to the file. */
	private Process start(File log, List<String> jvmOptions, String mainClass, String... args) throws Exception {
		// The child uses the same java binary, class path and sqlite4java library path as the test
		// JVM, so it finds the same classes and native library.
		List<String> command = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Dsqlite4java.library.path=" + System.getProperty("sqlite4java.library.path"),
				"-cp", System.getProperty("java.class.path")));
		command.addAll(jvmOptions);
		command.add(mainClass);
		command.addAll(Arrays.asList(args));
		// Standard error is merged into standard output, and both go to the log file that await
		// reads.
		Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
		started.add(p);
		return p;
	}

	/** Waits until the file holds the text the given number of times; returns the file's text. */
	private static String await(File log, String text, int times) throws Exception {
		// Polls every 100 ms, up to 1200 times, which is roughly two minutes, before failing with
		// the log's text.
		for (int i = 0; i < 1200; i++) {
			String s = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
			// With limit -1 trailing empty parts are kept, so there is one more part than there
			// are matches. For times 4, four matches give five parts, and the check passes. The
			// text is read as a regular expression.
			if (s.split(text, -1).length > times)
				return s;
			Thread.sleep(100);
		}
		throw new AssertionError("never " + times + " x " + text + " in:\n"
				+ new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
	}

	private static File log() throws Exception {
		File f = File.createTempFile("server", ".log");
		// Each log is a temp file that is removed when the test JVM exits.
		f.deleteOnExit();
		return f;
	}

	/** Starts the server as Server.main does, but on the loopback address only. */
	public static class LoopbackServer {
		public static void main(String[] args) throws Exception {
			new Thread(new Server(java.net.InetAddress.getByName("127.0.0.1"), 12345, 4)).start();
		}
	}

	@Test
	public void serverRegistersFourClients() throws Exception {
		File server = log();
		start(server, Collections.<String>emptyList(), LoopbackServer.class.getName());
		// Clients start only after the server's log shows "server listening", so none connects too
		// early.
		await(server, "server listening", 1);
		for (int i = 0; i < 4; i++)
			start(log(), Collections.<String>emptyList(), "iccs.parallel.client.Client", "en", "de");
		// The server logs this line once for each client that registers; the test waits for four.
		await(server, "supporting language pair en_de", 4);
	}

	/** Runs the caller with the settings file and one client; returns the caller's output. */
	private String translate(String config) throws Exception {
		File caller = log();
		Process p = start(caller, Arrays.asList("-DCONFIG=" + config), "standin.parallel.TranslationCaller",
				"en", "de", ProgramRun.textFile(TEXT, StandardCharsets.UTF_8).getPath());
		// The caller's log must show "server listening" before its single client is started.
		await(caller, "server listening", 1);
		File client = log();
		Process c = start(client, Collections.<String>emptyList(), "iccs.parallel.client.Client", "en", "de");
		// Allows up to five minutes for the caller to get all chunks translated and exit with
		// status 0.
		Assert.assertTrue(p.waitFor(5, TimeUnit.MINUTES));
		Assert.assertEquals(0, p.exitValue());
		// the client ends when the server closes the connection
		Assert.assertTrue(c.waitFor(60, TimeUnit.SECONDS));
		return new String(Files.readAllBytes(caller.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void callerGetsEachChunkTranslatedInOrder() throws Exception {
		String out = translate("data/config/config.xml");
		Assert.assertTrue(out, out.contains("Chunk 0\nThe man reads a book today . -> Der Mann liest heute ein Buch .\n"
				+ "Chunk 1\nThe cat sees the dog because the man reads a book . -> "
				+ "Die Katze sieht den Hund , weil der Mann ein Buch liest .\n"
				+ "Chunk 2\nThe dog sees the cat . -> Der Hund sieht die Katze .\n"));
	}

	@Test
	public void chunksHoldChunkSizeSentences() throws Exception {
		// The copy differs only in chunk size. With 2, the three sentences make Chunk 0 of two
		// sentences and Chunk 1 of one.
		String settings = new String(Files.readAllBytes(new File("data/config/config.xml").toPath()),
				StandardCharsets.UTF_8).replace("<chunkSize>1<", "<chunkSize>2<");
		String out = translate(ProgramRun.textFile(settings, StandardCharsets.UTF_8).getPath());
		Assert.assertTrue(out, out.contains("Chunk 0\nThe man reads a book today . -> Der Mann liest heute ein Buch .\n"
				+ "The cat sees the dog because the man reads a book . -> "
				+ "Die Katze sieht den Hund , weil der Mann ein Buch liest .\n"
				+ "Chunk 1\nThe dog sees the cat . -> Der Hund sieht die Katze .\n"));
	}

	@Test
	public void aChunkThatCannotBeTranslatedIsAnsweredAndTheCallerGoesOn() throws Exception {
		GreekServices services = new GreekServices(0);
		// The caller's HTTP traffic goes through GreekServices on loopback, at the port its start
		// returns.
		List<String> proxy = Arrays.asList("-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + services.start());
		// Binding to port 0 takes a free port. Closing the socket at once leaves a port nothing
		// listens on, which serves as the client's proxy below.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		socket.close();
		try {
			File caller = log();
			Process p = start(caller, proxy, "standin.parallel.TranslationCaller", "el", "en",
					ProgramRun.textFile("Η γάτα κοιμάται.\n", StandardCharsets.UTF_8).getPath());
			await(caller, "server listening", 1);
			// the client's tagging service does not answer
			start(log(), Arrays.asList("-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + socket.getLocalPort()),
					"iccs.parallel.client.Client", "el", "en");
			Assert.assertTrue(p.waitFor(5, TimeUnit.MINUTES));
			// The chunk the client could not translate still gets an answer, printed as null, and
			// the caller exits.
			Assert.assertTrue(new String(Files.readAllBytes(caller.toPath()), StandardCharsets.UTF_8).contains("Chunk 0\nnull"));
		} finally {
			services.stop();
		}
	}

	@Test
	public void onlyTheSameSessionIsRefused() throws Exception {
		ProcessData data = new ProcessData(1);
		UserSession first = new UserSession(1, "user", Language.ENGLISH, Language.GERMAN);
		first.setUniqueID("first");
		UserSession second = new UserSession(1, "user", Language.ENGLISH, Language.GERMAN);
		second.setUniqueID("second");
		data.processTranslation(TEXT, first);
		try {
			// The first call with session "first" is taken; the same session object again must
			// throw IllegalArgumentException.
			data.processTranslation(TEXT, first);
			Assert.fail("the same session was taken twice");
		} catch (IllegalArgumentException e) {
		}
		// another session of the same user is taken
		data.processTranslation(TEXT, second);
		// Chunks are counted per session unique id. TEXT has three lines, so "second" holds 3
		// chunks, even though both sessions were built with the same arguments apart from the id.
		Assert.assertEquals(Integer.valueOf(3), data.getChunksPerUser().get("second"));
	}

	@Test
	public void sampleDrawsTheGivenNumberOfLines() throws Exception {
		File in = ProgramRun.textFile("one\ntwo\nthree\n", StandardCharsets.UTF_8);
		// The sample goes to a file in the working directory named after the count, so it is
		// deleted in finally.
		File out = new File("9sentences");
		try {
			// Standard input gives the source path first and then the number of lines to draw.
			ProgramRun run = ProgramRun.run(in.getPath() + "\n9\n", Collections.<String>emptyList(),
					"iccs.parallel.server.NRandomSentences");
			Assert.assertEquals(run.err, 0, run.exitCode);
			List<String> lines = Files.readAllLines(out.toPath(), StandardCharsets.UTF_8);
			Assert.assertEquals(9, lines.size());
			// Nine lines drawn from a three-line file means lines repeat. Each drawn line must be
			// one of the source lines.
			Assert.assertTrue(lines.toString(), Arrays.asList("one", "two", "three").containsAll(lines));
		} finally {
			out.delete();
		}
	}
}
