/*
 * Rebuilds sentence, clause and phrase trees so that each phrase takes the word order and wording
 * of matching target-language corpus phrases. Sentences and clauses are walked recursively, and
 * each phrase is handed to reorder(Phrase) or reorderToDisjunctive(Phrase). Those methods expand
 * the phrase into its alternatives, fetch corpus phrases for each one through retrieveRelevantTL,
 * align them with StableMarriage, and keep the winners by score ratio and then corpus frequency.
 * The disjunctive variants return every combination of alternatives instead of a single choice.
 * phraseMap is the corpus cache shared by all phrase methods, and both phrase methods clear it
 * when they start.
 */
package ilsp.components;

import iai.resources.GlobalConfigFile;
import iai.resources.Resources;

import ilsp.components.monoCorpus.IndexCorpus;
import ilsp.core.Clause;
import ilsp.core.DisjunctivePhrase;
import ilsp.core.DisjunctiveSentence;
import ilsp.core.DisjunctiveWord;
import ilsp.core.Element;
import ilsp.core.MultiWord;
import ilsp.core.Phrase;
import ilsp.core.Sentence;
import ilsp.core.Word;

import java.util.HashMap;
import java.util.Vector;

/** 
 * 
 * Class that retrieves the phrases from the target language corpus and tries to match them with the source language phrases 
 */


public class WordReordering
{
	/**
	 * Cache of corpus lookups, keyed by a phrase's head/tag string; each Object[] entry carries
	 * the corpus phrase's frequency as an Integer at index 1.
	 */
	HashMap<String, Vector<Object[]>> phraseMap = new HashMap<String, Vector<Object[]>>();
    /**
     * Results of reorderFull keyed by lemma string; nothing in this class ever clears it, so
     * entries last as long as the instance.
     */
    HashMap<String, Phrase> exactPhraseMap = new HashMap<String, Phrase>();
	
	private TranslationEquivalentSelection tesINSTANCE;
	//value of 0 but setting a small threshold (10^-15)
	private final static double zero = Math.pow(10, -15); 
	 	/**
	 	 * When true, reorder(Phrase) prints the StableMarriage log after each alternative that has
	 	 * corpus matches.
	 	 */
	 	boolean bPrintLog =true;
	/**
	 * How many times larger one corpus frequency must be than the other for frequency alone to
	 * decide between translations; the constructor fixes it at 10.
	 */
	private final double FREQRATIO;
			
	   /** 
    * Class WordReordering constructor.  
    */
		public WordReordering( TranslationEquivalentSelection tes)
		{
			tesINSTANCE = tes;
			FREQRATIO = 10;
		}
		
		/**
		 * Only Sentence members are reordered and kept; members of any other type are left out of
		 * the new disjunctive sentence.
		 */
		public DisjunctiveSentence reorder(DisjunctiveSentence dsent)
		{
			DisjunctiveSentence newdSent = new DisjunctiveSentence(dsent.getId(),dsent.getIndex());
			for (Element el:dsent.getElements()) {
				if (el instanceof Sentence) {
					newdSent.addToVector(reorder((Sentence)el));
				}
			}
			
			return newdSent;
		}
		
		/**
		 * Copies clauses and phrases in reordered form and words as they are; elements of any
		 * other type are not carried into the result.
		 */
		public Sentence reorder(Sentence sent)
		{
			
			Sentence newSent = new Sentence(sent.getId(),sent.getIndex(),"");
			for (Element el:sent.getElements()) {
				if (el instanceof Clause) {
					newSent.addToVector(reorder((Clause)el));
				} else if (el instanceof Phrase) {
					// Only the first candidate returned for the phrase is used here, so a sentence
					// keeps a single reading.
					newSent.addToVector(reorder((Phrase)el).get(0));
				} else if (el instanceof Word) {
					newSent.addToVector(el);
				}
			}
			
			return newSent;
		}
		
