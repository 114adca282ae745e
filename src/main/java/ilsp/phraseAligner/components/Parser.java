package ilsp.phraseAligner.components;

import iai.globals.Language;

import ilsp.core.Clause;
import ilsp.core.Element;
import ilsp.core.MultiWord;
import ilsp.core.Phrase;
import ilsp.core.Sentence;
import ilsp.core.VectorElement;
import ilsp.core.Word;
import ilsp.phraseAligner.core.Alignment;
import ilsp.phraseAligner.global.ElementIdCompare;
import ilsp.phraseAligner.global.PhraseCompare;
import ilsp.pmg.PMG;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The Parser class is used to construct the parsed SL sentence using  
 * alignment information. SL parsed sentence has the same number of 
 * phrases with Parallel TL parsed sentence
 *
 */

public class Parser extends PMG {

  
  /**
   * Constructor - initialize language pair.
   * 
   * @param slLang
   * @param tlLang
   */
  public Parser(Language slLang, Language tlLang) {
    super(slLang, tlLang);
  }
  
  private Sentence     slSentence     = null;
  private Sentence     tlSentence     = null;
  private AlignMap  alignMap          = null;
  private Sentence     parsedSentence = null;
  private AlignMap  P2PAlignMap    = null;
  private int          tempPhraseID;
  
  /**
   * Set parameters of SL & TL parsed sentences translations & 
   * Phrase-To-Word word alignments.
   */
  public void loadSentencePair(Sentence sl, Sentence tl, AlignMap map) {
    slSentence = sl;
    tlSentence = tl;
    alignMap   = map;
    
    // A fresh map lets one Parser be reused for another sentence pair; parseSlSentence must run
    // before the getters return results.
    parsedSentence = null;
    P2PAlignMap = new AlignMap();
  }
  
  /**
   * Return P2PAlignments.
   * 
   * @return 
   */
  public AlignMap getP2PAlignments() {
    return P2PAlignMap;
  }
  
  /**
   * Return SL parsed sentence.
   * 
   * @return parsedSentence
   */
  public Sentence getParsedSentence() {
    return parsedSentence;
  }
  
  /**
   * Parse the sentence of the SL language, using the corresponding
   * sentence as it is translated to the TL and the alignments between their 
   * words. 
   * 
   * @param isValidResult
   */
  public void parseSlSentence(boolean isValidResult) {
    // The seed is the highest id in the SL tree (words, phrases and clauses), so every phrase
    // created below gets an id above all of them.
    tempPhraseID = -1;
    getMaxId(slSentence);
    parsedSentence = (Sentence) createElement(tlSentence, P2PAlignMap);
        // Clauses keep their TL ids in createElement, so they are renumbered above everything now
        // in the parsed tree.
        tempPhraseID = -1;
        getMaxId(parsedSentence);
        
        // renumber clause IDs after the highest existing ID
        for (Element clause : parsedSentence.getClauses())
            clause.setId(++tempPhraseID);
        
    // order phrases by order algorithm
    order(parsedSentence, true);
    // The check ends the process when it fails.
    if(isValidResult)
      isValidParsedSentence();
  }

  /**
   * This needs parseSlSentence to have run first, so that parsedSentence is set.
   */
  public void reorderParsedSentence(){
    Reordering reordering = new Reordering();
    reordering.reorder(parsedSentence);
  }
  
