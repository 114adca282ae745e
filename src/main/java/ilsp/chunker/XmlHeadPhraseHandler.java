/*
 * Reads a head criteria XML file through SAX and keeps, for the language given at construction
 * only, each phrase type with its ordered head and fhead patterns and its left-priority flags.
 * startElement, characters and endElement fill parallel lists indexed by the order phrases appear,
 * and phraseTypes maps a type to that index, so the file must be parsed before any lookup.
 * getPhraseIndex normalises a phrase label to that index, containsTag and containsFTag rank a tag
 * by which pattern matches it first, and the priority methods return the stored flags.
 */
package ilsp.chunker;

import iai.globals.Language;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/*
 * search in XML file with head criteria for different chunkers for the data of a specific phrase
 * 
 */
public class XmlHeadPhraseHandler extends DefaultHandler{

	/**
	 * Set by a head or fhead start tag and cleared by the next characters call, so only text
	 * directly after the tag is kept.
	 */
	boolean bHead = false,
			bFHead = false;
	int phraseCounter = 0;
	String lang = "";
	String 	curLanguage = "";
	/**
	 * Stays true from a matching language start tag until the next language start tag.
	 */
	Boolean bLang = false;
	/**
	 * Keys are stored as written in the file, but getPhraseIndex looks them up lowercased, so only
	 * lowercase types can be found.
	 */
	protected HashMap  <String, Integer> phraseTypes = new HashMap <String, Integer>();
	/**
	 * Shares its index with phraseFHeads, headPriorLeft and fHeadPriorLeft.
	 */
	protected ArrayList < ArrayList<String> > phraseHeads = new ArrayList< ArrayList<String> >();
	private ArrayList<String> hTmp;
	protected ArrayList < ArrayList<String> > phraseFHeads = new ArrayList< ArrayList<String> >();
	private ArrayList<Boolean> headPriorLeft = new ArrayList<Boolean>();
	private ArrayList<Boolean> fHeadPriorLeft = new ArrayList<Boolean>();		
	private ArrayList<String> fTmp;
	
	public XmlHeadPhraseHandler(Language lang) {
		curLanguage = lang.getShortForm().toLowerCase();
	}

	
	public void startElement(String uri, String localName, String qName,
			Attributes attrs) throws SAXException {
		if (qName.equalsIgnoreCase("headCriteria")) {
			//check chunker tool
			String tool = new String(attrs.getValue("tool"));
		}
		if (qName.equalsIgnoreCase("language")) {
			lang = new String(attrs.getValue("init")).toLowerCase();
			if (lang.compareTo(curLanguage) == 0)
				bLang = true;
			else
				bLang = false;
		}
		if (qName.equalsIgnoreCase("phrase") && bLang) {
			//save the type to a List
			phraseTypes.put(attrs.getValue("type"), phraseCounter);
			String priority = attrs.getValue("priority");
			if (priority.compareToIgnoreCase("left") == 0)
				headPriorLeft.add(true);				
			else
				headPriorLeft.add(false);
			
			// fpriority may be absent; it then counts as not left, while priority is read without
			// such a default.
			priority = attrs.getValue("fpriority");
			if (priority == null)	priority = "";
			if (priority.compareToIgnoreCase("left") == 0)
				this.fHeadPriorLeft.add(true);				
			else
				this.fHeadPriorLeft.add(false);
			
			hTmp = new ArrayList<String>();
			fTmp = new ArrayList<String>();
		}
		if (qName.equalsIgnoreCase("head") && bLang) {
			bHead = true;
		}
		if (qName.equalsIgnoreCase("fhead") && bLang) {
			bFHead = true;
		}		
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		if (qName.equalsIgnoreCase("headCriteria")) {
		} else if (qName.equalsIgnoreCase("language")) {
		} else if (qName.equalsIgnoreCase("phrase") && bLang) {
			// The counter moves only when a phrase closes, so it equals the list position of the
			// next phrase.
			phraseCounter++;
			phraseHeads.add(hTmp);
			phraseFHeads.add(fTmp);
		}
		if (qName.equalsIgnoreCase("head")) {
			if (bLang) {

			}
		}else if (qName.equalsIgnoreCase("fhead")) {
			if (bLang) {
				
			}
		}								
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Only the first text chunk after the tag is kept, trimmed, so text split into several
		// chunks keeps only its first part.
		if (bHead) {
			hTmp.add(new String(ch, start, length).trim());
			bHead = false;
		}
		if (bFHead) {
			fTmp.add(new String(ch, start, length).trim());
			bFHead = false;
		}				
	}

	/**
	 * Scores by pattern position: with patterns nn, nns, prp a tag "NNS" matches "nn" by find and
	 * returns 3, "PRP" returns 1, no match returns 0.
	 */
	public int containsTag(int index, String tag){
		if (index == -1)
			return 0;
		int ret = phraseHeads.get(index).size();
		for (String e : phraseHeads.get(index)){
			Pattern p = Pattern.compile(e);
			Matcher m = p.matcher(tag.toLowerCase());
			if (m.find()){
				// found one of the tags
				return ret;
			}						
			ret--;
		}
		return ret;
		
	}		

	public int containsFTag(int index, String tag){
		if (index == -1)
			return 0;
		int ret = phraseFHeads.get(index).size();
		for (String e : phraseFHeads.get(index)){
			Pattern p = Pattern.compile(e);
			Matcher m = p.matcher(tag.toLowerCase());
			if (m.find()){
				// found one of the tags
				return ret;
			}						
			ret--;
		}
		return ret;
		
	}		
	
	/**
	 * For example "FAKE_NP_AC" becomes "np"; any "_s" or "_g" anywhere in the label is removed
	 * too.
	 */
	public int getPhraseIndex(String pType){
		int index = 0;
		pType = pType.toLowerCase();
		pType = pType.replace("_ac","");
		pType = pType.replace("fake_", "");
		pType = pType.replace("_nm", "");
		pType = pType.replace("_ge", "");
		//remove s and g to support old format
		pType = pType.replace("_s", "");
		pType = pType.replace("_g", "");
		try {
			// An unknown type unboxes null and throws, which is turned into -1.
			index = phraseTypes.get(pType);
		} catch (NullPointerException e) {
			return -1;
		}		
		return index;
	}

	/**
	 * An unknown type gives index -1, whose get throws, so the result falls back to false.
	 */
	public boolean headPriorityLeft(String pType){
		int index = 0;
		boolean bool = false;
		try {
			index = getPhraseIndex(pType.toLowerCase());
			bool = headPriorLeft.get(index);
		} catch (Exception e) {
		}
		
		return bool;
	}
	
	public boolean fHeadPriorityLeft(String pType){
		int index = 0;
		boolean bool = false;
		try {
			index = getPhraseIndex(pType.toLowerCase());
			bool = fHeadPriorLeft.get(index);
		} catch (Exception e) {
		}
		
		return bool;		
	}
}
