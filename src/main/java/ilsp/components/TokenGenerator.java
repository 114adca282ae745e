/*
 * Turns each sentence of a document into inflected word forms. For every word, a feature structure
 * is gathered from its own tag, its phrase-mates, the phrase's subject and the strategy defaults.
 * That structure then sets the output tag and picks the tag used to look up the surface form.
 * Earlier sources win, because features are only added for keys still missing, and a word whose
 * single source word is a number keeps that source form.
 */
package ilsp.components;

import iai.components.ITokenGenerator;
import iai.globals.Language;
import iai.langtools.ElementComparator;
import iai.langtools.SentUtils;
import iai.langtools.SentenceCopier;
import iai.pos.PosFinder;
import iai.resources.Resources;
import iai.resources.ResourcesParseException;
import iai.utils.BestChooser;
import iai.utils.LogUtils;

import ilsp.core.Document;
import ilsp.core.Element;
import ilsp.core.Phrase;
import ilsp.core.Sentence;
import ilsp.core.Word;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TokenGenerator implements ITokenGenerator {

	private static final Logger log = Logger.getLogger(TokenGenerator.class.getName());
	
	private final PosFinder finder;
	
	/**
	 * Copies into map1 only the keys it lacks, so values already there take precedence; e.g. map1
	 * {num=sg} plus map2 {num=pl, gen=f} gives {num=sg, gen=f}.
	 */
	private static void add(Map<String,String> map1, Map<String,String> map2) {
		for (String key: map2.keySet())
			if (!map1.containsKey(key))
				map1.put(key, map2.get(key));
	}
	
	/**
	 * Scores agreement over keys present in both maps: +1 for each equal value and -1 for each
	 * differing one, while keys in only one map are ignored; e.g. {num=sg, case=nom} against
	 * {num=pl} scores -1.
	 */
	private static int compareStrucs(Map<String,String> myStruc, Map<String,String> yourStruc) {
		int score = 0;
		for (String key: myStruc.keySet()) {
			String yourVal = yourStruc.get(key);
			if (yourVal != null) {
				if (yourVal.equals(myStruc.get(key)))
					score ++;
				else
					score --;
			}
		}
		return score;
	}
	
	public TokenGenerator(Language targetLan)
			throws IllegalArgumentException, IOException,
			ResourcesParseException {		
		finder = Resources.getPosFinder(targetLan);
	}

	@Override
	public Document process(Document doc) {
		// Each element must be a Sentence, as it is cast without a check; the output text is the
		// concatenated string form of the generated sentences in document order.
		Document output = new Document(Server.getInstance().getID());
		StringBuilder text = new StringBuilder();
		for(Element next : doc.getElements()){
			Sentence result = generate((Sentence) next);
			text.append(result);
			output.addToVector(result);
		}
		output.setText(text.toString());
		return output;
	}
	
	private void debug(Sentence res) {
		if (!LogUtils.debugEnabled(log, Level.FINE))
			return;
		log.fine(SentUtils.toString(res));
	}
	
	private Sentence generate(Sentence sent) {
		SentenceCopier copier = new SentenceCopier(sent);
		for (Element word: sent.getWords()) { 
			// Each word's structure is computed against the input sentence, not the copy being
			// built, so forms generated earlier do not influence later words.
			copier.add(generateToken((Word)word, getCommonStruc((Word)word, sent)));
		}
		Sentence res = copier.getResult();
		debug(res);
		return res;
	}
	
	private Word generateToken(Word word, Map<String,String> struc) {
		Word output = word.clone();
		
		// initialisation
		String token = getCardFromSourceWord(word);
		if (token == null) {
			token = getToken(word, struc);
		}
		output.setForm(token);		
		output.setTag(getTag(struc));
		
		return output;
	}
	
	/**
	 * Returns the form of the single source language word when it is a
	 * cardinal/ordinal number, otherwise null.
	 * @param word the word being processed
	 * @return the source form, or null
	 */
	private String getCardFromSourceWord(Word word) {
		// The feature is expected to hold a collection of words; with no feature, more than one
		// source word, or any other lemma, null is returned.
		Object slWords = word.getFeature("sourceWd");
		if (slWords != null) {
			@SuppressWarnings("unchecked")
			Collection<Word> words = (Collection<Word>) slWords;
			if (words.size() == 1) {
				Word sourceWord = words.iterator().next();
				if (
						sourceWord.getLemma().equals("@card@") ||
						sourceWord.getLemma().equals("@ord@") ||
						sourceWord.getLemma().equals("#num#")) {
					return sourceWord.getForm();
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns a partial structure that describes the most possible structure an ambiguous word could have.
	 * @param word
	 * @return
	 */
	private Map<String,String> getCommonStruc(Word word, Collection<Map<String,String>> strucs) {
		Map<String,String> output = new HashMap<String,String>();
		
		if (strucs.isEmpty())
			return output;
		
		// A key is kept only when every structure that has it agrees on one value, and structures
		// lacking it are skipped; e.g. {num=sg} and {} keep num=sg, while {num=sg} and {num=pl}
		// drop num.
		for (String key: finder.getKeys(word)) {
			String myVal = null;
			boolean goodOne = false;
			for (Map<String,String> struc: strucs) {
				String yourVal = struc.get(key);
				
				if (yourVal == null)
					continue;
				
				if (myVal == null) {
					myVal = yourVal;
					goodOne = true;
				} else if (myVal.equals(yourVal))
					continue;
				else { // myVal != yourVal
					goodOne = false;
					break;
				}	
			}
			if (goodOne)
				output.put(key, myVal);
		}
		return output;
	}
	
	/**
	 * Returns a partial structure that describes the most possible structure an ambiguous word could have.
	 * @param word
	 * @return
	 */
	private Map<String,String> getCommonStruc(Word word, Sentence sent) {
		Map<String,String> output = getFeatures(word);
		for (Word next: getUnificationGroup(word,sent)) {
			
			// A neighbour's current tag features come first, then the values all of its possible
			// tags agree on for this word's keys; the group is walked in ElementComparator order,
			// so earlier members win on conflicts.
			add(output, getFeatures(next));

			/*
			 * Claim: the features of elements of one phrase are propagated throughout the entire phrase
			 */
			add(output, getCommonStruc(word,getPossibleStrucs(next)));
			
		}
		
		add(output, getDefault(word));
		
		return output;
	}
	
	private Map<String,String> getDefault(Word word) {
		return finder.getGenerationStrategy().getDefaultFeatures(word);
	}
	
	private Map<String,String> getFeatures(String tag) {
		return finder.getGenerationStrategy().getFeaturesFromTag(tag);
	}
	
	private Map<String,String> getFeatures(Word word) {
		return getFeatures(word.getTag());
	}
	
	private List<Map<String,String>> getPossibleStrucs(Word word) {
		List<Map<String,String>> output = new ArrayList<Map<String,String>>();
		for (String tag: finder.getTagsForWord(word)) {
			output.add(getFeatures(tag));
		}
		return output;
	}
	
	private Collection<Word> getSubjectWords(Sentence sent, Phrase phrase) {
		Phrase subject = finder.getGenerationStrategy().getSubject(sent, phrase);
		if (subject == null)
			return Collections.emptyList();
		return SentUtils.getWords(subject);
	}
	
	private String getTag(Map<String,String> struc) {
		return finder.getGenerationStrategy().getTagFromFeatures(struc);
	}

	private String getToken(Word word, final Map<String,String> struc) {
		// Ranks every candidate tag of the word by its agreement score with the gathered
		// structure; with no candidate tags the lemma itself is returned as the form.
		BestChooser<String> bestTagChooser = new BestChooser<String>(new Comparator<String>(){
			@Override
			public int compare(String tag1, String tag2) {
				return new Integer(compareStrucs(struc,getFeatures(tag1)))
						 .compareTo(compareStrucs(struc,getFeatures(tag2)));
			}			
		});
		for (String tag: finder.getTagsForWord(word))
			bestTagChooser.add(tag);
		return bestTagChooser.isEmpty() ? 
				word.getLemma() : 
					finder.getToken(word.getLemma(), bestTagChooser.getBest().iterator().next());
	}
	
	private SortedSet<Word> getUnificationGroup(Word word, Sentence sent) {
		SortedSet<Word> output = new TreeSet<Word>(new ElementComparator());
		Phrase phrase = SentUtils.getPhraseByWord(sent, word);
		
		// A word outside any phrase unifies only with itself, while a word whose phrase cannot be
		// found gets an empty group, leaving only its own tag features and the defaults.
		if (word.getPhraseID() == -1) { // word outside any phrase
			output.add(word);
			return output;
		}
		if (phrase != null) {
			// add enclosing phrase
			// add subjects
			output.addAll(SentUtils.getWords(phrase));
			output.addAll(getSubjectWords(sent, phrase));
		}
		
		return output;
	}
	
}
