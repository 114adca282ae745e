package ilsp.disambiguationTools;

import ilsp.core.DisjunctiveWord;
import ilsp.core.Element;
import ilsp.core.MultiWord;
import ilsp.core.Phrase;
import ilsp.core.Sentence;
import ilsp.core.Word;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

/**
 * This class is responsible for disambiguating (and deciding
 * upon the best analysis) bigrams/trigrams of ambiguous words.
 * Uses a second-order hidden Markov model over the n-gram statistics.
 */
public class NgramsDisambiguator extends DocProcessor{
	
	private String bigramsRootDir;
	private String trigramsRootDir;
	private String bigramsPreposRootDir;
	private String bigramsRootDirAlt;
	private String trigramsRootDirAlt;
	
	public NgramsDisambiguator(String bigramsFolderPath, String trigramsFolderPath){
		bigramsRootDir = bigramsFolderPath;
		trigramsRootDir = trigramsFolderPath;
		
		String bfpa = bigramsFolderPath;
		String tfpa = trigramsFolderPath;
		
		// The trailing slash is dropped so the suffix attaches to the folder name: "bigrams/"
		// becomes "bigrams-remaining/".
		if(bigramsFolderPath.endsWith("/"))
			bfpa = bigramsFolderPath.substring( 0, bigramsFolderPath.length() - 1);
		
		if(trigramsFolderPath.endsWith("/"))
			tfpa = trigramsFolderPath.substring( 0, trigramsFolderPath.length() - 1);
		
		// Secondary folders holding the n-grams missing from the main folders
		bigramsRootDirAlt = bfpa + "-remaining/";
		trigramsRootDirAlt = tfpa + "-remaining/";
	}
	
	public NgramsDisambiguator(String bigramsFolderPath, String trigramsFolderPath, String bigramsPreposFolderPath){
		this(bigramsFolderPath, trigramsFolderPath);
		bigramsPreposRootDir = bigramsPreposFolderPath;
	}

	/**
	 * Decides upon the best combination of the sentence's verbs and nouns,
	 * disambiguated as one sequence of bigrams/trigrams.
	 * 
	 * @param sentence the input sentence
	 * 
	 * @return the selected analyses, or null if the sentence has a single verb or noun.
	 */
	public Element[] decodeVN(Sentence sentence){
		Vector<Element> ambiguous = new Vector<Element>();
		// 'x' matches neither 'v' nor 'n'.
		char tag0 = 'x';
		
		for ( Element wordElement : sentence.getWords() ) {
			if ( wordElement instanceof Word ) {
				Word word = (Word) wordElement;
				tag0 = word.getTag().toLowerCase().charAt(0);
			}
			else if ( wordElement instanceof DisjunctiveWord ) {
				DisjunctiveWord dword = (DisjunctiveWord) wordElement;
				tag0 = dword.getTag().toLowerCase().charAt(0);
			}
			else if ( wordElement instanceof MultiWord ) {
				MultiWord mword = (MultiWord) wordElement;
				tag0 = mword.getTag().toLowerCase().charAt(0);
			}
			
			if(tag0 == 'v' || tag0 == 'n')
				ambiguous.add(wordElement);
		}
		
		Vector<Vector<Word[]>> ambiguousProc = toVecWordArrays(ambiguous);
		Vector<Word[]> decodedVN;
		// With no verbs or nouns, decodeTrigrams returns an empty vector and the result is an
		// empty array. With a single one, null is returned.
		switch(ambiguousProc.size())
		{
			case 1:
				return null;
			case 2: decodedVN = decodeBigram(ambiguousProc);
				break;
			default: decodedVN = decodeTrigrams(ambiguousProc);
		}
		
		int i = 0;
		Element[] result = new Element[decodedVN.size()];
		for(Word[] wv: decodedVN){
			// A single-word analysis is returned as that Word; longer ones are wrapped in a
			// MultiWord.
			if(wv.length == 1)
				result[i] = wv[0];
			else
				result[i] = getMultiWordFromVector(wv);
			i++;
		}
		
		return result;
	}

