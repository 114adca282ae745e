/*
 * Writes a plain-text listing of word alignments for a range of sentence pairs in one language
 * pair. The constructor loads the source and target sentences of the parallel corpus, and
 * loadParsedAlignments reads an alignment XML file into a GoldAlignments built on those documents.
 * run then walks the ids, looks up each pair's AlignMap and lets alignMap2Flat turn it into one
 * line per source word. Calls must come in that order, with setOutputPath before run, since run
 * reads both the loaded alignments and the output path; main parses the command line and drives
 * this sequence.
 */
package ilsp.phraseAlignerTools;

import iai.globals.Language;
import iai.resources.Paths;

import ilsp.components.ParallelCorpus;
import ilsp.core.Document;
import ilsp.core.Element;
import ilsp.core.Phrase;
import ilsp.core.Sentence;
import ilsp.core.Word;
import ilsp.phraseAligner.components.AlignMap;
import ilsp.phraseAligner.core.GoldAlignments;
import ilsp.phraseAligner.global.FileMethods;

import java.io.FileNotFoundException;
import java.util.Vector;

public class CreateFlatFromAlgn{
	
	/**
	 * These file names are appended to the corpus directory returned by Paths.getResParCorpus, and
	 * main picks one of them by the -parsed or -gold option.
	 */
	private final static String ALIGNMENTS_PATH = "/alignments.xml";
	private final static String GOLDEN_ALIGNMENTS_PATH = "/alignmentsGolden.xml";
	private Language sLang;
	private Language tLang;
	private GoldAlignments parsedAlignments;
	private String strParsedAlgnPath;
	private Document slDocument;
	private Document tlDocument;
	private String outputPath;

	public CreateFlatFromAlgn(Language sLang, Language tLang) {
		this.sLang = sLang;
		this.tLang = tLang;
		ParallelCorpus parallelCorpus= new ParallelCorpus(sLang,tLang);
		try {
			//Loading files containing the original sentences
			parallelCorpus.loadCorpus();
		} catch (FileNotFoundException e) {
			System.out.print("\nERROR: The file with alignments is missing.");
			System.exit(0);
		}

		// The sentence documents are kept so that each alignment load and each run reads the same
		// corpus.
		slDocument=(Document)parallelCorpus.getSLSentences();
		tlDocument=(Document)parallelCorpus.getTLSentences();
	}
	
	public void setOutputPath(String outPath) {
		this.outputPath = outPath;
	}

	public void loadParsedAlignments() {
		String defaultPath = Paths.getResParCorpus(sLang, tLang).getAbsolutePath()+ALIGNMENTS_PATH;
		loadParsedAlignments(defaultPath);
	}
	
	/**
	 * Each call replaces the previously loaded alignments and records the path that run shows in
	 * its progress message.
	 */
	public void loadParsedAlignments(String path) {
		this.strParsedAlgnPath = path;
		parsedAlignments= new GoldAlignments(sLang, tLang);
		parsedAlignments.setParallelCorpus(slDocument, tlDocument);
		parsedAlignments.setAlignmentPath(strParsedAlgnPath);
		parsedAlignments.loadAlignments();
	}

	public void run(int minId, int maxId) {

		StringBuffer buffer = new StringBuffer();
		System.out.print("\nProcessing sentence pairs: "  + minId +"-"+ maxId);
		System.out.print(" with alignments: "  + strParsedAlgnPath );

		// Ids are 1-based while document elements are indexed from 0, so id 1 reads element 0. A
		// missing alignment for any id ends the process before anything is written, because the
		// file is saved only after the loop.
		for(int id=minId;id<=maxId;id++) {
			Sentence slSent=(Sentence)slDocument.getElement(id-1);
			Sentence tlSent=(Sentence)tlDocument.getElement(id-1);

			AlignMap parsedAlignMap = parsedAlignments.getAlignMap(id, false);
			if(parsedAlignMap==null) {
				System.out.print("\nERROR: The alignments of sentence pair with ID: "  + id +", are missing.");
				System.exit(0);
			}

			//Add flat format to listing
			buffer.append("\nSENTENCE PAIR WITH ID==" + id+"\n");
			// Each block holds the target sentence as XML followed by the flat lines for its
			// source words.
			buffer.append(tlSent.toXML("")+"\n");
			buffer.append(alignMap2Flat(slSent, tlSent, parsedAlignMap) + "\n\n\n\n");
		}
		FileMethods.saveToFile(outputPath, buffer.toString());
		System.out.print("\nFlat alignments was saved successfully: \"" + outputPath + "\"");	
	}


