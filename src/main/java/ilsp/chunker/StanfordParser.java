/*
 * Converts line-oriented chunker output into an XML tree of text, sent, clause, nested phrase and
 * word elements. Both toXmlInternal variants apply the same line rules: a line starting with "(S"
 * adds a root word and closes the current sentence, "<X>" and "</X>" open and close a phrase, and
 * any other line is a tab-separated token, tag and lemma. Identifiers come from the shared Server
 * singleton, whose word counter is reset at each sentence, so the numbering depends on that shared
 * state. The language constructor builds an XmlHeadPhraseHandler for the language and then calls
 * readHeadData.
 */
package ilsp.chunker;

import iai.globals.Language;
import iai.resources.Paths;
import iai.utils.XMLUtils;

import ilsp.components.Server;
import ilsp.core.Document;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

public class StanfordParser extends Chunker{

	/**
	 * Only sets UTF-8 as the declared encoding; no resource path or head handler is set here.
	 */
	public StanfordParser() {
		sEncoding = "UTF-8";		
	}
	
	/**
	 * The language code is lowercased before Language.fromShortForm, so "EL" and "el" select the
	 * same head criteria, and the XML header then declares iso-8859-7.
	 */
	public StanfordParser(String lang) {
		super(lang);
		sEncoding = "iso-8859-7";
		resourcePath = Paths.getHome()+"/tools/StanfordParser";
		headParserSL = new XmlHeadPhraseHandler(Language.fromShortForm(lang.toLowerCase()));
		readHeadData();
	}

	/**
	 * Returns the text already stored on the document; no parsing happens here.
	 */
	public String parseToString(Document doc){
		return doc.getParsedText();
	}
	
