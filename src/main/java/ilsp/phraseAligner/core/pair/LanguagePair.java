/*
 * Holds the source and target languages of a pair and, once loaded or set, their attribute tables,
 * the lexicon and the tag correspondence list. All four of these start as null, so each getter
 * returns null until its matching load or set call has run.
 */
package ilsp.phraseAligner.core.pair;

import iai.globals.Language;

import ilsp.components.Lexicon;
import ilsp.phraseAligner.core.LangAttributes;
import ilsp.phraseAligner.core.lexiconTagCor.LexiconTagCorrList;

import java.util.Vector;

public abstract class LanguagePair {
	
	protected Language sLang;
	protected Language tLang;

	//attributes of Languages of the pair
	private LangAttributes sLangAttributes;
	private LangAttributes tLangAttributes;

	//the pure lexicon of the pair
	private Lexicon lexicon;
	private LexiconTagCorrList lexiconTagList;

	public LanguagePair(Language sLang, Language tLang) {
		
		this.sLang = sLang;
		this.tLang = tLang;

		this.sLangAttributes = null;
		this.tLangAttributes = null;
		this.lexicon = null;
		this.lexiconTagList = null;
	}
	
	public Language getSlLang(){
		return this.sLang;
	}

	public Language getTlLang(){
		return this.tLang;
	}

	public LangAttributes getSlLangAttributes() {
		return sLangAttributes;
	}
	
	public LangAttributes getTlLangAttributes() {
		return tLangAttributes;
	}

	/**
	 * The source table is loaded from sLangPath first, then the target table from tLangPath.
	 */
	public void loadLangAttributes(String sLangPath, String tLangPath) {
		
		//load Lang Attributes
		this.sLangAttributes = new LangAttributes();
		this.sLangAttributes.loadAttributes(sLangPath); 
		
		this.tLangAttributes = new LangAttributes();
		this.tLangAttributes.loadAttributes(tLangPath); 
	}
	
	public void setLexicon(Lexicon lexicon) {
		this.lexicon = lexicon;
	}
	
	public Lexicon getLexicon() {
		return lexicon;
	}

	/**
	 * Builds a new Lexicon for the two languages, replacing any lexicon set earlier.
	 */
	public void loadLexicon() {
		this.lexicon = new Lexicon(sLang, tLang, null); 
	}

	public void setLexiconTagList(LexiconTagCorrList tagCorList) {
		this.lexiconTagList = tagCorList;
	}

	public LexiconTagCorrList getLexiconTagCorrespondence() {
		return lexiconTagList;
	}

	/**
	 * Separators must be set before loadTagCorrespondences, because generation splits the lexicon
	 * tags with them; generation reads the lexicon through the Pair singleton, so that instance
	 * needs its lexicon first, and the generated list is also written to lexTagCorrPath.
	 */
	public void loadLexiconTagList(String lexTagCorrPath, Vector<String> lexTagSeparator) {
		
		this.lexiconTagList = new LexiconTagCorrList();
		this.lexiconTagList.setTagSeparators(lexTagSeparator);
		this.lexiconTagList.loadTagCorrespondences(lexTagCorrPath);
	}
}
