package ilsp.phraseAlignerTools;

import iai.globals.Language;
import iai.resources.Paths;

import ilsp.core.Document;
import ilsp.core.Element;
import ilsp.ioTools.FileIO;
import ilsp.phraseAligner.components.AlignMap;
import ilsp.phraseAligner.core.GoldAlignments;
import ilsp.phraseAligner.global.FileMethods;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

/**
 * This class loads the parsed and the alignmemnts files. Based to a given set of sentences
 * it remove the duplicated sentemces and create a new clean versions of the
 * alignments and parsed file. The applied names to the modified files are
 * alignments.xml, parsed.xml. The original files are copied to "*.old". 
 *
 */
public class RemoveSentFromParsed {

	/**
	 * The source language
	 */
	private Language sLang;

	/**
	 * The TargetLanguage
	 */
	private Language tLang;

	/**
	 * The starting ID, minSet must be inclusive
	 */
	private int minId;

	/**
	 * The ending ID, maxId must be inclusive
	 */
	private int maxId;

	/**
	 * The document that represents the parsed.xml
	 */
	private Document parsedSlDocument;

	/**
	 * The document that represents the TL.xml
	 */
	private Document tlDocument;

	/**
	 * The path of the parsed file
	 */
	private String strParsedPath;

	/**
	 * The path of the alignments file 
	 */
	private String strAlgnPath;

	/**
	 * The vector with the original alignments
	 */
	private Vector<AlignMap> alignmentMaps;

	/**
	 * The ID that must be excluded 
	 */
	private Vector<Integer> removedIDs;
	
	/**
	 * Constructor
	 */
	public RemoveSentFromParsed(Language sLang, Language tLang) {
		this.sLang = sLang;
		this.tLang = tLang;
		this.alignmentMaps = new Vector<AlignMap>();

		// Both files are overwritten in place by removeSentencePairs, so their .old copies must be
		// made first.
		this.strAlgnPath = Paths.getResParCorpus(sLang, tLang).getAbsolutePath() + "/alignments.xml";
		this.strParsedPath = Paths.getResParCorpus(sLang, tLang).getAbsolutePath() + "/parsed.xml";
		
	}

	/**
	 * Sets the sentence range [minSent to maxSent(inclusive)]
	 * @param minSent the minimum ID (inclusive)
	 * @param maxSent the maximum ID (inclusive)
	 */
	public void setSentenceIDs(int minSent, int maxSent) {
		// Call this before setPathWithIDs, because loadIDsFromFile checks every ID against minId
		// and maxId, which are both 0 until set.
		this.minId = minSent;
		this.maxId = maxSent;
	}

	/**
	 * Loads the IDs from the files, the file format is as follows
	 * lines starting with # and empty lines are skipped, the other are the IDs (space separated)
	 * @param path the path that IDs are written
	 */
	public void setPathWithIDs(String path) {
		loadIDsFromFile(path);
	}


	public void run() {
		// The order is required: the alignments need the loaded documents, and the .old copies
		// must exist before the originals are overwritten.
		loadParallelDocument();
		loadAlignments();
		copyAlignments();
		removeSentencePairs();
	}

	/**
	 * Creates the .old files
	 */
	private void copyAlignments() {
		// The originals are copied, not moved, and any existing .old file is overwritten.
		copyfile(strAlgnPath, strAlgnPath + ".old");
		copyfile(strParsedPath,strParsedPath + ".old" );
		System.out.print("\nWARNING The original \"alignments.xml\" and \"parsed.xml\" are renamed to \"alignments.xml.old\" and \"parsed.xml.old\"");
	}

	/**
	 * Loads the alignments for the corresponding IDs (all IDs)
	 */
	private void loadAlignments() {
		GoldAlignments alignments = new GoldAlignments(sLang, tLang);
		alignments.setAlignmentPath(this.strAlgnPath);
		alignments.setParallelCorpus(parsedSlDocument, tlDocument);
		alignments.loadAlignments();
		// One AlignMap per sentence of parsed.xml, at the sentence's index, as the phrase aligner
		// leaves the pairs of low lexicon coverage out. A single missing ID ends the process.
		for (Element sentence : parsedSlDocument) {
			int id = sentence.getId();
			AlignMap algnMap = alignments.getAlignMap(id, true);
			if (algnMap == null) {
				System.out.print("\nERROR: The alignments for ID= " + id + " are missing");
				System.exit(0);
			}
			alignmentMaps.add(algnMap);
		}
	}


	/**
	 * Validates that the IDs are valid and load them 
	 * @param path 
	 */
	private void loadIDsFromFile(String path) {
		this.removedIDs = new Vector<Integer>();
		ArrayList<String> lines = FileMethods.readFile(path, "UTF-8");
		for (String line : lines) {
			// Lines are trimmed first, so whitespace-only lines are skipped and no empty leading
			// token reaches Integer.parseInt.
			line = line.trim();
			if (line.startsWith("#") || line.equals(""))
				continue;
			String[]ids = line.split("\\s+");
			for (String idString: ids) {
				// A non-numeric token throws an uncaught NumberFormatException.
				int id = Integer.parseInt(idString);
				if (id > maxId || id < minId) {
					System.out.print("\nERROR: ID is not valid " + id);
					System.exit(0);
				}
				// Duplicates are kept. They are harmless because removal only tests membership
				// with contains.
				removedIDs.add(id);
			}
		}
		Collections.sort(removedIDs);
	}
      
