/*
 * Checks the parallel-corpus evaluation in two ways: running the EL-EN program and searching its
 * printed pairing of gold sentences, and loading a one-sentence alignment file into
 * ParallelCorpusAlignments to read back phrase targets.
 */
package ilsp.components;

import iai.ProgramRun;

import java.nio.charset.StandardCharsets;

import org.junit.Assert;
import org.junit.Test;

public class ParallelCorpusEvalTest {

	@Test
	public void goldSentencesOfTheSameStructureArePaired() throws Exception {
		ProgramRun run = ProgramRun.run("ilsp.components.ParallelCorpusEval", "EL", "EN");
		// The error output is the failure message, so a crash shows its own trace.
		Assert.assertEquals(run.err, 0, run.exitCode);
		Assert.assertTrue(run.out, run.out.contains("Sentence #2:NC7(Ο άντρας) VC8(διαβάζει) NC9(ένα βιβλίο) --10(.)\n\n"
				+ "100.0% vs #4:NC7(Η γυναίκα) VC8(γράφει) NC9(ένα γράμμα) --10(.)"));
		// a sentence with an adverb phrase has no partner of its structure
		Assert.assertTrue(run.out, run.out.contains("Sentence #5:NC6(Το παιδί) VC7(διαβάζει) ADVC8(σήμερα) --9(.)\n\n---"));
	}

	@Test
	public void aFullLoadKeepsTheAlignmentsOfEverySentence() throws Exception {
		ParallelCorpusAlignments alignments = new ParallelCorpusAlignments();
		alignments.loadAlignments(ProgramRun.textFile("<Alignments><sent ID=\"10001\"><alignment type=\"P-P\">"
				+ "<SL id=\"2\"/><TL id=\"3\"/></alignment></sent></Alignments>", StandardCharsets.UTF_8).getPath(), "UTF-8");
		// Sentence ID 10001 is first turned into its pair index; source phrase 2 must then yield
		// exactly the target list [3].
		Assert.assertEquals("[3]", String.valueOf(alignments.getP2PAlgn(alignments.getPairIndex(10001)).getVals(2)));
	}
}
