package ilsp.chunker;

import iai.globals.Language;
import iai.resources.Paths;
import iai.utils.XMLUtils;

import ilsp.components.Server;
import ilsp.core.Document;
import ilsp.ioTools.FileIO;
import ilsp.tagger.FbtTagger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Stack;

/**
 * Sends the document text to a remote parser service and turns its line-based output into XML with
 * sentence, clause, phrase and word elements.
 */
public class LtaParser extends Chunker{
	
	/**
	 * The default setup is Greek with iso-8859-7. Only the SL head handler is created, so head
	 * lookups always pass "SL".
	 */
	public LtaParser(){
		sEncoding = "iso-8859-7";
		resourcePath = Paths.getHome() + "/tools/LtaParser";
		headParserSL = new XmlHeadPhraseHandler(Language.GREEK);
		readHeadData();
	}
	
	public LtaParser(String language, String enc){
		super(language);
		this.sEncoding = enc;
		resourcePath = Paths.getHome() + "/tools/LtaParser";
		headParserSL = new XmlHeadPhraseHandler(Language.fromShortForm(language.toLowerCase()));
		readHeadData();
	}
	
	@Override
	public String parseToString(Document doc){
		String inputLine;
		String out = "";
		String source = doc.getParsedText();
		BufferedReader inStream = null;
		
		try {
		   URL url = new URL("http://www.presemt.eu/cgi-bin/parser.cgi");

		   URLConnection connection = url.openConnection();
		   connection.setDoOutput(true);
		   
		   // The request body is a single "sentence" field holding the whole parsed text of the
		   // document.
		   PrintStream outStream = new PrintStream(connection.getOutputStream(), false, sEncoding);
		   outStream.println("sentence=" + source);
		   outStream.flush();
		   outStream.close();
		   
		   inStream =  new BufferedReader(new InputStreamReader(connection.getInputStream(), sEncoding));

		   while ((inputLine = inStream.readLine()) != null) {
		     out = out + inputLine + "\n";
		   }
		   
		   inStream.close();
		} catch (MalformedURLException me) {
		   System.err.println("MalformedURLException: " + me);
		} catch (IOException ioe) {
		   throw new IllegalStateException("LtaParser: the parser service failed.", ioe);
		} finally {
		   if (inStream != null) {
		      try {
		         inStream.close();
		      } catch (IOException ce) {
		         System.err.println("LtaParser IOException: " + ce);
		      }
		   }
		}		
		
		// Order matters: "[vg_s" must be replaced before "[vg". Otherwise "[vg_s" would become
		// "[VC_s".
		out = out.replace("[vg_s", "[VC");
		out = out.replace("[vg", "[VC");
		out = out.replace("[advp", "[ADVC");
		out = out.replace("[pp", "[PC");
		
		return out.trim();
	}