	/**
	 * Decides upon the best combination of bigrams/trigrams of ambiguous words.
	 * Only verb and noun heads/fHeads of the phrases are taken into account.
	 * 
	 * @param sentence the input sentence
	 * @param processHeads 
	 * @param processfHeads
	 * 
	 * @return the selected trigrams forming the most probable sequence.
	 */
	public Element[] decodeVNheads(Sentence sentence, boolean processHeads, boolean processfHeads){
		
		Vector<Element> phrases = sentence.getPhrases();
		Vector<Vector<Word[]>> allHeads = new Vector<Vector<Word[]>>();
		// Slot 2p is phrase p's fHead and slot 2p+1 its head. allHeads is filled in the same
		// order, so the later scan over headPos pairs each slot with its decoded analysis,
		// advancing j only on slots that are not -1.
		int[] headPos = new int[phrases.size() << 1];		// for each phrase, 2 slots of possible heads (fhead, head)
															// a -1 value indicates that no Head exists here
		for(int i=0; i< phrases.size() << 1; i++) headPos[i] = -1;
		
		Element fheadElement;
		
		int phraseIndex = 0;
		for ( Element element : phrases ) {
			Phrase phrase = (Phrase) element;
			fheadElement = phrase.getfHead();
			if(processfHeads && fheadElement != null){
				if( fheadElement instanceof Word && (((Word)fheadElement).getTag().toLowerCase().charAt(0) == 'v'
						|| ((Word)fheadElement).getTag().toLowerCase().charAt(0) == 'n')){
					Vector<Word[]> ambiguous = new Vector<Word[]>();

					ambiguous.add( new Word[1]);
					ambiguous.lastElement()[0] = (Word)fheadElement;

					allHeads.addElement(ambiguous);
					headPos[phraseIndex << 1] = 0;
				}
				else if (fheadElement instanceof DisjunctiveWord && (((DisjunctiveWord)fheadElement).getTag().toLowerCase().charAt(0) == 'v'
						|| ((DisjunctiveWord)fheadElement).getTag().toLowerCase().charAt(0) == 'n') ) {
					Vector<Element> fheadWords = ((DisjunctiveWord) fheadElement).getElements();
					Vector<Word[]> ambiguous = new Vector<Word[]>();
					int i;

					for ( Element wordElement : fheadWords ) {
						if ( wordElement instanceof Word ) {
							Word word = (Word) wordElement;

							ambiguous.add(new Word[1]);
							ambiguous.lastElement()[0] = word;
						}
						else if ( wordElement instanceof MultiWord ) {
							MultiWord multiword = (MultiWord) wordElement;
							Vector<Element> multiWordElements = multiword.getElements();
							ambiguous.add(new Word[multiWordElements.size()]);
							i = 0;

							for ( Element multiWordElement : multiWordElements )
								ambiguous.lastElement()[i++] = (Word) multiWordElement;
						}
						else
							throw new RuntimeException("Unexpected DWord-Element (Head) type!");
					}

					allHeads.addElement(ambiguous);
					headPos[phraseIndex << 1] = 0;
				}
				else if (fheadElement instanceof MultiWord && (((MultiWord)fheadElement).getTag().toLowerCase().charAt(0) == 'v'
						|| ((MultiWord)fheadElement).getTag().toLowerCase().charAt(0) == 'n')) {
					MultiWord multiword = (MultiWord) fheadElement;
					Vector<Element> multiWordElements = multiword.getElements();
					Vector<Word[]> ambiguous = new Vector<Word[]>();
					ambiguous.add(new Word[multiWordElements.size()]);

					int i = 0;
					for ( Element wordElement : multiWordElements )
						ambiguous.lastElement()[i++] = (Word) wordElement;

					allHeads.addElement(ambiguous);
					headPos[phraseIndex << 1] = 0;
				}
			}	// fHeads examination ends

			// Pick Heads
			Element headElement = phrase.getHead();
			if(processHeads && headElement != null){
				// When fHeads are processed and the head is the same element, it is not added a
				// second time, and its head slot stays -1.
				if(processfHeads && headElement == fheadElement){
					phraseIndex++;
					continue;
				}
				
				if(headElement instanceof Word && (((Word)headElement).getTag().toLowerCase().charAt(0) == 'v'
						|| ((Word)headElement).getTag().toLowerCase().charAt(0) == 'n')){
					Vector<Word[]> ambiguous = new Vector<Word[]>();

					ambiguous.add( new Word[1]);
					ambiguous.lastElement()[0] = (Word)headElement;

					allHeads.addElement(ambiguous);
					headPos[(phraseIndex << 1) + 1] = 0;
				}
				else if (headElement instanceof DisjunctiveWord && (((DisjunctiveWord)headElement).getTag().toLowerCase().charAt(0) == 'v'
						|| ((DisjunctiveWord)headElement).getTag().toLowerCase().charAt(0) == 'n') ) {
					Vector<Element> headWords = ((DisjunctiveWord) headElement).getElements();
					Vector<Word[]> ambiguous = new Vector<Word[]>();
					int i;

					for ( Element wordElement : headWords ) {
						if ( wordElement instanceof Word ) {
							Word word = (Word) wordElement;

							ambiguous.add(new Word[1]);
							ambiguous.lastElement()[0] = word;
						}
						else if ( wordElement instanceof MultiWord ) {
							MultiWord multiword = (MultiWord) wordElement;
							Vector<Element> multiWordElements = multiword.getElements();
							ambiguous.add(new Word[multiWordElements.size()]);
							i = 0;

							for ( Element multiWordElement : multiWordElements )
								ambiguous.lastElement()[i++] = (Word) multiWordElement;
						}
						else
							throw new RuntimeException("Unexpected DWord-Element (Head) type!");
					}

					allHeads.addElement(ambiguous);
					headPos[(phraseIndex << 1) + 1] = 0;
				}
				else if (headElement instanceof MultiWord) {
					MultiWord multiword = (MultiWord) headElement;
					Vector<Element> multiWordElements = multiword.getElements();
					Vector<Word[]> ambiguous = new Vector<Word[]>();

					ambiguous.add(new Word[multiWordElements.size()]);

					// only the verbs and nouns of the MultiWord are kept, the rest stay null
					int i = 0;
					for ( Element wordElement : multiWordElements ){
						if(((Word)wordElement).getTag().toLowerCase().charAt(0) == 'v'
								|| ((Word)wordElement).getTag().toLowerCase().charAt(0) == 'n')
							ambiguous.lastElement()[i] = (Word) wordElement;
						
						i++;
					}

					allHeads.addElement(ambiguous);
					headPos[(phraseIndex << 1) + 1] = 0;
				}
			}	// processHeads Examination Ends
			phraseIndex++;
		}
		
		Vector<Word[]> decodedHeads;
		switch(allHeads.size())
		{
			// A single candidate set is not decoded. A two-slot array of nulls is stored instead,
			// which the loop below turns into an empty MultiWord, so that slot stays null.
			case 1:
				decodedHeads = new Vector<Word[]>();
				Word[] temp = new Word[2];

				temp[0] = null;temp[1] = null;
				decodedHeads.add( temp );
				break;
			case 2: decodedHeads = decodeBigram(allHeads);
				break;
			// With no candidates at all, decodeTrigrams returns an empty vector and every slot is
			// -1, so the result is all nulls.
			default: decodedHeads = decodeTrigrams(allHeads);
		}
		
		int j=0;
		Element[] decodedHeadElements = new Element[phrases.size() << 1];
		for(int i=0; i<phrases.size() << 1; i++){
			if(headPos[i] == -1)
				decodedHeadElements[i] = null;
			else{
				
				// An analysis of several words, or the two-null placeholder, becomes a MultiWord.
				// Null entries are dropped, and the head/fHead flags are set if any kept word
				// carries them.
				if(decodedHeads.get(j).length != 1){
					boolean tempMWhead = false;
					boolean tempMWfhead = false;
					MultiWord tempMultiWord = new MultiWord(0, 0);
					for(Element decodedHead: decodedHeads.get(j)){
						if(decodedHead!= null ){
							tempMultiWord.addToVector(decodedHead);
							if(((Word)decodedHead).isHead())
								tempMWhead = true;
							if(((Word)decodedHead).isfHead())
								tempMWfhead = true;
						}
					}
					tempMultiWord.setHead(tempMWhead);
					tempMultiWord.setfHead(tempMWfhead);
					
					// ! Avoid Blank MultiWord cases
					if(tempMultiWord.size() > 0)
						decodedHeadElements[i] = tempMultiWord;
				}
				else
					decodedHeadElements[i] = decodedHeads.get(j)[0];
				
				j++;
			}
		}
		
		return decodedHeadElements;
	}
	
