/*
 * Loads an XML corpus file into the user-adaptation store for one user, then reads those sentences
 * back and prints them.
 */
package iccs.userAdaptation.test;

import iccs.userAdaptation.userCorpus.ManageCorpusDB;

import ilsp.core.Sentence;

import java.util.Vector;

/**
 * The class for testing the User Adaptation retrieve of the user Sentences
 */

public class testCreateCorpus {


	public static void main(String[] args) {

		System.out.println("Testing the creation of the corpus...");
		// The instance is created first because createDB works on the static singleton and cannot
		// create it.
		ManageCorpusDB.getInstance(); 	
		// With a null path and no earlier base directory, the pair directory is resolved under
		// "data/Corpora/".
		ManageCorpusDB.createDB("RT", "TL", null);
		ManageCorpusDB.getInstance().loadXMLcorpora("n127", "data/Corpora/EL-DE_200/DE200-ansi.xml", "UTF-8", "RT");
		
		System.out.println("Querying the user's Micro-Corpora...");
		// This returns only the rows stored under user "n127" in the RT database.
		Vector <Sentence> sentences = ManageCorpusDB.getInstance().retrieveSentence("n127","RT");
		
		for (Sentence s:sentences)
			System.out.println("Found sentence"+s.toString());

	}

}