		/**
		 * Builds every combination of the alternatives produced for each element. For example, if
		 * the first element yields 2 options and the second yields 3, the result holds 2×3 = 6
		 * sentences.
		 */
		public DisjunctiveSentence reorderToDisjunctive(Sentence sent)
		{
			DisjunctiveSentence newdSent = new DisjunctiveSentence(sent.getId(), sent.getIndex());

			for (Element e:sent.getElements()) {
				Vector<Element> elVector = new Vector<Element>();
				if (e instanceof Clause) {
					elVector.addAll(reorderToDisjunctive((Clause)e));
				} else if (e instanceof Phrase) {
					elVector.addAll(reorderToDisjunctive((Phrase)e));
				} else if (e instanceof Word) {
					elVector.add(e);
				} else if (e instanceof DisjunctiveWord) {
					elVector.addAll(((DisjunctiveWord)e).getElements());
				}
				// The first element that yields options seeds one sentence per option; an element
				// that yields nothing leaves the set as it is.
				if (newdSent.size()==0) {
					for (Element el:elVector) {
						Sentence newSent = new Sentence(sent.getId(), sent.getIndex(),"");
						newSent.addToVector(el);
						newdSent.addToVector(newSent);
					}
				} else if (!elVector.isEmpty()) {
					// The current sentences are copied aside and the set is emptied so that each
					// old sentence can be extended by every option of this element.
					Vector<Element> tmp = new Vector<Element>();
					tmp.addAll(newdSent.getElements());
					newdSent.removeElements();
					for (Element sentEl:tmp) {
						for (Element el:elVector) {
							// Each option gets a clone, so extending one combination does not
							// change the others that share the same prefix.
							Sentence newSent = ((Sentence)sentEl).clone();
							newSent.addToVector(el);
							newdSent.addToVector(newSent);
						}
					}
				}
			}
			return newdSent;
		}

		
		
		/**
		 * Works like reorder(Sentence), and also resolves disjunctive words inside the clause.
		 */
		public Clause reorder(Clause initCl)
		{
			Clause cl = new Clause(initCl.getId(),initCl.getIndex(), initCl.getType());
			for (Element el:initCl.getElements()) {
				if (el instanceof Clause) {
					cl.addToVector(reorder((Clause)el));
				} else if (el instanceof Phrase) {
					cl.addToVector(reorder((Phrase)el).get(0));
				} else if (el instanceof Word) {
					cl.addToVector(el);
				} else if (el instanceof DisjunctiveWord) {// pick the most frequent target language alternative
					// When corpus use is on, the alternative with the highest lemma frequency in
					// the target language is chosen. A MultiWord contributes its elements rather
					// than itself, and any other return type adds nothing.
					if (tesINSTANCE.useTlCorp) {
						try {
							Element mostFreqLemma = Resources.getLemmaFreq(tesINSTANCE.tLang).selectAlternative((DisjunctiveWord)el);
							if (mostFreqLemma instanceof Word) {
								cl.addToVector(mostFreqLemma);
							} else if (mostFreqLemma instanceof MultiWord) {
								cl.addToVector(((MultiWord)mostFreqLemma).getElements());
							}
						}
						catch(Exception e)
						{
							// If the frequency lookup fails for any reason, the unresolved
							// disjunctive word is kept.
							cl.addToVector(el);
						}
					} else {
						cl.addToVector(el);
					}
				} else if (el instanceof DisjunctivePhrase) {
					// Disjunctive phrases are only printed and are not added to the clause.
					System.out.println("dphrase:"+el.toLemmaString());
					
				}
			}
			return cl;
		}
		
		/**
		 * Returns the cross product of element options as separate clauses, in the same way as
		 * reorderToDisjunctive(Sentence); an empty clause gives an empty vector.
		 */
		public Vector<Element> reorderToDisjunctive(Clause initCl)
		{
			Vector<Element> clauseVector = new Vector<Element>();
			for (Element e:initCl.getElements()) {
				Vector<Element> elVector = new Vector<Element>();
				if (e instanceof Clause) {
					elVector.addAll(reorderToDisjunctive((Clause)e));
				} else if (e instanceof Phrase) {
					elVector.addAll(reorderToDisjunctive((Phrase)e));
				} else if (e instanceof Word) {
					elVector.add(e);
				} else if (e instanceof DisjunctiveWord) {
					elVector.addAll(((DisjunctiveWord)e).getElements());
				}
				if (clauseVector.size()==0) {
					for (Element el:elVector) {
						Clause newCl = new Clause(initCl.getId(), initCl.getIndex(), initCl.getType());
						newCl.addToVector(el);
						clauseVector.add(newCl);
					}
				} else if (!elVector.isEmpty()) {
					Vector<Element> tmp = new Vector<Element>();
					tmp.addAll(clauseVector);
					clauseVector.clear();
					for (Element clauseEl:tmp) {
						for (Element el:elVector) {
							Clause newCl = ((Clause)clauseEl).clone();
							newCl.addToVector(el);
							clauseVector.add(newCl);
						}
					}
				}
			}
			return clauseVector;
		}

		
		// results are cached per lemma string
		public Phrase reorderFull(Phrase phr)
		{
			if(exactPhraseMap.containsKey(phr.toLemmaString())) {
				return exactPhraseMap.get(phr.toLemmaString());
			}
			
			// This method does not clear phraseMap, so the lookup may be served by a cache entry
			// left from an earlier phrase call with the same head/tag string.
			Vector<Object[]> relevantPhrases =retrieveRelevantTL(phr);	
			if(relevantPhrases.size()>0){
				Phrase newPhrase = null;
				exactPhraseMap.put(phr.toLemmaString(), newPhrase);
				return newPhrase;
			}else{
				//if there are no relevant phrases, the phrase is kept as it is
				exactPhraseMap.put(phr.toLemmaString(), phr);
				return phr;
			}
		}
		
