/*
 * Turns Greek text into tagged XML in two stages: parseToString tokenises a document's text, sends
 * it Base64-encoded in ISO-8859-7 to a SOAP tagging service and returns the decoded reply, while
 * the toXmlInternal variants turn line-based chunker output into nested text, sent, clause, phrase
 * and word elements. The SOAP fields are shared state: init must build the message, the payload
 * slot and the endpoint before getServiceResponce fills and sends them, and parseToString calls
 * the two in that order on every call. Each word line's lemma passes through fixPronoun, which
 * puts in tag-specific forms for a few pronoun and article lemmas. The comparePoS overloads score
 * how alike two part-of-speech tags are, from 0 to 100, optionally requiring both tags to agree on
 * head status through a Chunker.
 */
package ilsp.tagger;

import iai.anno.AnnotationException;
import iai.utils.XMLUtils;

import ilsp.chunker.Chunker;
import ilsp.components.Server;
import ilsp.core.Document;
import ilsp.core.Element;
import ilsp.linguisticTools.FbtTokeniser;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;


/**
 * This is class for creating and parsing FbtTagger results
 */
public class FbtTagger extends Tagger{
	/**
	 * SOAP request state written by init and read by getServiceResponce; calling
	 * getServiceResponce before init leaves these null.
	 */
	private SOAPConnectionFactory connectionFactory;
	private SOAPMessage message;
	private  MessageFactory messageFactory;
	private  URL endpoint;
	/**
	 * Element that receives the Base64 payload; addTextNode appends to it, so each request relies
	 * on init having built a fresh message first.
	 */
	private  SOAPElement attachPoint;
	
	/**
	 * Constructor for instantiating class for Tagger
	 */
	public FbtTagger(){
		// ISO-8859-7 is the default encoding, and it is the same charset parseToString uses for
		// the service payload.
		this("ISO-8859-7");
	}
	
	/**
	 * Constructor for instantiating class for Tagger
	 * @param enc (the encoding)
	 */
	public FbtTagger(String enc){
		// sEncoding is the value written into the XML declaration by every toXmlInternal variant.
		sEncoding = enc;
	}
	
