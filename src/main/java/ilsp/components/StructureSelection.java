package ilsp.components;

import iai.anno.AnnotationException;
import iai.anno.ITagger;
import iai.components.IStructureSelection;
import iai.components.TranslationException;
import iai.globals.Language;
import iai.resources.GlobalConfigFile;
import iai.resources.Resources;
import iai.resources.ResourcesParseException;
import iai.ui.profile.IUserProfile;
import iai.utils.ProcessExecutor;
import iai.utils.datastructures.MultiMap;

import ilsp.chunker.Chunker;
import ilsp.core.AlignmentMap;
import ilsp.core.Clause;
import ilsp.core.DisjunctiveSentence;
import ilsp.core.Document;
import ilsp.core.Element;
import ilsp.core.Phrase;
import ilsp.core.Sentence;
import ilsp.core.VectorElement;
import ilsp.core.Word;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Selects the target structure of input sentences by aligning them to the
 * most similar sentences of the parallel corpus.
 */
public class StructureSelection implements IStructureSelection
{
  /** The corpus of the instance */
  private ParallelCorpus parCorp;

  /** The source/target languages of the system */
  private Language sLang, tLang;

  /** The following attributes are the weights for the similarity score */
  protected double wPhraseType, wHeadPoS, wfHeadPoS, wHeadCase;
  protected double wWordLemma, wWordPoS;

  /** The tagger/chunker for this system */
  protected ITagger TLtagger;
  protected Chunker TLchunker;

  /* User profiles parameters */
  protected IUserProfile profile;

  /** User adapted lexicons */
  private Lexicon userAdaptedLex;

  public StructureSelection(Language sLang, Language tLang)
  {
    parCorp = Resources.getParCorpus(sLang, tLang);
    this.sLang = sLang;
    this.tLang = tLang;

    // The four phrase weights are kept from the configuration only if all four are read. A parse
    // failure on any of them sets all four to the defaults, so config values and defaults never
    // mix.
    try
    {
      wPhraseType = GlobalConfigFile.getInstance().getWPhraseType(sLang, tLang);

      wHeadPoS = GlobalConfigFile.getInstance().getWHeadPoS(sLang, tLang);

      wfHeadPoS = GlobalConfigFile.getInstance().getWfHeadPoS(sLang, tLang);

      wHeadCase = GlobalConfigFile.getInstance().getWHeadCase(sLang, tLang);

    }
    catch(ResourcesParseException e1)
    {
      // The defaults sum to 1, as do the word defaults of 0.5 each below.
      wPhraseType = 0.25;
      wHeadPoS = 0.25;
      wfHeadPoS = 0.25;
      wHeadCase = 0.25;
    }

    try
    {
      wWordLemma = GlobalConfigFile.getInstance().getWWordLemma(sLang, tLang);
      wWordPoS = GlobalConfigFile.getInstance().getWWordPoS(sLang, tLang);

    }
    catch(ResourcesParseException e1)
    {
      wWordLemma = 0.5;
      wWordPoS = 0.5;
    }

    // Both constructors take the tagger for the source language.
    TLtagger = Resources.getTagger(sLang);
    TLchunker = Resources.getPMG(sLang, tLang);

    profile = null;
    userAdaptedLex = null;
  }