	/**
	 * Decides upon the best combination of bigrams/trigrams of ambiguous words.
	 * The phrases' heads are disambiguated as one sequence first; then every fHead
	 * that differs from its head is disambiguated together with that head.
	 * 
	 * @param sentence the input sentence
	 * @param processHeads 
	 * @param processfHeads
	 * 
	 * @return the selected trigrams forming the most probable sequence.
	 */
	public Element[] decodeJHeads(Sentence sentence, boolean processHeads, boolean processfHeads){
		
		Vector<Element> ambiguousHeads = new Vector<Element>();
		
		for ( Element phraseElement : sentence.getPhrases() ) {
			Phrase phrase = (Phrase)phraseElement;

			// Get All Heads
			ambiguousHeads.add(phrase.getHead());
		}
		
		Vector<Vector<Word[]>> ambiguousHeadsProc = toVecWordArrays(ambiguousHeads);
		Vector<Vector<Word[]>> decodedHeads = new Vector<Vector<Word[]>>();
		
		// Disambiguate Phrases' Heads
		switch(ambiguousHeadsProc.size())
		{
			case 1:
				return null;
				
			case 2: 
				for(Word[] tempHead: decodeBigram(ambiguousHeadsProc)){
					Vector<Word[]> tempHeadVec = new Vector<Word[]>();
					tempHeadVec.add(tempHead);
					decodedHeads.add(tempHeadVec);
				}
				
				break;
			default: for(Word[] tempHead: decodeTrigrams(ambiguousHeadsProc)){
				Vector<Word[]> tempHeadVec = new Vector<Word[]>();
				tempHeadVec.add(tempHead);
				decodedHeads.add(tempHeadVec);
			}
		}
		
		int i=0;
		Element fHeadElement;
		Element[] result = new Element[sentence.getPhrases().size() << 1];
		
		for(Element phraseElement: sentence.getPhrases()){
			fHeadElement = ((Phrase)phraseElement).getfHead();
			Vector<Vector<Word[]>> tempPair = new Vector<Vector<Word[]>>();
			Vector<Word[]> ambiguousfHead = new Vector<Word[]>();
			
			// An fHead that is the head itself was already decoded with the heads, and its slot
			// 2i+1 stays null.
			if(fHeadElement != null && fHeadElement != ((Phrase)phraseElement).getHead()){
				if(fHeadElement instanceof Word){
					Word[] tempfHead = new Word[1];
					tempfHead[0] = (Word)fHeadElement;
					
					ambiguousfHead.add(tempfHead);
				}
				else if (fHeadElement instanceof DisjunctiveWord) {
					Vector<Element> fheadWords = ((DisjunctiveWord) fHeadElement).getElements();

					// Elements of a type other than Word or MultiWord are skipped here without an
					// error.
					for ( Element wordElement : fheadWords ) {
						if ( wordElement instanceof Word ) {
							Word[] tempfHead = new Word[1];
							tempfHead[0] = (Word)wordElement;
							
							ambiguousfHead.add(tempfHead);
						}
						else if ( wordElement instanceof MultiWord ) {
							MultiWord multiword = (MultiWord) wordElement;
							Vector<Element> multiWordElements = multiword.getElements();
							ambiguousfHead.add(new Word[multiWordElements.size()]);
							int j = 0;

							for ( Element multiWordElement : multiWordElements )
								ambiguousfHead.lastElement()[j++] = (Word) multiWordElement;
						}
					}
				}
				else if(fHeadElement instanceof MultiWord){
					MultiWord multiword = (MultiWord) fHeadElement;
					Vector<Element> multiWordElements = multiword.getElements();
					ambiguousfHead.add(new Word[multiWordElements.size()]);

					int j = 0;
					for ( Element wordElement : multiWordElements )
						ambiguousfHead.lastElement()[j++] = (Word) wordElement;
				}
				
				// The fHead candidates go first and the already decoded head second. With
				// findPrepos set, the lookup uses the prepositions' bigrams folder.
				tempPair.add(ambiguousfHead);
				tempPair.add(decodedHeads.get(i));
				
				// decodeBigram keeps the input order. So get(0) is the phrase's fHead and
				// get(1) its decoded head: slot 2i takes the head and slot 2i+1 the
				// fHead.
				if(decodeBigram(tempPair,true).get(1).length == 1)
					result[i<<1] = decodeBigram(tempPair,true).get(1)[0];
				else
					result[i<<1] = getMultiWordFromVector(decodeBigram(tempPair,true).get(1));
				
				if(decodeBigram(tempPair,true).get(0).length == 1)
					result[(i<<1) + 1] = decodeBigram(tempPair,true).get(0)[0];
				else
					result[(i<<1) + 1] = getMultiWordFromVector(decodeBigram(tempPair,true).get(0));
			}
			else{
				if(decodedHeads.get(i).get(0).length == 1)
					result[i<<1] = decodedHeads.get(i).get(0)[0];
				else
					result[i<<1] = getMultiWordFromVector(decodedHeads.get(i).get(0));
				
				result[(i<<1) + 1] = null;
			}
			
			i++;
		}
		
		return result;
	}
	