	@Override
	public String parseToString(Document doc){
		String sTok = "";
		FbtTokeniser fbt = new FbtTokeniser();
		String sRes = "";
		
		sTok = doc.getText();
		// Removes every U+FEFF byte order mark from the text before tokenising, so none reaches
		// the tokeniser or the service.
		sTok = sTok.replace(""+((char)65279), "");
		sTok = fbt.tokenise(sTok);
		try {
			// init runs on every call, so each request gets a new message whose payload element
			// holds only this text.
			init(new URL("http://tagger.example/cgi-bin/nlke_ie_soap/nlke_ie_soap.cgi"));
			
			// The text is encoded as ISO-8859-7 whatever sEncoding is, and characters outside that
			// charset become the replacement '?'. It is then MIME Base64-encoded with 76-character
			// lines ending in '\n', and the reply is decoded with the same charset.
			sRes = getServiceResponce(Base64.getMimeEncoder(76, new byte[] {'\n'}).encodeToString(sTok.getBytes("ISO-8859-7")));
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnsupportedOperationException e){
			e.printStackTrace();
		} catch (SOAPException e) {
			// SOAP and I/O failures are rethrown unchecked with the cause attached, so the caller
			// sees them instead of an empty result.
			throw new IllegalStateException("FbtTagger: the tagging service failed.", e);
		} catch (IOException e) {
			throw new IllegalStateException("FbtTagger: the tagging service failed.", e);
		}
		
		// A malformed URL or an unsupported SOAP operation leaves sRes empty, so the result is
		// then a single tab.
		return "\t" + sRes.trim();
		
		
		
	}
	/**
	 * Fills the lemma for specific pronouns based on their tag.
	 * @param lemma
	 * @param tag
	 * @return the lemma
	 */
	private String fixPronoun(String lemma, String tag){
		// εγώ
		if(lemma.compareToIgnoreCase("εγώ") == 0){
			// String.matches must match the whole tag, and each '.' accepts any character, so this
			// pattern covers all genders but only 14-character tags. For example, lemma εγώ with
			// tag PnPeMa01SgGeXx becomes μού. A first-person singular nominative tag matches none
			// of these patterns and keeps εγώ.
			if(tag.matches("PnPe..01SgGe.."))
				lemma = "μού";
			else if(tag.matches("PnPe..01SgAc.."))
				lemma = "εμένα";
			else if(tag.matches("PnPe..01PlNm.."))
				lemma = "εμείς";
			else if(tag.matches("PnPe..01PlGe.."))
				lemma = "μάς";
			else if(tag.matches("PnPe..01PlAc.."))
				lemma = "εμάς";
			else if(tag.matches("PnPe..02SgNm.."))
				lemma = "εσύ";
			else if(tag.matches("PnPe..02SgGe.."))
				lemma = "σού";
			else if(tag.matches("PnPe..02SgAc.."))
				lemma = "εσένα";
			else if(tag.matches("PnPe..02PlNm.."))
				lemma = "εσείς";
			else if(tag.matches("PnPe..02PlGe.."))
				lemma = "σάς";
			else if(tag.matches("PnPe..02PlAc.."))
				lemma = "εσάς";
			else if(tag.matches("PnPeMa03SgGe.."))
				lemma = "τού";
			else if(tag.matches("PnPeMa03SgAc.."))
				lemma = "τόν";
			else if(tag.matches("PnPeFe03SgGe.."))
				lemma = "τής";
			else if(tag.matches("PnPeFe03SgAc.."))
				lemma = "τήν";
			else if(tag.matches("PnPeNe03SgGe.."))
				lemma = "τού_ουδ";
			else if(tag.matches("PnPeNe03SgAc.."))
				lemma = "τό";
			else if(tag.matches("PnPeMa03PlGe.."))
				lemma = "τούς_αρσ";
			else if(tag.matches("PnPeFe03PlGe.."))
				lemma = "τούς_θηλ";
			else if(tag.matches("PnPeNe03PlGe.."))
				lemma = "τούς_ουδ";
			else if(tag.matches("PnPeMa03PlAc.."))
				lemma = "τούς";
			else if(tag.matches("PnPeFe03PlAc.."))
				lemma = "τίς";
			else if(tag.matches("PnPeNe03PlAc.."))
				lemma = "τά";
			
		}
		// μου
		else if(lemma.compareToIgnoreCase("μου") == 0){
			// Possessive patterns ignore the last four characters; third-person plural also
			// ignores gender, so every such tag gives τους.
			if(tag.matches("PnPo..01Sg...."))
				lemma = "μου";
			else if(tag.matches("PnPo..01Pl...."))
				lemma = "μας";
			else if(tag.matches("PnPo..02Sg...."))
				lemma = "σου";
			else if(tag.matches("PnPo..02Pl...."))
				lemma = "σας";
			else if(tag.matches("PnPoMa03Sg...."))
				lemma = "του";
			else if(tag.matches("PnPoFe03Sg...."))
				lemma = "της";
			else if(tag.matches("PnPoNe03Sg...."))
				lemma = "του_ουδ";
			else if(tag.matches("PnPo..03Pl...."))
				lemma = "τους";
		}
		// αυτός
		else if(lemma.compareToIgnoreCase("αυτός") == 0){
			// A masculine singular nominative tag matches nothing and keeps αυτός. Forms spelled
			// alike get suffixes, so neuter singular nominative gives αυτό_ονομ and accusative
			// gives αυτό_αιτ, and the two stay distinct lemmas.
			if(tag.matches("PnDmMa03SgGe.."))
				lemma = "αυτού";
			else if(tag.matches("PnDmMa03SgAc.."))
				lemma = "αυτόν";
			else if(tag.matches("PnDmFe03SgNm.."))
				lemma = "αυτή";
			else if(tag.matches("PnDmFe03SgGe.."))
				lemma = "αυτής";
			else if(tag.matches("PnDmFe03SgAc.."))
				lemma = "αυτήν";
			else if(tag.matches("PnDmNe03SgNm.."))
				lemma = "αυτό_ονομ";
			else if(tag.matches("PnDmNe03SgGe.."))
				lemma = "αυτού_ουδ";
			else if(tag.matches("PnDmNe03SgAc.."))
				lemma = "αυτό_αιτ";
			else if(tag.matches("PnDmMa03PlNm.."))
				lemma = "αυτοί";
			else if(tag.matches("PnDmMa03PlGe.."))
				lemma = "αυτών_αρσ";
			else if(tag.matches("PnDmMa03PlAc.."))
				lemma = "αυτούς";
			else if(tag.matches("PnDmFe03PlNm.."))
				lemma = "αυτές_ονομ";
			else if(tag.matches("PnDmFe03PlGe.."))
				lemma = "αυτών_θηλ";
			else if(tag.matches("PnDmFe03PlAc.."))
				lemma = "αυτές_αιτ";
			else if(tag.matches("PnDmNe03PlNm.."))
				lemma = "αυτά_ονομ";
			else if(tag.matches("PnDmNe03PlGe.."))
				lemma = "αυτών_ουδ";
			else if(tag.matches("PnDmNe03PlAc.."))
				lemma = "αυτά_αιτ";
		}
		// εκείνος
		else if(lemma.compareToIgnoreCase("εκείνος") == 0){
			// Same scheme as the αυτός branch: the base form keeps the lemma, and homographs
			// across case or gender get suffixes.
			if(tag.matches("PnDmMa03SgGe.."))
				lemma = "εκείνου";
			else if(tag.matches("PnDmMa03SgAc.."))
				lemma = "εκείνον";
			else if(tag.matches("PnDmFe03SgNm.."))
				lemma = "εκείνη";
			else if(tag.matches("PnDmFe03SgGe.."))
				lemma = "εκείνης";
			else if(tag.matches("PnDmFe03SgAc.."))
				lemma = "εκείνην";
			else if(tag.matches("PnDmNe03SgNm.."))
				lemma = "εκείνο_ονομ";
			else if(tag.matches("PnDmNe03SgGe.."))
				lemma = "εκείνου_ουδ";
			else if(tag.matches("PnDmNe03SgAc.."))
				lemma = "εκείνο_αιτ";
			else if(tag.matches("PnDmMa03PlNm.."))
				lemma = "εκείνοι";
			else if(tag.matches("PnDmMa03PlGe.."))
				lemma = "εκείνων_αρσ";
			else if(tag.matches("PnDmMa03PlAc.."))
				lemma = "εκείνους";
			else if(tag.matches("PnDmFe03PlNm.."))
				lemma = "εκείνες_ονομ";
			else if(tag.matches("PnDmFe03PlGe.."))
				lemma = "εκείνων_θηλ";
			else if(tag.matches("PnDmFe03PlAc.."))
				lemma = "εκείνες_αιτ";
			else if(tag.matches("PnDmNe03PlNm.."))
				lemma = "εκείνα_ονομ";
			else if(tag.matches("PnDmNe03PlGe.."))
				lemma = "εκείνων_ουδ";
			else if(tag.matches("PnDmNe03PlAc.."))
				lemma = "εκείνα_αιτ";
		}
		// τούτος
		else if(lemma.compareToIgnoreCase("τούτος") == 0){
			// Same scheme again; for example, neuter plural accusative gives τούτα_αιτ and neuter
			// plural nominative gives τούτα_ονομ.
			if(tag.matches("PnDmMa03SgGe.."))
				lemma = "τούτου";
			else if(tag.matches("PnDmMa03SgAc.."))
				lemma = "τούτον";
			else if(tag.matches("PnDmFe03SgNm.."))
				lemma = "τούτη";
			else if(tag.matches("PnDmFe03SgGe.."))
				lemma = "τούτης";
			else if(tag.matches("PnDmFe03SgAc.."))
				lemma = "τούτην";
			else if(tag.matches("PnDmNe03SgNm.."))
				lemma = "τούτο_ονομ";
			else if(tag.matches("PnDmNe03SgGe.."))
				lemma = "τούτου_ουδ";
			else if(tag.matches("PnDmNe03SgAc.."))
				lemma = "τούτο_αιτ";
			else if(tag.matches("PnDmMa03PlNm.."))
				lemma = "τούτοι";
			else if(tag.matches("PnDmMa03PlGe.."))
				lemma = "τούτων_αρσ";
			else if(tag.matches("PnDmMa03PlAc.."))
				lemma = "τούτους";
			else if(tag.matches("PnDmFe03PlNm.."))
				lemma = "τούτες_ονομ";
			else if(tag.matches("PnDmFe03PlGe.."))
				lemma = "τούτων_θηλ";
			else if(tag.matches("PnDmFe03PlAc.."))
				lemma = "τούτες_αιτ";
			else if(tag.matches("PnDmNe03PlNm.."))
				lemma = "τούτα_ονομ";
			else if(tag.matches("PnDmNe03PlGe.."))
				lemma = "τούτων_ουδ";
			else if(tag.matches("PnDmNe03PlAc.."))
				lemma = "τούτα_αιτ";
		}
		// ο
		else if(lemma.compareToIgnoreCase("ο") == 0){
			// Only a 10-character tag starting AtDf and ending Ge matches, because matches covers
			// the whole string; any other tag leaves ο unchanged.
			if(tag.matches("AtDf....Ge"))
				lemma = "τουγεν";
			
		}
		// οποίος
		else if(lemma.compareToIgnoreCase("οποίος") == 0){
			// These are separate ifs rather than else-ifs, but the patterns differ in gender or in
			// number, so no more than one of them can apply.
			if(tag.matches("PnReMa03SgGe..") || tag.matches("PnReNe03SgGe.."))
				lemma = "οποίου";
			if(tag.matches("PnReFe03SgGe.."))
				lemma = "οποίας";
			if(tag.matches("PnRe..03PlGe.."))
				lemma = "οποίων";
		}

		// When no pattern matched, the lemma comes back exactly as it was given.
		return lemma;
	}
	
