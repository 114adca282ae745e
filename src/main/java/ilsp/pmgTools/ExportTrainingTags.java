/*
 * Reads the parsed.xml file for a source/target language pair into a Document, runs it through
 * TagFixer, and writes one UTF-8 line per sentence to a file. On each line, every word's tag is
 * rewritten by the PMG algorithm bean and grouped under its phrase. main parses the flags, then
 * calls loadParsedDocument and storeRegex in that order. The order matters because storeRegex
 * reads the parsedDocument field that loadParsedDocument sets, then replaces it with the fixed
 * document.
 */
package ilsp.pmgTools;

import iai.globals.Language;
import iai.resources.Paths;

import ilsp.core.Clause;
import ilsp.core.Document;
import ilsp.core.Element;
import ilsp.core.Phrase;
import ilsp.core.Sentence;
import ilsp.ioTools.FileIO;
import ilsp.pmg.PMG;
import ilsp.pmg.components.TagFixer;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Vector;

public class ExportTrainingTags {
	
	private Language sLang;
	private Language tLang;
	/**
	 * Null until loadParsedDocument sets it; storeRegex then overwrites it with the TagFixer
	 * result.
	 */
	private Document parsedDocument;
	
	
	public ExportTrainingTags(Language srcLang, Language tgtLang) {	
		
		this.sLang 	= srcLang;
		this.tLang 	= tgtLang;		
	}
	/**
	 * The method stores the replaced tags of the parsed document, grouped by phrase
	 * 
	 * @param outputPath The stored path
	 */
	public void storeRegex(String outputPath) {
		
		// The PMG is used here only to reach its algorithmBean, whose replaceTag maps each raw tag
		// to its rewritten tag.
		PMG aPMG = new PMG(this.sLang, this.tLang);
		StringBuffer buffer = new StringBuffer();
		
		TagFixer tagFixer 	= new TagFixer(sLang, tLang); // Fix the tags of the parsed document
		parsedDocument = tagFixer.fixTags(parsedDocument);
		
		for(Element sentenceElement : parsedDocument) {
			
			Sentence sentence = (Sentence)sentenceElement;			
			
			// The elements of all clauses are flattened into one list in order, so a line shows
			// phrases and loose elements but no clause boundaries.
			Vector<Element> sentElements = new Vector<Element>();
			
			for(Element clauseElement : sentence.getClauses())
				sentElements.addAll(((Clause)clauseElement).getElements());
			
			String tagsWithPhrases = "";	
			
			for(Element e : sentElements) {
				
				if(e instanceof Phrase) {
					
					Phrase phrase = (Phrase)e;
					// A phrase is written as its type and id followed by its member tags in
					// parentheses; e.g. a phrase of type NP with id 2 holding words tagged A and B
					// becomes "NP2(A B) ".
					tagsWithPhrases = tagsWithPhrases+phrase.getType()+phrase.getId()+"(";					
					
					for(Element word : phrase){
						
						String fixedTag = aPMG.algorithmBean.replaceTag(word.toTagString());
						
						// This is an identity test against the phrase's last element, so the final
						// tag gets no trailing space before the closing parenthesis.
						if(phrase.getElements().lastElement() == word)
							tagsWithPhrases = tagsWithPhrases+fixedTag;
						
						else
							tagsWithPhrases = tagsWithPhrases+fixedTag+" ";						
					}
					tagsWithPhrases = tagsWithPhrases+") ";
				}					
				else {
					
					// An element outside any phrase gets one leading and two trailing spaces; e.g.
					// tag X becomes " X  ".
					tagsWithPhrases = tagsWithPhrases+" "+aPMG.algorithmBean.replaceTag(e.toTagString())+"  ";
				}	
			}			
			buffer.append(tagsWithPhrases+"\n");
		}	
		// Write Document
		FileIO.writeFile(new File(outputPath), buffer.toString(), "UTF-8");		
		System.out.print("\nThe tags of parsed file were saved @ "+outputPath);
	}
	/**
	 * The method loads the parsed source document.
	 * 
	 */
	public void loadParsedDocument() {
		
		String strSLParsedPath  	= null;
		
		// We load the parsed file of the source file
		try {
			
			// The input location is fixed: parsed.xml inside the directory that
			// Paths.getResParCorpus returns for this pair.
			strSLParsedPath = Paths.getResParCorpus(sLang, tLang)+"/"+"parsed.xml";
			parsedDocument  = (Document)FileIO.readXMLFileToElement(strSLParsedPath, "UTF-8");
		}
		catch (FileNotFoundException fnfExc) {
			
			System.out.print("\nSystem cannot find the file: \""+strSLParsedPath+"\"");			
			// Exits with a non-zero status on failure.
			System.exit(1);
		}			
	}
	/**
	 * Prints the syntax and terminates the JVM with status 0, so every call in main stops the
	 * program there.
	 */
	private static void usage() {
		
		 System.out.println("\nUsage: exportTrainingTags -srcLang <lang> -tgtLang <lang> -outputFile <output_file>");
		 System.out.println("Example: exportTrainingTags -srcLang de -tgtLang en -outputFile c:\\outputFile.txt");
		 System.exit(0);		
	}
	/**
	 * Main Method
	 * 
	 * @param args The command line arguments
	 */
	public static void main(String[] args) {
		
		Language srcLang 		= null;
		Language tgtLang 		= null;
		String   outputPath 	= null;
		
		// Each flag consumes the next argument as its value, and any unrecognised argument ends
		// the program through usage.
		for(int i = 0; i < args.length; i++) {
	        
			String arg = args[i];
	        
	        if(arg.equals("-srcLang")){
	        	
	            i++;            
	            srcLang = Language.fromShortForm(args[i]);
	        }
	        else if(arg.equals("-tgtLang")){
	        	
	            i++;            
	            tgtLang = Language.fromShortForm(args[i]);
	        }	        
	        else if(arg.equals("-outputFile")){
	        	
	            i++;            
	            outputPath = args[i];
	        }	        
	        else
	            usage();
	    }
	    // All three values are required; because usage exits, the constructor is reached only with
	    // both languages and the output path set.
	    if(srcLang == null){
	    	
	        System.err.println("You failed to state a source lang!");	        
	        usage();
	    }
	    if(tgtLang == null){
	    	
	        System.err.println("You failed to state a target lang!");	        
	        usage();			    	
	    }
	    if(outputPath == null){
	    	
	        System.err.println("You failed to state an output file!");	        
	        usage();			    	
	    }
	    
		ExportTrainingTags e =  new ExportTrainingTags(srcLang, tgtLang);
		
	    e.loadParsedDocument();	// Load the parsed file of the source document 
	    e.storeRegex(outputPath);
	}
}
