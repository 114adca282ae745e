/*
 * Chooses one translation for each sentence of a document, scoring alternative target sentences
 * and keeping the highest-ranked one. A plain Sentence is scored alone. Each alternative of a
 * DisjunctiveSentence is scored either sequentially or on a fixed thread pool, depending on global
 * configuration. Scoring runs the comma handler, then the optional content-word model, then the
 * optional WSM scorer, and finally the lemma disambiguator. The disambiguator's log probability
 * plus a weighted sentence weight feeds a shared Chooser, which is locked for each add. Each
 * parallel task receives its own copy of the lemma model. The content-word model is shared and
 * used under a lock.
 */
package iai.components.impl;

import iai.components.IDisambiguator;
import iai.components.ITranslationEquivalentSelection;
import iai.components.TranslationException;
import iai.disambig.NGramContentWordDisambiguator;
import iai.disambig.NGramLemmaDisambiguator;
import iai.globals.Language;
import iai.langtools.SentUtils;
import iai.resources.GlobalConfigFile;
import iai.resources.Resources;
import iai.resources.ResourcesParseException;
import iai.utils.BestChooser;
import iai.utils.LogUtils;

import ilsp.components.Server;
import ilsp.core.DisjunctiveSentence;
import ilsp.core.Document;
import ilsp.core.Element;
import ilsp.core.Sentence;

import java.io.IOException;
import java.util.Comparator;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import ntnu.disambiguator.IScorer;
import ntnu.disambiguator.WSMScorer;