	/**
	 * Returns the Grammar Case of a word using its Part-Of-Speech Tag
	 *
	 * @param tag (the tag)
	 * @return the case information
	 */
	@Override
	public String getCase(String tag){

		// The order of the checks decides ties: a tag containing both Ac and Ge gives "ac". For
		// example, PnDmFe03SgNmXx has no Ac, contains Nm and does not start with it, so the result
		// is "nm".
		if(tag.contains("Ac"))
			return "ac";
		
		else if(tag.contains("Nm") && !tag.startsWith("Nm"))
			return "nm";
		
		else if(tag.contains("Ge"))
			return "ge";
		
		else if(tag.contains("Da"))
			return "da";
		
		// Tags with no recognised case marker fall through to "xx".
		return "xx";
		
	}
	/**
	 * Not implemented for this tagger; always returns null.
	 */
	@Override
	public Element getSubjectForProDrop(String verbTag){
		return null;
	}
	
	
	/**
	 * Reads chunker output from a file line by line, with one line of lookahead. "(SENT" and
	 * ")SENT" open and close sent, "SYN\t[cl" and "SYN\t/cl" open and close clause, any other
	 * "SYN\t[" or "SYN\t/" line opens or closes a phrase, and lines without "\tCHUNK\t" become
	 * words. The tab string grows with each opener, so each closer must match an earlier opener.
	 */
	@Override
	protected String toXmlInternal(File fChunkerOutput) throws IOException  {
		BufferedReader br;	
		// This will contain the tab sequence. Its size will vary depending on the depth to which the expression is in the tree
		String tab="";
		String sOut;
		int i = 0;
		// IDs come from the shared Server instance. resetID is called here and again after each
		// sent element is written, and getID is then called for each clause, phrase and word.
		Server.getInstance().resetID();
		sOut = "<?xml version=\"1.0\" encoding=\""+sEncoding+"\"?>\n";
		sOut += "<text>\n";
		tab = tab + "\t";
		// The file is decoded with getEncoding(), while the declaration written above uses
		// sEncoding.
		br = new BufferedReader(new InputStreamReader(new FileInputStream(fChunkerOutput), getEncoding()));
		try {
		String nextLine = br.readLine();
		// Strip a byte order mark
		if (nextLine != null)
			nextLine = nextLine.replace(""+((char)65279),"");
		String tmp = "";
		// tmp holds the current line while nextLine already holds the following one, and the loop
		// ends once the lookahead read returns null. Unlike the String variants, this one does not
		// trim lines, so a marker preceded by whitespace is treated as a word line.
		while ((nextLine != null)) {
			tmp = nextLine;
			nextLine = br.readLine();
			// New Sentence
			if (tmp.startsWith("(SENT")){
				sOut += tab + "<sent id=\"" +Server.getInstance().getSentID() + "\">\n";
				Server.getInstance().resetID();
				tab = tab + "\t";
			}
			else if(tmp.startsWith(")SENT")){
				// A closer with no matching opener shortens the indent. A second such closer would
				// call substring with -1 and throw StringIndexOutOfBoundsException.
				tab = tab.substring(0, tab.length() - 1);
				sOut += tab + "</"+"sent"+">\n";
			}
			// Begin clause
			else if (tmp.startsWith("SYN\t[cl")){
				tmp = tmp.replace("SYN\t[", "");
				sOut += tab + "<clause id=\"" +Server.getInstance().getID() + "\">\n";
				tab = tab + "\t";
				
			}
			// End clause
			else if(tmp.startsWith("SYN\t/cl")){
				tab = tab.substring(0, tab.length() - 1);
				sOut += tab + "</"+"clause"+">\n";
				
			}
			// Begin phrase
			else if (tmp.startsWith("SYN\t[") && !tmp.trim().startsWith("SYN\t[cl")){
				tmp = tmp.replace("SYN\t[", "");
				// The phrase type is whatever follows "SYN\t[": the line "SYN\t[np" gives
				// type="np". That value is written without XML masking.
				sOut += tab + "<phrase id=\"" +Server.getInstance().getID() + "\" type=\"" + tmp + "\">\n";
				tab = tab + "\t";
			}
			// End phrase
			else if(tmp.startsWith("SYN\t/") && !tmp.trim().startsWith("SYN\t/cl")){
				tab = tab.substring(0, tab.length() - 1);
				sOut += tab + "</"+"phrase"+">\n";
			}

			// Word
			else if(!tmp.contains("\tCHUNK\t")){
			String[] sArray;
			sArray = tmp.split("\t");
			try {
				String sToken = XMLUtils.maskXML(sArray[2]);
				String sTag = XMLUtils.maskXML(sArray[4]);
				String sLemma = XMLUtils.maskXML(sArray[3]);
				// Only the seven lemmas handled by fixPronoun are sent there; every other lemma is
				// written as read.
				if(sLemma.compareToIgnoreCase("εγώ") == 0 || sLemma.compareToIgnoreCase("μου") == 0 ||
					sLemma.compareToIgnoreCase("αυτός") == 0 || sLemma.compareToIgnoreCase("εκείνος") == 0 ||
					sLemma.compareToIgnoreCase("τούτος") == 0 || sLemma.compareToIgnoreCase("ο") == 0 ||
					sLemma.compareToIgnoreCase("οποίος") == 0)
					sLemma = fixPronoun(sLemma, sTag);
				sOut += tab + "<word id=\"" +Server.getInstance().getID() + "\" token=\"" + sToken + "\" tag=\"" + sTag +"\" lemma=\"" + sLemma + "\"/>\n";
			}
			catch (Exception e) {
				// A line with fewer than five fields throws inside the try and lands here, so that
				// word is skipped and no element is written for it.
				System.out.println("Error while reading file in line " + i);
			}
			}
					
		}
		// Closing text tag
		sOut += tab + "</text>\n";
		} finally {
		// The reader is closed even when an exception leaves the loop.
		br.close();
		}
		
		return sOut;
}
	