	protected String toXmlInternal(File fChunkerOutput) throws IOException{
		String tab = "";
		String sOut = "";
		// True means the last sentence has been closed, so the next phrase or word line must first
		// open a new sent and clause.
		Boolean openSent = false;
		String tmp = "";
		
		Server.getInstance().resetID();
		sOut = "<?xml version=\"1.0\" encoding=\""+sEncoding+"\"?>\n";
		sOut += "<text>\n";
		tab += "\t";
		
		sOut += tab+"<sent id=\""+Server.getInstance().getSentID()+"\">\n";
		tab += "\t";

		
		// The counter is reset again after the sentence id is taken, so the clause gets the first
		// ID of the sentence, the same order used when later sentences are opened.
		Server.getInstance().resetID();
		sOut += tab+"<clause id=\""+Server.getInstance().getID()+"\" type=\"\">\n";
		tab += "\t";
		
		
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(fChunkerOutput), getEncoding()));
		try {
		// workaround for BOM UTF-8 file (removing BOM - byte order mark -
		// issue)
		String nextLine = br.readLine();
		// A byte order mark can only lead the first line, so only that line is stripped.
		if (nextLine != null)
			nextLine = nextLine.replace("\ufeff", "");
		// The next line is read before the current one is handled, and the loop ends once the
		// current line is null.
		while (true){
			tmp = nextLine;
			if (nextLine == null)
				break;
			else
				nextLine = br.readLine();

			// Lines are not trimmed here, so a line of spaces is not skipped and falls through to
			// the word branch.
			if (tmp.compareTo("") == 0)
				continue;
			
			// For example "(S\tS\tROOT" adds a word with token "(S", tag "S" and lemma "ROOT",
			// then closes clause and sentence.
			if (tmp.startsWith("(S")) {
					// add the root word and close the clause and the sentence
					String[] sArray = tmp.split("\t");
					// With fewer than three fields the exception is thrown before the assignment,
					// so the word is dropped but the clause and sentence still close.
					try {
						sOut += tab+"<word id=\""+Server.getInstance().getID()+"\" head=\"\" token=\""
								+XMLUtils.maskXML(sArray[0]) + "\" tag=\"" + XMLUtils.maskXML(sArray[1])+"\" lemma=\""+XMLUtils.maskXML(sArray[2])+"\"/>\n";
					}catch (Exception e) {
						System.out.println("Error while reading file in line "+ tmp);
					}
					tab = tab.substring(0,tab.length()-1);
					sOut += tab+"</clause>\n";
					tab = tab.substring(0,tab.length()-1);
					sOut += tab+"</sent>\n";
					openSent = true;
			}else if (tmp.startsWith("</") && tmp.endsWith(">")) {
					tab = tab.substring(0,tab.length()-1);
					sOut += tab+"</phrase>\n";
			}else if (tmp.startsWith("<") && tmp.endsWith(">")) {
					// Sentences are opened lazily, so no empty sent is written after the final
					// "(S" line.
					if (openSent){
						// open a new sentence and clause
						sOut += tab+"<sent id=\""+Server.getInstance().getSentID()+"\">\n";
						Server.getInstance().resetID();
						tab += "\t";
						sOut += tab+"<clause id=\""+Server.getInstance().getID()+"\" type=\"\">\n";		
						tab += "\t";
						openSent = false;
					}
					// The phrase type is the tag without angle brackets, so "<NP>" gives
					// type="NP"; unlike word fields it is not masked.
					tmp = tmp.replace("<", "");
					tmp = tmp.replace(">", "");
					sOut += tab+"<phrase id=\""+Server.getInstance().getID()+
							"\" type=\""+tmp+"\">\n";
					tab += "\t";								
			}else{
					if (openSent){
						// open a new sentence and clause
						sOut += tab+"<sent id=\""+Server.getInstance().getSentID()+"\">\n";
						Server.getInstance().resetID();
						tab += "\t";
						sOut += tab+"<clause id=\""+Server.getInstance().getID()+"\" type=\"\">\n";		
						tab += "\t";
						openSent = false;
					}
					// For example "dogs\tNNS\tdog" yields token "dogs", tag "NNS" and lemma "dog";
					// a line with fewer fields is reported and skipped.
					String[] sArray = tmp.split("\t");

					try {
						sOut += tab+"<word id=\"" + Server.getInstance().getID() + "\" head=\"\" token=\""
								+ XMLUtils.maskXML(sArray[0]) + "\" tag=\"" + XMLUtils.maskXML(sArray[1]) + "\" lemma=\""
								+ XMLUtils.maskXML(sArray[2]) + "\"/>\n";
					}catch (Exception e) {
						System.out.println("Error while reading file in line "+ tmp);
					}						
			}
			
		}// end while
		
		// If the input did not end with an "(S" line, the clause and sentence are still open and
		// are closed here; empty input yields one empty sent holding an empty clause.
		if (!openSent){
			tab = tab.substring(0,tab.length()-1);
			sOut += tab+"</clause>\n";
			tab = tab.substring(0,tab.length()-1);
			sOut += tab+"</sent>\n";
		}
		tab = tab.substring(0,tab.length()-1);
		sOut += tab+"</text>\n";
		
		} finally {
			br.close();
		}
		
		return sOut;
	}

	/**
	 * Same rules as the file variant, but each line is trimmed first, so blank lines of spaces are
	 * skipped.
	 */
	protected String toXmlInternal(String sChunker){
	
		String tab = "";
		String sOut = "";
		Boolean openSent = false;
		String tmp = "";
		String sChunkerOut [];
		int i=0;
		int size ;
		
		sChunkerOut = sChunker.split("\n");
		sChunker = "";
		size = sChunkerOut.length;
		
		Server.getInstance().resetID();
		sOut = "<?xml version=\"1.0\" encoding=\""+sEncoding+"\"?>\n";
		sOut += "<text>\n";
		tab += "\t";
		
		sOut += tab+"<sent id=\""+Server.getInstance().getSentID()+"\">\n";
		tab += "\t";
		
		Server.getInstance().resetID();
		sOut += tab+"<clause id=\""+Server.getInstance().getID()+"\" type=\"\">\n";
		tab += "\t";
		
		while(i < size){
			i++;
			tmp = sChunkerOut[0].trim();
			
			// Each pass takes the first remaining line and drops it, so i counts consumed lines
			// and serves as the 1-based line number in error messages.
			sChunkerOut = Arrays.copyOfRange(sChunkerOut, 1, sChunkerOut.length);
			

			if (tmp.compareTo("") == 0)
				continue;
			
			if (tmp.startsWith("(S")) {
					// add the root word and close the clause and the sentence
					String[] sArray = tmp.split("\t");
					try {
						sOut += tab+"<word id=\""+Server.getInstance().getID()+"\" head=\"\" token=\""
								+XMLUtils.maskXML(sArray[0]) + "\" tag=\"" + XMLUtils.maskXML(sArray[1])+"\" lemma=\""+XMLUtils.maskXML(sArray[2])+"\"/>\n";
					}catch (ArrayIndexOutOfBoundsException e) {
						System.out.println("Error while reading file in line "+ i);
					}
					tab = tab.substring(0,tab.length()-1);
					sOut += tab+"</clause>\n";
					tab = tab.substring(0,tab.length()-1);
					sOut += tab+"</sent>\n";
					openSent = true;
			}else if (tmp.startsWith("</") && tmp.endsWith(">")) {
					tab = tab.substring(0,tab.length()-1);
					sOut += tab+"</phrase>\n";
			}else if (tmp.startsWith("<") && tmp.endsWith(">")) {
					if (openSent){
						// open a new sentence and clause
						sOut += tab+"<sent id=\""+Server.getInstance().getSentID()+"\">\n";
						Server.getInstance().resetID();
						tab += "\t";
						sOut += tab+"<clause id=\""+Server.getInstance().getID()+"\" type=\"\">\n";		
						tab += "\t";
						openSent = false;
					}
					tmp = tmp.replace("<", "");
					tmp = tmp.replace(">", "");
					sOut += tab+"<phrase id=\""+Server.getInstance().getID()+
							"\" type=\""+tmp+"\">\n";
					tab += "\t";								
			}else{
					if (openSent){
						// open a new sentence and clause
						sOut += tab+"<sent id=\""+Server.getInstance().getSentID()+"\">\n";
						Server.getInstance().resetID();
						tab += "\t";
						sOut += tab+"<clause id=\""+Server.getInstance().getID()+"\" type=\"\">\n";		
						tab += "\t";
						openSent = false;
					}
					String[] sArray = tmp.split("\t");
					try {
						sOut += tab+"<word id=\"" + Server.getInstance().getID() + "\" head=\"\" token=\""
								+ XMLUtils.maskXML(sArray[0]) + "\" tag=\"" + XMLUtils.maskXML(sArray[1]) + "\" lemma=\""
								+ XMLUtils.maskXML(sArray[2]) + "\"/>\n";
					}catch (ArrayIndexOutOfBoundsException e) {
						System.out.println("Error while reading file in line "+ i);
					}catch (Exception e) {
						System.out.println("Error while reading file in line "+ i);
					}						
			}											
		}// end while
		
		if (!openSent){
			tab = tab.substring(0,tab.length()-1);
			sOut += tab+"</clause>\n";
			tab = tab.substring(0,tab.length()-1);
			sOut += tab+"</sent>\n";
		}
		tab = tab.substring(0,tab.length()-1);
		sOut += tab+"</text>\n";
		
		return sOut;
	}
	
}
