/*
 * Aligns a source phrase with candidate target-language corpus phrases. For each candidate it runs
 * a stable matching over word-pair similarity scores and keeps the best candidate, or several tied
 * ones, in instance fields. The four-argument marriage is the entry point. It flattens
 * multi-words, then either scores candidates one by one through the three-argument marriage, or
 * submits ThreadMarriage tasks that call parallelMarriage and applies their results in candidate
 * order through calculateScore. Both paths change bestScore, bestFreq, bestPhrase, bestAlignments
 * and replaceDisjWords only through refreshResults or tie appends on the calling thread. Each
 * stored alignment is finally rebuilt into a new phrase in newPhrases, and disjunctive words are
 * resolved by selectAlternative.
 */
package ilsp.components;

import iai.resources.GlobalConfigFile;
import iai.resources.Resources;
import iai.resources.ResourcesParseException;

import ilsp.core.DisjunctiveWord;
import ilsp.core.Element;
import ilsp.core.MultiWord;
import ilsp.core.Phrase;
import ilsp.core.Word;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The best-candidate state persists across calls on one instance; a new instance starts with
 * bestScore at TranslationEquivalentSelection.MINSCORE and bestFreq at 0.
 */
public class StableMarriage {

	/**
	 * Factor of 10, set in the constructor, by which one frequency must exceed another for
	 * frequency alone to decide; a candidate seen 50 times replaces a best seen 5 times, since 50
	 * >= 10*5.
	 */
	protected final double FREQRATIO;
	/**
	 * Tolerance of 1e-15 for the upper-threshold comparison, so a score ratio that equals thrhldUp
	 * up to rounding still counts as inside the band.
	 */
	private final double zero = Math.pow(10.0, -15.0);	
	
	/**
	 * Mean matched score of the current best candidate, used as the divisor of every later
	 * scoreRatio.
	 */
	double bestScore;
	/**
	 * Frequency of the current best; because it starts at 0, the first in-band candidate always
	 * passes currentFreq >= FREQRATIO*bestFreq.
	 */
	int bestFreq = 0;
	/**
	 * bestPhrase and bestAlignments are parallel: entry i of bestAlignments is the
	 * target-to-source assignment for padded target phrase i. There is more than one entry only
	 * after ties on both score and frequency.
	 */
	Vector<Phrase> bestPhrase = new Vector<Phrase>();//selected 
	Vector<int[]> bestAlignments = new Vector<int[]>();
	/**
	 * Output of the four-argument marriage, cleared at the start of each call.
	 */
	Vector<Element> newPhrases = new Vector<Element>();
	/**
	 * For each target position i, the source element chosen for it in the first stored alignment,
	 * filled by refreshResults and read during post-evaluation when useTlCorp is set.
	 */
	Vector<Element> replaceDisjWords = new Vector<Element>();
	
	/**
	 * The commas delimit whole tags, so contains(","+tag+",") matches "dt" but not a tag that is
	 * only part of it.
	 */
	final String slThrowAway = ",dt,";//Words with POS that will be thrown away from pairing with PAD
	/**
	 * Same comma-delimited whole-token matching, applied to lowercase lemmas.
	 */
	final String tlKeep = ",the,a,an,";//Words that will not be thrown away if paired with PAD
	
	/**
	 * Bounds of the score-ratio band. They are set by the four-argument marriage, so they keep
	 * their 0.0 default if the scoring methods run before it.
	 */
	double thrhldLow;
	double thrhldUp;
	/**
	 * Created fresh in the four-argument marriage; the scoring methods append to it, so it must
	 * exist before they log.
	 */
	StringBuffer sbLog;	
	
	/**
	 * Supplies the tagger, chunker, lemma and PoS weights, the useTlCorp flag and the target
	 * language used to compare and rebuild phrases.
	 */
	TranslationEquivalentSelection tesINSTANCE;

	public StableMarriage(TranslationEquivalentSelection tes)
	{		
		bestScore = TranslationEquivalentSelection.MINSCORE;
		FREQRATIO = 10;
		
		tesINSTANCE = tes;
		
		bestPhrase.clear();
		bestAlignments.clear();
		replaceDisjWords.clear();
		
	}
	/**
	 * @param  ManPrefers a matrix with each row represents a man, and each column represents an order of proposal for that man
	 * @param  WomanPrefers  a matrix with each row represents a woman, and each column represents an order of proposal for that woman
	 * @return  An array for the woman index for each man
	 */
	public int[] marriage(int ManPrefers[][], int WomanPrefers[][]) {
		
		// This is the main implementation of the stable marriage
		// algorithm.  It assumes that both the men and woman are
		// "willing" to have perfect matching.

		int Pairs = ManPrefers[0].length;
		// Pairs comes from the first row's length; both matrices must be Pairs x Pairs, with each
		// row a permutation of 0..Pairs-1.
		int ChosenWoman;
		int i;

		// initialize all men and women to be unengaged

		int[] ManIsEngagedTo = new int[Pairs];
		int[] WomanIsEngagedTo = new int[Pairs];
		int[] ProposalRank = new int[Pairs];

		// -1 marks an unengaged side; ProposalRank[m] is the position in man m's row of the next
		// woman he will propose to.
		for (i = 0; i < Pairs; i++) {
			ManIsEngagedTo[i] = -1;
			WomanIsEngagedTo[i] = -1;
			ProposalRank[i] = 0;
		}

		// each man goes, in turn, proposing to the most preferred women
		// she hasn't already proposed to

		boolean EveryoneEngaged = false;
		// Full passes repeat until a pass finds every man engaged. Each proposal advances
		// ProposalRank, so no man proposes to the same woman twice, and with complete permutations
		// the loop makes at most Pairs*Pairs proposals.
		while (!EveryoneEngaged) {
			EveryoneEngaged = true;

			for (int ThisMan = 0; ThisMan < Pairs; ThisMan++) {
				// if this man is engaged, he won't make any proposal
				if (ManIsEngagedTo[ThisMan] == -1) {
					EveryoneEngaged = false;
					// find the woman to propose to
					ChosenWoman = ManPrefers[ThisMan][ProposalRank[ThisMan]];
					// find for this man a woman who has not proposed to
					ProposalRank[ThisMan]++;
					
					// A free woman accepts at once; an engaged one compares the proposer with her
					// current partner.
					if (WomanIsEngagedTo[ChosenWoman] != -1) {
						// if this woman is engaged, see if the man he is
						// proposing to is preferred to her current mate

						boolean ManFound = false;
						boolean SwitchMen = false;
												
						// Walks her row from most to least preferred; whichever of the proposer or
						// her partner appears first wins. With row [2,0,1], engaged to 0, man 2 is
						// met at i=0 and switching happens.
						for (i = 0; i < Pairs; i++) {
							if (ThisMan == WomanPrefers[ChosenWoman][i]) {
								ManFound = true;
								SwitchMen = true;
								break;
							}
							if (WomanIsEngagedTo[ChosenWoman] == WomanPrefers[ChosenWoman][i]) {
								ManFound = true;
								SwitchMen = false;
								break;
							}
						}

						// Neither man appears only when her row is not a permutation; the
						// partially filled array, still holding -1 entries, is returned.
						if (!ManFound) {
							System.err.println("Internal error. Source element "
									+ "not found in target preference ranking. "
									+ "Source element is " + ThisMan + ". "
									+ "Target element is " + ChosenWoman + ".");
							return ManIsEngagedTo;
						}

						// The displaced man is set back to -1 and proposes again in the next pass,
						// starting from his next-ranked woman.
						if (SwitchMen) {
							ManIsEngagedTo[WomanIsEngagedTo[ChosenWoman]] = -1;
							// The man on the woman with the less priority is made available. 
							WomanIsEngagedTo[ChosenWoman] = ThisMan;
							ManIsEngagedTo[ThisMan] = ChosenWoman;
						}
					} else {
						WomanIsEngagedTo[ChosenWoman] = ThisMan;
						ManIsEngagedTo[ThisMan] = ChosenWoman;
					}
				}
			}
		}
		// ManIsEngagedTo[m] is the woman matched to man m.
		return ManIsEngagedTo;
	}

