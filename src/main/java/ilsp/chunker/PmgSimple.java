/*
 * Wraps an external PMG chunking program that is driven through files in the tool folder, and
 * converts its bracketed output into the chunker XML. The constructor loads the head criteria into
 * a source and a target head handler and exports the training tag regexes. parseToString fixes the
 * document's tags and writes one line of mapped tags per sentence. It then runs the program,
 * returns the program's output file and caches the document's sentences. Either toXmlInternal
 * reads that output line by line and pairs each word line, by position, with the cached sentence
 * words, so parseToString must run first on the same document.
 */
package ilsp.chunker;

import iai.globals.Language;
import iai.resources.Paths;
import iai.utils.XMLUtils;

import ilsp.core.Document;
import ilsp.core.Element;
import ilsp.core.Sentence;
import ilsp.core.Word;
import ilsp.ioTools.FileIO;
import ilsp.pmg.AlgorithmBean;
import ilsp.pmg.components.TagFixer;
import ilsp.pmgTools.ExportTrainingTags;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.xbean.spring.context.FileSystemXmlApplicationContext;
import org.springframework.beans.BeansException;
import org.xml.sax.InputSource;

public class PmgSimple extends Chunker
{

	/**
	 * Ends each sentence line in the text handed to the external tool.
	 */
	private static final String NL = System.getProperty("line.separator");

	Language sLang;
	Language tLang;

	/**
	 * Sentences of the last document passed to parseToString; the XML builders look words up here
	 * by sentence index and word position.
	 */
	ArrayList<Sentence> sentences = new ArrayList<Sentence>();

	/**
	 * Built on first use by loadRegExp and reused afterwards.
	 */
	FileSystemXmlApplicationContext applicationContext;
	
	public PmgSimple(Language sLang, Language tLang)
	{

		this.sLang = sLang;
		this.tLang = tLang;

		// Initialize the PMG HeadCriteria Parser for the support of XML
		// Generation
		this.headParserSL = new XmlHeadPhraseHandler(sLang);
		this.headParserTL = new XmlHeadPhraseHandler(tLang);

		// One copy of the head file text feeds both parsers, because each parse needs its own
		// fresh reader.
		String sXML = FileIO.readFileToString(Paths.getPMGHeadFile(sLang, tLang));
		try {
			SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();
			saxParser.parse(new InputSource(new StringReader(sXML)), headParserSL);
			saxParser.parse(new InputSource(new StringReader(sXML)), headParserTL);
		} catch (Exception e) {
			throw new IllegalStateException("PMG ERROR: Cannot read HeadCriteria xml file.", e);
		}
		
		
		// Runs on every construction and writes the regex export to a fixed corpus file in the
		// tool folder.
		ExportTrainingTags e = new ExportTrainingTags(sLang, tLang);
		e.loadParsedDocument();
		e.storeRegex(Paths.getToolsPath()+"\\PmgSimple\\EL_200_CORPUS_gp0.out");
	}

	@Override
	public String parseToString(Document doc)
	{

		TagFixer tagFixer = new TagFixer(sLang, tLang);
		doc = tagFixer.fixTags(doc);
		
		String sin = toSimpleFormat(doc).trim();
		
		// The tool reads this fixed file from its working directory, so the name and folder must
		// stay in step with what the executable expects.
		String filePath = Paths.getToolsPath()+"\\PmgSimple\\EL_200_DEV_gp0.tests";
		FileIO.writeFile(new File(filePath), sin);
		
		// Cleared and refilled here so that a later toXmlInternal call indexes the sentences of
		// this document and no earlier one.
		sentences.clear();
		for(Element docEl : doc.getElements())
		{
			if(docEl instanceof Sentence)
				sentences.add((Sentence)docEl);
		}
		
		// The child process gets only this path entry as its environment, and runs with the tool
		// folder as its working directory.
		String[] env = {"path="+Paths.getToolsPath()+"\\PmgSimple"};
		String cmd = Paths.getToolsPath()+"\\PmgSimple\\PMG_greedy.exe";
	
		try{
	    	Process proc = Runtime.getRuntime().exec(cmd, env, new File(Paths.getToolsPath()+"\\PmgSimple\\"));
	    	// Blocks until the tool exits, and then reads its output from restemp1 in the same
	    	// folder.
	    	proc.waitFor();
		
		} catch(Exception exc) {	      
			// Restores the thread's interrupt flag before wrapping the exception, so callers can
			// still see the interrupt.
			if (exc instanceof InterruptedException)
				Thread.currentThread().interrupt();
			throw new IllegalStateException("PMG tool did not complete.", exc);
	    }		

		String simpleOut = FileIO.readFileToString(new File(Paths.getToolsPath()+"\\PmgSimple\\restemp1"));

		return simpleOut;
	}
	
