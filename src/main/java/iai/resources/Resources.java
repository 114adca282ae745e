package iai.resources;

import com.almworks.sqlite4java.SQLiteException;

import iai.anno.AnnotationException;
import iai.anno.IAnnotator;
import iai.anno.ITagger;
import iai.anno.wrapper.ClauseChunkerWrapper;
import iai.cfg.grammar.Grammar;
import iai.cfg.grammar.reader.GrammarReader;
import iai.cfg.grammar.reader.LexGramGenerator;
import iai.components.IDisambiguator;
import iai.components.impl.CommaHandler;
import iai.decomp.Decomposer;
import iai.dictionary.MultDictFactory;
import iai.dictionary.MultiwordDict;
import iai.globals.CharsetConstants;
import iai.globals.Language;
import iai.langtools.SentenceReader;
import iai.model.LangModel;
import iai.mwviterbi.ILangModel;
import iai.pos.PosFinder;
import iai.pos.PosReducer;
import iai.rulegen.RuleGenerator;
import iai.ui.profile.IUserProfile;
import iai.ui.profile.IUserSentPair;
import iai.utils.FileUtils;
import iai.utils.ProcessExecutor;
import iai.utils.StringUtils;
import iai.utils.datastructures.MultiMap;

import ilsp.chunker.Chunker;
import ilsp.components.FromXmlToInternal;
import ilsp.components.ParallelCorpus;
import ilsp.components.TagMapping;
import ilsp.components.monoCorpus.WordFreq;
import ilsp.core.Document;
import ilsp.disambiguationTools.Disambiguator;
import ilsp.disambiguationTools.DocProcessor;
import ilsp.disambiguationTools.NgramsDisambiguator;
import ilsp.ioTools.FileIO;
import ilsp.phraseAligner.PhraseAligner;
import ilsp.pmg.PMG;
import ilsp.tagger.FbtTagger;
import ilsp.tagger.Tagger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

import seltatro.parsers.EnAnnotator;
import seltatro.parsers.GerAnnotator;
import seltatro.parsers.ItAnnotator;

import ntnu.lm.DBLangModel;

/**
 * Single access point for managing memory hungry data/resources.
 * Using this class instead of directly instantiating certain resources is
 * highly recommended. Not doing that may result in using way too
 * much memory. Designed to be "global" to cache everything that is commonly
 * needed for the current profile or one of the profiles.
 * Files are referenced, loaded, and initialized according to
 * {@link iai.resources.Paths}. This class is intended for serial usage
 * only.
 * 
 * Centralized approach
 * 
 */
public class Resources {
	/** Maps languages to {@link PosFinder}-objects. See {@link #getPosFinder(Language)}. */
	private static final Map<Language,PosFinder> lan2posFinder = new HashMap<Language,PosFinder>();
	/** Maps language pairs to {@link MultiwordDict} objects. See {@link #getDict(Language,Language)}. */
	private static final Map<LanguagePair,MultiwordDict> lanPair2dict = new HashMap<Resources.LanguagePair,MultiwordDict>();
	/** Mapping between target {@link Language} objects and language models. See {@link #getLemmaModel(Language, Language)}. */
	private static final Map<Language,ILangModel> lan2lemModel = new HashMap<Language,ILangModel>();
	/** Mapping between target {@link Language} objects and content word models. See {@link #getContWdModel(Language)}. */
	private static final Map<Language,ILangModel> lan2contWdModel = new HashMap<Language,ILangModel>();
	/** Unsupervised parallel corpus Mapping from language pair {@link LanguagePair} objects to an object of parallel corpus. See {@link #getParCorpus(Language, Language)}. */
	private static final Map<LanguagePair,ParallelCorpus> lanPairParCorp = new HashMap<Resources.LanguagePair,ParallelCorpus>();
	/** Pattern matching Grammar Mapping from language pair {@link LanguagePair} objects to an object of {@link Chunker}. See {@link #getPMG(Language, Language)}. */
	private static final Map<LanguagePair,Chunker> lanPairPMG = new HashMap<Resources.LanguagePair,Chunker>();
	/** Mapping from language pair {@link LanguagePair} objects to an object of {@link TagMapping}. See {@link #getTagMap(Language, Language)}. */	
	private static final Map<LanguagePair,TagMapping> lanPairTagMap = new HashMap<Resources.LanguagePair,TagMapping>();
	/** Map with Key:{@link Language}, Value:{@link WordFreq} object. See {@link #getLemmaFreq(Language)}. */
	private static final Map<Language,WordFreq> lan2LemmaFreq = new HashMap<Language,WordFreq>();
	/** Map with Key:{@link LanguagePair}, Value: object {@link PosReducer} See {@link #getPosReducer(Language, Language)}. */
	private static final Map<LanguagePair,PosReducer> lanPair2reducer = new HashMap<Resources.LanguagePair,PosReducer>();	
	
