package iai.resources;

import iai.globals.Language;
import iai.ui.profile.IUserProfile;
import iai.utils.SysUtils;

import java.io.File;
import java.util.logging.Logger;

/**
 * Get paths of files needed to run PreSemT
 * NOTE: the home and the files within should only be accessed through this class
 */
public class Paths {
	private static final Logger log 	   = Logger.getLogger(Paths.class.getName());
	/** System property for getting presemt home, default points to current working directory */
	public static final String HOME 	   = "PRESEMT_HOME";
	/** System property for getting configuration file path */
	public static final String CONFIG 	   = "CONFIG";
	/** File name of the bare chunk map */
	public static final String CHUNK_MAP   = "ChunkMapBare";
	
	/**
	 * Shared by the clause chunker script, the tag reducer script and the chunker directory
	 * getter, so renaming it moves all three.
	 */
	private static final String IAI_CL_CHUNKER  = "IAIClChunker";	
	private static final String LINUX 			= "linux";
	private static final String CONFIG_FOLDER 	= "config";
	private static final String MODELS 			= "Models";
	private static final String LEXICA 			= "Lexica";
	private static final String GRAM_GEN 		= "GramGen";
	private static final String WIN 			= "win";
	private static final String OSX				= "osx";
	private static final String TREE_TAGGER 	= "TreeTagger";
	private static final String PARSE			= "parse.sh";
	private static final String RF_TAGGER 		= "RFTagger";	
	private static final String TOOLS 			= "tools";
	private static final String DATA 			= "data";	
	private static final String CORPUS			= "Corpora";
	private static final String GRAMMARS		= "Grammars";	
	private static final String TABLES 			= "Tables";
	private static final String PMG             = "PMG";
	private static final String SOM             = "SOM";
	private static final String SRI             = "SRI";
	private static final String TEXT_PRO        = "TextPro";
	
	/**
	 * Cached after the first getHome call, so later changes to the PRESEMT_HOME property have no
	 * effect on paths built afterwards.
	 */
	private static File home;
	
	/**
	 * Gets path of the BerkeleyParser Italian grammar
	 * @return Path of the BerkeleyParser Italian grammar
	 */
	public static File getBerkeleyParserIt(){
		// The grammar is looked up inside tools/TextPro, not under the data folder.
		return new File(getTextPro(),"BerkeleyParser-Italian");
	}
	
	/**
	 * Gets path of user defined bare chunk map
	 * @param user	user information
	 * @return	Path of user defined bare chunk map
	 */
	public static File getChunkBareMap(IUserProfile user) {
		// Resolves to the user's own grammar folder, so each user id has a separate map next to
		// the pair default.
		return new File(getGrammarPath(user), CHUNK_MAP);
	}
	
	/**
	 * Gets path of language pair default chunk bare map
	 * @param src	source language
	 * @param tgt	target language
	 * @return	Path of language pair default chunk bare map
	 */
	public static File getChunkBareMap(Language src, Language tgt) {
		return new File(getGrammarPath(src, tgt), CHUNK_MAP);
	}
	
	/**
	 * Gets path of clause chunker perl script
	 * @return Path of clause chunker perl script
	 */
	public static File getClauseChunkerPath() {
		return new File(new File(getToolsPath(), IAI_CL_CHUNKER), "make_clause.pl");		
	}
	
	/**
	 * Get path to comma rule for language pair composition
	 * @param src	The source language
	 * @param tgt	The target language
	 * @return Path of the comma rule file, or null if it does not exist
	 */
	public static File getCommaRuleFile(Language src, Language tgt){
		// The pair is checked inside getGrammarPath, so an unsupported pair throws rather than
		// returning null.
		File output = new File(Paths.getGrammarPath(src, tgt), "comma.rule");
		// Only a missing file yields null; callers must handle null instead of expecting a path
		// that may not exist.
		if (output.exists())
			return output;
		else 
			return null;
	}
		
