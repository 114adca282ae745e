/*
 * Holds one user's translation session: the source and target languages, three pipeline components
 * (structure selection, translation-equivalent selection and token generation) and the time of the
 * last activity. setUserProfile must run before translating, because it sets the languages from
 * the profile and builds the components. It picks one of two component families by asking the
 * global config about the language pair; anonymous users and empty profiles get components built
 * without profile data. getSlDoc turns source text into an annotated document, and getTlDoc passes
 * that document through the three components in order. Calls that translate, load a profile or
 * read the timer are synchronized on the instance, and each of them refreshes the time that
 * hasTimedOut checks.
 */
package iai.ui;

import iai.anno.AnnotationException;
import iai.components.IStructureSelection;
import iai.components.ITokenGenerator;
import iai.components.ITranslationEquivalentSelection;
import iai.components.TranslationException;
import iai.globals.Language;
import iai.langtools.SentUtils;
import iai.resources.GlobalConfigFile;
import iai.resources.Resources;
import iai.resources.ResourcesParseException;
import iai.ui.client.UserInfo;
import iai.ui.profile.IUserProfile;

import ilsp.components.StructureSelection;
import ilsp.components.TokenGenerator;
import ilsp.components.TranslationEquivalentSelection;
import ilsp.core.DisjunctiveSentence;
import ilsp.core.Document;
import ilsp.core.Element;
import ilsp.core.MultiWord;
import ilsp.core.Sentence;
import ilsp.core.Word;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

public class UserSession {
	/**
	 * A profile is empty when it has neither sentence pairs nor translation pairs; setUserProfile
	 * then builds components as it does for an anonymous user.
	 */
	private static boolean isEmpty(IUserProfile prof){
		if(prof.getSentPairs().isEmpty() && prof.getTransPairs().isEmpty()) return true;
		return false;
	}

	private static final String UNKNOWN = "Unknown";
	private static final Logger log = Logger.getLogger(UserSession.class.getName());  
	
	private final int id;
	private final String name;
	private Language sLang;
	private Language tLang;
	private IStructureSelection strucSel;
	private ITranslationEquivalentSelection transEquiv;
	private ITokenGenerator tokGen;
	/**
	 * Milliseconds since the epoch, set by recordActivity; hasTimedOut measures the idle time from
	 * this value.
	 */
	private long lastActivity;
	private String uniqueID;
	/**
	 * Full-form names of the languages loaded last; setUserProfile compares them with a new
	 * profile's languages to decide whether the existing structure selection can be reused.
	 */
	private String prevslLagn;
	private String prevtlLang;
	private File outputGrammarfile;


	/**
	 * Constructors without languages leave the languages and components null, so langSet is false
	 * and translating throws IllegalStateException until setUserProfile runs.
	 */
	public UserSession(int id){
		this(id, UNKNOWN);
	}
	
	public UserSession(int id, String name){
		this.id = id;
		this.name = name;

		recordActivity();
	}

	/**
	 * The languages must be non-null here because their full forms are read. Components are still
	 * not created, so getTlDoc needs a setUserProfile call first.
	 */
	public UserSession(int id, String name, Language slLang, Language tlLang){
		this.id = id;
		this.name = name;
		this.sLang = slLang;
		this.tLang = tlLang;	
		this.prevslLagn=slLang.getFullForm().toString();
		this.prevtlLang=tlLang.getFullForm().toString();

		recordActivity();
	}
	
	public int getId(){
		return id;
	}
	