  /**
   * Parse SL & TL sentence by creating the SL parsed sentence.
   * 
   * @param e
   * @param phraseToPhrase
   * @return SL parsed sentence
   */
  private Element createElement(Element e, AlignMap phraseToPhrase) {
  
    if (e instanceof Sentence) {
      Sentence parsedSentence = new Sentence(slSentence.getId());
      for (Element el : ((Sentence) e).getElements()) {
        Element retElement = createElement(el, phraseToPhrase);
        if (retElement != null)
          parsedSentence.addToVector(retElement);
      }
      return parsedSentence;
      
    } else if (e instanceof Clause) {
      Clause newClause = new Clause(((Clause)e).getId());
      for (Element el : ((Clause) e).getElements()) {
        Element retElement = createElement(el, phraseToPhrase);
        if (retElement != null)
          newClause.addToVector(retElement);
      }
      return newClause;
    } else if (e instanceof Phrase) {
    
      // Ids are handed out in TL traversal order, and the phrase type is copied from the TL
      // phrase.
      Phrase newPhrase = new Phrase(++tempPhraseID,
                                    ((Phrase)e).getType());

      // The new phrase is recorded against the TL phrase it came from.
      phraseToPhrase.insertAlignment(newPhrase, e);
      
      // For better results, get information from
      // source side as well.
      // If there are more than one source phrases
      // corresponding to the result phrase
      HashSet<Element> elementsSet = new HashSet<Element>();
      // SL words aligned to the TL phrase itself and to each of its elements are merged.
      // MultiWords are expanded to their parts, and the set keeps a word reached through several
      // TL elements only once.
      for (Element slElem : alignMap.getSourceElements(e)) {
        if (slElem instanceof Word) {
          elementsSet.add(slElem);
        } else if (slElem instanceof MultiWord) {
          elementsSet.addAll(((MultiWord) slElem).getElements());
        }
      }
      for (Element tlElemOfTlPhrase : ((Phrase)e).getElements()) {
        for (Element slElem : alignMap.getSourceElements(tlElemOfTlPhrase)) {
          if (slElem instanceof Word) {
            elementsSet.add(slElem);
          } else if (slElem instanceof MultiWord) {
            elementsSet.addAll(((MultiWord) slElem).getElements());
          }
        }
      }
      
      setHeadsfHeads(newPhrase, elementsSet);
      
      return newPhrase;
    } else if (e instanceof MultiWord) {
      
      // The process stops here, so the return below is never reached.
      System.out.print("\n"+e+"\nERROR@Parser@createElement The TL sentence contains MultiWord");
      System.exit(0);
      return null;
    }
    // An element outside any phrase maps to its first aligned SL element. When it has no alignment
    // it returns null and is left out of the parent.
    Vector<Element> slElems = alignMap.getSourceElements(e);
    if (slElems.size() == 0)
      return null;
    else
      return slElems.firstElement();
  }
  
  /**
   * Set heads and functioning heads to specified phrase candidates. 
   * 
   *
   * @param newPhrase
   * @param element
   */
  private void setHeadsfHeads(Phrase newPhrase, Element element) {
    // The element is wrapped in a set and must be a Word.
    HashSet<Element> set = new HashSet<Element>();
    set.add(element);
    setHeadsfHeads(newPhrase, set);
  }
  
  /**
   * Set heads and functioning heads to specified phrase candidates. 
   *  
   * @param newPhrase
   * @param elementsSet
   */
  private void setHeadsfHeads (Phrase newPhrase, HashSet<Element> elementsSet) {
  
    // Best head score so far and its word id. Both restart at zero on every call.
    int iHead = 0;
    int headID = 0;
    for (Element setEl : elementsSet) {
      
      // Every element must be a Word; a MultiWord here fails the cast.
      Word word = (Word) setEl;
      
      // The first word of an empty phrase has no earlier head to clear.
      if (newPhrase.size() == 0) {
        
        int isHead = super.isHead(newPhrase.getType(), word.getTag(),"SL");
        int isFHead = super.isFHead(newPhrase.getType(), word.getTag(),"SL");
        
        boolean bFH = (isFHead > 0) ? true : false;
        boolean bH = false;
        
        // Ties in head score are settled by word id, not by HashSet iteration order. Left priority
        // keeps the lower id and right priority keeps the higher id.
        if (isHead > iHead) {
          bH = true;
          iHead = isHead;
          headID = word.getId();
          word.setHead(bH);
          newPhrase.setHead(word);
        } else if ((isHead == iHead) && 
                   ((super.headPriorityLeft(newPhrase.getType(), "SL") && headID > word.getId()) ||
                    (!super.headPriorityLeft(newPhrase.getType(), "SL") && headID < word.getId()))) {
          bH = true;
          iHead = isHead;
          headID = word.getId();
          word.setHead(bH);
          newPhrase.setHead(word);
        }
        
        if (bFH) {
          word.setfHead(bFH);
          newPhrase.setfHead(word);
        }
        newPhrase.addToVector(word);
        continue;
      }
      
      int    isHead = super.isHead(newPhrase.getType(), word.getTag(),"SL");
      int    isFHead = super.isFHead(newPhrase.getType(), word.getTag(),"SL");
      boolean    bFH = (isFHead > 0) ? true : false;
      boolean    bH = false;
      
      if (isHead > iHead) {
        bH = true;
        iHead = isHead;
        headID = word.getId();
        word.setHead(bH);
        newPhrase.setHead(word);
        // A new head was chosen after earlier words were added, so they lose their head flag. The
        // new word is added after this loop, so it keeps its flag.
        for (Element wordTmp : newPhrase.getElements())
          ((Word)wordTmp).setHead(false);
      } else if ((isHead == iHead) && 
                   ((super.headPriorityLeft(newPhrase.getType(), "SL") && headID > word.getId()) ||
                    (!super.headPriorityLeft(newPhrase.getType(), "SL") && headID < word.getId()))) {
        bH = true;
        iHead = isHead;
        headID = word.getId();
        word.setHead(bH);
        newPhrase.setHead(word);
        for (Element wordTmp : newPhrase.getElements())
          ((Word)wordTmp).setHead(false);
      }
      
      if (bFH) {
        word.setfHead(bFH);
        newPhrase.setfHead(word);
      }
      newPhrase.addToVector(word);
    }
  }
  
