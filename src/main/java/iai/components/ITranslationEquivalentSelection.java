package iai.components;

import ilsp.core.Document;

/**
 * ThreadProcessSent runs TranslationEquivalentSelection's per-sentence processing as a Callable
 * task.
 */
public interface ITranslationEquivalentSelection {

	/* apstrādā ievadītā dokumenta struktūras */
	Document process(Document input) throws TranslationException;
}
