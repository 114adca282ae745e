/*
 * A JAXB-bound sentence that holds its id as an attribute and its tokens as repeated word
 * elements.
 */
package ntnu.tagger;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Sentence 
{
	@XmlElement(name="word")
	public ArrayList<Token> tokens = new ArrayList<Token>();
	
	@XmlAttribute
	public int id;
	
	public Sentence(int id) {
	    this.id = id;
	}
	
	public Sentence() {
	    
	}
}
