/*
 * Annotates text by posting it to a remote tagging web service and turning the returned
 * tab-separated token lines into an XML document of sentences and words. All three toXML entry
 * points pass the text to analyse, which calls getFromWeb once per call and then parses the lines
 * it gets back. The remaining methods score how similar two part-of-speech tags are as a
 * percentage and map case markers in tags to short codes. No state is kept between calls.
 */
package mu.tagger;

import iai.anno.AnnotationException;
import iai.anno.ITagger;
import iai.utils.XMLUtils;

import ilsp.chunker.Chunker;
import ilsp.core.Element;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class CzTagger implements ITagger {
	
	/**
	 * Posts the text as the form field input, encoded in ISO-8859-2. Only the lines strictly
	 * between a line starting with <pre and the next line starting with </pre are kept, each
	 * ending in a newline. If the response has no <pre line, the result is empty.
	 */
	public String getFromWeb(String inputText) throws AnnotationException {
		
		try {
	    	
	    	// Put parameter name and value into a valid encoded string for POST
			String login_input = URLEncoder.encode("input", "ISO-8859-2") 
		    	+ "=" 
		    	+ URLEncoder.encode(inputText, "ISO-8859-2");
	    	
	        // Construct the required URL
			URL url = new URL ("http://nlp.fi.muni.cz/projekty/rule_ind/index.cgi");
	        URLConnection conn = url.openConnection ();
	        
	        // Specify that URLConnection should allow sending of output
	        conn.setDoOutput (true);
	        
	        // Send POST output
	        OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream ());
	        try {
	        	wr.write (login_input);
	        	wr.flush ();
	        } finally {
	        	wr.close();
	        }
	        
	        // Get response data
	        BufferedReader in = new BufferedReader(
	                new InputStreamReader(
	                conn.getInputStream(),
	                "ISO-8859-2"));
	        try {
	        String str;
	        boolean prepart = false;
	        String returnString = "";
	        while ((str = in.readLine()) != null) {
	        	if(str.startsWith("<pre")) {
	        		prepart = true;
	        		continue;
	        	}
	        	else if(str.startsWith("</pre")) {
	        		break;
	        	}
	        	if(prepart) {
		        	returnString += str + "\n";
	        	}
	        }
	        return returnString;
	        } finally {
	        	in.close();
	        }
	    } 
		catch (MalformedURLException e) {
	    	throw new AnnotationException(e);
	    } 
		catch (IOException e) {
	    	throw new AnnotationException(e);
	    }
	}
	
	@Override
	public Element getSubjectForProDrop(String verbTag) {
		return null;
	}
	
	/**
	 * Each toXML call makes its own web request, so one run contacts the service three times.
	 */
	public static void main(String[] args) throws Exception {

		if(args.length<3) {
			System.out.println("\nUsage: java CzTagger \"text\" \"in\" \"out\"");
			System.exit(1);
		}
		
		try {
			
			CzTagger ct = new CzTagger();
			
			System.out.println("From command-line:\n");
			System.out.println(ct.toXML(args[0]));
			
			System.out.println("From file:\n");
			System.out.println(ct.toXML(new File(args[1])));

			
			System.out.println("File "+args[2]+" saved. Check it.\n");
			ct.toXML(new File(args[1]), new File(args[2]));
		
		} catch(Exception ex) {
			ex.printStackTrace();
			throw new Exception();
		}

	}
	
	/**
	 * Lines are rejoined with \n, so CRLF endings become LF and a final newline is always added.
	 */
	@Override
	public String toXML(File input) throws AnnotationException {
		
		String inputText = "";
		String outputText = "";
		
		try {
			
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(input), "UTF-8"));
			String str;
			while ((str = in.readLine()) != null) {
				inputText += str + '\n';
			}
			in.close();
			
			outputText = analyse(inputText);
			
		} catch (IOException ex) { 
			ex.printStackTrace();	
			throw new AnnotationException(ex);
		}
		return outputText;
	}

	@Override
	public void toXML(File inputFile, File outputXMLFile) throws AnnotationException {
		
		String inputText = "";
		String outputText = "";
		
		try {
			
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(inputFile), "UTF-8"));
			String str;
			while ((str = in.readLine()) != null) {
				inputText += str + '\n';
			}
			in.close();
			
			outputText = analyse(inputText);
			
			OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(outputXMLFile), "UTF-8");
			out.write(outputText); 
			out.close();
			
		} catch (IOException ex) { 
			ex.printStackTrace();	
			throw new AnnotationException(ex);
		}
	}

	@Override
	public String toXML(String input) throws AnnotationException {
		String outputText = analyse(input);
		return outputText;
	}
	
	/**
	 * The first sentence is opened before the loop and the last one is closed after it, so an
	 * empty response still yields one empty sentence with id 1. Word ids keep counting across
	 * sentences.
	 */
	public String analyse(String inputText) throws AnnotationException {
		
		String outputString = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		outputString += "<text>\n";
		
		String inputHTML = "";
		inputHTML = getFromWeb(inputText);
		
		String[] lines = inputHTML.split("\n");
		int sentId = 1;
		int wdId = 1;
		boolean first = true;
		boolean gotWords = false;
		
		outputString += "\t<sent id=\"" + sentId++ + "\">\n"; // First sentence
		
		for(String line: lines) {
		
			// A start marker opens a new sentence only once a non-markup line has been seen and
			// the current sentence holds words, so leading or repeated markers create no empty
			// sentence. Example: marker, word, word, marker, word gives sentence 1 with words 1
			// and 2, and sentence 2 with word 3.
			if(line.startsWith("&lt;s")) {
				if(!first) {
					if(gotWords) {
						outputString += "\t</sent>\n";
						outputString += "\t<sent id=\"" + sentId++ + "\">\n";
					}
				}
				gotWords = false;
			}
			else if(line.startsWith("&lt;/s") || line.startsWith("&lt;g/>") || line.startsWith("&lt;")) {
				continue;
			}
			else {
				// The fields are word, lemma and tag. A line with fewer than three fields adds no
				// word, and fields past the third are ignored.
				String[] positions = line.split("\t");
				if(positions.length>2) {
					gotWords = true;
					String word = positions[0];
					String lemma = positions[1];
					outputString += "\t\t<word id=\"" + wdId++ + "\" token=\"" + XMLUtils.maskXML(word) + "\" ";
					outputString += "tag=\"" + XMLUtils.maskXML(positions[2]) + "\" lemma=\"" + XMLUtils.maskXML(lemma) + "\" />\n";
				}
				first = false;
			}
		}
		outputString += "\t</sent>\n";
		outputString += "</text>";
		
		return outputString;
	}
	
	/**
	 * Two missing elements score 100 and one missing element scores 0. Otherwise only the part of
	 * each tag before the first dot is compared.
	 */
	@Override
	 public int comparePoS(Element el1, Element el2) {
		if(el1 == null && el2 == null) {		
			return 100;
		}
		else if(el1 == null || el2 == null) {
			return 0;
		}
		String[] pos1 = el1.toTagString().split("\\.");
		String[] pos2 = el2.toTagString().split("\\.");
		String tag1 = pos1[0];
		String tag2 = pos2[0];
		
		return comparePoS(tag1, tag2);
	}
	
	@Override
	 public int comparePoS(String tag1, String tag2, String ptype, Chunker chunker) {
		
		int tag = 0;
		
		// With hyphen-separated parts, the result is the best score of the parts that agree with
		// tag2 on head status (both positive or both zero), or of all parts if ptype is empty.
		// Otherwise the result is 0.
		if(tag1.contains("-") && tag1.length()>1) {
			// Example with an empty ptype: nnf-aa against nnm scores the part nnf as 66 and the
			// part aa as 0, so the result is 66.
			String[] stag = tag1.split("-");
			int ittH = chunker.isHead(ptype,tag2,"TL");
			for(int i = 0; i < stag.length; i++) {
				int tmp = 0;
				int istH = chunker.isHead(ptype,stag[i],"TL");
				if( ( istH > 0 && ittH > 0 ) || ( istH == 0 && ittH == 0 ) || ptype.compareTo("")==0 ) {
					tmp = comparePoS(stag[i], tag2);
				}
				else {
					tmp = 0;
				}
				if(tmp>tag) {
					tag = tmp;
				}
			}
		}
				
		else {
			int istH = chunker.isHead(ptype,tag1, "TL");
			int ittH = chunker.isHead(ptype,tag2, "TL");
			if( ( istH > 0 && ittH > 0 ) || ( istH == 0 && ittH == 0 ) ) {
				tag = comparePoS(tag1, tag2);
			}
		}
		return tag;
	}
	
	/**
	 * Returns 0 when the first letters differ. After swapping so that tag1 is the shorter, it
	 * returns 100 when tag1 is a proper prefix of tag2; otherwise it returns the matching
	 * positions as a percentage of the longer length, rounded down. Examples: nnm vs nnf gives
	 * 200/3 = 66, and nnms vs nnf gives 200/4 = 50. Both tags must be non-empty.
	 */
	public int comparePoS(String tag1, String tag2) {
		int iRet = 0;
		
		tag1 = tag1.toLowerCase();
		tag2 = tag2.toLowerCase();
		
		if(tag1.charAt(0) != tag2.charAt(0)) { 
			return 0;
		}
		if(tag1.length() > tag2.length()) {
			return comparePoS(tag2, tag1);
		}
		if(tag1.length() < tag2.length() && tag2.startsWith(tag1)) {
			return 100;
		}
		for (int i=0; i<tag1.length(); i++) {
			if(tag1.charAt(i) == tag2.charAt(i))
				iRet++;
		}
		return 100*iRet/tag2.length();
	}	
	
	/**
	 * Markers are searched for anywhere in the tag, in the order c4, c1, c2, c3, so a tag holding
	 * both c4 and c1 yields ac.
	 */
	@Override
	public String getCase(String tag) {
		
		if(tag.contains("c4"))
			return "ac";
		if(tag.contains("c1"))
			return "nm";
		if(tag.contains("c2"))
			return "ge";
		if(tag.contains("c3"))
			return "da";
		
		return "xx";
	}	

}
