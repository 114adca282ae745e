/*
 * Runs the rule generator as a separate program, once over the corpus of each language pair and
 * once for a single user's sentence pair, then checks the grammar and template files it writes.
 * Pair mode writes into the shared grammar folders under data. So the first test snapshots every
 * file there, requires the regenerated files to match byte for byte, and in its finally block
 * deletes new files and writes the snapshot back. User mode writes into the folder named by the
 * user id, which each user test removes afterwards.
 */
package iai.rulegen;

import iai.ProgramRun;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

public class RuleGeneratorTest {

	/**
	 * These are relative paths, so the tests must run from the project root.
	 */
	private static final File PAIR_DIR = new File("data/Grammars/en_de");

	private static final File GERMAN_DIR = new File("data/Grammars/de_en");

	private static final File USER_DIR = new File(PAIR_DIR, "7");

	@Test
	public void pairModeWritesTheRulesBesideTheGrammarAndTranslateReadsThem() throws Exception {
		// Only regular files directly in each folder are saved; subfolders and their contents are
		// left out.
		Map<File, byte[]> before = new HashMap<File, byte[]>();
		for (File dir : new File[] { PAIR_DIR, GERMAN_DIR }) {
			for (File file : dir.listFiles()) {
				if (file.isFile()) {
					before.put(file, Files.readAllBytes(file.toPath()));
				}
			}
		}
		try {
			for (File dir : new File[] { PAIR_DIR, GERMAN_DIR }) {
				// The folder name en_de gives srcLang en and tgtLang de.
				String[] pair = dir.getName().split("_");
				ProgramRun run = ProgramRun.run("iai.rulegen.RuleGenerator", "-srcLang", pair[0], "-tgtLang",
						pair[1], "-workDir", Files.createTempDirectory("rules").toString());
				Assert.assertEquals(run.err, 0, run.exitCode);
				// the corpus alone gives the rules and templates of the home
				for (String name : new String[] { "struc_preserv.tmpl", "struc_change.equi.tmpl", "ChunkMapBare",
						"struc_preserv.gram", "struc_change.equi.gram" }) {
					File file = new File(dir, name);
					// The rules must come out exactly as stored, so any change in rule generation
					// shows up as a byte difference.
					Assert.assertArrayEquals(file.getPath(), before.get(file), Files.readAllBytes(file.toPath()));
				}
			}
			// a chunk links the templates of the case its words were aligned with, a noun's with its number
			Assert.assertTrue(ProgramRun.read(new File(PAIR_DIR, "struc_preserv.gram")).contains(
					"NC{case=Nom}<0:0> -> DT{chId=[1],chTy=NC}<1:1> NNS{chId=[1],chTy=NC}<2:2> <=> NC<0:0>"
							+ " -> |ART.ART.*.Nom{freq=16}|<1:1> |NN.N.Reg.Nom.Pl{freq=2}|<2:2>\n"));
			// German to English: the chunk rules are keyed by the whole German tags
			Assert.assertTrue(ProgramRun.read(new File(GERMAN_DIR, "struc_preserv.gram")).contains(
					"NC<0:0> -> ART.ART.Def.Nom.Sg.Fem{chId=[1],chTy=NC}<1:1> NN.N.Reg.Nom.Pl.Fem{chId=[1],chTy=NC}<2:2>"
							+ " <=> NC<0:0> -> |DT{freq=7}|<1:1> |NNS{freq=1}|<2:2>\n"));
			// seen with an object noun chunk, widened to a prepositional one by the class NC PC
			Assert.assertTrue(ProgramRun.read(new File(PAIR_DIR, "struc_change.equi.gram")).contains(
					"MC<0:0> -> NC{case=Nom}<1:1> VC<2:2> PC<3:4> ADVC<4:3> --<5:5> <=> MC<0:0> -> NC<1:1> VC<2:2>"
							+ " ADVC<3:4> PC<4:3> --<5:5> [2.0]\n"));
			// Translate then reads the regenerated en-de grammar from the pair folder.
			ProgramRun run = ProgramRun.run("iai.ui.Translate", "-srcLang", "en", "-tgtLang", "de", "-input",
					ProgramRun.textFile("The man sleeps in the garden today.\n", StandardCharsets.UTF_8).getPath());
			Assert.assertTrue(run.out, run.out.contains("Translation\tDer Mann schläft heute in dem Garten.\n"));
		} finally {
			// This cleanup runs even after a failure. First every file absent from the snapshot is
			// deleted, then each saved file is written back.
			for (File dir : new File[] { PAIR_DIR, GERMAN_DIR }) {
				for (File file : dir.listFiles()) {
					if (file.isFile() && !before.containsKey(file)) {
						file.delete();
					}
				}
			}
			for (Map.Entry<File, byte[]> entry : before.entrySet()) {
				Files.write(entry.getKey().toPath(), entry.getValue());
			}
		}
	}

