/*
 * Represents one sentence as a tree of child elements: words, multiwords, disjunctive words,
 * phrases and clauses. Most methods walk the children in order and recurse into clauses and
 * phrases, either to collect a flat view or to join per-child strings with spaces. The translation
 * and replacement methods build new Sentence objects and leave this one's children as they are.
 * The disjunctive translations do mutate the caller's multiword set, then expand each child's
 * alternatives into combinations held by a DisjunctiveSentence.
 */
package ilsp.core;

import iai.globals.Language;
import iai.resources.Resources;

import ilsp.components.Lexicon;
import ilsp.components.TagMapping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class Sentence extends VectorElement {

  private static final long serialVersionUID = -7141960541500284314L;
  /**
   * Null only for a sentence built with the id-only constructor; setText stores an empty string in
   * place of null.
   */
  private String text;

  public Sentence(final int id) {
    super(id);
  }

  public Sentence(final int id, final int index, final String text) {
    super(id, index);
    setText(text);
  }

  public void setText(final String text) {
    if (text != null) {
      this.text = new String(text);
    } else {
      this.text = new String("");
    }
  }

  public String getText() {
    return text;
  }

  /**
   * Looks only at direct children, so the result holds no clause that sits inside another clause.
   */
  public Vector<Element> getClauses() {
    final Vector<Element> vc = new Vector<Element>();
    for (final Element e : children) {
      if (e instanceof Clause) {
        vc.add((Clause) e);
      }
    }
    return vc;
  }

  /**
   * Direct phrases, plus the phrases each clause reports, in child order; words that are not
   * inside a phrase are left out.
   */
  public Vector<Element> getPhrases() {
    final Vector<Element> vp = new Vector<Element>();
    for (final Element e : children) {
      if (e instanceof Phrase) {
        vp.add((Phrase) e);
      } else if (e instanceof Clause) {
        vp.addAll(((Clause) e).getPhrases());
      }
    }
    return vp;
  }

  /**
   * Same walk as getPhrases, but a direct phrase is kept only if it has at least one child;
   * clauses apply their own filter.
   */
  public Vector<Element> getNonEmptyPhrases() {
    final Vector<Element> vp = new Vector<Element>();
    for (final Element e : children) {
      if (e instanceof Phrase) {
        if (((Phrase) e).children.size() > 0) {
          vp.add((Phrase) e);
        }
      } else if (e instanceof Clause) {
        vp.addAll(((Clause) e).getNonEmptyPhrases());
      }
    }
    return vp;
  }

  /**
   * Unlike getWords, a MultiWord that sits directly under the sentence is not collected; words
   * inside phrases come from Phrase.getWords.
   */
  public Vector<Element> getWordsFlat() {
    final Vector<Element> vc = new Vector<Element>();
    for (final Element e : children) {
      if (e instanceof Word) {
        vc.add(e);
      } else if (e instanceof DisjunctiveWord) {
        vc.add(e);
      } else if (e instanceof Clause) {
        vc.addAll(((Clause) e).getWordsFlat());
      } else if (e instanceof Phrase) {
        vc.addAll(((Phrase) e).getWords());
      }
    }
    return vc;
  }

  /**
   * Phrases are added whole rather than opened, so the result mixes word-level items with phrases.
   */
  public Vector<Element> getElsNotInPhrase() {
    final Vector<Element> vc = new Vector<Element>();
    for (final Element e : children) {
      if (e instanceof Word || e instanceof DisjunctiveWord || e instanceof MultiWord) {
        vc.add(e);
      } else if (e instanceof Phrase) {
        vc.add(e);
      } else if (e instanceof Clause) {
        vc.addAll(((Clause) e).getElsNotInPhrase());
      }
    }
    return vc;
  }

  /**
   * Example: children [Word "hello", Word ",", empty Phrase, Phrase with two words] give [hello,
   * that phrase]. The comma is dropped by its lemma and the empty phrase by its size.
   */
  public Vector<Element> getFlatNonEmptyElements() {
    final Vector<Element> vp = new Vector<Element>();
    for (final Element e : children) {
      if (e instanceof Phrase) {
        if (((Phrase) e).children.size() > 0) {
          vp.add((Phrase) e);
        }
      } else if (e instanceof Clause) {
        vp.addAll(((Clause) e).getFlatNonEmptyElements());
      } else if (e instanceof Word) {
        // Only these six lemmas count as punctuation here; this set differs from the one used by
        // getWordListNoPUN.
        if (!(((Word) e).getLemma().compareTo(".") == 0) &&
            !(((Word) e).getLemma().compareTo(";") == 0) &&
            !(((Word) e).getLemma().compareTo("?") == 0) &&
            !(((Word) e).getLemma().compareTo("!") == 0) &&
            !(((Word) e).getLemma().compareTo(",") == 0) &&
            !(((Word) e).getLemma().compareTo("\"") == 0)) {
          vp.add(e);
        }
      } else if (e instanceof MultiWord || e instanceof DisjunctiveWord) {
        vp.add(e);
      }
    }
    return vp;
  }

  public Vector<Element> getWords() {
    final Vector<Element> vc = new Vector<Element>();
    for (final Element e : children) {
      if (e instanceof Word || e instanceof DisjunctiveWord || e instanceof MultiWord) {
        vc.add(e);
      } else if (e instanceof Clause) {
        vc.addAll(((Clause) e).getWords());
      } else if (e instanceof Phrase) {
        vc.addAll(((Phrase) e).getWords());
      }
    }
    return vc;
  }

  /**
   * Collects only Word instances, so multiwords and disjunctive words directly under the sentence
   * are skipped.
   */
  public List<Word> getWordList() {
    final ArrayList<Word> aw = new ArrayList<Word>();
    for (final Element e : children) {
      if (e instanceof Word) {
        aw.add((Word) e);
      } else if (e instanceof Clause) {
        aw.addAll(((Clause) e).getWordList());
      } else if (e instanceof Phrase) {
        aw.addAll(((Phrase) e).getWordList());
      }
    }
    return aw;
  }

  /**
   * Filters - : ( ) , " and ' by exact lemma match; a period, question mark or semicolon is kept.
   */
  public List<Word> getWordListNoPUN() {
    final ArrayList<Word> aw = new ArrayList<Word>();
    for (final Element e : children) {
      if (e instanceof Word) {
        if (!((Word) e).getLemma().equals("-") &&
            !((Word) e).getLemma().equals(":") &&
            !((Word) e).getLemma().equals("(") &&
            !((Word) e).getLemma().equals(")") &&
            !((Word) e).getLemma().equals(",") &&
            !((Word) e).getLemma().equals("\"") &&
            !((Word) e).getLemma().equals("'")) {
          aw.add((Word) e);
        }
      } else if (e instanceof Clause) {
        aw.addAll(((Clause) e).getWordListNoPUN());
      } else if (e instanceof Phrase) {
        aw.addAll(((Phrase) e).getWordListNoPUN());
      }
    }
    return aw;
  }

  /**
   * Applies the same punctuation filter as getWordListNoPUN, but each kept word is a new Word
   * built from the original's id and tag, with the lemma passed for both string arguments.
   */
  public List<Word> getWordListForLexicon() {
    final ArrayList<Word> aw = new ArrayList<Word>();
    for (final Element e : children) {
      if (e instanceof Word) {
        if (!((Word) e).getLemma().equals("-") &&
            !((Word) e).getLemma().equals(":") &&
            !((Word) e).getLemma().equals("(") &&
            !((Word) e).getLemma().equals(")") &&
            !((Word) e).getLemma().equals(",") &&
            !((Word) e).getLemma().equals("\"") &&
            !((Word) e).getLemma().equals("'")) {
          aw.add(new Word(((Word) e).getId(), ((Word) e).getLemma(), ((Word) e).getLemma(), ((Word) e).getTag()));
        }
      } else if (e instanceof Clause) {
        aw.addAll(((Clause) e).getWordListForLexicon());
      } else if (e instanceof Phrase) {
        aw.addAll(((Phrase) e).getWordListForLexicon());
      }
    }
    return aw;
  }

  /*
   * The method checks for empty phrases (elided subjects) followed by a verb phrase with a head.
   * It returns an array list which includes the ids of those following verb phrases.
   */
  public ArrayList<String> proDropCheck() {
    final ArrayList<String> idList = new ArrayList<String>();
    final Vector<Element> phrases = getPhrases();
    for (int i = 0; i < phrases.size(); i++) {
      final int pSize = ((Phrase) phrases.get(i)).size();
      if (pSize == 0) {
        // When i is the last phrase, get(i + 1) throws and nextType becomes "EOP". That value does
        // not start with "v", so the && below stops before get(i + 1) is called again.
        String nextType = "";
        try {
          nextType = ((Phrase) phrases.get(i + 1)).getType();
        } catch (final Exception e) {
          nextType = "EOP";
        }
        // Example: phrases [empty, VP id 7 with a head, NP] yield ["7"]. An empty phrase followed
        // by an NP or by nothing adds no id.
        if (nextType.toLowerCase().startsWith("v") && ((Phrase) phrases.get(i + 1)).getHead() != null) {
          final String ret = new StringBuilder().append(((Phrase) phrases.get(i + 1)).getId()).toString();

          idList.add(ret);
        }
      }
    }
    return idList;
  }

  @Override
  public String toXML() {
    // Each child's XML sits on its own line with one tab of indent, inside a sent element that
    // carries the sentence id.
    String xml = "<sent id=\"" + getId() + "\">\n";
    for (final Element e : children) {
      xml += "\t" + e.toXML() + "\n";
    }
    xml += "</sent>";
    return(xml);
  }

  @Override
  public String toXML(final String  tabs) {
    String xml = tabs + "<sent id=\"" + getId() + "\">\n";
    for (final Element e : children) {
      // Children receive one more tab of indent; no line break is added here between children.
      xml += e.toXML(tabs + "\t");
    }
    xml += tabs + "</sent>\n";
    return(xml);
  }

  @Override
  public String toString() {
    // Child strings are joined by single spaces and only the ends are trimmed, so a child that
    // renders as empty leaves a double space inside.
    final StringBuffer sb = new StringBuffer();
    for (final Element wrd : children) {
      sb.append(wrd.toString() + " ");
    }
    return(sb.toString().trim());
  }

  @Override
  public String toLemmaString() {
    final StringBuffer sb = new StringBuffer();
    for (final Element wrd : children) {
      sb.append(wrd.toLemmaString() + " ");
    }
    return(sb.toString().trim());
  }

  @Override
  public String toHeadString() {
    final StringBuffer sb = new StringBuffer();
    for (final Element wrd : children) {
      sb.append(wrd.toHeadString() + " ");
    }
    return(sb.toString().trim());
  }

  /**
   * Builds the cross product of every phrase's head alternatives, printing each combination to
   * standard output. Example: a first phrase giving [a, b] and a second giving [x, y] yield ["a
   * x", "a y", "b x", "b y"].
   */
  public Vector<String> toHeadExpandedString() {
    final Vector<String> ret = new Vector<String>();
    for (final Element phr : getPhrases()) {
      final String[] out = ((Phrase) phr).toHeadExpandedString();
      if (ret.size() == 0) {
        for (final String tmp : out) {
          ret.add(tmp);
        }
      } else {
        // The current combinations are copied out and ret is cleared, so that each old combination
        // can be extended once by every new alternative.
        final Vector<String> tmpVector = new Vector<String>();
        tmpVector.addAll(ret);
        ret.clear();
        for (final String tmpStr : tmpVector) {
          for (final String tmp : out) {
            ret.add(tmpStr + " " + tmp);
            System.out.println(">>> " + tmpStr + " " + tmp);
          }
        }
      }
    }
    return ret;
  }

  @Override
  public String toHeadTagString() {
    final StringBuffer sb = new StringBuffer();
    for (final Element wrd : children) {
      sb.append(wrd.toHeadTagString() + " ");
    }
    return(sb.toString().trim());
  }

  @Override
  public String toPhraseTypeString() {
    final StringBuffer sb = new StringBuffer();
    for (final Element wrd : children) {
      sb.append(wrd.toPhraseTypeString() + " ");
    }
    return(sb.toString().trim());
  }

  @Override
  public String toTokenString() {
    final StringBuffer sb = new StringBuffer();
    for (final Element wrd : children) {
      sb.append(wrd.toTokenString() + " ");
    }
    return(sb.toString().trim());
  }

  @Override
  public String toTagString() {
    final StringBuffer sb = new StringBuffer();
    for (final Element wrd : children) {
      sb.append(wrd.toTagString() + " ");
    }
    return(sb.toString().trim());
  }

  /**
   * The copy gets a fresh children vector filled with each child's clone, so adding to the copy's
   * children leaves this sentence's vector untouched.
   */
  public Sentence clone() {
    final Sentence newSent = new Sentence(getId(), getIndex(), getText());
    newSent.children = new Vector<Element>();
    for (final Element el : getElements()) {
      newSent.children.add(el.clone());
    }
    return newSent;
  }

  /**
   * Returns 1 for any Sentence and 0 for anything else, whatever the contents.
   */
  public int compareTo(final Element e) {
    if (e instanceof Sentence) {
      return 1;
    }
    return 0;
  }

  // Replaces the word with the same id as newWord by newWord.
  public Sentence replaceWord(final Language sLang, final Language tLang, final Element newWord) {
    // The result has empty text; children that are not replaced are reused by reference in the new
    // sentence.
    final Sentence newSent = new Sentence(getId(), getIndex(), "");
    for (final Element e : children) {
      if (e instanceof Word || e instanceof MultiWord || e instanceof DisjunctiveWord) {
        if (e.getId() == newWord.getId()) {
          newSent.addToVector(newWord);
        } else {
          newSent.addToVector(e);
        }
      } else if (e instanceof Clause) {
        newSent.addToVector(((Clause) e).replaceWord(sLang, tLang, newWord));
      } else if (e instanceof Phrase) {
        // The target phrase id comes from newWord, or from the first element of a MultiWord. A
        // DisjunctiveWord leaves it at -1, so no phrase is searched unless one has id -1. A value
        // of 0 makes every phrase be searched.
        int pid = -1;
        if (newWord instanceof Word) {
          pid = ((Word) newWord).getPhraseID();
        } else if (newWord instanceof MultiWord) {
          pid = ((Word) ((MultiWord) newWord).getElement(0)).getPhraseID();
        }
        if (pid == e.getId() || pid == 0) {
          newSent.addToVector(((Phrase) e).replaceWord(sLang, tLang, newWord));
        } else {
          newSent.addToVector((Phrase) e);
        }
      }
    }
    return newSent;
  }

  @Override
  public Sentence translate(final Lexicon lex) {
    // The tag mapping is looked up once from the lexicon's source and target tag sets and passed
    // down to every child. Words whose translation is null are dropped, and direct multiwords or
    // disjunctive words are not copied.
    final Sentence newSent = new Sentence(getId(), getIndex(), "");
    final TagMapping tm = Resources.getTagMap(lex.getSlTag(), lex.getTlTag());
    for (final Element e : children) {
      if (e instanceof Word) {
        final Element newEl = ((Word) e).translate(lex, tm, "");
        if (newEl != null) {
          newSent.addToVector(newEl);
        }
      } else if (e instanceof Clause) {
        newSent.addToVector(((Clause) e).translate(lex, tm));
      } else if (e instanceof Phrase) {
        newSent.addToVector(((Phrase) e).translate(lex, tm));
      }
    }
    return newSent;
  }

  public DisjunctiveSentence translatePhraseDisj(final HashSet<WordTranslation> mwTranslations,
      final HashMap<String, WordTranslation> swTranslations) {

    Vector<Element> colVector;
    Vector<Element> phraseVector;
    final DisjunctiveSentence ds = new DisjunctiveSentence(getId(), getIndex());
    // The source sentence's lemmas as one space-joined string, which is used below for substring
    // tests.
    final String words = toLemmaString();
    // Trims multi-word translations if not suitable for a sentence. i.e. it needs some word(s) to exist in
    // that sentence and they don't.
    final Iterator<WordTranslation> mwIterator = mwTranslations.iterator();
    while (mwIterator.hasNext()) {
      final WordTranslation wt = mwIterator.next();
      boolean exists = true;
      for (final String word : wt.getSourceWord().toLemmaString().split(" ")) {
        // This is a substring test on the whole lemma string, so a lemma counts as present even
        // when it only appears inside a longer word. Entries that fail are removed from the
        // caller's set itself.
        if (!words.contains(word)) {
          exists = false;
        }
      }
      if (!exists) {
        mwIterator.remove();
      }
    }
    for (final Element e : children) {
      colVector = null;
      phraseVector = null;
      if (e instanceof Clause) {
        colVector = ((Clause) e).translatePhraseDisj(mwTranslations, swTranslations);
      } else if (e instanceof Phrase) {
        // The phrase works on a copy of the remaining multiword set, so changes the phrase makes
        // to that copy stay out of mwTranslations for later children.
        HashSet<WordTranslation> mwords = new HashSet<WordTranslation>();
        for (final WordTranslation wt : mwTranslations) {
          mwords.add(wt);
        }
        phraseVector = ((Phrase) e).translateDisj(mwords, swTranslations);
        mwords.clear();
        mwords = null;
      } else if (e instanceof Word) {
        colVector = ((Word) e).translateDisj(mwTranslations, swTranslations);
      }
      // A word taken into a multiword, or a child of another kind, is skipped, as in a phrase.
      if (colVector == null && phraseVector == null) {
        continue;
      }
      // If Disjunctive Sentence is empty just add the translated words.
      if (ds.size() == 0) {
        final Sentence newSent = new Sentence(getId(), getIndex(), "");
        if (phraseVector != null) {
          // Several phrase alternatives are wrapped in a single DisjunctivePhrase, which takes the
          // first alternative's id. Phrases therefore never multiply the number of sentences; only
          // clause and word alternatives do.
          if (phraseVector.size() > 1) {
            final DisjunctivePhrase dp = new DisjunctivePhrase(phraseVector.get(0).getId());
            for (final Element phr : phraseVector) {
              dp.addToVector((Phrase) phr);
            }
            newSent.addToVector(dp);
          } else {
            newSent.addToVector((Phrase) phraseVector.get(0));
          }
          ds.addToVector(newSent);
        } else {
          // When a clause or word comes first, each of its alternatives starts its own sentence.
          for (final Element el : colVector) {
            final Sentence altSent = new Sentence(getId(), getIndex(), "");
            altSent.addToVector(el);
            ds.addToVector(altSent);
          }
        }
      } else {
        if (phraseVector != null) {
          // Every existing sentence is removed and put back at the same index, so the order holds
          // while the phrase is appended in place; a new DisjunctivePhrase is built for each
          // sentence.
          for (int i = 0; i < ds.size(); i++) {
            final Sentence sent = (Sentence) ds.getElement(i);
            ds.removeElement(i);
            if (phraseVector.size() > 1) {
              final DisjunctivePhrase dp = new DisjunctivePhrase(phraseVector.get(0).getId());
              for (final Element phr : phraseVector) {
                dp.addToVector((Phrase) phr);
              }
              sent.addToVector(dp);
            } else {
              sent.addToVector((Phrase) phraseVector.get(0));
            }
            ds.addToVector(sent, i);
          }
        } else {
          // Clause or word alternatives form a cross product: each existing sentence is cloned
          // once per alternative and the alternative is appended to the clone.
          final Vector<Element> tmp = new Vector<Element>();
          tmp.addAll(ds.getElements());
          ds.removeElements();
          for (final Element sent : tmp) {
            for (final Element el : colVector) {
              final Sentence newSent = ((Sentence) sent).clone();
              newSent.addToVector(el);
              ds.addToVector(newSent);
            }
          }
        }
      }
    }
    return ds;
  }

  public DisjunctiveSentence translateDisj(final HashSet<WordTranslation> mwTranslations,
      final HashMap<String, WordTranslation> swTranslations) {

    Vector<Element> colVector;
    // Every child's alternatives multiply the set of sentences. Example: children with 2, 3 and 2
    // alternatives give 2 * 3 * 2 = 12 sentences, each holding one choice per child.
    final DisjunctiveSentence ds = new DisjunctiveSentence(getId(), getIndex());
    final String words = toLemmaString();
    // Trims multi-word translations if not suitable for a sentence. i.e. it needs some word(s) to exist in
    // that sentence and they don't.
    final Iterator<WordTranslation> mwIterator = mwTranslations.iterator();
    while (mwIterator.hasNext()) {
      final WordTranslation wt = mwIterator.next();
      boolean exists = true;
      for (final String word : wt.getSourceWord().toLemmaString().split(" ")) {
        if (!words.contains(word)) {
          exists = false;
        }
      }
      if (!exists) {
        mwIterator.remove();
      }
    }

    for (final Element e : children) {
      colVector = null;
      if (e instanceof Clause) {
        colVector = ((Clause) e).translateDisj(mwTranslations, swTranslations);
      } else if (e instanceof Phrase) {
        // The phrase receives a copy of the multiword set, so what it does to that copy cannot
        // affect the clauses and words that follow.
        HashSet<WordTranslation> mwords = new HashSet<WordTranslation>();
        for (final WordTranslation wt : mwTranslations) {
          mwords.add(wt);
        }
        colVector = ((Phrase) e).translateDisj(mwords, swTranslations);
        mwords.clear();
        mwords = null;
      } else if (e instanceof Word) {
        colVector = ((Word) e).translateDisj(mwTranslations, swTranslations);
      }
      // A word taken into a multiword, or a child of another kind, is skipped, as in a phrase.
      if (colVector == null) {
        continue;
      }
      // If Disjunctive Sentence is empty just add the translated words.
      if (ds.size() == 0) {
        for (final Element el : colVector) {
          final Sentence newSent = new Sentence(getId(), getIndex(), "");
          newSent.addToVector(el);
          ds.addToVector(newSent);
          // Once there are more than 1,000,000 sentences, the result is returned at once, covering
          // only the children handled so far.
          if (ds.size() > 1000000) {
            return ds;
          }
        }
      } else {
        // If the Disjunctive Sentence is not empty then we have to add the translated words of set B
        // to every word of set A.. DisjA{children:[a],[e]} + colB{w,x,y,z} => DisjA'{children:[a,w],[a,x],[a,y],[a,z],[e,w],[e,x],[e,y],[e,z]}
        final Vector<Element> tmp = new Vector<Element>();
        tmp.addAll(ds.getElements());
        ds.removeElements();
        for (final Element sent : tmp) {
          for (final Element el : colVector) {
            // Cloning gives each combination its own children vector, so appending to one does not
            // change the others that come from the same sentence.
            final Sentence newSent = ((Sentence) sent).clone();
            newSent.addToVector(el);
            ds.addToVector(newSent);
            if (ds.size() > 1000000) {
              return ds;
            }
          }
        }
      }
    }
    return ds;
  }

  /**
   * Two sentences are equal only if they have the same class and the same number of children, and
   * each position holds a Word in both with lemmas equal ignoring case. Any non-Word child makes
   * two distinct sentences unequal, even when the structures match.
   */
  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final Vector<Element> elements = getElements();
    final Vector<Element> objElements = ((Sentence) obj).getElements();
    if (elements.size() != objElements.size()) {
      return false;
    }
    for (int index = 0; index < elements.size(); index++) {
      if (((elements.get(index) instanceof Word)) && (objElements.get(index) instanceof Word)) {
        final String elLemma = ((Word) elements.get(index)).getLemma();
        final String objElLemma = ((Word) objElements.get(index)).getLemma();
        if (!elLemma.equalsIgnoreCase(objElLemma)) {
          return false;
        }
      } else {
        return false;
      }
    }
    return true;
  }

}
