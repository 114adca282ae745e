package ilsp.phraseAligner.resources;

import iai.globals.Language;
import iai.resources.Paths;

/**
 * Gather all Phrase Aligner files from one place inside project folder. 
 */
public class PhraseAlignerPaths{
	
	/** The Constant ATTRIBUTES_FILE_PATH. */
	private static final String ATTRIBUTES_FILE_PATH = "PhraseAligner/Attributes/";
	
	/** The Constant TAG_CORRESPONDENCE_FILE_PATH. */
	private static final String TAG_CORRESPONDENCE_FILE_PATH = "PhraseAligner/TagCorrespondence/";
	
	/** The Constant TRANSLITERATION_FILE_PATH. */
	private static final String TRANSLITERATION_FILE_PATH = "PhraseAligner/Transliteration/";
	 	
	/** The parallel corpus path. */
	private String parallelCorpusPath = null; 	
 	
	/** The s lang. */
 	private Language sLang;
 	
	/** The t lang. */
 	private Language tLang;
	
	/** The instance. */
	private static volatile PhraseAlignerPaths instance=null;
	
	
	
	/**
	 * Instantiates a new phrase aligner paths.
	 *
	 * @param sLang the sl lang
	 * @param tLang the tl lang
	 */
	private PhraseAlignerPaths(Language sLang, Language tLang) {
		this.sLang=sLang;
		this.tLang=tLang;
		// The trailing "/" lets the getters below append bare file names.
		parallelCorpusPath = Paths.getResParCorpus(this.sLang,this.tLang).getAbsolutePath()+"/";
	}
	
	
	/**
	 * Gets the single instance of PhraseAlignerPaths.
	 *
	 * @param sLang the s lang
	 * @param tLang the t lang
	 * @return single instance of PhraseAlignerPaths
	 */
	public static synchronized PhraseAlignerPaths getInstance(Language sLang, Language tLang){
		// The first language pair given fixes the paths; later calls with another pair return the
		// same instance.
		if (instance==null){
			synchronized (PhraseAlignerPaths.class) {
                if (instance == null) {
                    instance = new PhraseAlignerPaths(sLang,tLang);
                }
            }
		}		
		return instance;
	}//getInstance

	
	/**
	 * Gets the single instance of PhraseAlignerPaths.
	 *
	 * @return single instance of PhraseAlignerPaths
	 */
	public static synchronized PhraseAlignerPaths getInstance( ){
		if (instance==null){
			synchronized (PhraseAlignerPaths.class) {
                if (instance == null) {
                    // Asking for the paths before any language pair was given ends the JVM with
                    // exit status 0.
                    System.out.print("\nFatal ERROR: Undefined Langage Pair.(PhraseAlignerPaths)");System.exit(0);
                }
            }//if
		}//if		
		return instance;
	}//getInstance

	public String getSlFullPath(){
		// The file is named by the upper-cased short form plus ".xml".
		String path = sLang.getShortForm().toUpperCase()+".xml";
		return parallelCorpusPath+path;
	}
	public String getTlFullPath(){
		String path = tLang.getShortForm().toUpperCase()+".xml";
		return parallelCorpusPath+path;
	}
	public String getAlignmentsFullPath(){
		return parallelCorpusPath+"alignments.xml";
	}
	public String getAlignmentsFullPath(String UUIDFile){
		// Per-user files are named "alignments_USER_<id>.xml" and placed in the same corpus
		// folder.
		return parallelCorpusPath+"alignments_USER_"+UUIDFile+".xml";
	}
	public String getAlignmentsGoldenFullPath(){
		return parallelCorpusPath+"alignmentsGolden.xml";
	}
	public String getParsedFullPath(){
		return parallelCorpusPath+"parsed.xml";
	}
	
	/**
	 * Gets the parsed full path.
	 *
	 * @param UUIDFile the uUID file
	 * @return the parsed full path
	 */
	public String getParsedFullPath(String UUIDFile){
		return parallelCorpusPath+"parsed"+"_USER_"+UUIDFile+".xml";
	}
	
	/**
	 * Gets the parsed golden full path.
	 *
	 * @return the parsed golden full path
	 */
	public String getParsedGoldenFullPath(){
		return parallelCorpusPath+"parsedGolden.xml";
	}
	
	public String getSrcLangAttributesPath(){
		String pathFile = sLang.getShortForm().toUpperCase()+".xml";
		return Paths.getDataPath().getAbsolutePath()+"/"+ATTRIBUTES_FILE_PATH+pathFile;
	}	
	
	public String getTgtLangAttributesPath(){
		String pathFile = tLang.getShortForm().toUpperCase()+".xml";
		return Paths.getDataPath().getAbsolutePath()+"/"+ATTRIBUTES_FILE_PATH+pathFile;
	}
	
	/**
	 * Gets the tag correspondence path.
	 *
	 * @return the tag correspondence path
	 */
	public String getTagCorrespondencePath(){
		// Uses the upper-cased "source-target" pair with a ".dat" extension.
		String pathFile = sLang.getShortForm()+"-"+tLang.getShortForm();
		pathFile = TAG_CORRESPONDENCE_FILE_PATH+pathFile.toUpperCase();
		return Paths.getDataPath().getAbsolutePath()+"/"+pathFile+".dat";		
	}
	
	/**
	 * Gets the transliteration path.
	 *
	 * @return the transliteration path
	 */
	public String getTransliterationPath(){
		// The transliteration file depends only on the source language.
		String filePath = TRANSLITERATION_FILE_PATH+sLang.getShortForm().toUpperCase(); 		
		return Paths.getDataPath().getAbsolutePath()+"/"+filePath+".xml";										
	}
	
}
