/*
 * Represents a clause as one node in a tree of elements whose children are words, multiwords,
 * disjunctive words, phrases and nested clauses, held in the inherited children vector. Most
 * queries walk that tree recursively through nested clauses and phrases to collect words or
 * phrases in order, some dropping punctuation lemmas. Translation methods leave this clause
 * unchanged and build a new one with the same id, index and type, handing each child to the method
 * that fits its kind. The disjunctive variants expand alternatives into a list of whole candidate
 * clauses. Text and XML renderers join each child's own rendering.
 */
package ilsp.core;

import iai.globals.Language;
import iai.resources.Resources;
import iai.ui.profile.IUserProfile;

import ilsp.components.Lexicon;
import ilsp.components.TagMapping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

public class Clause extends VectorElement
{
	private static final long serialVersionUID = 7409138726746526987L;
	/**
	 * Starts empty, and setType never stores null, so the renderers that print the type never
	 * print "null".
	 */
	private String type = "";
	
	public Clause(int i, int j, String t)
	{
		super(i, j);
		setType(t);
	}
	
	public Clause(int i)
	{
		super(i);
	}
	
	public Clause(int i, int j)
	{
		super(i, j);
	}
	
	public Clause(int i, String t)
	{
		super(i);
		setType(t);
	}

	
	public void setType(String t)
	{
		if(t != null)
			type = new String(t);
		else
			type = new String("");
	}
	
	public String getType()
	{
		return type;
	}
	
	public void addElement(Element e)
	{
		children.add(e);
	}
	
	public void addElement(Vector<Element> ve)
	{
		children.addAll(ve);
	}
		
	/**
	 * Multiwords and disjunctive words are kept as single units here, unlike getWordList; phrases
	 * and nested clauses are expanded recursively, and children of any other kind are dropped.
	 */
	public Vector<Element> getWords()
	{
		Vector<Element> vc = new Vector<Element>();
		for(Element e: children)
		if(e instanceof Word || (e instanceof DisjunctiveWord)|| (e instanceof MultiWord))
			vc.add(e);
		else
			if(e instanceof Phrase)
				vc.addAll(((Phrase)e).getWords());
			else
				if(e instanceof Clause)
					vc.addAll(((Clause)e).getWords());
		return vc;
	}
	
	/**
	 * Only plain Word children are collected at this level; a MultiWord or DisjunctiveWord sitting
	 * directly in the clause is left out.
	 */
	public List<Word> getWordList()
	{
		ArrayList<Word> aw = new ArrayList<Word>();
		for(Element e: children)
		if(e instanceof Word)
			aw.add((Word) e);
		else
			if(e instanceof Phrase)
				aw.addAll(((Phrase)e).getWordList());
			else
				if(e instanceof Clause)
					aw.addAll(((Clause)e).getWordList());
		return aw;
	}
	
	public List<Word> getWordListNoPUN()
	{
		ArrayList<Word> aw = new ArrayList<Word>();
		for(Element e: children)
		if(e instanceof Word)
		{
			// Exact lemma match against - : ( ) , " and '; a null lemma would throw
			// NullPointerException. Sentence marks such as . ? ! are kept here, unlike in
			// getFlatNonEmptyElements.
			if (!((Word) e).getLemma().equals("-") &&
					!((Word) e).getLemma().equals(":") &&
					!((Word) e).getLemma().equals("(") &&
					!((Word) e).getLemma().equals(")") &&
					!((Word) e).getLemma().equals(",") &&
					!((Word) e).getLemma().equals("\"") &&
					!((Word) e).getLemma().equals("'") )
				aw.add((Word) e);
		}
		else
			if(e instanceof Phrase)
				aw.addAll(((Phrase)e).getWordListNoPUN());
			else
				if(e instanceof Clause)
					aw.addAll(((Clause)e).getWordListNoPUN());
		return aw;
	}	
	
