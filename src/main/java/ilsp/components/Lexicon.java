package ilsp.components;

import iai.dictionary.MultiwordDict;
import iai.globals.Language;
import iai.resources.GlobalConfigFile;
import iai.resources.Paths;
import iai.resources.Resources;
import iai.resources.ResourcesParseException;
import iai.ui.profile.IUserProfile;

import ilsp.core.Clause;
import ilsp.core.Document;
import ilsp.core.Element;
import ilsp.core.MultiWord;
import ilsp.core.Phrase;
import ilsp.core.Sentence;
import ilsp.core.VectorElement;
import ilsp.core.Word;
import ilsp.core.WordTranslation;
import ilsp.phraseAligner.core.lexiconTagCor.LexiconTagPair;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Wraps a bilingual dictionary for one language pair or one user profile.
 * getTranslation(VectorElement) also fills per-sentence maps of multiword and single-word
 * translations.
 */
public class Lexicon {
	private MultiwordDict lex = null;
	private Language sLang;
	private Language tLang;
	/**
	 * Both maps are null until getTranslation(VectorElement) runs, and each such call replaces
	 * them.
	 */
	private volatile HashMap<String, WordTranslation> mwTranslations;
	private volatile HashMap<Integer, WordTranslation> swTranslations;
	// alternative translations
	private volatile HashMap<String, Word> alternatives;
	
	/**
	 * Creates a Lexicon, loading the dictionary for the language pair or for the user profile
	 * @param sLang The source language
	 * @param tLang The target language
	 * @param prof The user profile 
	 */
	public Lexicon(Language sLang, Language tLang, IUserProfile prof) {
		this.sLang = sLang;
		this.tLang = tLang;
		// Load errors are only logged and leave lex null, and every lookup method dereferences it.
		try {
			if ( prof == null ) {
				//read the dictionary here
				lex = Resources.getDict(sLang, tLang);
			} else {
				// read the special dictionary for the user here
				lex = Resources.getDict(prof);
			}
		} 
		catch(IOException e) {
			System.err.print("ilsp.Lexicon Exception: Error while reading lexicon file ");
		} catch(ResourcesParseException e) {
			System.err.print("ilsp.Lexicon Exception: Error while reading lexicon file ");
		}
		alternatives = new HashMap<String, Word>();
	}
	
	public Lexicon(Language sLang, Language tLang, IUserProfile prof, HashMap<String, Word> alter) {
		this.sLang = sLang;
		this.tLang = tLang;
		try {
			if ( prof == null ) {
				//read the dictionary here
				lex = Resources.getDict(sLang, tLang);
			} else {
				// read the special dictionary for the user here
				lex = Resources.getDict(prof);
			}
		} 
		catch(IOException e) {
			System.err.print("ilsp.Lexicon Exception: Error while reading lexicon file ");
		} catch(ResourcesParseException e) {
			System.err.print("ilsp.Lexicon Exception: Error while reading lexicon file ");
		}
		// The caller's map is kept, not copied, so changes are shared both ways.
		alternatives = alter;
	}
	
	/**
	 * Returns the tag pairs of the dictionary file for this language pair
	 * (or for the reverse pair if that file does not exist)
	 * @return
	 */
	public Vector<LexiconTagPair> getTagPairs() {
		File f = Paths.getDictionaryPath(sLang, tLang);
		// Falls back to the reverse pair's file when the forward one is missing. The fallback is
		// not checked for existence.
		if ( !f.exists() ) f = Paths.getDictionaryPath(tLang, sLang);
		return lex.getTagPairs(f);
	}
	
	/**
	 * Returns a copy of the Document provided in the source language
	 * @param slDocument A Document in the source language
	 * @return
	 */
	public Document getTranslation(Document slDocument) {
		// No lookup happens here: the result is a clone of the source.
		Document transRes = slDocument.clone();
		return transRes;
	}
	
	/**
	 * Returns a copy of the Clause provided in the source language
	 * @param slClause A Clause in the source language 
	 * @return
	 */
	public Clause getTranslation(Clause slClause) {
		Clause transRes = slClause.clone();
		return transRes;
	}
	