	/**
	 * Gets path of the configuration file, can be set with system property CONFIG
	 * @return Path of the configuration file
	 */
	public static File getConfigFilePath() {
		// A set CONFIG property replaces the default data/config/config.xml entirely, without
		// consulting the home directory.
		if (System.getProperty(CONFIG) != null) {
			return new File(System.getProperty(CONFIG));
		}
		return new File(new File(getDataPath(), CONFIG_FOLDER), "config.xml");
	}
	
	/**
	 * Gets path of target language contWd language model
	 * @param tgt		target language
	 * @return	Path of target language contWd language model
	 * @throws IllegalArgumentException	if tgt is not a supported target language
	 */
	public static File getContWdModelPath(Language tgt)throws IllegalArgumentException {
		checkTargetLang(tgt);		
		return new File(getModelPath(tgt), "contWd.arpa");		
	}	
	
	/**
	 * Gets path of data folder
	 * @return Path of data folder
	 */
	public static File getDataPath(){
		return new File(getHome(), DATA);
	}	
	
	/**
	 * Gets path of dictionary for a language pair
	 * @param src		source language
	 * @param tgt		target language
	 * @return	Path of dictionary
	 * @throws IllegalArgumentException	if src - tgt is not a supported language pair
	 */
	public static File getDictionaryPath(Language src, Language tgt)throws IllegalArgumentException {
		checkLangPair(src, tgt);		
		// Short forms are upper-cased, so short forms "en" and "de" give lex_EN-DE.xml.
		return new File(getLexicaPath(), "lex_" + src.getShortForm().toUpperCase() + "-" 
				+ tgt.getShortForm().toUpperCase() + ".xml");		
	}
	
	/**
	 * Gets path of the generate table for target language
	 * @param tgt		target language
	 * @return Path of generate.gen file
	 * @throws IllegalArgumentException	If tgt is not supported target language
	 */
	public static File getGenerateTablePath(Language tgt) throws IllegalArgumentException{
		checkTargetLang(tgt);		
		// The table folder uses the language's toString, not its short form, so it must match that
		// spelling.
		return new File(new File(getTablesPath(), tgt.toString()), "generate.gen");		
	}
	
	/**
	 * Gets path of GramGen folder
	 * @return Path of GramGen folder
	 */	
	public static File getGramGenPath(){
		return new File(getDataPath(),GRAM_GEN);
	}	
	
	/**
	 * Gets path of GramGen pair specific folders
	 * @param src	source language
	 * @param tgt	target language
	 * @return	Path of GramGen language pair specific folder
	 * @throws IllegalArgumentException	if src - tgt is not a supported language pair 
	 */
	public static File getGramGenPath(Language src, Language tgt)throws IllegalArgumentException {
		checkLangPair(src, tgt);		
		return new File(getGramGenPath(), getPairString(src, tgt));
	}
	
	/**
	 * Gets path of user specific model path
	 * @param user	User information
	 * @return		Path of user specific model path
	 * @throws IllegalArgumentException 	if source and target languages of user profile are not supported a language pair 
	 */
	public static File getGrammarPath(IUserProfile user)throws IllegalArgumentException {
		// The user id is appended in decimal under the pair folder, so user 7 gets
		// Grammars/<pair>/7; the pair check happens in the nested call.
		return new File(getGrammarPath(user.getSourceLang(),user.getTargetLang()),
				Integer.toString(user.getId()));
	}
	
	/**
	 * Gets path of language pair general model folder
	 * @param src		Source language
	 * @param tgt		Target language
	 * @return	Path of language pair general model folder
	 * @throws IllegalArgumentException if src - tgt is not a supported language pair 
	 */
	public static File getGrammarPath(Language src, Language tgt)throws IllegalArgumentException {
		checkLangPair(src, tgt);		
		// The pair folder name comes from toString joined by an underscore, unlike the upper-cased
		// short forms used for lexica and corpora.
		return new File(getGrammarsPath(), getPairString(src, tgt));		
	}