	/**
	 * Same punctuation filter as getWordListNoPUN, but each kept word is rebuilt as a new Word
	 * from its id, its lemma passed twice and its tag, so the returned list holds new Word objects
	 * rather than the tree's words.
	 */
	public List<Word> getWordListForLexicon()
	{
		ArrayList<Word> aw = new ArrayList<Word>();
		for(Element e: children)
		if(e instanceof Word)
		{
			if (!((Word) e).getLemma().equals("-") &&
					!((Word) e).getLemma().equals(":") &&
					!((Word) e).getLemma().equals("(") &&
					!((Word) e).getLemma().equals(")") &&
					!((Word) e).getLemma().equals(",") &&
					!((Word) e).getLemma().equals("\"") &&
					!((Word) e).getLemma().equals("'") )
				aw.add(new Word(((Word)e).getId(),((Word)e).getLemma(),((Word)e).getLemma(),((Word)e).getTag()));
		}
		else
			if(e instanceof Phrase)
				aw.addAll(((Phrase)e).getWordListForLexicon());
			else
				if(e instanceof Clause)
					aw.addAll(((Clause)e).getWordListForLexicon());
		return aw;
	}		
	
	/**
	 * Only phrases found directly or inside nested clauses are returned; a phrase is not searched
	 * for inner phrases, and words directly under the clause are ignored.
	 */
	public Vector<Element> getPhrases()
	{
		Vector<Element> vp = new Vector<Element>();
		for(Element e: children)
			if(e instanceof Phrase)
				vp.add((Phrase) e);
			else
				if(e instanceof Clause)
					vp.addAll(((Clause)e).getPhrases());
		return vp;		
	}
	
	public Vector<Element> getNonEmptyPhrases()
	{
		Vector<Element> vp = new Vector<Element>();
		for(Element e: children)
			if(e instanceof Phrase)
			{
				// A phrase with no children is skipped, so callers never receive an empty phrase.
				if(((Phrase) e).children.size() > 0)
					vp.add((Phrase) e);
			}
			else
				if(e instanceof Clause)
					vp.addAll(((Clause)e).getNonEmptyPhrases());
		return vp;		
	}

	/**
	 * A MultiWord directly in the clause is dropped here, unlike getWords, while phrases are
	 * expanded through their own getWordsFlat.
	 */
	public Vector<Element> getWordsFlat()
	{
		Vector<Element> vc = new Vector<Element>();
		for(Element e: children)
		if(e instanceof Word)
			vc.add(e);
		else if(e instanceof DisjunctiveWord)
			vc.add(e);
		else
			if(e instanceof Clause)
				vc.addAll(((Clause)e).getWordsFlat());
			else
				if(e instanceof Phrase)
					vc.addAll(((Phrase)e).getWordsFlat());
		return vc;
	}
	
	/**
	 * Phrases are kept whole and nested clauses are flattened, giving the top-level units as if
	 * clause boundaries were removed.
	 */
	public Vector<Element> getElsNotInPhrase()
	{
		Vector<Element> vc = new Vector<Element>();
		for(Element e: children)
		if(e instanceof Word || (e instanceof DisjunctiveWord)|| (e instanceof MultiWord))
			vc.add(e);
		else
			if(e instanceof Phrase)
				vc.add(e);
			else
				if(e instanceof Clause)
					vc.addAll(((Clause)e).getElsNotInPhrase());
		return vc;
	}
	
	public Vector<Element> getFlatNonEmptyElements()
	{
		Vector<Element> vp = new Vector<Element>();
		for(Element e: children)
			if(e instanceof Phrase)
			{
				if(((Phrase) e).children.size() > 0)
					vp.add((Phrase) e);
			}
			else if(e instanceof Clause)
				vp.addAll(((Clause)e).getFlatNonEmptyElements());
			else if(e instanceof Word)
			{
				// Words whose lemma is . ; ? ! , or " are dropped, but : ' ( ) and - are kept, so
				// this filter differs from getWordListNoPUN.
				if((((Word)e).getLemma().compareTo(".") != 0) &&
					(((Word)e).getLemma().compareTo(";") != 0) &&
					(((Word)e).getLemma().compareTo("?") != 0) &&
					(((Word)e).getLemma().compareTo("!") != 0) &&
					(((Word)e).getLemma().compareTo(",") != 0) &&
					(((Word)e).getLemma().compareTo("\"") != 0))
					vp.add(e);
			}
			else if(e instanceof MultiWord || e instanceof DisjunctiveWord)
				vp.add(e);
		return vp;		
	}
	