	/**
	 * Builds a MultiWord from the Word array given as input.
	 * The MultiWord is marked as head/fHead if any of its words is one.
	 * 
	 * @param wv - the words of a disambiguated analysis.
	 * 
	 * @return the MultiWord holding the given words.
	 */
	public MultiWord getMultiWordFromVector(Word[] wv){
		
		// Every entry of wv must be non-null, since isHead and isfHead are called on each.
		boolean tempMWhead = false;
		boolean tempMWfhead = false;
		MultiWord tempMultiWord = new MultiWord(0, 0);
		for(Word word: wv){
			tempMultiWord.addToVector(word);
			if(word.isHead())
				tempMWhead = true;
			if(word.isfHead())
				tempMWfhead = true;
		}
		tempMultiWord.setHead(tempMWhead);
		tempMultiWord.setfHead(tempMWfhead);
		
		return tempMultiWord;
	}
	
	/**
	 * Decides upon the best combination of bigrams/trigrams of ambiguous words.
	 * All heads and fHeads of the phrases are taken into account.
	 * 
	 * @param sentence the input sentence
	 * @param processHeads 
	 * @param processfHeads
	 * 
	 * @return the selected trigrams forming the most probable sequence.
	 */
	@Override
	public Element[] decodeHeads(Sentence sentence, boolean processHeads, boolean processfHeads){
		
		Vector<Element> phrases = sentence.getPhrases();
		Vector<Vector<Word[]>> allHeads = new Vector<Vector<Word[]>>();
		int[] headPos = new int[phrases.size() << 1];		// for each phrase, 2 slots of possible heads (fhead, head)
															// a -1 value indicates that no Head exists here
		for(int i=0; i< phrases.size() << 1; i++) headPos[i] = -1;
		
		Element fheadElement;
		
		int phraseIndex = 0;
		for ( Element element : phrases ) {
			Phrase phrase = (Phrase) element;
			fheadElement = phrase.getfHead();
			if(processfHeads && fheadElement != null){
				// Here every fHead is taken whatever its tag. An element of any other type stops
				// processing with a RuntimeException.
				if( fheadElement instanceof Word){
					Vector<Word[]> ambiguous = new Vector<Word[]>();

					ambiguous.add( new Word[1]);
					ambiguous.lastElement()[0] = (Word)fheadElement;

					allHeads.addElement(ambiguous);
					headPos[phraseIndex << 1] = 0;
				}
				else if (fheadElement instanceof DisjunctiveWord) {
					Vector<Element> fheadWords = ((DisjunctiveWord) fheadElement).getElements();
					Vector<Word[]> ambiguous = new Vector<Word[]>();
					int i;

					for ( Element wordElement : fheadWords ) {
						if ( wordElement instanceof Word ) {
							Word word = (Word) wordElement;

							ambiguous.add(new Word[1]);
							ambiguous.lastElement()[0] = word;
						}
						else if ( wordElement instanceof MultiWord ) {
							MultiWord multiword = (MultiWord) wordElement;
							Vector<Element> multiWordElements = multiword.getElements();
							ambiguous.add(new Word[multiWordElements.size()]);
							i = 0;

							for ( Element multiWordElement : multiWordElements )
								ambiguous.lastElement()[i++] = (Word) multiWordElement;
						}
						else
							throw new RuntimeException("Unexpected DWord-Element (Head) type!");
					}

					allHeads.addElement(ambiguous);
					headPos[phraseIndex << 1] = 0;
				}
				else if (fheadElement instanceof MultiWord) {
					MultiWord multiword = (MultiWord) fheadElement;
					Vector<Element> multiWordElements = multiword.getElements();
					Vector<Word[]> ambiguous = new Vector<Word[]>();
					ambiguous.add(new Word[multiWordElements.size()]);

					int i = 0;
					for ( Element wordElement : multiWordElements )
						ambiguous.lastElement()[i++] = (Word) wordElement;

					allHeads.addElement(ambiguous);
					headPos[phraseIndex << 1] = 0;
				}
				else 
					throw new RuntimeException("Unexpected Word-Element (fHead) type!");
			}	// fHeads examination ends

			// Pick Heads
			Element headElement = phrase.getHead();
			if(processHeads && headElement != null){
				// As in decodeVNheads, a head equal to the fHead is decoded once, in the fHead
				// slot.
				if(processfHeads && headElement == fheadElement){
					phraseIndex++;
					continue;
				}
				
				if(headElement instanceof Word){
					Vector<Word[]> ambiguous = new Vector<Word[]>();

					ambiguous.add( new Word[1]);
					ambiguous.lastElement()[0] = (Word)headElement;

					allHeads.addElement(ambiguous);
					headPos[(phraseIndex << 1) + 1] = 0;
				}
				else if (headElement instanceof DisjunctiveWord) {
					Vector<Element> headWords = ((DisjunctiveWord) headElement).getElements();
					Vector<Word[]> ambiguous = new Vector<Word[]>();
					int i;

					for ( Element wordElement : headWords ) {
						if ( wordElement instanceof Word ) {
							Word word = (Word) wordElement;

							ambiguous.add(new Word[1]);
							ambiguous.lastElement()[0] = word;
						}
						else if ( wordElement instanceof MultiWord ) {
							MultiWord multiword = (MultiWord) wordElement;
							Vector<Element> multiWordElements = multiword.getElements();
							ambiguous.add(new Word[multiWordElements.size()]);
							i = 0;

							for ( Element multiWordElement : multiWordElements )
								ambiguous.lastElement()[i++] = (Word) multiWordElement;
						}
						else
							throw new RuntimeException("Unexpected DWord-Element (Head) type!");
					}

					allHeads.addElement(ambiguous);
					headPos[(phraseIndex << 1) + 1] = 0;
				}
				else if (headElement instanceof MultiWord) {
					MultiWord multiword = (MultiWord) headElement;
					Vector<Element> multiWordElements = multiword.getElements();
					Vector<Word[]> ambiguous = new Vector<Word[]>();

					ambiguous.add(new Word[multiWordElements.size()]);

					int i = 0;
					for ( Element wordElement : multiWordElements )
						ambiguous.lastElement()[i++] = (Word) wordElement;

					allHeads.addElement(ambiguous);
					headPos[(phraseIndex << 1) + 1] = 0;
				}
				else
					throw new RuntimeException("Unexpected Word-Element (head) type!");
			}	// processHeads Examination Ends
			
			phraseIndex++;
		}
		
		Vector<Word[]> decodedHeads;
		switch(allHeads.size())
		{
			// As in decodeVNheads, a lone candidate is not decoded and its slot ends up null.
			case 1:
				decodedHeads = new Vector<Word[]>();
				Word[] temp = new Word[2];

				temp[0] = null;temp[1] = null;
				decodedHeads.add( temp );
				break;
			case 2: decodedHeads = decodeBigram(allHeads);
				break;
			default: decodedHeads = decodeTrigrams(allHeads);
		}
		
		int j=0;
		Element[] decodedHeadElements = new Element[phrases.size() << 1];
		for(int i=0; i<phrases.size() << 1; i++){
			if(headPos[i] == -1)
				decodedHeadElements[i] = null;
			else{
				if(decodedHeads.get(j).length != 1){
					boolean tempMWhead = false;
					boolean tempMWfhead = false;
					MultiWord tempMultiWord = new MultiWord(0, 0);
					for(Element decodedHead: decodedHeads.get(j)){
						if(decodedHead!= null ){
							tempMultiWord.addToVector(decodedHead);
							if(((Word)decodedHead).isHead())
								tempMWhead = true;
							if(((Word)decodedHead).isfHead())
								tempMWfhead = true;
						}
					}
					tempMultiWord.setHead(tempMWhead);
					tempMultiWord.setfHead(tempMWfhead);
					
					// ! Avoid Blank MultiWord cases
					if(tempMultiWord.size() > 0)
						decodedHeadElements[i] = tempMultiWord;
				}
				else
					decodedHeadElements[i] = decodedHeads.get(j)[0];
				
				j++;
			}
		}
		
		return decodedHeadElements;
	}

