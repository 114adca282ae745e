/*
 * Builds a fixed-width text table that compares, for each source-language word of the pair held by
 * the Pair singleton, the target words and phrases the aligner produced against gold alignments.
 * toFlatMatrix snapshots the maps and sentences from Pair, writes a header, then one row per
 * source word, then a closing rule and the pair's own string. When a gold map exists, each word
 * cell and each phrase cell is classified into a Code and tallied in a fresh LogStatistics. The
 * inner Formation class does the padding and reads goldenAlignMap, so the maps must be loaded
 * before any formatting call.
 */
package ilsp.phraseAligner.logger;

import ilsp.core.Element;
import ilsp.core.Phrase;
import ilsp.core.Sentence;
import ilsp.core.Word;
import ilsp.phraseAligner.components.AlignMap;
import ilsp.phraseAligner.core.MultiWordSent;
import ilsp.phraseAligner.core.pair.Pair;

import java.util.Iterator;
import java.util.Vector;

public class Logger {
	
	public static final String SPLITTER = "@";
		
	/**
	 * Column labels and widths. Each width is used as a left-justified "%-Ns" pad, which pads
	 * short text but never truncates, so an overlong cell pushes the later columns of its row to
	 * the right.
	 */
	private static enum Space {
			SL_ID				("ID"		, 4),
			SL_TOKEN			("SL_TOKEN"	, 23),
			TL_TOKEN			("TL_TOKEN" , 25),
			TL_GOLD_TOKEN		("GOLD_TL"	, 25),
			TL_PHRASE			("| PHRASE" , 10),
			TL_GOLD_PHRASE		("G_PHRASE" , 15),		
			LOG					("LOG" 		, 18),	
			/**
			 * This width also pads the code text inside code2string, for both the token and the
			 * phrase result columns.
			 */
			TOKEN_GOLD_RESULT	("T_RES"	, 8),
			PHRASE_GOLD_RESULT	("P_RES"	, 8),
			TL_TAG				("TL_TAG" 	, 20),
			SL_TAG				("SL_TAG"	, 20);
			
			private int spaces = 0;
			private String name = null;
			
			private Space (String name, int spaces){
				this.name = name;
				this.spaces = spaces;
			}
	}
	
	/**
	 * Short tags naming the aligner stage. The PHASE_NO_LOG_INFO tag is matched against log
	 * strings to detect a missing phrase log.
	 */
	public enum Phase {
		PHASE_LEX_ALINGER		("LEX"),
		PHASE_TAG_ALINGER		("TAG"),
		PHASE_NEIGH_ALINGER		("NEIGH"),
		PHASE_NO_LOG_INFO		("<NO_LOG>");
	
		private String name = null;
	
		private Phase (String name){
			this.name = name;
		}
		public String getName() {
			return name;
		}
		
		/**
		 * Overloads rather than overrides Object.equals and compares the tag case-sensitively,
		 * while toFlatMatrix compares the same tag with equalsIgnoreCase.
		 */
		public boolean equals (String name){
			if (this.name.equals(name))
				return true;
			else 
				return false;
		}
		
	}
	
	
	/**
	 * Outcome of comparing a parsed cell with its gold cell; code2string maps each constant to its
	 * table text.
	 */
	public enum Code {CODE_CORRECT, CODE_ERROR, CODE_NO_ALIGNMENT, CODE_NO_ALIGNMENT_ERROR, CODE_SKIP};
	
	/**
	 * Both are replaced on every toFlatMatrix call, so earlier results are not kept.
	 */
	private StringBuffer buffer = null;
	private LogStatistics logStatistics = null;
	
	private AlignMap parsedAlignMap = null;
	private AlignMap goldenAlignMap = null;
	
	
	/**
	 * Rebuilds the whole table and discards the text, so the returned statistics always reflect
	 * the pair Pair holds at call time.
	 */
	public LogStatistics getCurrentStatistics(){
		toFlatMatrix();
		return logStatistics;
	}
				