  public StructureSelection(Language sLang, Language tLang, IUserProfile prof)
  {
    this.sLang = sLang;
    this.tLang = tLang;
    profile = prof;
    // Init user adapted lexicons to use them if necessary
    userAdaptedLex = new Lexicon(this.sLang, this.tLang, profile);

    // prof must not be null. A profile with sentence pairs gets its own corpus, and any of the
    // failures caught below falls back to the default corpus of the language pair.
    if(!prof.getSentPairs().isEmpty())
    {
      // There are lists of sentence pairs;
      // Adapt corpus file to specific user profile

      try
      {
        parCorp = Resources.getParCorpus(profile);
      }
      catch(IllegalArgumentException e)
      {
        e.printStackTrace();
        parCorp = Resources.getParCorpus(sLang, tLang);
      }
      catch(AnnotationException e)
      {
        e.printStackTrace();
        parCorp = Resources.getParCorpus(sLang, tLang);
      }
      catch(ResourcesParseException e)
      {
        e.printStackTrace();
        parCorp = Resources.getParCorpus(sLang, tLang);

      }
      catch(IOException e)
      {
        e.printStackTrace();
        parCorp = Resources.getParCorpus(sLang, tLang);
      }
      catch(ProcessExecutor.ProcessException e)
      {
        e.printStackTrace();
        parCorp = Resources.getParCorpus(sLang, tLang);
      }

    }
    else
    {
      parCorp = Resources.getParCorpus(sLang, tLang);
    }

    try
    {
      wPhraseType = GlobalConfigFile.getInstance().getWPhraseType(sLang, tLang);

      wHeadPoS = GlobalConfigFile.getInstance().getWHeadPoS(sLang, tLang);

      wfHeadPoS = GlobalConfigFile.getInstance().getWfHeadPoS(sLang, tLang);

      wHeadCase = GlobalConfigFile.getInstance().getWHeadCase(sLang, tLang);

    }
    catch(ResourcesParseException e1)
    {
      wPhraseType = 0.25;
      wHeadPoS = 0.25;
      wfHeadPoS = 0.25;
      wHeadCase = 0.25;
    }

    try
    {
      wWordLemma = GlobalConfigFile.getInstance().getWWordLemma(sLang, tLang);
      wWordPoS = GlobalConfigFile.getInstance().getWWordPoS(sLang, tLang);

    }
    catch(ResourcesParseException e1)
    {
      wWordLemma = 0.5;
      wWordPoS = 0.5;
    }

    TLtagger = Resources.getTagger(sLang);
    TLchunker = Resources.getPMG(sLang, tLang);
  }

  @Override
  public void setUserSpecificParams(Language sLang, Language tLang)
  {
    this.sLang = sLang;
    this.tLang = tLang;
    profile = null;
    // Weights, tagger and chunker keep the values set at construction; only the corpus, profile
    // and lexicon are reset.
    parCorp = Resources.getParCorpus(sLang, tLang);
    userAdaptedLex = null;
  }

  @Override
  public void setUserSpecificParams(Language sLang, Language tLang, IUserProfile prof)
  {
    this.sLang = sLang;
    this.tLang = tLang;
    
    System.out.println("Check\t"+prof.isCommitChangedSent());
    // When isCommitChangedSent is false, parCorp is left as it is, even if the languages have
    // changed.
    if (prof.isCommitChangedSent())
    {
      try
      {
        parCorp = Resources.getParCorpus(prof);
      }
      catch(IllegalArgumentException e)
      {
        e.printStackTrace();
        parCorp = Resources.getParCorpus(sLang, tLang);
      }
      catch(AnnotationException e)
      {
        e.printStackTrace();
        parCorp = Resources.getParCorpus(sLang, tLang);
      }
      catch(ResourcesParseException e)
      {
        e.printStackTrace();
        parCorp = Resources.getParCorpus(sLang, tLang);

      }
      catch(IOException e)
      {
        e.printStackTrace();
        parCorp = Resources.getParCorpus(sLang, tLang);
      }
      catch(ProcessExecutor.ProcessException e)
      {
        e.printStackTrace();
        parCorp = Resources.getParCorpus(sLang, tLang);
      }
    }
    
    // The lexicon is rebuilt on every call, whether or not the corpus was reloaded.
    profile = prof;
    // Init user adapted lexicons
    userAdaptedLex = new Lexicon(this.sLang, this.tLang, profile);
  }

