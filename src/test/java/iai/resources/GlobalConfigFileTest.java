/*
 * Points the CONFIG system property at a temporary config file and reloads the shared config
 * instance. A language pair's own value wins over the default, a default fills keys the pair
 * lacks, and a key set only for another pair is rejected.
 */
package iai.resources;

import iai.ProgramRun;
import iai.globals.Language;

import java.nio.charset.StandardCharsets;

import org.junit.Assert;
import org.junit.Test;

public class GlobalConfigFileTest {

	@Test
	public void pairValueFirstThenDefaultAndAMissingKeyIsRefused() throws Exception {
		String config = "<config><default><beamSize>3</beamSize><sentWeight>0.5</sentWeight></default>"
				+ "<langPair source=\"en\" target=\"de\"><beamSize>7</beamSize></langPair>"
				+ "<langPair source=\"de\" target=\"en\"><wPrior>2</wPrior></langPair></config>";
		Language en = Language.fromShortForm("en"), de = Language.fromShortForm("de");
		System.setProperty(Paths.CONFIG, ProgramRun.textFile(config, StandardCharsets.UTF_8).getPath());
		// The instance is shared, so the finally block clears the property and reloads, letting
		// later tests see the usual configuration.
		GlobalConfigFile file = GlobalConfigFile.getInstance();
		try {
			file.load();
			Assert.assertEquals(7, file.getBeamSize(en, de));
			// The de to en pair has no beamSize of its own, so the default 3 applies.
			Assert.assertEquals(3, file.getBeamSize(de, en));
			Assert.assertEquals(0.5, file.getSentWeight(en, de), 0);
			Assert.assertEquals(2, file.getWPrior(de, en), 0);
			try {
				// wPrior is set only for de to en and has no default, so asking for en to de
				// throws.
				file.getWPrior(en, de);
				Assert.fail("a key of another pair only");
			} catch (IllegalArgumentException e) {
				Assert.assertTrue(e.getMessage().contains("not supported"));
			}
		} finally {
			System.clearProperty(Paths.CONFIG);
			file.load();
		}
	}
}