	/**
	 * Same mapping as the file variant, applied to an in-memory string split on "\n", with each
	 * line trimmed first. Trimming removes a trailing '\r' and leading spaces before markers, but
	 * it also removes a leading tab, which shifts the word fields of a line whose first field is
	 * empty.
	 */
	@Override
	protected String toXmlInternal(String sChunker)  {
		
		String tab="";
		String sOut;
		int i = 0;
		ArrayList<String> sChunkerOut = new ArrayList<String>(
				Arrays.asList(sChunker.split("\n")));
		// size is fixed before the loop, so the loop runs once per line while the list shrinks
		// from the front.
		int size = sChunkerOut.size();
		Server.getInstance().resetID();
		sOut = "<?xml version=\"1.0\" encoding=\""+sEncoding+"\"?>\n";
		sOut += "<text>\n";
		tab = tab + "\t";
		while ( i < size) {
			i++;
			// The head line is read and then removed, so on pass i the loop is on line i, and the
			// error message shows that 1-based number.
			String tmp = sChunkerOut.get(0).trim();
			sChunkerOut.remove(0);
			// New Sentence
			if (tmp.startsWith("(SENT")){
				// Sentence IDs and the reset of the per-sentence counter go through the shared
				// Server instance, just as in the file variant.
				sOut += tab + "<sent id=\"" +Server.getInstance().getSentID() + "\">\n";
				Server.getInstance().resetID();
				tab = tab + "\t";
			}

			else if(tmp.startsWith(")SENT")){
				tab = tab.substring(0, tab.length() - 1);
				sOut += tab + "</"+"sent"+">\n";
			}
			// Begin clause
			else if (tmp.startsWith("SYN\t[cl")){
				tmp = tmp.replace("SYN\t[", "");
				sOut += tab + "<clause id=\"" +Server.getInstance().getID() + "\">\n";
				tab = tab + "\t";
				
			}
			// End clause
			else if(tmp.startsWith("SYN\t/cl")){
				tab = tab.substring(0, tab.length() - 1);
				sOut += tab + "</"+"clause"+">\n";
				
			}
			// Begin phrase
			else if (tmp.startsWith("SYN\t[") && !tmp.trim().startsWith("SYN\t[cl")){
				tmp = tmp.replace("SYN\t[", "");
				sOut += tab + "<phrase id=\"" +Server.getInstance().getID() + "\" type=\"" + tmp + "\">\n";
				tab = tab + "\t";
				
				
			}
			// End phrase
			else if(tmp.startsWith("SYN\t/") && !tmp.trim().startsWith("SYN\t/cl")){
				tab = tab.substring(0, tab.length() - 1);
				sOut += tab + "</"+"phrase"+">\n";
			}

			// Word
			else if(!tmp.contains("\tCHUNK\t")) {
			String[] sArray;
			sArray = tmp.split("\t");
			try{
					String sToken = XMLUtils.maskXML(sArray[2]);
					String sTag = XMLUtils.maskXML(sArray[4]);
					String sLemma = XMLUtils.maskXML(sArray[3]);
					if(sLemma.compareToIgnoreCase("εγώ") == 0 || sLemma.compareToIgnoreCase("μου") == 0 ||
							sLemma.compareToIgnoreCase("αυτός") == 0 || sLemma.compareToIgnoreCase("εκείνος") == 0 ||
							sLemma.compareToIgnoreCase("τούτος") == 0 || sLemma.compareToIgnoreCase("ο") == 0 ||
							sLemma.compareToIgnoreCase("οποίος") == 0)
							sLemma = fixPronoun(sLemma, sTag);
					// Word IDs also come from Server.getID, so they continue the same sequence as
					// the clause and phrase IDs.
					sOut += tab + "<word id=\"" +Server.getInstance().getID() + "\" token=\"" + sToken + "\" tag=\"" + sTag + "\" lemma=\""+sLemma+"\"" + "/>\n";
				}
				catch (Exception e) {
					System.out.println("Error while reading file in line " + i);
				}
				
			}
			
			
		}
		// As in the file variant, this tag's indent depends on every opener having been closed.
		sOut += tab + "</text>\n";
		
		return sOut;
}
	/**
	 * Changes the representation of the raw chunker output to an easier-access 
	 * XML form.
	 * @param sChunker (the chunker output)
	 * @param startSentID (the ID that the first sentence will have)
	 */
	public String toXmlInternal(String sChunker, int startSentID) {
		String tab="";
		String sOut;
		int i=0;
		// Sentence IDs count up from startSentID without touching the shared Server state; for
		// example, startSentID 5 with three sentences gives ids 5, 6 and 7.
		int sentID = startSentID;
		// localID restarts at 1 in each sentence and is shared by clauses, phrases and words in
		// document order. For example, "(SENT", "SYN\t[cl", "SYN\t[np" and then two words give
		// clause 1, phrase 2 and words 3 and 4.
		int localID = 1;
		ArrayList<String> sChunkerOut = new ArrayList<String>(
				Arrays.asList(sChunker.split("\n")));
		int size = sChunkerOut.size();
		sOut = "<?xml version=\"1.0\" encoding=\""+sEncoding+"\"?>\n";
		sOut += "<text>\n";
		tab = tab + "\t";
		while ( i < size) {
			i++;
			String tmp = sChunkerOut.get(0).trim();
			sChunkerOut.remove(0);
			// New Sentence
			if (tmp.startsWith("(SENT")){
				sOut += tab + "<sent id=\"" + sentID + "\">\n";
				sentID++;
				localID = 1;
				tab = tab + "\t";
			}

			else if(tmp.startsWith(")SENT")){
				tab = tab.substring(0, tab.length() - 1);
				sOut += tab + "</"+"sent"+">\n";
			}
			// Begin clause
			else if (tmp.startsWith("SYN\t[cl")){
				tmp = tmp.replace("SYN\t[", "");
				sOut += tab + "<clause id=\"" + localID + "\">\n";
				localID++;
				tab = tab + "\t";
				
			}
			// End clause
			else if(tmp.startsWith("SYN\t/cl")){
				tab = tab.substring(0, tab.length() - 1);
				sOut += tab + "</"+"clause"+">\n";
				
			}
			// Begin phrase
			else if (tmp.startsWith("SYN\t[") && !tmp.trim().startsWith("SYN\t[cl")){
				tmp = tmp.replace("SYN\t[", "");
				sOut += tab + "<phrase id=\"" + localID + "\" type=\"" + tmp + "\">\n";
				localID++;
				tab = tab + "\t";
				
				
			}
			// End phrase
			else if(tmp.startsWith("SYN\t/") && !tmp.trim().startsWith("SYN\t/cl")){
				tab = tab.substring(0, tab.length() - 1);
				sOut += tab + "</"+"phrase"+">\n";
			}

			// Word
			else if(!tmp.contains("\tCHUNK\t")) {
			String[] sArray;
			sArray = tmp.split("\t");
			try{
					String sToken = XMLUtils.maskXML(sArray[2]);
					String sTag = XMLUtils.maskXML(sArray[4]);
					String sLemma = XMLUtils.maskXML(sArray[3]);
					if(sLemma.compareToIgnoreCase("εγώ") == 0 || sLemma.compareToIgnoreCase("μου") == 0 ||
							sLemma.compareToIgnoreCase("αυτός") == 0 || sLemma.compareToIgnoreCase("εκείνος") == 0 ||
							sLemma.compareToIgnoreCase("τούτος") == 0 || sLemma.compareToIgnoreCase("ο") == 0 ||
							sLemma.compareToIgnoreCase("οποίος") == 0)
							sLemma = fixPronoun(sLemma, sTag);
					sOut += tab + "<word id=\"" + localID + "\" token=\"" + sToken + "\" tag=\"" + sTag + "\" lemma=\""+sLemma+"\"" + "/>\n";
					// The increment runs only after the word element is written, so a skipped
					// malformed line uses up no ID.
					localID++;
				}
				catch (Exception e) {
					System.out.println("Error while reading file in line " + i);
				}
				
			}
			
		}
		sOut += tab + "</text>\n";
		return sOut;
	}
	