	/**
	 * Scores one candidate against the source phrase with a stable matching and updates the
	 * best-candidate fields at once; returns the mean matched score.
	 */
	public double marriage(Phrase sPhrase, Object[] cObj, Vector<Object[]> cPhrases) throws ResourcesParseException
	{
		// The clone receives the padding, so the caller's phrase keeps its own elements.
		Phrase sl = sPhrase.clone();

		// cObj[0] is the candidate and cObj[1] an Integer count; Phrase candidates use count+1.
		int currentFreq = ((Integer) cObj[1]).intValue() + 1; 
		Phrase tPhrase = null;
		Phrase tl = null;
		
		int slSize = sl.getElements().size();
		int tlSize = 0;
		
		// A candidate is either a Phrase or a string of space-separated lemma(tag) tokens. A
		// failed cast selects the string path, which builds Words and takes back the +1, so string
		// candidates use the raw count.
		try{
			tPhrase = (Phrase) cObj[0];
		}
		catch(java.lang.ClassCastException e){

			String tmp = (String) cObj[0];
			String[] sTL = tmp.split(" ");
			
			tPhrase = new Phrase(sPhrase.getId(),sPhrase.getType());			
			
			currentFreq -= 1;			
			
			for(int c = 0; c<sTL.length; c++)
			{				
				// Splits at the last '(' and drops the closing character, so "de(in)" gives lemma
				// "de" and tag "in".
				int index = sTL[c].lastIndexOf("(");
				String lemma = sTL[c].substring(0, index);
				String tag = sTL[c].substring(index+1,sTL[c].length()-1);
				
				// When the text before the last '(' itself ends in '(', that character is dropped
				// from the lemma and the tag becomes "(".
				if(lemma.endsWith("(")) 
				{
					lemma = lemma.substring(0,lemma.length()-1);
					tag = "(";
				}
				
				// Each built Word takes its token position c as its id.
				tPhrase.addToVector(new Word(c,lemma,lemma,tag));
			}
		}
		tl = tPhrase.clone();
		// A leading element tagged "-" is dropped before sizes are compared; the cast expects a
		// non-empty candidate whose first element is a Word.
		if(((Word)tl.getElement(0)).getTag().compareTo("-") == 0) tl.removeElement(0);//Remove dash
		tlSize = tl.getElements().size();
		
		// The shorter side is padded with PAD words (id -1) so the matching is square. For 3
		// source words and 5 target words, two PADs are appended to the source and Pairs becomes
		// 5.
		if(slSize > tlSize) 
		{
			for(int c=tlSize; c<slSize; c++) tl.addToVector(new Word(-1,"PAD","PAD","PAD"));
			tlSize = slSize;
		}
		else if(tlSize > slSize)
		{
			for(int c=slSize; c<tlSize; c++) sl.addToVector(new Word(-1,"PAD","PAD","PAD"));
			slSize = tlSize;
		}

		int Pairs = slSize;
		int ChosenWoman;

		int[][] ManPrefers = new int[Pairs][Pairs];
		int[][] WomanPrefers = new int[Pairs][Pairs];
		
		// scoreMatrix[s][t] is the integer similarity of source s and target t;
		// elementMatrix[s][t] is the source element to place if s pairs with t.
		int[][] scoreMatrix = new int[slSize][tlSize];
		Element[][] elementMatrix = new Element[slSize][tlSize];
		
		double score = 0.0;
		
		//create score matrix for all possible word pairings
		for(int slIndex = 0; slIndex<slSize; slIndex++) 
		{						
			for(int tlIndex=0; tlIndex<tlSize; tlIndex++)
			{				
				int tmpScore = 0;
				
				Element sEl = sl.getElement(slIndex);
				
				String sTag = "";
				String sLemma = "";
				
				// A source element that is neither Word nor DisjunctiveWord keeps score 0 and
				// leaves its elementMatrix cell null.
				if(sEl instanceof Word) 
				{
					tmpScore = ((Word)sEl).compareTo((Word) tl.getElement(tlIndex), sPhrase.getType(), tesINSTANCE.TLtagger, tesINSTANCE.wWordLemma, tesINSTANCE.wWordPoS, tesINSTANCE.TLchunker);
					sLemma = ((Word)sEl).getLemma();
					sTag = ((Word)sEl).getTag().toLowerCase();
					elementMatrix[slIndex][tlIndex] = sEl.clone();
				}
				else if(sEl instanceof DisjunctiveWord) 
				{
					DisjunctiveWord.ComparisonResult cr = ((DisjunctiveWord)sEl).compareTo((Word) tl.getElement(tlIndex), sPhrase.getType(), tesINSTANCE.TLtagger, tesINSTANCE.wWordLemma, tesINSTANCE.wWordPoS, tesINSTANCE.TLchunker);
					tmpScore = cr.score;
					elementMatrix[slIndex][tlIndex] = cr.bestWord;
					
					// bestWord may be a DisjunctiveWord or a plain Word; a failed cast selects the
					// Word path. For a disjunctive word, only the first space-separated tag is
					// kept.
					try{
						sLemma = ((DisjunctiveWord)cr.bestWord).getLemma();
						sTag = ((DisjunctiveWord)cr.bestWord).getTag().toLowerCase();
						if(sTag.contains(" ")) sTag = sTag.split(" ")[0];
					}
					catch(java.lang.ClassCastException e)
					{
						sLemma = ((Word)cr.bestWord).getLemma();
						sTag = ((Word)cr.bestWord).getTag().toLowerCase();						
					}
					
				}
				
				//Don't pair word that should be thrown away with PAD
				if((slThrowAway.contains(","+sTag+",") && ((Word)tl.getElement(tlIndex)).getLemma().compareTo("PAD") == 0) 
					|| (slThrowAway.contains(","+((Word)tl.getElement(tlIndex)).getTag().toLowerCase()+",") && sLemma.compareTo("PAD") == 0)) tmpScore = (int)(100.0*tesINSTANCE.wWordPoS);
				
				// The check just above replaces the score with (int)(100*wWordPoS) whenever a "dt"
				// word on one side faces a PAD on the other; for example, wWordPoS 0.3 gives 30.
				scoreMatrix[slIndex][tlIndex] = tmpScore;
			}			
		}
		
		// create stable marriage matrices for each source word
		for (int slIndex = 0; slIndex < slSize; slIndex++){			
			// Each source row becomes a ManPrefers row of target indices in descending score; ties
			// go to the lower index. Scores [40,70,40] give [1,0,2].
			HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
			for (int tlIndex = 0; tlIndex < tlSize; tlIndex++){				
				map.put(tlIndex, scoreMatrix[slIndex][tlIndex]);
			}
			LinkedHashMap<Integer, Integer> newMap = sortHashMapByValuesD(map);
			int index = 0;
			for (Integer key : newMap.keySet()) {
				ManPrefers[slIndex][index] = key;
				index++;
			}
		}
		// create stable marriage matrices for each target word
		for (int tlIndex = 0; tlIndex < tlSize; tlIndex++)
		{			
			// Each target column becomes a WomanPrefers row of source indices, ranked the same
			// way.
			HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
			for (int slIndex = 0; slIndex < slSize; slIndex++){				
				map.put(slIndex, scoreMatrix[slIndex][tlIndex]);
			}
			LinkedHashMap<Integer, Integer> newMap = sortHashMapByValuesD(map);
			int index = 0;
			for (Integer key : newMap.keySet()) {
				WomanPrefers[tlIndex][index] = key;
				index++;
			}
		}
		
		// initialize all men and women to be unengaged
		int i;
		int[] ManIsEngagedTo = new int[Pairs];
		int[] WomanIsEngagedTo = new int[Pairs];
		int[] ProposalRank = new int[Pairs];				
		for (i = 0; i < Pairs; i++)
		{
			ManIsEngagedTo[i] = -1;
			WomanIsEngagedTo[i] = -1;
			ProposalRank[i] = 0;
		}

		// each man goes, in turn, proposing to the most
		// preferred women she hasn't already proposed to
		boolean EveryoneEngaged = false; 
		// The same proposal loop as marriage(int[][], int[][]), run inline on the matrices built
		// here.
		while (!EveryoneEngaged)
		{
			EveryoneEngaged = true;
			for (int ThisMan = 0; ThisMan < Pairs; ThisMan++){
				// if this man is engaged, he won't
				// make any proposal
				if (ManIsEngagedTo[ThisMan] == -1){
					EveryoneEngaged = false;
					// find the woman to propose to
					ChosenWoman = ManPrefers[ThisMan][ProposalRank[ThisMan]];
					// find for this man a woman who has not proposed to
					ProposalRank[ThisMan]++;
					if (WomanIsEngagedTo[ChosenWoman] != -1){
						// if this woman is engaged, see if the man
						// he is proposing to is preferred to her
						// current mate

						boolean ManFound = false;
						boolean SwitchMen = false;							
						for (i = 0; i < Pairs; i++){
							if (ThisMan == WomanPrefers[ChosenWoman][i]){
								ManFound = true;
								SwitchMen = true;
								break;
							}
							if (WomanIsEngagedTo[ChosenWoman] == WomanPrefers[ChosenWoman][i]){
								ManFound = true;
								SwitchMen = false;
								break;
							}
						}

						if (!ManFound){
							System.err.println("Internal error. Source element "
									+ "not found in target preference ranking. "
									+ "Source element is " + ThisMan + ". "
									+ "Target element is " + ChosenWoman + ".");
							// An inconsistent ranking returns 0.0 and leaves the best-candidate
							// fields unchanged.
							return 0.0;
						}

						if (SwitchMen){
							ManIsEngagedTo[WomanIsEngagedTo[ChosenWoman]] = -1;
							// The man on the woman with the less priority is made available. 
							WomanIsEngagedTo[ChosenWoman] = ThisMan;
							ManIsEngagedTo[ThisMan] = ChosenWoman;
						}
					}else{
						WomanIsEngagedTo[ChosenWoman] = ThisMan;
						ManIsEngagedTo[ThisMan] = ChosenWoman;
					}
				}
			}
		}		
	
		// Averages the matched cells over all Pairs, PADs included; matches scoring 80, 60 and 40
		// give 60.0.
		for(i = 0; i<Pairs; i++) score += scoreMatrix[i][ManIsEngagedTo[i]];
		
		score = score/(double)Pairs;
		
		// The ratio to the current best decides the case. With band 0.9-1.1 and bestScore 60: a
		// score of 57 (0.95) lets frequency decide, 70 (about 1.17) replaces outright, and 50
		// (0.83) is ignored.
		double scoreRatio = score/bestScore;
		
		if((scoreRatio-thrhldLow)>=0 && (scoreRatio-thrhldUp) <= zero)
		{
			// Inside the band: a 10x higher frequency wins; a best that is 10x more frequent
			// stays. Otherwise a higher score wins, and on an equal score a higher frequency wins.
			// An equal score and frequency adds a tie alternative.
			if(currentFreq >= (FREQRATIO*bestFreq)) 
			{
				// bestPhrase.get(0) on an empty Vector throws ArrayIndexOutOfBoundsException,
				// which switches to the message for a first candidate.
				try{
					sbLog.append("\t\tBecause of the frequency ("+currentFreq+") the corpus phrase '"+tPhrase+"' will be used as a basis instead of the previous: '"+bestPhrase.get(0)+"' ("+bestFreq+")\n");
				}
				catch(java.lang.ArrayIndexOutOfBoundsException e)
				{
					sbLog.append("\t\tBeacause of the score ("+score+") the corpus phrase '"+tPhrase+"' will be used as a basis.\n");
				}
				refreshResults(score, tl, currentFreq, WomanIsEngagedTo, elementMatrix);
			}
			else if(bestFreq >= FREQRATIO*currentFreq){						
				// the previous best is far more frequent: keep it
			}
			else if(bestScore < score)
			{
				sbLog.append("\t\tFrequencies are close, but because of the score ("+score+") the corpus phrase '"+tPhrase+"' will be used as a basis instead of the previous: '"+bestPhrase.get(0)+"' ("+bestScore+")\n");																	
				refreshResults(score, tl, currentFreq, WomanIsEngagedTo, elementMatrix);										
			}			
			else if(score == bestScore)
			{						
				if(currentFreq > bestFreq)
				{
					sbLog.append("\t\tScores are equal, but because of the frequency ("+currentFreq+") the corpus phrase '"+tPhrase+"' will be used as a basis instead of the previous: '"+bestPhrase.get(0)+"' ("+bestFreq+")\n");							
					refreshResults(score, tl, currentFreq, WomanIsEngagedTo, elementMatrix);										
				}
				else if(currentFreq >= bestFreq)
				{
					// Reached only when frequencies are equal, since a higher currentFreq was
					// handled just above.
					boolean add = true;
					// An alignment already stored, compared element by element with Arrays.equals,
					// is not added a second time.
					for(i=0; i<bestAlignments.size(); i++)
					{
						int[] stored = bestAlignments.get(i);
								
						if(Arrays.equals(stored, WomanIsEngagedTo))
						{
							add = false;
							break;
						}
					}
					if(add)
					{
						bestPhrase.add(tl);
						bestAlignments.add(WomanIsEngagedTo);
					}
				}
			}
		}
		else if((scoreRatio-thrhldUp) > zero) 
		{
			// Above the band, the candidate replaces the best whatever its frequency; below the
			// band nothing changes.
			try{
					sbLog.append("\t\tBecause of the score ("+score+") the corpus phrase '"+tl+"' will be used as a basis instead of the previous: '"+bestPhrase.get(0)+"' ("+bestScore+")\n");
			}
			catch(java.lang.ArrayIndexOutOfBoundsException e)
			{
				sbLog.append("\t\tBecause of the score  ("+score+") the corpus phrase '"+tl+"' will be used as a basis.\n");
			}
			refreshResults(score, tl, currentFreq, WomanIsEngagedTo, elementMatrix);
		}
		
		return score;
	}
	