	/**
	 * Decides upon the best combination of bigrams of ambiguous words.
	 * The sentence is represented as a Vector<Vector<Word[]>>. Each element of
	 * ambigWords represents a word in the sentence. Each element of ambigWords
	 * is a Vector<Word[]> and corresponds to an ambiguous word of the text.
	 * Each element a the inner vector consists of a Word[], which in turn
	 * denotes a comprehension of the ambiguous word in terms of words that
	 * have been separated.
	 * 
	 * @param ambigWords a vector of the sentence's words and all their possible
	 * 			comprehensions.
	 * 
	 * @return the selected bigrams forming the most probable sequence.
	 */
	public Vector<Word[]> decodeBigram(Vector<Vector<Word[]>> ambigWords){
		return decodeBigram(ambigWords, false);
	}
	
	/**
	 * Decides upon the best combination of bigrams of ambiguous words.
	 * The sentence is represented as a Vector<Vector<Word[]>>. Each element of
	 * ambigWords represents a word in the sentence. Each element of ambigWords
	 * is a Vector<Word[]> and corresponds to an ambiguous word of the text.
	 * Each element a the inner vector consists of a Word[], which in turn
	 * denotes a comprehension of the ambiguous word in terms of words that
	 * have been separated.
	 * 
	 * @param ambigWords a vector of the sentence's words and all their possible
	 * 			comprehensions.
	 * @param findPrepos indicates whether the bigram to be retrieved contains a
	 * 			preposition (in this case it is looked up in the prepositions' bigrams folder)
	 * 
	 * @return the selected bigrams forming the most probable sequence.
	 */
	public Vector<Word[]> decodeBigram(Vector<Vector<Word[]>> ambigWords, boolean findPrepos){
		if ( ambigWords.isEmpty() ) 					// special case
			return new Vector<Word[]>();
		
		Vector<Word[]> ambigWord0, ambigWord1;
		
		// Only the first and last elements are compared, so with exactly two words these are the
		// two neighbours. The result lists the first element's choice first, then the last
		// element's.
		ambigWord0 = ambigWords.lastElement();
		ambigWord1 = ambigWords.firstElement();
		
		int max_index_i=0, max_index_j=0;
		// The search starts at 0 with a strict comparison. If every pair scores exp(-Infinity) =
		// 0, candidates 0 and 0 are kept, and on a tie the first pair found wins.
		double maxProb=0;
		for ( int i=0; i<ambigWord0.size(); i++ ) {
			for ( int j=0; j<ambigWord1.size(); j++ ) {
				// getPairScore gets the first word before the last, so the bigram file looked up
				// is named first_~_last.
				double pairProb = Math.exp(getPairScore(ambigWord1.get(j),ambigWord0.get(i),findPrepos));
				if ( pairProb > maxProb ) {
					max_index_i = i;
					max_index_j = j;
					maxProb = pairProb;
				}
			}
		}
		
		Vector<Word[]> decoded = new Vector<Word[]>();
		decoded.add(ambigWord1.get(max_index_j));
		decoded.add(ambigWord0.get(max_index_i));
		
		return decoded;
				
	}
	