  /**
   * @see iai.components.IStructureSelection#process(ilsp.core.Document)
   */
  @Override
  public Document process(Document doc) throws TranslationException
  {
    Document output = new Document(doc.getId());

    for(Element sent : doc.getElements())
    {
      Element result =
          null;
      
      System.out.println("\nProcessing SL Sentence #"+sent.getId()+": "+sent.toHeadString());
      try
      {
        // Each sentence gets its own empty alternatives map. Every element of doc is cast to
        // Sentence.
        result = process((Sentence) sent, new HashMap<String, Word>());
      }
      catch(ResourcesParseException e)
      {
        throw new TranslationException(e);
      }
      output.addToVector(result);
    }

    return output;
  }

  /**
   * Processes the Source Language Sentence sent and returns the translation of
   * the structures taken from the most similar corpus sentences. A sentence of
   * a single token is translated directly; if no corpus structure is produced,
   * the sentence is translated as it is.
   */
  public Element process(Sentence sent, HashMap<String, Word> alter)
          throws ResourcesParseException
  {
    /*
     * We are keeping the best alignment score as well as the difference
     * between the sizes of the two sentences, used to rank ties.
     */

    int maxScore = 0;
    int maxDif = 0;

    /*
     * German treatment: merge all clauses into a single clause and flatten
     * the "--" phrases into their elements.
     */
    if(tLang.equals(Language.GERMAN))
    {
      // The input is rebuilt in place. The first clause keeps its clone as the container, and
      // elements of later clauses are appended to it. A "--" phrase is replaced by its own
      // elements. Elements that come before the first clause stay at sentence level.
      Vector<Element> els;
      Clause newC;
      Vector<Element> clauseEls;
      int clauseCount = 0;

      els = new Vector<Element>();
      els.addAll(sent.getElements());

      sent.removeElements();

      for(Element el : els)
      {
        if(el instanceof Clause)
        {
          newC = ((Clause) el).clone();
          newC.removeElements();

          clauseEls = ((Clause) el).getElements();

          for(Element cel : clauseEls)
          {

            if(cel instanceof Phrase)
            {
              // Now getting all phrases inside separate elements
              if(((Phrase) cel).getType().compareTo("--") == 0)
              {
                newC.addToVector(((Phrase) cel).getElements());
              }
              else
              {
                newC.addToVector(cel);
              }
            }
            else
            {
              newC.addToVector(cel);
            }
          }
          // From the second clause on, everything is appended to the first clause, the last
          // element of the sentence.
          if(clauseCount == 0)
          {
            sent.addToVector(newC);
          }
          else
          {
            Clause c = (Clause) sent.getElement(sent.size() - 1);
            // the elements now belong to the first clause
            for(Element cel : newC.getElements())
            {
              if(cel instanceof Phrase)
                ((Phrase) cel).setClauseID(c.getId());
              else if(cel instanceof Word)
                ((Word) cel).setClauseID(c.getId());
            }
            c.addToVector(newC.getElements());
          }
          clauseCount++;

        }
        else if(el instanceof Phrase)
        {
          // Now getting all phrases inside separate elements
          if(((Phrase) el).getType().compareTo("--") == 0)
          {
            if(clauseCount == 0)
            {
              sent.addToVector(((Phrase) el).getElements());
            }
            else
            {
              Clause c = (Clause) sent.getElement(sent.size() - 1);
              c.addToVector(((Phrase) el).getElements());
            }
          }
          else if(clauseCount == 0)
          {
            sent.addToVector(el);
          }
          else
          {
            Clause c = (Clause) sent.getElement(sent.size() - 1);
            c.addToVector(el);
          }
        }
        else
        {
          // XML input file has no phrases
          if(clauseCount == 0)
          {
            sent.addToVector(el);
          }
          else
          {
            Clause c = (Clause) sent.getElement(sent.size() - 1);
            c.addToVector(el);
          }
        }
      }

    }
    /*
     * German Sentence Alignments processing END!
     */

    DisjunctiveSentence result = new DisjunctiveSentence(sent.getId());

    // Counts flat non-empty elements. The same count is used as the divisor for fScore and in the
    // length differences below.
    int sourceTokensNum = sent.getFlatNonEmptyElements().size();

    // A single-token sentence is wrapped in a clause and translated directly
    if(sourceTokensNum == 1)
    {
      // A single token given as a bare phrase is wrapped in Clause(0, 1), so the lexicon always
      // receives a sentence whose top level is a clause.
      if(sent.getElement(0) instanceof Phrase)
      {
        Clause newCl = new Clause(0, 1);
        Vector<Element> ve = new Vector<Element>(sent.getElements());
        sent.removeElements();
        newCl.addElement(ve);
        sent.addToVector(newCl);
      }

      Element translatedSentence;

      // Without a profile a new Lexicon is built on every call. With one, the cached lexicon is
      // reused after its alternatives are replaced with alter.
      if(profile == null)
      {
        // There is no profile information.
        // Use default lexicon
        System.out.println("Creating ILSP Lexicon from the scratch");
        translatedSentence =
            new Lexicon(sLang, tLang, profile, alter).getTranslation(sent);
      }
      else
      {
        System.out.println("Using cached ILSP Lexicon");
        userAdaptedLex.setAlternatives(alter);
        translatedSentence = userAdaptedLex.getTranslation(sent);
      }
      return translatedSentence;
    }

    HashSet<String> sentenceHash = new HashSet<String>();
    ArrayList<Integer> corpusID = new ArrayList<Integer>();
    ArrayList<AlignmentMap> sentAlignments = new ArrayList<AlignmentMap>();

    VectorElement corpusSLsents = parCorp.getSLParsedSentences();

    for(int i = 0; i < corpusSLsents.size(); i++)
    {
      // The i'th element of the SL vector
      Sentence corpusSLsent = (Sentence) corpusSLsents.getElement(i);

      // Corpus sentences are flattened the same way as the input so that both sides are compared
      // with the same shape. corpusSLsent is rebuilt in place before it is scored.
      if(tLang.equals(Language.GERMAN))
      {
        // Merge the clauses into a single clause for German
        Vector<Element> els;
        Clause newC;
        Vector<Element> clauseEls;
        int clauseCount = 0;

        els = new Vector<Element>();
        els.addAll(corpusSLsent.getElements());

        corpusSLsent.removeElements();

        for(Element el : els)
        {
          if(el instanceof Clause)
          {
            newC = ((Clause) el).clone();
            newC.removeElements();

            clauseEls = ((Clause) el).getElements();

            for(Element cel : clauseEls)
            {
              if(cel instanceof Phrase)
              {
                if(((Phrase) cel).getType().compareTo("--") == 0)
                {
                  newC.addToVector(((Phrase) cel).getElements());
                }
                else
                {
                  newC.addToVector(cel);
                }
              }
              else
              {
                newC.addToVector(cel);
              }
            }
            if(clauseCount == 0)
            {
              corpusSLsent.addToVector(newC);
            }
            else
            {
              Clause c = (Clause) corpusSLsent.getElement(corpusSLsent.size() - 1);
              c.addToVector(newC.getElements());
            }
            clauseCount++;
          }
          else if(el instanceof Phrase)
          {
            if(((Phrase) el).getType().compareTo("--") == 0)
            {
              if(clauseCount == 0)
              {
                corpusSLsent.addToVector(((Phrase) el).getElements());
              }
              else
              {
                Clause c = (Clause) corpusSLsent.getElement(corpusSLsent.size() - 1);
                c.addToVector(((Phrase) el).getElements());
              }
            }
            else if(clauseCount == 0)
            {
              corpusSLsent.addToVector(el);
            }
            else
            {
              Clause c = (Clause) corpusSLsent.getElement(corpusSLsent.size() - 1);
              c.addToVector(el);
            }
          }
          else
          {
            if(clauseCount == 0)
            {
              corpusSLsent.addToVector(el);
            }
            else
            {
              Clause c = (Clause) corpusSLsent.getElement(corpusSLsent.size() - 1);
              c.addToVector(el);
            }

          }
        }

      }
      /*
       * German sentence alignments processing ends !!
       */

      DynamicProgramming dprog = new DynamicProgramming(this);

      int score = dprog.run(sent, corpusSLsent);

      // maxScore starts at 0, so a corpus sentence scoring 0 can still be chosen through the tie
      // rule below.
      if(score > maxScore)
      {
        maxScore = score;
        maxDif = corpusSLsent.getFlatNonEmptyElements().size() - sourceTokensNum;
        corpusID.clear();
        corpusID.add(i);
        sentAlignments.clear();
        sentAlignments.add(dprog.traceback());
      }
      else if(score == maxScore)
      {
        // Ties prefer the smaller signed length difference, corpus minus input. For an input of 5
        // tokens, tied corpus sentences of 7 and 4 tokens give 2 and -1, and the 4-token sentence
        // wins.
        int tmp =
            corpusSLsent.getFlatNonEmptyElements().size() - sourceTokensNum;
        if(tmp < maxDif)
        {
          maxDif = tmp;
          corpusID.clear();
          corpusID.add(i);
          sentAlignments.clear();
          sentAlignments.add(dprog.traceback());
        }
        else if(tmp == maxDif)
        {
          // Equal score and equal difference keep every candidate. Each one later yields its own
          // structure.
          corpusID.add(i);
          sentAlignments.add(dprog.traceback());
        }
      }
    }

    // This is a ratio, not a percentage: a score of 4 over 5 tokens gives 0.8. With 0 tokens the
    // float division gives NaN or Infinity instead of throwing.
    float fScore = (float) maxScore / sourceTokensNum;

    // Build one reordered sentence for each best-matching corpus sentence
    for(int i = 0; i < corpusID.size(); i++)
    {
      MultiMap<Integer, Integer> phrase2phrase =
          parCorp.getP2PAlgn(corpusID.get(i));

      TreeMap<Integer, Integer> TLtoUSL =
          joinMaps(sentAlignments.get(i).getMap(), phrase2phrase);

      System.out.println(fScore
          + "% similarity with corpus sentence :"
          + (Sentence) corpusSLsents.getElement(corpusID.get(i).intValue()));
      // Pro-drop entries are SL phrase ids in string form and must parse as integers.
      ArrayList<String> aProDrop =
          ((Sentence) corpusSLsents.getElement(corpusID.get(i).intValue()))
              .proDropCheck();

      // Lists for null subjects; they stay null when there is no pro-drop
      ArrayList<Integer> idsProDrop = null;
      ArrayList<Integer> vgPhrProDrop = null;
      ArrayList<Phrase> newPhrProDrop = null;

      // Iterate for nulls in each sentence Alignment Map
      for(String sProDrop : aProDrop)
      {
        if(idsProDrop == null)
        {
          idsProDrop = new ArrayList<Integer>();
          vgPhrProDrop = new ArrayList<Integer>();;
          newPhrProDrop = new ArrayList<Phrase>();;
        }
        // Null should be placed before ID in TL
        Collection<Integer> tmpTL = phrase2phrase.getVals(new Integer(sProDrop));
        // Only the first TL phrase aligned to the SL id is used, so the id must have at least one
        // TL value.
        idsProDrop.add((Integer) tmpTL.toArray()[0]);
      }

      Sentence newSent;
      newSent = new Sentence(sent.getId(), sent.getIndex(), sent.getText());

      /*
       * TLtoUSL holds pairs of TL phrase id and input phrase id, sorted by the
       * TL phrase id, according to the alignment with the corpus sentence
       */

      Clause newCl = null;
      try
      {
        newCl = new Clause(((Clause) sent.getClauses().get(0)).getId());
      }
      catch(ArrayIndexOutOfBoundsException e)
      {
        // 1000 is the clause id used when get(0) throws ArrayIndexOutOfBoundsException.
        newCl = new Clause(1000);
      }

      // uPhraseVector holds the elements of the user input sentence
      Vector<Element> uPhraseVector = sent.getElsNotInPhrase();

      // This TreeMap is needed to save each Element's neighbor
      TreeMap<Integer, Integer> phraseMap = new TreeMap<Integer, Integer>();
      // This TreeMap is needed to save each Element's index in new Vector
      TreeMap<Integer, Integer> phraseIndex = new TreeMap<Integer, Integer>();
      int newClauseIndex = 0;

      Collection<Integer> tgIDs = TLtoUSL.keySet();
      // TL ids are visited in ascending order. Input elements are moved into newCl in that order,
      // which gives the target structure.
      for(int tlId : tgIDs)
      {
        Integer slId = TLtoUSL.get(tlId);
        for(int index = 0; index < uPhraseVector.size(); index++)
        {
          Element phr = uPhraseVector.get(index);

          // An element's right neighbour is recorded only the first time it is visited, so it
          // reflects uPhraseVector as it stood at that moment. The last element gets null.
          if(index + 1 < uPhraseVector.size()
              && !phraseMap.containsKey(phr.getId()))
          {
            phraseMap.put(phr.getId(), uPhraseVector.get(index + 1).getId());
          }
          else if(index + 1 == uPhraseVector.size()
              && !phraseMap.containsKey(phr.getId()))
          {
            phraseMap.put(phr.getId(), null);
          }

          // A matched element is removed from uPhraseVector. Whatever remains after the loop had
          // no alignment and is placed further down.
          if(phr.getId() == slId)
          {
            // This phrase is in the correct position!
            uPhraseVector.remove(index);
            if(phr instanceof Phrase)
            {
              ((Phrase) phr).setClauseID(newCl.getId());
              // Handling pro-drop phenomenon
              if(idsProDrop != null)
              {
                // Loop through all pro-drop cases found
                for(int k = 0; k < idsProDrop.size(); k++)
                {
                  Integer id = idsProDrop.get(k);
                  if(tlId == id)
                  {
                    idsProDrop.remove(k);
                    // A null subject is built only for phrases whose type starts with "v", in any
                    // case. It is queued together with the SL id it must precede.
                    if(((Phrase) phr).getType().toLowerCase().startsWith("v"))
                    {
                      // The null subject is built by the TL tagger
                      Phrase nullSubject =
                          (Phrase) Resources
                              .getTagger(tLang)
                              .getSubjectForProDrop(((Phrase) phr).toTagString());
                      if(nullSubject != null)
                      {
                        // Adding null subject
                        nullSubject.setClauseID(newCl.getId());
                        vgPhrProDrop.add(slId);
                        newPhrProDrop.add(nullSubject);
                      }
                    }
                  }
                }
              }// pro-drop END
            }
            phr.setIndex(0);
            newCl.addElement(phr);
            // Save for later insertions
            phraseIndex.put(phr.getId(), newClauseIndex);
            newClauseIndex++;
          }
        }
      }

      /*
       * phraseMap holds the right neighbour of each input element and
       * phraseIndex the position of the aligned elements in the new clause.
       * The elements still left in uPhraseVector are now inserted in front of
       * their neighbour.
       */

      for(int count = uPhraseVector.size() - 1; count >= 0; count--)
      {
        // Leftovers are taken from the back, so a leftover whose neighbour is also a leftover
        // finds that neighbour already placed.
        Element el = uPhraseVector.get(count);
        // Stored positions go stale as elements are inserted. The element at the stored index is
        // therefore checked against the neighbour's id, with a linear search as a fallback.
        try
        {
          // If the element's neighbors already exist in the newClause
          // that element can be added; If you can't add it
          // search the phraseMap and reconstruct clause;
          if(phraseMap.get(el.getId()) == newCl
              .getElement(phraseIndex.get(phraseMap.get(el.getId())))
              .getId())
          {
            newCl.addToVector(el, phraseIndex.get(phraseMap.get(el.getId())));
          }
          else
          {

            for(int newIndex = 0; newIndex < newCl.size(); newIndex++)
            {
              Element tmpEl = newCl.getElement(newIndex);
              if(tmpEl.getId() == phraseMap.get(el.getId()))
              {
                newCl.addToVector(el, newIndex);
                break;
              }
            }
          }
        }
        catch(NullPointerException e)
        {
          // Error can happen when phraseMap returns pointer to null element
          if(phraseMap.get(el.getId()) != null)
          {
            // Reached when the neighbour is null or has no stored position. A null neighbour means
            // the element was last, so it is appended at the end.
            for(int newIndex = 0; newIndex < newCl.size(); newIndex++)
            {
              Element tmpEl = newCl.getElement(newIndex);
              if(tmpEl.getId() == phraseMap.get(el.getId()))
              {
                newCl.addToVector(el, newIndex);
                break;
              }
            }
          }
          else
          {
            newCl.addElement(el);
          }
        }
      }

      // Adding Vector with null pronouns
      if(vgPhrProDrop != null)
      {
        // Each null subject is inserted directly before the phrase it was queued for.
        for(int npCount = 0; npCount < vgPhrProDrop.size(); npCount++)
        {
          int elID = 0;
          while(elID < newCl.size())
          {
            Element tmpEl = newCl.getElement(elID);
            if(tmpEl.getId() == vgPhrProDrop.get(npCount))
            {
              newPhrProDrop.get(npCount).setClauseID(newCl.getId());
              newCl.addToVector(newPhrProDrop.get(npCount), elID);
              System.out.println("Must add the null-subject here!!!!");
              // this pronoun is checked, for later use
              vgPhrProDrop.remove(npCount);
              newPhrProDrop.remove(npCount);
              npCount--;
              break;
            }
            elID++;
          }
        }
      }
      newSent.addToVector(newCl);
      newSent.setText(newSent.toTokenString());

      // Skip duplicate structures; each distinct one is translated and added
      // to the disjunctive sentence
      if(!sentenceHash.contains(newSent.toTokenString()))
      {
        // Structures are deduplicated by token string, so equal reorderings from different corpus
        // sentences are translated only once.
        sentenceHash.add(newSent.toTokenString());

        Element translatedSentence;
        if(profile == null)
        {
          System.out.println("Creating ILSP Lexicon from the scratch");
          translatedSentence =
              new Lexicon(sLang, tLang, profile, alter).getTranslation(newSent);
        }
        else
        {
          System.out.println("Using cached ILSP Lexicon");
          userAdaptedLex.setAlternatives(alter);
          translatedSentence = userAdaptedLex.getTranslation(newSent);
        }
        result.addToVector(translatedSentence);
      }
    }

    sentenceHash.clear();

    // Testing for the number of Sentences inside the DisjunctiveSentence
    if(result.getElements().size() == 1)
    {
      // A single structure is returned on its own, not wrapped in the disjunctive sentence.
      return result.getElement(0);
    }
    else if(result.getElements().size() == 0)
    {
      // No corpus structure was produced: translate the sentence as it is
      sent.setText(sent.toTokenString());
      Element translatedSentence;
      if(profile == null)
      {
        System.out.println("Creating ILSP Lexicon from the scratch");
        // This fallback uses no alternatives: the new lexicon gets none, and the cached one has
        // them reset.
        translatedSentence = new Lexicon(sLang, tLang, profile).getTranslation(sent);
      }
      else
      {
        System.out.println("Using cached ILSP Lexicon");
        userAdaptedLex.resetAlternatives();
        translatedSentence = userAdaptedLex.getTranslation(sent);
      }
      return translatedSentence;
    }
    else
    {
      return result;
    }
  }