	public static SentenceReader annotatedFromRaw(File input, Language sLang, boolean isSource, Language tLang) throws IllegalArgumentException, IOException, AnnotationException, ResourcesParseException{
		Paths.checkLangPair(sLang, tLang);
		Language language = isSource ? sLang : tLang;
		try{
			boolean condition2 = GlobalConfigFile.getInstance().getTargetLanguages().contains(language);

			// Languages listed as targets in the global config go through the annotator and clause
			// chunker; all others go through the tagger and PMG.
			if(condition2){
					return fromRawAnnotator(input, sLang, tLang, isSource);
			}
			else
					return fromRawPMG(input, sLang, tLang, isSource);
		} catch(ProcessExecutor.ProcessException e){
			// Failures of external processes reach callers only as AnnotationException.
			throw new AnnotationException(e);
		}
	}
	
	public static SentenceReader annotatedFromRaw(String input, Language sLang, boolean isSource, Language tLang) throws IllegalArgumentException, AnnotationException, ResourcesParseException{
		try {
			// A GERMANILSP source is processed as GERMAN. Inside this branch isSource is true, so
			// the file is always written with German encoding.
			if (isSource && sLang.equals(Language.GERMANILSP)) {
				return annotatedFromRaw(saveString(isSource ? Language.GERMAN : tLang, input), Language.GERMAN, isSource, tLang);			
			} else {
				return annotatedFromRaw(saveString(isSource ? sLang : tLang, input), sLang, isSource, tLang);
			}
		} catch (IOException e) {
			throw new AnnotationException(e);
		}
		
	}
	
	/**
	 * Drops every cached instance so the next getter call reloads from disk. Objects built anew on
	 * every call are unaffected.
	 */
	public static synchronized void clearCache(){
		lan2contWdModel.clear();
		lan2LemmaFreq.clear();
		lan2lemModel.clear();
		lan2posFinder.clear();
		lanPair2dict.clear();
		lanPair2reducer.clear();
		lanPairParCorp.clear();
		lanPairPMG.clear();
		lanPairTagMap.clear();
	}
	
	/**
	 * Creates {@link Document} objects of Greek input sentence. Calls the Greek tagger,
	 * then parses the sentence by {@link PMG}, and returns the parsed
	 * Document.
	 * @param input String containing the text
	 * @return corresponding {@link Document} 
	 */
	public static Document documentFromGreekText(String input, Language sLang, Language tLang){
		// The trimmed text is tagged; line 149 puts the untrimmed text back before chunking.
		Document slDoc = new Document( 0, input.trim());
		// Tag the source text
		slDoc = ((Tagger) getTagger(Language.GREEK)).parse( slDoc);
		slDoc.setText( input); // restore original line breaks/spaces
		slDoc = getPMG(sLang, tLang).parse( slDoc);
		return slDoc;
	}
	
	/**
	 * Tags the input text, chunks it with {@link PMG} and returns the parsed
	 * {@link Document}.
	 * @param input Text to process
	 * @param sLang Source language
	 * @param tLang
	 * @param isSource Flag indicating if the text is source language or target language
	 * @return
	 * @throws AnnotationException
	 * @throws ResourcesParseException
	 */
	public static Document fromPMG(String input, Language sLang, Language tLang, boolean isSource) throws AnnotationException, ResourcesParseException{

		String textTagged =getTagger(isSource ? sLang : tLang).toXML(input);
		// clean up some possible wrong xml output tags
		String[] lines = textTagged.split("\n");
		StringBuffer textTaggedClean = new StringBuffer();
		for (String line : lines){	
			String tmp = line.trim();
			// Lines whose trimmed form opens or closes a phrase or clause element are dropped; all
			// other lines are kept untrimmed, each followed by a newline.
			if (tmp.startsWith("<phrase") || tmp.startsWith("</phrase>") || tmp.startsWith("<clause") || tmp.startsWith("</clause>")){
				
			} else {
				textTaggedClean.append(line+"\n");
			}
		}
		textTagged = textTaggedClean.toString();
		
		// The text's own language goes first and the other language second. A new PMG is built on
		// each call instead of using the one cached by getPMG.
		PMG aPMG = new PMG( isSource ? sLang : tLang, isSource ? tLang : sLang);
		
		String textChunked = aPMG.parse(textTagged);
		Document doc = new Document(0);
		FromXmlToInternal fxti = new FromXmlToInternal(doc, textChunked) ;				
		fxti.transformXML();
		doc.setParsedText( textChunked );
		return doc;
	}
	
	public static SentenceReader fromRawAnnotator(File input, Language sLang, Language tLang, boolean isSource) throws IOException, AnnotationException, ProcessExecutor.ProcessException, ResourcesParseException{
		// First annotator, then clause chunker. XML format
		File textChunked;
		textChunked = FileUtils.createRandomTmpFile(".xml");
		getAnnotator(isSource ? sLang : tLang).toXML(input, textChunked);
	
		// Temporary files created here are not deleted; the returned reader reads clauseChunked.
		File clauseChunked = FileUtils.createRandomTmpFile();
		new ClauseChunkerWrapper(CharsetConstants.UTF8, sLang, tLang, isSource).anno(textChunked, clauseChunked);
		return new SentenceReader(clauseChunked, CharsetConstants.UTF8, SentenceReader.FormatType.PROP);
	}
	
