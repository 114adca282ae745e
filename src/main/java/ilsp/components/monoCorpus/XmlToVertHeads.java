/*
 * Converts parsed XML corpus files into vertical text listing, for each sentence, only the head
 * and function-head words of its non-empty phrases. processFiles walks a file or directory tree
 * and hands each regular file to extractHeads. extractHeads parses it with XmlCorpusHandler and
 * passes the root Document to process, which builds the output text. That text is written to the
 * vert folder of the language's monolingual corpus. The encoding held in sEncod is set by main
 * before any file is read.
 */
package ilsp.components.monoCorpus;

import iai.globals.Language;
import iai.resources.Paths;

import ilsp.components.XmlCorpusHandler;
import ilsp.core.Document;
import ilsp.core.Element;
import ilsp.core.Phrase;
import ilsp.core.Sentence;
import ilsp.core.Word;
import ilsp.ioTools.FileIO;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class XmlToVertHeads {

	/**
	 * Encoding used to decode every input file; main overrides it from the third argument.
	 */
	private String sEncod="UTF-8";
	/**
	 * Emits "<s>" and "</s>" around each sentence, with one form, tag and lemma line,
	 * tab-separated, per head word.
	 */
	private String process(Document doc){
		StringWriter sRet= new StringWriter();
		Vector<Element>phrases;
		for (Element el:doc.getElements()){
			if (el instanceof Sentence){
				phrases= ((Sentence)el).getNonEmptyPhrases();
				sRet.append("<s>\n");
				for (Element phr:phrases){
					// Defaults make the order test work when a head is absent: with no heads, 1 >
					// 0 appends two empty strings.
					int hid=1;
					int fhid=0;
					String sHead="";
					String sfHead="";
					Element head=((Phrase)phr).getHead();
					Element fhead=((Phrase)phr).getfHead();
					if (head!=null){
						 hid=head.getId();
						 sHead=((Word)head).getForm()+"\t"+
							   ((Word)head).getTag()+"\t"+
							   ((Word)head).getLemma()+"\n";
					}
					
					// A function head whose lemma is "-" is treated as absent.
					if ((fhead!=null) && (((Word)fhead).getLemma().compareTo("-")!=0)){
						 fhid=fhead.getId();
						 sfHead=((Word)fhead).getForm()+"\t"+
						   ((Word)fhead).getTag()+"\t"+
						   ((Word)fhead).getLemma()+"\n";
					}
					
					// Heads print in id order, e.g. head id 3 and function head id 5 print head
					// first.
					if (hid<fhid){
						sRet.append(sHead+sfHead);
					}
					else if (hid>fhid){
						sRet.append(sfHead+sHead);
					}
					else if (hid==fhid){
						sRet.append(sfHead);
					}
					
				}
				sRet.append("</s>\n");
				
			}
		}
		return sRet.toString();
	}
	
	private void extractHeads(File dir, String encoding, Language lang){
		System.out.println(" Processing file "+ dir);
		XmlCorpusHandler handler= new XmlCorpusHandler();
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(dir);
			
			// Input is decoded with sEncod.
			InputSource is = new InputSource(new InputStreamReader(inputStream, sEncod));
       		is.setEncoding(sEncod);
       		SAXParserFactory factory = SAXParserFactory.newInstance();
       		// do not resolve external entities or DTDs
       		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
       		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
       		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
       		SAXParser saxParser = factory.newSAXParser();
			saxParser.parse(is, handler);

			// The handler's root is taken as the Document whose sentences process walks.
			String ret=process((Document) handler.returnRoot());
			String path=dir.getName();
			// Every ".xml" in the name becomes ".vert", and the file goes to the vert folder of the
			// language's corpus.
			path=path.replace(".xml", ".vert");
			// E.g. "a.xml" is written as vert/a.vert under the language's corpus resource folder.
			File fOut= new File(Paths.getResMonoCorpus(lang), "vert/"+path);
			FileIO.writeFile(fOut, ret);
		} catch (Exception e) {
			System.out.println("XML FileIO Error: "
					+"Error while reading XML file " + dir);
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception ignored) {
				}
			}
		}

	}
	
	private void processFiles(File dir, Language tLang) {
		if (dir.isDirectory()) {
			System.out.println("> Entering directory "
					+ dir);
			// Every regular file in the tree is processed, whatever its extension.
			String[] children = dir.list();

			// recurse into subdirectories
			for (int i = 0; i < children.length; i++) {
				File newF = new File(dir, children[i]);
				if (newF.isDirectory()) {
					processFiles(newF, tLang);
				} else {
					extractHeads(newF, sEncod, tLang);
				}

			}
		} else {
				extractHeads(dir, sEncod, tLang);
		}
	}
	
	/**
	 * Arguments are a language short form, a file or directory, and an optional encoding.
	 */
	public static void main(String[] args) {
		XmlToVertHeads xml2vert= new XmlToVertHeads();
		if (args.length >= 2) {
			if (args.length == 3) {
				xml2vert.sEncod = args[2];
			} else if (args.length == 2) {
				System.err
						.println("No encodind defined. Using default encoding UTF-8 for all files.");
			}

			xml2vert.processFiles(new File(args[1]), Language.fromShortForm(args[0].toLowerCase()));
		} else if (args.length < 2) {
			System.err
					.println("Wrong number of parameters. The parameters that need to be defined are: "
							+ "Language (e.g. EL, EN,DE)"
							+ " - Directory or file name "
							+ "- file encoding");
		}
	}

}