	/**
	 * Returns a copy of the Phrase provided in the source language
	 * @param slPhrase A Phrase in the source language
	 * @return
	 */
	public Phrase getTranslation(Phrase slPhrase) {
		Phrase transRes = slPhrase.clone();
		return transRes;
	}
	
	/**
	 * Returns a Vector<Element> with possible translations in the target language for the parameter provided in the source language
	 * @param slWord A word lemma in the source language
	 * @return
	 */
	public Vector<Element> getTranslation(String slWord) {
		Vector<Element> transRes = new Vector<Element>();
		ArrayList<Word> wl = new ArrayList<Word>();
		// Only the lemma is set, with ID 0. Results come back as ID-0 Words in the set's iteration
		// order.
		Word newW = new Word(0);
		newW.setLemma(slWord);
		wl.add(newW);
		Set<WordTranslation> st = lex.lookup(wl);
		for (WordTranslation e : st) {
			List<MultiWord> out = e.getTargetWords();
			for (MultiWord w : out) { transRes.add(new Word(0, w.getLemma(), w.getTag())); }
		}
		return transRes;
	}
	
	/**
	 * Returns a Vector<Element> with possible translations in the target language for the parameter provided in the source language
	 * @param slWord A Word in the source language
	 * @return
	 */
	public Vector<Element> getTranslation(Word slWord) {
		return getTranslation(slWord.getLemma());
	}
	