	public static IAnnotator getAnnotator(Language lan) throws IllegalArgumentException {
		// Rejects languages that are not targets before any cast, unlike getTagger, which checks
		// nothing.
		Paths.checkTargetLang(lan);
		try {
			return (IAnnotator)lan.getTagger();
		} catch(ClassCastException e){
			// getTagger is called a second time here just to name the class in the message.
			throw new UnsupportedOperationException("Could not cast class " + lan.getTagger().getClass() + " to IAnnotator");
		}
	}
	
	public static CommaHandler getCommaHandler(Language sLang, Language tLang) throws ResourcesParseException{
		try {
			return new CommaHandler(Paths.getCommaRuleFile(sLang, tLang));
		} catch (FileNotFoundException e) {
			throw new ResourcesParseException(e);
		}
	}
	
	/**
	 * Get content word model for given target language
	 * @param targetLang
	 * @return
	 * @throws IOException
	 * @throws IllegalArgumentException
	 * @throws ResourcesParseException
	 */
	public static synchronized ILangModel getContWdModel(Language targetLang) throws IOException, IllegalArgumentException, ResourcesParseException{
		if (lan2contWdModel.containsKey(targetLang))
			return lan2contWdModel.get(targetLang);
		lan2contWdModel.put(targetLang, new LangModel(Paths.getContWdModelPath(targetLang)));
		return getContWdModel(targetLang);
	}
	
	/**
	 * Decomposer can currently only be used with the second language of a profile.
	 * Note: Don't use this method if decomposer is used with multiple profiles
	 * @param sLang
	 * @param tLang
	 * @return
	 * @throws IllegalArgumentException
	 * @throws IOException
	 * @throws ResourcesParseException 
	 */
	public static Decomposer getDecomposer(Language sLang, Language tLang) throws IllegalArgumentException, IOException, ResourcesParseException{
		// Only German and English get suffix lists; every other language gets an empty array. A
		// new Decomposer is built on every call, while the dictionary comes from the cache.
		return new Decomposer(
				7,
				5,
				0.2f,
				sLang.equals(Language.GERMAN) ? new String[]{"s","n","es","en","er","e"}: sLang.equals(Language.ENGLISH) ? new String[]{"s","ed","d"} : new String[]{},
						getDict(sLang, tLang), sLang);
	}
	
	public static MultiwordDict getDict(IUserProfile profile) throws IllegalArgumentException, IOException, ResourcesParseException{
		// The cached base dictionary for the pair is passed through the factory for this profile.
		return (new MultDictFactory(profile)).getDict(getDict(profile.getSourceLang(), profile.getTargetLang()));
	}
	
	/**
	 * Some pairs of source/target language use other dictionaries than the
	 * standard, eg en-ge pair is actually re-using ge-en.
	 * @param sourceLang
	 * @param targetLang
	 * @return
	 * @throws IOException
	 * @throws ResourcesParseException
	 * @throws IllegalArgumentException
	 */
	public static synchronized MultiwordDict getDict(Language sourceLang, Language targetLang) throws IOException, ResourcesParseException, IllegalArgumentException{
		// GERMANILSP is folded into GERMAN before the key is built, so both share one cached
		// dictionary.
		if (targetLang.equals(Language.GERMANILSP))
			targetLang = Language.GERMAN;
		LanguagePair pair = new LanguagePair(sourceLang, targetLang);
		if (lanPair2dict.containsKey(pair))
			return lanPair2dict.get(pair);

		// The pair is checked only on a cache miss; a cached pair returns before this check.
		Paths.checkLangPair(sourceLang, targetLang);

		boolean lc = GlobalConfigFile.getInstance().useLexLowerCase(sourceLang, targetLang);
		
		// The English-German pair loads the German-English dictionary file, and only this pair
		// passes true as the third argument.
		if (sourceLang.equals(Language.ENGLISH) && targetLang.equals(Language.GERMAN)){
			lanPair2dict.put(
					pair,
					new MultiwordDict(Paths.getDictionaryPath(Language.GERMAN, Language.ENGLISH), lc, true));
			} else
		lanPair2dict.put(
					pair,
					new MultiwordDict(Paths.getDictionaryPath(sourceLang, targetLang), lc, false));
		// Recursing after the put returns the cached instance, so every caller gets the same
		// object for a pair.
		return getDict(sourceLang, targetLang);		
	}
	
	public static Grammar getGrammar(IUserProfile profile) throws IllegalArgumentException, ResourcesParseException, IOException, AnnotationException{
		
		// Italian targets read the fixed grammar of the language pair; every other target first
		// runs the rule generator, and only then reads the profile grammar directory.
		if (profile.getTargetLang().equals(Language.ITALIAN))
			return getGrammar(profile.getSourceLang(), profile.getTargetLang());
		
		try {
			(new RuleGenerator(profile)).process();
			return new GrammarReader().readDir(Paths.getGrammarPath(profile));
		} catch (ProcessExecutor.ProcessException e) {
			throw new ResourcesParseException(e);
		}
	}
	