	/**
	 * Performs the same padding, scoring and matching as the three-argument marriage without
	 * reading or writing the best-candidate fields, so worker threads only compute. The result is
	 * later applied by calculateScore.
	 */
	public MarriageResult parallelMarriage(Phrase sPhrase, Object[] cObj, Vector<Object[]> cPhrases, int order) throws ResourcesParseException
	{
		Phrase sl = sPhrase.clone();
		int currentFreq = ((Integer) cObj[1]).intValue() + 1; 
		Phrase tPhrase = null;
		Phrase tl = null;					
		
		int slSize = sl.getElements().size();
		int tlSize = 0;
		
		try{
			tPhrase = (Phrase) cObj[0];
		}
		catch(java.lang.ClassCastException e){
			String tmp = (String) cObj[0];
			String[] sTL = tmp.split(" ");
			
			tPhrase = new Phrase(sPhrase.getId(),sPhrase.getType());			
			
			currentFreq -= 1;			
			
			for(int c = 0; c<sTL.length; c++)
			{				
				int index = sTL[c].lastIndexOf("(");
				String lemma = sTL[c].substring(0, index);
				String tag = sTL[c].substring(index+1,sTL[c].length()-1);
				
				if(lemma.endsWith("(")) 
				{
					lemma = lemma.substring(0,lemma.length()-1);
					tag = "(";
				}				

				tPhrase.addToVector(new Word(c,lemma,lemma,tag));
			}			
		}
		tl = tPhrase.clone();
		if(((Word)tl.getElement(0)).getTag().compareTo("-") == 0) tl.removeElement(0);//Remove dash
		tlSize = tl.getElements().size();
		
		if(slSize > tlSize) 
		{
			for(int c=tlSize; c<slSize; c++) tl.addToVector(new Word(-1,"PAD","PAD","PAD"));
			tlSize = slSize;
		}
		else if(tlSize > slSize)
		{
			for(int c=slSize; c<tlSize; c++) sl.addToVector(new Word(-1,"PAD","PAD","PAD"));
			slSize = tlSize;
		}		

		int Pairs = slSize;
		int ChosenWoman;

		int[][] ManPrefers = new int[Pairs][Pairs];
		int[][] WomanPrefers = new int[Pairs][Pairs];
		
		int[][] scoreMatrix = new int[slSize][tlSize];
		Element[][] elementMatrix = new Element[slSize][tlSize];
		
		double score = 0.0;
		
		//create score matrix for all possible word pairings
		for(int slIndex = 0; slIndex<slSize; slIndex++) 
			for(int tlIndex=0; tlIndex<tlSize; tlIndex++)
			{				
				int tmpScore = 0;
				Element sEl = sl.getElement(slIndex);
				
				String sTag = "";
				String sLemma = "";
				
				if(sEl instanceof Word) 
				{
					tmpScore = ((Word)sEl).compareTo((Word) tl.getElement(tlIndex), sPhrase.getType(), tesINSTANCE.TLtagger, tesINSTANCE.wWordLemma, tesINSTANCE.wWordPoS, tesINSTANCE.TLchunker);
					sLemma = ((Word)sEl).getLemma();
					sTag = ((Word)sEl).getTag().toLowerCase();
					elementMatrix[slIndex][tlIndex] = sEl.clone();
				}
				else if(sEl instanceof DisjunctiveWord) 
				{
					DisjunctiveWord.ComparisonResult cr = ((DisjunctiveWord)sEl).compareTo((Word) tl.getElement(tlIndex), sPhrase.getType(), tesINSTANCE.TLtagger, tesINSTANCE.wWordLemma, tesINSTANCE.wWordPoS, tesINSTANCE.TLchunker);
					tmpScore = cr.score;
					elementMatrix[slIndex][tlIndex] = cr.bestWord;
					
					try{
						sLemma = ((DisjunctiveWord)cr.bestWord).getLemma();
						sTag = ((DisjunctiveWord)cr.bestWord).getTag().toLowerCase();
						if(sTag.contains(" ")) sTag = sTag.split(" ")[0];
					}
					catch(java.lang.ClassCastException e)
					{
						sLemma = ((Word)cr.bestWord).getLemma();
						sTag = ((Word)cr.bestWord).getTag().toLowerCase();						
					}
					
				}
				
				//Don't pair word that should be thrown away with PAD
				if((slThrowAway.contains(","+sTag+",") && ((Word)tl.getElement(tlIndex)).getLemma().compareTo("PAD") == 0) 
						|| (slThrowAway.contains(","+((Word)tl.getElement(tlIndex)).getTag().toLowerCase()+",") && sLemma.compareTo("PAD") == 0)) tmpScore = (int)(100.0*tesINSTANCE.wWordPoS);
							
				scoreMatrix[slIndex][tlIndex] = tmpScore;
			}
		
		// create stable marriage matrices for each source word
		for (int slIndex = 0; slIndex < slSize; slIndex++){			
			HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
			for (int tlIndex = 0; tlIndex < tlSize; tlIndex++){				
				map.put(tlIndex, scoreMatrix[slIndex][tlIndex]);
			}
			LinkedHashMap<Integer, Integer> newMap = sortHashMapByValuesD(map);
			int index = 0;
			for (Integer key : newMap.keySet()) {
				ManPrefers[slIndex][index] = key;
				index++;
			}
		}
		// create stable marriage matrices for each target word
		for (int tlIndex = 0; tlIndex < tlSize; tlIndex++)
		{			
			HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
			for (int slIndex = 0; slIndex < slSize; slIndex++){				
				map.put(slIndex, scoreMatrix[slIndex][tlIndex]);
			}
			LinkedHashMap<Integer, Integer> newMap = sortHashMapByValuesD(map);
			int index = 0;
			for (Integer key : newMap.keySet()) {
				WomanPrefers[tlIndex][index] = key;
				index++;
			}
		}
		
		// initialize all men and women to be unengaged
		int i;
		int[] ManIsEngagedTo = new int[Pairs];
		int[] WomanIsEngagedTo = new int[Pairs];
		int[] ProposalRank = new int[Pairs];				
		for (i = 0; i < Pairs; i++)
		{
			ManIsEngagedTo[i] = -1;
			WomanIsEngagedTo[i] = -1;
			ProposalRank[i] = 0;
		}

		// each man goes, in turn, proposing to the most
		// preferred women she hasn't already proposed to
		boolean EveryoneEngaged = false; 
		while (!EveryoneEngaged)
		{
			EveryoneEngaged = true;
			for (int ThisMan = 0; ThisMan < Pairs; ThisMan++){
				// if this man is engaged, he won't
				// make any proposal
				if (ManIsEngagedTo[ThisMan] == -1){
					EveryoneEngaged = false;
					// find the woman to propose to
					ChosenWoman = ManPrefers[ThisMan][ProposalRank[ThisMan]];
					// find for this man a woman who has not proposed to
					ProposalRank[ThisMan]++;
					if (WomanIsEngagedTo[ChosenWoman] != -1){
						// if this woman is engaged, see if the man
						// he is proposing to is preferred to her
						// current mate
						boolean ManFound = false;
						boolean SwitchMen = false;							
						for (i = 0; i < Pairs; i++){
							if (ThisMan == WomanPrefers[ChosenWoman][i]){
								ManFound = true;
								SwitchMen = true;
								break;
							}
							if (WomanIsEngagedTo[ChosenWoman] == WomanPrefers[ChosenWoman][i]){
								ManFound = true;
								SwitchMen = false;
								break;
							}
						}

						if (!ManFound){
							System.err.println("Internal error. Source element "
									+ "not found in target preference ranking. "
									+ "Source element is " + ThisMan + ". "
									+ "Target element is " + ChosenWoman + ".");
							// An inconsistent ranking yields null, which calculateScore turns into
							// 0.0.
							return null;
						}

						if (SwitchMen){
							ManIsEngagedTo[WomanIsEngagedTo[ChosenWoman]] = -1;
							// The man on the woman with the less
							// priority is made available.
							WomanIsEngagedTo[ChosenWoman] = ThisMan;
							ManIsEngagedTo[ThisMan] = ChosenWoman;
						}
					}else{
						WomanIsEngagedTo[ChosenWoman] = ThisMan;
						ManIsEngagedTo[ThisMan] = ChosenWoman;
					}
				}
			}
		}
	
		for(i = 0; i<Pairs; i++) score += scoreMatrix[i][ManIsEngagedTo[i]];		
		
		score = score/(double)Pairs;
		
		// The result carries both the padded target phrase, used for storing, and the original
		// candidate, used only in log messages.
		return new MarriageResult(score, tl, currentFreq, WomanIsEngagedTo, elementMatrix, tPhrase);
		
	}
	