		//returns non disjunctive phrases	
		public Vector<Element> reorderToDisjunctive(Phrase phrase)
		{
			// Starting from an empty cache, the best score and frequency below are compared across
			// the alternatives of this one phrase only.
			phraseMap.clear();
		double bestScore=TranslationEquivalentSelection.MINSCORE;
		int bestFreq=1;
		
		
			Vector<Element> notFound = new Vector<Element>();			
			// Uses the full expansion, unlike reorder(Phrase), which expands heads only.
			DisjunctivePhrase dp = phrase.expand(tesINSTANCE.sLang,tesINSTANCE.tLang);
			
			DisjunctivePhrase result = new DisjunctivePhrase(dp.getId(), dp.getIndex());
			
			for(Element phr:dp.getElements()){
				Vector<Object[]> relevantPhrases =retrieveRelevantTL((Phrase)phr);			
				int sz = ((Phrase)phr).size();

				
				double wWordPoS=0;
				// If the weight cannot be read, the stack trace is printed and the weight stays 0.
				try{ wWordPoS = GlobalConfigFile.getInstance().getWWordPoS(tesINSTANCE.sLang, tesINSTANCE.tLang);}catch (Exception e) {e.printStackTrace();}
			
				// The thresholds bound the accepted score ratio. Example: a 3-word phrase with
				// weight 0.5 gives low = 2.5/3 ≈ 0.833 and up = 3/2.5 = 1.2. For one word and
				// weight 0, low is 0 and up is infinite under double division.
				double thrhldLow = (sz-1+wWordPoS)/sz;
				double thrhldUp = sz/(sz-1+wWordPoS);

				double scoreRatio;
				
				if(relevantPhrases.size()>0){
					
					StableMarriage sm = new StableMarriage(tesINSTANCE);	

					sm = sm.marriage((Phrase)phr, relevantPhrases,thrhldLow,thrhldUp);	
					if (!tesINSTANCE.useTlCorp) 
					{
						// Without the corpus, every phrase that StableMarriage produces is kept
						// and none are ranked.
						result.addToVector(sm.newPhrases);
					} 
					else
	{
						int phraseSize = sm.newPhrases.size();
						if(phraseSize>0){

							// Compares this alternative's best alignment score with the best one
							// kept so far, which starts at MINSCORE.
							scoreRatio = sm.bestScore / bestScore ;


							// The comparisons use the 1e-15 tolerance rather than 0, so a ratio
							// must reach at least low + 1e-15 and may reach up to up + 1e-15.
							// Ratios below the window fall through and change nothing.
							if( (scoreRatio-thrhldLow>=zero)&&(scoreRatio-thrhldUp<=zero) )//Normal and d-normal
							{//then freq ratio to select new

								System.out.println(phrase+"_"+phrase+" : Based on the score ratio we need to evaluate corpus phrase "
										+sm.bestPhrase.get(0) + "("+sm.bestFreq+") having scored "+sm.bestScore+" : ");
								// Example: previous frequency 3 and new frequency 30 gives 30 ≥
								// 10×3, so the new translation replaces the others. With a new
								// frequency of 5, neither side is ten times the other, so the
								// scores decide.
								if(sm.bestFreq>=FREQRATIO*bestFreq)
								{
									System.out.println("\t\tThe translation '"+sm.newPhrases.get(0) + "' will replace the previous translations " + (result.size()>0 ? result.getElement(0) : ""));
									bestScore=sm.bestScore;
									bestFreq=sm.bestFreq;
									result.clear();
									result.addToVector(sm.newPhrases);
								}
								//Then take the freq 
								else if(bestFreq>=FREQRATIO * sm.bestFreq)
								{
									System.out.println("\t\tBecause of the frequencies we will be keeping the previous translations" );
								}
								else 
								{
									System.out.println("\t\tThe frequencies are close (new "+sm.bestFreq+", prev "+bestFreq+") So the translation will be selected according to score");

									if (sm.bestScore>bestScore)
									{
										System.out.println("\t\tBecause of the scores, the new translation '" 
												+sm.newPhrases.get(0)+"' will replace the previous translations "+(result.size()>0 ? result.getElement(0) : ""));

										bestScore=sm.bestScore;
										bestFreq=sm.bestFreq;
										result.clear();
										result.addToVector(sm.newPhrases);
									}
									//if scores are equal, so take according to freq.
									else if (sm.bestScore==bestScore)
									{
										if (sm.bestFreq>bestFreq)
										{
											System.out.println("\t\tScores are equal, so because of the frequencies, the new translation '"
													+sm.newPhrases.get(0)+"' will replace the previous translations");;
											bestScore=sm.bestScore;
											bestFreq=sm.bestFreq;
											
											result.clear();
											
											result.addToVector(sm.newPhrases);
										}
										else if (sm.bestFreq<bestFreq)
										{System.out.println("\t\tScores are equal, so because of the frequencies, we will be keeping the previous translation '" 
												+result.getElement(0)+"'");}
										else{
											// equal scores and frequencies: add the new translation unless its lemmas are already present
											String lemma = sm.newPhrases.get(0).toLemmaString();
											// Lemma strings are compared case-insensitively, so a
											// translation that differs only in case is not added
											// twice.
											boolean bAdd = true;
											for (Element ele:result.getElements()) {
												if (lemma.compareToIgnoreCase(((Phrase)ele).toLemmaString()) == 0) {
													bAdd = false;
													break; 
												}
											}
											if (bAdd) {
												System.out.println("\t\tBoth scores and frequencies are equal, so we add the new translation '"
													+sm.newPhrases.get(0)+"' to the old ones");;
												result.addToVector(sm.newPhrases);
											}
										}
									}
									else
									{
										try{
										System.out.println("\t\tThe previous score is greater, so we will be keeping" +
												" the previous translation '" + result.getElement(0)+"'");
										}
										catch (ArrayIndexOutOfBoundsException e) {}
									}
								}
							}//end normal
							else if ((scoreRatio-thrhldUp>zero))//then rep
							{
								// A ratio above the window means the new alignment scores clearly
								// higher, so it replaces the others whatever the frequencies.
								System.out.println(phrase+" : Based on the score ratio we use corpus phrase "
										+sm.bestPhrase.get(0) + "("+sm.bestFreq+") having scored "+sm.bestScore+" : ");
								System.out.println("\t\tThe translation '"+sm.newPhrases.get(0) + "' will replace the previous translations " + (result.size()>0 ? result.getElement(0) : ""));
								bestScore=sm.bestScore;
								bestFreq=sm.bestFreq;
								result.clear();
								result.addToVector(sm.newPhrases);
							}

						}
					}

				}
				else{
					notFound.add(phr);
				}
			}
			
			// Selected translations are returned first. If none were kept, the alternatives with
			// no corpus match come next, unchanged. Failing both, all expanded alternatives are
			// returned.
			if(result.size()==0&&notFound.size()==0)
			{
			return dp.getElements();
			}
			else if(result.size()==0)
			{
			return notFound;
			}
			else
			{
			return result.getElements();
			}
		}		
		