	@Override
	protected String toXmlInternal(File fChunkerOutput) throws IOException {
		// stkPhr tracks every open element, including ignored nested phrases. realPhr holds only
		// elements written to the output, and its top gives the phrase type for head lookup.
		Stack<String> stkPhr= new Stack<String>();
		// Each "[cl_r" clause is skipped without output. The next "/cl" line pops one pending skip
		// instead of closing a written clause.
		Stack<Boolean> throwClauses = new Stack<Boolean>();
		int iHead = 0;
		String sWordHead = "";
		String sH = "n";	//"Yes" or "No" for syntactic head
		String sFH = "n";	//"Yes" or "No" for syntactic feature head
		
		String tmp="";
		BufferedReader br;
		Stack<String> realPhr= new Stack<String>();
		
		String tab="\t";		
			
		//create xml
		String sOut="<?xml version=\"1.0\" encoding=\"" + sEncoding + "\"?>\n<text>\n";
		
		//initialize temp xml variable (contains line of original xml)
		String nextLine;
		
		//initialize phrase id
		Server.getInstance().resetID();
		
		//open file for reading with the chunker's encoding
		br = new BufferedReader (new InputStreamReader(new FileInputStream (fChunkerOutput),getEncoding ()));	
		
		try {
		nextLine  = br.readLine();
		// A BOM is removed only from the first line.
		if (nextLine != null)
			nextLine = nextLine.replace(Chunker.UTF8_BOM, "");
		
		//start reading file info
		while (nextLine != null){
			tmp = nextLine;	
			// The next line is read ahead so the loop ends once it is null.
			nextLine = br.readLine();
			
			//check line contents
			if (tmp.trim().startsWith("("+"SENT"))
			{
				// The sentence id is taken before the word ids are reset, so element ids restart
				// inside every sentence.
				sOut+= tab+"<sent id=\""+Server.getInstance().getSentID()+"\">\n";
				Server.getInstance().resetID();
				tab+="\t";
				//here we have to start a sentence
				stkPhr.push("sentence");
				realPhr.push("sentence");
			}	
			else if (tmp.trim().startsWith(")"+"SENT"))
			{
				tab=tab.substring(0, tab.length()-1);
				sOut+= tab+"</sent>\n";
				
				//here we have to close a sentence
				stkPhr.pop();
				realPhr.pop();
			}	
			else if (tmp.trim().startsWith("SYN"+"\t"+"[cl_r"))
			{				
				throwClauses.push(true);
			} //else if
			else if (tmp.trim().startsWith("SYN"+"\t"+"[cl"))
			{
				tmp = tmp.trim().replace("SYN"+"\t"+"[", "");
				sOut+= tab+"<clause id=\""+Server.getInstance().getID()+"\" type=\""+tmp+"\">\n";
				tab+="\t";
				
				//in a clause, head is reinitialized
				iHead = 0;
				
				//here we open the clause
				stkPhr.push("clause");
				realPhr.push("clause");
			} //else if
			else if (tmp.trim().startsWith("SYN"+"\t"+"/cl"))
			{
				if (!throwClauses.isEmpty())
				{
					throwClauses.pop();
				} //if
				else
				{
					tab=tab.substring(0, tab.length()-1);
					sOut+= tab+"</clause>\n";
					
					//here we close the clause
					stkPhr.pop();
					realPhr.pop();
				} //else
			}
			else if (tmp.trim().startsWith("SYN"+"\t"+"[") && !tmp.trim().startsWith("SYN\t[cl"))
			{
				tmp = tmp.trim().replace("SYN"+"\t"+"[", "");
				String prev=stkPhr.pop();
				stkPhr.push(prev);
				
				//Hack to treat noun phrases directly under clause or sentence as prepositional phrases
				if ((prev.compareTo("clause")==0 || prev.compareTo("sentence")==0) && tmp.startsWith("np_"))
				{
					sOut+= tab+"<phrase id=\""+Server.getInstance().getID()+"\" type=\"PC\">\n";
					iHead = 0;
					sWordHead = "";
					
					tab+="\t";
					stkPhr.push("fake_pp");
					realPhr.push("pp");
					stkPhr.push(tmp+"_ignore");
					continue;
				}
				
				//only phrases directly under clause or sentence are kept, nested ones are ignored
				if (prev.contains("clause") || prev.contains("sentence"))
				{
					//in a phrase, head is reinitialized
					iHead = 0;
					sWordHead = "";
					
					//here we have to start a phrase
					sOut+= tab+"<phrase id=\""+Server.getInstance().getID()+"\" type=\""+tmp+"\">\n";
										
					tab+="\t";
					stkPhr.push(tmp);
					realPhr.push(tmp);				
				} //if
				else
				{
					stkPhr.push(tmp+"_ignore");
				}
			}
			else if (tmp.trim().startsWith("SYN"+"\t"+"/") && !tmp.trim().startsWith("SYN"+"\t"+"/cl"))
			{				
				// When closing an "_ignore" entry, a "fake_pp" under it means the wrapper phrase
				// ends too. Otherwise the entry below is put back.
				String cur = stkPhr.pop();
				if (!cur.endsWith("_ignore"))
				{
					tab=tab.substring(0, tab.length()-1);
					sOut+= tab+"</phrase>\n";
					
					//here we have to close a phrase
					realPhr.pop();
				} //if
				//handling of "fake" pp's
				else
				{
					String prev=stkPhr.pop();				
					if (prev.compareTo("fake_pp")==0)
					{
						tab=tab.substring(0, tab.length()-1);
						sOut+= tab+"</phrase>\n";
						
						//here we have to close a phrase
						realPhr.pop();
					} //if
					else
					{
						stkPhr.push(prev);
						continue;
					}
				}
			} //else if
			//continuing original line, reading token, lemma, tag and creating word
			else if (tmp.contains("\tTOK\t") || tmp.contains("\tPTERM_P\t") || tmp.contains("\tOPUNCT\t") || tmp.contains("\tPUNCT\t") || tmp.contains("\tCPUNCT\t") || tmp.contains("\tDIG\t") || tmp.contains("\tABBR\t") || tmp.contains("\tDATE\t"))
			{
				// Word lines are tab-separated, with token, lemma and tag in fields 2, 3 and 4. A
				// line with fewer than five fields throws.
				String sArray[] = tmp.split("\t");
					
				String phrTyp=realPhr.pop();
				realPhr.push(phrTyp);
				
				int isHead = isHead(phrTyp, XMLUtils.maskXML(sArray[4]), "SL");
				int isFHead = isFHead(phrTyp, XMLUtils.maskXML(sArray[4]), "SL");
				sFH = (isFHead>0)?"y":"n";
				sH="n";		
				
				// A higher rank always takes the head. On an equal rank, a phrase type without
				// left priority lets the later word take over. With ranks 2 then 2 in such a
				// phrase, the second word becomes head.
				if (isHead>iHead || (isHead==iHead && !headPriorityLeft(phrTyp, "SL"))){
					//new head word found
					sH="y";
					iHead = isHead;
					String sTmp= sWordHead.replace("head=\"y\" fhead=",
                    					   "head=\"n\" fhead=");
					//the previous head word in sOut is no longer the head
					sOut=replaceLast(sOut, sWordHead, sTmp);
					//create handle for new word
					sWordHead="<word id=\"" +Server.getInstance().getID()+
						"\" head=\""+sH+"\" fhead=\""+ sFH +"\" token=\""+XMLUtils.maskXML(sArray[2])+
						"\" tag=\""+XMLUtils.maskXML(sArray[4])+"\" lemma=\""+XMLUtils.maskXML(sArray[3])+"\"/>";
					sOut+=tab+sWordHead+"\n";
				} else{
					sOut+= tab+"<word id=\""+Server.getInstance().getID()+"\" head=\"" +sH+"\" fhead=\""+ sFH +
							"\" token=\""+XMLUtils.maskXML(sArray[2])
							+"\" tag=\""+XMLUtils.maskXML(sArray[4])
							+"\" lemma=\""+XMLUtils.maskXML(sArray[3])
							+"\"/>\n";
				}
			} //else if
		} //while
		//finally close xml file
		tab=tab.substring(0, tab.length()-1);
		sOut+= tab+"</text>\n";
		} finally {
		br.close();
		}
			
		return sOut;
	}

