package gr.quanoto.nlp.simpleasclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import iai.ProgramRun;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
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

	/** Runs a program, its broker name pointed at this machine by the hosts file. */
	private static ProgramRun run(String mainClass, String... args) throws Exception {
		return ProgramRun.run(null, Arrays.asList("-Djdk.net.hosts.file=hosts"), mainClass, args);
	}

	/** Checks the XML of uima/el.txt: every token, the words at a line break kept apart. */
	private static void assertTagged(ProgramRun result) {
		assertEquals(0, result.exitCode);
		String out = result.out;
		assertTrue(out, out.contains("Output is:\n<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<text>\n<sent id=\"1\">\n"
				+ "<word id=\"1\" lemma=\"ο\" tag=\"AtDfFeSgNm\" token=\"Η\"></word>\n"));
		assertTrue(out, out.contains("<word id=\"29\" lemma=\"αγορές\" tag=\"NoCmMaSgNm\" token=\"αγορές\"></word>\n"
				+ "<word id=\"30\" lemma=\"πως\" tag=\"NoCmMaSgNm\" token=\"πως\"></word>\n"));
		assertTrue(out, out.contains("<sent id=\"4\">\n"));
		assertTrue(out, out.endsWith("<word id=\"63\" lemma=\";\" tag=\"PUNCT\" token=\";\"></word>\n</sent>\n</text>\n\n"));
	}

	@Test
	public void appTagsAFile() throws Exception {
		assertTagged(run("gr.quanoto.nlp.simpleasclient.App", INPUT));
	}

	/** With "true" the lemmas of the genitive articles and of the pronoun follow their tags. */
	@Test
	public void appTrueTagsAFile() throws Exception {
		ProgramRun result = run("gr.quanoto.nlp.simpleasclient.App", "true", INPUT);
		assertTagged(result);
		assertEquals(run("gr.quanoto.nlp.simpleasclient.App", INPUT).out
				.replace("lemma=\"ο\" tag=\"AtDfFeSgGe\"", "lemma=\"τουγεν\" tag=\"AtDfFeSgGe\"")
				.replace("lemma=\"ο\" tag=\"AtDfMaSgGe\"", "lemma=\"τουγεν\" tag=\"AtDfMaSgGe\"")
				.replace("lemma=\"αυτός\" tag=\"PnDmFe03SgAcXx\"", "lemma=\"αυτήν\" tag=\"PnDmFe03SgAcXx\""), result.out);
		assertTrue(result.out, result.out.contains("<word id=\"62\" lemma=\"αυτήν\" tag=\"PnDmFe03SgAcXx\" token=\"αυτήν\">"));
	}

	@Test
	public void ilspTagLemTagsAFile() throws Exception {
		assertTagged(run("ilsp.tagger.ilspTagLem", "true", INPUT));
	}

	/** Without the hosts file the broker name does not resolve: the run fails and prints no output. */
	@Test
	public void appWithoutTheBrokerFails() throws Exception {
		ProgramRun result = ProgramRun.run("gr.quanoto.nlp.simpleasclient.App", INPUT);
		assertTrue(result.err, result.exitCode != 0);
		assertEquals("", result.out);
	}

	@Test
	public void appWithoutAFileExits() throws Exception {
		ProgramRun result = run("gr.quanoto.nlp.simpleasclient.App");
		assertEquals(255, result.exitCode);
		assertEquals("", result.out);
	}
}