	public String toFlatMatrix(){
		Formation formation = new Formation();
		// The gold map may be null; then the gold columns, the result codes and all statistics
		// updates are left out.
		this.goldenAlignMap = Pair.getInstance().getGoldAlignMap();
		this.parsedAlignMap = Pair.getInstance().getAlignMap();
		this.buffer = new StringBuffer();
		this.logStatistics = new LogStatistics();
		Sentence slSentence = Pair.getInstance().getSlSentence();
		MultiWordSent slSentenceMW = Pair.getInstance().getSlSentWM();
		
		buffer.append(formation.formatBorders(true));
		
		Element slElement;
		for (Word slWord : slSentence.getWordList()){
			// Parsed lookups use the multiword that contains this word, if any, so a word inside a
			// multiword reports the multiword's alignment; the gold lookups at 109 and 130 still
			// use the plain word.
			slElement = slSentenceMW.getMultiWordContains(slWord);
			if (slElement == null)
				slElement = slWord;
	
			// format source token
			buffer.append(formation.formatSlToken(slElement));
			
			// format parsed aligned words
			Vector<Element> parsedAlignedWords = parsedAlignMap.getTargetWords(slElement);
			
			buffer.append(formation.formatTlToken(parsedAlignedWords, Space.TL_TOKEN));
			String wordLogString = parsedAlignMap.getLogInfo(slElement, parsedAlignedWords);
							
			// Kept outside the gold branch so the phrase classification below can reuse the gold
			// word alignments for the same row.
			Vector<Element> goldenAlignedWords = null;
			// format golden aligned words
			if (goldenAlignMap != null){
				goldenAlignedWords = goldenAlignMap.getTargetWords(slWord);
				buffer.append(formation.formatTlToken(goldenAlignedWords, Space.TL_GOLD_TOKEN));				
				Code wordCode =  wordAlignment2Code(parsedAlignedWords, goldenAlignedWords, slWord);				
				buffer.append(formation.formatCode(wordCode, Space.TOKEN_GOLD_RESULT));
				// save results to logStatistics
				logStatistics.setWord(wordCode, wordLogString);
			}		
			
			// format word log info
			buffer.append(formation.formatLog(wordLogString));
			
			// format parsed aligned phrases
			Vector<Element> parsedAlignedPhrases = parsedAlignMap.getTargetPhrases(slElement);
			buffer.append(formation.formatPhrases(parsedAlignedPhrases, Space.TL_PHRASE));			
			String phraseLogString = parsedAlignMap.getLogInfo(slElement, parsedAlignedPhrases);
			//  if no information regarding phrase alignment from which phase we took word then is the same as word 
			if (phraseLogString.equalsIgnoreCase(Phase.PHASE_NO_LOG_INFO.name))
				phraseLogString = wordLogString;
			
			// format golden aligned phrases
			if (goldenAlignMap != null){
				Vector<Element> goldenAlignedPhrases = goldenAlignMap.getTargetPhrases(slWord);
				buffer.append(formation.formatPhrases(goldenAlignedPhrases, Space.TL_GOLD_PHRASE));
				Code phraseCode = phraseAlignment2Code(parsedAlignedPhrases, goldenAlignedPhrases, parsedAlignedWords, goldenAlignedWords, slWord);
				buffer.append(formation.formatCode(phraseCode, Space.PHRASE_GOLD_RESULT));
				// save results to logStatistics
				logStatistics.setPhrase(phraseCode, phraseLogString);
			}			
			// format phrase log info
			buffer.append(formation.formatLog(phraseLogString));
		}
		buffer.append(formation.formatBorders(false));
		// The pair's own string representation follows the closing rule.
		buffer.append(Pair.getInstance().toString());
		return buffer.toString();
	}
	
	/**
	 * Checks in this order: a skipped word wins outright, then the four empty or non-empty
	 * combinations, and only then membership. Correct only needs every parsed element to be in
	 * gold (equality by equals), so parsed [a] with gold [a, b] gives CODE_CORRECT, while parsed
	 * [a, b] with gold [a] gives CODE_ERROR.
	 */
	private Code wordAlignment2Code(Vector<Element> parsedTlAlignedMultiWords, Vector<Element> goldTlAlignments, Word slWord){
		boolean isParsedEmpty = false;
		boolean isGoldEmpty = false;
		
		if (Pair.getInstance().getSlLangAttributes().isSkippedAssignment(slWord))
			return Code.CODE_SKIP;
		
		if (parsedTlAlignedMultiWords == null || parsedTlAlignedMultiWords.size()==0)
			isParsedEmpty = true;
		if (goldTlAlignments == null || goldTlAlignments.size()==0)
			isGoldEmpty = true;
		
		if (isParsedEmpty && isGoldEmpty)
			return Code.CODE_NO_ALIGNMENT;
		else if (isParsedEmpty && !isGoldEmpty)
			return Code.CODE_NO_ALIGNMENT_ERROR;
		else if (!isParsedEmpty && isGoldEmpty)
			return Code.CODE_ERROR;
		
		for (Element parsedEl : parsedTlAlignedMultiWords){
			if (goldTlAlignments.contains(parsedEl) == false)
				return Code.CODE_ERROR;
		}
		return Code.CODE_CORRECT;		
	}
	
