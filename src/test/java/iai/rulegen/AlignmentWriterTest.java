/*
 * Runs the alignment writer on one English and one German sentence of plain text, each wrapped in
 * <s>, with the clause and chunk outputs in a temporary directory. Processing tags the text,
 * aligns it, and writes one <alignment> block per aligned unit with source and target parts.
 */
package iai.rulegen;

import iai.ProgramRun;
import iai.globals.Language;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Assert;
import org.junit.Test;

public class AlignmentWriterTest {

	@Test
	public void writesEachAlignedChunkAndClauseWithItsWordsAndTheirCounterparts() throws Exception {
		File dir = Files.createTempDirectory("alignment").toFile();
		File clauses = new File(dir, "clauses.txt"), chunks = new File(dir, "chunks.txt");
		AlignmentWriter writer = new AlignmentWriter(Language.fromShortForm("en"), Language.fromShortForm("de"),
				ProgramRun.textFile("<s>The man reads a book today.</s>\n", StandardCharsets.ISO_8859_1),
				ProgramRun.textFile("<s>Der Mann liest heute ein Buch.</s>\n", StandardCharsets.ISO_8859_1),
				clauses, chunks, true);
		writer.process();
		String chunkText = new String(Files.readAllBytes(chunks.toPath()), StandardCharsets.UTF_8);
		// the object chunk (source chunk 2, target chunk 3) is a partition of its own
		Assert.assertTrue(chunkText, chunkText.contains("  <alignment>\n    <source>\n"
				+ "3\ta\tDT\ta\tNC2:3\tMC0\t4\tein\tART.ART.Indef.Acc.Sg.Masc\teine\tNC3\tMC0\n"
				+ "4\tbook\tNN\tbook\tNC2:3\tMC0\t5\tBuch\tNN.N.Reg.Acc.Sg.Neut\tBuch\tNC3\tMC0\n"
				+ "    </source>\n    <target>\n4\tein\tART.ART.Indef.Acc.Sg.Masc\teine\tNC3\tMC0\n"
				+ "5\tBuch\tNN.N.Reg.Acc.Sg.Neut\tBuch\tNC3\tMC0\n    </target>\n  </alignment>\n"));
		// split gives one piece more than there are tags, hence the minus one, so there are five
		// chunk alignments.
		Assert.assertEquals(chunkText, 5, chunkText.split("<alignment>").length - 1);
		String clauseText = new String(Files.readAllBytes(clauses.toPath()), StandardCharsets.UTF_8);
		Assert.assertTrue(clauseText, clauseText.startsWith("<s id=\"1\">\n  <alignment>\n    <source>\n"
				+ "0\tThe\tDT\tthe\tNC0:0\tMC0\t0\tDer\tART.ART.Def.Nom.Sg.Masc\tdie\tNC0\tMC0\n"));
		Assert.assertTrue(clauseText, clauseText.endsWith("6\t.\t$..SYM.Pun.Sent\t.\t--4\tMC0\n    </target>\n"
				+ "  </alignment>\n</s>\n"));
		// A single <source> block means the whole sentence forms one clause alignment.
		Assert.assertEquals(clauseText, 1, clauseText.split("<source>").length - 1);
	}
}
