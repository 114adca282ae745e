/*
 * Abstract base for every node of the text tree, holding an id and a position index and declaring
 * the clone, rendering and translate operations that each node type supplies.
 */
package ilsp.core;

import iai.globals.Language;
import iai.ui.profile.IUserProfile;

import java.io.Serializable;

public abstract class Element implements Comparable<Element>, Serializable
{
	private static final long serialVersionUID = -8102294136604044569L;
	
	private int id;
	private int index;

	public Element(int id)
	{
		setId(id);
	}
	
	public Element(int id, int index)
	{
		setId(id);
		setIndex(index);
	}
	
	public void setId(int id)
	{
		this.id = new Integer(id);
	}
	
	public void setIndex(int index)
	{
		this.index = new Integer(index);
	}
	
	public int getId()
	{
		return this.id;
	}
	
	public int getIndex()
	{
		return this.index;
	}

	/**
	 * The hash uses only the id, matching equals, so elements that are equal by id share a hash.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 1559;
		int result = 1049;
		result = prime * result + id;
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final Element other = (Element) obj;
		// Two elements are equal when they have the exact same runtime class and the same id;
		// index and contents are ignored.
		if (id == other.id)
			return true;
		return false;
	}

	public abstract Element clone();
	
	public abstract String toString();
	
	public abstract String toXML();
	
	public abstract String toXML(String tabs);

	public abstract String toLemmaString();

	public abstract String toHeadString();
	
	public abstract String toHeadTagString();
	
	public abstract String toPhraseTypeString();
	
	public abstract String toTokenString();
	
	public abstract String toTagString();
	
    /**
     * Arguments of the same class go to compareTo; otherwise the fully qualified class names are
     * compared. A Document compared with a Word gives a negative result because
     * "ilsp.core.Document" sorts before "ilsp.core.Word".
     */
    public final int compare(Comparable<Element> cmp) 
    {
        return this.getClass() == cmp.getClass() ? this.compareTo((Element) cmp)
                : this.getClass().getName()
                        .compareTo(cmp.getClass().getName());
    }
    
     public abstract Element translate(Language sLang, Language tLang, IUserProfile prof);
}