  /**
   * Order phrases to their correct order.
   * 
   * @param parsedSlSent
   * @param addUnalignedWords
   */
  private void order(Sentence parsedSlSent, boolean addUnalignedWords) {
    
    // Sort inside each phrase
    for (Element e : parsedSlSent.getPhrases()) {
      Collections.sort(((Phrase) e).getElements(), new ElementIdCompare());
    }
    
    Vector<Element> elements = null;
    // With no clause the sentence's own elements are ordered; with one clause, that clause's
    // elements are.
    if (parsedSlSent.getClauses().size() <= 1) {
      if (parsedSlSent.getClauses().size() == 0)
        elements = parsedSlSent.getElements();
      else if(parsedSlSent.getClauses().size() == 1)
        elements = ((VectorElement)parsedSlSent.getClauses().firstElement()).getElements();
      
      // Sort words and phrases
      Collections.sort(elements, new PhraseCompare());
      
      // The empty phrases are placed by id after the sort.
      sortEmptyPhrases(elements);
      
      // Add unaligned words to parsed sentence
      if (addUnalignedWords) 
      for (Element sl : slSentence.getWords()) {
      
        // Check if source word is unaligned in order to find where to put it
        if(alignMap.getTargetElements(sl).size() == 0) {
          
          // An unaligned SL word goes before the first element that holds a larger id. Unaligned
          // words are added only here, and reorder passes false so they are not added twice.
          int index = indexOf (elements, sl);
          // Add the phrase to the result Vector
          elements.add(index, sl);
        }
      } 
    } else if (parsedSlSent.getClauses().size() > 1) {
      
      for (Element clause : parsedSlSent.getClauses()) {
        elements = ((Clause)clause).getElements();
        // Sort words and phrases
        Collections.sort(elements, new PhraseCompare());
        
        sortEmptyPhrases(elements);
      }
      // Add unaligned words to parsed sentence
      if (addUnalignedWords) {
        // Only plain Words are placed here; each goes into the clause that holds the next higher
        // word id.
        for (Element sl : slSentence.getWords()) {
          
          // Check if source word is unaligned in order to find where to put it
          if(sl instanceof Word && alignMap.getTargetElements(sl).size() == 0) {
            // find in which clause this word is existed
            Clause appropriateClause = helpGetClauseContainsElem(sl, parsedSlSent.getClauses());
            int index = indexOf (appropriateClause.getElements(), sl);
            // Add the phrase to the result Vector
            appropriateClause.getElements().add(index, sl);
          }
        }
      }
    }
  }
  
