package ilsp.disambiguationTools;

import iai.globals.Language;
import iai.ui.profile.IUserProfile;

import ilsp.components.FromXmlToInternal;
import ilsp.core.Clause;
import ilsp.core.DisjunctivePhrase;
import ilsp.core.DisjunctiveSentence;
import ilsp.core.DisjunctiveWord;
import ilsp.core.Document;
import ilsp.core.Element;
import ilsp.core.MultiWord;
import ilsp.core.Phrase;
import ilsp.core.Sentence;
import ilsp.core.Word;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * 
 * The DocProcessor class is responsible for decoding(semi-disambiguation) 
 * and translation operations over input text files and documents(Document class). 
 *
 */
public class DocProcessor {
	

	/** Whether heads should be processed (decoded) */
	private boolean processHeads;

	/** Whether fHeads (subtrees in Phrase tags under the Sentence hierarchy) should be processed (decoded) */
	private boolean processfHeads;
	
	/**
	 * Besides this initializer, only the copy constructor assigns this field, so code in this
	 * class never turns it on.
	 */
	private boolean tagFilter	= false;

	/** Object whose methods perform lexical disambiguation*/
	private Decoder decoder;

	/** Source language*/
	private Language SL;
	
	/** Target language*/
	private Language TL;
	/**
	 * Construct method for DocProcessor without initialization of the word map.
	 */
	public DocProcessor() {
		// The decoder starts with no word map or word frequencies loaded.
		decoder = new Decoder();
		processHeads = false;
		processfHeads = false;
	}
	
	/**
	 * Construct method for DocProcessor with initialization of the word map.
	 * @param fileMap the path of the word map file for the decoder.
	 * @param fileWF the path of the word frequency file for the decoder.
	 */
	public DocProcessor(String fileMap, String fileWF) {
		decoder = new Decoder();
		decoder.loadWordMap(fileMap);
		decoder.loadWordFreqs(fileWF);
		processHeads = false;
		processfHeads = false;
	}

	/**
	 * Construct method for DocProcessor with initialization of the decoder and
	 * options regarding the processing (e.g. decoding) of the head and fHead words or subtrees. 
	 * @param fileMap the path of the word map file for the decoder.
	 * @param fileWF the path of the word frequency file for the decoder.
	 * @param ph true if the head words should be processed (decoded), false otherwise.
	 * @param pfh true if the fHead words should be processed (decoded), false otherwise.
	 */
	public DocProcessor(String fileMap, String fileWF, boolean ph, boolean pfh) {
		decoder = new Decoder();
		decoder.loadWordMap(fileMap);
		decoder.loadWordFreqs(fileWF);
		processHeads = ph;
		processfHeads = pfh;
	}

	/**
	 * Construct method for DocProcessor with initialization of the decoder, the decoding options 
	 * and language parameters. 
	 * It is meant to be used with the translateFile() routine.
	 * @param fileMap the path of the word map file for the decoder.
	 * @param fileWF the path of the word frequency file for the decoder.
	 * @param ph true if the head words should be processed (decoded), false otherwise.
	 * @param pfh true if the fHead words should be processed (decoded), false otherwise.
	 * @param sl source language
	 * @param tl target language
	 */
	public DocProcessor(String fileMap, String fileWF, boolean ph, boolean pfh, Language sl, Language tl) {
		decoder = new Decoder();
		// Only the word map is loaded here.
		decoder.loadWordMap(fileMap);
		processHeads = ph;
		processfHeads = pfh;	
		SL = sl;
		TL = tl;
	}

	/**
	 * Copy constructor.
	 * @param arg the DocProcessor to be copied.
	 */
	public DocProcessor(DocProcessor arg) {
		// The decoder is built from the other processor's decoder through Decoder's own
		// constructor. The language references are shared.
		decoder = new Decoder(arg.decoder);
		processHeads = arg.processHeads;
		processfHeads = arg.processfHeads;
		tagFilter = arg.tagFilter;
		SL = arg.SL;
		TL = arg.TL;
	}
	
	/**
	 * Compares two Documents by aligning all their words (first comparing the sentence elements of the Document, then word/multiword by word/multiword) and returns 
	 * the percentage of decoded words whose lemma appears in the respective reference sentence.
	 * @param ref the Document which will be the reference.
	 * @param dec the decoded Document (or the one to be compared). This document needs to be transformed
	 * prior to this comparison (an ambiguous document cannot be used)
	 * @return double value between 0-100 depicting the percentage of matching words.
	 * @throws IOException
	 */
	public double compareDocs(Document ref, Document dec) throws IOException {
		double right = 0;
		double wrong = 0;
		
		int sentenceCounter = 0;
		int wordCounter;
		
		Vector<Element> refElements = ref.getElements();

		// Sentences are paired by position: the n-th element of dec is compared with the n-th
		// element of ref.
		for (Element decodedElement : dec.getElements()) {
			
			if (decodedElement instanceof Sentence) {
				assert refElements.get(sentenceCounter) instanceof Sentence;
				Vector<Element> refWordElements = 
					((Sentence) refElements.get(sentenceCounter)).getWords();
				Vector<String> refLemmas = new Vector<String>();
				// Every reference word has to be a Word, or this cast fails.
				for (Element refWordElement: refWordElements)
					refLemmas.add(((Word)refWordElement).getLemma());
				wordCounter = 0;
				for (Element wordElement: ((Sentence)decodedElement).getWords()) {
					assert wordElement instanceof Word;
					if ( wordElement instanceof Word) {
						// Only membership is tested, not position, and a repeated lemma counts
						// every time. Example: reference lemmas [a, b] against decoded [a, a, c]
						// give 2 right and 1 wrong.
						if (refLemmas.contains(((Word)wordElement).getLemma()))
							right++;
						else
							wrong ++;
					}
					else if (wordElement instanceof MultiWord) {
						// A MultiWord counts once for each of its constituent words.
						for (Element mwe : ((MultiWord) wordElement).getElements()) {
							if (refLemmas.contains(((Word)mwe).getLemma()))
								right++;
							else
								wrong ++;
						}
					}
					wordCounter++;
				}
			} else {
				throw new RuntimeException("@@ ERROR - Unexpected Element " +
						"type while comparing Document!");
			}
			sentenceCounter++;

		}
		// In the example above this gives 2 / 3 * 100 = 66.67. With nothing counted, both sums are
		// 0 and the result is NaN.
		return (right/(right+wrong))*100;
	}
	
	/**
	 * Compares two Documents by aligning all their words (first comparing the sentence elements of the Document, then word/multiword by word/multiword) and returns 
	 * the percentage of decoded words whose lemma appears in the respective reference sentence.
	 * Disjunctive words and words with omitted (functional) tags are not counted.
	 * @param ref the Document which will be the reference.
	 * @param dec the decoded Document (or the one to be compared). This document needs to be transformed
	 * prior to this comparison (an ambiguous document cannot be used)
	 * @return double value between 0-100 depicting the percentage of matching words.
	 * @throws IOException
	 */
	public double compareDocsTagFiltered(Document ref, Document dec) throws IOException {
		double right = 0;
		double wrong = 0;
		
		int sentenceCounter = 0;
		int wordCounter;
		
		Vector<Element> refElements = ref.getElements();

		for (Element decodedElement : dec.getElements()) {
			
			if (decodedElement instanceof Sentence) {
				assert refElements.get(sentenceCounter) instanceof Sentence;
				if (sentenceCounter >= refElements.size()) {
					break;
				}
				
				Vector<Element> refWordElements = 
					((Sentence) refElements.get(sentenceCounter)).getWords();
				Vector<String> refLemmas = new Vector<String>();
				for (Element refWordElement: refWordElements)
					refLemmas.add(((Word)refWordElement).getLemma());
				wordCounter = 0;
				for (Element wordElement: ((Sentence)decodedElement).getWords()) {
					if (wordElement instanceof DisjunctiveWord) {
						// disjunctive words are skipped
					} else if (wordElement instanceof Word) {
						if (! shouldOmit(((Word) wordElement).getTag())) {
						
							if (refLemmas.contains(((Word)wordElement).getLemma()))
								right++;
							else
								wrong ++;
							wordCounter++;
						}
					} 
					else if (wordElement instanceof MultiWord) {
						// MultiWords are counted whatever their tag.
						for (Element mwe : ((MultiWord) wordElement).getElements()) {
							if (refLemmas.contains(((Word)mwe).getLemma()))
								right++;
							else
								wrong ++;
						}
						wordCounter++;
					} else {
						wordCounter++;
					}
				}	
			} else {
				throw new RuntimeException("@@ ERROR - Unexpected Element " +
						"type while comparing Document!");
			}
			sentenceCounter++;

		}
		return (right/(right+wrong))*100;
	}