	/**
	 * Decides upon the best combination of bigrams/trigrams of ambiguous words.
	 * The sentence is represented as a Vector<Vector<Word[]>>. Each element of
	 * ambigWords represents a word in the sentence. Each element of ambigWords
	 * is a Vector<Word[]> and corresponds to an ambiguous word of the text.
	 * Each element a the inner vector consists of a Word[], which in turn
	 * denotes a comprehension of the ambiguous word in terms of words that
	 * have been separated.
	 * 
	 * @param ambigWords a vector of the sentence's words and all their possible
	 * 			comprehensions.
	 * 
	 * @return the selected trigrams forming the most probable sequence.
	 */
	public Vector<Word[]> decodeTrigrams(Vector<Vector<Word[]>> ambigWords){
		if ( ambigWords.isEmpty() ) 					// special case
			return new Vector<Word[]>();
		
		// costs[w][i][j] holds the best path score ending with candidate i of word w and candidate
		// j of word w-1. indices[w][i][j] holds the candidate of word w-2 on that path. Rows 0 and
		// 1 stay null, so callers pass at least three words.
		double[][][] costs = new double[ambigWords.size()][][];
		int[][][] indices = new int[ambigWords.size()][][];
		Vector<Word[]> ambigWord0, ambigWord1, ambigWord2;
		
		// Every trigram or bigram score in one call is scaled by the same factor, so only
		// magnitudes change, not which candidate wins. For five words the factor is 100^6 = 1e12.
		double displacementTermFactor = Math.pow(100,1+ambigWords.size());		// Trigram scores are sums of large negative logarithms, so their
																				// exponentials are scaled up by this factor to keep them from
																				// underflowing to zero.
		boolean trigramRetrievedFlag;
		
		for ( int w=2; w < ambigWords.size(); w++ ) {	// defining cost function
			ambigWord0 = ambigWords.get(w);
			ambigWord1 = ambigWords.get(w-1);
			ambigWord2 = ambigWords.get(w-2);
			assert ( ambigWord0 != null && ambigWord1 != null && ambigWord2 != null );
			costs[w] = new double[ambigWord0.size()][];
			indices[w] = new int[ambigWord0.size()][];
			trigramRetrievedFlag = false;
			
			for ( int i=0; i<ambigWord0.size(); i++ ) {
				costs[w][i] = new double[ambigWord1.size()];
				indices[w][i] = new int[ambigWord1.size()];
				for ( int j=0; j<ambigWord1.size(); j++ ) {
					// Starting at -Double.MAX_VALUE means the first k always sets both a score and
					// an index.
					costs[w][i][j] = -Double.MAX_VALUE;
					for ( int k=0; k<ambigWord2.size(); k++ ) {
						double tripleProb = (displacementTermFactor)*Math.exp(getTripleScore ( ambigWord2.get(k), ambigWord1.get(j), ambigWord0.get(i)));
						// A trigram with no statistics scores exp(-Double.MAX_VALUE) = 0. It is
						// replaced by Double.MIN_VALUE so that path products stay positive and can
						// still be compared.
						if (tripleProb > 0) 
							trigramRetrievedFlag = true;
						else
							tripleProb = Double.MIN_VALUE;			// Dealing with predicted underflows

						// For the first trigram, or when word w-2 has a single candidate, the
						// score is the trigram alone, without the path score of the earlier words.
						if(w == 2 || ambigWord2.size() == 1){
							if (tripleProb > costs[w][i][j]) {
								costs[w][i][j] = tripleProb;
								indices[w][i][j] = k;
							}
						}
						else
							if (costs[w-1][j][k] * tripleProb > costs[w][i][j]) {
								// Math.max keeps an underflowing product from reaching 0, which
								// would tie it with every other dead path.
								costs[w][i][j] = Math.max (Double.MIN_VALUE,  costs[w-1][j][k] * tripleProb );
								indices[w][i][j] = k;
							}
					}
				}
			}
			
			// This is decided per position. The whole row at w is recomputed only when no
			// candidate triple at w had trigram data. The new score is exp(score(w-2,w-1) +
			// score(w-1,w)), the product of the two bigram probabilities.
			if(!trigramRetrievedFlag){		// no trigram found: fall back to the scores of the two bigrams
				for ( int i=0; i<ambigWord0.size(); i++ ) {
					for ( int j=0; j<ambigWord1.size(); j++ ) {
						costs[w][i][j] = -Double.MAX_VALUE;
						for ( int k=0; k<ambigWord2.size(); k++ ) {
							double pairProb = displacementTermFactor*Math.max(Double.MIN_VALUE, Math.exp((getPairScore ( ambigWord2.get(k), ambigWord1.get(j)) + getPairScore ( ambigWord1.get(j), ambigWord0.get(i)))));
							
							if(w == 2 || ambigWord2.size() == 1){
								if (pairProb > costs[w][i][j]) {
									costs[w][i][j] = pairProb;
									indices[w][i][j] = k;
								}
							}
							else
								if (costs[w-1][j][k] * pairProb > costs[w][i][j]) {
									costs[w][i][j] = Math.max (Double.MIN_VALUE,  costs[w-1][j][k] * pairProb );
									indices[w][i][j] = k;
								}
						}
					}
				}
			}
		}

		int max_index_i=0, max_index_j=0;
		double max_prob=-Double.MAX_VALUE;
		// The rows of the last position are sized by the last word's candidates and its columns by
		// the second-to-last word's, which matches these loop bounds.
		for ( int i=0; i<ambigWords.lastElement().size(); i++ ) {
			for ( int j=0; j<ambigWords.get(ambigWords.size()-2).size(); j++ ) {
				if ( costs[costs.length-1][i][j] > max_prob ) {
					max_index_i = i;
					max_index_j = j;
					max_prob = costs[costs.length-1][i][j];
				}
			}
		}

		// backtrack the best path
		Vector<Word[]> decoded = new Vector<Word[]>();
		// Backtracking walks right to left: i is the candidate at w and j the one at w-1, and
		// indices[w][i][j] gives the best candidate at w-2. With four words, w=3 adds word 3 and
		// w=2 adds word 2; after the loop i points into word 1 and j into word 0.
		for ( int w=ambigWords.size()-1; w>1; w--) {
			decoded.add ( 0, ambigWords.get(w).get(max_index_i) );
			int temp = max_index_j;
			max_index_j = indices[w][max_index_i][max_index_j];
			max_index_i = temp;
		}
		decoded.add ( 0, ambigWords.get(1).get(max_index_i) );
		decoded.add ( 0, ambigWords.get(0).get(max_index_j) );
		return decoded;
	}
	

	
	private double getPairScore ( Word[] mword0, Word[] mword1){
		return getPairScore(mword0, mword1, false);
	}
	