	/**
	 * Not implemented for this tagger; always returns null.
	 */
	public Element createElements(String sChunkerOutput){
		return null;
	}
	
	/**
	 * Builds the SOAP request: the envelope uses SOAP encoding and gets xsi and xsd prefixes, and
	 * the body holds one "tagger" element with two children. The base64-typed child becomes
	 * attachPoint, and the int-typed child is left empty. The endpoint is stored here, but nothing
	 * is sent until getServiceResponce.
	 */
	public void init(URL taggerURL) throws SOAPException{
		messageFactory = MessageFactory.newInstance();
		connectionFactory = SOAPConnectionFactory.newInstance();
		message = messageFactory.createMessage();
		SOAPPart soapPart = message.getSOAPPart();
		SOAPEnvelope envelope = soapPart.getEnvelope();
		envelope.addNamespaceDeclaration("SOAP-ENC", "http://schemas.xmlsoap.org/soap/encoding/");
		envelope.getAllAttributes();
		envelope.setEncodingStyle("http://schemas.xmlsoap.org/soap/encoding/");
		envelope.addNamespaceDeclaration("xsi", "http://www.w3.org/1999/XMLSchema-instance");
		envelope.addNamespaceDeclaration("xsd", "http://www.w3.org/1999/XMLSchema");	
		SOAPBody body = envelope.getBody();
		Name bodyName = envelope.createName("tagger", "namesp1", "NLKE");
		SOAPBodyElement gltp = body.addBodyElement(bodyName);	
		// attachPoint stays empty until getServiceResponce adds the encoded text.
		attachPoint = gltp.addChildElement("c-gensym3");
		attachPoint.setAttribute("xsi:type", "SOAP-ENC:base64");		
		SOAPElement symbol2 = gltp.addChildElement("c-gensym5");
		symbol2.setAttribute("xsi:type", "xsd:int");
		endpoint = taggerURL;
	}
	