	/**
	 * Loads a Document from an XML encoded input file (creating the respective Document object).
	 * @param fileName String with the filename.
	 * @param fileEncoding String containing the character encoding of the input file
	 * @return The Document object.
	 * @throws IOException
	 */
	public Document LoadDocumentFromFile(String fileName, String fileEncoding) throws IOException {
		
		BufferedReader reader = null;
		reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), fileEncoding));
		
		StringBuilder string = new StringBuilder();
		String nextLine;
		// Each line is normalized before parsing, and a newline follows every line, the last
		// included.
		try {
			while ((nextLine = reader.readLine()) != null) {
				nextLine = normalizeCharacters(nextLine);
				string.append(nextLine);
				string.append("\n");
			}
		} finally {
			reader.close();
		}
		// The Document is built from the text and then filled by transformXML; both receive the
		// same string.
		Document doc = new Document(0, string.toString());
		FromXmlToInternal fxti = new FromXmlToInternal(doc, string.toString());
		// transform XML to internal format
		fxti.transformXML(); 
		
		return doc;
	}

	/**
	 * Translates the text of an input file and returns the translated Document.
	 * @param fileName filename to be translated.
	 * @param fileEncoding String containing the character encoding of the input file. 
	 * @param prof the user profile used for the translation.
	 * @return the translated Document.
	 * @throws IOException 
	 */
	public Document translateFile(String fileName, String fileEncoding, IUserProfile prof) throws IOException {
		
		BufferedReader reader = null;
		reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), fileEncoding));
		
		StringBuilder string = new StringBuilder();
		String nextLine;
		try {
			while ((nextLine = reader.readLine()) != null) {
				nextLine = normalizeCharacters(nextLine);
				string.append(nextLine);
				string.append("\n");
			}
		} finally {
			reader.close();
		}
		Document doc = new Document(0, string.toString());
		FromXmlToInternal fxti = new FromXmlToInternal(doc, string.toString());
		// transform XML to internal format
		fxti.transformXML(); 
		
		// SL and TL are set only by the six-argument constructor or copied from another processor;
		// otherwise both are null here.
		Document transDoc = doc.translate(SL, TL, prof);
		
		return transDoc;
	}

	/**
	 * Decodes an Element according to its type; for Sentences it checks whether heads and fHeads 
	 * should be processed.
	 * @param element the Element to be decoded.
	 * @return the decoded Element.
	 */
	public Element decodeElement(Element element) {
		// Dispatch is by runtime type, so the order of the tests decides which method handles an
		// object that passes more than one of them.
		if (element instanceof Document) {
			return decodeDocument((Document)element);
		} else if (element instanceof Sentence) {
			// With neither heads nor fHeads processed, all the words of the sentence are decoded
			// as one sequence. Otherwise only the heads and fHeads are decoded, and the other
			// words of each phrase are kept.
			if (!processHeads && !processfHeads) {
				return decodeStructuralSentence((Sentence)element);
			} else {
				if (! ((Sentence)element).getClauses().isEmpty()) {
					return decodeHierarchicalSentenceWithFixedHeads((Sentence)element);
				} else {
					return decodeSentenceWithFixedheads(((Sentence)element));
				}
			}
		} else if (element instanceof DisjunctiveSentence) {
			return decodeDisjunctiveSentence((DisjunctiveSentence) element);
		} else if (element instanceof DisjunctivePhrase) {
			return decodeDisjunctivePhrase((DisjunctivePhrase) element);
		} else if (element instanceof Clause) {
			return decodeHierarchicalClause((Clause) element);
		} else if (element instanceof Phrase) {
			return decodeHierarchicalPhrase((Phrase) element);
		} else if (element instanceof Word) {
			// A Word is returned as the same object.
			return element;
		} else {
			System.err.println(element.toLemmaString());
			throw new RuntimeException("Unexpected decoding Element type!");
		}
	}
	
	private Document decodeDocument(Document doc) {
		// The new Document gets id 0, and the elements keep their order.
		Document decodedDoc = new Document(0);
		for (Element element : doc.getElements()) 
			decodedDoc.addToVector(decodeElement(element));
		return decodedDoc;
		
	}

	private static final Map<String, String> characterConversions;
	static {
		characterConversions = new HashMap<String, String>();
		characterConversions.put("&sulig;", "S");
		// it is imperative to convert this too!
		characterConversions.put("&", "&amp;"); 
	}
	/**
	 * String.replaceAll treats each key as a regular expression; neither key contains regex
	 * metacharacters. After the "&" rule, every remaining ampersand in the line is written as
	 * "&amp;", including one that begins another entity.
	 */
	private String normalizeCharacters(String ch) {
		
		String returnVal = ch;
		for (Map.Entry<String, String> entry : characterConversions.entrySet()){
			returnVal = returnVal.replaceAll(entry.getKey(), entry.getValue());
		}

		return returnVal;
	}
	/**
	 * Decodes a Disjunctive Sentence and returns the Sentence with the highest Ngram score
	 * @param sentence the Disjunctive Sentence to be decoded.
	 * @return the decoded Sentence.
	 */
	private Sentence decodeDisjunctiveSentence(DisjunctiveSentence sentence) {
		Vector<Element> sentenceElements = sentence.getElements();
		double tempCost = 0;
		double maxCost = -1;
		Element tempSentence = null;
		Sentence fittestSentence = null;
		// The alternative with the highest cost is kept. maxCost starts at -1, so null is returned
		// when no nonempty alternative scores above -1.
		for (Element sentenceElement : sentenceElements) {	
			//some sentences are empty, we treat them as exceptions
			if (!((Sentence)sentenceElement).getElements().isEmpty())	{		
				tempSentence = decodeElement(sentenceElement);
				tempCost = getElementCost(tempSentence);
				if (tempCost > maxCost) {
					fittestSentence = (Sentence) tempSentence;
					maxCost = tempCost;
				}
			}
			
		}
		return fittestSentence;
	}

	
	/**
	 * Decodes a Sentence containing disjunctive phrases by choosing the sequence of alternatives
	 * with the lowest head/fHead transition cost.
	 * @param sentence the Sentence to be decoded.
	 * @return the decoded Sentence (without the clause hierarchy).
	 */
	private Sentence decodeFHPSentenceWithDisjunctivePhrases(Sentence sentence) {
		Vector<Element> allElements;

		if (! sentence.getClauses().isEmpty()) {
			allElements = ((Clause) sentence.getClauses().get(0)).getElements();
		} else {
			allElements = sentence.getElements();
		}
		
		// if the sentence is empty, return the empty sentence
		if (allElements.isEmpty()) {
			return sentence;
		}
		
		double[][] headCosts = new double[allElements.size()][];
		
		/* The dynamic programming fills in the headCosts matrix with the calculateWordDistance between the various phrase heads.
			The matrix is followed by the headIndices matrix which holds the indexes inside the previous list of the optimal previous head*/
		
		if (allElements.firstElement() instanceof Word || allElements.firstElement() instanceof Phrase) {
			// A lone Word or Phrase is a single alternative. The costs of the first element stay 0
			// because nothing precedes it.
			headCosts[0] = new double[1];
		} else {
			if (allElements.firstElement() instanceof DisjunctiveWord) {
				headCosts[0] = new double[((DisjunctiveWord)allElements.firstElement()).size()];
			} else if (allElements.firstElement() instanceof DisjunctivePhrase ) {
				headCosts[0] = new double[((DisjunctivePhrase)allElements.firstElement()).size()];
			}
		}
		
		int[][] headIndices = new int[allElements.size()][];
		/* One term for the first element as default */
		headIndices[0] = new int[1];
		
		Phrase currPhrase;
		Word currFHead[];
		Word currHead[];
		
		Phrase prevPhrase;
		Word prevFHead[];
		Word prevHead[];
		
		double tempCost;
		
		double transitionCost;
		
		// for each of the rest of the elements
		for (int k=1; k < allElements.size(); k++) {
			
			// the next element can be only be a word, a multiword (might be ambiguous),
			// a disjunctiveWord, a phrase (most usually), a disjunctivePhrase.
			// If it is a word, a multiword or a phrase it is represented by a vector holding 1 object.
			Vector<Element> currentElements;
			if ((allElements.get(k) instanceof Word) || (allElements.get(k) instanceof MultiWord) || (allElements.get(k) instanceof Phrase)) {
				currentElements = new Vector<Element>();
				currentElements.add(allElements.get(k));
			} else if ( allElements.get(k) instanceof DisjunctiveWord) {
					currentElements = ((DisjunctiveWord)allElements.get(k)).getElements(); 
				} else if ( allElements.get(k) instanceof DisjunctivePhrase) {
					currentElements = ((DisjunctivePhrase)allElements.get(k)).getElements();
				} else {
					throw new RuntimeException("@@ ERROR - Expected type of Element (" + allElements.get(k).toLemmaString() +")");
				}
			headCosts[k] = new double[currentElements.size()];
			headIndices[k] = new int[currentElements.size()];
			
			int j=0;

			for (Element currElem : currentElements) {
				// Double.MAX_VALUE stands for infinity, so any real path cost replaces it.
				headCosts[k][j] = Double.MAX_VALUE;
				headIndices[k][j] = 0;
				currFHead = null;
				currHead = null;
				
				if (currElem instanceof Phrase) {
					currPhrase = (Phrase)currElem;
					currFHead = new Word[1];
					currFHead[0] = (Word) currPhrase.getfHead(); 
					currHead = new Word[1];
					currHead[0] = (Word) currPhrase.getHead();		
				} else if (currElem instanceof Word) {
					currFHead = new Word[1];
					currFHead[0] = null;
					currHead = new Word[1];
					currHead[0] = (Word) currElem;
				}
				
				Element prevElem = allElements.get(k-1);
				if ((prevElem instanceof Word) || (prevElem instanceof Phrase)) {
					// A single previous element adds no transition cost; the cost and back pointer
					// are carried over from its only slot.
					headCosts[k][j] = headCosts[k-1][0];
					headIndices[k][j] = headIndices[k-1][0];				
				} else if (prevElem instanceof DisjunctiveWord) {
					// previous disjunctive words are not handled here
				} else if (prevElem instanceof DisjunctivePhrase) {
					DisjunctivePhrase prevDPhrase = (DisjunctivePhrase) prevElem;
					int i = 0;
					for (Element prevPhraseElem : prevDPhrase.getElements()) {
						prevPhrase = (Phrase) prevPhraseElem;
						prevFHead = new Word[1]; // it is necessary to initialize this
						prevFHead[0] =  (Word)prevPhrase.getfHead();
						prevHead = new Word[1]; 
						prevHead[0] =  (Word)prevPhrase.getHead();
						// The transition for previous alternative i is the fHead-to-head distance
						// inside that phrase, plus the distance from its head to the current fHead
						// (or to the current head when there is no fHead). Example: 0.4 and 1.1
						// added to headCosts[k-1][i] = 2.0 give 3.5.
						transitionCost = 0;
						
						// if the previous phrase has an fHead, add the transition from its fHead to its head
						if (prevFHead[0] != null)
							transitionCost = decoder.calculateWordDistance(prevFHead, prevHead);
						// The transition from the previous head to the current fHead (or head)
						if (currFHead[0] != null)
							transitionCost += decoder.calculateWordDistance(prevHead, currFHead);
						else
							transitionCost += decoder.calculateWordDistance(prevHead, currHead);							
						tempCost = headCosts[k-1][i] + transitionCost;
						// Strict less-than keeps the earliest alternative on ties.
						if (tempCost < headCosts[k][j]) {		
							headCosts[k][j] = tempCost;
							headIndices[k][j] = i;
						}
						i++;
					}
				}
				j++;
			}
		}
		
		// After we have successfully filled in the headCosts matrix, we have to move backwards to get the optimal
		// disjunctive elements
		
		int minIndex=0;
		double minCost = Double.MAX_VALUE;
		
		// find the alternative of the last element with the lowest cost.
		for (int j=0; j<headCosts[headCosts.length-1].length ;j++) {
			if (headCosts[headCosts.length-1][j] < minCost) {
				minIndex = j;
				minCost = headCosts[headCosts.length-1][j];
			}
		}
		
		// get best from the rest
		Sentence decodedSentence;
		
		decodedSentence = new Sentence(sentence.getId(), sentence.getIndex(), "");
		// Walking back from the last element, each element is prepended, so the sentence ends up
		// in original order.
		for (int k=allElements.size()-1; k >= 0; k--) {
			
			// if the element is a DisjunctivePhrase find out the best Phrase
			if (allElements.get(k) instanceof DisjunctivePhrase) {
				// Among the alternatives whose head and fHead compare equal to the chosen one, the
				// one with the lowest element cost is kept.
				Phrase phrase=((Phrase) ((DisjunctivePhrase)allElements.get(k)).getElement(minIndex));
				Phrase minCostPhrase=phrase;
				
				double minElementCost = Double.MAX_VALUE;
				double tempElementCost;
				
				Phrase p;
				
				for (Element phraseElem : ((DisjunctivePhrase)allElements.get(k)).getElements()) {
					p = (Phrase) phraseElem;
					tempElementCost = getElementCost(p);
					if ((tempElementCost < minElementCost) && (p.getHead().compareTo(phrase.getHead()) == 0 && p.getfHead().compareTo(phrase.getfHead()) == 0)) {
						minElementCost = tempElementCost;
						minCostPhrase = p;
					}
				} // for every Phrase in the DisjunctivePhrase alternatives
				if (minCostPhrase != null) {
					// Insert first the last in succession, prepend the following
					decodedSentence.addToVector(minCostPhrase,0);
				}
			} else if (allElements.get(k) instanceof Phrase) {
				decodedSentence.addToVector(allElements.get(k),0);
			} else if (allElements.get(k) instanceof DisjunctiveWord) {
				decodedSentence.addToVector(((DisjunctiveWord) allElements.get(k)).getElement(minIndex),0);
			} else if (allElements.get(k) instanceof Word) {
				decodedSentence.addToVector(allElements.get(k),0);
			}
			
			//get the indices of the previous option from the "back pointers"
			minIndex = headIndices[k][minIndex]; 
		}
		// the clause hierarchy is not returned
		return decodedSentence;
	}

	private Sentence decodeSentenceWithDisjunctivePhrases(Sentence sentence) {

		// In case that the hierarchical tree (< Clause >) is available, the elements of all Clause objects
		// are processed in succession (the ending word of each Clause is considered to
		// affect the initial word of the next)
		
		// flag to check if the hierarchical clause structure is available 
		boolean useClauses=false;
		Vector<Element> allElements;
		
		if (! sentence.getClauses().isEmpty()) {
			useClauses = true;
			allElements = new Vector<Element>();
			for (Element clauseElem : sentence.getClauses())
				allElements.addAll(((Clause)clauseElem).getElements());
		} else {
			allElements = sentence.getElements();
		}
		
		// if the sentence is empty, return the empty sentence
		if (allElements.isEmpty()) {
			return sentence;
		}
		
		double[][] costs = new double[allElements.size()][];
		
		//initialize the first record of the triangular cost matrix.
		//This object requires special handling since the preceding object is null
		
		if (allElements.firstElement() instanceof Word || allElements.firstElement() instanceof Phrase) {
			costs[0] = new double[1];
		} else {
			if (allElements.firstElement() instanceof DisjunctiveWord) {
				costs[0] = new double[((DisjunctiveWord)allElements.firstElement()).size()];
			} else if (allElements.firstElement() instanceof DisjunctivePhrase ) {
				costs[0] = new double[((DisjunctivePhrase)allElements.firstElement()).size()];
			}		
		}
		
		/* One integer for the first element as default */
		int[][] indices = new int[allElements.size()][];
		
		/* The dynamic programming fills in the costs matrix with the calculateWordDistance between successive words.
		The matrix is followed by the indices matrix which holds the indexes inside the previous list of the optimal previous alternative*/
		indices[0] = new int[1];
		
		// the previous element
		Element previousElement;
		
		// the last word of a previous phrase alternative
		Element previousPhraseWord;
		
		// get a temporary array with the elements of the current candidate
		Vector<Element> currentElements;
		
		// the Word and MultiWord arrays for the previous element or candidate,
		// i.e. mWord0 refers to the previous and mWord1 to the current in every case
		Word mWord0[];
		
		Word mWord1[];
		
		// indices for pointers to elements and positions
		int  m, i;

		// distances of double type pertaining to shortest paths
		double tempCost;
		
		// for every nonempty element except the first, we operate on its previous costs.
		int j;
		
		for (int k=1; k < allElements.size(); k++) {
			
			// the next element can be only be a word, a multiword (might be ambiguous),
			// a disjunctiveWord, a phrase (most usually), a disjunctivePhrase.
			// If it is a word, a multiword or a phrase it is represented by a vector holding 1 object.
			if ((allElements.get(k) instanceof Word) || (allElements.get(k) instanceof MultiWord) || (allElements.get(k) instanceof Phrase)) {
				currentElements = new Vector<Element>();
				currentElements.add(allElements.get(k));
			} else if ( allElements.get(k) instanceof DisjunctiveWord) {
					currentElements = ((DisjunctiveWord)allElements.get(k)).getElements(); 
				} else if ( allElements.get(k) instanceof DisjunctivePhrase) {
					currentElements = ((DisjunctivePhrase)allElements.get(k)).getElements();
				} else {
					throw new RuntimeException("@@ ERROR - Expected type of Element (" + allElements.get(k).toLemmaString() +")");
				}
			
			costs[k] = new double[currentElements.size()];
			indices[k] = new int[currentElements.size()];
			
			j=0;
			
			// for every candidate of the current element
			
			for (Element currentElement : currentElements) {
				
				// initialize the edge cost for this element, it will then be treated as infinite.
				tempCost = Double.MAX_VALUE;
				
				// get the words of the candidate (for a Phrase, its first word)
				mWord1 = null;
				if (currentElement instanceof Word) {
					mWord1 = new Word[1];
					mWord1[0] = (Word) currentElement;
				} else if (currentElement instanceof MultiWord) {
					m=0;
					mWord1 = new Word[((MultiWord)currentElement).size()];
					for (Element mWordElem : ((MultiWord)currentElement).getElements()) 
						mWord1[m++] = (Word) mWordElem;
				} else if (currentElement instanceof Phrase) {
					if ( ((Phrase)currentElement).getElement(0) instanceof Word) {
						mWord1 = new Word[1];
						mWord1[0] = (Word) ((Phrase)currentElement).getElement(0);
					} else if (((Phrase)currentElement).getElement(0) instanceof MultiWord) {
						m=0;
						mWord1 = new Word[((MultiWord)((Phrase)currentElement).getElement(0)).size()];
						for (Element mWordElem : ((MultiWord)((Phrase)currentElement).getElement(0)).getElements()) 
							mWord1[m++] = (Word) mWordElem;
					}
				}
				else {
					throw new RuntimeException("@@ ERROR - Expected type of Element (" + currentElement.toLemmaString() +")");
				}
				// get the previous element and then its alternatives
				previousElement = allElements.get(k-1);
				// A single previous Word, MultiWord or Phrase adds no distance; its only cost is
				// carried over.
				if (previousElement instanceof Word) {
					indices[k][j] = 0;
					costs[k][j] = costs[k-1][0];
				} else if (previousElement instanceof MultiWord) {
					indices[k][j] = 0;
					costs[k][j] = costs[k-1][0];
				} else if (previousElement instanceof DisjunctiveWord) {
					i = 0;
					for (Element wordElem : ((DisjunctiveWord)previousElement).getElements()) {
						if (wordElem instanceof Word) {
							mWord0 = new Word[1];
							mWord0[0] = (Word) wordElem;
							tempCost = decoder.calculateWordDistance(mWord0, mWord1) + costs[k-1][i];
						} else if ( wordElem instanceof MultiWord) {
							m=0;
							mWord0 = new Word[((MultiWord)wordElem).size()];
							for (Element mWordElem : ((MultiWord)wordElem).getElements()) 
								mWord0[m++] = (Word)mWordElem;
							tempCost = decoder.calculateWordDistance(mWord0, mWord1) + costs[k-1][i];
						}
						
						// With <=, ties go to the later alternative.
						if (tempCost <= costs[k][j]) {
							costs[k][j] = tempCost;
							indices[k][j]=i;
						}		
					i++;
					}
				} else if (previousElement instanceof Phrase) {
					indices[k][j] = 0;
					costs[k][j] = costs[k-1][0];
				} else if (previousElement instanceof DisjunctivePhrase) {
					i = 0;
					for (Element previousPhraseElem : ((DisjunctivePhrase)previousElement).getElements()) {
						// get the last word of the previous Phrase alternative
						previousPhraseWord = ((Phrase)previousPhraseElem).getWords().lastElement();
						
						if (previousPhraseWord instanceof Word) {
							mWord0 = new Word[1];
							mWord0[0] = (Word)previousPhraseWord;
							// Leaving a previous phrase alternative also charges that phrase's own
							// element cost, on top of the distance from its last word.
							tempCost = costs[k-1][i] + decoder.calculateWordDistance(mWord0, mWord1) + getElementCost(previousPhraseElem);
						} else if ( previousPhraseWord instanceof MultiWord ) {
							m=0;
							mWord0 = new Word[((MultiWord)previousPhraseWord).size()];
							for (Element mWordElem : ((MultiWord)previousPhraseWord).getElements()) 
								mWord0[m++] = (Word)mWordElem;
							tempCost = costs[k-1][i] + decoder.calculateWordDistance(mWord0, mWord1)+ getElementCost(previousPhraseElem);
						}
						if (tempCost <= costs[k][j]) {
							costs[k][j] = tempCost;
							indices[k][j]=i;
						}
						i++;
					}
				}
				j++;
			}
		}		
			
			// After we have successfully filled in the costs  matrix, we have to move backwards to get the optimal
			// disjunctive elements
			
			int minIndex=0;
			double minCost = Double.MAX_VALUE;
			
			// find the alternative of the last element with the lowest cost.
			for (j=0; j<costs[costs.length-1].length ;j++) {
				if (costs[costs.length-1][j] < minCost) {
					minIndex = j;
					minCost = costs[costs.length-1][j];
				}
			}
			
			Vector<Element> allClauses = sentence.getClauses();
			int clauseIdx = allClauses.size() - 1;
			
			// get best from the rest
			Vector<Element> result = new Vector<Element>();
			
			// Clauses are rebuilt from the back. Elements are prepended, and a new Clause with the
			// id and index of an original clause is opened when the front one is empty or full.
			for (int k=allElements.size()-1; k >= 0; k--) {
				
				if (allElements.get(k) instanceof Word || allElements.get(k) instanceof Phrase) {
					if (!useClauses) {
						result.add(0, allElements.get(k));
					} else {

						// First time around we initialize the clause,
						// or at each transition between clauses when the 
						// previous clause is full
						if (result.isEmpty() ||
								(clauseIdx >= 0 && ((Clause) result.firstElement()).size() >= ((Clause) allClauses.get(clauseIdx)).size())) {
							result.add(0, new Clause(((Clause)allClauses.get(clauseIdx)).getId(), ((Clause)allClauses.get(clauseIdx)).getIndex()));
							clauseIdx--;
						} 
						((Clause)result.firstElement()).addToVector(allElements.get(k), 0);
					}
					//get the indices of the previous option from the "back pointers"
					minIndex = indices[k][0];
				} else if (allElements.get(k) instanceof DisjunctiveWord) {

					if (!useClauses) {
						result.add(0, ((DisjunctiveWord) allElements.get(k)).getElement(minIndex));
					} else {
						// First time around we initialize the clause,
						// or at each transition between clauses when the 
						// previous clause is full
						if (result.isEmpty() ||
								(clauseIdx >= 0 && ((Clause) result.firstElement()).size() >= ((Clause) allClauses.get(clauseIdx)).size())) {
							result.add(0, new Clause(((Clause)allClauses.get(clauseIdx)).getId(), ((Clause)allClauses.get(clauseIdx)).getIndex()));
							clauseIdx--;
						} 
						((Clause)result.firstElement()).addToVector(((DisjunctiveWord) allElements.get(k)).getElement(minIndex),0);
					}
					//get the indices of the previous option from the "back pointers"
					minIndex = indices[k][minIndex];
				}
				else if (allElements.get(k) instanceof DisjunctivePhrase) {
					if (!useClauses) {
						result.add(0, ((DisjunctivePhrase) allElements.get(k)).getElement(minIndex));
					} else {
						// First time around we initialize the clause,
						// or at each transition between clauses when the 
						// previous clause is full
						if (result.isEmpty() ||
								(clauseIdx >= 0 && ((Clause) result.firstElement()).size() >= ((Clause) allClauses.get(clauseIdx)).size())) {
							result.add(0, new Clause(((Clause)allClauses.get(clauseIdx)).getId(), ((Clause)allClauses.get(clauseIdx)).getIndex()));
							clauseIdx--;
						} 
						((Clause)result.firstElement()).addToVector(((DisjunctivePhrase) allElements.get(k)).getElement(minIndex),0);
					}
					//get the indices of the previous option from the "back pointers"
					minIndex = indices[k][minIndex];
				}
				
			}
			// The result keeps clauses only when the input had them; id and index come from the
			// input sentence.
			Sentence resultSentence = new Sentence(sentence.getId(), sentence.getIndex(), "");
			resultSentence.setElements(result);
			
			return resultSentence;
		}
		
	private Phrase decodeDisjunctivePhrase(DisjunctivePhrase dphrase) {
		Vector<Element> phraseElements = dphrase.getElements();
		double tempCost = 0;
		double maxCost = -1;
		Element tempPhrase = null;
		Phrase fittestPhrase = null;
		// Same selection as for sentences: highest cost wins, and null is returned when no
		// nonempty alternative scores above -1.
		for (Element phraseElement : phraseElements) {
			if (!((Phrase)phraseElement).getElements().isEmpty())	{
				tempPhrase = decodeElement(phraseElement);
				tempCost = getElementCost(tempPhrase);
				if (tempCost > maxCost) {					
					fittestPhrase =(Phrase) tempPhrase;
					maxCost = tempCost;
				}
			}
		}
		return fittestPhrase;
	}

	/* 
	 * Same as decodeSentenceWithFixedheads but uses Clauses which in turn use Phrases.
	 */
	private Sentence decodeHierarchicalSentenceWithFixedHeads(Sentence sentence) {
		// if there are no clauses, go to the regular decode function
		if (sentence.getClauses().isEmpty()) {
			return decodeSentenceWithFixedheads(sentence);
		}
		
		Sentence decodedSentence = new Sentence(sentence.getId(), sentence.getIndex(), "");
		// getClauses may hold Phrases as well as Clauses, and both are accepted.
		Vector<Element> sentenceElements = sentence.getClauses();
		for (Element element : sentenceElements) {
			if (element instanceof Clause) {
				decodedSentence.addToVector(decodeClauseWithFixedheads((Clause) element));
			} else if (element instanceof Phrase) {
				if (! tagFilter) {
					decodedSentence.addToVector(decodeHierarchicalPhrase((Phrase) element));
				} else {
					// With the tag filter on, the filtered phrase is decoded a second time as a
					// whole.
					decodedSentence.addToVector(decodeHierarchicalPhrase(decodeHierarchicalPhraseTagFiltered((Phrase) element)));
				}
		} else {
			throw new RuntimeException("@@ ERROR - Unexpected Element type:'" + element.toLemmaString()+"'.");
		}	
				
		}	
		return decodedSentence;
	}
		
	/*
	 * Decodes the heads and fHeads of all the phrases of the Clause together
	 * and writes the decoded words back into their phrases.
	 */
	private Clause decodeClauseWithFixedheads (Clause clause) {
		
		Phrase phrase;
		Vector<Word[]> decodedHeads;
		Element fheadElement;
		Element headElement;
		Vector<Element> phraseElementsWithFixedHeads;
		
		Vector<Element> phrases = clause.getPhrases();
		
		int i;
		
		Vector<Vector<Word[]>> allHeads = new Vector<Vector<Word[]>>();
		
		// even positions hold the head and odd positions the fHead position of every phrase
		int headPos[] = new int[phrases.size()<<1];
		
		// A -1 marks a slot with nothing queued. With 3 phrases there are 6 slots, and phrase 1
		// uses slot 2 for its head and slot 3 for its fHead. indexOf also gives -1 when the
		// element is not among the phrase's words, and that slot is skipped in the write-back as
		// well.
		for (int j=0; j < headPos.length; j++) headPos[j] = -1;
		
		// form a vector with all the ambiguous or disambiguous phrase heads in the clause
		// a value of -1 in headPos means that no word is present in the respective position (happens for fheads of constituents)
		int phraseIndex = 0;
		for (Element phraseElement : phrases) {
			
			if (phraseElement instanceof Phrase) {
				phrase = (Phrase) phraseElement;
				// process the fhead
				fheadElement = phrase.getfHead();
				if (processfHeads && fheadElement != null) {
					if (fheadElement instanceof Word) {
						Vector<Word[]> ambiguous = new Vector<Word[]>();
						ambiguous.add(new Word[1]);
						ambiguous.lastElement()[0] = (Word) fheadElement;
						allHeads.addElement(ambiguous);
						headPos[(phraseIndex<<1)+1] = phrase.getWords().indexOf(fheadElement);
					} else if (fheadElement instanceof DisjunctiveWord) {
						Vector<Element> fheadWords = ((DisjunctiveWord) fheadElement).getElements();
						Vector<Word[]> ambiguous = new Vector<Word[]>();
						for (Element wordElement : fheadWords ) {
							if (wordElement instanceof Word)  {
								Word word = (Word) wordElement ;
								ambiguous.add(new Word[1]);
								ambiguous.lastElement()[0] = word;
							} else if (wordElement instanceof MultiWord) {
								Vector<Element> multiWordElements = ((MultiWord)wordElement).getElements();
								ambiguous.add(new Word[multiWordElements.size()]);
								i = 0;
								for (Element multiWordElement : multiWordElements) {
									ambiguous.lastElement()[i] = (Word) multiWordElement;
									i++;
								}
							} else {
								throw new RuntimeException("Unexpected DWord-Element (Head) type!");
								
							}
						} // for every fhead word
						allHeads.addElement(ambiguous);
						headPos[(phraseIndex<<1)+1] = phrase.getWords().indexOf(fheadElement);
					} else if (fheadElement instanceof MultiWord) {
						Vector<Element> multiWordElements = ((MultiWord)fheadElement).getElements();
						Vector<Word[]> ambiguous = new Vector<Word[]>();
						ambiguous.add(new Word[multiWordElements.size()]);
						i = 0;
						for (Element wordElement : multiWordElements) {
							ambiguous.lastElement()[i] = (Word) wordElement;
							i++;
						}
						allHeads.addElement(ambiguous);
						headPos[(phraseIndex<<1)+1] = phrase.getWords().indexOf(fheadElement);							
					} else {
						throw new RuntimeException("Unexpected Word-Element (fHead) type!");
					}
				} // if we process the fheads
				headElement = phrase.getHead();
				if (processHeads && headElement != null) {
					// When fHeads are processed and the head is the very same object as the fHead,
					// it was already queued above. It is not queued twice, and its even slot stays
					// -1.
					if (! processfHeads || headElement != fheadElement) {
						if (headElement instanceof Word) {
							Vector<Word[]> ambiguous = new Vector<Word[]>();
							ambiguous.add(new Word[1]);
							ambiguous.lastElement()[0] = (Word) headElement;
							allHeads.addElement(ambiguous);
							headPos[(phraseIndex<<1)] = phrase.getWords().indexOf(headElement);								
						} else if (headElement instanceof DisjunctiveWord) {
							Vector<Element> headWords = ((DisjunctiveWord) headElement).getElements();
							Vector<Word[]> ambiguous = new Vector<Word[]>();
							for (Element wordElement : headWords) {
								if (wordElement instanceof Word) {
									Word word = (Word) wordElement ;
									ambiguous.add(new Word[1]);
									ambiguous.lastElement()[0] = word;
								} else if (wordElement instanceof MultiWord) {
									Vector<Element> multiWordElements = ((MultiWord)wordElement).getElements();
									ambiguous.add(new Word[multiWordElements.size()]);
									i = 0;
									for (Element multiWordElement : multiWordElements) {
										ambiguous.lastElement()[i] = (Word) multiWordElement;
										i++;
									}							
								} else {
									throw new RuntimeException("Unexpected DWord-Element (Head) type!");
								}
							}
							allHeads.addElement(ambiguous);
							headPos[(phraseIndex<<1)] = phrase.getWords().indexOf(headElement);								
						} else if (headElement instanceof MultiWord) {
							Vector<Element> multiWordElements = ((MultiWord)headElement).getElements();
							Vector<Word[]> ambiguous = new Vector<Word[]>();
							ambiguous.add(new Word[multiWordElements.size()]);
							i = 0;
							for (Element wordElement : multiWordElements) {
								ambiguous.lastElement()[i] = (Word) wordElement;
								i++;
							}
							allHeads.addElement(ambiguous);
							headPos[(phraseIndex<<1)] = phrase.getWords().indexOf(headElement);
						} else {
							throw new RuntimeException("Unexpected Word-Element (head) type!");
						}
					} // if fHead is head
				} // process heads
			} else {
				// the only concern is that we know when we have phrases for every clause and that we keep track of them.
				throw new RuntimeException("Unexpected Phrase-Element type!");
			}
			phraseIndex++;
		}


		decodedHeads = decoder.decode(allHeads);
		
		Element[] decodedHeadElements = new Element[decodedHeads.size()];
		
		Word[] wordVec;
		int j=0;
		// decoder.decode is expected to return one reading per entry of allHeads, in the same
		// order. The write-back below uses headCounter to take them in that order, fHead before
		// head for each phrase.
		for (Word[] wordVec2 : decodedHeads) {
			wordVec=wordVec2;
			if (wordVec.length == 1) {
				// Single words are cloned so the decoded element is a separate object. A multiword
				// reading is rebuilt around its constituent words and takes the id and index of
				// the first one.
				Word word = wordVec[0].clone();
				decodedHeadElements[j++] = word;
			} else if (wordVec.length > 1){
				MultiWord mword = new MultiWord(wordVec[0].getId(), wordVec[0].getIndex());
				for (Word word : wordVec)
					mword.addToVector(word);
				decodedHeadElements[j++] = mword;
			} else {
				throw new RuntimeException("Word vector should contain at least one word.");
			}
		}
		
		Clause decodedClause = new Clause(clause.getId(), clause.getIndex());
			
		phraseIndex = 0;
		int headCounter = 0;
		for (Element phraseElement : phrases) {
			if (phraseElement instanceof Phrase) {
				phrase = (Phrase) phraseElement;
				if ((phrase.getElements().isEmpty())) {
					decodedClause.addToVector(phrase);
				} else {
					phraseElementsWithFixedHeads = phrase.getWords();
				
					// The fHead slot is checked before the head slot because this has to match the
					// order the entries went into allHeads; decodedHeadElements is read strictly
					// in sequence.
					if (processfHeads && headPos[(phraseIndex<<1)+1] != -1) {
						if ((decodedHeads.size() > headCounter) && (phraseElementsWithFixedHeads.size() > headPos[(phraseIndex<<1)+1])) {
							phraseElementsWithFixedHeads.setElementAt(decodedHeadElements[headCounter++], headPos[(phraseIndex<<1)+1]);
						} else
							throw new RuntimeException("Oversized vector index!");
					}
					if (processHeads && headPos[(phraseIndex<<1)] != -1) {
						if ((decodedHeads.size() > headCounter) && (phraseElementsWithFixedHeads.size() > headPos[(phraseIndex<<1)])) {
							phraseElementsWithFixedHeads.setElementAt(decodedHeadElements[headCounter++], headPos[(phraseIndex<<1)]);
						} else
							throw new RuntimeException("Oversized vector index!");
					}
					// The write-back changes the input Phrase itself, and that same object is
					// added to the new Clause; the phrase is not copied.
					phrase.setElements(phraseElementsWithFixedHeads);
					decodedClause.addToVector(phrase);
				}
			} else {
				throw new RuntimeException("Unexpected Phrase-Element type!");
			}
			phraseIndex++;	
		}
		return decodedClause;
	} //decodeClauseWithFixedHeads method
	
	/*
	 * Given a sentence, decodes its heads and fHeads accordingly and returns an Elements array
	 * which holds at an even position the decoded fHead and at an odd position
	 * the decoded head of every phrase
	 */
	public Element[] decodeHeads(Sentence sentence, boolean processHeads, boolean processfHeads) 
	{
		// The processHeads and processfHeads parameters shadow the fields of the same names, so
		// the instance settings do not apply in this method.
		Vector<Element> phrases = sentence.getPhrases(); // doing the phrase hierarchy
		

		
		Vector<Vector<Word[]>> allHeads = new Vector<Vector<Word[]>>();
		
		// Here the layout is the reverse of the decoding methods. Slot 2p is the fHead and slot
		// 2p+1 the head of phrase p, and any value other than -1 only marks that the slot is in
		// use.
		int headPos[] = new int[phrases.size()<<1];
		
		for (int j=0 ; j < phrases.size()<<1; j++) headPos[j] = -1;
		
		// form a vector with all the ambiguous or disambiguous phrase heads in the sentence
		// a value of -1 in headPos means that no word is present in the respective position (happens for fheads of constituents)
		int phraseIndex = 0;
		
		for (Element phraseElement : phrases) {
			int i;
			Phrase phrase = (Phrase) phraseElement;
			Element fheadElement = phrase.getfHead();
			if (processfHeads && fheadElement != null) {
				if (fheadElement instanceof Word) {
					Vector<Word[]> ambiguous = new Vector<Word[]>();
					ambiguous.add(new Word[1]);
					ambiguous.lastElement()[0] = (Word) fheadElement;
					allHeads.addElement(ambiguous);
					headPos[(phraseIndex<<1)] = 0; //even position
				} else if (fheadElement instanceof DisjunctiveWord) {
					Vector<Element> fheadWords = ((DisjunctiveWord) fheadElement).getElements();
					Vector<Word[]> ambiguous = new Vector<Word[]>();
					for (Element wordElement : fheadWords ) {
						if (wordElement instanceof Word)  {
							Word word = (Word) wordElement ;
							ambiguous.add(new Word[1]);
							ambiguous.lastElement()[0] = word;
						} else if (wordElement instanceof MultiWord) {
							Vector<Element> multiWordElements = ((MultiWord)wordElement).getElements();
							ambiguous.add(new Word[multiWordElements.size()]);
							i = 0;
							for (Element multiWordElement : multiWordElements) {
								ambiguous.lastElement()[i++] = (Word) multiWordElement;
							}
						} else {
							throw new RuntimeException("Unexpected DWord-Element (Head) type!");
							
						}
					} // for every fhead word
					allHeads.addElement(ambiguous);
					headPos[(phraseIndex<<1)] = 0;
				} else if (fheadElement instanceof MultiWord) {
					Vector<Element> multiWordElements = ((MultiWord)fheadElement).getElements();
					Vector<Word[]> ambiguous = new Vector<Word[]>();
					ambiguous.add(new Word[multiWordElements.size()]);
					i = 0;
					for (Element wordElement : multiWordElements) {
						ambiguous.lastElement()[i++] = (Word) wordElement;
					}
					allHeads.addElement(ambiguous);
					headPos[(phraseIndex<<1)] = 0;							
				} else {
					throw new RuntimeException("Unexpected Word-Element (fHead) type!");
				}
			} // if we process the fheads
			Element headElement = phrase.getHead();
			if (processHeads && headElement != null) {
				if (! processfHeads || headElement != fheadElement) {
					if (headElement instanceof Word) {
						Vector<Word[]> ambiguous = new Vector<Word[]>();
						ambiguous.add(new Word[1]);
						ambiguous.lastElement()[0] = (Word) headElement;
						allHeads.addElement(ambiguous);
						headPos[(phraseIndex<<1)+1] = 0;								
					} else if (headElement instanceof DisjunctiveWord) {
						Vector<Element> headWords = ((DisjunctiveWord) headElement).getElements();
						Vector<Word[]> ambiguous = new Vector<Word[]>();
						for (Element wordElement : headWords) {
							if (wordElement instanceof Word) {
								Word word = (Word) wordElement ;
								ambiguous.add(new Word[1]);
								ambiguous.lastElement()[0] = word;
							} else if (wordElement instanceof MultiWord) {
								Vector<Element> multiWordElements = ((MultiWord)wordElement).getElements();
								ambiguous.add(new Word[multiWordElements.size()]);
								i = 0;
								for (Element multiWordElement : multiWordElements) {
									ambiguous.lastElement()[i++] = (Word) multiWordElement;
								}							
							} else {
								throw new RuntimeException("Unexpected DWord-Element (Head) type!");
							}
						}
						allHeads.addElement(ambiguous);
						headPos[(phraseIndex<<1)+1] = 0;								
					} else if (headElement instanceof MultiWord) {
						Vector<Element> multiWordElements = ((MultiWord)headElement).getElements();
						Vector<Word[]> ambiguous = new Vector<Word[]>();
						ambiguous.add(new Word[multiWordElements.size()]);
						i = 0;
						for (Element wordElement : multiWordElements) {
							ambiguous.lastElement()[i++] = (Word) wordElement;
						}
						allHeads.addElement(ambiguous);
						headPos[(phraseIndex<<1)+1] = 0;
					} else {
						throw new RuntimeException("Unexpected Word-Element (head) type!");
					}
				} // if fHead is head
			} // process heads
			phraseIndex++; 
		}


		Vector<Word[]> decodedHeads = decoder.decode(allHeads);
		
		Element[] decodedHeadElements = new Element[phrases.size()<<1];
		
		Word[] wordVec;
		int j=0;
		for (Word[] wordVec2 : decodedHeads) {
			wordVec=wordVec2;
			// Each decoded reading goes to the next slot in use, and unused slots passed on the
			// way stay null. Example: phrase 0 queues only its head (slot 1) and phrase 1 queues
			// both (slots 2 and 3). The three readings land in slots 1, 2 and 3, and slot 0 stays
			// null.
			if (j >= headPos.length) break;
			// skip the positions without a head
			for (; j < headPos.length-1 ;j++)
				if (headPos[j] == -1) 
					decodedHeadElements[j] = null;
				else break;
			if (wordVec.length == 1) {
				// Unlike the other decoding paths, the word is stored here without cloning.
				decodedHeadElements[j++] = wordVec[0];
			} else if (wordVec.length > 1 ){
				MultiWord mword = new MultiWord(wordVec[0].getId(), wordVec[0].getIndex());
				for (Word word : wordVec)
					mword.addToVector(word);
				decodedHeadElements[j++] = mword;
			} else {
				throw new RuntimeException("Word vector should contain at least one word.");
			}
		}		
		
		return decodedHeadElements;
	} //getDecodedHeads function

	private Sentence decodeSentenceWithFixedheads (Sentence sentence) {
			
		Vector<Element> phrases = sentence.getPhrases(); // doing the phrase hierarchy
	
		int i;
		
		Vector<Vector<Word[]>> allHeads = new Vector<Vector<Word[]>>();
		
		int headPos[] = new int[phrases.size()<<1];
		
		for (int j=0 ; j < phrases.size()<<1; j++) headPos[j] = -1;
		
		// form a vector with all the ambiguous or disambiguous phrase heads in the sentence
		// a value of -1 in headPos means that no word is present in the respective position (happens for fheads of constituents)
		int phraseIndex = 0;
		for (Element phraseElement : phrases) {
			
			if (phraseElement instanceof Phrase) {
				Phrase phrase = (Phrase) phraseElement;
				// process the fhead
				Element fheadElement = phrase.getfHead();
				if (processfHeads && fheadElement != null) {
					if (fheadElement instanceof Word) {
						Vector<Word[]> ambiguous = new Vector<Word[]>();
						ambiguous.add(new Word[1]);
						ambiguous.lastElement()[0] = (Word) fheadElement;
						allHeads.addElement(ambiguous);
						headPos[(phraseIndex<<1)+1] = phrase.getWords().indexOf(fheadElement);
					} else if (fheadElement instanceof DisjunctiveWord) {
						Vector<Element> fheadWords = ((DisjunctiveWord) fheadElement).getElements();
						Vector<Word[]> ambiguous = new Vector<Word[]>();
						for (Element wordElement : fheadWords ) {
							if (wordElement instanceof Word)  {
								Word word = (Word) wordElement ;
								ambiguous.add(new Word[1]);
								ambiguous.lastElement()[0] = word;
							} else if (wordElement instanceof MultiWord) {
								Vector<Element> multiWordElements = ((MultiWord)wordElement).getElements();
								ambiguous.add(new Word[multiWordElements.size()]);
								i = 0;
								for (Element multiWordElement : multiWordElements) {
									ambiguous.lastElement()[i] = (Word) multiWordElement;
									i++;
								}
							} else {
								throw new RuntimeException("Unexpected DWord-Element (Head) type!");
								
							}
						} // for every fhead word
						allHeads.addElement(ambiguous);
						headPos[(phraseIndex<<1)+1] = phrase.getWords().indexOf(fheadElement);
					} else if (fheadElement instanceof MultiWord) {
						Vector<Element> multiWordElements = ((MultiWord)fheadElement).getElements();
						Vector<Word[]> ambiguous = new Vector<Word[]>();
						ambiguous.add(new Word[multiWordElements.size()]);
						i = 0;
						for (Element wordElement : multiWordElements) {
							ambiguous.lastElement()[i] = (Word) wordElement;
							i++;
						}
						allHeads.addElement(ambiguous);
						headPos[(phraseIndex<<1)+1] = phrase.getWords().indexOf(fheadElement);							
					} else {
						throw new RuntimeException("Unexpected Word-Element (fHead) type!");
					}
				} // if we process the fheads
				Element headElement = phrase.getHead();
				if (processHeads && headElement != null) {
					if (! processfHeads || headElement != fheadElement) {
						if (headElement instanceof Word) {
							Vector<Word[]> ambiguous = new Vector<Word[]>();
							ambiguous.add(new Word[1]);
							ambiguous.lastElement()[0] = (Word) headElement;
							allHeads.addElement(ambiguous);
							headPos[(phraseIndex<<1)] = phrase.getWords().indexOf(headElement);								
						} else if (headElement instanceof DisjunctiveWord) {
							Vector<Element> headWords = ((DisjunctiveWord) headElement).getElements();
							Vector<Word[]> ambiguous = new Vector<Word[]>();
							for (Element wordElement : headWords) {
								if (wordElement instanceof Word) {
									Word word = (Word) wordElement ;
									ambiguous.add(new Word[1]);
									ambiguous.lastElement()[0] = word;
								} else if (wordElement instanceof MultiWord) {
									Vector<Element> multiWordElements = ((MultiWord)wordElement).getElements();
									ambiguous.add(new Word[multiWordElements.size()]);
									i = 0;
									for (Element multiWordElement : multiWordElements) {
										ambiguous.lastElement()[i] = (Word) multiWordElement;
										i++;
									}							
								} else {
									throw new RuntimeException("Unexpected DWord-Element (Head) type!");
								}
							}
							allHeads.addElement(ambiguous);
							headPos[(phraseIndex<<1)] = phrase.getWords().indexOf(headElement);								
						} else if (headElement instanceof MultiWord) {
							Vector<Element> multiWordElements = ((MultiWord)headElement).getElements();
							Vector<Word[]> ambiguous = new Vector<Word[]>();
							ambiguous.add(new Word[multiWordElements.size()]);
							i = 0;
							for (Element wordElement : multiWordElements) {
								ambiguous.lastElement()[i] = (Word) wordElement;
								i++;
							}
							allHeads.addElement(ambiguous);
							headPos[(phraseIndex<<1)] = phrase.getWords().indexOf(headElement);
						} else {
							throw new RuntimeException("Unexpected Word-Element (head) type!");
						}
					} // if fHead is head
				} // process heads
			} else {
				throw new RuntimeException("Unexpected Phrase-Element type!");
			}
			phraseIndex++;
		}


		Vector<Word[]> decodedHeads = decoder.decode(allHeads);
		
		Element[] decodedHeadElements = new Element[decodedHeads.size()];
		
		Word[] wordVec;
		int j=0;
		for (Word[] wordVec2 : decodedHeads) {
			wordVec=wordVec2;
			if (wordVec.length == 1) {
				Word word = wordVec[0].clone();
				decodedHeadElements[j++] = word;
			} else if (wordVec.length > 1){
				MultiWord mword = new MultiWord(wordVec[0].getId(), wordVec[0].getIndex());
				for (Word word : wordVec)
					mword.addToVector(word);
				decodedHeadElements[j++] = mword;
			} else {
				throw new RuntimeException("Word vector should contain at least one word.");
			}
		}
		
		Sentence decodedSentence = new Sentence(sentence.getId(), sentence.getIndex(), "");
		
		// the words of the current phrase with the decoded heads in place
		Vector<Element> phraseElementsWithFixedHeads;

		phraseIndex = 0;
		int headCounter = 0;
		for (Element phraseElement : phrases) {
		
			if (phraseElement instanceof Phrase) {
				Phrase phrase = (Phrase) phraseElement;
				if (phrase.getElements().isEmpty()) {
					// if the phrase is empty add it directly and move to the next
					decodedSentence.addToVector(phrase);
				} else {			
					phraseElementsWithFixedHeads = phrase.getWords();
					if (processfHeads && headPos[(phraseIndex<<1)+1] != -1) {
						if ((decodedHeads.size() > headCounter) && (phraseElementsWithFixedHeads.size() > headPos[(phraseIndex<<1)+1])) {
							phraseElementsWithFixedHeads.setElementAt(decodedHeadElements[headCounter++], headPos[(phraseIndex<<1)+1]);	
						} else
							throw new RuntimeException("Oversized vector index!");
					}
					if (processHeads && headPos[(phraseIndex<<1)] != -1) {
						if ((decodedHeads.size() > headCounter) && (phraseElementsWithFixedHeads.size() > headPos[(phraseIndex<<1)])) {
							phraseElementsWithFixedHeads.setElementAt(decodedHeadElements[headCounter++], headPos[(phraseIndex<<1)]);	
						} else
							throw new RuntimeException("Oversized vector index!");
					}
					phrase.setElements(phraseElementsWithFixedHeads);
					decodedSentence.addToVector(phrase);
				
				}
			} else {
				throw new RuntimeException("Unexpected Phrase-Element type!");
			}
			phraseIndex++;	
		}
		return decodedSentence;
	} //decodeSentenceWithFixedHeads method
	
	private Sentence decodeSentenceWords(Sentence sentence) {


		Sentence decodedSentence = new Sentence(sentence.getId(), sentence.getIndex(), "");
		
		Vector<Element> ambiguous = sentence.getWords();
		
		
		
		// Words tagged "-" are never passed to the decoder, since toVecWordArrays gives them no
		// entry.
		Vector<Word[]> decoded = decoder.decode(toVecWordArrays(ambiguous));
		
		for (Word[] wordVec : decoded) {
			if (wordVec.length == 1) {
				Word word = wordVec[0].clone();
				decodedSentence.addToVector(word);
			} else if (wordVec.length > 1) {
				MultiWord mword = new MultiWord(wordVec[0].getId(), wordVec[0].getIndex());
				for (Word word : wordVec)
					mword.addToVector(word);
				decodedSentence.addToVector(mword);
			} else {
				throw new RuntimeException("Word vector should contain at least one word.");
			}
		}
		// the hierarchy is not returned
		return decodedSentence;
	}

	private Sentence decodeTagfilteredSentence(Sentence sentence) {
		
		// decode (using the LM) after having filtered out the functional words
		Vector<Element> semiAmbiguous = decodeSentenceWordsTagFiltered(sentence).getElements(); 
		
		Vector<Word[]> decoded = decoder.decode(toVecWordArrays(semiAmbiguous));
		Vector<Element> loose = new Vector<Element>();
		
		for (Word[] wordVec : decoded) {
			if (wordVec.length == 1) {
				Word word = wordVec[0].clone();
				loose.add(word);
			} else if (wordVec.length > 1){
				MultiWord mword = new MultiWord(wordVec[0].getId(), wordVec[0].getIndex());
				for (Word word : wordVec)
					mword.addToVector(word);
				loose.add(mword);
			} else {
				throw new RuntimeException("Word vector should contain at least one word.");
			}
		}
		
		Sentence decodedSentence = new Sentence(sentence.getId(), sentence.getIndex(), "");
		
		int j;

		Phrase decodedPhrase;
		// if clauses exist use them otherwise use phrases (possibly a sole one for the whole sentence)
		if (!sentence.getClauses().isEmpty()) {
			Clause decodedClause;
			
			for (Element clauseElem : sentence.getClauses()) {
				decodedClause = new Clause(((Clause)clauseElem).getId(), ((Clause)clauseElem).getIndex());
				j=0;
				for (Element elem : ((Clause) clauseElem).getElements()) 
					if (elem instanceof Word || elem instanceof DisjunctiveWord) {
						decodedClause.addToVector(loose.get(j++));
					} else {
						decodedPhrase = new Phrase(((Phrase)elem).getId(), ((Phrase)elem).getIndex());
						for (Element wordElem : ((Phrase)elem).getElements())
							decodedPhrase.addToVector(loose.get(j++));
						decodedClause.addToVector(decodedPhrase);
					}
				decodedSentence.addToVector(decodedClause);
			}
			return decodedSentence;
		}
		// if clauses did not exist
		j=0;
		for (Element elem : sentence.getElements()) 
			if (elem instanceof Word || elem instanceof DisjunctiveWord) {
				decodedSentence.addToVector(loose.get(j++));
			} else {
				decodedPhrase = new Phrase(((Phrase)elem).getId(), ((Phrase)elem).getIndex());
				for (Element wordElem : ((Phrase)elem).getElements())
					decodedPhrase.addToVector(loose.get(j++));
				decodedSentence.addToVector(decodedPhrase);
			}

		return decodedSentence;
	}
	
	/**
	 * Retains the hierarchical structure of the input Sentence, never using the head and fHead words.
	 * @param sentence the Sentence to be decoded.
	 * @return the decoded Sentence with its clauses and phrases.
	 */
	private Sentence decodeStructuralSentence(Sentence sentence) {
		Vector<Element> loose;
		
		if (! tagFilter) {
			loose = decodeSentenceWords(sentence).getElements();
		} else {
			// decode (using the LM) after having filtered out the functional words	
			loose = decodeSentenceWordsTagFiltered(sentence).getElements(); 
		}
		
		// The decoded words in loose are laid back into the original structure by position. One
		// element is taken for each Word or DisjunctiveWord and for each element of a Phrase, so
		// loose has to line up with those leaves in order.
		Sentence decodedSentence = new Sentence(sentence.getId(), sentence.getIndex(), "");
		
		int j;

		Phrase decodedPhrase;
		// if clauses exist use them otherwise use phrases (possibly a sole one for the whole sentence)
		if (!sentence.getClauses().isEmpty()) {
			Clause decodedClause;
			
			j=0;
			for (Element clauseElem : sentence.getClauses()) {
				decodedClause = new Clause(((Clause)clauseElem).getId(), ((Clause)clauseElem).getIndex());
				for (Element elem : ((Clause) clauseElem).getElements()) 
					if (elem instanceof Word || elem instanceof DisjunctiveWord) {
						decodedClause.addToVector(loose.get(j++));
					} else {
						decodedPhrase = new Phrase(((Phrase)elem).getId(), ((Phrase)elem).getIndex());
						// The loop variable is unused; the loop only takes one decoded element per
						// original element of the phrase.
						for (Element wordElem : ((Phrase)elem).getElements())
							decodedPhrase.addToVector(loose.get(j++));
						decodedClause.addToVector(decodedPhrase);
					}
				decodedSentence.addToVector(decodedClause);
			}
			return decodedSentence;
		}
		// if clauses did not exist
		j=0;
		for (Element elem : sentence.getElements()) 
			if (elem instanceof Word || elem instanceof DisjunctiveWord) {
				decodedSentence.addToVector(loose.get(j++));
			} else {
				decodedPhrase = new Phrase(((Phrase)elem).getId(), ((Phrase)elem).getIndex());
				for (Element wordElem : ((Phrase)elem).getElements())
					decodedPhrase.addToVector(loose.get(j++));
				decodedSentence.addToVector(decodedPhrase);
			}

		return decodedSentence;
	}
	
	private String[] omitTags = {"in","md","dt","wdt","wp","pdt","pp","pp$","to","in/that","cd","cc",".",",","(",")",":"};

	/**
	 * Matching is by substring on the lower-cased tag, so a tag is omitted if it contains any
	 * entry. "IN" matches "in", and any longer tag containing "in" or "cd" matches as well. The
	 * tag must not be null.
	 */
	private boolean shouldOmit(String tag) {
		for (String omitTag : omitTags) {
			if (tag.toLowerCase().contains(omitTag)) {
				return true;
			}
		}
		return false;
	}
	
	private Sentence decodeSentenceWordsTagFiltered(Sentence sentence) {

		
		Sentence decodedSentence = new Sentence(sentence.getId(), sentence.getIndex(), "");
		
		// get all the words and multiwords of the sentence in a vector
		// (ambiguous or disambiguous words)
		Vector<Element> ambiguous0 = sentence.getWords();
		// Vector.lastElement throws on an empty vector, so the sentence needs at least one word. A
		// trailing "." is taken out before filtering and appended after, so it stays last whatever
		// its tag.
		boolean hasFullStop = false;
		Element fullStop = null;
		if (ambiguous0.lastElement() instanceof Word) {
			if (((Word) ambiguous0.lastElement()).getLemma().compareTo(".") == 0) {
				hasFullStop = true;
				fullStop = ambiguous0.lastElement();
				ambiguous0.remove(ambiguous0.size()-1);
			}
		}
		
		// There is one slot per original word. null means the word is held back, an Element means
		// it is kept as is, and a Vector holds the alternatives of a DisjunctiveWord that survive
		// filtering.
		Object[] ambiguousPhase1 = new Object[ambiguous0.size()];
		
		Vector<Element> ambiguous1;
		
		// first phase : throw away the functional-syntactical words 
		int j=0;
		for (Element ambigElem : ambiguous0) {
			if (ambigElem instanceof Word) {
				if (shouldOmit(((Word)ambigElem).getTag())) {
					ambiguousPhase1[j]=null;
				} else {
					ambiguousPhase1[j] = ambiguous0.get(j);
				}
			} else if (ambigElem instanceof MultiWord) {
				if (shouldOmit(((MultiWord)ambigElem).getTag())) {   
					ambiguousPhase1[j]=null;
				} else {
					ambiguousPhase1[j] = ambiguous0.get(j);
				}
			} else if (ambigElem instanceof DisjunctiveWord) {
				ambiguousPhase1[j] = new Vector<Element>();
				for (Element elem : ((DisjunctiveWord) ambigElem).getElements()) {
					if (elem instanceof Word) {
						if (!shouldOmit(((Word) elem).getTag())) {
							((Vector<Element>) ambiguousPhase1[j]).addElement(elem);
						}
					} else if (elem instanceof MultiWord) {
						if (!shouldOmit(((MultiWord) elem).getTag())) {
							((Vector<Element>)ambiguousPhase1[j]).addElement(elem);
						}
					}
				}
				if (((Vector<Element>)ambiguousPhase1[j]).isEmpty()) // if it got deleted release it
					ambiguousPhase1[j]=null;
			}
			j++;
		}
		
		// second phase: de-pack the vectors
		j=0;
		ambiguous1 = new Vector<Element>();
		for (Object obj : ambiguousPhase1) {
			if (obj != null) 
				if (obj instanceof Element) {
					ambiguous1.addElement((Element) obj);
				} else if (obj instanceof Vector<?>) {
					// The surviving alternatives replace the elements of that DisjunctiveWord
					// object, so the object itself is changed.
					DisjunctiveWord tempDW = (DisjunctiveWord) ambiguous0.get(j);
					tempDW.setElements((Vector<Element>) obj);
					ambiguous1.addElement(tempDW);
				}
			j++;
		}
		// main process: decoding using the N-gram-based Decoder method
		Vector<Word[]> decoded = decoder.decode(toVecWordArrays(ambiguous1));
		for (Word[] wordVec : decoded) {
			if (wordVec.length == 1) {
				Word word = wordVec[0].clone();
				decodedSentence.addToVector(word);
			} else if (wordVec.length > 1) {
				MultiWord mword = new MultiWord(wordVec[0].getId(), wordVec[0].getIndex());
				for (Word word : wordVec)
					mword.addToVector(word);
				decodedSentence.addToVector(mword);
			} else {
				throw new RuntimeException("Word vector should contain at least one word.");
			}
		}
		
		// return the functional-syntactical words removed in phase 1 to their original place
		j=0;
		// Reinserting in ascending index order puts each held-back word back at its original
		// position. Example: [a, the, b] with "the" held back decodes to [a', b'], and inserting
		// "the" at index 1 gives [a', the, b']. This relies on the decoder returning one reading
		// per entry.
		for (Object obj : ambiguousPhase1) {
			if (obj==null) {
				decodedSentence.addToVector(ambiguous0.get(j),j);
			}
			j++;
		}
		if (hasFullStop)
			decodedSentence.addToVector(fullStop);
		// The rebuilt sequence, held-back words included, is decoded once more as a flat sentence.
		// The result therefore has no clause or phrase hierarchy.
		return decodeSentenceWords(decodedSentence);
		
	}


	/*
	 * Decode a Clause  
	 */
	private Clause decodeHierarchicalClause(Clause clause) {

		Clause decodedClause = new Clause(clause.getId(), clause.getIndex());
		Phrase tempPhrase;
		for (Element clauseElement : clause.getPhrases() ) {
				tempPhrase = (Phrase)clauseElement;
				// Empty phrases are added as the same object, without decoding.
				if (tempPhrase.getElements().isEmpty()) {
					decodedClause.addToVector(tempPhrase);
					continue;
				}
				tempPhrase = decodeHierarchicalPhrase(tempPhrase);
				// decodeHierarchicalPhrase sets only id and index on the new Phrase, so the type
				// is copied over here.
				tempPhrase.setType(((Phrase)clauseElement).getType());
				decodedClause.addToVector(tempPhrase);			
		}
		return decodedClause;
	}

	private Phrase decodeHierarchicalPhraseTagFiltered(Phrase phrase) {
				// get all the words and multiwords of the phrase in a vector
				// (ambiguous or disambiguous words)
				Vector<Element> ambiguous0 = phrase.getWords();
				
				Object[] ambiguousPhase1 = new Object[phrase.size()];
				
				Vector<Element> ambiguous1;
				
				// first phase : throw away the functional-syntactical words 
				int j=0;
				for (Element ambigElem : ambiguous0) {
					if (ambigElem instanceof Word) {
						if (shouldOmit(((Word)ambigElem).getTag())) {
							ambiguousPhase1[j]=null;
						} else {
							ambiguousPhase1[j] = ambiguous0.get(j);
						}
					} else if (ambigElem instanceof MultiWord) {
						if (shouldOmit(((MultiWord)ambigElem).getTag())) {
							ambiguousPhase1[j]=null;
						} else {
							ambiguousPhase1[j] = ambiguous0.get(j);
						}
					} else if (ambigElem instanceof DisjunctiveWord) {
						ambiguousPhase1[j] = new Vector<Element>();
						for (Element elem : ((DisjunctiveWord) ambigElem).getElements()) {
							if (elem instanceof Word) {
								if (!shouldOmit(((Word) elem).getTag())) {
									((Vector<Element>) ambiguousPhase1[j]).addElement(elem);
								}
							} else if (elem instanceof MultiWord) {
								if (!shouldOmit(((MultiWord) elem).getTag())) {
									((Vector<Element>)ambiguousPhase1[j]).addElement(elem);
								}
							}
						}
						if (((Vector<Element>)ambiguousPhase1[j]).isEmpty()) // if it got deleted release it
							ambiguousPhase1[j]=null;
					}
					j++;
				}
				
				// second phase: de-pack the vectors
				j=0;
				ambiguous1 = new Vector<Element>();
				for (Object obj : ambiguousPhase1) {
					if (obj != null) 
						if (obj instanceof Element) {
							ambiguous1.addElement((Element) obj);
						} else if (obj instanceof Vector<?>) {
							DisjunctiveWord tempDW = (DisjunctiveWord) ambiguous0.get(j);
							tempDW.setElements((Vector<Element>) obj);
							ambiguous1.addElement(tempDW);
						}
					j++;
				}
				
				Vector<Word[]> decodedWords = decoder.decode(toVecWordArrays(ambiguous1));
				
				Element[] decodedElements = new Element[decodedWords.size()];
				
				Word wordVec[];
				j=0;
				for (Word[] wordVec2 : decodedWords) {
					wordVec = wordVec2;
					if (wordVec.length == 1) {
						Word word = wordVec[0].clone();
						decodedElements[j++] = word;
					} else if (wordVec.length > 1) {
						MultiWord mword = new MultiWord(wordVec[0].getId(), wordVec[0].getIndex());
						for (Word word : wordVec)
							mword.addToVector(word);
						decodedElements[j++] = mword;
					} else {
						throw new RuntimeException("Word vector should contain at least one word.");
					}
				}
				
				// build the decoded phrase, marking its head and fHead elements
				int counter=0;
				Phrase decodedPhrase = new Phrase(phrase.getId(), phrase.getIndex());
				for (Element decoded : decodedElements) {
					decodedPhrase.addToVector(decoded);
					// necessary to mark the head and fHead elements as well for the tests and the translation.
					if (phrase.getHead() != null && decoded.getId()==phrase.getHead().getId()) {
						decodedPhrase.setHead(decoded);
						if (decoded instanceof Word) 
							((Word)decoded).setHead(true);
						else if (decoded instanceof MultiWord)
							((MultiWord)decoded).setHead(true);
					}	
					if (phrase.getfHead() != null && decoded.getId()==phrase.getfHead().getId()) {
						decodedPhrase.setfHead(decoded);
						if (decoded instanceof Word) 
							((Word)decoded).setfHead(true);
						else if (decoded instanceof MultiWord)
							((MultiWord)decoded).setfHead(true);
					}
				counter++;	
				}
				
				// return the functional-syntactical words removed in phase 1 to their original place
				j=0;
				// As in the sentence version, ascending reinsertion puts each held-back word back
				// at its original index in the decoded phrase.
				for (Object obj : ambiguousPhase1) {
					if (obj==null) {
						decodedPhrase.addToVector(ambiguous0.get(j),j);
					}
					j++;
				}
				return decodedPhrase;
				
			}

	/*
	 * Decode a Phrase  
	 */
	private Phrase decodeHierarchicalPhrase(Phrase phrase) {
			
			// get all the single words of the phrase in the allWords form
			Vector<Vector<Word[]>> 	allWords = new Vector<Vector<Word[]>>(); // the vector that contains all the words of the phrase
			allWords.addAll(toVecWordArrays( phrase.getWords()));
			// decode the phrase/chunk
			Vector<Word[]> decodedWords = decoder.decode(allWords);
			
			Element[] decodedElements = new Element[decodedWords.size()];
			
			Word wordVec[];
			int j=0;
			for (Word[] wordVec2 : decodedWords) {
				wordVec=wordVec2;
				if (wordVec.length == 1) {
					Word word = wordVec[0].clone();
					decodedElements[j++] = word;
				} else if (wordVec.length > 1){
					MultiWord mword = new MultiWord(wordVec[0].getId(), wordVec[0].getIndex());
					for (Word word : wordVec)
						mword.addToVector(word);
					decodedElements[j++] = mword;
				} else {
					throw new RuntimeException("Word vector should contain at least one word.");
				}
			}
			
			// build the decoded phrase, marking its head and fHead elements
			int counter=0;
			Phrase decodedPhrase = new Phrase(phrase.getId(), phrase.getIndex());;
			for (Element decoded : decodedElements) {
				decodedPhrase.addToVector(decoded);
				// necessary to mark the head and fHead elements as well for the tests and the translation.
				if (phrase.getHead() != null && decoded.getId()==phrase.getHead().getId()) {
					decodedPhrase.setHead(decoded);
					if (decoded instanceof Word)
						((Word)decoded).setHead(true);
					else if (decoded instanceof MultiWord)
						((MultiWord)decoded).setHead(true);
				}	
				if (phrase.getfHead() != null && decoded.getId()==phrase.getfHead().getId()) {
					decodedPhrase.setfHead(decoded);
					if (decoded instanceof Word)
						((Word)decoded).setfHead(true);
					else if (decoded instanceof MultiWord)
						((MultiWord)decoded).setfHead(true);
				}
				counter++;
			
			}
			return decodedPhrase;
			
		}



	/*
	 * Convert an Vector of Elements, i.e. a sequence of Word,MultiWord
	 * or DisjunctiveWord into a Vector of Vector of Words
	 */
	public Vector<Vector<Word[]>> toVecWordArrays(Vector<Element> vecElement) {
		
		// The result has one inner vector per input element, holding that element's alternative
		// readings. Each Word[] is one reading, longer than one for a multiword. Elements skipped
		// below get no entry, so result positions can fall behind input positions.
		Vector<Vector<Word[]>> allBlacks = new Vector<Vector<Word[]>>();
		
		for (Element element : vecElement) {
			if (element instanceof Word) {
				if (((Word)element).getTag().compareTo("-")==0) {
					// words tagged "-" are skipped
					continue;
				}
				Vector<Word[]> ambiguous = new Vector<Word[]>();
				ambiguous.add(new Word[1]);
				ambiguous.firstElement()[0] = (Word) element;
				// These setters write onto the same Word that was passed in; for a plain Word they
				// set its own values again.
				ambiguous.firstElement()[0].setHead(((Word)element).isHead());
				ambiguous.firstElement()[0].setfHead(((Word)element).isfHead());
				ambiguous.firstElement()[0].setId(((Word)element).getId());
				ambiguous.firstElement()[0].setIndex(((Word)element).getIndex());
				allBlacks.addElement(ambiguous);
			} else if (element instanceof DisjunctiveWord) {
				Vector<Element> wordElements = ((DisjunctiveWord)element).getElements();
				Vector<Word[]> ambiguous = new Vector<Word[]>();
				int i;
				for (Element wordElement : wordElements) {
					if (wordElement instanceof Word) {
						ambiguous.add(new Word[1]);
						ambiguous.lastElement()[0] = (Word) wordElement;
						// Every alternative is given the DisjunctiveWord's id and index, and its
						// head flags are ORed with the container's. This way whichever reading the
						// decoder picks still carries the id of the element it replaces. Example:
						// a DisjunctiveWord with id 7 marked as head, with alternatives of ids 8
						// and 9, leaves both alternatives with id 7 and head set. The alternatives
						// themselves are changed.
						ambiguous.lastElement()[0].setHead(((Word)wordElement).isHead() || ((DisjunctiveWord)element).isHead());
						ambiguous.lastElement()[0].setfHead(((Word)wordElement).isfHead() || ((DisjunctiveWord)element).isfHead());
						ambiguous.lastElement()[0].setId(((DisjunctiveWord)element).getId());
						ambiguous.lastElement()[0].setIndex(((DisjunctiveWord)element).getIndex());						
					} else if (wordElement instanceof MultiWord) {
						Vector<Element> multiWordElements = ((MultiWord)wordElement).getElements();
						ambiguous.add(new Word[multiWordElements.size()]);
						i = 0;
						for (Element multiWordElement : multiWordElements) {
							ambiguous.lastElement()[i] = (Word) multiWordElement;
							ambiguous.lastElement()[i].setHead(((MultiWord)wordElement).isHead() || ((DisjunctiveWord)element).isHead());
							ambiguous.lastElement()[i].setfHead(((MultiWord)wordElement).isfHead() || ((DisjunctiveWord)element).isfHead());
							ambiguous.lastElement()[i].setId(((DisjunctiveWord)element).getId());
							ambiguous.lastElement()[i++].setIndex(((DisjunctiveWord)element).getIndex());
						}
					}
				}
				allBlacks.addElement(ambiguous);
			} else if (element instanceof MultiWord) {
				Vector<Element> multiWordElements = ((MultiWord)element).getElements();
				Vector<Word[]> ambiguous = new Vector<Word[]>();
				ambiguous.add(new Word[multiWordElements.size()]);
				int i = 0;
				for (Element wordElement : multiWordElements) {
					ambiguous.lastElement()[i] = (Word) wordElement;
					// Constituents take the MultiWord's id and index, so all words of one reading
					// share one id.
					ambiguous.lastElement()[i].setHead(((Word)wordElement).isHead() || ((MultiWord)element).isHead());
					ambiguous.lastElement()[i].setfHead(((Word)wordElement).isfHead() || ((MultiWord)element).isfHead());
					ambiguous.lastElement()[i].setId(((MultiWord)element).getId());
					ambiguous.lastElement()[i++].setIndex(((MultiWord)element).getIndex());
				}
				allBlacks.addElement(ambiguous);
			} else {
				System.err.println(element.toString());
				throw new RuntimeException("Unexpected Word-Element type!");
			}
		}
		
		return allBlacks;
	}


	/**
	 * Returns the ngram-cost of an element (Document/Sentence/Phrase).
	 * @param element an Element (Document/Sentence/Phrase); a Document or Sentence should be decoded.
	 * @return the cost of the Element.
	 */
	public double getElementCost(Element element) {
		
		if (element instanceof Document) {
			return getDocumentCost((Document) element);
		} else if (element instanceof Sentence) {
			// This follows the same rule as decodeElement: when heads or fHeads are processed, the
			// head-aware cost is used.
			if (!processHeads && !processfHeads) {
				return getVectorElementCost(((Sentence)element).getWords());
			} else {
				return getFHPCost((Sentence)element);
			}
		} else if (element instanceof Phrase) {
			return getVectorElementCost(((Phrase)element).getWords());
		} else {
			throw new RuntimeException("Unexpected Element type inside Document!");
		}
	}

	/**
	 * Returns the ngram-cost of a Document element.
	 * @param doc the Document whose cost has to be returned.
	 * @return the cost.
	 */
	private double getDocumentCost(Document doc) {
		double cost=0;
		
		for (Element element : doc.getElements()) 
			cost += getElementCost(element);
		
		return cost;
	}

	private double getFHPCost(Sentence sentence) {
		
		

		Vector<Element> phrases = sentence.getPhrases();
		Vector<Element> allHeads = new Vector<Element>();
		
		double phrasesCost = 0;

		for (Element phraseElement : phrases) {
			
			phrasesCost += getVectorElementCost(((Phrase)phraseElement).getWords());
			// For each phrase the head is queued before the fHead, the reverse of the decoding
			// order. The heads are then scored as one sequence and added to the phrase costs.
			if (processHeads && (((Phrase)phraseElement).getHead() != null)) {
				allHeads.addElement(((Phrase)phraseElement).getHead());
			}
			if (processfHeads && (((Phrase)phraseElement).getfHead() != null)) {
				allHeads.addElement(((Phrase)phraseElement).getfHead());
			}
		}
		double headCost = getVectorElementCost(allHeads);
		return headCost+phrasesCost;
	}

	private double getSentenceWordsCost(Sentence sentence) {
		return getVectorElementCost(sentence.getWords());
	}
	
	
	private double getSentenceCost(Sentence sentence) {
		
		double cost=0;
		for (Element phraseElement : sentence.getPhrases())
			cost += getVectorElementCost(((Phrase)phraseElement).getElements());
		
		// With no phrases this divides 0 by 0 and gives NaN.
		cost/= sentence.getPhrases().size();
		
		return cost;
		
	}

	
	private double getVectorElementCost(Vector<Element> elements) {

		if (elements.size()==0) 
			return 0;
		
		Vector<Vector<Word[]>> ambiguous = toVecWordArrays(elements);
		
		double cost=0;
		
		Word[] previousWord;

		// Only the first reading at each position is scored. A single element is scored by its
		// word frequency instead of by pairs, and an empty input costs 0.
		previousWord = ambiguous.get(0).get(0);
		
		// case of a single element
		if (ambiguous.size()==1) {	
			cost = decoder.getWordFreq(previousWord);
		} 
		else {
			for (int j=1; j < ambiguous.size(); j++) {
				if (previousWord.length > 0)
					cost += decoder.getLogProbPair(previousWord, ambiguous.get(j).get(0));
				previousWord = ambiguous.get(j).get(0);
			}
		}
		
		return cost;
		
	}

	public double getAvgDisjunction(Document doc) {
		
		double allAlternatives=0;

		Vector<Element> allWords = doc.getWords();
		
		for (Element elem : allWords) {
			if (elem instanceof DisjunctiveWord) {
				allAlternatives += ((DisjunctiveWord)elem).size();
			} else 
				allAlternatives++;
		}
		
		// Example: 10 words, two of them disjunctive with 3 and 4 alternatives, give 8 + 7 = 15
		// alternatives. With doc.size() = 2 the result is (15 - 2) / (10 - 2) = 1.625. A zero
		// denominator gives NaN or Infinity.
		return (allAlternatives - doc.size())/(allWords.size()-doc.size());
		
	}
	
}