	/**
	 * The copy keeps id, index and type and gets a fresh vector of each child's clone(), so adding
	 * or removing children on the copy does not change this clause's vector.
	 */
	public Clause clone()
	{
		Clause newClause = new Clause(getId(),
				getIndex(),
				getType());
		newClause.children = new Vector<Element>();
		for (Element el: getElements())
			newClause.children.add(el.clone());
		return newClause;
	}
	
	public String toXML()
	{
		String xml = "<clause id=\""+ getId() +"\" type=\""+ getType() +"\">\n";
		for(Element e: children)
			xml += "\t" + e.toXML() + "\n";
		xml += ("</clause>");
		return xml;
	}
	
	public String toXML(String tabs)
	{
		String xml = tabs + "<clause id=\""+ getId() +"\" type=\""+ getType() +"\">\n";
		for(Element e: children)
			xml += e.toXML(tabs + "\t");
		xml += tabs + "</clause>\n";
		return xml;
	}
	
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		
		for (Element wrd: children)
			sb.append(wrd.toString() + " ");
		// Trimming removes the trailing separator; a clause without children yields "".
		return sb.toString().trim();
	}
	
	public String toLemmaString()
	{
		StringBuffer sb = new StringBuffer();
		for (Element wrd: children)
			sb.append(wrd.toLemmaString() + " ");
		return sb.toString().trim();
	}
	
	public String toHeadString()
	{
		StringBuffer sb = new StringBuffer();
		// With type "S" and child heads "a" and "b" the result is "S[a b]"; an empty type gives
		// "[a b]".
		sb.append(type + "[");
		for (Element wrd: children)
			sb.append(wrd.toHeadString() + " ");
		return sb.toString().trim() + "]";
	}
	
	public String toHeadTagString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(type + "[");
		for (Element wrd: children)
			sb.append(wrd.toHeadTagString() + " ");
		return sb.toString().trim() +"]";
	}
	
	public String toPhraseTypeString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(type + "[");
		for (Element wrd: children)
			sb.append(wrd.toPhraseTypeString() + " ");
		return sb.toString().trim() + "]";
	}
	
	public String toTokenString()
	{
		StringBuffer sb = new StringBuffer();
		for (Element wrd: children)
			sb.append(wrd.toTokenString() + " ");
		return sb.toString().trim();
	}
	
	public String toTagString()
	{
		StringBuffer sb = new StringBuffer();
		for (Element wrd: children)
			sb.append(wrd.toTagString() + " ");
		return sb.toString().trim();
	}
	
	/**
	 * Returns a copy in which a word-level child whose id equals newWord's id is replaced by
	 * newWord; other children are reused, not cloned. Nested clauses are always rebuilt, while
	 * phrases are rebuilt only when newWord's phrase id selects them.
	 */
	public Clause replaceWord(Language sLang, Language tLang, Element newWord)
	{
		Clause newCl = new Clause(getId(), getIndex(), getType());
		for (Element e: children)
			if(e instanceof Word || e instanceof MultiWord || e instanceof DisjunctiveWord)
			{
				if(e.getId() == newWord.getId())
					newCl.addToVector(newWord);
				else
					newCl.addToVector(e);
			}
			else if(e instanceof Clause)
				newCl.addToVector(((Clause)e).replaceWord(sLang, tLang, newWord));
			else if(e instanceof Phrase)
			{
				// -1 means no phrase id; for a MultiWord the first element's phrase id is used,
				// and the cast requires that element to be a Word.
				int pid = -1;
				if(newWord instanceof Word)
					pid = ((Word)newWord).getPhraseID();
				else if(newWord instanceof MultiWord)
					pid = ((Word)((MultiWord)newWord).getElement(0)).getPhraseID();
				// With pid 3, phrase 3 is rebuilt and phrase 5 is shared as is; pid 0 rebuilds
				// every phrase, and a DisjunctiveWord leaves pid at -1, so only a phrase whose id
				// is -1 is rebuilt.
				if(pid != e.getId() && pid != 0)
					newCl.addToVector((Phrase)e);
				else
				{
					Phrase newP = ((Phrase)e).replaceWord(sLang, tLang, newWord);
					newCl.addToVector(newP);
				}
			}
		return newCl;
	}

	/**
	 * DisjunctiveWord children and children of other kinds are not copied into the translated
	 * clause.
	 */
	public Clause translate(Language sLang, Language tLang, IUserProfile prof)
	{
		Clause newCl = new Clause(getId(), getIndex(), getType());
		for (Element e: children)
			if(e instanceof Word || e instanceof MultiWord)
			{
				newCl.addToVector(e.translate(sLang, tLang, prof));
			}
			else if(e instanceof Clause)
				newCl.addToVector(((Clause)e).translate(sLang, tLang, prof));
			else if(e instanceof Phrase)
				newCl.addToVector(((Phrase)e).translate(sLang, tLang, prof));
		return newCl;
	}
	
	public Clause translate(Lexicon lex)
	{
		// The tag mapping between the lexicon's source and target tag sets is looked up once here
		// and reused by every nested call.
		TagMapping tm = Resources.getTagMap(lex.getSlTag(), lex.getTlTag());
		return translate(lex, tm);
	}
	/**
	 * MultiWord and DisjunctiveWord children directly in the clause are not translated and are
	 * left out of the result.
	 */
	public Clause translate(Lexicon lex, TagMapping tm)
	{
		Clause newCl = new Clause(getId(), getIndex(), getType());
		for (Element e: children)
			if(e instanceof Word)
			{
				Element newEl = ((Word)e).translate(lex, tm, "");
				// A word with no translation is omitted; a Word result gets its form set to its
				// lemma, and a MultiWord result is spliced in as its separate elements rather than
				// as one unit.
				if(newEl != null)
				{
					if(newEl instanceof Word)
					{
						((Word)newEl).setForm(((Word)newEl).getLemma());
						newCl.addToVector(newEl);
					}
					else if(newEl instanceof MultiWord)
						for (Element mwel: ((MultiWord)newEl).getElements())
						{
							newCl.addToVector(mwel);
						}						
					else if(newEl instanceof DisjunctiveWord)
						newCl.addToVector(newEl);
				}						
			}
			else if(e instanceof Clause)
				newCl.addToVector(((Clause)e).translate(lex, tm));
			else if(e instanceof Phrase)
			{
				Phrase nPhr = ((Phrase)e).translate(lex, tm);
				// A phrase whose translation has no elements is dropped.
				if(nPhr.size() != 0)
					newCl.addToVector(nPhr);
			}
		return newCl;
	}
	
	/**
	 * Phrase alternatives do not multiply the candidates: several are grouped into one
	 * DisjunctivePhrase, identified by the first alternative's id, in every candidate, while word
	 * and nested-clause alternatives do. Words with 2 and 3 translations and a phrase with 2 give
	 * 2×3 = 6 clauses, each holding one DisjunctivePhrase of 2 phrases.
	 */
	public Vector<Element> translatePhraseDisj(HashSet<WordTranslation> mwTranslations, HashMap<String, WordTranslation> swTranslations)
	{
		Vector<Element> returnVector = new Vector<Element>();
		for (Element e: children)
		{
			Vector<Element> colVector = null, phraseVector = null;
			if(e instanceof Clause)
				colVector = ((Clause)e).translatePhraseDisj(mwTranslations, swTranslations);
			else if(e instanceof Phrase)
			{
				// The phrase receives its own copy of the set, so any change it makes does not
				// reach the set seen by later children.
				HashSet<WordTranslation> mwords = new HashSet<WordTranslation>();
				for(WordTranslation wt: mwTranslations)
					mwords.add(wt);
				phraseVector = ((Phrase)e).translateDisj(mwords, swTranslations);
				mwords.clear();mwords = null;
			}
			else if (e instanceof Word)
				colVector = ((Word)e).translateDisj(mwTranslations, swTranslations);
			// Children of other kinds, and children whose translation returns null, add nothing.
			if (colVector == null && phraseVector == null)
				continue;

			// The first contributing child seeds the list; a phrase result must be non-empty,
			// since get(0) is read.
			if(returnVector.size() == 0)
			{

				Clause newCl = new Clause(getId(), getIndex(), getType());
				if(phraseVector != null)
				{
					if(phraseVector.size() > 1)
					{
						DisjunctivePhrase dp = new DisjunctivePhrase(phraseVector.get(0).getId());
						for (Element phr:phraseVector)
						{
							dp.addToVector((Phrase)phr);
						}
						newCl.addToVector(dp);
					}
					else
						newCl.addToVector((Phrase)phraseVector.get(0));
					returnVector.add(newCl);
				}
				else
					for (Element el: colVector)
					{
						Clause altCl = new Clause(getId(), getIndex(), getType());
						altCl.addToVector(el);
						returnVector.add(altCl);
					}
			}
			else
			{
				if(phraseVector != null)
				{
					// Existing candidates are extended in place, not cloned, because each gets the
					// same phrase; a single phrase alternative is one object shared by every
					// candidate.
					Vector<Element> tmp = new Vector<Element>();
					tmp.addAll(returnVector);
					returnVector.removeAllElements();
					for (Element cls:tmp)
					{
						if(phraseVector.size() > 1)
						{
							DisjunctivePhrase dp = new DisjunctivePhrase(phraseVector.get(0).getId());
							for (Element phr:phraseVector)
							{
								dp.addToVector((Phrase)phr);
							}
							((Clause)cls).addToVector(dp);
						}
						else
							((Clause)cls).addToVector((Phrase)phraseVector.get(0));
						returnVector.add(((Clause)cls));
					}
				}
				else
				{
					// Cross product: n candidates and m alternatives give n×m clones; an empty
					// alternative list empties the list, and the next contributing child seeds it
					// again.
					Vector<Element> tmp = new Vector<Element>();
					tmp.addAll(returnVector);
					returnVector.removeAllElements();
					for (Element cls:tmp)
					{
						for (Element el: colVector)
						{
							Clause newCl = ((Clause) cls).clone();
							newCl.addToVector(el);
							returnVector.add(newCl);
						}
					}
				}
			}
		}
		return returnVector;
	}
	
	/**
	 * Unlike translatePhraseDisj, phrase alternatives also multiply the candidates: a word with 2
	 * translations followed by a phrase with 3 yields 6 clauses.
	 */
	public Vector<Element> translateDisj(HashSet<WordTranslation> mwTranslations, HashMap<String, WordTranslation> swTranslations)
    {
		Vector<Element> returnVector = new Vector<Element>();
		for (Element e: children)
		{
			Vector<Element> colVector = null;
			if(e instanceof Clause)
				colVector = ((Clause)e).translateDisj(mwTranslations, swTranslations);
			else if(e instanceof Phrase)
			{
				HashSet<WordTranslation> mwords = new HashSet<WordTranslation>();
				for(WordTranslation wt: mwTranslations)
					mwords.add(wt);
				colVector = ((Phrase)e).translateDisj(mwords, swTranslations);
				mwords.clear();mwords = null;
			}
			else if (e instanceof Word)
				colVector = ((Word)e).translateDisj(mwTranslations, swTranslations);
			// A word taken into a multiword, or a child of another kind, is skipped, as in a phrase.
			if (colVector == null)
				continue;

			// One single-child clause per alternative of the first contributing child.
			if(returnVector.size() == 0)
			{
				for (Element el: colVector)
				{
					Clause newCl = new Clause(getId(), getIndex(), getType());
					newCl.addToVector(el);
					returnVector.add(newCl);
				}
			}
			else
			{
				Vector<Element> tmp = new Vector<Element>();
				tmp.addAll(returnVector);
				returnVector.removeAllElements();
				for (Element cls:tmp)
				{
					for (Element el: colVector)
					{
						Clause newCl = ((Clause) cls).clone();
						newCl.addToVector(el);
						returnVector.add(newCl);
					}
				}
			}
		}
		return returnVector;
    }

	/**
	 * 1 only when compared with a Sentence; any other element, including another clause, gives 0.
	 */
	@Override
	public int compareTo(Element e)
	{
		if(e instanceof Sentence)
			return 1;
		else
			return 0;
	}
}
