package ilsp.pmgTools;

import iai.globals.Language;
import iai.resources.Paths;

import ilsp.phraseAligner.PhraseAligner;
import ilsp.phraseAligner.components.Printer;
import ilsp.phraseAlignerTools.RemoveSentFromParsed;
import ilsp.pmg.PMG;

/**
 * The class CreateResourcesPAM first runs PhraseAligner on the parallel
 * corpus, optionally removes the sentences with the given IDs from
 * parsed.xml, and finally trains the PMG on the parsed file of the parallel
 * corpus.
 * 
 */
public class CreateResourcesPAM {

	/**
	 * Function for showing usage.
	 */
	private static void usage() {
		System.out.println("\nUsage: createResourcesPAM -srcLang <lang> -tgtLang <lang>");
		System.out.println("Example: createResourcesPAM -srcLang de -tgtLang en");
		System.exit(0);
	}

	/**
	 * Arguments come in flag-value pairs. An unknown flag prints usage and exits with status 0.
	 */
	public static void main(String[] args) {

		Language srcLang = null;
		Language tgtLang = null;
		String removeIDsPath = null;

		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			if (arg.equals("-srcLang")) {
				i++;
				srcLang = Language.fromShortForm(args[i]);
			} else if (arg.equals("-tgtLang")) {
				i++;
				tgtLang = Language.fromShortForm(args[i]);
			} else if (arg.equals("-removeIDsPath")) {
				i++;
				removeIDsPath = args[i];
			} else {
				usage();
			}
		}

		if (srcLang == null) {
			System.err.println("You failed to state a source lang!");
			usage();
		}
		if (tgtLang == null) {
			System.err.println("You failed to state a target lang!");
			usage();
		}
		
		//Disable printer of PhraseAligner
		Printer.disablePrintMode();

		// RUN PHRASE ALIGNER
		PhraseAligner pa = new PhraseAligner(srcLang, tgtLang);
		pa.loadParallelCorpus();
		// This must precede removal, which takes its ID range from pa.
		pa.runModel(true);

		// Remove sentences from parsed.xml
		if (removeIDsPath != null) {

			RemoveSentFromParsed remover = new RemoveSentFromParsed(srcLang, tgtLang);
			remover.setSentenceIDs(pa.getMinId(), pa.getMaxId());
			remover.setPathWithIDs(removeIDsPath);
			remover.run();
			try {
				// Pauses one second between removal and training. An interrupt only prints the
				// stack trace, and training still proceeds.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// RUN CRF TAGGER
		String strSLParsedPath = Paths.getResParCorpus(srcLang, tgtLang) + "/" + "parsed.xml";
		// Training reads parsed.xml after any removal, so it sees the reduced sentence set.
		PMG pmg = new PMG(srcLang, tgtLang);
		pmg.train(strSLParsedPath);
		
		if (removeIDsPath != null) {
			System.out.print("\nWARNING: The CRF model was trained with reduced number of sentences");
		}
	}
}
