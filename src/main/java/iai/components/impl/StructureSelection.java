/*
 * Turns each sentence of a document into a DisjunctiveSentence of candidate translations, using an
 * Earley parser over a grammar. For each sentence in turn, processSent may first add temporary
 * lexical rules to the grammar. translateSentence then gets source parse trees from getSLTrees,
 * which runs the parse on its own thread with an optional timeout. It cuts the source trees, and
 * each tree's target translations, down to the configured limits and turns every target tree into
 * a sentence. The grammar's temporary rules are cleared afterwards. The parser, grammar and debug
 * counters are instance state reused across sentences, so the parser is cleared after every parse.
 */
package iai.components.impl;

import iai.anno.AnnotationException;
import iai.cfg.EarleyParser;
import iai.cfg.grammar.Grammar;
import iai.cfg.grammar.ModifiableSymbol;
import iai.cfg.grammar.Rule;
import iai.cfg.grammar.Symbol;
import iai.cfg.grammar.reader.LexGramGenerator;
import iai.cfg.tree.ParallelTree;
import iai.cfg.tree.ParallelTreeFactory;
import iai.cfg.tree.TargetLangTree;
import iai.components.IStructureSelection;
import iai.components.TranslationException;
import iai.globals.Language;
import iai.langtools.SentUtils;
import iai.resources.GlobalConfigFile;
import iai.resources.Resources;
import iai.resources.ResourcesParseException;
import iai.ui.profile.IUserProfile;
import iai.utils.CollectionUtils;
import iai.utils.LogUtils;
import iai.utils.ProcessExecutor;

