/*
 * Builds a serialized phrase index from a monolingual XML corpus. processFiles parses each XML
 * file with SAX into one shared XmlCorpPhrHandler, which gathers phrases under
 * underscore-separated keys. After every fileNo files, and at the end of each directory,
 * processFileSrlzb merges the gathered phrases into one file per key under the language's Phrases
 * directory. It then swaps in a fresh handler. Each index file holds a HashMap from a lemma string
 * to {Phrase, count}, where the count of a first occurrence is 0.
 */
package ilsp.components.monoCorpus;

import iai.globals.Language;
import iai.resources.Paths;

import ilsp.core.Phrase;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class CreateIndexCorpus {
	/**
	 * Batch size: how many parsed files' phrases are held in memory before they are merged to
	 * disk.
	 */
	private final int fileNo = 20;
	private String sEncod = "UTF-8"; //Assume default XML file encoding in UTF-8
	private XmlCorpPhrHandler handler = new XmlCorpPhrHandler();
	
	public Vector<Phrase> readPhrasesFromFile(String fName){
		Vector<Phrase> vp = new Vector<Phrase>();

		try{
			// open an input stream
			FileInputStream fis = new FileInputStream(fName);
			ObjectInputStream ois = new ObjectInputStream(fis);
			Object obj = null;
			// read objects
			try {
				// The loop normally ends when readObject throws EOFException. On other errors the
				// phrases read so far are returned.
				while ((obj = ois.readObject()) != null)
				{
					vp.add((Phrase) obj);
				}
			} catch (EOFException e) {
				// end of stream reached
			} finally {
				ois.close();
			}
			return vp;
		}catch (IOException e) {
			e.printStackTrace();
		}catch (ClassNotFoundException e) {
			e.printStackTrace();
		}		
		return vp;
	}
	
	private void processFiles(File dir, Language tLang){
		// fileCount is local to each call, but the handler is shared. A recursive call's
		// end-of-directory flush therefore also writes the phrases still pending from the parent
		// directory.
		int fileCount = 0;
		if (dir.isDirectory()) {
			System.out.println("> Entering directory " + dir);
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				File newF = new File(dir, children[i]);
				
				if (newF.isDirectory()) {
					processFiles(newF, tLang);
					
				} else {
					System.out.println(" Reading file " + newF);
					readXMLFileToMap(newF, sEncod);
					fileCount++;
					if(fileCount == fileNo){
						System.out.println("  Processing collected files (Map size:"+handler.phrasesMap.size()+")");
						processFileSrlzb(tLang);
						fileCount = 0;
					}
				}				
			}
			// Flushes the remaining phrases so that a directory whose last batch is smaller than
			// fileNo is still written.
			if(handler.phrasesMap.size()>0){
				System.out.println("Working with files. Map size" + handler.phrasesMap.size());
				processFileSrlzb(tLang);
				fileCount = 0;
			}
		} else {
			System.out.println(" Processing file " + dir);

			readXMLFileToMap(dir, sEncod);
			processFileSrlzb(tLang);
			handler.clear();
			handler = new XmlCorpPhrHandler();
		}
		
	}

	/**
	 * Parse errors are printed and swallowed, so phrases parsed before the error stay in the
	 * handler. The returned handler is the shared field.
	 */
	public XmlCorpPhrHandler readXMLFileToMap(File file, String sEncod) {

		InputStream inputStream = null;
		try {
				inputStream = new FileInputStream(file);						
			
			InputSource is = new InputSource(new InputStreamReader(inputStream, sEncod));

			is.setEncoding(sEncod);

			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Do not resolve external entities or load external DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser saxParser = factory.newSAXParser();
			saxParser.parse(is, handler);
		} catch (Exception e) {
			System.out.println("XML FileIO Error: Error while deserialising XML file " + file);
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return handler;
	}

	private void processFileSrlzb(Language tLang) {
		

		String cp = Paths.getResMonoCorpus(tLang) +"/Phrases/";
		Collection<Phrase> colPhrases = null;
		for (String sKey : handler.phrasesMap.keySet()) {
			
			// The key must have at least three underscore-separated parts: type, head and tag. For
			// example, "PC_book_NN" gives .../Phrases/PC/book_NN, which matches the path that
			// IndexCorpus.retrievePhrases builds. Any parts after the third are ignored.
			String[] info = sKey.split("_");
			colPhrases = handler.phrasesMap.getVals(sKey);
			String fName = cp + info[0] +"/"+info[1] +"_"+ info[2];
			
			HashMap<String, Object[]> phrasesMap = null;
			
			// If any part contains a character reserved in Windows file names, the phrases for
			// that key go to a shared ~junk file in the type directory instead.
			CharSequence[] invalidChars = {"\\", "/", ":", "*", "?", "\"", "<", ">", "|"};
			for(int i=0; i<invalidChars.length; i++){
				if(info[0].contains(invalidChars[i]) || info[1].contains(invalidChars[i]) || info[2].contains(invalidChars[i])){
					fName = cp + info[0] +"/~junk";
					break;
				}
			}
			// Loads the existing map so that counts accumulate across batches and runs. Only the
			// last object in the stream is kept.
			if(new File(fName).exists()){
				ObjectInputStream inputStream = null;
				try{
					// open an input stream
					inputStream = new ObjectInputStream(new FileInputStream(fName));
					// read objects until the end of the stream; the last one wins
					while (true)
					{
						phrasesMap = (HashMap<String, Object[]>) inputStream.readObject();
					}
				}catch (EOFException e){
					
				}catch (IOException e) {
					e.printStackTrace();
				}catch (ClassNotFoundException e) {
					e.printStackTrace();
				}finally {
					try {
						if (inputStream != null) inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					inputStream = null;
				}
			}
			
			// A missing or unreadable file starts from an empty map.
			if(phrasesMap == null){
				phrasesMap = new HashMap<String, Object[]>(); 
			}
			FileOutputStream fos = null;
			try {
				// Opening the file fails while the type directory does not exist yet. mkdir
				// creates only that one level, so the Phrases directory itself must already exist.
				fos = new FileOutputStream(fName);
			} catch (FileNotFoundException e1) {
				new File(cp + info[0]).mkdir();
				
				try {
					fos = new FileOutputStream(fName);
				} catch (FileNotFoundException e) {
					// The message text is a Windows error for an invalid name. In that case the
					// phrases for this key are written to ~junk.
					if(e.toString().contains("The filename, directory name, or volume label syntax is incorrect")){
						fName = cp + info[0] +"/~junk";							
						try {
							fos = new FileOutputStream(fName);
						} catch (FileNotFoundException e2) {
							e2.printStackTrace();
						}							
					}
				}
			}
			for (Phrase phr : colPhrases){
				
				// A first occurrence is stored as 0 and each later one adds 1. For example, three
				// occurrences are stored as 2, and readers add 1 back. The count array is changed
				// in place.
				if(phrasesMap.containsKey(phr.toLemmaString())){
					Object[] obj = phrasesMap.get(phr.toLemmaString());
					int i= (Integer) obj[1];
					obj[1] = i+1;
					phrasesMap.put(phr.toLemmaString(), obj);
				}
				else{
					Object[] obj = {phr,0}; 
					phrasesMap.put(phr.toLemmaString(), obj);
				}
			}
						
			try {
				ObjectOutputStream	oos = null;
				try{
					oos = new ObjectOutputStream(fos);	
					oos.writeObject(phrasesMap);
				}catch(Exception e){
					System.out.println("Fos is:"+fos);
					System.out.println("Fname is:"+fName);
				}
				
				// If fos could not be opened, the ObjectOutputStream constructor fails, that error
				// is printed, and oos stays null. The NullPointerException from flush is then
				// caught below, so the loop moves on to the next key.
				oos.flush();
				oos.close();
				fos.flush();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}catch(NullPointerException e2){
				e2.printStackTrace();
			}
		}
		// A fresh handler keeps the next batch from rewriting and recounting the same phrases.
		handler.clear();
		handler = new XmlCorpPhrHandler();
	}
	
	/**
	 * @param args[0] Language (e.g. EL, EN,DE)
	 * @param args[1] Method parameter must be the path to the dir
	 * @param args[2] String containing file's encoding
	 */
	public static void main(String[] args) {		
		
		CreateIndexCorpus cic = new CreateIndexCorpus();
		if(args.length>=2){			
			if(args.length==3){
				// With only two arguments, the field's UTF-8 default is kept. The language code is
				// lowercased before the lookup.
				cic.sEncod = args[2];
			}			
			else if(args.length==2){
				System.err.println("No encodind defined. Using default encoding UTF-8 for all files.");				
			}
			cic.processFiles(new File(args[1]), Language.fromShortForm(args[0].toLowerCase()));
		}else if(args.length<2){
			System.err.println("Wrong number of parameters. The parameters that need to be defined are: Language (e.g. EL, EN,DE) - Directory or file name - file encoding");	
		}
		
		
	}
		
}
