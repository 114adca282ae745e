/*
 * Turns tab-separated tagger lines (token, tag, lemma) into an XML text of sentences and words,
 * and scores how alike two part-of-speech tags are. Both toXmlInternal versions go through the
 * lines in order, write a word for each non-empty line, close a sentence after a line containing
 * "SYM.Pun.Sent", and open the next sentence only when another line follows. Sentence and word ids
 * come from the shared Server singleton, and the word counter is reset for each sentence. The
 * comparePoS overloads all end in the two-string comparison.
 */
package ilsp.tagger;

import iai.utils.XMLUtils;

import ilsp.chunker.Chunker;
import ilsp.components.Server;
import ilsp.core.Document;
import ilsp.core.Element;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

public class RfTagger extends Tagger {

	public RfTagger() {
		sEncoding = "UTF-8";
	}

	public RfTagger(String enc) {
		sEncoding = enc;
	}

	public String parseToString(Document doc) {

		return (doc.getText());
	}

	public String getCase(String tag) {

		// Returns the last two characters; a tag shorter than two characters throws
		// StringIndexOutOfBoundsException.
		return (tag.substring(tag.length()-2, tag.length()));
	}

	public Element getSubjectForProDrop(String verbTag) {

		return null;
	}

	protected String toXmlInternal(File fChunkerOutput) throws IOException {
		String tab="", tmp;
		Boolean eoSent = false;
		String sOut = "";
		Server.getInstance().resetID();
		sOut=sOut+"<?xml version=\"1.0\" encoding=\"" + sEncoding + "\"?>\n";
		sOut=sOut+"<text>\n";
		tab=tab+"\t";
		sOut=sOut+tab+"<sent id=\""+Server.getInstance().getSentID()+"\">\n";
		// Resets the word counter after taking the sentence id, so the first sentence's words are
		// numbered the same way as those of later sentences.
		Server.getInstance().resetID();
		tab=tab+"\t";
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(fChunkerOutput), getEncoding()));
		try {
		String nextLine = br.readLine();
		if (nextLine != null) {
			// Only the first line can carry the byte order mark, so only it is stripped.
			nextLine = nextLine.replace(UTF8_BOM, "");    // Remove the leading BOM.
		}
		String[] sArray;
		while ((tmp = nextLine) != null) {
			nextLine = br.readLine();
			if (eoSent.booleanValue()==true) {
				sOut=sOut+tab+"<sent id=\""+Server.getInstance().getSentID()+"\">\n";
				tab=tab+"\t";
				Server.getInstance().resetID();
				eoSent = false;
			}
			if (tmp.compareTo("") != 0) {
				sArray=tmp.split("\t");
				// A non-empty line needs at least three tab-separated fields or this throws
				// ArrayIndexOutOfBoundsException; further fields are ignored.
				sOut=sOut+tab+"<word id=\""+Server.getInstance().getID()+"\" head=\"y\" token=\""+XMLUtils.maskXML(sArray[0])+"\" tag=\""+XMLUtils.maskXML(sArray[1])+"\" lemma=\""+XMLUtils.maskXML(sArray[2])+"\"/>\n";
			}
			// The test runs on the whole line, so the marker in the token or lemma also ends the
			// sentence.
			if (tmp.contains("SYM.Pun.Sent") == true) {
				tab=tab.substring(0,tab.length()-1);
				sOut=sOut+tab+"</sent>\n";
				eoSent = true;
			}
		}
		// Closes a sentence left open when the input did not end on sentence punctuation; empty
		// input yields one empty sent element.
		if (eoSent.booleanValue()==false) {
			tab=tab.substring(0,tab.length()-1);
			sOut=sOut+tab+"</sent>\n";
		}
		tab=tab.substring(0,tab.length()-1);
		sOut=sOut+tab+"</text>\n";
		} finally {
			br.close();
		}
		return(sOut);
	}

	protected String toXmlInternal(String sChunker) {
		String tab="", tmp;
		String[] sArray;
		Boolean eoSent = false;
		String sOut = "";
		int i=0, size;
		// Unlike the file version, each line is trimmed below, and split drops trailing empty
		// lines.
		ArrayList<String> sChunkerOut=new ArrayList<String>(Arrays.asList(sChunker.split("\n")));
		size = sChunkerOut.size();
		Server.getInstance().resetID();
		sOut=sOut+"<?xml version=\"1.0\" encoding=\"" + sEncoding + "\"?>\n";
		sOut=sOut+"<text>\n";
		tab=tab+"\t";
		sOut=sOut+tab+"<sent id=\""+Server.getInstance().getSentID()+"\">\n";
		Server.getInstance().resetID();
		tab=tab+"\t";
		while (i < size) {
			i++;
			tmp = sChunkerOut.get(0).trim();
			sChunkerOut.remove(0);
			if (eoSent.booleanValue()==true) {
				sOut=sOut+tab+"<sent id=\""+Server.getInstance().getSentID()+"\">\n";
				tab=tab+"\t";
				Server.getInstance().resetID();
				eoSent = false;
			}
			if (tmp.compareTo("") != 0) {
				sArray=tmp.split("\t");
				sOut=sOut+tab+"<word id=\""+Server.getInstance().getID()+"\" head=\"y\" token=\""+XMLUtils.maskXML(sArray[0])+"\" tag=\""+XMLUtils.maskXML(sArray[1])+"\" lemma=\""+XMLUtils.maskXML(sArray[2])+"\"/>\n";
			}
			if (tmp.contains("SYM.Pun.Sent") == true) {
				tab=tab.substring(0,tab.length()-1);
				sOut=sOut+tab+"</sent>\n";
				eoSent = true;
			}
		}
		if (eoSent.booleanValue()==false) {
			tab=tab.substring(0,tab.length()-1);
			sOut=sOut+tab+"</sent>\n";
		}
		tab=tab.substring(0,tab.length()-1);
		sOut=sOut+tab+"</text>\n";
		return(sOut);
	}

	public int comparePoS(Element el1, Element el2) {
		if (el1 == null && el2 == null) 
			return 100;
		if (el1 == null || el2 == null) 
			return 0;
	
		// Only the part of each tag string before its first dot is compared.
		String tag1 = (el1.toTagString().split("\\."))[0];
		String tag2 = (el2.toTagString().split("\\."))[0];
		return comparePoS(tag1, tag2);
	  }

	/**
	 * For a hyphen-joined tag1 the result is the best score over its parts, where a part counts
	 * only if it and tag2 agree on being heads or ptype is empty; a plain tag1 always needs that
	 * agreement.
	 */
	public int comparePoS(String tag1, String tag2, String ptype, Chunker chunker) {
		int tag = 0;
		if (tag1.contains("-") && tag1.length()>1) {

			String[] stag=tag1.split("-");
			int ittH = chunker.isHead(ptype, tag2, "TL");
			for (int i=0; i<stag.length; i++) {
				int tmp = 0;
				int istH = chunker.isHead(ptype, stag[i], "TL");
				if ((istH>0 && ittH>0) || (istH==0 && ittH==0) || ptype.compareTo("") ==0) {
					tmp = comparePoS(stag[i], tag2);
				}
				else {
					tmp = 0;
				}
				if (tmp > tag) {
					tag = tmp;
				}
			}
		}
		else {
			int istH = chunker.isHead(ptype, tag1, "TL");
			int ittH = chunker.isHead(ptype, tag2, "TL");
			if ((istH>0 && ittH>0) || (istH==0 && ittH==0)) {
				tag = comparePoS(tag1, tag2);
			}
		}

		return tag;
	}

	/**
	 * For example "v" against "VB" gives 100 as a prefix, while "nc" against "np" matches one of
	 * two positions and gives 50; an empty tag throws at charAt.
	 */
	public int comparePoS(String tag1, String tag2) {
		int iRet = 0;
	    tag1 = tag1.toLowerCase();
	    tag2 = tag2.toLowerCase();
	    if (tag1.charAt(0) != tag2.charAt(0)) {
	      return 0;
	    }
	    if (tag1.length() > tag2.length()) {
	      return comparePoS(tag2, tag1);
	    }
	    else if (tag1.length() < tag2.length()) {
	      if (tag2.startsWith(tag1))
		{
		  return 100;
		}
	    }
		
	    for (int i = 0; i < tag1.length(); i++) {
	      if (tag1.charAt(i) == tag2.charAt(i)) {
		iRet++;
	      }
	    }
		
	    // Integer division truncates, so two matches out of three give 66.
	    return 100*iRet/(tag2.length());
	  }
	}
