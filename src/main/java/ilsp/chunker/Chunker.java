package ilsp.chunker;

import ilsp.components.FromXmlToInternal;
import ilsp.core.Document;
import ilsp.ioTools.FileIO;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * Base for chunkers. Subclasses set sEncoding, resourcePath and the head handlers before calling
 * readHeadData, which reads HeadCriteria.xml from resourcePath.
 */
public abstract class Chunker {
	protected String sEncoding = "";
	protected XmlHeadPhraseHandler headParserSL;
	protected XmlHeadPhraseHandler headParserTL;
	protected String resourcePath = "";
	private String lang="";
	
	public static final String UTF8_BOM = "\uFEFF";
	
	public Chunker() {
	}
	
	public Chunker(String language) {
		lang = language;
	}
	
	public void setLanguage(String language){
		lang = language;
	}
	
	public String getLanguage(){
		return lang;
	}
	
	public abstract String parseToString(Document doc);
	
	public Document parse(Document doc) {
		String parsedText = this.parseToString(doc);
		// The new document keeps only the id of the input. The raw parser output is attached after
		// the XML is built.
		Document newDoc = new Document(doc.getId());
		FromXmlToInternal fxti = new FromXmlToInternal(newDoc, this.toXmlInternal(parsedText));
		fxti.transformXML();
		newDoc.setParsedText(parsedText);
		return newDoc;
	}
	
	//This method reads the chunk head criteria data according to the
	//selected Chunker, keeping the data in suited data structures.
	public void readHeadData(){
		String sXML = FileIO.readFileToString(new File(resourcePath + "/" + "HeadCriteria.xml"));
		
		try {
			 SAXParserFactory factory = SAXParserFactory.newInstance();
			 //external entities are not resolved
			 factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			 factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			 SAXParser saxParser = factory.newSAXParser(); 
			 
			 // The same XML text is parsed once per handler. Each parse gets its own reader
			 // because a reader is used up by one parse. Any exception is only printed, so a
			 // handler can be left partly filled.
			 saxParser.parse(new InputSource(new StringReader(sXML)), headParserSL);
			 saxParser.parse(new InputSource(new StringReader(sXML)), headParserTL);
			 
			 
		} catch (Exception e) {
			System.err.println("CHUNKER ERROR: Cannot read HeadCriteria.xml file for selected Chunker!");
			e.printStackTrace();
		}	
	}
	
	//This method tests if the specified tag is considered to be the head of the
	//provided phrase type.
	//The head criteria rank of the tag is returned,
	//or -1 in any other case (phrase not considered valid)
	public int isHead(String pType, String tag, String sLang){
		// Only a type longer than two characters that contains "-" is reduced to its second part.
		// For example, "x-np" becomes "np", and "x-" is kept as is.
		if (pType.contains("-")){
			if (pType.length() > 2){
				String splitted[] = pType.split("-");
				pType=splitted[1];
			}
		}
		
		try{
			int index=0;
			// Only "SL" and "TL" select a handler. Any other value returns -1.
			if (sLang.compareTo("SL")==0){
				index =  headParserSL.getPhraseIndex(pType);
				return headParserSL.containsTag(index, tag);
			}
			else if (sLang.compareTo("TL")==0){
				index = headParserTL.getPhraseIndex(pType);
				return headParserTL.containsTag(index, tag);
			}
		}catch (NullPointerException e){
				e.printStackTrace();
				return -1;
		}
		
		return -1;
	}
	
	//This method tests if the specified tag is considered to be the feature head of the
	//provided phrase type.
	//The feature head criteria rank of the tag is returned,
	//or -1 in any other case (phrase not considered valid)
	public int isFHead(String pType, String tag, String sLang){
		if (pType.contains("-")){
			if (pType.length() > 2){
				String splitted[] = pType.split("-");
				pType=splitted[1];
			}
		}
		
		try{
			int index=0;
			if (sLang.compareTo("SL")==0){
				index =  headParserSL.getPhraseIndex(pType);
				return headParserSL.containsFTag(index, tag);
			}
			else if (sLang.compareTo("TL")==0){
				index = headParserTL.getPhraseIndex(pType);
				return headParserTL.containsFTag(index, tag);
			}
		}catch (NullPointerException e){
				return -1;
		}
		
		return -1;
	}
	
	//This method tests if the specified phrase type has its head on its left side.
	//Either true is returned noting that it is left, false noting the opposite.
	public boolean headPriorityLeft(String pType, String sLang){
		// Any value other than "SL" uses the TL handler.
		if (sLang.compareTo("SL")==0){
			return (headParserSL.headPriorityLeft(pType));
		} else{
			return (headParserTL.headPriorityLeft(pType));
		}
	}
	
	public String getEncoding(){
		return sEncoding;
	}
	
	
	public String toXML(String sChunkerOutput){
		String ret="";
		// A conversion failure is printed and returns an empty string. Callers never see the
		// exception.
		try{
			ret = toXmlInternal(sChunkerOutput);
		}catch(Exception e){
			System.err.println("CHUNKER ERROR WHILE READING SOURCE FILE.");
			return "";
		}
		return ret;
	}
	
	public String toXML(File fChunkerOutput){
		String ret="";
		try{
			ret = toXmlInternal(fChunkerOutput);
		}catch(Exception e){
			System.err.println("CHUNKER ERROR WHILE READING SOURCE FILE.");
			return "";
		}
		return ret;
	}
	
	protected abstract String toXmlInternal(String sChunkerOutput);
	
	protected abstract String toXmlInternal(File fChunkerOutput) throws IOException;
	
	/**
	 * Replaces only the last occurrence of target in text, matching it literally. If target does
	 * not occur, text comes back unchanged.
	 */
	protected static String replaceLast(String text, String target, String replacement) {
		int idx = text.lastIndexOf(target);
		if (idx < 0) return text;
		return text.substring(0, idx) + replacement + text.substring(idx + target.length());
	}

}