	/**
	 * Gets path of grammar folder
	 * @return	Path of grammar folder
	 */
	public static File getGrammarsPath(){
		return new File(getDataPath(), GRAMMARS);
	}	

	/**
	 * Gets path of the heads map file of the SOM model
	 * @param targetLanguage		Target language
	 * @return		Path of the heads map file of the SOM model
	 * @throws IllegalArgumentException	if tgt is not a supported target language
	 */
	public static File getHeadSOMPath(Language targetLanguage)
	{
		checkTargetLang(targetLanguage);
		// Resolves to data/SOM/sommodel/<TGT>/headsMap.dat, beside groups_som.dat for the same
		// language.
		return new File(getSOMSubfolder(targetLanguage,"sommodel"), "headsMap.dat");		
	}
	
	/**
	 * Gets path to the home directory<br/>
	 * Can be set with the system property "PRESEMT_HOME"<br/>
	 * Default is the current working directory
	 * @return Path to the home directory
	 */
	public synchronized static File getHome() {
		// Synchronization makes the property read and the warning happen once even with concurrent
		// first calls.
		if (home == null) {
			String homeStr = System.getProperty(HOME);
			if (homeStr == null) {
				// An empty relative path resolves against the current working directory, which
				// becomes home when no property is set.
				homeStr = new File("").getAbsolutePath();
				log.warning("Guessing home directory as " + homeStr);
			} else {
				log.info("Home property points to " + homeStr);
			}
			home = new File(homeStr);
		}
		return home;
	}	
	
	/**
	 * Gets path of IAIChunker directory
	 * @return Path of IAIChunker directory
	 */
	public static File getIAIChunkerPath() {
		return new File(getToolsPath(), IAI_CL_CHUNKER);
	}
	
	/**
	 * Gets path of languages configurations file
	 * @return	Path of languages configurations file
	 */
	public static File getLanguagesFilePath(){
		return new File(new File(getDataPath(), CONFIG_FOLDER), "languages.xml");
	}
	
	/**
	 * Gets path of target language lemma language model
	 * @param tgt	target language
	 * @return	Path of target language lemma language model
	 * @throws IllegalArgumentException	if tgt is not a supported target language 
	 */
	public static File getLemmaModelPath(Language tgt)throws IllegalArgumentException {
		checkTargetLang(tgt);
		return new File(getModelPath(tgt), "lemma.arpa");
	}
	
	/**
	 * Gets path of lexica folder
	 * @return	Path of lexica folder
	 */
	public static File getLexicaPath(){
		return new File(getDataPath(), LEXICA);
	}	
	
	/**
	 * Gets path of Model folder for a language
	 * @param tgt	target language
	 * @return Path of Model folder for a language
	 * @throws IllegalArgumentException if tgt is not a target language supported
	 */
	public static File getModelPath(Language tgt)throws IllegalArgumentException {
		checkTargetLang(tgt);		
		// Like the tables folder, the model folder is named by toString rather than the short
		// form.
		return new File(new File(getDataPath(), MODELS), tgt.toString());
	}

	/**
	 * Gets path to the PMG context file
	 * @param src The source language of the PMG
	 * @param tgt The target language of the PMG
	 * @return The path to the context file
	 */
	public static final File getPMGContextFile(Language src, Language tgt) {
		checkLangPair(src, tgt);
		String filename = "appContext_"+src.getShortForm().toUpperCase()+"-"+
				tgt.getShortForm().toUpperCase()+".xml";
		return new File(new File(getPMGPath(), "AppContext"), filename);
	}

	/**
	 * Gets path to the PMG head criteria file
	 * @param src The source language of the PMG
	 * @param tgt The target language of the PMG
	 * @return The path to the head criteria file
	 */
	public static final File getPMGHeadFile(Language src, Language tgt) {
		checkLangPair(src, tgt);
		String filename = "HeadCriteria_"+src.getShortForm().toUpperCase()+"-"+
				tgt.getShortForm().toUpperCase()+".xml";
		// This Models folder lies under data/PMG and is separate from the data/Models language
		// model folder.
		return new File(new File(getPMGPath(), "Models"), filename);
	}

