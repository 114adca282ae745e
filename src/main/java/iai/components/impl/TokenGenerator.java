/*
 * Rewrites each word of every sentence of a document into a target-language surface form and tag.
 * For each word, getCommonStruc merges morphological features from the word's own tag, the words
 * it must agree with (its phrase and that phrase's subject) and the strategy's defaults.
 * generateToken then turns that feature map into a form and a tag through the PosFinder's
 * generation strategy. A numeric source word is copied through unchanged instead. All lookups go
 * through the one PosFinder fetched for the target language at construction.
 */
package iai.components.impl;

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

import ilsp.components.Server;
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


	private static final Logger log = Logger.getLogger
		(TokenGenerator.class.getName());
	
	private final PosFinder finder;

	public TokenGenerator(Language targetLan) throws IllegalArgumentException, IOException, 
		ResourcesParseException
	{
			
			this.finder = Resources.getPosFinder(targetLan);
	}
	
	@Override
	public Document process(Document doc) {
		
		Document output = new Document(Server.getInstance().getID());
		StringBuilder text = new StringBuilder();
		// Each element is cast to Sentence, so a document holding any other Element type fails
		// here with ClassCastException.
		for (Element next : doc.getElements()) {
			Sentence result = generate((Sentence)next);
			text.append(result);
			output.addToVector((result));
			
		}
		output.setText(text.toString());
		return output;
			
	}
	
	
    /**
     * Copies only keys that map1 lacks, so earlier sources take precedence. For example, adding
     * {num=pl, gen=f} to {num=sg} gives {num=sg, gen=f}.
     */
    private static void add(Map<String,String> map1, Map<String,String> map2) {

            for (String key : map2.keySet()) {

                    if (!map1.containsKey(key)) {
                            map1.put(key, map2.get(key));
                    }

            }

    }

	private void debug(final Sentence res) {
		// Returns early so the sentence is not formatted to a string when FINE logging is off.
		if (!LogUtils.debugEnabled(log, 
				Level.FINE))
		{
			return;
		}
		log.fine(SentUtils.toString(res));
	}
	
	
	/**
	 * Words are processed independently: each word's feature map is built from the input sentence,
	 * not from forms already generated into the copy.
	 */
	private Sentence generate(Sentence sent) {

            SentenceCopier copier = new SentenceCopier(sent);
            for (Word word : SentUtils.getWords(sent)) {
                    copier.add(generateToken(word,getCommonStruc(word,sent)));
            }
            Sentence res = copier.getResult();
            debug(res);
            return res;
            
    }		
	 

    private Word generateToken(Word word, Map<String,String> struc) {

            // Works on a clone so the input sentence's words keep their original form and tag.
            Word output = word.clone();

            String token = getCardFromSourceWord(word);
            if (token==null) {
            	token = getToken(word, struc);
            }

            output.setForm(token);

            output.setTag(getTag(struc));

            return output;

    }
	
    /**
     * The "sourceWd" feature holds the aligned source-language words. Only a single aligned word
     * whose lemma is one of the three number placeholders has its form returned verbatim. Any
     * other case returns null, and the form is then generated from the lemma.
     */
    private String getCardFromSourceWord(Word word) {
    	Object slWords = word.getFeature("sourceWd");
    	if (slWords!=null) {
    		@SuppressWarnings("unchecked")
			Collection<Word> words = (Collection<Word>)slWords;
    		if (words.size()==1) {
    			Word sourceWord = words.iterator().next();
    			if (sourceWord.getLemma().equals("@card@") || sourceWord.getLemma().equals("@ord@") ||
    					sourceWord.getLemma().equals("#num#")) 
    			{
    				return sourceWord.getForm();
    			}
    		}
    	}
    	return null;
    }
    

	/**
	 * Keeps a key only when every map that has it agrees on its value; maps lacking the key are
	 * ignored. For example, {num=sg}, {num=sg}, {} gives num=sg, while {num=sg}, {num=pl} drops
	 * num entirely. The candidate keys come from the generated word, not from the maps.
	 */
	private Map<String, String> getCommonStruc(Word word,
			Collection<Map<String, String>> strucs) 
	{
		
		Map<String, String> output = new HashMap<String, String>();

		if (strucs.isEmpty()) {
			return output;
		}

		for (String key : finder.getKeys(word)) {
			String myVal = null;
			boolean goodOne = false;
			for (Map<String, String> struc : strucs) {

				String yourVal = struc.get(key);

				if (yourVal == null) {
					continue;
				}

				if (myVal == null) {
					myVal = yourVal;
					goodOne = true;
				} else if (!myVal.equals(yourVal)) {
					goodOne = false;
					break;
				}

			}

			if (goodOne) {
				output.put(key, myVal);
			}
		}

		return output;

	}

	
	/**
	 * Precedence follows call order through add: the word's own tag first, then each group word's
	 * tag features, then the features all of that word's possible tags agree on, and finally
	 * defaults. Group words are visited in ElementComparator order.
	 */
	private Map<String, String> getCommonStruc(Word word, Sentence sent) {

            Map<String,String> output = getFeatures(word);

            for (Word next : getUnificationGroup(word, sent)) {
                    add(output, getFeatures(next));
                    add(output, getCommonStruc(word, getPossibleStrucs(next)));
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
            for (String tag : finder.getTagsForWord(word)) {
                    output.add(getFeatures(tag));
            }
            return output;
    }

    
    private Collection<Word> getSubjectWords(Sentence sent, Phrase phrase) {
    	Phrase subject = finder.getGenerationStrategy().getSubject(sent,phrase);
    	if (subject==null) {
    		return Collections.emptyList();
    	}
    	return SentUtils.getWords(subject);
    }
    
    private String getTag(Map<String,String> struc) {
            return finder.getGenerationStrategy().getTagFromFeatures(struc);
    }
    
    
	/**
	 * Ranks the word's possible tags by how well their features fit struc. With no candidate tags
	 * the lemma itself becomes the form.
	 */
	private String getToken(Word word, final Map<String,String> struc) {

            BestChooser<String> bestTagChooser = new BestChooser<String>
                    (new Comparator<String>() {

                            @Override
                            public int compare(String tag1, String tag2) {

                            	return new Integer(compareStrucs(struc,getFeatures(tag1)))
    	                       	   .compareTo(
    	                       			   compareStrucs(struc,getFeatures(tag2)));

                                    
                            }

                    });

            for (String tag : finder.getTagsForWord(word)) {
                    bestTagChooser.add(tag);
            }

            return bestTagChooser.isEmpty() ? word.getLemma() : finder.getToken
                    (word.getLemma(),
                            bestTagChooser.getBest().iterator().next());

    }
    
    
    /**
     * Scores +1 for each shared key with equal values and -1 for each shared key that conflicts;
     * keys missing from yourStruc count 0. For example, {num=sg, case=nom} against {num=sg,
     * case=acc} scores 0, and against {num=sg} scores 1.
     */
    private static int compareStrucs
	    (Map<String,String> myStruc, Map<String,String> yourStruc) 
    {

		int score = 0;
		
		for (String key : myStruc.keySet()) {
			
			String yourVal = yourStruc.get(key);
			
			if (yourVal!=null) {
				
				if (yourVal.equals(myStruc.get(key))) {
					score++;
				} else {
					score--;
				}
				
			}
			
		}

		return score;
		
    }
    
    private SortedSet<Word> getUnificationGroup(Word word, Sentence sent) {

    	SortedSet<Word> output =
    		new TreeSet<Word>(new ElementComparator());
    	
    	Phrase phrase = SentUtils.getPhraseByWord(sent, word);
    	
    	// a word outside any phrase unifies only with itself
    	if (word.getPhraseID()==-1) {
    		output.add(word);
    		return output;
    	}

    	// The word itself is in its phrase, so it is always part of its own group.
    	output.addAll(SentUtils.getWords(phrase));
    	
        // Subject words are added so that, for example, a verb can take agreement features from
        // its subject.
        output.addAll(getSubjectWords(sent, phrase));
        
        return output;

    }
	
}