	/**
	 * Writes the alignments and the parsed document without the excluded IDs
	 */
	private void removeSentencePairs() {
		Document newParsedDocument = new Document(parsedSlDocument.getId());
		StringBuffer alignBuffer = new StringBuffer();
		alignBuffer.append(AlignMap.initXML());
		for (int i = 0; i < parsedSlDocument.size(); i++) {
			int id = parsedSlDocument.getElement(i).getId();
			// Removed IDs are left out, and kept IDs keep their original numbers, so the output
			// IDs can have gaps.
			if (removedIDs.contains(id)) {
				System.out.print("\nWARNING The Sentence with ID= " + id + " was removed");
			} else {
				alignBuffer.append(alignmentMaps.get(i).toXML(id, false));
				newParsedDocument.addToVector(parsedSlDocument.getElement(i));
			}
		}
		
		StringBuffer documentBuffer = new StringBuffer();
		documentBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n");
		documentBuffer.append(newParsedDocument.toXML(""));
		
		// save data in the paths
		FileMethods.saveToFile(strAlgnPath, alignBuffer.toString() + AlignMap.finilizeXML());
		FileMethods.saveToFile(strParsedPath, documentBuffer.toString());
		System.out.print("\nThe new alignments saved " + strAlgnPath);
		System.out.print("\nThe Golden Parsed saved " + strParsedPath);
	}

	/**
	 * Loads the parsed SL document and the TL document of the parallel corpus with UTF-8 charset.
	 */
	private void loadParallelDocument() {
		String tlPath = Paths.getResParCorpus(sLang, tLang).getAbsolutePath();
		// The target file is named after the upper-cased short form, so "en" reads EN.xml.
		tlPath = tlPath + "/" + tLang.getShortForm().toUpperCase() + ".xml";
		try {
			this.parsedSlDocument = (Document) FileIO.readXMLFileToElement(strParsedPath, "UTF-8");
			this.tlDocument = (Document) FileIO.readXMLFileToElement(tlPath, "UTF-8");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.out.print("\nERROR: Cannot read the parsed.xml and/or TL.xml");
			// Only a missing file is handled here; other failures from the reader propagate.
			System.exit(0);
		}

	}
	
	/**
	 * Byte-for-byte copy with a 1024-byte buffer. An existing destination is truncated, and any
	 * failure ends the process.
	 */
	private static void copyfile(String srFile, String dtFile){
		try{
			File f1 = new File(srFile);
			File f2 = new File(dtFile);
			InputStream in = new FileInputStream(f1);
		
			//For Overwrite the file.
			OutputStream out = new FileOutputStream(f2);
			int len;
			byte[] buf = new byte[1024];
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
			System.out.println("File copied.");
		} catch(FileNotFoundException ex){
			System.out.println(ex.getMessage() + " in the specified directory.");
			System.exit(0);
		} catch(IOException e){
			System.out.println(e.getMessage() + " in the specified directory.");  
			System.exit(0);
		}
	}
	
	/**
     * Displays information on how to use the program and then exits.
     */
    private static void usage() {
        System.out.println(
        		"\nUsage:  removeSentFromParsed -lang <languages> -sent <sentences> -file <path>");
        System.out.println(
        		"where languages :");
        System.out.println(
                "\t[srcLang]-[tgtLang]   Retrieves the language pair of \"srcLang\" and \"tgtLang\"");
        System.out.println(
        		"where sentences :");
        System.out.println(
                "\t[minSent]-[maxSent]   This is the range of the sentences that the original file must be contains to avoid any error");
        System.out.println(
        		"where path :");
        System.out.println(
                "\t                      The path of .txt file with the IDs that must be excluded  ");
        System.out.println(
                "\nExample: createGoldFromFlat -lang DE-EN -sent 1-100 -flatPath c:\\flat.xml -goldPath c:\\folderName");
        // usage never returns, so main can rely on it to stop further processing of bad arguments.
        System.exit(0);
        
    }
	
    /**
	 * The main method
	 * @param args
	 */
	public static void main(String[] args) {
		// The flags must appear in this fixed order, as three flag/value pairs.
		if (args.length != 6) usage();
		String paramLang  = args[0];
		String language   = args[1];
		String paramSent  = args[2];
		String sentences  = args[3];
		String paramFile  = args[4];
		String path       = args[5];
		
		if (!paramLang.equals("-lang")) usage();
		// For example, "DE-EN" becomes "de" and "en".
		String[] langs = language.toLowerCase().split("-");
		if (langs.length != 2) usage();
		
		Language sLang = Language.fromShortForm(langs[0].toLowerCase());
		Language tLang = Language.fromShortForm(langs[1].toLowerCase());
		
		if (!paramSent.equals("-sent")) usage();
		// For example, "1-100" gives 1 and 100. A negative bound cannot be given, because its '-'
		// would add a third part.
		String[] splitSent = sentences.split("-");
		if (splitSent.length != 2) usage();
		
		// Initialised only for definite assignment, since the compiler cannot see that usage
		// exits.
		int minSent = 0, maxSent = 0;
		
		try {
			minSent = Integer.parseInt(splitSent[0]);
			maxSent = Integer.parseInt(splitSent[1]);
		} catch (NumberFormatException e) {
			usage();
		}
		if (!paramFile.equals("-file")) usage();
		 
		RemoveSentFromParsed removeSentFromParsed = new RemoveSentFromParsed(sLang, tLang);
		removeSentFromParsed.setSentenceIDs(minSent, maxSent);
		removeSentFromParsed.setPathWithIDs(path);
		removeSentFromParsed.run();
	}

}
