/*
 * Reports how the tag rewriting rules of a language pair's AlgorithmBean act on the words of a
 * parsed source document, within an inclusive range of sentence ids. The class is itself the
 * frequency list: a LinkedList of Frequency entries counting each rewritten tag, sorted by tag
 * when printed. run fixes the order of work: load the bean from a Spring context file, read the
 * parsed document, then collect in-range tags into the raw-tag set, the rewritten-tag set and the
 * frequency list. It then prints two sorted mapping tables followed by the frequency list. The
 * constructor must run first, because it initialises the Configuration and PhraseAlignerPaths
 * singletons that later locate the document.
 */
package ilsp.pmgTools;

import iai.globals.Language;
import iai.resources.Paths;

import ilsp.core.Document;
import ilsp.core.Element;
import ilsp.core.Sentence;
import ilsp.core.Word;
import ilsp.ioTools.FileIO;
import ilsp.phraseAligner.resources.Configuration;
import ilsp.phraseAligner.resources.PhraseAlignerPaths;
import ilsp.pmg.AlgorithmBean;

import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import org.springframework.beans.BeansException;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * The Comparator side only delegates to Frequency's own ordering.
 */
public class RegexValidator extends LinkedList<RegexValidator.Frequency> implements Comparator<RegexValidator.Frequency>{

	private static final long serialVersionUID = -9214312303795060264L;
	
	private Language   	  	  sLang;
	private Language   	  	  tLang;
	private Document 	   	  slDocument;
	/**
	 * Holds the distinct raw tags of the collected words, which feed the left column of the first
	 * table in matching.
	 */
	private HashSet<String>   tags;           // Tag Collections	
	/**
	 * Holds the distinct tags after replaceTag, compared case-sensitively, unlike the frequency
	 * list.
	 */
	private HashSet<String>   matchingTags;	
	private AlgorithmBean	  algorithmBean;
    
	/*
	 * The inner class which represents the frequency of a tag
	 */
	class Frequency implements Comparable<RegexValidator.Frequency>{
		
        private String tag;
        /**
         * Starts at 1 because an entry is created only on a tag's first occurrence.
         */
        private int    freq;

