/*
 * Runs ad hoc lookups against dictionaries obtained from Resources and prints the results to
 * standard error. main annotates a short German phrase and looks up its words without tag
 * matching. test registers one translation pair in a user profile, loads a dictionary built from
 * that profile, and compares transitive lookups of three hand-made English words against the
 * English–German dictionary.
 */
package iai.dictionary;

import iai.globals.Language;
import iai.langtools.SentUtils;
import iai.langtools.SentenceReader;
import iai.resources.Resources;
import iai.resources.ResourcesParseException;
import iai.ui.dummy.DummyTransPair;
import iai.ui.dummy.DummyUserProfile;

import ilsp.core.Sentence;
import ilsp.core.Word;
import ilsp.core.WordTranslation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class TestDict
{
	
	public static void main(final String[] args) throws Exception
	{
		String input = "sehr sehr alt";
		MultiwordDict dict = Resources.getDict(Language.GERMAN, Language.ENGLISH);
		SentenceReader sent = Resources.annotatedFromRaw(input, Language.GERMAN, true, Language.ENGLISH);
		// NOTE: FSTs might return one word for multiple lemma and POS readings - need to consider all options for proper translations!!!
		Sentence s = sent.next();
		System.err.println(s.toXML());
		// Matches lemmas and forms only; a word with no entry comes back mapped to itself.
		Set<WordTranslation> res = dict.lookupNoTags(SentUtils.getWords(s));
		System.err.println(res);
	}
	
	
	public static void test() throws IllegalArgumentException, IOException, ResourcesParseException
	{
		// 1. Test with the least modified language user	
		DummyUserProfile prof = new DummyUserProfile(23, Language.ENGLISH, Language.GERMAN);
		
		DummyTransPair pair1 = new DummyTransPair(
				"I know a man."
				, new String[] { "know" }
				, "Ich kenne einen Mann."
				, new String[] { "kenne" }
				, true);
		
		prof.add(pair1);
		
		MultiwordDict dictModif = Resources.getDict(prof);		
		
		List<Word> words = new ArrayList<Word>();
		words.add(new Word(34, "know","know","VVP"));
		words.add(new Word(33, "it","it","v"));
		words.add(new Word(35, "all","all","v"));
		

		// Also tries source words sharing a single-word translation with each word, and requires
		// each lexicon tag to be a prefix of the text tag.
		Set<WordTranslation> resNew = dictModif.lookupTrans(words);
		
		
		MultiwordDict dictOrig = Resources.getDict(Language.ENGLISH, Language.GERMAN);
		
		Set<WordTranslation> resOrig = dictOrig.lookupTrans(words);
		// Same transitive lookup with tags ignored, so the two outputs show what tag matching
		// filters out.
		Set<WordTranslation> resOrigNoTags = dictOrig.lookupTransNoTags(words);	
		
				
		System.err.println("translation orig:");
		System.err.println(resOrig);
		System.err.println("translation orig no tags:");
		System.err.println(resOrigNoTags);
		System.err.println("translation new:");
		System.err.println(resNew);
		

	}
	
	
	
}