	@Override
	protected String toXmlInternal(String sChunker) {
		Stack<String> stkPhr= new Stack<String>();
		Stack<Boolean> throwClauses = new Stack<Boolean>();
		int iHead = 0;
		String sWordHead = "";
		String sH = "n";	//"Yes" or "No" for syntactic head
		String sFH = "n";	//"Yes" or "No" for syntactic feature head
		
		String tmp="";
		int i=0;
		Stack<String> realPhr= new Stack<String>();
		
		// Lines are taken from the front of this list one by one, and each is trimmed. Word lines
		// are therefore recognised only by the tab-delimited markers inside them.
		ArrayList<String> sChunkerOut = new ArrayList<String>(Arrays.asList(sChunker.split("\n")));
		sChunker="";
		int size=sChunkerOut.size();
		
		String tab="\t";
		
		//sOut is the xml output
		String sOut="<?xml version=\"1.0\" encoding=\"" + sEncoding + "\"?>\n<text>\n";
		
		//initialize phrase id
		Server.getInstance().resetID();
		
		//start reading file info
		while (i<size){
			// Counts consumed lines, so the loop runs exactly once per input line.
			i++;
			
			tmp = sChunkerOut.get(0).trim();
			sChunkerOut.remove(0);
			//check line contents
			if (tmp.trim().startsWith("("+"SENT"))
			{
				sOut+= tab+"<sent id=\""+Server.getInstance().getSentID()+"\">\n";
				Server.getInstance().resetID();
				tab+="\t";
				//here we have to start a sentence
				stkPhr.push("sentence");
				realPhr.push("sentence");
			}	
			else if (tmp.trim().startsWith(")"+"SENT"))
			{
				tab=tab.substring(0, tab.length()-1);
				sOut+= tab+"</sent>\n";
				
				//here we have to close a sentence
				stkPhr.pop();
				realPhr.pop();
			}	
			else if (tmp.trim().startsWith("SYN"+"\t"+"[cl_r"))
			{				
				throwClauses.push(true);
			} //else if
			else if (tmp.trim().startsWith("SYN"+"\t"+"[cl"))
			{
				tmp = tmp.trim().replace("SYN"+"\t"+"[", "");
				sOut+= tab+"<clause id=\""+Server.getInstance().getID()+"\" type=\""+tmp+"\">\n";
				tab+="\t";
				
				//in a clause, head is reinitialized
				iHead = 0;
				
				//here we open the clause
				stkPhr.push("clause");
				realPhr.push("clause");
			} //else if
			else if (tmp.trim().startsWith("SYN"+"\t"+"/cl"))
			{
				if (!throwClauses.isEmpty())
				{
					throwClauses.pop();
				} //if
				else
				{
					tab=tab.substring(0, tab.length()-1);
					sOut+= tab+"</clause>\n";
					
					//here we close the clause
					stkPhr.pop();
					realPhr.pop();
				} //else
			}
			else if (tmp.trim().startsWith("SYN"+"\t"+"[") && !tmp.trim().startsWith("SYN\t[cl"))
			{
				tmp = tmp.trim().replace("SYN"+"\t"+"[", "");
				String prev=stkPhr.pop();
				stkPhr.push(prev);
				
				//Hack to treat noun phrases directly under clause or sentence as prepositional phrases
				if ((prev.compareTo("clause")==0 || prev.compareTo("sentence")==0) && tmp.startsWith("np_"))
				{
					sOut+= tab+"<phrase id=\""+Server.getInstance().getID()+"\" type=\"PC\">\n";
					iHead = 0;
					sWordHead = "";
					
					tab+="\t";
					stkPhr.push("fake_pp");
					realPhr.push("pp");
					stkPhr.push(tmp+"_ignore");
					continue;
				}
				
				//only phrases directly under clause or sentence are kept, nested ones are ignored
				if (prev.contains("clause") || prev.contains("sentence"))
				{
					//in a phrase, head is reinitialized
					iHead = 0;
					sWordHead = "";
					
					//here we have to start a phrase
					sOut+= tab+"<phrase id=\""+Server.getInstance().getID()+"\" type=\""+tmp+"\">\n";
										
					tab+="\t";
					stkPhr.push(tmp);
					realPhr.push(tmp);				
				} //if
				else
				{
					stkPhr.push(tmp+"_ignore");
				}
			}
			else if (tmp.trim().startsWith("SYN"+"\t"+"/") && !tmp.trim().startsWith("SYN"+"\t"+"/cl"))
			{				
				String cur = stkPhr.pop();
				if (!cur.endsWith("_ignore"))
				{
					tab=tab.substring(0, tab.length()-1);
					sOut+= tab+"</phrase>\n";
					
					//here we have to close a phrase
					realPhr.pop();
				} //if
				//handling of "fake" pp's
				else
				{
					String prev=stkPhr.pop();				
					if (prev.compareTo("fake_pp")==0)
					{
						tab=tab.substring(0, tab.length()-1);
						sOut+= tab+"</phrase>\n";
						
						//here we have to close a phrase
						realPhr.pop();
					} //if
					else
					{
						stkPhr.push(prev);
						continue;
					}
				}
			} //else if
			//continuing original line, reading token, lemma, tag and creating word
			else if (tmp.contains("\tTOK\t") || tmp.contains("\tPTERM_P\t") || tmp.contains("\tOPUNCT\t") || tmp.contains("\tPUNCT\t") || tmp.contains("\tCPUNCT\t") || tmp.contains("\tDIG\t") || tmp.contains("\tABBR\t") || tmp.contains("\tDATE\t"))
			{
				String sArray[] = tmp.split("\t");
					
				String phrTyp=realPhr.pop();
				realPhr.push(phrTyp);
				
				int isHead = isHead(phrTyp, XMLUtils.maskXML(sArray[4]), "SL");
				int isFHead = isFHead(phrTyp, XMLUtils.maskXML(sArray[4]), "SL");
				sFH = (isFHead>0)?"y":"n";
				sH="n";		
				
				// Same priority check as headPriorityLeft(phrTyp, "SL").
				if (isHead>iHead || (isHead==iHead && !headParserSL.headPriorityLeft(phrTyp))){
					//new head word found
					sH="y";
					iHead = isHead;
					String sTmp= sWordHead.replace("head=\"y\" fhead=",
                    					   "head=\"n\" fhead=");
					//the previous head word in sOut is no longer the head
					sOut=replaceLast(sOut, sWordHead, sTmp);
					//create handle for new word
					sWordHead="<word id=\"" +Server.getInstance().getID()+
						"\" head=\""+sH+"\" fhead=\""+ sFH +"\" token=\""+XMLUtils.maskXML(sArray[2])+
						"\" tag=\""+XMLUtils.maskXML(sArray[4])+"\" lemma=\""+XMLUtils.maskXML(sArray[3])+"\"/>";
					sOut+=tab+sWordHead+"\n";
				} else{
					sOut+= tab+"<word id=\""+Server.getInstance().getID()+"\" head=\"" +sH+"\" fhead=\""+ sFH +
							"\" token=\""+XMLUtils.maskXML(sArray[2])
							+"\" tag=\""+XMLUtils.maskXML(sArray[4])
							+"\" lemma=\""+XMLUtils.maskXML(sArray[3])
							+"\"/>\n";
				}
			} //else if
		} //while
		//finally close xml file
		tab=tab.substring(0, tab.length()-1);
		sOut+= tab+"</text>\n";
		return sOut;
	}
	