        public Frequency(String stringTag) {
        	
            this.tag  = stringTag;
            this.freq = 1;           
        }
        public String toString(){
        	
            // The newline sits inside the padded string, so the tag gets 14 visible columns; e.g.
            // tag NN with freq 5 prints NN, twelve spaces, then " -> 5".
            return String.format("%-15s", "\n"+this.tag)+" -> "+this.freq;
        }
        public int compareTo(RegexValidator.Frequency other) {
        	
            // Orders entries by case-sensitive string comparison of the tag alone.
            return this.tag.compareTo(other.tag);
        }
        
    }
	public RegexValidator(Language sLang, Language tLang){
		
		this.sLang = sLang;
		this.tLang = tLang;
		
		tags 		    = new HashSet<String>();
		matchingTags    = new HashSet<String>();
		
		//Initialize configuration paths
		Configuration.getInstance(this.sLang, this.tLang);
		PhraseAlignerPaths.getInstance(this.sLang, this.tLang);
	}
	/*
     * The method adds the tag to the frequency list
     * 
     * @param stringTag
     * 
     * */
	public void add(String stringTag) {
		
	    // This overload takes a String, not a Frequency, and scans the list linearly. A tag that
	    // equals an existing entry ignoring case increments that entry, so "nn" after "NN" counts
	    // toward "NN"; otherwise a new entry with count 1 is appended through the inherited add.
	    Iterator<RegexValidator.Frequency> iterator = this.iterator();

	    while (iterator.hasNext()) {
	    	
	        RegexValidator.Frequency f = iterator.next();

	        if (f.tag.equalsIgnoreCase(stringTag)) {
	        	
	            ++f.freq;
	            return;
	        }
	    }
	    RegexValidator.Frequency fr = new RegexValidator.Frequency(stringTag);
	    
	    super.add(fr);
	}
	/*
     * The method runs the Frequency Tags module
     * 
     * @param minId The 1st sentence to check
     * @param maxId The last sentence to check
     * 
     * */
	public void run(int minId, int maxId) {
		
		// Order matters: collectTags calls replaceTag on the bean loaded here and reads the
		// document loaded next.
		loadRegExp();
		loadSlSentences();
		
		collectTags(minId, maxId);
		
		matching();
		
		// toString sorts this list in place before building the text.
		System.out.print(this.toString());
	}
	public int compare(RegexValidator.Frequency f1, RegexValidator.Frequency f2) {
		
		return f1.compareTo(f2);
	}
	public String toString() {
		
	    StringBuffer buffer = new StringBuffer();	    
	    // Sorting uses Frequency's natural order, so the list prints alphabetically by tag.
	    Collections.sort(this);
	    
	    buffer.append("\n\nFrequency List:\n");
	    
	    for (RegexValidator.Frequency f : this) {	    	
	        buffer.append(f.toString());
	    }
	    return buffer.toString();
	}
	/*
     * The method loads the parsed document
     *  
     * */
	private void loadSlSentences() {

		try {
			// The path comes from the PhraseAlignerPaths singleton that the constructor
			// initialised for this pair.
			String pathFile = PhraseAlignerPaths.getInstance().getParsedFullPath();			
			this.slDocument = (Document)FileIO.readXMLFileToElement(pathFile, "UTF-8");
		}
		catch (FileNotFoundException fnfExc) {

			fnfExc.printStackTrace();			
			// Exits with a non-zero status on failure.
			System.exit(1);
		}
	}
	@SuppressWarnings("resource")
	private void loadRegExp () {
		
		// Load context
		FileSystemXmlApplicationContext applicationContext = new FileSystemXmlApplicationContext("file:"+Paths.getPMGContextFile(sLang,tLang));		
		// The first bean of type AlgorithmBean in the context is used; if there is none,
		// beanName[0] throws, which is caught below and ends the program with status 1.
		String[] beanName = applicationContext.getBeanNamesForType(AlgorithmBean.class);
		
		try {
			
			algorithmBean = (AlgorithmBean)applicationContext.getBean(beanName[0]);
			
		} catch (BeansException e) {
			
			e.printStackTrace();			
			System.exit(1);
			
		} catch (ArrayIndexOutOfBoundsException e) {
			
			e.printStackTrace();			
			System.exit(1);
		}		
	}
	private void collectTags(int minId, int maxId) {
		
		System.out.print("\n===========Regex Validator========");
		System.out.print("\nLanguage: "+sLang.getShortForm().toUpperCase()+", Sentences: "+minId+" - "+maxId+"\n");
		
	    for (Element slElement : slDocument.getElements()) {
	    	
	        Sentence slSent = (Sentence)slElement;
	        
	        // The range is inclusive at both ends; with 1-100, sentence 101 is skipped with a
	        // warning and contributes nothing.
	        if (slSent.getId() >= minId && slSent.getId() <= maxId) {

	        	for(Word word : slSent.getWordList()){

	        		// The raw tag goes into tags, and its replacement into matchingTags and the
	        		// frequency list, so the frequencies count occurrences per rewritten tag.
	        		tags.add(word.getTag());
	        		
	        		String matchTag = algorithmBean.replaceTag(word.getTag());
	        		
	        		matchingTags.add(matchTag);
	        		add(matchTag);
	        	}
	        }
	        else System.out.print("\nWARNING: The sentence with ID="+slSent.getId()+" was ommitted");
	    }
	}
	/**
	 * Prints two sorted views of the same mapping: each raw tag with its rewritten tag, then each
	 * rewritten tag with every raw tag that maps to it.
	 */
	private void matching(){
		
		LinkedList<String> orderedTags = new LinkedList<String>();
		orderedTags.addAll(tags);
		
		Collections.sort(orderedTags);
		
		// 1st View: Tags -> Matching Tags 
		System.out.println("\n-----------------------------------");
		System.out.println(String.format("%-22s", "Tag")+"==> Matching Tag");
		System.out.print("-----------------------------------");
		
		for(String tag:orderedTags){
			
			String matchTag = algorithmBean.replaceTag(tag);				
			// matchingTags is a set, so tags already added by collectTags are not duplicated.
			matchingTags.add(matchTag);
			
			System.out.print("\n"+String.format("%-22s", tag)+"==> "+matchTag);
		}
		
		LinkedList<String> orderedMatchingTags = new LinkedList<String>();
		orderedMatchingTags.addAll(matchingTags);
		
		Collections.sort(orderedMatchingTags);
		
		// 2nd View: Matching Tags -> Tags 
		System.out.println("\n\n\n-----------------------------------");
		System.out.println(String.format("%-22s", "Matching Tag")+"==> Tags");
		System.out.print("-----------------------------------");
		
		for(String orderMatchTag:orderedMatchingTags){
			
			System.out.print("\n"+String.format("%-22s", orderMatchTag)+"==> ");
			
			// The inverse view recomputes replaceTag for every raw tag under each rewritten tag,
			// so its cost grows with the product of the two set sizes.
			for(String tag:orderedTags){
				
				String matchTag = algorithmBean.replaceTag(tag);
				
				if(orderMatchTag.equals(matchTag))
					System.out.print("["+tag+"] ");					
			}				
		}
	}
	/**
	 * Prints the syntax and exits with status 0; main relies on this to stop on any malformed
	 * argument.
	 */
	private static void usage() {
		
		 System.out.println("\nUsage:  regexValidator -lang <languages> -sent <sentences>");		 
		 System.out.println("where languages :");
		 System.out.println("\t[srcLang]-[tgtLang]   Retrieves the language pair of \"srcLang\" and \"tgtLang\"");
		 System.out.println("where sentences :");
		 System.out.println("\t[minSent]-[maxSent]   Retrieves all sentences with id: \"minSent\" - \"maxSent\" with (\"minSent\",\"maxSent\">0 && \"minSent\"<=\"maxSent\")");
		 System.out.println("\nExample: regexValidator -lang DE-EN -sent 1-100");
		 System.exit(0);		
	}
    public static void main(String[] args) {
    	
        // Arguments are positional: exactly -lang PAIR -sent RANGE, in that order.
        if (args.length != 4)
            usage();
        
        String paramLang 	= args[0];        
        String lang  	 	= args[1];     
        
        String paramSent   	= args[2];
        String strSent   	= args[3];

        if(!paramLang.equals("-lang"))
        	usage();
        
        // The pair is lower-cased and split on the hyphen, so DE-EN gives de and en.
        String[] langs = lang.toLowerCase().split("-");

        if(langs.length != 2)
        	usage();

        Language sLang = Language.fromShortForm(langs[0].toLowerCase());
        Language tLang = Language.fromShortForm(langs[1].toLowerCase());
        
        if(!paramSent.equals("-sent"))
        	usage();
        
        // The range is also split on a hyphen, so 1-100 gives 1 and 100, while a negative bound
        // such as -5-10 splits into three parts and fails the length check.
        String[] splitSent = strSent.split("-");
        
        if(splitSent.length != 2)
        	usage();
  
        int minSent = 0;
        int maxSent = 0;
        
        try{
        	
        	// A non-numeric bound makes parseInt throw, which leads to usage.
        	minSent	= Integer.parseInt(splitSent[0]);
        	maxSent = Integer.parseInt(splitSent[1]);
            
        }catch (NumberFormatException nfExc) {        	
        	usage();
        }        
        RegexValidator validator = new RegexValidator(sLang, tLang);
        validator.run(minSent, maxSent);
    }    
}
