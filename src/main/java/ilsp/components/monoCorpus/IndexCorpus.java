/*
 * Finds corpus phrases that share a given phrase's type and head. retrievePhrases builds a file
 * path from the initial phrase's type, head lemma and normalized head tag. It then reads either
 * the plain-text PhraseString file (when bString is set) or the serialized Phrases file. If
 * nothing is found, it tries the alternatives in a hyphenated tag, then retries with the head
 * capitalized. Both readers return two-element arrays holding the phrase (a String from text
 * files, a Phrase from serialized ones) and its count.
 */
package ilsp.components.monoCorpus;

import iai.globals.Language;
import iai.resources.Paths;

import ilsp.core.Phrase;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.Vector;

public class IndexCorpus {

	/**
	 * When true, lookups go through readStringFile on PhraseString files; when false, through
	 * readSerializableFile on Phrases files.
	 */
	boolean bString = true;
	
	Phrase initialPhrase;
	
	public IndexCorpus(Phrase phr) {
		initialPhrase = phr;
	}


	public Vector<Object[]> retrievePhrases(Language tLang) {

		Vector<Object[]> result = new Vector<Object[]>();
		String type = initialPhrase.getType();
		
		// The type "nc" is stored under the PC directory.
		if(type.compareToIgnoreCase("nc")==0)
			type="PC";		
		
		String head = initialPhrase.getHead().toLemmaString();
		String tag;	
		tag = initialPhrase.getHead().toTagString(); //tag of head element	
		// Normalizes the tag to two letters. Longer tags are cut, so "NNSF" becomes "NN". A
		// hyphenated tag such as "a-n" becomes "a-" here, which the split below turns into just
		// "a", then "AS".
		if(tag.length()>2){
			tag = tag.substring(0,2);
		}else if(tag.length()==1){
			if(tag.compareToIgnoreCase("n")==0){
				tag = "NN";
			}else if(tag.compareToIgnoreCase("s")==0){
				tag = "SS";
			}else if(tag.compareToIgnoreCase("a")==0){
				tag = "AS";
			}
		}
		String fStart =  Paths.getResMonoCorpus(tLang) +"/Phrases/"+type+"/"+ head +"_";
		if(bString){
			fStart =  Paths.getResMonoCorpus(tLang) +"/PhraseString/"+type+"/"+ head +"_";
		}
		String[] tags;
		String tmpTag;
		if(tag.contains("-")){
			tags = tag.split("-");
			for(int i=0; i<tags.length; i++){
				tmpTag = tags[i].toUpperCase();
				if(tmpTag.length()==1){
					if(tmpTag.compareToIgnoreCase("n")==0){
						tmpTag = "NN";
					}else if(tmpTag.compareToIgnoreCase("s")==0){
						tmpTag = "SS";
					}else if(tmpTag.compareToIgnoreCase("a")==0){
						tmpTag = "AS";
					}
				}
				// tag keeps the last alternative tried, and the capitalized retry below uses it.
				tag = tmpTag;

				if(bString){
					result = readStringFile(fStart+tmpTag);
				}else{
					result = readSerializableFile(fStart+tmpTag);
				}

				// The readers return null only when nothing usable is found, so the first
				// alternative whose file yields a result wins.
				if(result!=null){
					break;
				}
			}			
		}else{
			if(bString){
				result = readStringFile(fStart+tag.toUpperCase());
			}else{
				result = readSerializableFile(fStart+tag.toUpperCase());
			}
		}
		
		if(result==null){
			// For example, "paris" becomes "Paris". An empty head throws here.
			head = head.substring(0, 1).toUpperCase() + head.substring(1).toLowerCase(); //Capitalize the first character of the string
			if(bString){
				fStart =  Paths.getResMonoCorpus(tLang) +"/PhraseString/"+type+"/"+ head +"_";
				result = readStringFile(fStart+tag.toUpperCase());
			}else{
				fStart =  Paths.getResMonoCorpus(tLang) +"/Phrases/"+type+"/"+ head +"_";
				result = readSerializableFile(fStart+tag.toUpperCase());
			}
		}
		
		return result;
	}


	/**
	 * Reads objects until EOF and keeps only the last map. It returns the map's values in HashMap
	 * order, or null when the file is missing or unreadable or holds no map. After a
	 * ClassNotFoundException it falls through and returns the last map read, if any.
	 */
	public Vector<Object[]> readSerializableFile(String fName){
		HashMap<String, Object[]> phrasesMap = null;
		ObjectInputStream inputStream = null;
		try{
			// open an input stream
			inputStream = new ObjectInputStream(new FileInputStream(fName));
			// read objects until the end of the stream; the last one wins
			while (true)
			{
				phrasesMap = (HashMap<String, Object[]>) inputStream.readObject();
			}
		}catch (EOFException endOfFileException){
			if(phrasesMap != null){
				Vector<Object[]> result = new Vector<Object[]>();
				result.addAll(phrasesMap.values());
				return result;
			}
			else{
				return null;
			}
		}catch (IOException e) {
			// A missing file is recognized by the exception's text and reported without a stack
			// trace.
			if(e.toString().startsWith("java.io.FileNotFoundException")){
				System.err.println("MONOLINGUAL CORPUS ERROR: Cannot find relevant phrases for "+fName);
				return null;
			}
			System.err.println("MONOLINGUAL CORPUS ERROR: Cannot read phrases from "+fName);
			e.printStackTrace();
			return null;

		}catch (ClassNotFoundException e) {
			e.printStackTrace();
		}finally {
			try {
				if(inputStream!=null){
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			inputStream = null;
		}
		
		Vector<Object[]> result = new Vector<Object[]>();
		if(phrasesMap != null){
			result.addAll(phrasesMap.values());
			return result;
		}
		else{
			return null;
		}

	}


	/**
	 * Parses "count phrase" lines as written by CompressFile; the count is kept as written,
	 * already one-based. It returns null only when the file is missing. Any other failure, such as
	 * a line with no space, stops reading and returns the lines parsed so far.
	 */
	public Vector<Object[]> readStringFile(String fName){
		
		Vector<Object[]> phrasesVector = new Vector<Object[]>();
		
		BufferedReader reader = null;		
		String nextLine = "";
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(fName), "UTF-8"));					
									
		    while ((nextLine = reader.readLine()) != null){	    	
		    	int spaceIndex = nextLine.indexOf(" ");
		    	// For example, the line "12 big house" gives count 12 and phrase "big house".
		    	int nFreq = new Integer(nextLine.substring(0,spaceIndex));
		    	String sPhrase = nextLine.substring(spaceIndex+1, nextLine.length());
		    	Object[] obj = {sPhrase, nFreq};
		    	phrasesVector.add(obj);
		    }			
		}catch (Exception e){
			if(e.toString().startsWith("java.io.FileNotFoundException")){
				System.err.println("MONOLINGUAL CORPUS ERROR: Cannot find relevant phrases for "+fName);
				return null;
			}			
		}finally{
			try{
				if(reader!=null){
					reader.close();
				}
			}catch (IOException e){
				//Do nothing				
			}
		}
		
		return phrasesVector;
	}
}
