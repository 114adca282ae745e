/*
 * Keeps a loaded parallel corpus as a source and a target document, the gold alignments for it,
 * and a cache of lexicon translations per sentence, on top of the languages and lexicon held by
 * LanguagePair. One of the loadParallelCorpus variants must run first: it sets minId, maxId and
 * both documents, which loadGoldAlignments and the sentence getters depend on. Pair IDs are turned
 * into document positions by subtracting minId. translate asks the lexicon only once per sentence
 * object and returns the cached, sorted list afterwards.
 */
package ilsp.phraseAligner.core.pair;

import iai.globals.Language;

import ilsp.components.ParallelCorpus;
import ilsp.core.Document;
import ilsp.core.Sentence;
import ilsp.core.WordTranslation;
import ilsp.phraseAligner.components.AlignMap;
import ilsp.phraseAligner.core.GoldAlignments;
import ilsp.phraseAligner.global.Constants;
import ilsp.phraseAligner.global.WordTranslationByIdCompare;

import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Set;

public abstract class DocumentPair extends LanguagePair {

	//The Ids range from minId to maxId 
	private int minId;
	private int maxId;

	//the parallel golden alignments of the pair
	private GoldAlignments parallelGoldAlignments;
	
	//the parallel corpus
	private ParallelCorpus parallelCorpus;
	private Document slDocument;
	private Document tlDocument;
	
	//cache for keeping lexicon translation 
	private LinkedList<TransAlignment> translationList = new LinkedList<TransAlignment>();

	public DocumentPair(Language sLang, Language tLang) {
		super(sLang, tLang);
		this.parallelGoldAlignments = null;
	}
	
	public int getMinID(){
		return minId;
	}
	
	public int getMaxID(){
		return maxId;
	}

	/**
	 * Loads the whole corpus; minId is set one above the minimum the corpus reports, so with a
	 * reported range of 0 to 10 the usable pair IDs are 1 to 10 and ID 1 reads document element 0.
	 * A missing file prints the stack trace and ends the JVM with exit status 0.
	 */
	public void loadParallelCorpus() {

		parallelCorpus 	= new ParallelCorpus(sLang, tLang);
		try {
			parallelCorpus.loadCorpus();	
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.exit(0);
		}
		
		this.minId =  parallelCorpus.getMinID() + 1;
		this.maxId = parallelCorpus.getMaxID();
		this.slDocument = (Document) parallelCorpus.getSLSentences();
		this.tlDocument = (Document) parallelCorpus.getTLSentences();
	}
	
	/**
	 * Same as the whole-corpus load, except that the corpus is built with the given UUID file.
	 */
	public void loadParallelCorpus(String UUIDFile) {

		parallelCorpus 	= new ParallelCorpus(sLang, tLang, UUIDFile);
		try {
			parallelCorpus.loadCorpus();	
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.exit(0);
		}
		
		this.minId =  parallelCorpus.getMinID() + 1;
		this.maxId = parallelCorpus.getMaxID();
		this.slDocument = (Document) parallelCorpus.getSLSentences();
		this.tlDocument = (Document) parallelCorpus.getTLSentences();
	}

	/**
	 * The range is stored exactly as given, without the +1 of the whole-corpus loads, and passed
	 * on to loadCorpus; no FileNotFoundException is caught here.
	 */
	public void loadParallelCorpus(int minId, int maxId) {
		
		this.minId = minId;
		this.maxId = maxId;

		//then load parallel Corpus data
		parallelCorpus 	= new ParallelCorpus(sLang, tLang);
		parallelCorpus.loadCorpus(this.minId, this.maxId);
		slDocument = (Document) parallelCorpus.getSLSentences();
		tlDocument = (Document) parallelCorpus.getTLSentences();
	}
	
	public void loadParallelCorpus(int minId, int maxId, String UUIDFile) {
		
		this.minId = minId;
		this.maxId = maxId;

		parallelCorpus 	= new ParallelCorpus(sLang, tLang, UUIDFile);
		parallelCorpus.loadCorpus(this.minId, this.maxId);
		slDocument = (Document) parallelCorpus.getSLSentences();
		tlDocument = (Document) parallelCorpus.getTLSentences();
	}
	
	/**
	 * Needs slDocument and tlDocument from an earlier loadParallelCorpus call, and loads
	 * alignments for the current minId..maxId range.
	 */
	public void loadGoldAlignments() {
		
		parallelGoldAlignments = new GoldAlignments(sLang, tLang);
		parallelGoldAlignments.setParallelCorpus(slDocument, tlDocument);
		parallelGoldAlignments.loadAlignments(minId, maxId);
	}

	public void loadGoldAlignments(String UUIDFile) {
		
		parallelGoldAlignments = new GoldAlignments(sLang, tLang, UUIDFile);
		parallelGoldAlignments.setParallelCorpus(slDocument, tlDocument);
		parallelGoldAlignments.loadAlignments(minId, maxId);
	}
	
	/**
	 * Turns a pair ID into a zero-based document position: with minId 5, pair 7 reads element 2.
	 */
	protected final Sentence getSlSentence(int pairID) {
		return (Sentence) slDocument.getElement(pairID - minId);
	}

	protected final Sentence getTlSentence(int pairID) {
		return (Sentence) tlDocument.getElement(pairID - minId);
	}

	/**
	 * parallelGoldAlignments stays null until a loadGoldAlignments call, so that load has to come
	 * first.
	 */
	protected final AlignMap getGoldAlignments(int pairID) {
		return parallelGoldAlignments.getAlignMap(pairID, false);
	}

	/**
	 * The cache is searched by object identity, so only the same Sentence instance is a hit;
	 * entries are never removed, so the list grows with every new sentence and each lookup is a
	 * linear scan.
	 */
	protected final LinkedList<WordTranslation> translate(Sentence sentence) {

		//if already exists the translation
		for(TransAlignment transAlignment: translationList) 
			if(transAlignment.slSent == sentence)
				return transAlignment.trans;
	
		//else get the lexicon translations of this sentence
		boolean checkTokens = Constants.LEXICON_CHECK_TOKENS;
		// The set returned by the lexicon is copied into a list and sorted with
		// WordTranslationByIdCompare before it is cached, which gives callers the translations in
		// order of source IDs.
		Set<WordTranslation> slWordsTrans = super.getLexicon().getTranslationSet(sentence, false, checkTokens);
		LinkedList<WordTranslation> lexTranslations = new LinkedList<WordTranslation>();
		lexTranslations.addAll(slWordsTrans);
		Collections.sort(lexTranslations, new WordTranslationByIdCompare());

		translationList.add(new TransAlignment(sentence, lexTranslations));
		return lexTranslations;
	}

	/**
	 * Goes through translate, so printing a sentence's translations also fills the cache for that
	 * sentence.
	 */
	protected final String toStringTranslations(Sentence sentence) {

		StringBuffer buffer = new StringBuffer();

		buffer.append("\n<LEXICON TRANSLATION>(Sorted by SL's IDs)\n");
		for(WordTranslation wt :  translate(sentence)) 
			buffer.append( wt.toString() + "\n");
		buffer.append("</LEXICON TRANSLATION>\n");

		return buffer.toString();
	}
	
	/**
	 * Cache entry pairing a source sentence with its sorted lexicon translations; the stored list
	 * is the same object returned to callers, so changes they make show up in later lookups.
	 */
	private class TransAlignment {
		
		private Sentence slSent;
		private LinkedList<WordTranslation> trans;
		
		public TransAlignment(Sentence slSent,  LinkedList<WordTranslation> lexTranslations) {
			this.slSent = slSent;
			this.trans = lexTranslations;
		}
	}
}