		public Vector<Element> reorder(Phrase phrase)
		{
			// Same selection as reorderToDisjunctive(Phrase), with three differences: it expands
			// heads only, it may skip alternatives early, and it resolves disjunctive words when
			// no corpus match exists.
			phraseMap.clear();
		double bestScore=TranslationEquivalentSelection.MINSCORE;
		int bestFreq=1;
		
		
			Vector<Element> notFound = new Vector<Element>();			
			DisjunctivePhrase dp = phrase.expandHeads(tesINSTANCE.sLang,tesINSTANCE.tLang);
			
			DisjunctivePhrase result = new DisjunctivePhrase(dp.getId(), dp.getIndex());
			
			for(Element phr:dp.getElements()){
				Vector<Object[]> relevantPhrases =retrieveRelevantTL((Phrase)phr);			
				int sz = ((Phrase)phr).size();

				// The word/PoS weight comes from tesINSTANCE here, not from the global config
				// file.
				double thrhldLow = (sz-1+tesINSTANCE.wWordPoS)/sz;
				double thrhldUp = sz/(sz-1+tesINSTANCE.wWordPoS);

				double scoreRatio;
				
				if(relevantPhrases.size()>0){
					
					//skip this alternative if a good translation is already known and it is far more frequent
					if (bestScore>=(100*thrhldLow))
					{
						// Takes the frequency of the first retrieved corpus phrase plus one.
						// Example: bestFreq 50 and a first frequency of 3 give nextFreq 4, and 50
						// ≥ 40 skips this alternative without running StableMarriage.
						int nextFreq= ((Integer)relevantPhrases.get(0)[1])+1;
						if(bestFreq>=FREQRATIO * nextFreq)
						{
						continue;
						}
					}
					StableMarriage sm = new StableMarriage(tesINSTANCE);	

					sm = sm.marriage((Phrase)phr, relevantPhrases,thrhldLow,thrhldUp);	
					if (!tesINSTANCE.useTlCorp) 
					{
						result.addToVector(sm.newPhrases);
					} 
					else
	{
						int phraseSize = sm.newPhrases.size();
						if(phraseSize>0){

							// The selection below matches reorderToDisjunctive(Phrase). In the
							// equal-score case, the >= branch can only be reached when the
							// frequencies are equal, because > is tested first.
							scoreRatio = sm.bestScore / bestScore ;


							if( (scoreRatio-thrhldLow>=zero)&&(scoreRatio-thrhldUp<=zero) )//Normal and d-normal
							{//then freq ratio to select new

								System.out.println(phrase+" : Based on the score ratio we need to evaluate corpus phrase "
										+sm.bestPhrase.get(0) + "("+sm.bestFreq+") having scored "+sm.bestScore+" : ");
								if(sm.bestFreq>=FREQRATIO*bestFreq)
								{
									System.out.println("\t\tThe translation '"+sm.newPhrases.get(0) + "' will replace the previous translations");											
									bestScore=sm.bestScore;
									bestFreq=sm.bestFreq;
									result.clear();
									result.addToVector(sm.newPhrases);
								}
								//Then take the freq 
								else if(bestFreq>=FREQRATIO * sm.bestFreq)
								{
									System.out.println("\t\tBecause of the frequencies we will be keeping the previous translations" );
								}
								else 
								{
									System.out.println("\t\tThe frequencies are close (new "+sm.bestFreq+", prev "+bestFreq+") So the translation will be selected according to score");

									if (sm.bestScore>bestScore)
									{
										System.out.println("\t\tBecause of the scores, the new translation '" 
												+sm.newPhrases.get(0)+"' will replace the previous translations");

										bestScore=sm.bestScore;
										bestFreq=sm.bestFreq;
										result.clear();
										result.addToVector(sm.newPhrases);
									}
									//if scores are equal, so take according to freq.
									else if (sm.bestScore==bestScore)
									{
										if (sm.bestFreq>bestFreq)
										{
											System.out.println("\t\tScores are equal, so because of the frequencies, the new translation '"
													+sm.newPhrases.get(0)+"' will replace the previous translations");;
											bestScore=sm.bestScore;
											bestFreq=sm.bestFreq;
											
											result.clear();
											
											result.addToVector(sm.newPhrases);
										}
										else if (sm.bestFreq>=bestFreq)
										{
											// equal scores and frequencies: add the new translation unless its lemmas are already present
											String lemma = sm.newPhrases.get(0).toLemmaString();
											boolean bAdd = true;
											for (Element ele:result.getElements()) {
												if (lemma.compareToIgnoreCase(((Phrase)ele).toLemmaString()) == 0) {
													bAdd = false;
													break; 
												}
											}
											if (bAdd) {
												System.out.println("\t\tBoth scores and frequencies are equal, so we add the new translation '"
													+sm.newPhrases.get(0)+"' to the old ones");;
												result.addToVector(sm.newPhrases);
											}
										}
										else
										{System.out.println("\t\tScores are equal, so because of the frequencies, we will be keeping the previous translation '" 
												+result.getElement(0)+"'");}
									}
									else
									{
										try{
										System.out.println("\t\tThe previous score is greater, so we will be keeping" +
												" the previous translation '" + result.getElement(0)+"'");
										}
										catch (ArrayIndexOutOfBoundsException e) {}
									}
								}
							}//end normal
							else if ((scoreRatio-thrhldUp>zero))//then rep
							{
								System.out.println(phrase+" : Based on the score ratio we use corpus phrase "
										+sm.bestPhrase.get(0) + "("+sm.bestFreq+") having scored "+sm.bestScore+" : ");
								System.out.println("\t\tThe translation '"+sm.newPhrases.get(0) + "' will replace the previous translations");											
								bestScore=sm.bestScore;
								bestFreq=sm.bestFreq;
								result.clear();
								result.addToVector(sm.newPhrases);
							}

						}
					}

					if(bPrintLog)	{	
						System.out.print(sm.sbLog.toString());
					}

				}
				else{//loose order
					System.out.println("NOT ANY RELEVANT PHRASES");
					// With no corpus match, the phrase keeps its original order. Words are copied,
					// each disjunctive word is narrowed to one alternative, and head and fHead
					// marks are moved onto the chosen elements.
					Phrase newP = ((Phrase)phr).clone();
					newP.removeElements();
					for(Element el:((Phrase)phr).getElements()){
						if (el instanceof Word) {
							newP.addToVector(el);
							if (((Word)el).isHead()) {
								newP.setHead(el);
							}
							if (((Word)el).isfHead()) {
								newP.setfHead(el);
							}
						} else if (el instanceof DisjunctiveWord) {// pick the most frequent alternative, else the first one
							// The most frequent target lemma is preferred; if the lookup throws,
							// the exception is printed and the first alternative is used.
							Element newEl=null;
							try {
								newEl = Resources.getLemmaFreq(tesINSTANCE.tLang).selectAlternative((DisjunctiveWord)el);
							}
							catch(Exception e)
							{
								System.out.println(">>>>>>>> "+e);
								newEl = ((DisjunctiveWord)el).getElement(0);
							}
							newP.addToVector(newEl);
							
							if (((DisjunctiveWord)el).isHead()) {
								newP.setHead(newEl);
							}
							if (((DisjunctiveWord)el).isfHead()) {
								newP.setfHead(newEl);
							}
						}
					}
					notFound.add(newP);
				}
			}
			
			// When the expansion is empty, the empty notFound vector is returned.
			if (dp.size()>0) {
				if(result.size()==0&&notFound.size()==0)
				{
					// Every alternative was either skipped or produced no accepted translation, so
					// the first alternative is rebuilt in its original order as a fallback, in the
					// same way as the no-match case above.
					Phrase newP = ((Phrase)dp.getElement(0)).clone();
					newP.removeElements();
					for(Element el:((Phrase)dp.getElement(0)).getElements()){
						if (el instanceof Word) {
							newP.addToVector(el);
							if (((Word)el).isHead()) {
								newP.setHead(el);
							}
							if (((Word)el).isfHead()) {
								newP.setfHead(el);
							}
						} else if (el instanceof DisjunctiveWord) {// pick the most frequent alternative, else the first one
							Element newEl=null;
							try {
								newEl = Resources.getLemmaFreq(tesINSTANCE.tLang).selectAlternative((DisjunctiveWord)el);
							}
							catch(Exception e)
							{
								newEl = ((DisjunctiveWord)el).getElement(0);
							}
							newP.addToVector(newEl);
							
							if (((DisjunctiveWord)el).isHead()) {
								newP.setHead(newEl);
							}
							if (((DisjunctiveWord)el).isfHead()) {
								newP.setfHead(newEl);
							}
						}
					}
					notFound.add(newP);
					return notFound;
					}	
				else if(result.size()==0)
				{
			return notFound;
				}
				else
				{
			// Accepted translations take precedence over any alternatives that had no corpus
			// match.
			return result.getElements();
				}
			} else
			return notFound;
		}		
		
		/**
		 * Corpus phrases for the head/tag string of phr are fetched once per key; alternatives
		 * with the same heads and tags share one lookup.
		 */
		public Vector<Object[]> retrieveRelevantTL(Phrase phr) {
			//cache the retrieved phrases per head/tag string
			if(phraseMap.containsKey(phr.toHeadTagString())) {
				return phraseMap.get(phr.toHeadTagString());
			}				
			
			IndexCorpus TLcorpus = new IndexCorpus(phr);
			Vector<Object[]> result = TLcorpus.retrievePhrases(tesINSTANCE.tLang);			
			// A null result from the corpus is stored as an empty vector, so later calls with the
			// same key do not query the corpus again and callers can test size() directly.
			if(result == null) {
				result = new Vector<Object[]>();
			}
			phraseMap.put(phr.toHeadTagString(), result);
			
			return result;
		}
}