  // Check for empty phrases and sort them 
  private void sortEmptyPhrases(Vector<Element> elements){
    // Empty phrases are pulled out and put back one by one by id. Example: from [P3, w7, P9], an
    // empty P5 is inserted before P9, giving [P3, w7, P5, P9].
    Vector<Element> emptyPhrases = new Vector<Element>();
    {
      for (Element e : elements) {
        if (e instanceof Phrase
            && ((Phrase) e).getElements().size() == 0)
          emptyPhrases.add(e);
      }
      
      for (Element phrase : emptyPhrases) {
        elements.remove(phrase);
      }
      
      for (Element emptyPhrase : emptyPhrases) {
        boolean done = false;
        int lastIndex = 0;
        for (int i = 0; i < elements.size(); i++) {
          if (elements.get(i) instanceof Phrase) {
            lastIndex = i;
            if (elements.get(i).getId() > emptyPhrase.getId()) {
              done = true;
              elements.add(i, emptyPhrase);
              break;
            }
          } 
        }
        // If no phrase has a larger id, the empty phrase goes after the last phrase. If the list
        // holds no phrase at all, it goes at index 1; an empty list just gets it appended.
        if (!done && elements.size() > 0) {
          elements.add(lastIndex + 1, emptyPhrase);
        } else if (!done && elements.size() == 0) {
          elements.add(emptyPhrase);
        }
      }
    }
    
  }
  
  /**
   * Returns the index of the first element positioned after sl: a phrase with any part of larger
   * id, or another element with larger id. Returns size to append. Example: for [P{2,3}, P{6}] and
   * id 4, the result is 1.
   */
  private int indexOf (Vector<Element> elements, Element sl) {

    for (int i = 0; i < elements.size(); i++) {

      Element e = elements.get(i);
      if (e instanceof Phrase) {
        Phrase phrase = (Phrase) e;
        Iterator iterator = phrase.iterator();
        while (iterator.hasNext()) {
          Element phrasePart = (Element) iterator.next();
          if (phrasePart.getId() > sl.getId()) {
            return i;
          }
        }
      } else if (e.getId() > sl.getId()) {
        return i;
      }
    }

    return elements.size();
  }
  
  /**
   * Determine maximum ID among all phrases of the specified element.
   * 
   * @param element
   */
  private void getMaxId(Element element) {
    
    // The sentence id is left out. Words are leaves, and every other element is walked as a
    // VectorElement.
    if (!(element instanceof Sentence)) {
      
      if (element.getId() > tempPhraseID)
        tempPhraseID = element.getId();
    }
    if (!(element instanceof Word)) {
      
      for (Element e : ((VectorElement)element).getElements())
        getMaxId(e);
    }
  }

  // Check if parsed sentence has valid phrases and words according to aligned sl & tl sentences
  private void isValidParsedSentence() {

    // The parsed sentence must have one phrase per TL phrase.
    if (tlSentence.getPhrases().size() != 
        parsedSentence.getPhrases().size()) {
      System.out.print("\n"+slSentence);
      System.out.println("\n"+parsedSentence);
      System.out.print("\nERROR: NOT VALID SL PARSED SENTENCE(1)");
      System.exit(0);
    }
    
    // MultiWords count by their parts because createElement expands them into separate words.
    int counter = 0;
    for (Element slElement : slSentence.getWords()) {
      
      if (slElement instanceof MultiWord) {
        counter += ((MultiWord) slElement).getElements().size();
      } else {
        counter ++;
      }
    }
    
    if (counter != parsedSentence.getWords().size()) {
      System.out.print("\n"+slSentence);
      System.out.println("\n"+parsedSentence);
      System.out.println(counter + " " + parsedSentence.getWords().size());
      System.out.print("\nERROR: NOT VALID SL PARSED SENTENCE(2)");
      System.exit(0);
    }
    
  }
  
  private Clause helpGetClauseContainsElem(Element sl, Vector<Element> clauses) {
    if (clauses == null || clauses.size() == 0)
      return null;
    
    // Returns the first clause holding a word with a larger id. When none does, the element falls
    // after every word, such as final punctuation, and the last clause is used. Returns null only
    // when there are no clauses.
    for (Element clause : clauses)
      for (Word word : ((Clause) clause).getWordList())
        if (word.getId() > sl.getId())
          return (Clause)clause;
    
    // punctuation
    return (Clause) clauses.lastElement();
  }
  
  /**
   * <code>Reordering</code> class contains routines for ordering parsed 
   * sentence phrases and elements inside parsed sentence phrases. Sentence 
   * elements corrected get into right phrases and phrases in right place of parsed sentence.   
   *
   */
  private class Reordering {
    