	public static Grammar getGrammar(Language sLang, Language tLang) throws FileNotFoundException, IllegalArgumentException, ResourcesParseException{
		return new GrammarReader().readDir(Paths.getGrammarPath(sLang, tLang));
	}
	
	public static LexGramGenerator getGrammarGenerator(IUserProfile profile) throws IllegalArgumentException, IOException, ResourcesParseException{
		Language sLang = profile.getSourceLang();
		Language tLang = profile.getTargetLang();
		// Italian targets read templates and the chunk map from the language-pair paths; all
		// others read them from the profile paths.
		if (tLang.equals(Language.ITALIAN)){
			LexGramGenerator gen = new LexGramGenerator(getDecomposer(sLang, tLang), getDict(profile), getPosFinder(tLang), getPosReducer(sLang, tLang));
			gen.readTemplateDir(Paths.getGrammarPath(sLang, tLang));
			gen.readChunkBareMap(Paths.getChunkBareMap(sLang, tLang));
			return gen;
		}
		LexGramGenerator gen = new LexGramGenerator(getDecomposer(sLang, tLang), getDict(profile), getPosFinder(tLang), getPosReducer(sLang, tLang));
		gen.readTemplateDir(Paths.getGrammarPath(profile));
		gen.readChunkBareMap(Paths.getChunkBareMap(profile));
		return gen;
	}
	
	public static LexGramGenerator getGrammarGenerator(Language sourceLan, Language targetLan) throws IllegalArgumentException, IOException, ResourcesParseException{
		LexGramGenerator gen = new LexGramGenerator(getDecomposer(sourceLan, targetLan), getDict(sourceLan, targetLan), getPosFinder(targetLan), getPosReducer(sourceLan, targetLan));
		gen.readTemplateDir(Paths.getGrammarPath(sourceLan, targetLan));
		gen.readChunkBareMap(Paths.getChunkBareMap(sourceLan, targetLan));
		return gen;
	}
	
	public static DocProcessor getHeadSOMDisambiguator(Language tLang) {
		return new DocProcessor(Paths.getHeadSOMPath(tLang).getAbsolutePath(), Paths.getWFPath(tLang).getAbsolutePath());
	}

	/**
	 * Returns word frequency object of frequent unigram type
	 * @param targetLang
	 * @return
	 * @throws IOException
	 * @throws IllegalArgumentException
	 * @throws ResourcesParseException
	 */
	public static synchronized WordFreq getLemmaFreq(Language targetLang) throws IOException, IllegalArgumentException, ResourcesParseException {
		if (lan2LemmaFreq.containsKey(targetLang))
			return lan2LemmaFreq.get(targetLang);
		lan2LemmaFreq.put(targetLang, new WordFreq(Paths.getWFPath(targetLang)));
		return getLemmaFreq(targetLang);
	}

	/**
	 * Depending on whether this profile is using sqlite or flat files, load the corresponding language model for lemmas.
	 * @param slLang
	 * @param tlLang
	 * @return
	 * @throws IOException
	 * @throws IllegalArgumentException
	 * @throws ResourcesParseException
	 */
	public static synchronized ILangModel getLemmaModel(Language slLang, Language tlLang) throws IOException, IllegalArgumentException, ResourcesParseException {
		// The sqlite branch builds a new model on every call and never touches the cache. Its name
		// is the lowercased short form plus "-lemma", e.g. short form "DE" gives "de-lemma".
		if (GlobalConfigFile.getInstance().getLemmaModelType(slLang, tlLang).equals("sqlite")){
			try{
				return new DBLangModel(tlLang.getShortForm().toLowerCase()+"-lemma", GlobalConfigFile.getInstance().useLemmaModelDowncase(slLang, tlLang), DBLangModel.defaultCacheSize);
			} catch (SQLiteException e) {
				throw new ResourcesParseException(e);
			}
		}
		// Flat-file models are cached by target language only, so two source languages with the
		// same target share one model.
		if (lan2lemModel.containsKey(tlLang))
			return lan2lemModel.get(tlLang);
		lan2lemModel.put(tlLang, new LangModel(Paths.getLemmaModelPath(tlLang)));
		return getLemmaModel(slLang, tlLang);
	}
	
