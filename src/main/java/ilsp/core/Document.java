/*
 * Top-level container for a text: it keeps the raw input string and a parsed-text string alongside
 * a vector of children such as sentences, clauses, phrases and words. Word lists are gathered by
 * walking the children and delegating to the same method on each nested container, so results
 * follow document order. The two translate methods build a new Document from translated children.
 * The renderers join child output with newlines for the plain, lemma and token views and with
 * spaces for the others.
 */
package ilsp.core;

import iai.globals.Language;
import iai.ui.profile.IUserProfile;

import ilsp.components.Lexicon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class Document extends VectorElement
{
	private static final long serialVersionUID = -2050027966401134055L;
	
	private String text = "";
	private String parsedText = "";

	/**
	 * The id defaults to 0 when only the text is given.
	 */
	public Document(String text)
	{
		super(0);
		this.text = text;
	}

	public Document(int id) 
	{
		super(id);
	}

	public Document(int id, String text) 
	{
		super(id);
		this.text = text;
	}

	public String getText() 
	{
		return text;
	}
	
	public void setText(String t)
	{
		this.text = t;
	}

	public String getParsedText() 
	{
		return parsedText;
	}
	
	public void setParsedText(String parsedText)
	{
		this.parsedText = parsedText;
	}

	/**
	 * Dispatches on child type and appends each translation. Children of any other type, such as
	 * DisjunctiveWord or MultiWord, are left out of the result, which has id 0 and empty text.
	 */
	public Document translate(Language sLang, Language tLang, IUserProfile prof)
	{
		Document doc = new Document(0);
		for(Element e : super.children)
		{
			if(e instanceof Word)
			{
				doc.addToVector(((Word)e).translate(sLang, tLang, prof));
			}
			else if(e instanceof Sentence)
			{
				doc.addToVector(((Sentence)e).translate(sLang, tLang, prof));
			}
			else if(e instanceof Clause)
			{
				doc.addToVector(((Clause)e).translate(sLang, tLang, prof));
			}
			else if(e instanceof Phrase)
			{
				doc.addToVector(((Phrase)e).translate(sLang, tLang, prof));
			}
		}
		return doc;
	}
	
	/**
	 * Flattens the tree into word-level elements in order: word-like children are taken as they
	 * are, and containers contribute their own getWords result.
	 */
	public Vector<Element> getWords()
	{
		Vector<Element> vc = new Vector<Element>();
		for(Element e : super.children)
		{
			if(e instanceof Word || e instanceof DisjunctiveWord || e instanceof MultiWord)
				vc.add(e);
			else if(e instanceof Sentence)
				vc.addAll(((Sentence)e).getWords());
			else if(e instanceof Clause)
				vc.addAll(((Clause)e).getWords());
			else if(e instanceof Phrase)
				vc.addAll(((Phrase)e).getWords());
		}
		return vc;
	}

	public List<Word> getWordListNoPUN() 
	{
		ArrayList<Word> aw = new ArrayList<Word>();
		for(Element e : super.children)
		{
			if(e instanceof Word)
			{
				// Only direct Word children are filtered here, dropping any whose lemma is exactly
				// one of - : ( ) , " or '. Nested containers apply their own getWordListNoPUN, and
				// DisjunctiveWord or MultiWord children are not included.
				if(!((Word)e).getLemma().equals("-") && !((Word)e).getLemma().equals(":") && !((Word)e).getLemma().equals("(") && !((Word)e).getLemma().equals(")") && !((Word)e).getLemma().equals(",") && !((Word)e).getLemma().equals("\"") && !((Word)e).getLemma().equals("\'"))
					aw.add((Word)e);		
			}
			else if(e instanceof Sentence)
				aw.addAll(((Sentence)e).getWordListNoPUN());
			else if(e instanceof Clause)
				aw.addAll(((Clause)e).getWordListNoPUN());
			else if(e instanceof Phrase)
				aw.addAll(((Phrase)e).getWordListNoPUN());
		}
		return aw;
	}

	public List<Word> getWordListForLexicon() 
	{
		ArrayList<Word> aw = new ArrayList<Word>();
		for(Element e : super.children)
		{
			if(e instanceof Word)
			{
				// Uses the same filter as getWordListNoPUN, but each kept word is rebuilt as a new
				// Word carrying its id and tag, with the lemma passed in both string slots.
				// Callers therefore get copies rather than the document's own words.
				if(!((Word)e).getLemma().equals("-") && !((Word)e).getLemma().equals(":") && !((Word)e).getLemma().equals("(") && !((Word)e).getLemma().equals(")") && !((Word)e).getLemma().equals(",") && !((Word)e).getLemma().equals("\"") && !((Word)e).getLemma().equals("\'"))
					aw.add(new Word(((Word)e).getId(), ((Word)e).getLemma(), ((Word)e).getLemma(), ((Word)e).getTag()));
			}
			else if(e instanceof Sentence)
				aw.addAll(((Sentence)e).getWordListForLexicon());
			else if(e instanceof Clause)
				aw.addAll(((Clause)e).getWordListForLexicon());
			else if(e instanceof Phrase)
				aw.addAll(((Phrase)e).getWordListForLexicon());
		}
		return aw;
	}
	
	public Document clone()
	{
		Document newDoc = new Document(getId(), getText());
		// parsedText is copied directly because the constructor only takes the id and the raw
		// text.
		newDoc.parsedText = getParsedText();
		newDoc.children = new Vector<Element>();
		for(Element el : getElements())
			newDoc.children.add(el.clone());
		return newDoc;
	}
	
	public String toXML()
	{
		String xml = "<text>\n";
		for(Element e : super.children)
		{
			xml += "\t" + e.toXML() + "\n";
		}		
		xml += "</text>";
		return xml;
	}
	
	public String toXML(String tabs)
	{
		String xml = tabs + "<text>\n";
		for(Element e : super.children)
		{
			xml += e.toXML(tabs + "\t");
		}		
		xml += tabs + "</text>\n";
		return xml;
	}

	public String toString() 
	{
		StringBuffer sb = new StringBuffer();
		// Children are separated by newlines, so a document of two sentences prints each on its
		// own line; trim drops the final newline.
		for(Iterator<Element> it = super.children.iterator(); it.hasNext(); )
		{
			Element wrd = it.next();
			sb.append(wrd.toString() + "\n");
		}
		return sb.toString().trim();		
	}
	
	public String toLemmaString() 
	{
		StringBuffer sb = new StringBuffer();
		for(Iterator<Element> it = super.children.iterator(); it.hasNext(); )
		{
			Element wrd = it.next();
			sb.append(wrd.toLemmaString() + "\n");
		}
		return sb.toString().trim();		
	}
	
	public String toHeadString()
	{
		StringBuffer sb = new StringBuffer();
		for(Iterator<Element> it = super.children.iterator(); it.hasNext(); )
		{
			Element wrd = it.next();
			// The head, head-tag, phrase-type and tag views join children with spaces instead,
			// giving one line for the whole document.
			sb.append(wrd.toHeadString() + " ");			
		}
		return sb.toString().trim();
	}
	
	public String toHeadTagString()
	{
		StringBuffer sb = new StringBuffer();
		for(Iterator<Element> it = super.children.iterator(); it.hasNext(); )
		{
			Element wrd = it.next();
			sb.append(wrd.toHeadTagString() + " ");
		}
		return sb.toString().trim();
	}

	
	public String toPhraseTypeString()
	{
		StringBuffer sb = new StringBuffer();
		for(Iterator<Element> it = super.children.iterator(); it.hasNext(); )
		{
			Element wrd = it.next();
			sb.append(wrd.toPhraseTypeString() + " ");
		}
		return sb.toString().trim();
	}
	
	
	public String toTokenString()
	{
		StringBuffer sb = new StringBuffer();
		for(Iterator<Element> it = super.children.iterator(); it.hasNext(); )
		{
			Element wrd = it.next();
			sb.append(wrd.toTokenString() + "\n");
		}
		return sb.toString().trim();
	}
	
	public String toTagString()
	{
		StringBuffer sb = new StringBuffer();
		for(Iterator<Element> it = super.children.iterator(); it.hasNext(); )
		{
			Element wrd = it.next();
			sb.append(wrd.toTagString() + " ");
		}
		return sb.toString().trim();
	}
	
	public int compareTo(Element e)
	{
		if(e instanceof Document)
			return 1;
		else
			return 0;
	}

	
	/**
	 * Only Sentence children are translated, and a null translation is skipped. The new document
	 * keeps this document's id and raw text but not its parsedText.
	 */
	public Document translate(Lexicon lex)
	{
		Document newDoc = new Document(getId(), getText());
		for(Element e : super.children)
		{
			if(e instanceof Sentence)
			{
				Element newEl = ((Sentence)e).translate(lex);
				if(newEl != null)
					newDoc.addToVector(newEl);
			}
		}
		return newDoc;
	}
}
