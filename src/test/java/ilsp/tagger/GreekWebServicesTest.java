/*
 * Runs the Greek tagger, parser and translator as child JVMs whose HTTP traffic goes through a
 * local GreekServices server set as their proxy, then calls the tagger and parser in this JVM
 * against a port with no listener. startServices runs once before all tests: it trains the EL-EN
 * PMG model if its file is missing, starts the server, and builds the proxy options that each
 * child run receives. stopServices shuts the server down after the last test.
 */
package ilsp.tagger;

import iai.ProgramRun;
import ilsp.chunker.LtaParser;
import ilsp.core.Document;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.greek.GreekServices;

/**
 * The Greek tagger and parser programs against the stand-in web services on 127.0.0.1.
 */
public class GreekWebServicesTest {

	/**
	 * Three sentences over two lines; the tagger test expects exactly three sent elements from
	 * this text.
	 */
	static final String GREEK = "Ο άντρας διαβάζει ένα βιβλίο σήμερα. Η γάτα κοιμάται στο σπίτι.\n"
			+ "Αυτή βλέπει τη γάτα.\n";
	private static GreekServices services;
	/**
	 * These -D options go only to the child JVMs started with them, so the in-process failure test
	 * sets its own proxy properties.
	 */
	static List<String> proxy;

	@BeforeClass
	public static void startServices() throws Exception {
		// the Greek route chunks with the PMG model of the pair, which a user trains first
		if (!new File("data/PMG/Models/model_EL-EN.crf").exists())
			Assert.assertEquals(0, ProgramRun.run("ilsp.pmg.PMG", "-train", "-lang", "EL-EN").exitCode);
		// With port 0 the server takes a free port, and the number returned by start() is the one
		// the proxy options use.
		services = new GreekServices(0);
		int port = services.start();
		proxy = Arrays.asList("-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + port);
	}

	@AfterClass
	public static void stopServices() {
		services.stop();
	}

	@Test
	public void taggerWritesTheWordsOfEachSentence() throws Exception {
		File out = File.createTempFile("tagged", ".xml");
		ProgramRun run = ProgramRun.run(null, proxy, "ilsp.tagger.FbtTagger",
				ProgramRun.textFile(GREEK, StandardCharsets.UTF_8).getPath(), out.getPath());
		Assert.assertEquals(run.err, 0, run.exitCode);
		String xml = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		// With a limit of -1, split keeps trailing empty parts, so the count of parts minus one
		// equals the number of "<sent " occurrences, including one at the very end.
		Assert.assertEquals(xml, 3, xml.split("<sent ", -1).length - 1);
		Assert.assertTrue(xml, xml.contains("token=\"διαβάζει\" tag=\"VbMnIdPr03SgXxIpAvXx\" lemma=\"διαβάζω\""));
		// the pronoun's lemma follows its tag
		Assert.assertTrue(xml, xml.contains("token=\"Αυτή\" tag=\"PnDmFe03SgNmXx\" lemma=\"αυτή\""));
	}

	@Test
	public void parserGivesClausesPhrasesAndHeads() throws Exception {
		String input = ProgramRun.textFile(GREEK, StandardCharsets.UTF_8).getPath();
		// The same input is parsed twice, once in xml mode and once in normal mode, which prints
		// the tab-separated SYN and TOK lines instead.
		ProgramRun xml = ProgramRun.run(null, proxy, "ilsp.chunker.LtaParser", input, "utf-8", "xml");
		Assert.assertEquals(xml.err, 0, xml.exitCode);
		Assert.assertTrue(xml.out, xml.out.contains("<clause id=\"1\" type=\"cl\">"));
		Assert.assertTrue(xml.out, xml.out.contains("<phrase id=\"5\" type=\"VC\">"));
		Assert.assertTrue(xml.out, xml.out.contains("head=\"y\" fhead=\"n\" token=\"βιβλίο\""));
		ProgramRun lines = ProgramRun.run(null, proxy, "ilsp.chunker.LtaParser", input, "utf-8", "normal");
		Assert.assertTrue(lines.out, lines.out.contains("SYN\t[PC\n1\\45\tTOK\tστο\tσε\tAsPpPaNeSgAc\nSYN\t[np_ac\n"));
	}

	@Test
	public void greekToEnglishOnTheDynamicProgrammingRoute() throws Exception {
		ProgramRun run = ProgramRun.run(null, proxy, "iai.ui.Translate", "-srcLang", "el", "-tgtLang", "en",
				"-input", ProgramRun.textFile("Ο σκύλος διαβάζει ένα βιβλίο. Η γυναίκα βλέπει τη γάτα.\n"
						+ "Το παιδί γράφει ένα γράμμα σήμερα.\n", StandardCharsets.UTF_8).getPath());
		Assert.assertEquals(run.err, 0, run.exitCode);
		// Three input sentences on two lines must come back as three Translation lines, in input
		// order.
		Assert.assertTrue(run.out, run.out.contains("Translation\tThe dog reads a book.\n"
				+ "Translation\tThe woman sees the cat.\nTranslation\tThe child writes a letter today.\n"));
	}

	@Test
	public void taggerAndParserFailWhenTheirServiceDoesNotAnswer() throws Exception {
		// Binding to port 0 and closing the socket at once yields a port number that this test no
		// longer holds, so proxied requests there get no answer.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int closedPort = socket.getLocalPort();
		socket.close();
		// The calls below run in this JVM, so the proxy is set as system properties, which finally
		// clears so later tests do not inherit them.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(closedPort));
		try {
			Document doc = new Document(0, "Η γάτα κοιμάται.");
			doc.setParsedText("1\\1\tTOK\tΗ\tο\tAtDfFeSgNm");
			try {
				// Each call must throw IllegalStateException; if it returns normally, the test
				// fails with the message that an empty result was given.
				new FbtTagger().parseToString(doc);
				Assert.fail("the tagger gave an empty result");
			} catch (IllegalStateException e) {
			}
			try {
				new LtaParser().parseToString(doc);
				Assert.fail("the parser gave an empty result");
			} catch (IllegalStateException e) {
			}
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}
}