    /**
     * Routine which does all the work to reorder parsed sentence.
     * 
     * @param sent
     */
    public void reorder(Sentence sent) {
      
      // The loop repeats until no disordered word is found. Each pass moves one word and then
      // re-sorts.
      Vector<Word> disorderedWords = getDisorderedWordsOf (sent); 
      Word disorderedWord = null;
      if ( disorderedWords.size() > 0) 
        disorderedWord = disorderedWords.firstElement();
      
      while (disorderedWord != null) {
          
        Printer.print("\nParsed Sentence:" + sent);
        Printer.print("\nReordering Word: [(" + disorderedWord.getId() + ")" + disorderedWord + "]");
        
        // there are four cases for disorded words:
        Phrase phraseWithDisorderedWord = helpGetPhraseContainsWord(disorderedWord, sent);
        // This is the first phrase holding an element with an id above the word, which is where
        // the word belongs by order.
        Phrase orderedPhrase = helpGetOrderPhrase(sent, disorderedWord);
        if (phraseWithDisorderedWord != null) {
   
          // The word is detached from its phrase first; all later cases re-add it somewhere else.
          removeWordFromPhrase(disorderedWord, phraseWithDisorderedWord);
          
         // Case 1: disordered word inside phrase to place where 
         // there is another phrase where it needs to be add
          if (helpIsInnerPartOfPhrase(sent, disorderedWord) && phraseWithDisorderedWord != orderedPhrase) {
              Printer.print(", [Word inside phrase]-->[Word inside other phrase]");
              addWordToPhrase(disorderedWord, orderedPhrase);
          // Case 2: disordered word inside phrase to place where 
          // there is a word out of phrase (like punctuation)
          } else if (phraseWithDisorderedWord != orderedPhrase){
            
            // check if disorder word is potential add to existence phrase or new to be added.
            // Check if there is phrase corresponding to disordered phrase
            int headCriterion = isHead (phraseWithDisorderedWord.getType(), disorderedWord.toTagString(),"SL");
            // A word that scores as a head for this phrase type gets a phrase of its own.
            // Otherwise it is left outside any phrase.
            if (headCriterion > 0) {
              // this word has to add to a new phrase
              Printer.print(", [Word inside phrase]-->[Word inside New Phrase]");
              addWordToSentence(disorderedWord, phraseWithDisorderedWord, true);
              
            } else {
              // this word has to add out of the phrase
              Printer.print(", [Word inside phrase]-->[Word outside Phrase]");
              addWordToSentence(disorderedWord, phraseWithDisorderedWord, false);
            }
            // Case 3: disordered word inside phrase to place where 
            // there is not a phrase where it needs to be add
          } else {
            Printer.print(", [Word inside phrase]-->[Word outside Phrase]");
            addWordToSentence(disorderedWord, phraseWithDisorderedWord, false);
          }
          // Case 4: disordered word is not within a phrase, it must be add to a phrase
        } else if (phraseWithDisorderedWord == null && orderedPhrase != null)  {
          Printer.print(", [Word outside phrase]-->[Word inside phrase]: " + orderedPhrase);
          removeWordFromSentence(disorderedWord, sent);
          addWordToPhrase(disorderedWord, orderedPhrase);
        } 
        
        // Re-sorts after each move without adding unaligned words again.
        Parser.this.order(sent, false);
        Printer.print("\nReordered Parsed Sentence:" + sent +"\n");
        Printer.print("\n");
        
        disorderedWord = null;
        disorderedWords = getDisorderedWordsOf (sent);
        if (disorderedWords.size() > 0) 
          disorderedWord = disorderedWords.firstElement();
      }
    }
    
