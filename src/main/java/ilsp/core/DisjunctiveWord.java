/*
 * Represents one word position with several alternative readings, held as Word or MultiWord
 * children, plus head flags and the ids of the phrase and clause it belongs to. The string views
 * join the children's output with "/", and XML output records the head flags as y/n attributes.
 * Matching against another element scores every alternative and keeps the best, narrowing the
 * disjunction to the tied winners. The one-argument compareTo runs this with fixed defaults and
 * returns only the score.
 */
package ilsp.core;

import iai.anno.ITagger;
import iai.globals.Language;

import ilsp.chunker.Chunker;
import ilsp.components.Lexicon;
import ilsp.pmg.PMG;

import java.util.Arrays;
import java.util.Vector;

import seltatro.parsers.EnAnnotator;

public class DisjunctiveWord extends VectorElement
{
	/**
	 * Pairs the best score with the element that achieved it: a single child, a narrowed clone
	 * holding all tied children, or this word itself.
	 */
	public class ComparisonResult
	{
		public int score;
		public Element bestWord;
		
		public ComparisonResult(int score, Element bWord)
		{
			this.score = score;
			bestWord = bWord;
		}
	}
	
	private static final long serialVersionUID = -6758023455844850801L;

	private boolean isHead = false;
	private boolean isfHead = false;
	private int clauseID;
	private int phraseID;
	
	public DisjunctiveWord(int id) 
	{
		super(id);
	}

	public DisjunctiveWord(int id, int index) 
	{
		super(id, index);
	}

	public void setHead(boolean head)
	{
		isHead = new Boolean(head);
	}
	
	public void setfHead(boolean head)
    {
		isfHead = new Boolean(head);
	}

	 public void setClauseID(int clauseID) 
	 {
		this.clauseID = clauseID;
	}

	 public void setPhraseID(int phraseID)
	 {
		this.phraseID = phraseID;
	}

	public String getForm()
	 {
		StringBuffer sb = new StringBuffer();
		for(Element wrd :  super.children)
			sb.append(((Word)wrd).getForm() + " ");
		return sb.toString().trim();
	}

	public String getLemma()
	{
		StringBuffer sb = new StringBuffer();
		for(Element wrd :  super.children)
			sb.append(((Word)wrd).getLemma() + " ");
		return sb.toString().trim();
	}

	/**
	 * Unlike getForm and getLemma, this checks each child's type, so MultiWord children contribute
	 * their own tag and children of any other type are skipped.
	 */
	public String getTag()
	{
		StringBuffer sb = new StringBuffer();
		for(Element wrd :  super.children)
		{
			if(wrd instanceof Word)
				sb.append(((Word)wrd).getTag() + " ");
			else if(wrd instanceof MultiWord)
				sb.append(((MultiWord)wrd).getTag() + " ");
		}
		return sb.toString().trim();
	}

	public int getPhraseID()
	{
		return phraseID;
	}

	public int getClauseID() 
	{
		return clauseID;
	}

	public boolean isHead() 
	{
		return isHead;
	}

	public boolean isfHead() 
	{
		return isfHead;
	}
	
	public String toXML() 
	{
		String h = isHead ? "y" : "n";
		String fh = isfHead ? "y" : "n";		
		String xml = "<dword id=\"" + getId() + "\" head=\"" + h + "\" fhead=\"" + fh + "\">\n";
		for(Element e : super.children)
		{
			xml += "\t" + e.toXML() + "\n";
		}		
		xml += "</dword>";
		return xml;
	}
	
	public String toXML(String tabs) 
	{
		String h = isHead ? "y" : "n";
		String fh = isfHead ? "y" : "n";		
		String xml = tabs + "<dword id=\"" + getId() + "\" head=\"" + h + "\" fhead=\"" + fh + "\">\n";
		for(Element e : super.children)
		{
			xml += e.toXML(tabs + "\t");
		}	
		xml += tabs + "</dword>\n";
		return xml;
	}

	/**
	 * Copies the children deeply and carries over the head flags and the phrase and clause ids.
	 */
	public DisjunctiveWord clone()
	{
		DisjunctiveWord dWord = new DisjunctiveWord(getId(), getIndex());
		dWord.children = new Vector<Element>();
		for(Element el : getElements())
			dWord.children.add(el.clone());
		dWord.isfHead = isfHead;
		dWord.isHead = isHead;
		dWord.setPhraseID(phraseID);
		dWord.setClauseID(clauseID);
		return dWord;
	}
	
