/*
 * Holds alternative sentence readings as children of a VectorElement and renders them as XML or as
 * flat strings, each renderer visiting the children in order and calling the same renderer on each
 * one. Most string views join child output with single spaces, while the lemma and token views
 * separate alternatives with " / ". clone copies the children deeply.
 */
package ilsp.core;

import ilsp.components.Lexicon;

import java.util.Vector;

public class DisjunctiveSentence extends VectorElement
{
	private static final long serialVersionUID = -6430749463857384799L;

	public DisjunctiveSentence(int id) 
	{
		super(id);
	}

	public DisjunctiveSentence(int id, int index) 
	{
		super(id, index);
	}

	public String toXML()
	{
		String xml = "<disjunctiveSent id=\"" + getId() + "\">\n";
		for(Element e : super.children)
		{
			xml += "\t" + e.toXML() + "\n";
		}		
		xml += "</disjunctiveSent>";
		return xml;
	}
	
	/**
	 * Children indent themselves with the extended tab prefix. No separator is added between them
	 * because the shown toXML(String) implementations end their own output with a newline.
	 */
	public String toXML(String tabs)
	{
		String xml = tabs + "<disjunctiveSent id=\"" + getId() + "\">\n";
		for(Element e : super.children)
		{
			xml += e.toXML(tabs + "\t");
		}		
		xml += tabs + "</disjunctiveSent>\n";
		return xml;
	}
	
	/**
	 * Deep copy: each child is cloned into a fresh Vector, so edits to the copy leave the
	 * original's children untouched.
	 */
	public DisjunctiveSentence clone()
	{
		DisjunctiveSentence dSent = new DisjunctiveSentence(getId(), getIndex());
		dSent.children = new Vector<Element>();
		for(Element el : getElements())
			dSent.children.add(el.clone());
		return dSent;
	}
	
	public void clear()
	{
		super.children.clear();
	}

	public String toHeadString()
	{
		StringBuilder sb = new StringBuilder();
		for(Element ele : super.children)
		{
			sb.append(ele.toHeadString() + " ");
		}
		return sb.toString().trim();	
	}
	
	public String toHeadTagString()
	{
		StringBuilder sb = new StringBuilder();
		for(Element ele : super.children)
		{
			sb.append(ele.toHeadTagString() + " ");
		}
		return sb.toString().trim();	
	}
	
	public String toLemmaString()
	{
		StringBuilder sb = new StringBuilder();
		for(Element ele : super.children)
		{
			// The separator is only prepended once something has been written, so two alternatives
			// "a" and "b" give "a / b" with no leading slash.
			if(sb.length() > 0)
				sb.append(" / " + ele.toLemmaString());
			else
				sb.append(ele.toLemmaString());
		}
		return sb.toString().trim();	
	}

	public String toPhraseTypeString()
	{
		StringBuilder sb = new StringBuilder();
		for(Element ele : super.children)
		{
			sb.append(ele.toPhraseTypeString() + " ");
		}
		return sb.toString().trim();	
	}

	public String toString() 
	{
		StringBuilder sb = new StringBuilder();
		for(Element ele : super.children)
		{
			sb.append(ele.toString() + " ");
		}
		return sb.toString().trim();		
	}

	
	public String toTagString()
	{
		StringBuilder sb = new StringBuilder();
		for(Element ele : super.children)
		{
			sb.append(ele.toTagString() + " ");
		}
		return sb.toString().trim();	
	}
	
	public String toTokenString()
	{
		StringBuilder sb = new StringBuilder();
		for(Element ele : super.children)
		{
			if(sb.length() > 0)
				sb.append(" / " + ele.toTokenString());
			else
				sb.append(ele.toTokenString());
		}
		return sb.toString().trim();	
	}
	
	public int compareTo(Element e)
	{
		if(e instanceof DisjunctiveSentence)
			return 1;
		else if(e instanceof Sentence)
			return 1;
		else
			return 0;
	}
	
	
	public VectorElement translate(Lexicon lex)
	{
		return null;
	}
}
