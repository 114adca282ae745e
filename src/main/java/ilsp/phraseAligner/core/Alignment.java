/*
 * Pairs one source element with one or more target elements, tagged with a key, and renders the
 * pairing as XML or as a readable token string. The constructors that take a vector pass the
 * targets through a HashSet, which drops duplicates under Element's own equality and does not keep
 * the given order. Any constructor given a null element prints a message and ends the process.
 * Alignments sort by source id alone.
 */
package ilsp.phraseAligner.core;

import ilsp.core.Element;
import ilsp.core.MultiWord;
import ilsp.core.Phrase;
import ilsp.core.Word;

import java.util.HashSet;
import java.util.Vector;

public class Alignment implements Comparable<Alignment>{
	
	private Element source;
	private Vector<Element> target;
	/**
	 * Kept by the two-argument vector constructor, the only one that sets no key.
	 */
	private String alignmentKey		= "NO_LOG_INFO";
	
	/**
	 * Default Constructor
	 * 
	 * @param sc
	 * @param tg
	 * @param key
	 */
	public Alignment(Element sc, Element tg, String key){
		if (sc==null || tg==null){
			System.out.print("Internal Error : Attempt for Alignment with NULL element.");
			System.exit(0);
		}
		source = sc;
		target = new Vector<Element>();
		target.add(tg);
		alignmentKey = key;
	}
	/**
	 * Constructor for a few many alignments alignment
	 * @param sc
	 * @param tgs
	 */
	public Alignment(Element sc, Vector<Element> tgs){
		HashSet<Element> set = new HashSet<Element>();
		if (sc==null || tgs==null || tgs.size()==0){
			System.out.print("Internal ERROR@Alignment.Alignment: Try to create alignment with null element(s).");
			System.exit(0);
		}
		source = sc;
		
		// Because the targets come back out of a HashSet, toXML and toString may list them in an
		// order other than the one passed in.
		set.addAll(tgs);
        target = new Vector<Element>();
        target.addAll(set);
	}
	/**
	 * Constructor for a few many alignments with key alignment
	 * @param sc
	 * @param tgs
	 * @param key
	 */
	public Alignment(Element sc, Vector<Element> tgs, String key){
		HashSet<Element> set = new HashSet<Element>();
		if (sc==null || tgs==null || tgs.size()==0){
			System.out.print("Internal ERROR@Alignment.Alignment: Try to create alignment with null element(s).");
			System.exit(0);
		}
		source = sc;
		
		set.addAll(tgs);
        target = new Vector<Element>();
        target.addAll(set);
        
        alignmentKey = key;
	}
	/**
	 * Getter for Source
	 * @return the source
	 */
	public Element getSource() {
		return source;
	}
	/**
	 * Getter for target
	 * @return the target
	 */
	public Vector<Element> getTarget() {
		// The live vector is returned, so a caller's edits change this alignment's targets.
		return target;
	}

	/**
	 * @return the key
	 */
	public String getKey() {
		return alignmentKey;
	}	
	/**
	 * Creates an xml string for thsi alignment
	 */
	public String toXML(boolean extended){
		Element el = source;
		StringBuffer sAlignments = new StringBuffer();
		
		for (Element tg : target){
			sAlignments.append("\n\t<alignment type=\""); 
			try{
				// The type joins the first letters of the two class names, so a Word source
				// aligned to a Phrase target gives "W-P".
				sAlignments.append(el.getClass().getSimpleName().substring(0,1)+"-"+tg.getClass().getSimpleName().substring(0,1)+"\">");
			}catch (Exception e){
				System.out.print(">>>");
				e.printStackTrace();
				System.exit(0);
			}
			// Compact output writes ids only. Extended output writes full Word and MultiWord XML,
			// but only id and type for a Phrase.
			if (extended == false){
				sAlignments.append("\n\t\t<SL id=\""+el.getId()+"\"/>");
				sAlignments.append("\n\t\t<TL id=\""+tg.getId()+"\"/>");
			}
			else{
				//Creates the xml for Element elment+
				if (el instanceof Word){
					// The first six characters of the element's own XML are cut and replaced by
					// "<SL ", so the rest of its markup follows the SL tag name.
					sAlignments.append("\n\t\t<SL "+el.toXML().substring(6));
				}
				else if (el instanceof MultiWord){
					sAlignments.append("\n\t\t<SL "+el.toXML().substring(6));
				}
				else if (el instanceof Phrase){
					Phrase p = (Phrase)el;
					sAlignments.append("\n\t\t<SL id=\""+p.getId()+"\" type=\""+p.getType()+"\"/>");					
				}
				else{
					System.out.print("\nERROR@Alignment.toXML: SL Element: "+el.toString()+" is not Word or Phrase.");
					System.exit(0);
				}
				if (tg instanceof Word){
					sAlignments.append("\n\t\t<TL "+tg.toXML().substring(6));
				}
				else if (tg instanceof MultiWord){
					sAlignments.append("\n\t\t<TL "+tg.toXML().substring(6));
				}
				else if (tg instanceof Phrase){
					Phrase p = (Phrase)tg;
					sAlignments.append("\n\t\t<TL id=\""+p.getId()+"\" type=\""+p.getType()+"\"/>");					
				}
				else{
					System.out.print("\nERROR@Alignment TL Element: "+tg.toString()+" is not Word or Phrase.");
					System.exit(0);
				}
			}		
			sAlignments.append("\n\t</alignment>");
		}
		
		return sAlignments.toString();
	}
	/**
	 * Overriding toString()
	 */
	@Override
	public String toString(){
		String retString = "";
		// Phrase targets show their tokens in parentheses without an id. Other targets show their
		// tokens followed by their id.
		for (Element e : target)
			if (e instanceof Phrase)
				retString += "("+e.toTokenString()+") ";
			else
				retString += e.toTokenString()+ "("+e.getId()+") ";
		return "("+source.getId()+")"+source.toTokenString()+" -> "+retString+"\n";
	}
	@Override
	public int compareTo(Alignment other) {
		// Only source ids are compared. Two alignments from source id 7 give 0 even when their
		// targets differ.
		if (this.source.getId()<other.source.getId())
			return -1;
		if (this.source.getId()>other.source.getId())
			return 1;
		return 0;
	}
}
