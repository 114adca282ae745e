/*
 * Collects the phrases of a phrase-annotated XML corpus as SAX events arrive. Each phrase start
 * tag pushes a new Phrase onto a stack, and word and multiword tags attach to the phrase on top of
 * it. When a phrase closes, a missing head is filled from nested phrases or a nested clause. A
 * closed phrase then joins its parent, or, if outermost, is stored in phrasesMap under a key built
 * from its type and head. The stack and map persist across parses until clear() is called.
 */
package ilsp.components.monoCorpus;

import iai.utils.datastructures.MultiMap;

import ilsp.core.Clause;
import ilsp.core.Element;
import ilsp.core.MultiWord;
import ilsp.core.Phrase;
import ilsp.core.VectorElement;
import ilsp.core.Word;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlCorpPhrHandler extends DefaultHandler
{
	/**
	 * Open phrases, innermost on top; only Phrase objects are pushed here, and words or nested
	 * phrases attach to the top one.
	 */
	private Stack<Element> elements;
	
	/**
	 * Outermost phrases keyed as type_lemma_tag, where several phrases may share one key.
	 */
	protected MultiMap<String, Phrase> phrasesMap;
	
	public XmlCorpPhrHandler()
	{
		elements= new Stack<Element>();	
		phrasesMap = new MultiMap<String, Phrase>();
	}
	
	public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException
	{
		if (qName.equalsIgnoreCase("text")){
		}
		else if (qName.equalsIgnoreCase("parag")){
		}
		else if (qName.equalsIgnoreCase("sent")){
		}
		else if (qName.equalsIgnoreCase("disjuntiveSent")){
		}
		else if (qName.equalsIgnoreCase("clause")){
		}
		else if (qName.equalsIgnoreCase("phrase")){
			// The id attribute must be numeric, because a missing or non-numeric id makes the
			// Integer constructor throw NumberFormatException.
			Phrase newPhrase = new Phrase(new Integer(attrs.getValue("id")), attrs.getValue("type"));
			elements.push(newPhrase);
		}
		// Words outside any open phrase are ignored; every word gets id 0 and only the flags below
		// distinguish heads.
		if (qName.equalsIgnoreCase("word") && !elements.isEmpty()){
			Word newWord=new Word(0, attrs.getValue("token"), attrs.getValue("lemma"), attrs.getValue("tag"));
			try{
				// A missing head or fhead attribute leaves only that flag unset.
				if ("y".equals(attrs.getValue("head"))){
					newWord.setHead(true);
				}	
				if ("y".equals(attrs.getValue("fhead"))){
					newWord.setfHead(true);
				}
			}
			catch(NullPointerException e){
				newWord.setHead(false);
				newWord.setfHead(false);
			}
			
			// The stack exposes only its top, so it is popped, changed and pushed back.
			VectorElement ve=(VectorElement) elements.pop();
			// Comparing lowercased class names matches the exact class only, so subclasses of
			// Phrase would fall through.
			if (ve.getClass().getName().toLowerCase().compareTo("ilsp.core.phrase")==0){
				newWord.setPhraseID(((Phrase)ve).getId());
				newWord.setClauseID(((Phrase)ve).getClauseID());
				if (newWord.isHead()){
					((Phrase)ve).setHead(newWord);
				}	
				if (newWord.isfHead()){
					((Phrase)ve).setfHead(newWord);
				}
				ve.addToVector(newWord);
			}
			else if(ve.getClass().getName().toLowerCase().compareTo("ilsp.core.multiword")==0){
				if (newWord.isHead()){
					((MultiWord)ve).setHead(true);
				}	
				if (newWord.isfHead()){
					((MultiWord)ve).setfHead(true);
				}
				ve.addToVector(newWord);				
			}
			elements.push(ve);
		}
		// Both constructor arguments take the id attribute; the multiword is added to the
		// enclosing phrase but not pushed, so later words still attach to that phrase.
		if (qName.equalsIgnoreCase("multiword") && !elements.isEmpty()){
			MultiWord newMWord=new MultiWord(new Integer(attrs.getValue("id")),new Integer(attrs.getValue("id")));
			VectorElement ve=(VectorElement) elements.pop();		
			if (ve.getClass().getName().toLowerCase().compareTo("ilsp.core.phrase")==0){
				// A missing head or fhead attribute leaves that role of the phrase unset.
				if ("y".equals(attrs.getValue("head"))){
					((Phrase)ve).setHead(newMWord);
				}	
				if ("y".equals(attrs.getValue("fhead"))){
					((Phrase)ve).setfHead(newMWord);
				}
				ve.addToVector(newMWord);
			}
			elements.push(ve);
		}
	}
	
	public void characters(char ch[], int start, int length)throws SAXException
	{
	}

	public void endElement(String uri,String lName, String qName) throws SAXException
	{
		if (qName.equalsIgnoreCase("text")){
		}
		else if (qName.equalsIgnoreCase("parag")){
		}
		else if (qName.equalsIgnoreCase("sent")){
		}
		else if (qName.equalsIgnoreCase("disjuntiveSent")){
		}
		else if (qName.equalsIgnoreCase("phrase")){
			// The matching phrase was pushed at its start tag, so the top is the phrase being
			// closed.
			Phrase newPhrase = (Phrase) elements.pop();
			/*Fix problem when head is not retrieved from element*/
			/*TODO: Find a better solution!!!*/
			Element phrTmp=null;
			// Head fallback: the first nested phrase supplies the head, while a clause seen before
			// it is remembered for a second try.
			if (newPhrase.getHead()==null){
			int clauseIndex=-1;
				for (int k=0;k<newPhrase.getElements().size();k++){
					phrTmp=newPhrase.getElements().get(k);
					if (phrTmp.getClass().getName().toLowerCase().compareTo("ilsp.core.clause")==0){
						clauseIndex=k;
					}
					if (phrTmp.getClass().getName().toLowerCase().compareTo("ilsp.core.phrase")==0){
						newPhrase.setHead(((Phrase)phrTmp).getHead());
						break;
					}
				}
				// Second try: only the last phrase in the remembered clause is examined.
				if (newPhrase.getHead()==null && clauseIndex!=-1){
					Clause tmpClause=(Clause)newPhrase.getElements().get(clauseIndex);
					for (int k=tmpClause.getElements().size()-1;k>=0;k--){
						phrTmp=tmpClause.getElements().get(k);
						if (phrTmp.getClass().getName().toLowerCase().compareTo("ilsp.core.phrase")==0){
							// A pp or pc phrase gives no head directly; instead its first
							// sub-phrase typed np... or nc... supplies one.
							if (((Phrase)phrTmp).getType().compareTo("pp")!=0 &&
								((Phrase)phrTmp).getType().compareTo("pc")!=0 )
							{
								newPhrase.setHead(((Phrase)phrTmp).getHead());
								break;
							}
							for (int h=0;h<((Phrase)phrTmp).getElements().size();h++){
								Element newEl=((Phrase)phrTmp).getElements().get(h);
								if (newEl.getClass().getName().toLowerCase().compareTo("ilsp.core.phrase")==0  &&
									( ((Phrase)newEl).getType().startsWith("np") || ((Phrase)newEl).getType().startsWith("nc")))
								{
									newPhrase.setHead(((Phrase)newEl).getHead());
									break;
								}
							}
							// Ends the clause scan after the last phrase whether or not a head was
							// found.
							break;
						}
					}
				}
			}		
		
			// Nested phrases go to their parent, so only outermost phrases with non-punctuation
			// words reach the map.
			if (!elements.empty()){
				VectorElement ve = (VectorElement) elements.pop();
				ve.addToVector(newPhrase);
				elements.push(ve);
			}
			else if (newPhrase.getWordListNoPUN().size()>0){
					// A phrase whose head is still null throws here and is silently not stored.
					try{
					String tag=newPhrase.getHead().toTagString();
					try{
						// The tag is cut to its first two characters, e.g. "NoCmSgNm" gives "No";
						// a one-character tag falls back to one character.
						tag=tag.substring(0, 2);
					}
					catch (StringIndexOutOfBoundsException e){
						tag=tag.substring(0, 1);
					}
					String lemma=newPhrase.getHead().toLemmaString();
					if (lemma.contains("/")){
						lemma=lemma.replace("/", "");
					}
					if (lemma.contains("\\")){
						lemma=lemma.replace("\\", "");
					}
					// E.g. type "np", lemma "house", tag "No" gives "np_house_No".
					String key=newPhrase.getType()+"_"+lemma+"_"+tag;
					
					phrasesMap.put(key,newPhrase);
					}
					catch(NullPointerException e){}
			}

		}

	}
	
	/**
	 * Resets both stack and map so one handler can be reused for another document.
	 */
	public void clear()
	{
		elements.clear();
		phrasesMap.clear();
	}
	

}