	/**
	 * Fills the payload, makes one synchronous call and extracts the encoded text from the reply;
	 * init must have run first.
	 */
	private String getServiceResponce(String encodedString) throws SOAPException, IOException {

		attachPoint.addTextNode(encodedString);
		SOAPConnection con = connectionFactory.createConnection();
		SOAPMessage response;
		try {
			// The connection is closed in finally, so it is released even when the call throws.
			response = con.call(message, endpoint);
		} finally {
			con.close();
		}
		ByteArrayOutputStream bas = new ByteArrayOutputStream(3000); 
		response.writeTo(bas);
		// The text of the first out_object element in the reply body is the Base64 result. If that
		// element is missing, nd is null and a NullPointerException propagates, which none of
		// parseToString's catch blocks handle.
		NodeList nl = response.getSOAPBody().getElementsByTagName("out_object");
		Node nd = nl.item(0);
		String sss = nd.getFirstChild().getNodeValue();
		
		// The MIME decoder skips the line separators that a MIME encoder puts into Base64 text.
		byte[] decodedStr = Base64.getMimeDecoder().decode(sss);
		String output;
		output = new String(decodedStr, "ISO-8859-7");
		return output;
		
	}

	/**
	 *  Compares two POS tags, where neither tag is known to belong to a head word
	 * @param tag1 (first tag to compare)
	 * @param tag2 (second tag to compare)
	 * @return value between 0-100
	 */
	public int comparePoS(String tag1, String tag2)  {
		// Number of characters that match
		int iRet = 0;
		// Lower-casing makes the comparison case-insensitive. An empty tag throws at charAt(0)
		// below.
		tag1 = tag1.toLowerCase();
		tag2 = tag2.toLowerCase();
		
		// Tags with different first characters always score 0.
		if(tag1.charAt(0) != tag2.charAt(0)) return 0;
		
		
		// Swapping puts the shorter tag in tag1, so the loop below indexes both tags safely.
		if(tag1.length() > tag2.length()) return comparePoS(tag2, tag1);
		else if(tag1.length() < tag2.length()){
			// A shorter tag that is a prefix of the longer one scores 100; for example, "pn"
			// against "pnpe" gives 100.
			if(tag2.startsWith(tag1)) return 100;
		}
		else if(tag1.length() == tag2.length() && tag1.length() == 3) return comparePoS(tag1.substring(0,2), tag2.substring(0,2));
		
		// Counts matching positions up to the shorter length and divides by the longer length,
		// using integer division. For example, "pnpe" against "pndmxx" matches p and n, giving
		// 100*2/6 = 33; "nm" against "np" gives 50.
		for(int i=0;i<tag1.length();i++)
			if(tag1.charAt(i)==tag2.charAt(i)) iRet++;
		
		return 100 * iRet / tag2.length();
	}



