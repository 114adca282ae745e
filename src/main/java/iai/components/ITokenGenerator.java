package iai.components;

import ilsp.core.Document;

/** Veic žetonu ģenerēšanas uzdevumus */
public interface ITokenGenerator {

	/* apstrādā ievadītā dokumenta tokenus un atgriež jaunu dokumentu */
	Document process(Document input) throws TranslationException;
}
