/*
 * Turns serialized phrase-frequency index files into plain-text lists. processFiles walks a
 * directory tree recursively and passes each regular file to processFile. processFile reads the
 * stored {Phrase, count} pairs through IndexCorpus.readSerializableFile, wraps each pair in an
 * Entry, and sorts the entries by descending frequency. It then writes one "count
 * lemma-tag-string" line per entry to a mirror path in which the Phrases directory segment becomes
 * PhraseString.
 */
package ilsp.components.monoCorpus;

import ilsp.core.Phrase;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.Vector;

public class CompressFile {
	public class Entry implements Comparable<Entry>{
		private int frequency;
		private String phrase;
		
		public Entry(int freq, String phr) {
			frequency = freq;
			phrase = phr;
		}		
		
		@Override
		public int compareTo(Entry o) {
			// Sorts in descending order. For example, with this at 3 and o at 7 the result is 4,
			// so the entry with 7 comes first.
			return o.frequency - frequency;
		}
		
		
	}

	private void processFiles(File dir) {
		if (dir.isDirectory()) {
			System.out.println("> Entering directory " + dir);
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				File newF = new File(dir, children[i]);
				
				if (newF.isDirectory()) {
					processFiles(newF);
				} else {
					System.out.println(" Processing file " + newF);
					processFile(newF + "");
				}
			}
			
		} else {
			System.out.println(" Processing file " + dir);
			processFile(dir + "");
		}
	}
	
	public void processFile(String fname){
		
		
		// A null result means the file was missing, unreadable or held no map, so nothing is
		// written for it.
		Vector<Object[]> vec = new IndexCorpus(null).readSerializableFile(fname);
		if (vec == null) {
			return;
		}
		Vector<Entry> sortedVector = new Vector<>();
		for (Object[] cObj: vec) {
			String tPhrase =((Phrase) cObj[0]).toLemmaTagString();
			int pFreq = (Integer) cObj[1];
			
			// The index stores a first occurrence as 0, so adding 1 gives the real count.
			sortedVector.add(new Entry(pFreq+1, tPhrase));			
		}			
		
		Collections.sort(sortedVector);
		
		// Each /Phrases/ segment becomes /PhraseString/, which is the layout
		// IndexCorpus.retrievePhrases reads when bString is set.
		String newfilePath = fname.replace(File.separator + "Phrases" + File.separator,
				File.separator + "PhraseString" + File.separator);
		
		try{
			File newFile = new File(newfilePath);
			File parentDir = newFile.getParentFile();
			if(!parentDir.exists()){
				parentDir.mkdirs();
			}
			try (BufferedWriter out = new BufferedWriter(new FileWriter(newFile))) {
				// trim drops the trailing newline after the last entry.
				out.write(printList(sortedVector).toString().trim());
				out.flush();
			}
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private StringBuffer printList(Vector<Entry> list){
		StringBuffer sb = new StringBuffer();
		for (Entry e: list){
			sb.append(e.frequency + " " +  e.phrase + "\n");
		}
		
		
		
		return sb;
	}
	
	public static void main(String[] args) {
		CompressFile cf = new CompressFile();
		
		if (args.length < 1) {
			System.err.println("Error: Missing directory or file name.");
		} else {
			cf.processFiles(new File(args[0]));
		}
	}
}