	@Override
	protected String toXmlInternal(String sChunker)
	{
		Stack<String> stkPhr = new Stack<String>();
		int i = 0;
		int iHead = 0;
		String sWordHead = "";
		String sH = "n";
		String sFH = "n";
		// Lines are consumed from the front and removed, while i counts how many have been taken,
		// so the loop runs exactly once per input line.
		ArrayList<String> sChunkerOut = new ArrayList<String>(Arrays.asList(sChunker.split("\n")));
		sChunker = "";
		int size = sChunkerOut.size();
		String tab = "\t";
		String sOut = "<?xml version=\"1.0\" encoding=\"" + this.sEncoding + "\"?>\n<text>\n";
		int curSentID = 1;
		int setID = 1;
		boolean noPhrase = false;
		
		int wordIndex = 0;
		ArrayList<Word> words = null;
				
		while(i < size)
		{
			i++;
			String tmp = sChunkerOut.get(0).trim();
			sChunkerOut.remove(0);
			tmp = tmp.trim();

			if (tmp.startsWith("<S>"))
			{
				String id = tmp.replace("<S> ", "");
				// Tool sentence numbers start at zero. For example, "<S> 0" gives sent id 1 and
				// reads sentences.get(0).
				curSentID = new Integer(id) + 1;
				sOut += tab + "<sent id=\"" + curSentID + "\">\n";
				// Ids restart at 1 in each sentence. The clause takes id 1, and phrases and words
				// share the counter after it.
				setID = 1;
				wordIndex = 0;
				
				tab += "\t";
				sOut += tab + "<clause id=\"" + setID++ + "\" type=\"" + "" + "\">\n";
				tab += "\t";
				// The stack top is always the type of the innermost open unit. Words outside any
				// phrase get the type "clause".
				stkPhr.push("sentence");
				stkPhr.push("clause");
				
				words = new ArrayList<Word>();
				words = (ArrayList)sentences.get(curSentID-1).getWordList();
			} else if (tmp.startsWith("</S>")) {
				tab = tab.substring(0, tab.length()-1);
				sOut += tab + "</clause>\n";
				stkPhr.pop();
				tab = tab.substring(0, tab.length()-1);
				sOut += tab + "</sent>\n";
				stkPhr.pop();
			} else if (tmp.startsWith("<P>")) {
				// An ISC phrase gets no element of its own. Its words are written into the
				// enclosing unit, and the flag makes the matching "</P>" be skipped as well.
				if(tmp.contains("ISC")){
					noPhrase = true; 
					continue;
				}
				tmp = tmp.replace("<P> ", "").trim();
				// Head tracking restarts for each phrase. iHead holds the best head score seen so
				// far, and sWordHead holds the current head's line.
				iHead = 0;
				sWordHead = "";
				sOut += tab + "<phrase id=\"" + setID++ + "\" type=\"" + tmp  + "\">\n";
				tab += "\t";
				
				stkPhr.push(tmp);
			} else if (tmp.startsWith("</P>")) {
				if(noPhrase){ 
					noPhrase = false; 
					continue;
				}
				tab = tab.substring(0, tab.length()-1);
				sOut += tab + "</phrase>\n";
				stkPhr.pop();
			} else {

				// Any line that is not a marker counts as the next word of the current sentence,
				// so the tool's word count must match the sentence's word list.
				Word wrd = words.get(wordIndex);
				wordIndex++;
				
				// Pop and push back is a peek at the current phrase type.
				String phrTyp = stkPhr.pop();
				stkPhr.push(phrTyp);

				int isHead = this.isHead(phrTyp, XMLUtils.maskXML(wrd.getTag()), "SL");
				int isFHead = this.isFHead(phrTyp, XMLUtils.maskXML(wrd.getTag()), "SL");
				sFH = isFHead > 0 ? "y" : "n";
				sH = "n";
				// A word becomes head when its score beats iHead, or ties it while the phrase type
				// does not give priority to the left. For example, scores 2 then 3 make the second
				// word head, while 2 then 2 with left priority keep the first.
				if (isHead <= iHead && (isHead != iHead || headParserSL.headPriorityLeft(phrTyp)))
				{
					// Not head of the current phrase
					sOut += tab + "<word id=\"" + setID++ + "\" head=\"" + sH + "\" fhead=\"" + sFH +"\" token=\"" + XMLUtils.maskXML(wrd.getForm()) + "\" tag=\"" + XMLUtils.maskXML(wrd.getTag()) + "\" lemma=\"" + XMLUtils.maskXML(wrd.getLemma()) + "\"/>\n";
				} else {
					// Head of the current phrase
					sH = "y";
					iHead = isHead;

					// The earlier head's exact text and a head="n" copy are passed to replaceLast,
					// so that its line is demoted in the output built so far.
					String sTmp = sWordHead.replace("head=\"y\" fhead=", "head=\"n\" fhead=");
					sOut = replaceLast(sOut, sWordHead, sTmp);

					sWordHead = "<word id=\"" + setID++ + "\" head=\"" + sH + "\" fhead=\"" + sFH + "\" token=\"" + 
							XMLUtils.maskXML(wrd.getForm()) + "\" tag=\"" + XMLUtils.maskXML(wrd.getTag()) + "\" lemma=\"" + XMLUtils.maskXML(wrd.getLemma()) + "\"/>";
					sOut += tab + sWordHead + "\n";
				}
			}

		}
		// Drops the last tab, so "</text>" is written with no indent.
		tab = tab.substring(0, tab.length()-1);
		sOut += tab + "</text>\n";
		return sOut;
	}