	/**
	 * Picks an annotation route by source language: Greek and GERMANILSP text have their own
	 * readers, and any other language is annotated from raw text and then turned into a document.
	 * If either language is unset, IllegalStateException is thrown before any work is done.
	 */
	public synchronized Document getSlDoc(String slText) throws IllegalStateException, IllegalArgumentException, ResourcesParseException, AnnotationException{
		checkLang();
		Document slDoc=null;
			
		if (getSlLang()==Language.GREEK) 
			slDoc=Resources.documentFromGreekText(slText, getSlLang(), getTlLang());
		else if(getSlLang()==Language.GERMANILSP) 
			slDoc = Resources.fromPMG(slText, getSlLang(), getTlLang(),true);
		else
			slDoc = Resources.annotatedFromRaw(slText, getSlLang(), true,getTlLang()).toDocument();

		recordActivity();
		return slDoc;
	}

	public Language getSlLang(){
		return sLang;
	}
	
	public synchronized Document getTlDoc(Document slDoc) throws IllegalStateException, TranslationException, ResourcesParseException{
		checkLang();

		Document tlDoc;

		// This choice must match the components setUserProfile built, since both ask the global
		// config about the same language pair; the dynamic path casts strucSel to the ilsp
		// StructureSelection.
		if(this.useDynProgApproach()){
			tlDoc = new Document(slDoc.getId());	//We write the translation into this document "tlDoc"
			// Structure selection fills this map with user-reported alternatives keyed by lemma;
			// it is read back after token generation.
			HashMap<String, Word> alternativesMap = new HashMap<String, Word>();
			// Each source sentence is translated on its own document, so element 0 of the result
			// is that sentence's translation.
			for (Element sent : slDoc.getElements()) {
				long totalTime=System.currentTimeMillis();
				Document tmpDoc = new Document(slDoc.getId());
				long ssTimeStart=System.currentTimeMillis();
				Element strucSelResult = ((StructureSelection) strucSel).process((Sentence)sent, alternativesMap); //Structure Selection Component
				
				// A disjunctive result holding exactly one choice is unwrapped to that choice;
				// with several choices, the whole disjunction goes on to translation-equivalent
				// selection.
				if(strucSelResult instanceof DisjunctiveSentence){
					if(((DisjunctiveSentence)strucSelResult).size()==1){
						tmpDoc.addToVector(((DisjunctiveSentence)strucSelResult).getElement(0));
					}
					else{
						tmpDoc.addToVector(strucSelResult);		
					}
				}
				else{
					tmpDoc.addToVector(strucSelResult);
				}
				
				long ssTimeFinish=System.currentTimeMillis();
				tmpDoc = transEquiv.process(tmpDoc);													//Translation Equivalent Selection Component
				long tesTimeFinish=System.currentTimeMillis();
				
				tlDoc.addToVector(tmpDoc.getElement(0));

				// Logged as tab-separated milliseconds: the total for the sentence, then structure
				// selection, then translation-equivalent selection.
				log.info(new StringBuilder("TRANSLATION_TIME:\t")
					.append(System.currentTimeMillis()-totalTime)
					.append("\t")
					.append(ssTimeFinish-ssTimeStart)
					.append("\t")
					.append(tesTimeFinish-ssTimeFinish).toString()); 
			}

			log.info(new StringBuilder("FINAL TRANSLATION WITH LEMMATA ::: ").append(tlDoc.toLemmaString()).toString());

			tlDoc = tokGen.process(tlDoc);															//Token Generation Component

			// The structure selection orders the elements, not the word indices, which the text
			// output sorts by: number the words in their new order.
			for (Element sent : tlDoc.getElements()) {
				int index = 0;
				for (Element word : ((Sentence) sent).getWords())
					word.setIndex(index++);
			}

			//user-reported alternatives
			if(alternativesMap!=null){
				for(int i=0; i<tlDoc.getElements().size(); i++){
					for(Word newWord : SentUtils.getWords((Sentence)tlDoc.getElements().get(i))){
						// Example: a word with lemma "home" whose map entry lists the alternatives
						// "home" and "house" gets a clone of the entry's sourceWd and the
						// alternatives ["house"]. The word's own lemma is dropped, and if nothing
						// is left, no alternatives feature is set.
						if(alternativesMap.containsKey(newWord.getLemma())){
							newWord.setFeature("sourceWd", ((MultiWord)alternativesMap.get(newWord.getLemma()).getFeature("sourceWd")).clone());

							ArrayList<String> alternativesTrans = new ArrayList<String>();
							for(MultiWord mw :(List<MultiWord>)alternativesMap.get(newWord.getLemma()).getFeature("alternatives")){
								if(!newWord.getLemma().equals(mw.toString())){
									alternativesTrans.add(mw.toString());
								}
							}
							if(alternativesTrans.size()!=0){
								newWord.setFeature("alternatives", alternativesTrans);
							}
						}
					}
				}

				alternativesMap.clear();
			}

			for(int i=0; i<tlDoc.getElements().size(); i++){
				for(Word newWord : SentUtils.getWords((Sentence)tlDoc.getElements().get(i))){
					if(newWord.getFeature("alternatives")!=null){
						log.info(new StringBuilder("Tokens: ").append(newWord.getFeature("alternatives").toString()).toString());
					}
				}
			}

			// The document text is replaced by the generated tokens, so callers reading the text
			// get the target sentence.
			tlDoc.setText(tlDoc.toTokenString());

			log.info(new StringBuilder("FINAL TRANSLATION WITH TOKENS ::: ").append(tlDoc.toTokenString()).toString());
			
			
		}

		else{
			long totalTime=System.currentTimeMillis();
			// On this path the whole document is split into sentences, passed through the three
			// components in turn, then joined again.
			tlDoc=SentUtils.splitSentences(slDoc);
			
			long ssTimeStart=System.currentTimeMillis();
			tlDoc=strucSel.process(tlDoc);
			long ssTimeFinish=System.currentTimeMillis();
			
			tlDoc=transEquiv.process(tlDoc);
			long tesTimeFinish=System.currentTimeMillis();
			
			tlDoc=tokGen.process(tlDoc);
			tlDoc=SentUtils.joinSentences(tlDoc);
	
			log.info(new StringBuilder("TRANSLATION_TIME:\t")
				.append(System.currentTimeMillis()-totalTime)
				.append("\t")
				.append(ssTimeFinish-ssTimeStart)
				.append("\t")
				.append(tesTimeFinish-ssTimeFinish).toString()
			);
		}

		recordActivity();
		return tlDoc;
	}