  /*
   * Finds the corpus sentence whose phrase structure is most similar to the
   * one of scSent and prints it together with the alignments found. Meant for
   * testing.
   */
  public void compareStructure(Element scSent) throws ResourcesParseException
  {
    int maxScore = 0;
    int maxDif = 0;
    int sentIndex = 0;

    AlignmentMap maxTrace = new AlignmentMap();

    Vector<Element> vp = ((Sentence) scSent).getPhrases();
    int toknum = vp.size();

    VectorElement slSents = parCorp.getSLParsedSentences();
    for(int i = 0; i < slSents.size(); i++)
    {
      Vector<Element> vp2 = ((Sentence) slSents.getElement(i)).getPhrases();

      DynamicProgramming dprog = new DynamicProgramming(this);
      // Only phrases are compared here, not the flat tokens used by process.
      int score = dprog.run(vp, vp2);

      if(score > maxScore)
      {
        maxScore = score;
        maxDif = vp2.size() - vp.size();
        maxTrace = dprog.traceback();
        sentIndex = i;
      }
      else if(score == maxScore)
      {
        // check the number of elements (searching for the one with fewer
        // diffs)
        int tmp = vp2.size() - vp.size();
        // On equal score and equal difference the earlier corpus sentence is kept. If nothing is
        // chosen, sentence 0 is printed with an empty trace.
        if(tmp < maxDif)
        {
          sentIndex = i;
          maxDif = tmp;
          maxTrace = dprog.traceback();
        }
      }
    }

    float fScore = (float) maxScore / toknum;

    System.out
        .println(maxScore
            + "("
            + fScore
            + ") is the Score. The most similar sentence in terms of structure is:");

    System.out.println("\t"
        + slSents.getElement(sentIndex).toTokenString()
        + " // "
        + slSents.getElement(sentIndex).toHeadString());

    maxTrace.printAlignments();
  }