public class TranslationEquivalentSelection implements
		ITranslationEquivalentSelection {

	/**
	 * Orders candidates by score alone; equal scores compare as equal.
	 */
	private static class DisambigComparator implements Comparator<DisambigResult> {

		@Override
		public int compare(DisambigResult o1, DisambigResult o2) {

			return new Double(o1.prob).compareTo(o2.prob);

		}

	}
	private static final Logger log = Logger
			.getLogger(TranslationEquivalentSelection.class.getName());
	private static final String nl = System.getProperty("line.separator");
	private final IDisambiguator lemmaModel;
	private final IScorer wsmScorer;
	private final IDisambiguator contModel;
	private final double sentWeight;
	private final CommaHandler commaHandler;

	public TranslationEquivalentSelection(Language sLang, Language tLang)
			throws IOException, IllegalArgumentException,
			ResourcesParseException {

		// The three flags are read per language pair and decide which optional models exist. A
		// disabled model is left null and skipped in scoring.
		boolean useSOM = GlobalConfigFile.getInstance().useSOMModels(sLang, tLang);
		boolean useWSM = GlobalConfigFile.getInstance().useWsm(sLang, tLang);
		boolean useCont = GlobalConfigFile.getInstance().useContWdModels(sLang, tLang);
		commaHandler = Resources.getCommaHandler(sLang, tLang);

		if (useSOM) {
			lemmaModel = Resources.getSOMDisambiguator(tLang);
		} else {
			lemmaModel = new NGramLemmaDisambiguator(sLang, tLang);

		}

		if (useCont) {
			contModel = new NGramContentWordDisambiguator(sLang, tLang);
		} else {
			contModel = null;
		}

		if (useWSM) {

			WSMScorer scorer;
			try {
				scorer = new WSMScorer(sLang, tLang,
						GlobalConfigFile.getInstance().getWsmPropertiesFile(
								sLang, tLang));
				// A missing smoothing factor is signalled by IllegalArgumentException and only
				// skips the setter.
				try {
					double wsmSmoothing = GlobalConfigFile.getInstance()
							.getWsmSmoothingFactor(sLang, tLang);
					scorer.setSmoothingFactor(wsmSmoothing);
				} catch (IllegalArgumentException e) {
					// no smoothing factor configured: keep the scorer's default
				}

				if (GlobalConfigFile.getInstance().useWsmDebug(sLang, tLang)) {
					scorer.setLogLevel(Level.ALL);
				} else {
					scorer.setLogLevel(Level.WARNING);
				}
			}

			catch (IOException e) {
				log.warning("WSM model not found");
				scorer = null;
			}

			wsmScorer = scorer;

		} else {

			wsmScorer = null;

		}

		sentWeight = GlobalConfigFile.getInstance().getSentWeight(sLang, tLang);

	}

	@Override
	public Document process(Document doc) throws TranslationException {

		Document output = new Document(Server.getInstance().getID());
		StringBuilder text = new StringBuilder();
		for (Element tlMultiSent : doc.getElements()) {
			Sentence best;
			if (tlMultiSent instanceof Sentence) {
				best = process((Sentence) tlMultiSent);
			} else if (tlMultiSent instanceof DisjunctiveSentence) {
				best = process((DisjunctiveSentence) tlMultiSent);
			} else {
				throw new IllegalArgumentException(
						new StringBuilder("Cannot deal with ")
								.append(tlMultiSent.getClass()).toString());
			}
			debug(best);

			output.addToVector(best);
			text.append(best);
		}
		return output;

	}

	protected void process(Sentence sent, Chooser best, IDisambiguator disamb) {

		sent = commaHandler.process(sent);

		if (contModel != null) {
			// The content-word model is shared by parallel tasks and keeps its result between calls.
			synchronized (contModel) {
				contModel.disambiguate(sent);
				sent = (Sentence) contModel.getResult();
			}
		}

		if (wsmScorer != null) {
			wsmScorer.process(sent);
		}

		disamb.disambiguate(sent);
		// For example, a log probability of -12.5, a sentence weight of 3 and a configured
		// sentWeight of 0.5 give -11.0.
		double prob = disamb.getLogProb() + SentUtils.getSentWeight(sent)
				* sentWeight;

		// Tasks in parallel mode share one Chooser, so adds are serialised.
		synchronized (best) {
			best.add((Sentence) disamb.getResult(), prob);
		}

	}

	private void debug(Sentence best) throws TranslationException {
		if (!LogUtils.debugEnabled(log, Level.FINE)) {
			return;
		}
		log.fine(new StringBuilder("<<BEST>>").append(nl).append(
				SentUtils.toString(best)).toString());
	}

	/**
	 * Uses the global setting (no language pair). It falls back to 4 threads when the
	 * configuration cannot be parsed.
	 */
	private int getNumThreads() {
		int threads = 4;
		try {
			threads = GlobalConfigFile.getInstance().getNumThreads(null, null);
		} catch (ResourcesParseException e) {
			e.printStackTrace();
		}
		return threads;
	}

	private Sentence process(DisjunctiveSentence dsent) {

		Chooser best = new Chooser();

		if (useParallelMode()) {

			// A new pool is created for each disjunctive sentence and shut down once all its tasks
			// are done.
			ExecutorService ThreadPool = Executors
					.newFixedThreadPool(getNumThreads());
			CompletionService<Boolean> pool = new ExecutorCompletionService<Boolean>(
					ThreadPool);
			int nr_ele = 0;
			for (Element ele : dsent.getElements()) {

				ThreadProcessSent tps = new ThreadProcessSent((Sentence) ele,
						best, this, lemmaModel.copyDisamb());
				pool.submit(tps);
				nr_ele++;
			}

			try {
				// Waits for exactly as many completions as tasks were submitted. Any task's
				// exception surfaces here through get().
				for (int i = 0; i < nr_ele; i++) {
					pool.take().get();
				}

			} catch (InterruptedException e) {
				// Restores the interrupt flag before stopping the pool and failing the whole
				// sentence.
				Thread.currentThread().interrupt();

				e.printStackTrace();
				ThreadPool.shutdownNow();
				throw new IllegalStateException(e);
			} catch (ExecutionException e) {
				e.getCause();
				e.printStackTrace();
				ThreadPool.shutdownNow();
				throw new IllegalStateException(e.getCause());
			}

			if (!ThreadPool.isShutdown()) {
				ThreadPool.shutdown();
			}
		} else {
			for (Element ele : dsent.getElements()) {

				process((Sentence) ele, best, lemmaModel);

			}
		}

		return best.returnBest();
	}

	private Sentence process(Sentence sent) {

		Chooser best = new Chooser();

		process(sent, best, lemmaModel);

		return best.returnBest();

	}

	/**
	 * Falls back to parallel mode when the configuration cannot be parsed.
	 */
	private boolean useParallelMode() {
		boolean parMode = Boolean.TRUE;
		try {
			parMode = GlobalConfigFile.getInstance().useSentParall(null, null);
		} catch (ResourcesParseException e) {
			e.printStackTrace();
		}
		return parMode;
	}

	protected static class Chooser extends BestChooser<DisambigResult>{

		private Chooser () {
			super(new DisambigComparator());
		}

		/**
		 * Each candidate is logged with its score at FINE before being ranked.
		 */
		private void add(Sentence sent, double prob) {

			if (LogUtils.debugEnabled(log, Level.FINE)) {
				log.fine(new StringBuilder("<<LogProb = ").append(prob).append(
						">>").append(nl).append(SentUtils.toString(sent))
						.toString());
			}

			add(new DisambigResult(sent, prob));
		}

		/**
		 * Takes the first entry that BestChooser reports as best, so ties go to whichever it
		 * yields first.
		 */
		private Sentence returnBest() {

			return getBest().iterator().next().sent;
		}

	}

	/**
	 * Pairs a candidate sentence with its combined score so the comparator can rank them.
	 */
	private static class DisambigResult {
		private final Sentence sent;
		private final double prob;

		DisambigResult(Sentence sent, double prob) {
			this.sent = sent;
			this.prob = prob;
		}

	}

}