	private String alignMap2Flat(Sentence slSent, Sentence tlSent, AlignMap map) {
		if(slSent.getId()!=tlSent.getId()){
			System.out.print("\nInternal ERROR: Dismatch of SL-TL sentence IDs: " + slSent.getId() +" vs " + tlSent.getId());
			System.exit(0);
		}
		StringBuffer buffer = new StringBuffer();

		// Each line holds the source word id and text, then a type-plus-id label for each aligned
		// target phrase, then the id and text of each aligned target word, or 0 when there is
		// neither. A word with id 3 "Haus" aligned to phrase NP2 and word 5 "house" gives "3 Haus
		// NP2 5 house".
		for(Word slWord:slSent.getWordList()){
			boolean hasPhrase = true;
			boolean hasWord = false;
			
			buffer.append(slWord.getId()+" "+slWord.toString()+" ");

			Vector<Element> phrases = map.getTargetPhrases(slWord);
			// Several phrases trigger a console warning, but all of them are still written.
			if(phrases.size() > 1){
				//Checking
				System.out.print("\nWARNING@Sent["+slSent.getId()+"]: More than one phrases... "); 
				System.out.print("["+slWord.getId()+" "+slWord.toString()+"]" + phrases);

				//Write flat format
				for(Element phraseEl:phrases){
					Phrase phrase=(Phrase)phraseEl;
					buffer.append(phrase.getType()+""+phrase.getId()+" ");
				}

			}else if (phrases.size()==1){
				//Write flat format
				Phrase phrase = (Phrase)phrases.firstElement();
				buffer.append(phrase.getType()+""+phrase.getId()+" ");
			} else {
				hasPhrase = false;
			}

			for(Element word:map.getTargetWords(slWord)){
				buffer.append(word.getId()+" "+word.toString()+" ");
				hasWord = true;
			}

			if(!hasPhrase && !hasWord) 
				buffer.append("0");

			buffer.append("\n");
		}
		return buffer.toString();
	}
	
	private static void usage() {
		System.out.println("\nUsage:  createFlatFromParsedAlgn -lang <languages> -sent <sentences> <algn> -flatPath <path>] ");
		System.out.println("where languages :"); 
		System.out.println("\t[srcLang]-[tgtLang]   Retrieves the language pair of \"srcLang\" and \"tgtLang\"");
		System.out.println("where sentences :");
		System.out.println("\t[minSent]-[maxSent]   Create flat alignments for all sentences with id: \"minSent\" - \"maxSent\" with (\"minSent\",\"maxSent\">0 && \"minSent\"<=\"maxSent\")");
		System.out.println("where <algn> :");
		System.out.println("\t                      -parsed or -gold ");
		System.out.println("where <path> :");
		System.out.println("\t                      The output filename");
		System.out.print("\nExample: createFlatFromAlgn -lang DE-EN -sent 1-100 -parsed -flatPath c:\\flat.txt");
		System.out.print("\nExample: createFlatFromAlgn -lang DE-EN -sent 1-100 -gold   -flatPath c:\\flat.txt");
		System.exit(0);
	}
	
	public static void main (String[] args){
		
		// Exactly seven arguments are expected in fixed positions. usage ends the process, so each
		// failed check stops execution at that point.
		if (args.length!=7) usage();
		
		String paramLang = args[0]; 
		String language  = args[1];
		String paramSent = args[2]; 
		String sentences = args[3];
		String option    = args[4];
		String paramFlatPath = args[5];
		String flatPath  = args[6];
		
		if (!paramLang.equals("-lang")) usage();
		
		Language sLang;
		Language tLang;
		// The pair must split on a single hyphen into two short language codes, as in de-en.
		String[] langs = language.toLowerCase().split("-");
		if (langs.length!=2) usage();
		sLang = Language.fromShortForm(langs[0].toLowerCase());
		tLang = Language.fromShortForm(langs[1].toLowerCase());
		
		if (!paramSent.equals("-sent")) usage();
		
		// A range such as 1-100 splits into 1 and 100; a non-numeric part ends the process through
		// usage.
		String[] splitSent = sentences.split("-");
		if (splitSent.length!=2) usage();
		int minSent = 0;
		int maxSent = 0;
		try {
			minSent = Integer.parseInt(splitSent[0]);
			maxSent = Integer.parseInt(splitSent[1]);
		} catch (NumberFormatException ex) {
			usage();
		}

		String strAlgnPath = null;
		if (option.equals("-gold")) {
			strAlgnPath = Paths.getResParCorpus(sLang, tLang).getAbsolutePath()+GOLDEN_ALIGNMENTS_PATH;
		} else if (option.equals("-parsed")) {
			strAlgnPath = Paths.getResParCorpus(sLang, tLang).getAbsolutePath()+ALIGNMENTS_PATH;
		} else {
			usage();
		}
		
		if (!paramFlatPath.equals("-flatPath")) usage();
		
		CreateFlatFromAlgn parsed2flat = new CreateFlatFromAlgn(sLang, tLang);
		parsed2flat.setOutputPath(flatPath);
		parsed2flat.loadParsedAlignments(strAlgnPath);
		parsed2flat.run(minSent, maxSent);
	}
	

}