  /**
   * This method is used here to join the SL alignments to the TL one.
   * It actually makes the link map[Input Phrase ID] -> map[SL Phrase ID] -> map
   * [TL Phrase IDs], which are stored in a TreeMap structure and returned in
   * ascending order of the TL phrase IDs.
   * 
   * @param mapA
   *          A MutliMap from input phrases to SL phrases
   * @param mapB
   *          A MutliMap from SL phrase IDs to TL phrase IDs
   * @return A TreeMap which maps TL Ids to input phrase Ids
   */
  public TreeMap<Integer, Integer> joinMaps(MultiMap<Element, Element> mapA,
                                            MultiMap<Integer, Integer> mapB)
  {

    // When several input elements reach the same TL id, the last one put wins, so each TL id keeps
    // exactly one input id.
    HashMap<Integer, Integer> newMap = new HashMap<Integer, Integer>();

    // Orders the ids by their numeric value
    class ValueComparator implements Comparator<Integer>
    {

      /**
       * The map passed in is not used. The comparator gives plain ascending numeric order.
       */
      public ValueComparator(Map<Integer, Integer> base)
      {
      }

      @Override
      public int compare(Integer a, Integer b)
      {
        if(a < b)
        {
          return -1;
        }
        else if(a.intValue() == b.intValue())
        {
          return 0;
        }
        else
        {
          return 1;
        }
      }
    }

    ValueComparator bvc = new ValueComparator(newMap);
    TreeMap<Integer, Integer> sortedMap = new TreeMap<Integer, Integer>(bvc);

    Set<Integer> keys = mapB.keySet();
    for(int scId : keys)
    {
      Collection<Integer> tgIDs = mapB.getVals(scId);
      for(int tlId : tgIDs)
      {
        // mapA is queried with a new Phrase that carries only scId.
        Phrase phr = new Phrase(scId);
        Collection<Element> col = mapA.getKeys((Element) phr);
        for(Element userEl : col)
        {
          newMap.put(tlId, userEl.getId());
        }
      }
    }

    // Example: mapB {2 -> [5, 6]} with input phrase 7 aligned to SL phrase 2 gives {5: 7, 6: 7}.
    sortedMap.putAll(newMap);
    return sortedMap;
  }
}