	public static void main(String[] args)
	{
		if (args.length != 3)
		{
			System.err.print("Wrong number of arguments.\n" +
					"Program usage is: ");
			System.err.println("LtaParser <file_name> <file_encoding> <output>");
			System.err.println("Where <file_encoding>: utf-8 or iso-8859-7 " +
					"AND <output>: normal or xml");
		}
		else
		{
			if (args[1].toLowerCase().compareTo("utf-8") != 0 && args[1].toLowerCase().compareTo("iso-8859-7") != 0)
			{
				System.err.println("Wrong file encoding.\nFile encoding can be " +
						"utf-8 or iso-8859-7");
			}
			else if (args[2].toLowerCase().compareTo("xml") != 0 && args[2].toLowerCase().compareTo("normal") != 0)
			{
				System.err.println("Wrong output type.\nProgram output can be " +
					"in normal form (normal) or XML (xml)");
			}
			else
			{
				LtaParser parser = new LtaParser();
				// Replaces the default encoding so the XML header uses the encoding of the input
				// file.
				parser.sEncoding = args[1];
				String strTagLem = FileIO.readFileToString(new File(args[0]), args[1], 1);				
				Document slDoc = new Document(0,strTagLem);				
				// The input is first run through FbtTagger, and its output is the text sent to the
				// parser.
				slDoc.setParsedText(new FbtTagger().parseToString(slDoc));				
				String parsedText = parser.parseToString(slDoc).trim();				
				if (args[2].compareTo("xml") == 0)
					System.out.println(parser.toXML(parsedText));
				else
					System.out.println(parsedText);
			}
		}					
	}

}