	/**
	 * Does the same conversion as the string version, but reads the tool output from a file in the
	 * chunker's encoding. Here an ISC phrase is recognised only by the exact prefix "<P> ISC".
	 */
	@Override
	protected String toXmlInternal(File fChunkerOutput) throws IOException
	{
		Stack<String> stkPhr = new Stack<String>();
		int iHead = 0;
		String sWordHead = "";
		String sH = "n";
		String sFH = "n";
		String tmp = "";
		String tab = "\t";
		String sOut = "<?xml version=\"1.0\" encoding=\"" + this.sEncoding + "\"?>\n<text>\n";
		int curSentID = 1;
		int setID = 1;
		boolean noPhrase = false;
		
		int wordIndex = 0;
		ArrayList<Word> words = null;
		
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(fChunkerOutput), getEncoding()));
		try {
		String nextLine = br.readLine();
		// Strip a leading byte order mark
		if (nextLine != null)
			nextLine = nextLine.replace("\ufeff", "");
		while (nextLine != null)
		{
			tmp = nextLine;
			// The next line is read before the current one is processed, so that the continue
			// branches still move forward.
			nextLine = br.readLine();
			tmp = tmp.trim();
			
			if (tmp.startsWith("<S>"))
			{
				String id = tmp.replace("<S> ", "");
				curSentID = new Integer(id) + 1;
				sOut += tab + "<sent id=\"" + curSentID + "\">\n";
				setID = 1;
				wordIndex = 0;
				
				tab += "\t";
				sOut += tab + "<clause id=\"" + setID++ + "\" type=\"" + "" + "\">\n";
				tab += "\t";
				stkPhr.push("sentence");
				stkPhr.push("clause");
				
				words = new ArrayList<Word>();
				words = (ArrayList)sentences.get(curSentID-1).getWordList();
			} else if (tmp.startsWith("</S>")) {
				tab = tab.substring(0, tab.length()-1);
				sOut += tab + "</clause>\n";
				stkPhr.pop();
				tab = tab.substring(0, tab.length()-1);
				sOut += tab + "</sent>\n";
				stkPhr.pop();
			} else if (tmp.startsWith("<P>")) {
				if(tmp.contains("<P> ISC")){
					noPhrase = true; 
					continue;
				}
				tmp = tmp.replace("<P> ", "");
				iHead = 0;
				sWordHead = "";
				sOut += tab + "<phrase id=\"" + setID++ + "\" type=\"" + tmp  + "\">\n";
				tab += "\t";
				
				stkPhr.push(tmp);
			} else if (tmp.startsWith("</P>")) {
				if(noPhrase){ 
					noPhrase = false; 
					continue;
				}
				tab = tab.substring(0, tab.length()-1);
				sOut += tab + "</phrase>\n";
				stkPhr.pop();
			} else {
				
				Word wrd = words.get(wordIndex);
				wordIndex++;
				
				String phrTyp = stkPhr.pop();
				stkPhr.push(phrTyp);
				
				int isHead = this.isHead(phrTyp, XMLUtils.maskXML(wrd.getTag()), "SL");
				int isFHead = this.isFHead(phrTyp, XMLUtils.maskXML(wrd.getTag()), "SL");
				sFH = isFHead > 0 ? "y" : "n";
				sH = "n";
				if (isHead <= iHead && (isHead != iHead || headParserSL.headPriorityLeft(phrTyp)))
				{
					// Not head of the current phrase
					sOut += tab + "<word id=\"" + setID++ + "\" head=\"" + sH + "\" fhead=\"" + sFH +"\" token=\"" + XMLUtils.maskXML(wrd.getForm()) + "\" tag=\"" + XMLUtils.maskXML(wrd.getTag()) + "\" lemma=\"" + XMLUtils.maskXML(wrd.getLemma()) + "\"/>\n";
				} else {
					// Head of the current phrase
					sH = "y";
					iHead = isHead;
						
					String sTmp = sWordHead.replace("head=\"y\" fhead=", "head=\"n\" fhead=");
					sOut = replaceLast(sOut, sWordHead, sTmp);
						
					sWordHead = "<word id=\"" + setID++ + "\" head=\"" + sH + "\" fhead=\"" + sFH + "\" token=\"" + 
								XMLUtils.maskXML(wrd.getForm()) + "\" tag=\"" + XMLUtils.maskXML(wrd.getTag()) + "\" lemma=\"" + XMLUtils.maskXML(wrd.getLemma()) + "\"/>";
					sOut += tab + sWordHead + "\n";
				}
			}
		}
		tab = tab.substring(0, tab.length()-1);
		sOut += tab + "</text>\n";
		} finally {
			// Closes the reader whether the conversion finishes or throws.
			br.close();
		}
		return sOut;
	}
	
	/**
	 * Builds one line per sentence by mapping each word's tag through the bean and joining the
	 * results with spaces. Elements that are not sentences are skipped, and a null bean gives an
	 * empty string.
	 */
	private String toSimpleFormat(Document doc)
	{		
		String newS="";
		AlgorithmBean bean = loadRegExp();
		
		if(bean!=null)
		{
			for(Element docEl : doc.getElements())
			{
				if(docEl instanceof Sentence)
				{
					String sent="";
					for (Element el : ((Sentence)docEl).getWords()) 
					{
						String newTag = bean.replaceTag(((Word)el).getTag());
						sent+=newTag+" ";
					}
					newS+=sent.trim()+NL;
				}
			}
		}
		else return newS;
		
		return newS;

	}
	
	/**
	 * Loads the context file only once per instance and returns its first AlgorithmBean. Any
	 * loading failure or absent bean is rethrown as IllegalStateException.
	 */
	private AlgorithmBean loadRegExp()
	{
		AlgorithmBean bean = null;
		
		if (applicationContext == null)
			applicationContext = new FileSystemXmlApplicationContext("file:" + Paths.getPMGContextFile(sLang, tLang));
		// Only the first bean of this type is used. If there is none, the index fails and an
		// exception is thrown.
		String[] beanName = applicationContext.getBeanNamesForType(AlgorithmBean.class);
	    try 
	    {
	    	bean = (AlgorithmBean) applicationContext.getBean(beanName[0]); 
	    }
	    catch (BeansException e)
	    {
	    	e.printStackTrace();
	        throw new IllegalStateException("PMG: cannot load AlgorithmBean from context file.", e);
	    }
	    catch (ArrayIndexOutOfBoundsException e)
	    {
	    	e.printStackTrace();
	        throw new IllegalStateException("PMG: no AlgorithmBean in context file.", e);
	    }
	    
	    return bean;

	}

}