	/**
	 * Phrases are compared by reference, not by equals. When neither side has a phrase, the row
	 * still counts as CODE_NO_ALIGNMENT only if both sides align to exactly one word and it is the
	 * same object; for example, parsed [w3] with gold [w3] passes, but parsed [w3] with gold [w4]
	 * gives CODE_ERROR.
	 */
	private Code phraseAlignment2Code(Vector<Element> parsedAlignedPhrases, Vector<Element> goldenAlignedPhrases, Vector<Element> parsedAlignedWords, Vector<Element> goldenAlignedWords, Word slWord) {
		boolean isParsedPhrasesEmpty = false;
		boolean isGoldPhrasesEmpty = false;
		
		if (Pair.getInstance().getSlLangAttributes().isSkippedAssignment(slWord))
			return Code.CODE_SKIP;
		
		if (parsedAlignedPhrases == null || parsedAlignedPhrases.size()==0)
			isParsedPhrasesEmpty = true;
		if (goldenAlignedPhrases == null || goldenAlignedPhrases.size()==0)
			isGoldPhrasesEmpty = true;

		if (isParsedPhrasesEmpty && isGoldPhrasesEmpty) {
			// catch multiWord exact or neighbor alignments with no phrase alignments 
			if (parsedAlignedWords.size() == 1 && goldenAlignedWords.size() == 1 && parsedAlignedWords.firstElement() == goldenAlignedWords.firstElement()) {
				// when indeed aligns to the same word or multiWord phrase
				return Code.CODE_NO_ALIGNMENT;
			}
			else {
				return Code.CODE_ERROR;
			}
		}
		else if (!isParsedPhrasesEmpty && isGoldPhrasesEmpty)
			return Code.CODE_ERROR;
		else if (isParsedPhrasesEmpty && !isGoldPhrasesEmpty)
			return Code.CODE_NO_ALIGNMENT_ERROR;
				
		// only single phrase alignments on both sides are supported
		if (parsedAlignedPhrases.size() != 1 || goldenAlignedPhrases.size() != 1) {
			// With more than one phrase on either side, the message is printed and the JVM exits
			// with status 0.
			System.err.print("\nInternal ERROR: Logger@phraseAlingment2Code");
			System.exit(0);
			return null;
		}
		
		
		if (parsedAlignedPhrases.firstElement() == goldenAlignedPhrases.firstElement()){			
			return Code.CODE_CORRECT;
		} 
		return Code.CODE_ERROR;	
	}
	
	/**
	 * A non-static inner class, so formatBorders can read the logger's goldenAlignMap to decide
	 * whether the gold header columns appear.
	 */
	private class Formation {
		private String code2string (Code alignmentCode){	
			String retString = "";		
			if (alignmentCode==Code.CODE_CORRECT)
				retString = String.format("%-" + Space.TOKEN_GOLD_RESULT.spaces + "s","  OK");
			else if (alignmentCode==Code.CODE_ERROR)
				retString = String.format("%-" + Space.TOKEN_GOLD_RESULT.spaces + "s","  <X>");
			else if (alignmentCode==Code.CODE_NO_ALIGNMENT)
				retString = String.format("%-" + Space.TOKEN_GOLD_RESULT.spaces + "s","  OK_Un");
			else if (alignmentCode==Code.CODE_NO_ALIGNMENT_ERROR)
				retString = String.format("%-" + Space.TOKEN_GOLD_RESULT.spaces + "s","  <X>Un");
			else if (alignmentCode==Code.CODE_SKIP)
				retString = String.format("%-" + Space.TOKEN_GOLD_RESULT.spaces + "s","  SKIP");
			else {
				System.out.print("\nERROR@ code2String: Cannot parse code: [" + alignmentCode + "]");
				System.exit(0);
			}
			return retString;		
		}
		