	/**
	 * This method returns the total score of the two given MultiWords.
	 * 
	 * @param mword0 the first MultiWord
	 * @param mword1 the second MultiWord
	 * @param findPrepos indicates whether the bigram to be retrieved contains a
	 * 			preposition (in this case it is looked up in the prepositions' bigrams folder)
	 * 
	 * @return	the log-probability corresponding to that bigram.
	 */
	private double getPairScore ( Word[] mword0, Word[] mword1, boolean findPrepos ){

		Word prevWord=null, currentWord=null;
		double totalScore = 0;

		// All words of both analyses are joined and every adjacent pair is scored, including pairs
		// inside one analysis. For example, [a,b] and [c] give score(a,b) + score(b,c). Pairs
		// containing a null word are skipped.
		Vector<Word> allWords = new Vector<Word>();
		for ( Word w: mword0 ) 
			allWords.add ( w );
		for ( Word w: mword1 )
			allWords.add ( w );

		for ( int j=1; j<allWords.size(); j++ ){
			prevWord = allWords.get(j-1);
			currentWord = allWords.get(j);
			if (prevWord != null && currentWord != null )
				totalScore += queryFile(prevWord.getLemma(),currentWord.getLemma(),findPrepos);
		}

		// Two missing bigrams add -Double.MAX_VALUE twice and give -Infinity, which exp turns into
		// 0.
		return totalScore;
	}

	/**
	 * This method returns the total score of the three given MultiWords.
	 * 
	 * @param mword0 the first MultiWord
	 * @param mword1 the second MultiWord
	 * @param mword2 the third MultiWord
	 * 
	 * @return	the log-probability corresponding to that trigram.
	 */
	private double getTripleScore ( Word[] mword0, Word[] mword1, Word[] mword2 ){
		Word prevPrevWord=null, prevWord=null, currentWord=null;
		double totalScore = 0;

		Vector<Word> allWords = new Vector<Word>();
		for ( Word w: mword0 ) 
			allWords.add ( w );
		for ( Word w: mword1 )
			allWords.add ( w );
		for ( Word w: mword2 )
			allWords.add ( w );

		// Every window of three joined words is scored. For example, [a], [b,c] and [d] give
		// score(a,b,c) + score(b,c,d). Fewer than three words, or windows that all hold a null,
		// give 0, whose exp is 1.
		for ( int j=2; j<allWords.size(); j++ ){

			prevPrevWord = allWords.get(j-2);
			prevWord = allWords.get(j-1);
			currentWord = allWords.get(j);
			if (prevPrevWord != null && prevWord != null && currentWord != null )
				totalScore += queryFile(prevPrevWord.getLemma(), prevWord.getLemma(), currentWord.getLemma());
		}

		return totalScore;
	}
	
	/**
	 * This method is used in order to obtain the total score for an input Vector<Element> of
	 * Words, as the sum of the log-probabilities of all its trigrams.
	 * 
	 * @param ve the set of elements
	 * 
	 * @return	the log-probability of the input Vector<Element>
	 */
	public double getScore(Vector<Element> ve) throws IOException{

		double totalCost = 0;
		int size = ve.size();
		
		// sequences of length smaller than 3 score 0.
		for(int j=0; j<size-2; j++){
			Element e0 = ve.get(j);
			Element e1 = ve.get(j+1);
			Element e2 = ve.get(j+2);
			// Any non-Word element inside a window throws, so a vector of three or more elements
			// must hold only Words.
			if(!(e0 instanceof Word) || !(e1 instanceof Word) || !(e2 instanceof Word))
				throw new RuntimeException("** ERROR - The examined trigram element is not of type 'Word'.");
			Word w0 = (Word)e0;
			Word w1 = (Word)e1;
			Word w2 = (Word)e2;
			
			totalCost += queryFile(w0.getLemma(), w1.getLemma(), w2.getLemma()); 
		}
		
		return totalCost;
	}
	
	/**
	 * Method to be used for the retrieval of bigram-statistics from the local bigrams-folder.
	 * 
	 * @param x 
	 * @param y
	 * 
	 * @return the value of the corresponding statistics.
	 */
	private double queryFile(String x, String y){
		return queryFile(x, y, false);
	}
	