import ilsp.components.Server;
import ilsp.core.Clause;
import ilsp.core.DisjunctiveSentence;
import ilsp.core.Document;
import ilsp.core.Element;
import ilsp.core.Phrase;
import ilsp.core.Sentence;
import ilsp.core.Word;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StructureSelection implements IStructureSelection {

	private static final Logger log =
		Logger.getLogger(StructureSelection.class.getName());

	private static final String nl = System.getProperty("line.separator");

	/* ģenerē teikumam pagaidu leksiskos likumus */
	private final LexGramGenerator gen;

	/* dara pieejamu gramatiku: */
	private final Grammar gram;

	/**
	 * Built once in the constructor over gram and reused for every sentence, which is why
	 * getSLTrees clears it after each parse.
	 */
	private final EarleyParser<String, Symbol, Rule, Grammar, ParallelTree> parser;

	/* ekstrahē parsēšanas kokus: */
	private final ParallelTreeFactory treeFactory = new ParallelTreeFactory();

	/* maksimālais atstājamo parsēšanas koku skaits no avota valodas
	 * parsēšanas: */
	private final int slTreeCutOff;

	/* maksimālais atstājamo parsēšanas koku skaits no mērķa valodas
	 * koku meklēšanas: */
	private final int tlTreeCutOff;

	/* maksimālais laiks sekundēs, kas izskrēits sarežģītu teikumu
	 * parsēšanai. 0=neierobežots. */
	private final int parsingTimeOut;

	/* koku numuri atkļūdošanas izvadei: */
	private int slTreeIndex;
	/**
	 * Used only for fine-level log labels: debug(Sentence) resets slTreeIndex to 0 for each
	 * sentence, and debug(ParallelTree) resets tlTreeIndex to 0 for each source tree.
	 */
	private int tlTreeIndex;

	/**
	 * When true, processSent adds the generator's temporary rules to gram before parsing each
	 * sentence; generatesRules switches this.
	 */
	private boolean generateRules = true;

	/**
	 * The symbol is named by the word's lemma and carries features the grammar can test: chId and
	 * lastChId both hold the phrase id, plus the phrase type, the clause id and type, the word's
	 * position, its tag and its lemma.
	 */
	private static Symbol getSymbol(final int index, final Clause clause,
		final Phrase phrase, final Word word) {
		final ModifiableSymbol sym = new ModifiableSymbol(true,
			word.getLemma());
		sym.addPosFeat("chId", phrase.getId());
		sym.addPosFeat("lastChId", phrase.getId());
		sym.addPosFeat("chTy", phrase.getType());
		sym.addPosFeat("clId", clause.getId());
		sym.addPosFeat("clTy", clause.getType());
		sym.addPosFeat("taId", index);
		sym.addPosFeat("taTy", word.getTag());
		sym.addPosFeat("lem", word.getLemma());
		return sym.toSymbol();
	}

	/* padotā teikuma vārdiem saģenerē un atgriež simbolu masīvu */
	private static Symbol[] makeSymbols(final Sentence sent) {
		final List<Symbol> symbols = new ArrayList<Symbol>();

		final List<Word> words = SentUtils.getWords(sent);
		// i is the word's position in the list from SentUtils.getWords, so the third word of that
		// list gets taId 2.
		for (int i = 0; i < words.size(); i++) {
			final Word word = words.get(i);
			symbols.add(getSymbol(i, SentUtils.getClauseByWord(sent, word),
				SentUtils.getPhraseByWord(sent, word), word));
		}

		return symbols.toArray(new Symbol[symbols.size()]);
	}

	/**
	 * Reads the grammar and rule generator for the profile, and the source cut-off, target cut-off
	 * and timeout for the profile's language pair, from the global config.
	 */
	public StructureSelection(final IUserProfile profile)
		throws IOException, IllegalArgumentException,
		ResourcesParseException, AnnotationException {
		
		this(Resources.getGrammar(profile),
			 Resources.getGrammarGenerator(profile),
			 GlobalConfigFile.getInstance().getSLTreeCutOff(
				 profile.getSourceLang(), profile.getTargetLang()),
			 GlobalConfigFile.getInstance().getTLTreeCutOff(
				 profile.getSourceLang(), profile.getTargetLang()),
			 	 GlobalConfigFile.getInstance().getParsingTimeOut(
			 	profile.getSourceLang(), profile.getTargetLang()));
	}

	public StructureSelection(final Language sLang, final Language tLang)
		throws IOException, IllegalArgumentException,
		ResourcesParseException {
		
		this(Resources.getGrammar(sLang, tLang),
			 Resources.getGrammarGenerator(sLang, tLang),
			 GlobalConfigFile.getInstance().getSLTreeCutOff(sLang, tLang),
			 GlobalConfigFile.getInstance().getTLTreeCutOff(sLang, tLang),
			 GlobalConfigFile.getInstance().getParsingTimeOut(sLang, tLang));
	}

	/**
	 * A value of 0 for a cut-off or for the timeout means no limit, as tested in trimSizeSource,
	 * trimSizeTarget and getSLTrees.
	 */
	private StructureSelection(final Grammar gram, final LexGramGenerator gen,
		final int slTreeCutOff, final int tlTreeCutOff,
		final int timeout) {

		this.gram = gram;
		this.gen = gen;
		this.slTreeCutOff = slTreeCutOff;
		this.tlTreeCutOff = tlTreeCutOff;
		this.parsingTimeOut = timeout;

		/* samontē parser objektu */
		parser = initParser();
	}

	public void generatesRules(final boolean generate) {
		generateRules = generate;
	}

	@Override
	public Document process(final Document input) throws TranslationException {
		
		final Document output = new Document(Server.getInstance().getID());
		final StringBuilder text = new StringBuilder();

		// Each element is cast to Sentence. A non-sentence element, like any failure while
		// processing, is wrapped in a TranslationException that ends the whole document, and the
		// partly built output is not returned.
		for (final Element sent : input.getElements()) {
			try {
				final DisjunctiveSentence result = processSent((Sentence) sent);
				text.append(result.toString());
				output.addToVector(result);
			} catch (Exception e) {
				throw new TranslationException(e);
			}
		}

		output.setText(text.toString());
		return output;
	}

	/**
	 * Writes the current grammar to gramOut and points the generator's output directory at that
	 * file's parent folder.
	 */
	public void setGrammarOutFile(final File gramOut) throws IOException {
		gram.write(gramOut);
		gen.setOutDir(gramOut.getParentFile());
	}

	/**
	 * Ieslēdz vai izslēdz parsera recover režīmu.
	 */
	public void setRecover(final boolean recover) {
		// initParser turns recovery on, so this is needed only to turn it off.
		parser.setRecover(recover);
	}

	/* (non-Javadoc)
	 * @see iai.components.IStructureSelection#setUserSpecificParams
	 * (iai.globals.Language, iai.globals.Language) */
	@Override
    public void setUserSpecificParams(final Language sourceLanguage,
    	final Language targetLanguage) {
		
		// Only logs a severe message. The language pair is fixed by the constructor, so this call
		// changes nothing.
		log.severe("This method is not implementd and it should not be used" +
			" (iai.componennts.impl.StructureSelection-line 471)");
	}

	/* (non-Javadoc)
	 * @see iai.components.IStructureSelection#setUserSpecificParams
	 * (iai.globals.Language, iai.globals.Language,
	 * iai.ui.profile.IUserProfile) */
	@Override
    public void setUserSpecificParams(final Language sourceLanguage,
    	final Language targetLanguage, IUserProfile userProfile) {
		
		// Same as the two-argument overload: it only logs.
		log.severe("This method is not implementd and it should not be used" +
			" (iai.componennts.impl.StructureSelection-line 477)");
	}

	private void debug(final ParallelTree slTree) {
		if (!LogUtils.debugEnabled(log, Level.FINE)) {
			return;
		}
		final String info = nl + "<<Tree #" + (slTreeIndex++) + " weight=" +
			slTree.getWeight() + ">>" + nl + slTree.toString();
		log.fine(info);
		tlTreeIndex = 0;
	}

	private void debug(final Sentence sent) {
		if (LogUtils.debugEnabled(log, Level.FINE)) {
			log.fine(nl + SentUtils.toString(sent));
		}
		// The reset runs even when fine logging is off, so each sentence's source-tree count
		// starts at 0.
		slTreeIndex = 0;
	}

	private void debug(final TargetLangTree tltree) {
		if (!LogUtils.debugEnabled(log, Level.FINE)) {
			return;
		}
		log.fine(nl + "<<Tree #" + slTreeIndex + " tlTree=" + (tlTreeIndex++) +
			">>" + nl + tltree);
	}

	/**
	 * The callable uses the shared parser and treeFactory; the sentence's symbols are built only
	 * when it runs on the executor thread.
	 */
	private Callable<List<ParallelTree>> getParserCallable(final Sentence sent) {
		return ( new Callable<List<ParallelTree>>() {
			public List<ParallelTree> call() throws Exception {
				parser.parse(makeSymbols(sent));
				return parser.getParseTrees(treeFactory);
			}
		});
	}

	/* atgriež sarakstu ar avota valodas parsēšanas kokiem vai tukšu
	 * sarakstu, ja parsēšana neizdodas vai pārsniedz laika limitu */
	private List<ParallelTree> getSLTrees(final Sentence sent) {
		
		// A fresh single-thread executor for each sentence lets a timed-out parse be abandoned.
		// output stays the empty list on timeout, interruption or parser failure.
		final ExecutorService executor = Executors.newSingleThreadExecutor();
		List<ParallelTree> output = Collections.emptyList();
		try {
			final Callable<List<ParallelTree>> c = getParserCallable(sent);
			// With a timeout of 0 the caller waits for as long as parsing takes. With, for
			// example, 30, it waits at most 30 seconds and then takes the TimeoutException branch.
			output = (parsingTimeOut == 0)
			? executor.submit(c).get()
			: executor.submit(c).get(parsingTimeOut, TimeUnit.SECONDS);
		} catch (TimeoutException e) {
			log.warning("Parsing timed out after " + parsingTimeOut + " sec.");
		} catch (InterruptedException e) {
			log.warning("Interrupted exception - why?!?");
			Thread.currentThread().interrupt();
		} catch (ExecutionException e) {
			log.severe("Execution exception when translating the sentence!");
			log.info(LogUtils.getStackTrace(e));
		}
		// shutdownNow interrupts the parsing thread. The loop below then waits with no deadline
		// for that thread to end, records any interruption of this thread instead of giving up,
		// and sets the interrupt flag again afterwards so callers still see it.
		executor.shutdownNow();
		// The shared parser is cleared only after the parsing thread has finished.
		boolean interrupted = false;
		while (true) {
			try {
				if (executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS)) {
					break;
				}
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}

		// Runs on every path, including timeouts and failures, so the next sentence starts with a
		// cleared parser.
		parser.clear();

		return output;
	}

	/* inicializē EarleyParser objektu. */
	private EarleyParser<String, Symbol, Rule, Grammar, ParallelTree> initParser() {
		
		final EarleyParser<String, Symbol, Rule, Grammar, ParallelTree> parser =
			new EarleyParser<String, Symbol, Rule, Grammar, ParallelTree>(gram);
		parser.setRecover(true);

		return parser;
	}

	/* apstrādā vienu konkrētu teikumu, atgriež tā tulkojumu variantus;
	 * ja parsēšanas koku nav, atgriež oriģinālo teikumu */
	private DisjunctiveSentence processSent(final Sentence sent) throws
		IllegalArgumentException, IllegalStateException, IOException,
		ResourcesParseException, ProcessExecutor.ProcessException {
		
		debug(sent);

		// Temporary rules go into the same gram the parser was built over, so they take part in
		// this sentence's parse.
		if (generateRules) {
			gen.addTmpRules(sent, gram);
		}

		DisjunctiveSentence output;
		try {
			output = translateSentence(sent);
		} finally {
			// clearTmp is in a finally block so that a failing translation does not leave this
			// sentence's temporary rules in the grammar for the next one.
			gram.clearTmp();
		}

		if (output.getElements().isEmpty()) {
			log.warning("No parse tree for " + sent.getText());

			// When no tree survives, the untranslated source sentence becomes the only
			// alternative, so the result is never empty.
			output.addToVector(sent);
		}
		
		return output;
	}

	private DisjunctiveSentence translateSentence(final Sentence sent) throws
		IllegalStateException, IllegalArgumentException {
		
		final DisjunctiveSentence output =
			new DisjunctiveSentence(Server.getInstance().getID());

		// Each source tree adds at most tlTreeCutOff target sentences. For example, slTreeCutOff 3
		// and tlTreeCutOff 2 give at most 6 alternatives.
		for (final ParallelTree slTree : trimSizeSource(getSLTrees(sent))) {
			debug(slTree);

			for (final TargetLangTree tltree
				: trimSizeTarget(slTree.getTranslations())) {
				debug(tltree);

				final Sentence tlsent = tltree.toSentence();
				// The sentence-start mark of the source is copied to every translation.
				if (SentUtils.isSentStart(sent)) {
					SentUtils.setSentStart(tlsent);
				}
				// Every target sentence takes its source tree's weight, so all translations of one
				// parse share a weight.
				SentUtils.setSentWeight(tlsent, slTree.getWeight());
				output.addToVector(tlsent);
			}
		}
		return output;
	}

	private List<ParallelTree> trimSizeSource(List<ParallelTree> slTrees) {
		// Cuts only when a limit is set and exceeded. For example, 12 parses with slTreeCutOff 5
		// become whatever CollectionUtils.reduceList returns for 5, while 4 parses pass through
		// unchanged.
		if ((slTreeCutOff != 0) && (slTrees.size() > slTreeCutOff)) {
			log.warning("Cutting down source lang parses from " +
				slTrees.size() + " to " + slTreeCutOff + " parses");
			slTrees = CollectionUtils.reduceList(slTrees, slTreeCutOff);
		}
		return slTrees;
	}

	private List<TargetLangTree> trimSizeTarget(List<TargetLangTree> tlTrees) {
		// Same rule for target trees, applied separately to each source tree's translations.
		if ((tlTreeCutOff != 0) && (tlTrees.size() > tlTreeCutOff)) {
			log.warning("Making target lang parse tree cut off at " +
				tlTreeCutOff + " parses");
			tlTrees = CollectionUtils.reduceList(tlTrees, tlTreeCutOff);
		}
		return tlTrees;
	}
}