	/**
	 * Gets path to the PMG model file
	 * @param src The source language of the PMG
	 * @param tgt The target language of the PMG
	 * @return The path to the model file
	 */
	public static final String getPMGModelFile(Language src, Language tgt) {
		checkLangPair(src, tgt);
		String filename = "model_"+src.getShortForm().toUpperCase()+"-"+
				tgt.getShortForm().toUpperCase()+".crf";
		// Returned as a String rather than a File, unlike the other PMG getters.
		return new File(new File(getPMGPath(), "Models"), filename).toString();
	}
	
	/**
	 * Gets path of pmg folder
	 * @return	Path of pmg folder
	 */
	public static File getPMGPath(){
		return new File(getDataPath(), PMG);
	}	
	
	
	/**
	 * Gets path of the parse script
	 * @return	Path of the parse script
	 */
	public static File getParseScriptPath()
	{
		return new File(getTextPro(),PARSE);		
	}	
	
	/**
	 * Gets the path to a raw corpus file
	 * @param src The source language
	 * @param tgt The target language
	 * @param source If the requested language is the source (false gets the target)
	 * @return The path to the corpus file
	 */
	public static File getRawCorpusPath(Language src, Language tgt, boolean source) {
		checkLangPair(src, tgt);
		String lang = "";
		if (source) {
			lang += src.getShortForm().toUpperCase();
		} else {
			lang += tgt.getShortForm().toUpperCase();
		}
		lang += ".txt";
		String dir = "";
		// Only the English to German pair is stored under the reversed DE-EN folder; every other
		// pair uses SRC-TGT.
		if (src.equals(Language.ENGLISH) && tgt.equals(Language.GERMAN)) {
			dir = "DE-EN";
		} else {
			dir = src.getShortForm().toUpperCase()+"-"+tgt.getShortForm().toUpperCase();
		}
		// For example, source file of a pair with short forms "el" and "en" resolves to
		// data/Corpora/raw/EL-EN/EL.txt.
		return new File(new File(new File(new File(getDataPath(), CORPUS), "raw"), dir), lang);
	}
	
	/**
	 * Gets the path to a resources monolingual corpus 
	 * @param src The source language
	 * @return The path to the corpus
	 */
	public static final File getResMonoCorpus(Language src) {
		// The check requires the language to be a configured target language, whatever its role in
		// the corpus.
		checkTargetLang(src);
		// Built with "/" separators and appended to the home string, giving
		// <home>/data/Corpora/<SRC>.
		String filename = "/"+DATA+"/"+CORPUS+"/"+src.getShortForm().toUpperCase();
		return new File(getHome() + filename);
	}
	
	/**
	 * Gets the path to a resources parallel corpus
	 * @param src The source language
	 * @param tgt The target language
	 * @return The path to the corpus
	 */
	public static final File getResParCorpus(Language src, Language tgt) {
		checkLangPair(src, tgt);
		String filename = "/"+DATA+"/"+CORPUS+"/"+src.getShortForm().toUpperCase()+"-"+tgt.getShortForm().toUpperCase();
		return new File(getHome() + filename);
	}

	/**
	 * Gets path of chunk tags reducer perl script
	 * @return Path of chunk tags reducer perl script
	 */
	static File getReduceTagListPath() {
		// Package-private, so only classes in iai.resources can locate this script.
		return new File(new File(getToolsPath(), IAI_CL_CHUNKER), "reduce_tag_list.pl");
	}

	/**
	 * Gets path of RFTagger directory
	 * @return Path of RFTagger directory
	 */
	public static File getRFTaggerPath() {
		// The tools/RFTagger folder holds one subfolder per operating system, chosen by getOSPath.
		return new File(new File(getToolsPath(), RF_TAGGER), getOSPath());
	}

