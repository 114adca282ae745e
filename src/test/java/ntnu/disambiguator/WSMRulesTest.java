package ntnu.disambiguator;

import iai.globals.Language;

import ilsp.core.DisjunctiveWord;
import ilsp.core.Word;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Assert;
import org.junit.Test;

public class WSMRulesTest {

	private static TagMap.Mapping mapping(String lines) throws Exception {
		File file = File.createTempFile("tags", ".map");
		file.deleteOnExit();
		Files.write(file.toPath(), lines.getBytes(StandardCharsets.UTF_8));
		return TagMap.getInstance().new Mapping(file);
	}

	@Test
	public void theLongestTagPrefixWins() throws Exception {
		TagMap.Mapping map = mapping("n x\nnn y\nv z\n");
		Assert.assertEquals("y", map.getMatch("NNS"));
		Assert.assertEquals("x", map.getMatch("NE"));
		Assert.assertNull(map.getMatch("ADJA"));
		Assert.assertEquals("v", TagMap.getModelTag(Language.GERMAN, "VVFIN.VFIN.Full"));
		try {
			mapping("n x\nn y\n");
			Assert.fail("a tag mapped twice");
		} catch (RuntimeException e) {
		}
	}

	/**
	 * On the translation's model data/Disambiguator/sum-model-en-de, where "kennen" has two
	 * prototype rows (persons; house and garden) and "wissen" one.
	 */
	@Test
	public void aSenseScoresByTheBestOfItsRows() throws Exception {
		WSMScorer scorer = new WSMScorer(Language.ENGLISH, Language.GERMAN, null);
		WSMSumModel model = scorer.model;
		DisjunctiveWord know = new DisjunctiveWord(1);
		Word kennen = new Word(2, "kennt", "kennen", "VVFIN.VFIN.Full");
		Word wissen = new Word(3, "weiß", "wissen", "VVFIN.VFIN.Full");
		know.addToVector(kennen);
		know.addToVector(wissen);
		model.score("know/VVZ", know, model.createContextVector(new String[] { "Garten", "die" }));
		// 0.707 on the second row of kennen against the least similarity 0.001 for wissen
		Assert.assertEquals(Math.sqrt(0.5) / (Math.sqrt(0.5) + 0.001), kennen.getDisambiguationScore(), 1e-9);
		Assert.assertEquals(1, kennen.getDisambiguationScore() + wissen.getDisambiguationScore(), 1e-9);
		// a source word the model has no data for keeps its scores
		model.score("see/VVZ", know, model.createContextVector(new String[] { "es" }));
		Assert.assertEquals(1, kennen.getDisambiguationScore() + wissen.getDisambiguationScore(), 1e-9);
		Assert.assertTrue(kennen.getDisambiguationScore() > 0.99);
	}
}
