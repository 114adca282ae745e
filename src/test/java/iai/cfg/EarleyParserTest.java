/*
 * Writes a small synchronous English-German grammar to a temporary directory, reads it back and
 * runs the Earley parser over terminal lemma symbols to get parallel trees. The German side of the
 * first tree is then flattened to its lemmas. One test checks that the transfer rules put the verb
 * last. The other checks that input the grammar cannot cover gives no tree unless recovery is on.
 */
package iai.cfg;

import iai.ProgramRun;
import iai.cfg.grammar.Grammar;
import iai.cfg.grammar.Rule;
import iai.cfg.grammar.Symbol;
import iai.cfg.grammar.reader.GrammarReader;
import iai.cfg.tree.ParallelTree;
import iai.cfg.tree.ParallelTreeFactory;
import iai.cfg.tree.TargetLangTree;
import iai.langtools.SentUtils;

import ilsp.core.Word;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class EarleyParserTest {

	/**
	 * Each line pairs a source rule with a target rule after <=>. In VB<2:3> and VVFIN<3:2> of the
	 * S rule, the source daughter at position 2 is tied to the target daughter at position 3,
	 * which is what moves the verb behind the object.
	 */
	private static final String GRAMMAR = "S<0:0> -> NP<1:1> VB<2:3> NP<3:2> <=> S<0:0> -> NP<1:1> NP<2:3> VVFIN<3:2>\n"
			+ "NP<0:0> -> DT<1:1> NN<2:2> <=> NP<0:0> -> ART<1:1> NN<2:2>\n"
			+ "NP<0:0> -> PRP<1:1> <=> NP<0:0> -> PPER<1:1>\n"
			+ "DT<0:0> -> _the<1:1> <=> ART<0:0> -> _das<1:1>\n"
			+ "NN<0:0> -> _house<1:1> <=> NN<0:0> -> _Haus<1:1>\n"
			+ "PRP<0:0> -> _I<1:1> <=> PPER<0:0> -> _ich<1:1>\n"
			+ "VB<0:0> -> _see<1:1> <=> VVFIN<0:0> -> _sehen<1:1> [1.0]\n";

	/**
	 * Each call writes a fresh temporary directory, so no grammar or parser state is shared
	 * between parses.
	 */
	private static List<ParallelTree> parse(boolean recover, String... lemmas) throws Exception {
		File dir = Files.createTempDirectory("grammar").toFile();
		Files.write(new File(dir, "test.gram").toPath(), GRAMMAR.getBytes(StandardCharsets.UTF_8));
		Grammar grammar = new GrammarReader().readDir(dir);
		EarleyParser<String, Symbol, Rule, Grammar, ParallelTree> parser =
				new EarleyParser<String, Symbol, Rule, Grammar, ParallelTree>(grammar);
		parser.setRecover(recover);
		Symbol[] input = new Symbol[lemmas.length];
		for (int i = 0; i < lemmas.length; i++)
			input[i] = new Symbol(true, lemmas[i]);
		parser.parse(input);
		// The trees can only be read after parse has run; the factory makes them come back as
		// ParallelTree.
		return parser.getParseTrees(new ParallelTreeFactory());
	}

	private static List<String> lemmas(TargetLangTree tree) {
		List<String> output = new ArrayList<String>();
		for (Word word : SentUtils.getWords(tree.toSentence()))
			output.add(word.getLemma());
		return output;
	}

	@Test
	public void transferPutsTheVerbLast() throws Exception {
		List<ParallelTree> trees = parse(false, "I", "see", "the", "house");
		Assert.assertEquals(1, trees.size());
		Assert.assertEquals(java.util.Arrays.asList("ich", "das", "Haus", "sehen"),
				lemmas(trees.get(0).getTranslations().get(0)));
	}

	@Test
	public void onlyRecoveryCoversWhatTheGrammarDoesNot() throws Exception {
		// For the house I, no S rule has an NP followed by an NP without a verb, so the strict
		// parse gives nothing. With recovery the input is covered and its order is kept in the
		// translation.
		Assert.assertTrue(parse(false, "the", "house", "I").isEmpty());
		List<ParallelTree> trees = parse(true, "the", "house", "I");
		Assert.assertFalse(trees.isEmpty());
		Assert.assertEquals(java.util.Arrays.asList("das", "Haus", "ich"),
				lemmas(trees.get(0).getTranslations().get(0)));
	}
}