	/**
	 * Method to be used for the retrieval of bigram-statistics from the local bigrams-folder.
	 * 
	 * @param x 
	 * @param y
	 * @param findPrepos indicates whether the bigram to be retrieved contains a
	 * 			preposition (in this case it is looked up in the prepositions' bigrams folder)
	 * 
	 * @return the value of the corresponding statistics.
	 */
	private double queryFile(String x, String y, boolean findPrepos){
		String actingBigramsRootDir;
		double logProb = -Double.MAX_VALUE;
		
		try{
			if(findPrepos)
				actingBigramsRootDir = bigramsPreposRootDir;
			else{
				actingBigramsRootDir = bigramsRootDir;
				// The "-remaining" folder is used only when the file is missing from the main
				// folder and present in that one. The prepositions' folder has no such fallback.
				File f1 = new File(bigramsRootDir + "/" + x + "_~_" + y);
				File f2 = new File(bigramsRootDirAlt + "/" + x + "_~_" + y);
				if(!f1.exists() && f2.exists())
					actingBigramsRootDir = bigramsRootDirAlt;
			}
			
			// Bigram files are named after the two lemmas joined by "_~_".
			FileInputStream fstream = new FileInputStream(actingBigramsRootDir + "/" + x + "_~_" + y);

			// Get the object of DataInputStream
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine;
			
			// The file holds a single line with the log-probability
			int j = 0;
			// An empty file leaves -Double.MAX_VALUE. A second line throws a RuntimeException,
			// which the catch below does not handle.
			while ((strLine = br.readLine()) != null) {
				if(j != 0)
					throw new RuntimeException("** ERROR - More lines than excepted."); 
				
				logProb = Double.parseDouble(strLine);
				j++;
			}
		
			//Close the input stream
			in.close();
				    
			return logProb;
		}
		catch (IOException e){
			
			// A missing file raises FileNotFoundException, an IOException, and ends up here.
			if(x.compareTo(".") == 0 || y.compareTo(".") == 0)			// In case one of the words is '.', return a log-prob of 0, so that
																				// the corresponding entry is never thrown away.
				logProb = 0.0;
			else
				logProb = -Double.MAX_VALUE;							// Out-of-vocabulary bigram.
		}
	
		return logProb;
	}
	
	/**
	 * Method to be used for the retrieval of trigram-statistics from the local trigrams-folder.
	 * 
	 * @param x 
	 * @param y
	 * @param z
	 * 
	 * @return the value of the corresponding statistics.
	 */
	private double queryFile(String x, String y, String z){
		String actingTrigramsRootDir;
		double logProb = -Double.MAX_VALUE;
		
		try{
			actingTrigramsRootDir = trigramsRootDir;
			File f1 = new File(trigramsRootDir + "/" + x + "_~_" + y + "_~_" + z);
			File f2 = new File(trigramsRootDirAlt + "/" + x + "_~_" + y + "_~_" + z);
			if(!f1.exists() && f2.exists())
				actingTrigramsRootDir = trigramsRootDirAlt;
			
			// Trigram files are named after the three lemmas joined by "_~_".
			FileInputStream fstream = new FileInputStream(actingTrigramsRootDir + "/" + x + "_~_" + y + "_~_" + z);

			// Get the object of DataInputStream
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine;
			
			// The file holds a single line with the log-probability
			int j = 0;
			while ((strLine = br.readLine()) != null) {
				if(j != 0)
					throw new RuntimeException("** ERROR - More lines than excepted."); 
				
				logProb = Double.parseDouble(strLine);
				j++;
			}
		
			//Close the input stream
			in.close();
				    
			return logProb;
		}
		catch (IOException e){
			
			// In case the last word is '.', fall back to the bigram of the first two words
			if(z.compareTo(".") == 0)
				logProb = queryFile(x, y);
		}
	
		// Any other missing trigram returns -Double.MAX_VALUE.
		return logProb;
	}

	/**
	 * Method to be used for the retrieval of trigram-statistics from a local
	 * SQLite database.
	 * 
	 * @param x 
	 * @param y
	 * @param z
	 * 
	 * @return a vector consisting of the values of the corresponding statistics.
	 */
	private Vector<Double> queryDB(String x, String y, String z) throws Exception {
		Class.forName("org.sqlite.JDBC");
		// test.db is resolved against the working directory, and a new connection is opened on
		// every call.
		Connection conn = DriverManager.getConnection("jdbc:sqlite:test.db");

		TimeZone tz = TimeZone.getTimeZone("Pacific/Wake");
		DateFormat df = DateFormat.getDateTimeInstance();
		df.setTimeZone(tz);
		long timestamp0 = Calendar.getInstance(tz).getTimeInMillis();
		
		Vector<Double> result = new Vector<Double>();
		
		PreparedStatement stat = conn.prepareStatement("SELECT * FROM trigrams WHERE x=? AND y=? AND z=?;");
		stat.setString(1, x);
		stat.setString(2, y);
		stat.setString(3, z);
		int j=0;
		ResultSet rs = stat.executeQuery();
		while (rs.next()) {
			// One value is added per matching row, so the vector is empty when nothing matches.
			result.addElement(rs.getDouble(4));			// #4 is the value column
			j++;
		}
		long timestamp1 = Calendar.getInstance(tz).getTimeInMillis();
		// Both readings are epoch milliseconds, so the time zone does not change their difference.
		double queryDuration = (timestamp1 - timestamp0) / 1000.0;
		
		rs.close();
		conn.close();
		
		System.out.println("** Retrieved " + j + " result(s) for trigram ('" + x + "', '" + y + "', '" + z + "') in " + queryDuration + " seconds.");
		
		return result;
	}
}