    /**
     * Check parsed sentence if there is any words that needs to move inside or 
     * outside of a phrase according to first SL-TL alignments. Return all these 
     * words (Disordered Words) in a Vector data structure. 
     * 
     * @param parsedSent
     * @return Vector of disorderedWords
     */
    private Vector<Word> getDisorderedWordsOf (Sentence parsedSent) {
      Vector<Word> disorderesWords = new Vector<Word>();
      List<Word> parsedWords = parsedSent.getWordList();
      // Only interior positions are scanned, so a sentence with fewer than three words never
      // reports disorder. Example with ids 1,5,3: the next id 3 is above the previous 1, so word 5
      // is the one flagged.
      for (int i = 1; i < parsedWords.size() - 1; i++) {
        Word previousWord = parsedWords.get(i - 1);
        Word unparsedWord = parsedWords.get(i);
        Word nextWord = parsedWords.get(i + 1);
        // The first word is only compared with the second. This branch is exclusive, so a peak at
        // position 1 is not checked in the same pass.
        if (i == 1 && previousWord.getId() > unparsedWord.getId()) {
          Printer.detailedDebug("\nWrong Order(first) with word: ["
              + previousWord + "](" + previousWord.getId() + ")");
          disorderesWords.add(previousWord);
        } else if (previousWord.getId() < unparsedWord.getId()
            && unparsedWord.getId() > nextWord.getId()) {
          // At a local peak, the peak word is flagged unless the next word is smaller than the
          // previous one, in which case the next word is out of place. Example with ids 4,5,2:
          // word 2 is flagged.
          if (nextWord.getId() < previousWord.getId()) {
            Printer.detailedDebug("\nWrong Order(next) with word: ["
                + nextWord + "](" + nextWord.getId() + ")");
            disorderesWords.add(nextWord);
          } else {
            Printer.detailedDebug("\nWrong Order with word: ["
                + unparsedWord + "](" + unparsedWord.getId() + ")");
            disorderesWords.add(unparsedWord);
          }
        }
      }
      // Sorted by id so that reorder always handles the lowest out-of-place word first.
      Collections.sort(disorderesWords, new ElementIdCompare());
  
      Printer.detailedDebug("\nDisordered Words: " + disorderesWords.toString());
  
      return disorderesWords;
    }
  

    /**
     * Add word to specified phrase and correct the alignment of this word in specified order.
     * 
     * @param word
     * @param phrase
     */
    private void addWordToPhrase(Word word, Phrase phrase) {
      
      setHeadsfHeads(phrase, word);
      
      // The log info is taken from the word's current target words before it is aligned again.
      String logInfo = alignMap.getLogInfo(word, alignMap.getTargetWords(word));
      // align the word to the target phrase of the phrase
      Phrase tgtPhrase = (Phrase) alignMap.getTargetPhrases(phrase).firstElement();
      alignMap.insertAlignment(word, tgtPhrase, logInfo);
    }
    
    /**
     * Add word out of initial phrase to sentence,  either new phrase or to be added out of the phrase.
     * 
     * @param disorderedWord
     * @param disorderedPhrase
     * @param addToNewPhrase
     */
    private void addWordToSentence(Word disorderedWord, Phrase disorderedPhrase,
                                   boolean addToNewPhrase) {  

      if (addToNewPhrase) {        
        // The new phrase gets the next free id and the type of the phrase the word came from.
        Phrase newPhrase = new Phrase(++tempPhraseID, disorderedPhrase.getType());
        
        setHeadsfHeads(newPhrase, disorderedWord);

        Vector<Element> tlPhrases = alignMap.getTargetPhrases(disorderedPhrase);
        if (tlPhrases.size() > 0) {
          String logInfo = alignMap.getLogInfo(disorderedWord, alignMap.getTargetElements(disorderedWord));
          alignMap.insertAlignment(disorderedWord, tlPhrases.get(0), logInfo);
          alignMap.insertAlignment(disorderedWord, tlPhrases.get(0), logInfo);
        }
        
        Clause clause = helpGetClauseContainsElem(disorderedWord, parsedSentence.getClauses());
        if (clause == null)
          parsedSentence.addToVector(newPhrase);
        else
          clause.addElement(newPhrase);
      } else {
        Clause clause = helpGetClauseContainsElem(disorderedWord, parsedSentence.getClauses());
        if (clause == null)
          parsedSentence.addToVector(disorderedWord);
        else
          clause.addElement(disorderedWord);
      }
    }
  
    
    /**
     * Remove word from disrupted phrase and correct its alignments.
     * 
     * @param word
     * @param disorderedPhrase
     * @return
     */
    private Vector<Alignment> removeWordFromPhrase(Word word, Phrase disorderedPhrase) {
      // remove[word]-->phrase of disorderPhrase
      Vector<Alignment> W2Palignments = new Vector<Alignment>();
      // All of the word's word-to-phrase alignments are removed. The returned list is not used by
      // reorder.
      Vector<Element> tlPhrases = alignMap.getTargetPhrases(word);
      for (Element tlPhrase : tlPhrases) {
        
        // collect word-to-phrase alignments to remove
        String logInfo = alignMap.getLogInfo(word, tlPhrase);
        Alignment alignment = new Alignment(word, tlPhrase, logInfo);
        W2Palignments.add(alignment);
      }
      alignMap.removeAlignments(W2Palignments);
      Vector<Element> phraseElements = disorderedPhrase.getElements();
      phraseElements.remove(word);
      // update heads and fheads
      HashSet<Element> elementsSet = new HashSet<Element>(phraseElements);
      disorderedPhrase.removeElements();
      setHeadsfHeads(disorderedPhrase, elementsSet);
      
      return W2Palignments;
    }
  
