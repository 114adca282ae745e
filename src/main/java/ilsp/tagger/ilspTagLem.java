package ilsp.tagger;

import gr.quanoto.nlp.simpleasclient.App;

import ilsp.chunker.Chunker;
import ilsp.core.Document;
import ilsp.core.Element;
import ilsp.ioTools.FileIO;

import java.io.File;
import java.io.IOException;

/**
 * The Greek POS Tagger and Lemmatiser.
 */
public class ilspTagLem extends Tagger {
	
	public String parseToString(Document doc) {
		String sTok = doc.getText();
		// The whole document text goes to App.parseString in one call.
		String res = App.parseString(sTok, true);
		return res;
	}
	
	public String getCase(String tag) {
	    /* 
         * Nm at the start of the tag is not taken as the case.
         */
		if (tag.contains("Ac")) {
			return "ac";
		}
		if (tag.contains("Nm") && !tag.startsWith("Nm")) {
			return "nm";
		}
		if (tag.contains("Ge")) {
			return "ge";
		}

		if (tag.contains("Da")) {
			return "da";
		}
		return "xx";
	}

	public Element getSubjectForProDrop(String verbTag) {
		return null;
	}	

	/**
	 * The tagger's output is already XML and passes through unchanged.
	 */
	protected String toXmlInternal(String sTaggerOut) {
		return sTaggerOut;
	}

	protected String toXmlInternal(File fTaggerOutput) throws IOException {
		return FileIO.readFileToString(fTaggerOutput);
	}

	public int comparePoS(Element el1, Element el2) {
		if (el1 == null && el2 == null) 
			return 100;
		if (el1 == null || el2 == null) 
			return 0;
		String tag1 = el1.toTagString();
		String tag2 = el2.toTagString();
		// Only the first two characters of each tag are compared.
		if (tag1.length() > 2) {
			tag1 = tag1.substring(0, 2);
		}
		if (tag2.length() > 2) {
			tag2 = tag2.substring(0, 2);
		}
	  	return comparePoS(tag1, tag2);
	}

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
	 * Compares two tags case-insensitively and returns a similarity score from 0 to 100.
	 * 
	 * @param tag1 the first tag
	 * @param tag2 the second tag
	 * @return the similarity score
	 */
	public int comparePoS(String tag1, String tag2) {
		int iRet = 0;
		tag1 = tag1.toLowerCase();
		tag2 = tag2.toLowerCase();
		// An empty tag throws at charAt(0).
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
		else if (tag1.length() == tag2.length()) {
			// Tags of three characters are compared on their first two characters only.
			if (tag1.length() == 3) {
				// For example, "Vb1" and "Vb2" become "vb" and "vb" and score 100.
				return comparePoS(tag1.substring(0, 2), tag2.substring(0, 2));
			}
		}

		// Matching positions over the longer length, truncated: "vbx" against "vnx" gives 2*100/3
		// = 66 after the three-character rule.
		for (int i = 0; i < tag1.length(); i++) {
			if (tag1.charAt(i) == tag2.charAt(i)) {
				iRet++;
			}
		}

		return 100*iRet/(tag2.length());
	}

	/**
	 * Tags and lemmatises the text of a UTF-8 file and prints the result.
	 * 
	 * The file path is either the only argument or the second one after "true".
	 * 
	 * @param args the array holding the arguments passed to the program.
	 */
	public static void main(String[] args) {
		String errorMsg = "Wrong program arguments. Must provide file path with Greek text to tag/lemmatise. File must be in UTF-8 encoding.";
		String sText = "";
		// "true" is matched ignoring case and only selects which argument holds the path.
		if (args.length == 2 && args[0].compareToIgnoreCase("true") == 0) {
			sText = FileIO.readFileToString(new File(args[1]));
		}
		else if (args.length != 1) {
			System.err.println(errorMsg);
			System.exit(-1);
		}
		else {
			sText = FileIO.readFileToString(new File(args[0]));
		}
		sText = App.parseString(sText, true);
		System.out.println("Output is:\n"+sText);
	}
}