	@Test
	public void userModeWritesTheRulesOfTheUsersSentencesIntoTheUserFolder() throws Exception {
		try {
			ProgramRun run = ProgramRun.run("iai.rulegen.RuleGenerator", "-srcLang", "en", "-tgtLang",
					"de", "-workDir", Files.createTempDirectory("rules").toString(), "-userId", "7",
					"Today the man reads a book.", "Heute liest der Mann ein Buch.");
			Assert.assertEquals(run.err, 0, run.exitCode);
			// The user folder gets its own chunk map and grammar, separate from the pair folder.
			Assert.assertTrue(new File(USER_DIR, "ChunkMapBare").isFile());
			Assert.assertTrue(ProgramRun.read(new File(USER_DIR, "struc_change.equi.gram")).contains(
					"MC<0:0> -> ADVC<1:1> NC{case=Nom}<2:3> VC<3:2> NC{case=Acc}<4:4> --<5:5> <=> MC<0:0>"
							+ " -> ADVC<1:1> VC<2:3> NC<3:2> NC<4:4> --<5:5> [1.0]\n"));
		} finally {
			// Removing the folder stops one user test's rules from feeding into the next.
			removeUserDir();
		}
	}

	@Test
	public void userModeTranslatesTheInputWithTheUsersRules() throws Exception {
		File bleu = File.createTempFile("bleu", ".xml");
		try {
			// -in names a file to translate with the user's rules right after they are made, and
			// -out names the file that gets the <seg> lines.
			ProgramRun run = ProgramRun.run("iai.rulegen.RuleGenerator", "-srcLang", "en", "-tgtLang",
					"de", "-workDir", Files.createTempDirectory("rules").toString(), "-userId", "7",
					"Today the woman reads a book.", "Heute liest die Frau ein Buch.", "-in",
					ProgramRun.textFile("Today the man sees the dog.\n", StandardCharsets.UTF_8).getPath(),
					"-out", bleu.getPath());
			Assert.assertEquals(run.err, 0, run.exitCode);
			// "die Frau" after the verb is the subject: the user's clause rule keeps it nominative
			Assert.assertTrue(run.out, run.out.contains("Translation\tHeute sieht der Mann den Hund.\n"));
			Assert.assertTrue(ProgramRun.read(bleu).contains("<seg>Heute sieht der Mann den Hund.</seg>"));
		} finally {
			removeUserDir();
		}
	}

	@Test
	public void sentencesWithoutUserIdAreRefusedBeforeAnyRuleIsMade() throws Exception {
		// An empty work directory lets the test show afterwards that nothing was written.
		File workDir = Files.createTempDirectory("rules").toFile();
		ProgramRun run = ProgramRun.run("iai.rulegen.RuleGenerator", "-srcLang", "en", "-tgtLang", "de",
				"-workDir", workDir.toString(), "The cat sleeps.", "Die Katze schläft.");
		// The run fails with a nonzero exit and prints the reason followed by the usage.
		Assert.assertEquals(255, run.exitCode);
		Assert.assertTrue(run.err, run.err.contains("When you specify sentences, you must also state an user id"));
		Assert.assertTrue(run.err, run.err.contains("Usage: java RuleGenerator"));
		Assert.assertEquals(0, workDir.list().length);
	}

	/**
	 * The files directly inside are deleted before the folder itself, since File.delete does not
	 * remove a folder that still has contents.
	 */
	private static void removeUserDir() {
		if (USER_DIR.isDirectory()) {
			for (File file : USER_DIR.listFiles()) {
				file.delete();
			}
			USER_DIR.delete();
		}
	}

}