		private StringBuffer formatSlToken(Element slElement){
			StringBuffer buffer = new StringBuffer();
			// The leading newline starts each new row of the table; the SL token cell follows the
			// id.
			buffer.append(String.format("\n%-" + Space.SL_ID.spaces + "s", "(" + slElement.getId() + ")"));
			buffer.append(String.format("%-" + Space.SL_TOKEN.spaces + "s", slElement.toTokenString()));
			return buffer;
		}
		
		/**
		 * Joins each element as "token(id) " with a trailing space. An empty vector yields a blank
		 * padded cell, and the vector is iterated without a null check.
		 */
		private StringBuffer formatTlToken(Vector<Element> parsedAlignedWords, Space space){
			StringBuffer buffer = new StringBuffer();
			String s = "";
			for (Element e : parsedAlignedWords)
				s += e.toTokenString() + "(" + e.getId() + ") ";
			buffer.append(String.format("%-" + space.spaces + "s", s));
			return buffer;
		}
		
		private StringBuffer formatPhrases(Vector<Element> parsedAlignedPhrases, Space space){
			StringBuffer buffer = new StringBuffer();
			String s = "";
			// The "| " prefix appears only in the parsed phrase column, matching the "| PHRASE"
			// header label.
			if (space == Space.TL_PHRASE)
				s += "| ";
			
			// Zero phrases print "0", one phrase prints its type followed by its id, and more than
			// one ends the program.
			if (parsedAlignedPhrases == null ||parsedAlignedPhrases.size()==0){
				buffer.append(String.format("%-" + space.spaces + "s", s + "0"));
			}
			else if (parsedAlignedPhrases.size() == 1){
				Phrase phrase = (Phrase)parsedAlignedPhrases.firstElement();
				s += phrase.getType() + phrase.getId();
				buffer.append(String.format("%-" + space.spaces + "s", s));
			}
			else {
				System.err.print("\nERROR: Incompatible Parallel Corpus and Golden Alignments");
				System.err.print("\nProgram will exit.");
				System.exit(0);
			}
			return buffer;
		}
		
		private StringBuffer formatCode(Code wordCode, Space space) {
			StringBuffer buffer = new StringBuffer();
			// The text is padded twice: first to the TOKEN_GOLD_RESULT width in code2string, then
			// to the column's own width.
			String string = code2string(wordCode);
			buffer.append(String.format("%-" + space.spaces + "s", string));
			return buffer;
		}
		
		private StringBuffer formatLog(String logString) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(String.format("%-" + Space.LOG.spaces + "s", logString));
			return buffer;
		}
		
		/**
		 * The header row is written only for the opening border, with the gold columns included
		 * only when a gold map is loaded; both calls end with the horizontal rule.
		 */
		private StringBuffer formatBorders(boolean startBorders) {
			StringBuffer buffer = new StringBuffer();
			if (startBorders == true) {
				buffer.append("\n\n###INFO TABLE###\n" );
				buffer.append(String.format("%-" + Space.SL_ID.spaces + "s", Space.SL_ID.name));
				buffer.append(String.format("%-" + Space.SL_TOKEN.spaces + "s", Space.SL_TOKEN.name));
				buffer.append(String.format("%-" + Space.TL_TOKEN.spaces + "s", Space.TL_TOKEN.name));
				if (goldenAlignMap != null){
					buffer.append(String.format("%-" + Space.TL_GOLD_TOKEN.spaces + "s", Space.TL_GOLD_TOKEN.name));
					buffer.append(String.format("%-" + Space.TOKEN_GOLD_RESULT.spaces + "s", Space.TOKEN_GOLD_RESULT.name));
				}
				buffer.append(String.format("%-" + Space.LOG.spaces + "s", Space.LOG.name));
				buffer.append(String.format("%-" + Space.TL_PHRASE.spaces + "s", Space.TL_PHRASE.name));
				if (goldenAlignMap != null){
					buffer.append(String.format("%-" + Space.TL_GOLD_PHRASE.spaces + "s", Space.TL_GOLD_PHRASE.name));
					buffer.append(String.format("%-" + Space.PHRASE_GOLD_RESULT.spaces + "s", Space.PHRASE_GOLD_RESULT.name));
				}
				buffer.append(String.format("%-" + Space.LOG.spaces + "s", Space.LOG.name));
			}
			buffer.append("\n--------------------------------------------------------------------------------------------------------------------------------------------------");
			return buffer;
		}
	}
}