	/**
	 * Gets path of the SOM folder
	 * @return	Path of the SOM folder
	 */
	public static File getSOMPath()
	{
		return new File(getDataPath(),SOM);		
	}
	
	/**
	 * Gets path of groups SOM model file
	 * @param tgt		Target language
	 * @return		Path of groups SOM model file
	 * @throws IllegalArgumentException	if tgt is not a supported target language
	 */
	public static File getSOMPath(Language tgt)
	{
		checkTargetLang(tgt);
		return new File(getSOMSubfolder(tgt,"sommodel"), "groups_som.dat");		
	}
	
	/**
	 * Gets the path of the SRI model
	 * @param src	The source language
	 * @param tgt	The target language
	 * @param model	The corresponding model for the source language
	 * @return	The path of the SRI model
	 * @throws IllegalArgumentException	if src - tgt is not a supported language pair
	 * @throws ResourcesParseException	if models cannot be parsed
	 */
	public static String getSRIModelPath(Language src,Language tgt, String model)
			throws IllegalArgumentException, ResourcesParseException
	{
		checkLangPair(src,tgt);
		// The model folder name comes from the global configuration; a parse failure there
		// propagates as ResourcesParseException, unlike the check methods, which wrap it.
		String srimodel=GlobalConfigFile.getInstance().getSRIHeadModel(src, tgt);
		File SRIdir=new File(getSRIPath(),tgt.getShortForm().toUpperCase());
		File modeldir=new File(SRIdir,srimodel);
		// For example, model "m.lm" resolves to data/SRI/<TGT>/<configured model>/m.lm.
		return new File(modeldir,model).toString();
	}
	
	/**
	 * Gets path of the SRI folder
	 * @return	Path of the SRI folder
	 */
	public static File getSRIPath()
	{
		return new File(getDataPath(),SRI);		
	}	
	
	/**
	 * Gets path of equivalence rule file for target language and language pair
	 * @param src		source language
	 * @param tgt		target language
	 * @return Path of equivalence rule file for target language and language pair
	 * @throws IllegalArgumentException	if src - tgt is not a supported language pair
	 */
	public static File getStrucChangePath(Language src, Language tgt)
	throws IllegalArgumentException {
		checkLangPair(src, tgt);		
		File dir = new File(getGrammarsPath(), getPairString(src, tgt));
		return new File(dir, "struc_change.equi.tmpl");
	}

	/**
	 * Gets path of structure preservation template file for language pair
	 * @param src		source language
	 * @param tgt		target language
	 * @return Path of structure preservation template file for language pair
	 * @throws IllegalArgumentException	if src - tgt is not a supported language pair
	 */
	public static File getStrucPreservPath(Language src, Language tgt)
	throws IllegalArgumentException {
		checkLangPair(src, tgt);		
		File dir = new File(getGrammarsPath(), getPairString(src, tgt));
		return new File(dir, "struc_preserv.tmpl");
	}

	/**
	 * Gets path of directory for generation tables
	 * @return	Path of tables directory
	 */
	public static File getTablesPath(){
		return new File(getDataPath(), TABLES);		
	}

	/**
	 * Gets path of TextPro directory
	 * @return Path of TextPro directory
	 */
	public static File getTextPro() {
		return new File(getToolsPath(), TEXT_PRO);
	}

	/**
	 * Gets the path of the linux version of Textpro
	 * @return	Path of the linux version of Textpro
	 */
	public static File getTextProLinux()
	{
		return new File(getTextPro(),"TextProLinux1.4.4");
	}	

	/**
	 * Gets path of tools folder
	 * @return	Path of tools folder
	 */
	public static File getToolsPath(){
		return new File(getHome(), TOOLS);
	}

	/**
	 * Gets path of TreeTagger installation for the current OS
	 * @return path of TreeTagger installation for the current OS
	 */
	public static File getTreeTaggerPath() {
		return new File(new File(getToolsPath(), TREE_TAGGER), getOSPath());
	}
	
