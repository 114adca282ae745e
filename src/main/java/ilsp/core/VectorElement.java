/*
 * Base for elements that keep an ordered vector of child elements, which subclasses read and
 * rebuild through these accessors. getElements hands out the live vector, so changes made by
 * callers show up here. The three-argument translate builds a Lexicon for the language pair and
 * profile and delegates to its getTranslation.
 */
package ilsp.core;

import iai.globals.Language;
import iai.ui.profile.IUserProfile;

import ilsp.components.Lexicon;

import java.util.Iterator;
import java.util.Vector;

public abstract class VectorElement extends Element implements Iterable<Element> {

	private static final long serialVersionUID = -1934643654659815613L;
	protected Vector<Element> children = new Vector<Element>();

	public VectorElement(int id) {
		super(id);
	}

	public VectorElement(int id, int index) {
		super(id, index);
	}
	
	public Vector<Element> getElements(){
		return children;
	}
	
	public Element getElement(int index){
		return children.get(index);
	}
	
	public void addToVector(Element el){
		// A DisjunctiveSentence added to another is flattened into its children instead of being
		// nested.
		if(this instanceof DisjunctiveSentence && el instanceof DisjunctiveSentence){
			children.addAll(((DisjunctiveSentence) el).getElements());
		}else{
			children.add(el);
		}
	}
	
	public void addToVector(Element el, int index){
		children.add(index, el);
	}
	
	public void setElements(Vector<Element> newEl){
		// Copying first keeps this correct when newEl is the children vector itself, which
		// removeAllElements would otherwise empty before the add.
		Vector<Element> copy = new Vector<Element>(newEl);
		children.removeAllElements();
		children.addAll(copy);
	}
	
	public void addToVector(Vector<Element> newEl){
		children.addAll(newEl);
	}
	
	public void removeElement(int index){
		children.remove(index);
	}
	
	public void removeElements(){
		children.removeAllElements();
	}
	
	public Iterator<Element> iterator(){
		return children.iterator();
	}
	
	public int size(){
		return children.size();
	}
	
	@Override
	public Element translate(Language sLang, Language tLang, IUserProfile prof){
		Lexicon sltlLex = new Lexicon(sLang, tLang, prof);
		return sltlLex.getTranslation(this);
	}
	
	public abstract VectorElement translate(Lexicon lex);
}