	/**
	 * Applies the three-argument marriage's band and frequency rules to a precomputed result. The
	 * merge loop calls it in candidate order, so the best fields change in the same sequence as in
	 * serial mode.
	 */
	public double calculateScore(MarriageResult marResult)
	{
		if(marResult!=null){
			double scoreRatio = marResult.getScore()/bestScore;
			
			if((scoreRatio-thrhldLow)>=0 && (scoreRatio-thrhldUp) <= zero)
			{
				if(marResult.getCurrentFreq() >= (FREQRATIO*bestFreq)) 
				{
					try{
						sbLog.append("\t\tBecause of the frequency ("+marResult.getCurrentFreq()+") the corpus phrase '"+marResult.gettPhrase()+"' will be used as a basis instead of the previous: '"+bestPhrase.get(0)+"' ("+bestFreq+")\n");
					}
					catch(java.lang.ArrayIndexOutOfBoundsException e)
					{
						sbLog.append("\t\tBeacause of the score ("+marResult.getScore()+") the corpus phrase '"+marResult.gettPhrase()+"' will be used as a basis.\n");
					}
					refreshResults(marResult.getScore(), marResult.getTl(), marResult.getCurrentFreq(), marResult.getWIET(), marResult.getElementMatrix());
				}
				else if(bestFreq >= FREQRATIO*marResult.getCurrentFreq()){						
					// the previous best is far more frequent: keep it
				}
				else if(bestScore < marResult.getScore())
				{
					sbLog.append("\t\tFrequencies are close, but because of the score ("+marResult.getScore()+") the corpus phrase '"+marResult.gettPhrase()+"' will be used as a basis instead of the previous: '"+bestPhrase.get(0)+"' ("+bestScore+")\n");																	
					refreshResults(marResult.getScore(), marResult.getTl(), marResult.getCurrentFreq(), marResult.getWIET(), marResult.getElementMatrix());										
				}			
				else if(marResult.getScore() == bestScore)
				{						
					if(marResult.getCurrentFreq() > bestFreq)
					{
						sbLog.append("\t\tScores are equal, but because of the frequency ("+marResult.getCurrentFreq()+") the corpus phrase '"+marResult.gettPhrase()+"' will be used as a basis instead of the previous: '"+bestPhrase.get(0)+"' ("+bestFreq+")\n");							
						refreshResults(marResult.getScore(), marResult.getTl(), marResult.getCurrentFreq(), marResult.getWIET(), marResult.getElementMatrix());										
					}
					else if(marResult.getCurrentFreq() >= bestFreq)
					{
						boolean add = true;
						for(int i=0; i<bestAlignments.size(); i++)
						{
							int[] stored = bestAlignments.get(i);
									
							if(Arrays.equals(stored, marResult.getWIET()))
							{
								add = false;
								break;
							}
						}
						if(add)
						{
							bestPhrase.add(marResult.getTl());
							bestAlignments.add(marResult.getWIET());
						}
					}
				}
			}
			else if((scoreRatio-thrhldUp) > zero) 
			{
				try{
						sbLog.append("\t\tBecause of the score ("+marResult.getScore()+") the corpus phrase '"+marResult.getTl()+"' will be used as a basis instead of the previous: '"+bestPhrase.get(0)+"' ("+bestScore+")\n");
				}
				catch(java.lang.ArrayIndexOutOfBoundsException e)
				{
					sbLog.append("\t\tBecause of the score  ("+marResult.getScore()+") the corpus phrase '"+marResult.getTl()+"' will be used as a basis.\n");
				}
				refreshResults(marResult.getScore(), marResult.getTl(), marResult.getCurrentFreq(), marResult.getWIET(), marResult.getElementMatrix());
			}
			
			return marResult.getScore();
		}
			
		// A null result scores 0.0 and changes nothing.
		return 0.0;
		
	}
	