	/** 
	 * Modifies original XML structure for original Parallel Corpus adding the user's sentence pairs,
	 * labeled as "USER", this code should only be called if the source language is Greek
	 * @param profile
	 * @return
	 * @throws IllegalArgumentException
	 * @throws AnnotationException
	 * @throws ResourcesParseException
	 * @throws IOException
	 * @throws ProcessExecutor.ProcessException 
	 */
	public static synchronized ParallelCorpus getParCorpus(IUserProfile profile) throws IllegalArgumentException, AnnotationException, ResourcesParseException, IOException, ProcessExecutor.ProcessException {
		// The object is discarded; only the constructor's null check has any effect.
		new LanguagePair(profile.getSourceLang(), profile.getTargetLang());
		Paths.checkLangPair(profile.getSourceLang(), profile.getTargetLang());
		Document slDoc = null;
		/** Unique UUID file code for later identification of profile-specific parallel corpora*/
		String UUIDFile = UUID.randomUUID().toString();
		if (profile.getSourceLang() == Language.GREEK){
			int numofCorpusSentences;
			String text = new String();
			int source_profile; // It is also used as flag
			Paths.getRawCorpusPath(profile.getSourceLang(), profile.getTargetLang(), true);
			File outputXMLFile;
			text+=getSentences(profile, true);  // source language
			slDoc = new Document(0,text);
			source_profile = 1;         
			outputXMLFile = new File(Paths.getResParCorpus(profile.getSourceLang(), profile.getTargetLang()) +"/"+ profile.getSourceLang().getShortForm().toUpperCase() +"_USER_"+UUIDFile+".xml"); 
			BufferedWriter slCorp = getWriter(outputXMLFile, source_profile == 1 ? profile.getSourceLang() : profile.getTargetLang());
			Scanner corpReader = null;
			Scanner userSlCorp = null;
			int maxSent;
			try {
			corpReader = FileUtils.getScanner(new File(Paths.getResParCorpus(profile.getSourceLang(), profile.getTargetLang()) +"/"+ profile.getSourceLang().getShortForm().toUpperCase() +".xml"), CharsetConstants.RULE_GEN_CORP_IN);
			numofCorpusSentences = 0;
			String line = new String();
			while (corpReader.hasNextLine()){
				line = corpReader.nextLine();
				// Dropping the base corpus's closing text tag, and later the user document's
				// opening text tag and XML declaration, joins both into one text element in the
				// output file.
				if (!line.contains("</text>")) { 
					slCorp.write(line);
					slCorp.newLine();
					// Counts only lines carrying a sentence id, so the count is right only while
					// each sentence start sits on its own line.
					if (line.contains("<sent id=")) numofCorpusSentences++;
				}
			}
			corpReader.close();
			// Upper bound of sentences the aligner loads: every corpus sentence plus one per user
			// pair, e.g. 100 corpus sentences and 3 pairs give 103. The lower bound is fixed at 1.
			maxSent = numofCorpusSentences + profile.getSentPairs().size(); // For minSent look down for similar code
			File tmpFile = FileUtils.createRandomTmpFile();
			/*
			 *  Code for updating total available sentences (member numberOfSentences) within Document class  
			 *  and passing expanded set of sentences (user's original sentence has been split into more) to profileProcessor
			 */
			numofCorpusSentences++;
			FbtTagger fbTag = new FbtTagger("UTF-8");
			String parsedText = fbTag.parseToString(slDoc).trim(); 
			// Output that already contains an XML marker is used as is; anything else is converted
			// to XML first.
			if (parsedText.contains("<xml")) {

			} else {
				parsedText = fbTag.toXmlInternal( parsedText, numofCorpusSentences); // assign number of sentences for xml output
			}
			FromXmlToInternal fxti = new FromXmlToInternal(slDoc, parsedText) ;		
			fxti.transformXML();			
			slDoc.setParsedText( parsedText ); 
			FileIO.writeFile(tmpFile,"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + slDoc.toXML(),  "UTF-8");
			userSlCorp = FileUtils.getScanner( tmpFile, CharsetConstants.RULE_GEN_CORP_IN);
			while (userSlCorp.hasNextLine()){
				line = userSlCorp.nextLine();
				if (line.contains("<text>") || line.contains("xml version=") ) {							
				} else {
					slCorp.write(line);
					slCorp.newLine();
				}
			}
			userSlCorp.close();
			slCorp.close();
			tmpFile.delete();
			} finally {
				if (corpReader != null) corpReader.close();
				if (userSlCorp != null) userSlCorp.close();
				slCorp.close();
			}
			// Kept until the JVM exits because the aligner and the returned corpus read these
			// files by UUID after this method returns.
			outputXMLFile.deleteOnExit(); 
			// A Greek target skips building the target corpus and the phrase alignment.
			if(profile.getTargetLang() != Language.GREEK){
				IAnnotator	ann;
				File targetCorp;
				RuleGenerator ruleGen = new RuleGenerator(profile);
				// Flag switched to the target side; it now selects the target raw corpus, the
				// target sentences and the target writer charset.
				source_profile = 0;	
				List<String> sents = ruleGen.getSentences(source_profile == 1);		
				// True only when the side being written is Italian.
				boolean noElems = (source_profile == 1 && profile.getSourceLang().equals(Language.ITALIAN)) || (source_profile == 0 && profile.getTargetLang().equals(Language.ITALIAN));
				Scanner corp = FileUtils.getScanner(Paths.getRawCorpusPath(profile.getSourceLang(), profile.getTargetLang(), source_profile == 1), CharsetConstants.RULE_GEN_CORP_IN);
				targetCorp = FileUtils.createRandomTmpFile();
				BufferedWriter writeOutCorp = getWriter(targetCorp, source_profile == 1 ? profile.getSourceLang() : profile.getTargetLang());
				try {
				while(corp.hasNextLine()){
					String line1 = corp.nextLine();
					writeOutCorp.write(RuleGenerator.dealWithLine(noElems, line1));
					writeOutCorp.newLine();
				}
				corp.close();
				for (String sent : sents){
					String line1 = sent;
					writeOutCorp.write(RuleGenerator.dealWithLine(noElems, line1));
					writeOutCorp.newLine();
				}
				} finally {
					corp.close();
					writeOutCorp.close();
				}
				File outputXML = new File(Paths.getResParCorpus(profile.getSourceLang(), profile.getTargetLang()) +"/"+ profile.getTargetLang().getShortForm().toUpperCase() +"_USER_"+UUIDFile+".xml"); 
				// Only English, German and Italian targets write outputXML; for any other target
				// the aligner runs with no annotated target file for this UUID.
				if (profile.getTargetLang() == Language.ENGLISH){
					ann = (IAnnotator)new EnAnnotator();
					ann.toXML(targetCorp, outputXML);				
				} else if (profile.getTargetLang() == Language.GERMAN){
					ann = (IAnnotator)new GerAnnotator();
					ann.toXML(targetCorp, outputXML);
				} else if (profile.getTargetLang() == Language.ITALIAN){
					ann = (IAnnotator)new ItAnnotator();
					ann.toXML(targetCorp, outputXML);
				}
				int minSent = 1;
				PhraseAligner pam = new PhraseAligner(profile.getSourceLang(), profile.getTargetLang());
				pam.loadParallelCorpus(minSent, maxSent, UUIDFile);
				pam.runModel(true, UUIDFile);
				targetCorp.delete();
				outputXML.deleteOnExit();
			}
			
		} else { 
			// Error
			System.out.println("ERROR: This code should not be accessible if for other source language apart from Greek");
		}
		return new ParallelCorpus(profile.getSourceLang(), profile.getTargetLang(), UUIDFile);
	}
	
	public static synchronized ParallelCorpus getParCorpus(Language sourceLang, Language targetLang) {
		LanguagePair pair = new LanguagePair(sourceLang, targetLang);
		if (lanPairParCorp.containsKey(pair))
			return lanPairParCorp.get(pair);
		Paths.checkLangPair(sourceLang, targetLang);
		lanPairParCorp.put(pair, new ParallelCorpus(sourceLang, targetLang));
		return getParCorpus(sourceLang, targetLang);						
	}
	
	public static synchronized Chunker getPMG(Language sourceLang, Language targetLang) {
		LanguagePair pair = new LanguagePair(sourceLang, targetLang);
		if (lanPairPMG.containsKey(pair))
			return lanPairPMG.get(pair);			
		// check languages
		Paths.checkLangPair(sourceLang, targetLang);
		lanPairPMG.put(pair, new PMG(sourceLang, targetLang));
		return getPMG(sourceLang, targetLang);			
	}
	
	/**
	 * Get a {@link PosFinder} instance for the given language.
	 * @param tLang Language to use
	 * @return
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
	public static synchronized PosFinder getPosFinder(Language tLang) throws IOException, IllegalArgumentException, ResourcesParseException{
		if (lan2posFinder.containsKey(tLang))
			return lan2posFinder.get(tLang);
		// getAnnotator throws for languages that are not targets, so only those can have a
		// PosFinder.
		lan2posFinder.put(tLang, new PosFinder(Paths.getGenerateTablePath(tLang), getAnnotator(tLang)));
		return getPosFinder(tLang);
	}
	
	public static IDisambiguator getSOMDisambiguator(Language tLang) {
		return new Disambiguator(Paths.getSOMPath(tLang).getAbsolutePath(), Paths.getWFPath(tLang).getAbsolutePath(), false);
	}
	
	public static DocProcessor getSRIHeadDisambiguator(Language sLang, Language tLang) throws ResourcesParseException{
		try {
			String srimodel = GlobalConfigFile.getInstance().getSRIHeadModel(sLang, tLang);
			// "jhead" loads an extra aux model; "headfhead" and "vnhead" load only the bigram and
			// trigram models.
			if (srimodel.equals("jhead")){
				return new NgramsDisambiguator(Paths.getSRIModelPath(sLang, tLang, "bigram"), Paths.getSRIModelPath(sLang, tLang, "trigram"),
						Paths.getSRIModelPath(sLang, tLang, "aux"));
			} else if (srimodel.equals("headfhead") || srimodel.equals("vnhead")){
				return new NgramsDisambiguator(Paths.getSRIModelPath(sLang, tLang, "bigram"), Paths.getSRIModelPath(sLang, tLang, "trigram"));
			} else {
				throw new IllegalArgumentException("SRI head model parameter in config file must be: jhead, vnhead or headfhead");
			}
		} catch (Exception e) {
			throw new ResourcesParseException(e);
		}
	}
	
	/**
	 * Return a suitable tagger for the given language. If you need to process a text sentence by sentence,
	 * you'd likely want to call this metod instead of {@link #taggedFromRaw(String, Language)}.
	 * @param lan
	 * @return
	 * @throws IllegalArgumentException
	 * @throws UnsupportedOperationException If the Tagger object returned by {@link Language#getTagger()} could not be cast to ITagger
	 */
	public static ITagger getTagger(Language lan) throws IllegalArgumentException {
		try {
			return (ITagger)lan.getTagger();
		} catch(ClassCastException e){
			throw new UnsupportedOperationException("Could not cast class " + lan.getTagger().getClass() + " to ITagger");
		}
	}
	
	public static synchronized TagMapping getTagMap(Language sourceLang, Language targetLang) {
		LanguagePair pair = new LanguagePair(sourceLang, targetLang);
		if (lanPairTagMap.containsKey(pair))
			return lanPairTagMap.get(pair);			
		// check languages
		Paths.checkLangPair(sourceLang, targetLang);
		lanPairTagMap.put(pair, new TagMapping(sourceLang, targetLang));
		return getTagMap(sourceLang, targetLang);			
	}	
	
	/**
	 * Builds a new map on each call. German to English maps German tags to English ones, English
	 * to German maps the reverse, and every other pair gets an empty map. Each group is a full
	 * cross product, e.g. 2 x 2 + 2 x 2 + 2 x 11 = 30 entries.
	 */
	public static MultiMap<String,String> getTagMapping(Language sourceLan, Language targetLan){
		MultiMap<String,String> output = new MultiMap<String, String>();
		String[] finEn = new String[] {"VHD","VHZ","VHP","VBA","VBW","VBZ","VBP","VBD","MD","MDN","MDD"};
		String[] finDe = new String[] {"VAFIN","VMFIN"};
		String[] ppEn = new String[] {"VBN","VHN"};
		String[] ppDe = new String[] {"VAPP","VMPP"};
		String[] infEn = new String[] {"VB","VH"};
		String[] infDe = new String[] {"VAINF","VMINF"};
		if (sourceLan.equals(Language.GERMAN) && targetLan.equals(Language.ENGLISH)){
			// inf
			for (String de : infDe){
				for (String en : infEn){
					output.put(de, en);
				}
			}
			// pp
			for (String de : ppDe){
				for (String en : ppEn){
					output.put(de, en);
				}
			}
			// fin
			for (String de : finDe){
				for (String en : finEn){
					output.put(de, en);
				}
			}
		}
		if (sourceLan.equals(Language.ENGLISH) && targetLan.equals(Language.GERMAN)){
			// inf
			for (String de : infDe){
				for (String en : infEn){
					output.put(en, de);
				}
			}
			// pp
			for (String de : ppDe){
				for (String en : ppEn){
					output.put(en, de);
				}
			}
			// fin
			for (String de : finDe){
				for (String en : finEn){
					output.put(en, de);
				}
			}	
			return output;
		}
		return output;
	}
	
	public static BufferedWriter getWriter( File output, Language lan) throws FileNotFoundException{
		// German and English files use the tagger charset; every other language, including null,
		// gets UTF-8.
		return FileUtils.getBufferedWriter(output, !Language.GERMAN.equals(lan) && !Language.ENGLISH.equals(lan) ? CharsetConstants.UTF8 : CharsetConstants.TAGGER_IN_OUT );
	}
	
	/**
	 * Runs the tag list reducer script. The result file of {@link #taggedFromRaw(File, Language)} is
	 * batch-processed by an external Perl script which reduces the variety of possible Pos-List.
	 * @param tagFile Output of {@link #taggedFromRaw(File, Language)}
	 * @param sLang
	 * @param tLang
	 * @return
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws ProcessExecutor.ProcessException
	 */
	public static String reducePosList(File tagFile, Language sLang, Language tLang) throws IllegalStateException, IOException, ProcessExecutor.ProcessException{
		ProcessExecutor p;
		// isSource is always false here, so the script always receives "tl" as its last argument.
		p = new ProcessExecutor(getCommand(tagFile, sLang, tLang, false), CharsetConstants.UTF8);
		p.execute();
		return p.getOutput();
	}
	
	public static SentenceReader taggedFromRaw(File input, Language lan) throws IOException, IllegalArgumentException, AnnotationException, ResourcesParseException{
		File xml = FileUtils.createRandomTmpFile(".xml");
		getTagger(lan).toXML(input, xml);
		return new SentenceReader(xml);
	}
	
	public static SentenceReader taggedFromRaw(String input, Language lan) throws IllegalArgumentException, AnnotationException, ResourcesParseException{
		try {
			return taggedFromRaw(saveString(lan, input), lan);
		} catch (IOException e) {
			throw new AnnotationException(e);
		}
	}
	
	private static SentenceReader fromRawPMG(File input, Language sLang, Language tLang, boolean isSource) throws IOException, AnnotationException, ResourcesParseException, ProcessExecutor.ProcessException {
		// First tagging, then PMG. XML format
		File textTagged = FileUtils.createRandomTmpFile(".xml");
		getTagger(isSource ? sLang : tLang).toXML(input, textTagged);
		
		File textChunked = FileUtils.createRandomTmpFile(".xml");
		PMG aPMG = new PMG( isSource ? sLang : tLang, isSource ? tLang : sLang);
		aPMG.parse(textChunked.getPath(), textTagged.getPath());

		File clauseChunked = FileUtils.createRandomTmpFile();
		new ClauseChunkerWrapper(CharsetConstants.UTF8, sLang, tLang, isSource).anno(textChunked, clauseChunked);
		return new SentenceReader(clauseChunked, CharsetConstants.UTF8,  SentenceReader.FormatType.PROP);		
	}
	
	private static SentenceReader fromRawPMG(String input, Language sLang, Language tLang, boolean isSource) throws AnnotationException, ResourcesParseException{
		String textTagged = getTagger(isSource ? sLang : tLang).toXML(input);
		// clean up some possible wrong xml output tags
		String[] lines = textTagged.split("\n");
		StringBuffer textTaggedClean = new StringBuffer();
		for (String line : lines){	
			String tmp = line.trim();
			// Same filter as in fromPMG; both must drop the same tags.
			if (tmp.startsWith("<phrase") || tmp.startsWith("</phrase>") || tmp.startsWith("<clause") || tmp.startsWith("</clause>")){

			} else {
				textTaggedClean.append(line+"\n");
			}
		}
		textTagged = textTaggedClean.toString();
		
		PMG aPMG = new PMG( isSource ? sLang : tLang, isSource ? tLang : sLang);
		
		String textChunked = aPMG.parse(textTagged);
		return new SentenceReader(textChunked, SentenceReader.FormatType.XML);
	}
	
	private static String getCommand(File tagFile, Language sLang, Language tLang, boolean isSource){
		// Gives perl, the script path, the tag file path, "<source short form>_<target short
		// form>" and "sl" or "tl", all joined by single spaces.
		String cmd = "perl " + Paths.getReduceTagListPath() +" "+ tagFile.getAbsolutePath() +" "+ sLang.getShortForm() +"_"+ tLang.getShortForm() +" "+ (isSource ? "sl" : "tl");
		return cmd;
	}
	
	/**
	 * Returned {@link PosReducer} can only be used for a single profile. Don't call
	 * this method if multiple profiles are used.
	 * @param sLang
	 * @param tLang
	 * @return
	 * @throws IllegalArgumentException
	 * @throws IOException
	 * @throws ResourcesParseException
	 */
	private static PosReducer getPosReducer(Language sLang, Language tLang) throws IllegalArgumentException, IOException, ResourcesParseException{
		LanguagePair pair = new LanguagePair(sLang, tLang);
		if (lanPair2reducer.containsKey(pair))
			return lanPair2reducer.get(pair);
		// Cached per pair, and built on the cached PosFinder of the target language.
		lanPair2reducer.put(pair, new PosReducer(sLang, tLang, getPosFinder(tLang)));
		return getPosReducer(sLang, tLang);
	}

	/** 
	 * Get user's sentences for given profile
	 * @param profile
	 * @param source
	 * @return
	 */
	private static synchronized String getSentences(IUserProfile profile, boolean source) {
		StringBuffer output = new StringBuffer();
		for (IUserSentPair pair : profile.getSentPairs()){
			// Return all user given sentences
			output.append(source ? pair.getSourceLangSentence() +  System.getProperty("line.separator") : pair.getTargetLangSentence() + System.getProperty("line.separator") );
		}
		// Removes every U+FEFF character from the joined text, not just a leading one.
		return output.toString().replace("\uFEFF","");			
	}

	/**
	 * Save string to temporary file for future processing.
	 * @param lan
	 * @param input
	 * @return
	 * @throws IOException
	 */
	private static File saveString(Language lan, String input) throws IOException{

		File tmp = FileUtils.createRandomTmpFile();
		BufferedWriter writer = getWriter(tmp, lan);
		// Must match getWriter: German and English text is converted to Latin and written with the
		// tagger charset, every other language stays UTF-8.
		input = (!Language.GERMAN.equals(lan) && !Language.ENGLISH.equals(lan)) ? input : StringUtils.utf82latin(input);
		writer.write(input);
		// A trailing line break is always added after the input.
		writer.newLine();
		writer.close();

		return tmp;
	}
	
	/**
	 * Internally used for storing resources corresponding to
	 * a certain language pair
	 * 
	 */
	private static class LanguagePair {
		private final Language sourceLan;
		private final Language targetLan;
		
		private LanguagePair(Language sourceLan, Language targetLan){
			if (sourceLan == null || targetLan == null)
				throw new IllegalArgumentException("Language must not be null");
			this.sourceLan = sourceLan;
			this.targetLan = targetLan;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			LanguagePair other = (LanguagePair) obj;
			// Safe to dereference because the constructor rejects null languages.
			if (other.sourceLan.equals(this.sourceLan) && other.targetLan.equals(this.targetLan))
				return true;
			return false;
		}

		@Override
		public int hashCode() {
			final int prime = 709;
			int result = 3943;
			// Order-sensitive, so (A,B) and (B,A) usually hash differently. Computed as 709 * (709
			// * 3943 + source hash) + target hash, wrapping on int overflow.
			result = prime * result + sourceLan.hashCode();
			result = prime * result + targetLan.hashCode();
			return result;
		}

	}
	
	
	
}
