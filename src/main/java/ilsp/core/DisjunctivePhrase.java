/*
 * Groups alternative phrases, as Clause.translatePhraseDisj builds them, into one element so a
 * clause can carry several translations of a phrase in one slot. Most renderers join the
 * children's strings with spaces, while lemma and token strings separate alternatives with " / ",
 * the lemma form wrapped in braces; clauseID is stored separately and not used by the other
 * methods.
 */
package ilsp.core;

import ilsp.components.Lexicon;

import java.util.Vector;

public class DisjunctivePhrase extends VectorElement
{
	private static final long serialVersionUID = 1L;

	private int clauseID;
	
	public DisjunctivePhrase(int i)
	{
		super(i);
	}
	public DisjunctivePhrase(int i, int j)
	{
		super(i, j);
	}
	
	public void setClauseID(int cid)
	{
		// The Integer is unboxed back into the int field, so the stored value is simply cid.
		clauseID = new Integer(cid);
	}
	public int getClauseID()
	{
		return clauseID;
	}

	public String toXML()
	{
		String xml = "<dPhrase id=\""+ getId() +"\">\n";
		for(Element e: children)
			xml += "\t" + e.toXML() + "\n";
		xml += ("</dPhrase>");
		return xml;
	}
	
	public String toXML(String tabs)
	{
		String xml = tabs + "<dPhrase id=\""+ getId() +"\">\n";
		for(Element e: children)
			xml += e.toXML(tabs + "\t");
		xml += tabs + "</dPhrase>\n";
		return xml;
	}
	
	/**
	 * Copies id, index and cloned children, but not clauseID, so the copy's getClauseID returns 0.
	 */
	@Override
	public DisjunctivePhrase clone()
	{
		DisjunctivePhrase dPhrase = new DisjunctivePhrase(getId(), getIndex()); 
		dPhrase.children = new Vector<Element>();
		for (Element el: getElements())
			dPhrase.children.add(el.clone());
		return dPhrase;
	}

	public void clear()
	{
		children.clear();
	}
	
	@Override
	public String toHeadString()
	{
		StringBuilder sb = new StringBuilder();
		for (Element ele: children)
			sb.append(ele.toHeadString() + " ");
		return sb.toString().trim();
	}
	
	@Override
	public String toHeadTagString()
	{
		StringBuilder sb = new StringBuilder();
		for (Element ele: children)
			sb.append(ele.toHeadTagString() + " ");
		return sb.toString().trim();
	}
	
	/**
	 * The length > 1 test accounts for the opening brace: lemma strings "a b" and "c" give "{a b /
	 * c}", and no children give "{}".
	 */
	@Override
	public String toLemmaString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		for (Element ele: children)
			if(sb.length() > 1)
				sb.append(" / " + ele.toLemmaString());
			else
				sb.append(ele.toLemmaString());
		sb.append("}");
		return sb.toString().trim();
	}
	
	@Override
	public String toPhraseTypeString()
	{
		StringBuilder sb = new StringBuilder();
		for (Element ele: children)
			sb.append(ele.toPhraseTypeString() + " ");
		return sb.toString().trim();
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		for (Element ele: children)
			sb.append(ele.toString() + " ");
		return sb.toString().trim();
	}
	
	@Override
	public String toTagString()
	{
		StringBuilder sb = new StringBuilder();
		for (Element ele: children)
			sb.append(ele.toTagString() + " ");
		return sb.toString().trim();
	}
	
	/**
	 * Tests length > 0 because no brace precedes the first alternative: "x" and "y" give "x / y".
	 */
	@Override
	public String toTokenString()
	{
		StringBuilder sb = new StringBuilder();
		for (Element ele: children)
			if(sb.length() > 0)
				sb.append(" / " + ele.toTokenString());
			else
				sb.append(ele.toTokenString());
		return sb.toString().trim();
	}

	@Override
	public VectorElement translate(Lexicon lex)
	{
		return null;
	}

	/**
	 * 1 against any Phrase or DisjunctivePhrase, 0 against every other element.
	 */
	@Override
	public int compareTo(Element e)
	{
		if(e instanceof DisjunctivePhrase)
			return 1;
		else if(e instanceof Phrase)
			return 1;
		else
			return 0;
	}	
}