	public Language getTlLang(){
		return tLang;
	}

	public String getUniqueID() {
		return uniqueID;
	}

	public synchronized UserInfo getUserInfo(){
		UserInfo output=new UserInfo();
		
		output.setUserId(id);
		output.setUserName(name);

		if(getSlLang()!=null){
			output.setSourceLang(getSlLang().getFullForm());
		}

		if(getTlLang()!=null){
			output.setTargetLang(getTlLang().getFullForm());
		}

		return output;
	}
	
	/**
	 * The test is strictly greater: with lastActivity at 1000, a call at 4000 with a timeout of
	 * 3000 gives a difference of exactly 3000 and is not timed out.
	 */
	public synchronized boolean hasTimedOut(long timeOutMillis){
		if((System.currentTimeMillis()-lastActivity)>timeOutMillis){
			return true;
		}
		return false;
	}

	public synchronized boolean langSet(){
		if(getSlLang()==null || getTlLang()==null){
			return false;
		}
		return true;
	}

	/**
	 * Read only by setUserProfile on the non-dynamic path, so a file set later takes effect at the
	 * next profile load.
	 */
	public void setOutputGrammar(File outGram) {
		this.outputGrammarfile = outGram;
	}

	public void setUniqueID(String uniqueID) {
		this.uniqueID = uniqueID;
	}