	/**
	 * Returns a Set with possible translations (WordTranslation objects) 
	 * in the target language from the parameter provided in the source language
	 * @param slElement A sentence/multiword in the source language
	 * @return
	 */
	public Set<WordTranslation> getTranslationSet(VectorElement slElement) {
		
		boolean checkTags = true;
		// Tags are checked unless the configuration says otherwise. If the configuration cannot be
		// read, checking stays on.
		try {
			checkTags = GlobalConfigFile.getInstance().useLexSLtags(sLang, tLang);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		List<Word> slWordList = new ArrayList<Word>();
		if (slElement instanceof Document) {
			slWordList = ((Document)slElement).getWordListForLexicon();
		} else if (slElement instanceof Sentence) {
			slWordList = ((Sentence)slElement).getWordListForLexicon();
		} else if (slElement instanceof Clause) {
			slWordList = ((Clause)slElement).getWordListForLexicon();
		} else if (slElement instanceof Phrase) {
			slWordList = ((Phrase)slElement).getWordListForLexicon();
		}
	    // An element of any other type leaves the word list empty.
	    if ( checkTags ) {
	    	return lex.lookup(slWordList);
	    } else {
	    	return lex.lookupNoTags(slWordList);
	    }
	}
	
	public Set<WordTranslation> getTranslationSet(VectorElement slElement, boolean checkTags, boolean checkTokens) {
		List<Word> slWordList = new ArrayList<Word>();
		// checkTokens selects the list without punctuation; otherwise the lexicon-specific list is
		// used.
		if (checkTokens) {
			if (slElement instanceof Document) {
				slWordList = ((Document)slElement).getWordListNoPUN();
			} else if (slElement instanceof Sentence) {
				slWordList = ((Sentence)slElement).getWordListNoPUN();
			} else if (slElement instanceof Clause) {
				slWordList = ((Clause)slElement).getWordListNoPUN();
			} else if (slElement instanceof Phrase) {
				slWordList = ((Phrase)slElement).getWordListNoPUN();
			}
		}  else {
			if (slElement instanceof Document) {
				slWordList = ((Document)slElement).getWordListForLexicon();
			} else if (slElement instanceof Sentence) {
				slWordList = ((Sentence)slElement).getWordListForLexicon();
			} else if (slElement instanceof Clause) {
				slWordList = ((Clause)slElement).getWordListForLexicon();
			} else if (slElement instanceof Phrase) {
				slWordList = ((Phrase)slElement).getWordListForLexicon();
			}
		}
	    if ( checkTags ) {
	    	return lex.lookup(slWordList);
	    } else {
	    	return lex.lookupNoTags(slWordList);
	    }
	}
	
	/**
	 * Looks up the translations for the parameter provided in the source language,
	 * stores the multiword translations in mwTranslations and the single-word translations
	 * in swTranslations, and returns the element translated with this lexicon
	 * @param slSentence A sentence/multiword in the source language
	 * @return
	 */
	public Element getTranslation(VectorElement slSentence) {
		Set<WordTranslation> translations = getTranslationSet(slSentence);
		// HERE WE GET THE DETECTED TRANSLATIONS FOR MULTI-WORD UNITS AND ALSO THE SINGLE-WORD TRANSLATIONS
		mwTranslations = new HashMap<String, WordTranslation>();
		swTranslations = new HashMap<Integer, WordTranslation>();
		for (WordTranslation wt : translations) {
			if (wt.getSourceWord().size()>1) {
				// The key is the source word IDs joined by single spaces, e.g. "4 5 7".
				String ids = "";
				int previd = 0;
				boolean add = true;
				for (Element wordEl :  wt.getSourceWord().getElements()) {
					// previd keeps the first non-zero ID. Words at IDs 4, 5 and 8 are dropped
					// because 8 - 4 = 4 > 3, while 4, 5 and 7 are kept.
					if (previd==0) previd = wordEl.getId();
					ids += wordEl.getId() + " ";
					// multiword translations spanning more than 3 positions from the first word are not considered
					if (wordEl.getId()-previd>3) {
						add = false;
					}
				}
				ids = ids.trim();
				// For a repeated key the first translation met wins, following the set's iteration
				// order.
				if (!mwTranslations.containsKey(ids) && add) {
					mwTranslations.put(ids, wt);
				}
			} else { 
				// Single-word entries are keyed by word ID, and a later entry for the same ID
				// replaces the earlier one.
				Element wordElement = wt.getSourceWord().getElement(0);
				// Single-word translations are stored in swTranslations
				swTranslations.put(wordElement.getId(), wt);
			}
		}
		// Both maps are filled before translate receives this lexicon, so the getters return this
		// sentence's entries.
		return slSentence.translate(this);
	}
	
	public HashMap<String, WordTranslation> getMwTranslations() {
		return mwTranslations;
	}
	
	public HashMap<Integer, WordTranslation> getSwTranslations() {
		return swTranslations;
	}
	
	/**
	 * Removes the multiword translations from the mwTransalations list
	 * @param key The multiword corresponding to the translation in the SL
	 */
	public void removeMw(String key) {
		// The map is null until a sentence has been translated, so this throws
		// NullPointerException before then.
		mwTranslations.remove(key);
	}
	
	/**
	 * Replaces the translation corresponding to the old key with the new one
	 * @param key
	 * @param removeId The word ID to remove from the key
	 * @param newWt The new entry for the mwTranslations list
	 */
	public void replaceMw(String key, String removeId, WordTranslation newWt) {
		// replaceFirst treats removeId as a regular expression matched anywhere in the key, and
		// the spaces stay: removing "1" from "1 2" gives " 2". The old entry is gone even when
		// nothing is put back.
		mwTranslations.remove(key);
		// Update the HashMap Key word IDs if necessary eg "1 2 3" -> "2 3"
		String newKey = key.replaceFirst(removeId, "");
		// The newKey may be "" eg from "5" the removeId is 5 ("5".replaceFirst("5","") -> "")
		if (newKey.compareTo("") != 0) {
			mwTranslations.put(newKey, newWt);
		}
	}
	
	public Language getSlTag() {
		return sLang;
	}
	
	public Language getTlTag() {
		return tLang;
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public HashMap<String, Word> getAlternatives() {
		return alternatives;
	}

	public void setAlternatives(HashMap<String, Word> alternatives) {
		this.alternatives = alternatives;
	}
	
	public void resetAlternatives() {
		alternatives = new HashMap<String, Word>();
	}
}