	@Override
	public int comparePoS(Element el1, Element el2) {

		// Two null elements count as identical, and exactly one null scores 0.
		if(el1 == null && el2 == null) return 100;
		else if(el1 != null && el2 != null){
			String tag1 = el1.toTagString();
			String tag2 = el2.toTagString();
			// Only the first two characters of each tag string are compared, so "PnPeMa" against
			// "PnDmFe" reduces to "pn" against "pn" and scores 100.
			if(tag1.length() > 2) tag1 = tag1.substring(0, 2);
			if(tag2.length() > 2) tag2 = tag2.substring(0, 2);
			return comparePoS(tag1, tag2);
		}
		else return 0;
	}

	/**
	 *  Compares two POS tags, taking into account whether each is a head in the given phrase type.
	 *  A tag containing "-" is split and each part is compared on its own; the best score is returned.
	 * @param tag1 (first tag to compare)
	 * @param tag2 (second tag to compare)
	 * @param ptype (parent type)
	 * @param chunker (chunker)
	 * @return value between 0-100
	 */
	@Override
	public int comparePoS(String tag1, String tag2, String ptype,
			Chunker chunker) {
		// The best score seen so far; it stays 0 when head status disagrees.
		int tag = 0;
		
		
		// A hyphenated tag1 is split, and each part is scored against tag2; the best part wins.
		// For example, "aa-bb" against "bbcc" gives 0 for "aa" and 100 for "bb", provided head
		// status agrees. A lone "-" has length 1 and takes the plain path.
		if(tag1.contains("-") && tag1.length() > 1){
			String stag[] = tag1.split("-");
			int ittH = chunker.isHead(ptype, tag2, "TL");
			for(int i=0;i<stag.length;i++){
				int iComp = 0;
				int istH = chunker.isHead(ptype, stag[i], "TL");
				// A part is scored only when it and tag2 are both heads (positive) or both
				// non-heads (zero). In this branch only, an empty ptype skips that check.
				if(istH > 0 && ittH > 0 || istH == 0 && ittH == 0 || ptype.compareTo("") == 0) iComp = comparePoS(stag[i], tag2);  
				else iComp = 0;
				if(iComp > tag) tag = iComp;
			}
			return tag;
		}
		
		int istH = chunker.isHead(ptype, tag1, "TL");
		int ittH = chunker.isHead(ptype, tag2, "TL");
		
		// Outside the hyphen branch there is no empty-ptype bypass. A positive result paired with
		// a zero, or any negative isHead result, leaves the score at 0.
		if(istH > 0 && ittH > 0 || istH == 0 && ittH == 0) tag = comparePoS(tag1, tag2);
		
		return tag;
	
	}


	/**
	 * Takes an input file and an output file as the first two arguments and passes them to the
	 * inherited toXML. If either argument is missing, an uncaught ArrayIndexOutOfBoundsException
	 * is thrown.
	 */
	public static void main(String[] args){
		try {
			FbtTagger tagger = new FbtTagger();
			tagger.toXML(new File(args[0]), new File(args[1]));
		} catch (IOException e) {
			// I/O and annotation failures are only printed; main still returns normally.
			e.printStackTrace();
		} catch (AnnotationException e) {
			e.printStackTrace();
		}
			
	
	}

}