	/**
	 * Entry point: resets per-call output, builds a flattened working phrase, scores every
	 * candidate, then rebuilds one phrase per stored best alignment. It returns this so callers
	 * can read newPhrases.
	 */
	public StableMarriage marriage(Phrase initphr, Vector<Object[]> cPhrases, double thresLow, double thresUp)
	{  
		// Only the output and log are reset; the best-candidate fields persist, so a reused
		// instance compares new candidates against the previous call's best.
		newPhrases.clear();
		sbLog = new StringBuffer();	

		thrhldLow = thresLow;
		thrhldUp = thresUp;

		// Multi-words are split into their elements so each word can be paired on its own in the
		// matching.
		Phrase phr = new Phrase(initphr.getId(), initphr.getIndex(), initphr.getClauseID(), initphr.getType());
		
		//Keep Word, DisjunctiveWords and separate MultiWord
		for(Element el: initphr.getElements())
		{
			if(el instanceof Word) phr.addToVector(el);				
			else if(el instanceof DisjunctiveWord) phr.addToVector(el);				
			else if(el instanceof MultiWord) 
			{
				for(Element wrd : ((MultiWord)el).getElements()) 
				{
					phr.addToVector(wrd);				
				}
			}
		}
		
		double prevScore = 0;
		
		// The config flag chooses the mode; a config parse error falls back to parallel.
		if (useParallelMode())
		{
			System.out.println("*** PARALLEL MODE ENABLED ***");
			System.out.println("# threads = " + getNumThreads());
			
			
			ExecutorService ThreadPool = Executors.newFixedThreadPool(getNumThreads());
			
			List<Future<MarriageResult>> allThreads = new ArrayList<Future<MarriageResult>>();
			
			int nr_obj = 0;
			//Splitting marriage execution to threads
			for(Object[] cObj : cPhrases)
			{
				// One task per candidate; futures are kept in submission order, so index i matches
				// cPhrases index i.
				ThreadMarriage tm = new ThreadMarriage(phr, cObj, cPhrases, this, nr_obj);
				allThreads.add(ThreadPool.submit(tm));
				nr_obj++;
			}
			
			/*Merging threads*/
			try {
				
				// get() blocks until task i finishes, so results are applied strictly in candidate
				// order even if later tasks end first.
				for(int i = 0; i<nr_obj; i++)
				{					
					// count+1 for candidate i, the Phrase-style frequency, even for string
					// candidates.
					int nextFreq = ((Integer) cPhrases.get(i)[1]).intValue() + 1;
					
					prevScore = calculateScore(allThreads.get(i).get());
									
					// Stops once the latest score reaches 100*thrhldLow and the best is 10x more
					// frequent. With thrhldLow 0.8, a score of 80, bestFreq 100 and a count of 9
					// (nextFreq 10), 100 >= 100 stops the loop, and unfinished tasks are
					// cancelled.
					if(prevScore >= (100.0*thrhldLow) && bestFreq >= FREQRATIO*nextFreq) 
					{						
						for(Future<MarriageResult> fut : allThreads)
						{
							if(!fut.isDone()) fut.cancel(true);
						}
						
						ThreadPool.shutdownNow();
						allThreads.clear();
						break;
					}
					else allThreads.get(i).get().clear();
				}
			} 
			catch (InterruptedException e) {
				// Restores the interrupt flag after the wait is interrupted.
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
			catch(ExecutionException e)
			{
				Throwable cause = e.getCause();
				e.printStackTrace();
			}								
			
			// After a normal end of the loop the pool is shut down without cancelling anything.
			if(!ThreadPool.isShutdown()) ThreadPool.shutdown();											
			
		}
		else
		{
			System.out.println("*** SERIAL MODE ***");
			//Reading through tl phrases
			for(Object[] cObj : cPhrases)
			{
				try {
					
					int nextFreq = ((Integer) cObj[1]).intValue() + 1;				
					
					// The serial path applies each result at once and uses the same stopping rule.
					prevScore = marriage(phr, cObj, cPhrases);
					
					if(prevScore >= (100.0*thrhldLow) && bestFreq >= FREQRATIO*nextFreq)
					{
						break;
					}
					
				} catch (ResourcesParseException e) {
					e.printStackTrace();				
				}
			}
		}
		
		/*POST EVALUATION and CREATION OF NEW PHRASES*/
		for(int i=0; i<bestPhrase.size(); i++)
		{
			// One new phrase is built per stored alignment; there are several only after
			// score-and-frequency ties.
			Phrase cPhr = bestPhrase.get(i);
			// align[j] is the source index paired with target position j, so walking j in order
			// arranges source words in the corpus phrase's word order.
			int[] align = bestAlignments.get(i);			
			
			Phrase newPhr = new Phrase(phr.getId(), phr.getIndex(), phr.getClauseID(), phr.getType());			
			
			for(int j=0; j<align.length; j++)
			{
				Element wrd = null;								
				try{
					// Without useTlCorp the element is taken from the unpadded phr at align[j].
					// With it, the element comes from replaceDisjWords, which reflects the first
					// stored alignment, and a source PAD becomes null.
					if(!tesINSTANCE.useTlCorp) wrd = phr.getElement(align[j]);
					else 
					{			
						wrd = replaceDisjWords.get(j);
						if(wrd instanceof DisjunctiveWord) 
						{
							try{
								wrd = selectAlternative((DisjunctiveWord)wrd, cPhrases);
							}
							catch(Exception ex){}
						}
						else if(wrd instanceof Word && ((Word)wrd).getTag().compareTo("PAD") == 0) wrd = null;
					}
				}
				catch(java.lang.ArrayIndexOutOfBoundsException e)
				{
					// An out-of-range position leaves no source element for this slot.
					wrd = null;						
				}
				
				if(wrd!=null) 
				{
					String sTag = "";
					String sLemma = "";
					
					if(wrd instanceof Word) 
					{
						((Word)wrd).setPhraseID(newPhr.getId());
						sTag = ((Word)wrd).getTag().toLowerCase();
						sLemma = ((Word)wrd).getLemma().toLowerCase();
					}
					else if(wrd instanceof DisjunctiveWord) 
					{
						((DisjunctiveWord)wrd).setPhraseID(newPhr.getId());
						sTag = ((DisjunctiveWord)wrd).getTag().toLowerCase().split(" ")[0];
						sLemma = ((DisjunctiveWord)wrd).getLemma().toLowerCase().split(" ")[0];
					}
					
					// The element is kept unless its lemma is one of "the", "a" or "an" and its
					// tag differs from the target word's tag.
					if(!tlKeep.contains(","+sLemma+",") || sTag.compareToIgnoreCase(((Word)cPhr.getElement(j)).getTag()) == 0)
					{
						// A source word facing a target PAD is inserted at its own source position
						// align[j], or appended when that position is out of range.
						if(((Word)cPhr.getElement(j)).getTag().compareToIgnoreCase("pad") == 0) 
						{
							try{
								newPhr.addToVector(wrd,align[j]);
							}
							catch(java.lang.ArrayIndexOutOfBoundsException e)
							{
								newPhr.addToVector(wrd);
							}
						}					
						
						else 
						{
							// A disjunctive element is resolved to one alternative, falling back
							// to its first alternative when selectAlternative throws.
							if(wrd instanceof DisjunctiveWord) 
							{
								Element newEl = null;
								try{
									newEl = selectAlternative((DisjunctiveWord)wrd, cPhrases);
								}
								catch(Exception ex)
								{ 
									newEl = ((DisjunctiveWord)wrd).getElement(0);
								}
								wrd = newEl.clone();
							}
							newPhr.addToVector(wrd);
						}
						// By this point a DisjunctiveWord reaches the second branch only from the
						// PAD path above, because the other path has already replaced it with a
						// resolved clone.
						if(wrd instanceof Word) 
						{
							if(((Word)wrd).isHead()) newPhr.setHead(wrd);
							if(((Word)wrd).isfHead()) newPhr.setfHead(wrd);
						}
						else if(wrd instanceof DisjunctiveWord)
						{
							Element newEl = null;
							try{
								newEl = selectAlternative((DisjunctiveWord)wrd, cPhrases);
							}																
							catch(Exception ex)
							{ 
								newEl = ((DisjunctiveWord)wrd).getElement(0);
							}
							
							if(((DisjunctiveWord)wrd).isHead()) newPhr.setHead(newEl);
							if(((DisjunctiveWord)wrd).isfHead()) newPhr.setfHead(newEl);
						}
						else if(wrd instanceof MultiWord) 
						{
							if(((MultiWord)wrd).isHead()) newPhr.setHead(wrd);
							if(((MultiWord)wrd).isfHead()) newPhr.setfHead(wrd);
						}
					}
				}
				else if(tlKeep.contains(","+((Word)cPhr.getElement(j)).getLemma().toLowerCase()+","))
				{
					((Word)cPhr.getElement(j)).setPhraseID(newPhr.getId());
					((Word)cPhr.getElement(j)).setClauseID(newPhr.getClauseID());
					// When no source element fills the slot but the target word is "the", "a" or
					// "an", the corpus word itself is copied in with this phrase's ids.
					newPhr.addToVector((Word)cPhr.getElement(j));
				}
			}
			newPhrases.add(newPhr);
		}
		
		return this;
	}
	
	/**
	 * Scans candidates in order and returns the first alternative whose lemma appears as a token
	 * "lemma(" in a candidate string. Since topFreq starts at 0, the first match returns at once.
	 * A non-string candidate throws ClassCastException, which every caller catches.
	 */
	public Element selectAlternative(DisjunctiveWord dw, Vector<Object[]> cPhrases) throws IllegalArgumentException, IOException, ResourcesParseException
	{		
		int topFreq = 0;
		Element top = null;
		
		for(Object[] obj: cPhrases)
		{			
			for(Element el: dw.getElements())
			{
				String sEl = el.toLemmaString();
				
				if(((String) obj[0]).contains(" "+sEl+"(") || ((String) obj[0]).startsWith(sEl+"("))
				{
					Integer freq = ((Integer) obj[1])+1;
					
					if(freq > topFreq) 
					{
						top = el;
						topFreq = freq;
						System.out.println("Disambiguating word based on TL model phrases: "+dw+" --> "+top);
						return top;							
					}
				}
			}			
		}
		if(top == null)
		{
			// With no match in the candidates, the target language's lemma frequency resource
			// picks the alternative.
			top = Resources.getLemmaFreq(tesINSTANCE.tLang).selectAlternative(dw);
		}
		
		return top;
	}

	/**
	 * Replaces the best with a single candidate. replaceDisjWords[i] becomes
	 * elementMatrix[WIET[i]][i], the source element paired with target i; cells whose index is out
	 * of range are skipped.
	 */
	private void refreshResults(double score, Phrase tl, int currentFreq, int[] WIET, Element[][] elementMatrix)
	{
		bestScore = score;
		bestPhrase.clear();						
		bestPhrase.add(tl);
		bestFreq = currentFreq;					
		bestAlignments.clear();
		bestAlignments.add(WIET);
		replaceDisjWords.clear();
		for(int i=0; i<WIET.length; i++)
		{
			try{
				replaceDisjWords.add(elementMatrix[WIET[i]][i]);
			}
			catch(java.lang.ArrayIndexOutOfBoundsException e)
			{}
		}
	}
	
	/**
	 * Sorts the values in descending order, then for each value takes the smallest remaining key
	 * with that value. This empties passedMap as a side effect: {0:40,1:70,2:40} gives keys 1, 0,
	 * 2.
	 */
	private LinkedHashMap<Integer, Integer> sortHashMapByValuesD(HashMap<Integer, Integer> passedMap) 
	{
		List<Integer> mapKeys = new ArrayList<Integer>(passedMap.keySet());
		List<Integer> mapValues = new ArrayList<Integer>(passedMap.values());
		Collections.sort(mapValues, Collections.reverseOrder());
		Collections.sort(mapKeys);

		LinkedHashMap<Integer, Integer> sortedMap = new LinkedHashMap<Integer, Integer>();

		Iterator<Integer> valueIt = mapValues.iterator();
		while (valueIt.hasNext()) 
		{
			Integer val = valueIt.next();
			Iterator<Integer> keyIt = mapKeys.iterator();

			while (keyIt.hasNext()) 
			{
				Integer key = keyIt.next();
				Integer comp1 = passedMap.get(key);

				if (comp1.equals(val)) 
				{
					keyIt.remove();
					passedMap.remove(key);
					sortedMap.put(key, val);						
					break;
				}
			}
		}
		// Clears the local lists; sortedMap alone is returned.
		mapKeys.clear();
		mapValues.clear();
		return sortedMap;
	}
	
	private boolean useParallelMode() 
	{
		boolean parMode;
		
		try {
			parMode = GlobalConfigFile.getInstance().useSentParall(null, null);
		} catch (ResourcesParseException e) {
			// A config parse error enables parallel mode.
			parMode = Boolean.TRUE;
			e.printStackTrace();
		}
		
		return parMode;        
	}
	
	private int getNumThreads()
	{
		int threads;
		
		try {
			threads = GlobalConfigFile.getInstance().getNumThreads(null, null);
		} catch (ResourcesParseException e) {
			// A config parse error falls back to 4 threads.
			threads = 4;
			e.printStackTrace();
		}
		
		return threads;
	}
	
}