	/**
	 * Gets path of the wfmodel data file of target language
	 * @param tgt		Target language
	 * @return		Path of the wfmodel data file of target language
	 * @throws IllegalArgumentException	if tgt is not a supported target language
	 */
	public static File getWFPath(Language tgt)
	{
		checkTargetLang(tgt);
		return new File(getSOMSubfolder(tgt,"wfmodel"), "Data.dat");		
	}
	
	/**
	 * Gets path of yamcha home
	 * @return	Path of yamcha home
	 */
	public static File getYamchaHome()
	{
		// The binaries are expected in the nested bin/bin folder inside yamcha-0.33.
		return new File(new File(new File(getTextPro(),"yamcha-0.33"),"bin"),"bin");		
	}
	
	/**
	 * Checks if src - tgt is a supported language pair
	 * @param src		source language to be checked for support
	 * @param tgt		target language to be checked for support
	 * @throws IllegalArgumentException if src - tgt is not a supported language pair
	 */
	static void checkLangPair(Language src, Language tgt)
	throws IllegalArgumentException {
		// Both an unsupported pair and an unreadable configuration end in
		// IllegalArgumentException; only the latter carries a cause.
		String msg = "Language pair " + src + " " + tgt + " not supported";
		try {
			// The target must be listed for this particular source; being a target of some other
			// source is not enough.
			if ((GlobalConfigFile.getInstance().getSourceLanguages()).contains(src)) {				
				if ((GlobalConfigFile.getInstance().getTargetLanguages(src)).contains(tgt)) {
					return;
				}
			}
		} catch (ResourcesParseException e) {
			throw new IllegalArgumentException(msg, e);
		}
		throw new IllegalArgumentException(msg);
	}
	
	/**
	 * Checks if src is a supported language source
	 * @param src source language to be checked for support
	 * @throws IllegalArgumentException if src is not a supported source language
	 */
	static void checkSourceLang(Language src)	throws IllegalArgumentException {
		String msg = "Source language  "+src+" not supported";
		try {
			if ((GlobalConfigFile.getInstance().getSourceLanguages()).contains(src)) {		
				return;
			}
		} catch (ResourcesParseException e) {
			throw new IllegalArgumentException(msg, e);
		}
		throw new IllegalArgumentException(msg);
	}
	
	/**
	 * Checks if tgt is a supported language target
	 * @param tgt target language to be checked for support
	 * @throws IllegalArgumentException if tgt is not a supported target language
	 */
	static void checkTargetLang(Language tgt)	throws IllegalArgumentException {
		String msg = "Target language  "+tgt+" not supported";
		try {
			// The no-argument lookup accepts a language that is a target of any configured source.
			if ((GlobalConfigFile.getInstance().getTargetLanguages()).contains(tgt)) {		
				return;
			}
		} catch (ResourcesParseException e) {
			throw new IllegalArgumentException(msg, e);
		}
		throw new IllegalArgumentException(msg);
	}

	/**
	 * Returns path of operating system specific version of third party tools
	 * @return path of operating system specific version of third party tools
	 */
	private static String getOSPath() {
		// Windows is tested first and anything not recognised as Windows or Mac OS X falls back to
		// the linux folder.
		if (SysUtils.isWindows()) {
			return WIN;
		} else if (SysUtils.isMacOSX()) {
			return OSX;
		} else {
			return LINUX;
		}
	}

	
	private static String getPairString(Language src, Language tgt)
	{
		// Uses toString of both languages, so the result follows the form "<src>_<tgt>".
		return src+"_"+tgt;
	}
	
	/**
	 * Return folder <code>sub</code> of the SOM (for target language <code>tgt</code>)
	 * @param tgt	The target language
	 * @param sub	the subfolder name
	 * @return The folder path
	 */
	private static File getSOMSubfolder(Language tgt, String sub)
	{
		// Resolves to data/SOM/<sub>/<TGT> with the short form upper-cased.
		return new File(new File(getSOMPath(), sub),
				tgt.getShortForm().toUpperCase());		
	}
}