	public synchronized void setUserProfile(IUserProfile prof) throws IllegalArgumentException,
	IOException, ResourcesParseException, AnnotationException {
		System.out.println("Existing values in the session for slLang "+ prevslLagn+" and tlLang " +prevtlLang);
		boolean alreadyLoaded=false;
		// alreadyLoaded holds only when languages were set before and both stored full forms equal
		// the profile's. The sLang test comes first, so the stored names, which are null after the
		// two-argument constructor, are not read in that case.
		if(sLang!=null && prevslLagn.equals(prof.getSourceLang().getFullForm()) && prevtlLang.equals(prof.getTargetLang().getFullForm()) ){
			alreadyLoaded=true;
		}
		sLang=prof.getSourceLang();
		tLang=prof.getTargetLang();
		prevslLagn=sLang.getFullForm().toString();
		prevtlLang=tLang.getFullForm().toString();

		System.out.println("Setting profile for slLang "+ sLang+" and tlLang " +tLang);
		
		checkLang();
		
		if(this.useDynProgApproach()){

			if(isAnonymous() || isEmpty(prof)){ /*an empty profile is treated like an anonymous user*/
				log.warning("1");
				strucSel=new StructureSelection(getSlLang(), getTlLang());
			}			
			else{
				// A non-empty profile for the same language pair updates the existing structure
				// selection in place; otherwise a new one is built from the profile. The other two
				// components are rebuilt every time.
				if(strucSel!=null && alreadyLoaded){
					log.warning("3");
					strucSel.setUserSpecificParams(getSlLang(), getTlLang(), prof);
				}
				else{
					log.warning("2");
					StructureSelection strucSelTmp=new StructureSelection(getSlLang(), getTlLang(), prof);
					strucSel=strucSelTmp;		
				}
			}

			transEquiv=new TranslationEquivalentSelection(getSlLang(), getTlLang());
			tokGen=new TokenGenerator(tLang);
		}
		else{
			// Anonymous users and empty profiles get a structure selection built from the language
			// pair alone; all others get one built from the profile.
			iai.components.impl.StructureSelection strucSelTmp=( isAnonymous() || isEmpty(prof))?new iai.components.impl.StructureSelection(sLang, tLang):new iai.components.impl.StructureSelection(prof);
			
			if(outputGrammarfile!=null){
				strucSelTmp.setGrammarOutFile(outputGrammarfile);
			}
			
			strucSelTmp.generatesRules(true); //ALWAYS create new rules
			strucSelTmp.setRecover(true);
			strucSel=strucSelTmp;
			transEquiv=new iai.components.impl.TranslationEquivalentSelection(sLang, tLang);
			tokGen=new iai.components.impl.TokenGenerator(tLang);
		}

		log.info(new StringBuilder()
		.append("Loading resources for user ")
		.append(name)
		.append(" (")
		.append(id)
		.append("), source lang=")
		.append(sLang)
		.append(", target lang=")
		.append(tLang)
		.append(": OK!").toString());

		recordActivity();
	}
	
	/**
	 * Changes only the languages and the activity time; the components stay as they were.
	 */
	public synchronized void setUserProfileDist(IUserProfile prof) throws IllegalArgumentException,
	IOException, ResourcesParseException, AnnotationException {
			sLang=prof.getSourceLang();
			tLang=prof.getTargetLang();
			checkLang();
		recordActivity();
	}

	private void checkLang() throws IllegalStateException{
		if(!langSet()){
			throw new IllegalStateException("Language has not been set");
		}
	}

	private boolean isAnonymous(){
		// A session counts as anonymous when its name equals "Unknown" or its id is 0, so sessions
		// made with the one-argument constructor always count.
		if(name.equals(UNKNOWN) || id==0){
			return true;
		}
		return false;
	}

	private void recordActivity(){
		lastActivity=System.currentTimeMillis();
	}

	/**
	 * Throws IllegalStateException when a language is unset, before the global config is read.
	 */
	private boolean useDynProgApproach() throws ResourcesParseException{
		checkLang();
		return GlobalConfigFile.getInstance().useDynProgApproach(getSlLang(), getTlLang());
	}
}
