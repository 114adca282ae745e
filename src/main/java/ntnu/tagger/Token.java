/*
 * A JAXB-bound token that carries its per-sentence id, surface form, lemma and tag as XML
 * attributes.
 */
package ntnu.tagger;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(propOrder={"lemma", "tag", "word", "id"})
public class Token 
{
	// The surface form is written as the attribute token, not word.
	@XmlAttribute (name="token")
	public String word;
	
	@XmlAttribute
	public String lemma;
	
	@XmlAttribute
	public String tag;
	
	@XmlAttribute
	public int id;
	
	public Token(int id, String word, String lemma, String tag) {
		
		this.id = id;
		this.word = word;
		this.lemma = lemma;
		this.tag = tag;
	}
	
	public Token() {
	    
	}
}
