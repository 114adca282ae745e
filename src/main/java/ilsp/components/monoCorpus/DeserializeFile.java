/*
 * Prints every {Phrase, count} entry of one serialized index file, showing the count plus one, the
 * phrase, its tags and its lemmas.
 */
package ilsp.components.monoCorpus;

import ilsp.core.Phrase;

import java.util.Vector;

public class DeserializeFile {

	public void readFile(String fname){
		Vector<Object[]> vec = new IndexCorpus(null).readSerializableFile(fname);
		for (Object[] cObj: vec) {
			Phrase tPhrase =(Phrase) cObj[0];
			int pFreq = (Integer) cObj[1];
			// %05d zero-pads the count, so a stored 0 prints as 00001.
			System.out.format("%05d > %-50s%n",  pFreq+1, tPhrase + " "+tPhrase.toTagString() + " "+ tPhrase.toLemmaString());
		}
	}
	
	public static void main(String[] args) {
		DeserializeFile df = new DeserializeFile();
		
		if (args.length != 1) {
			System.err.println("Method parameter must be the path to the file.");
		} else {
			df.readFile(args[0]);
		}
	}
}