    private void removeWordFromSentence(Word wordToRemove, Sentence sentence){
      
      // In a sentence without clauses, the word sits directly in the sentence.
      if (sentence.getClauses().size() == 0) {
        sentence.getElements().remove(wordToRemove);
        return;
      }
      
      for (Element clauseEl : sentence.getClauses()) {
        
        Clause clause = (Clause) clauseEl;
        for (int i = 0; i < clause.size(); i++) {
          // The match is by identity, and only the first occurrence is removed.
          if ((clause.getElement(i)) == wordToRemove) {
            clause.removeElement(i);
            return;
          }
        }
      }
    }
    
    /**
     * Check if disordered word inside a phrase, but should out.
     * 
     * @param sent
     * @param disorderedWord
     * @return 
     */
    private boolean helpIsInnerPartOfPhrase(Sentence sent, Word disorderedWord) {
      Phrase phrase = helpGetOrderPhrase(sent, disorderedWord);
      if (phrase == null) // this is punctuation word
        return false;
      
      // The result is true only when the word lies between the first element of that phrase and a
      // later element with a larger id. This relies on phrase elements being sorted by id.
      Vector<Element> elementsOfPhrase = phrase.getElements();
      if (elementsOfPhrase.size() <= 1)
        return false;
      
      // if is not for sure the first
      if (disorderedWord.getId() > elementsOfPhrase.firstElement().getId())
        return true;
      else
        return false;
    }
    
    /**
     *  Get phrase after disordered word by alignments.
     *  
     * @param sent
     * @param disorderedWord
     * @return corresponding phrase to disorder word
     */
    private Phrase helpGetOrderPhrase(Sentence sent, Word disorderedWord){
      for (Element e : sent.getPhrases()) {
        Phrase phrase = (Phrase) e;
        Iterator iterator = phrase.iterator();
        while (iterator.hasNext()) {
          Element phraseEl = (Element) iterator.next();
          if (phraseEl.getId() > disorderedWord.getId()) {
            return phrase;
          }
        }
      }
      return null;
    }
    
    /**
     * Find phrase with disordered word in parsed sentence.
     * 
     * @param word
     * @param sentence
     * @return phrase containing disordered word
     */
    private Phrase helpGetPhraseContainsWord(Word word, Sentence sentence) {
      // Only the clause holding the word is searched, or the top-level elements when there is
      // none. Only direct phrase children are checked, by identity.
      Clause clause = helpGetClauseContainsWord(word, sentence.getClauses());
      Vector<Element> phrases = sentence.getElements();
      if (clause != null)
        phrases = clause.getElements();
      
      for (Element phrase : phrases) {
        
        if (!(phrase instanceof Phrase))
          continue;
        
        Vector<Element> phraseElements = ((Phrase) phrase).getElements();
        for (Element  e : phraseElements) {
          // It is same object (not actually a pointer in Java)
          if (e == word)
            return (Phrase) phrase;
        }
      }
      return null;
    }
    
    private Clause helpGetClauseContainsWord(Word w, Vector<Element> clauses) {
      
      for (Element clause : clauses) {
        // It is same object (not actually a pointer in Java)
        for (Word word : ((Clause)clause).getWordList())
          if (word == w)
            return (Clause)clause;
      }
      
      return null;
    }
}
}