	/**
	 * Copies only the id, index, head flags and phrase and clause ids from w; the children of this
	 * disjunction are left as they are.
	 */
	public void cloneWord(Word w)
	{
		this.setId(w.getId());
		this.setIndex(w.getIndex());
		this.setHead(w.isHead());
		this.setfHead(w.isfHead());
		this.setPhraseID(w.getPhraseID());
		this.setClauseID(w.getClauseID());
	}
	
	public String toString() 
	{
		StringBuffer sb = new StringBuffer();
		for(Element wrd :  super.children)
			sb.append("/" + wrd.toString());
		// The "/" written before the first child is dropped by substring(1), so children "a" and
		// "b" give "a/b".
		return sb.toString().substring(1).trim();
	}

	public String toLemmaString() 
	{
		StringBuffer sb = new StringBuffer();
		for(Element wrd :  super.children)
			sb.append("/" + wrd.toLemmaString());
		return sb.toString().substring(1).trim();
	}

	public String toHeadString()
	{
		StringBuffer sb = new StringBuffer();
		for(Element wrd :  super.children)
			sb.append("/" + wrd.toHeadString());
		return sb.toString().substring(1).trim();
	}
	
	public String toHeadTagString()
	{
		StringBuffer sb = new StringBuffer();
		for(Element wrd :  super.children)
			sb.append("/" + wrd.toHeadTagString());
		return sb.toString().substring(1).trim();
	}
	
	@Override
	public String toPhraseTypeString()
	{
		
		return "";
	}
	

	public String toTokenString()
	{
		StringBuffer sb = new StringBuffer();
		for(Element wrd :  super.children)
			sb.append("/" + wrd.toTokenString());
		return sb.toString().substring(1).trim();
	}
	
	public String toTagString()
	{
		StringBuffer sb = new StringBuffer();
		for(Element wrd :  super.children)
			sb.append("/" + wrd.toTagString());
		return sb.toString().substring(1).trim();
	}
	
	public int compareTo(Element e)
	{
		// Builds a new English annotator and a Greek-to-English PMG chunker on each call, weights
		// lemma and part of speech equally, and passes no phrase type.
		DisjunctiveWord.ComparisonResult res = compareTo(e, "", new EnAnnotator(), 0.5, 0.5, new PMG(Language.GREEK, Language.ENGLISH));
		return res.score;
	}
	
	public DisjunctiveWord.ComparisonResult compareTo(Element e, String ptype, ITagger tagger, double wWordLemma, double wWordPoS, Chunker chunker)
	{
		int size = super.size();
		Vector<Element> bestWord = new Vector<Element>();
		// bestScore starts at 0, so an alternative scoring 0 ties with the start and is kept,
		// while one scoring below 0 is never kept.
		int bestScore = 0;
		for(int i = 0; i < size; i++)
		{
			Element el = super.children.get(i);
			int currentScore = 0;
			if(el instanceof Word)
				currentScore = ((Word)el).compareTo(e, ptype, tagger, wWordLemma, wWordPoS, chunker);
			else if(el instanceof MultiWord)
			{
				// A MultiWord alternative scores as the highest of its member words' scores, taken
				// as the last entry after sorting.
				int j = 0;
				int scores[] = new int[((MultiWord)el).getElements().size()];
				for(Element w : ((MultiWord)el).getElements())
				{
					scores[j] = ((Word)w).compareTo(e, ptype, tagger, wWordLemma, wWordPoS, chunker);
					j++;
				}
				Arrays.sort(scores);
				currentScore = scores[scores.length - 1];
			}
			// Ties are collected rather than replaced. For scores 3, 5, 5 the loop first keeps the
			// 3-scorer, then resets to the first 5-scorer and adds the second.
			if(currentScore > bestScore)
			{
				bestScore = currentScore;
				bestWord.clear();
				bestWord.add(el);
			}
			else if(currentScore == bestScore)
			{
				bestWord.add(el);
			}
		}
		// With exactly one winner, that child itself is returned. With no winner (no children, or
		// every score below 0), this word is returned with score 0.
		if(bestWord.size() == 1)
			return new ComparisonResult(bestScore, bestWord.get(0));
		else if(bestWord.size() > 1)
		{
			// The clone keeps the id, index, flags and phrase and clause ids, and its children are
			// then replaced by the tied original alternatives. In the example above the result is
			// a two-child disjunction scored 5.
			DisjunctiveWord newDw = this.clone();
			newDw.removeElements();
			newDw.addToVector(bestWord);
			return new ComparisonResult(bestScore, newDw);
		}
		else
			return new ComparisonResult(bestScore, this);
		
	}
	
	public VectorElement translate(Lexicon lex)
	{
		return null;
	}

}
