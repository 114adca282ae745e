package mu.tagger;

import iai.ProgramRun;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Assert;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import standin.cz.CzTaggerServer;

/**
 * CzTagger against the stand-in Czech tagger service, reached as the HTTP proxy of its fixed
 * URL.
 */
public class CzTaggerTest {

	@Test
	public void textAndFileGoThroughTheServiceIntoXml() throws Exception {
		HttpServer server = CzTaggerServer.start(0);
		try {
			File out = File.createTempFile("czech", ".xml");
			ProgramRun run = ProgramRun.run(null, Arrays.asList("-Dhttp.proxyHost=127.0.0.1",
					"-Dhttp.proxyPort=" + server.getAddress().getPort()), "mu.tagger.CzTagger", "Ahoj, světe.",
					ProgramRun.textFile("Pes štěká. Kočka spí!\n", StandardCharsets.UTF_8).getPath(), out.getPath());
			Assert.assertEquals(run.err, 0, run.exitCode);
			Assert.assertTrue(run.out, run.out.contains("<word id=\"3\" token=\"světe\" tag=\"k1gInSc5\" lemma=\"svět\" />"));
			String xml = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
			Assert.assertTrue(xml, xml.contains("<word id=\"2\" token=\"štěká\" tag=\"k5eAaImIp3nS\" lemma=\"štěkat\" />"));
			// a sentence mark opens a sentence after words only, and word ids run on over the text
			Assert.assertTrue(xml, xml.contains("<sent id=\"2\">\n\t\t<word id=\"4\" token=\"Kočka\""));
			Assert.assertTrue(xml, xml.endsWith("<word id=\"6\" token=\"!\" tag=\"kIx.\" lemma=\"!\" />\n\t</sent>\n</text>"));
		} finally {
			server.stop(0);
		}
	}
}
