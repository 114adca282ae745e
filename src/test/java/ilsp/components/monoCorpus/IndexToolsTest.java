/*
 * Runs the monolingual-corpus index tools in turn on the English test corpus and checks the files
 * they leave under data/Corpora/EN. CreateIndexCorpus builds the serialized indexes under Phrases,
 * CompressFile is run on that tree, DeserializeFile prints one index back, and XmlToVertHeads
 * writes the vertical file. A second test checks how WordFreq chooses among the alternatives of a
 * disjunctive word.
 */
package ilsp.components.monoCorpus;

import iai.ProgramRun;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.Assert;
import org.junit.Test;

public class IndexToolsTest {

	@Test
	public void indexCompressPrintAndHeads() throws Exception {
		File phrases = new File("data/Corpora/EN/Phrases");
		// Files from earlier runs would mix into the new index, so the tree is deleted deepest
		// path first, leaving each directory empty by the time it is deleted, and then recreated.
		if (phrases.exists()) {
			try (Stream<java.nio.file.Path> old = Files.walk(phrases.toPath())) {
				old.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
			}
		}
		phrases.mkdirs();
		String corpus = "data/Corpora/EN/mono.xml";
		Assert.assertEquals(0, ProgramRun.run("ilsp.components.monoCorpus.CreateIndexCorpus", "EN", corpus,
				"iso-8859-15").exitCode);
		Assert.assertEquals(0, ProgramRun.run("ilsp.components.monoCorpus.CompressFile", phrases.getPath()).exitCode);
		// Each listing line is a number followed by a phrase of word(tag) items; the file man_NN
		// groups phrases whose head is man tagged NN.
		Assert.assertEquals("1 the(DT) old(JJ) man(NN)\n1 the(DT) man(NN)",
				ProgramRun.read(new File("data/Corpora/EN/PhraseString/PC/man_NN")));
		// the serialized index is still there to be read
		ProgramRun print = ProgramRun.run("ilsp.components.monoCorpus.DeserializeFile",
				"data/Corpora/EN/Phrases/PC/man_NN");
		Assert.assertTrue(print.out, print.out.contains("00001 > PC4(- the old man) - DT JJ NN  the old man"));
		Assert.assertEquals(0, ProgramRun.run("ilsp.components.monoCorpus.XmlToVertHeads", "EN", corpus,
				"iso-8859-15").exitCode);
		// The vertical file opens with a sentence tag and then one token, tag and lemma line per
		// word.
		Assert.assertTrue(ProgramRun.read(new File("data/Corpora/EN/vert/mono.vert")).startsWith("<s>\nman\tNN\tman\nreads\tVVZ\tread\n"));
	}

	@Test
	public void theMostFrequentAlternativeOrTheFirst() throws Exception {
		// Each frequency line is a count then a lemma: Katze at 5 beats Kater at 2, although Kater
		// is added first.
		WordFreq freq = new WordFreq(ProgramRun.textFile("20 die\n5 Katze\n2 Kater\n", StandardCharsets.UTF_8));
		ilsp.core.DisjunctiveWord cat = new ilsp.core.DisjunctiveWord(1);
		cat.addToVector(new ilsp.core.Word(2, "Kater", "Kater", "NN"));
		cat.addToVector(new ilsp.core.Word(3, "Katze", "Katze", "NN"));
		Assert.assertEquals("Katze", ((ilsp.core.Word) freq.selectAlternative(cat)).getLemma());
		ilsp.core.DisjunctiveWord unknown = new ilsp.core.DisjunctiveWord(4);
		unknown.addToVector(new ilsp.core.Word(5, "Maus", "Maus", "NN"));
		unknown.addToVector(new ilsp.core.Word(6, "Ratte", "Ratte", "NN"));
		// Neither Maus nor Ratte is in the frequency list, so the first alternative added is
		// returned.
		Assert.assertEquals("Maus", ((ilsp.core.Word) freq.selectAlternative(unknown)).getLemma());
	}
}
