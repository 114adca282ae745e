/*
 * Wraps one sentence as a Callable<Boolean> so it can be run on an executor. call hands the
 * sentence, the Chooser and the disambiguator to the given TranslationEquivalentSelection's
 * process, and returns TRUE once that returns normally.
 */
package iai.components.impl;

import iai.components.IDisambiguator;

import ilsp.core.Sentence;

import java.util.concurrent.Callable;

public class ThreadProcessSent implements Callable<Boolean> {
	
	private final Sentence sent;
	private final TranslationEquivalentSelection.Chooser best;
	private final TranslationEquivalentSelection tes;
	private final IDisambiguator disamb;
	
	public ThreadProcessSent(final Sentence sent,
		final TranslationEquivalentSelection.Chooser best,
		final TranslationEquivalentSelection tes, final IDisambiguator disamb) {
	
		this.sent = sent;
		this.best = best;
		this.tes = tes;
		this.disamb = disamb;
	}
	
	public Boolean call() {
		tes.process(sent, best, disamb);
		return Boolean.TRUE;
	}
}
