package gr.quanoto.nlp.simpleasclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Greek tagging jobs, each run as its own program against the stand-in broker and UIMA AS
 * service (standin.uima.LemmatizerHost on 127.0.0.1:61616), the client reaching
 * lemmatizer.example through the hosts file stubs/hosts.
 */
public class AppTest {

	private static final String JAVA = System.getProperty("java.home") + "/bin/java";
	private static final String CP = System.getProperty("java.class.path");
	private static final String INPUT = "uima/el.txt";
	private static Process host;

	@BeforeClass
	public static void startHost() throws Exception {
		host = new ProcessBuilder(JAVA, "--add-opens", "java.base/java.util=ALL-UNNAMED",
				"--add-opens", "java.base/java.lang=ALL-UNNAMED",
				"--add-opens", "java.base/java.lang.reflect=ALL-UNNAMED",
				"--add-opens", "java.base/java.text=ALL-UNNAMED",
				"--add-opens", "java.desktop/java.awt.font=ALL-UNNAMED",
				"-cp", CP, "standin.uima.LemmatizerHost").redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(host.getInputStream()));
		String line;
		while ((line = out.readLine()) != null && !line.equals("Lemmatizer service ready"));
		assertNotNull("the lemmatizer host did not start", line);
		Thread drain = new Thread(() -> {
			try {
				while (out.readLine() != null);
			} catch (Exception e) {}
		});
		drain.setDaemon(true);
		drain.start();
	}

	@AfterClass
	public static void stopHost() throws Exception {
		if (host != null) {
			host.destroy();
			host.waitFor(30, TimeUnit.SECONDS);
		}
	}

	/** Runs a program with the given arguments; returns its exit code, then its standard output. */
	private static String[] run(String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(JAVA, "-Djdk.net.hosts.file=hosts", "-cp", CP));
		cmd.addAll(Arrays.asList(args));
		File out = File.createTempFile("app", ".out");
		out.deleteOnExit();
		Process p = new ProcessBuilder(cmd).redirectOutput(out).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		if (!p.waitFor(120, TimeUnit.SECONDS)) {
			p.destroyForcibly();
			throw new AssertionError("no end: " + cmd);
		}
		return new String[] { "" + p.exitValue(), new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8) };
	}

	/** Checks the XML of uima/el.txt: every token, the words at a line break kept apart. */
	private static void assertTagged(String[] result) {
		assertEquals("0", result[0]);
		String out = result[1];
		assertTrue(out, out.contains("Output is:\n<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<text>\n<sent id=\"1\">\n"
				+ "<word id=\"1\" lemma=\"η\" tag=\"NoCmMaSgNm\" token=\"Η\"></word>\n"));
		assertTrue(out, out.contains("<word id=\"29\" lemma=\"αγορές\" tag=\"NoCmMaSgNm\" token=\"αγορές\"></word>\n"
				+ "<word id=\"30\" lemma=\"πως\" tag=\"NoCmMaSgNm\" token=\"πως\"></word>\n"));
		assertTrue(out, out.contains("<sent id=\"4\">\n"));
		assertTrue(out, out.endsWith("<word id=\"61\" lemma=\";\" tag=\"PUNCT\" token=\";\"></word>\n</sent>\n</text>\n\n"));
	}

	@Test
	public void appTagsAFile() throws Exception {
		assertTagged(run("gr.quanoto.nlp.simpleasclient.App", INPUT));
	}

	@Test
	public void appTrueTagsAFile() throws Exception {
		assertTagged(run("gr.quanoto.nlp.simpleasclient.App", "true", INPUT));
	}

	@Test
	public void ilspTagLemTagsAFile() throws Exception {
		assertTagged(run("ilsp.tagger.ilspTagLem", "true", INPUT));
	}

	@Test
	public void appWithoutAFileExits() throws Exception {
		String[] result = run("gr.quanoto.nlp.simpleasclient.App");
		assertEquals("255", result[0]);
		assertEquals("", result[1]);
	}
}
