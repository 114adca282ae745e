package ilsp.components;

import iai.anno.ITagger;
import iai.components.IDisambiguator;
import iai.components.ITranslationEquivalentSelection;
import iai.globals.Language;
import iai.resources.GlobalConfigFile;
import iai.resources.Resources;
import iai.resources.ResourcesParseException;

import ilsp.chunker.Chunker;
import ilsp.core.DisjunctiveSentence;
import ilsp.core.Document;
import ilsp.core.Element;
import ilsp.core.Sentence;
import ilsp.disambiguationTools.DocProcessor;
import ilsp.disambiguationTools.NgramsDisambiguator;

import java.util.Random;

public class TranslationEquivalentSelection implements ITranslationEquivalentSelection {

	protected DocProcessor headModel;
	protected IDisambiguator lemmaModel;
	
	protected Language sLang;
	protected Language tLang;
	
	
	protected boolean useSOM; 
	protected boolean useHeadModel;
	protected boolean useTlCorp;
	
	protected final static double FREQRATIO = 10.0; //the min ratio required for a structure to be chosen based simply on frequency
	
	/**
	 * This field is static and reassigned by every constructor call. The last instance built, for
	 * any language pair, sets it for all instances.
	 */
	protected static double MINSCORE = 60.0; //the minim score required to consider the phrase chunking correct. Otherwise consider that the sentence
		//does not contain a phrase and leave all of them as they are

	protected double wWordLemma; //weight for word translation equivalent probability
	protected double wWordPoS; //weight for word generation equivalent probability

	protected ITagger TLtagger;
	protected Chunker TLchunker;
	
	
	public TranslationEquivalentSelection(Language sLang, Language tLang) throws ResourcesParseException {
		this.sLang = sLang;
		this.tLang = tLang;
		try {
			useSOM = GlobalConfigFile.getInstance().useSOMModels(sLang, tLang);
			useHeadModel = GlobalConfigFile.getInstance().useHeadModel(sLang, tLang);
			useTlCorp = GlobalConfigFile.getInstance().useTLCorpusDisambig(sLang, tLang);
		} catch (Exception e) {
			// If the configuration cannot be read, all three flags stay false.
			e.printStackTrace();
		}
		
		try {
			MINSCORE = GlobalConfigFile.getInstance().getPhraseThresScore(sLang, tLang);
		} catch (ResourcesParseException e) {
			MINSCORE = 60.0;
		}
		
		try {
			wWordLemma = GlobalConfigFile.getInstance().getWWordLemma(sLang, tLang);
			wWordPoS = GlobalConfigFile.getInstance().getWWordPoS(sLang, tLang);
		} catch (ResourcesParseException e) {
			wWordLemma = 0.5;
			wWordPoS = 0.5;
		}
		
		TLtagger =Resources.getTagger(tLang);
		TLchunker=Resources.getPMG(sLang, tLang);
		// lemmaModel is set only with SOM models. The head model is the SOM one or the SRI one
		// depending on useSOM.
		if (useSOM)
			this.lemmaModel = Resources.getSOMDisambiguator(tLang);		
		if (useHeadModel)
			if (useSOM) {
				this.headModel = Resources.getHeadSOMDisambiguator(tLang);
			} else {
				this.headModel = Resources.getSRIHeadDisambiguator(sLang,tLang);
			}
	}
	
	/**
	 * This constructor leaves headModel null, so process skips head decoding and uses the given
	 * disambiguator to choose among the alternatives.
	 */
	public TranslationEquivalentSelection(IDisambiguator disamb) {
		this.lemmaModel = disamb;
		this.useSOM = disamb != null;
	}
	
	@Override
	public Document process(Document doc) {
		Document output = new Document(Server.getInstance().getID());
		for (Element tlMultiSent : doc.getElements()) {
			Sentence best;
			if (tlMultiSent instanceof Sentence)
				best= process((Sentence)tlMultiSent);
			else if (tlMultiSent instanceof DisjunctiveSentence)
				best= process((DisjunctiveSentence)tlMultiSent);
			else
				throw new IllegalArgumentException("Cannot deal with "+tlMultiSent.getClass());
			
			output.addToVector(best);
		}
		return output;
	}
	
	public Sentence process(Sentence sent) {
		
		WordReordering wr = new WordReordering(this);
		
		Element [] heads = null;
		if (headModel != null) {
			try{
			// The n-gram model decodes the heads with its own method, the SOM model with its
			// own. Any exception is printed, and the sentence keeps whatever replacements were
			// applied before it.
			heads = headModel instanceof NgramsDisambiguator
					? ((NgramsDisambiguator) headModel).decodeJHeads(sent, true, true)
					: headModel.decodeHeads(sent, true, true);

			for(Element newWord:heads){
				 System.out.print(newWord + ", ");}
			for (Element newWord : heads)
				if (newWord != null)
					sent = sent.replaceWord(sLang, tLang, newWord);
			System.out.println();}
			catch (Exception e ){System.out.println("EXCEPTION!!!!!! ");e.printStackTrace();}
		}
		if (useTlCorp) {
			Sentence processedSent = wr.reorder(sent);
			return processedSent;
		} else {
			DisjunctiveSentence processedSent = wr.reorderToDisjunctive(sent);
			if (useSOM && lemmaModel != null) {
				Document tmp = new Document(0);
				tmp.addToVector(processedSent);
				lemmaModel.disambiguate(tmp);
				
				Sentence res = (Sentence)((Document)lemmaModel.getResult()).getElement(0);
				return res;
			}
			// we don't have any disambiguator to work with. Better pick something random
			if (!useSOM && !useTlCorp) {
				// An empty disjunctive sentence makes nextInt(0) throw IllegalArgumentException.
				return  (Sentence)processedSent.getElement(new Random().nextInt(processedSent.size()));	
			} 
			// we do have a disambiguator. Just pick the first sentence, since that's the most
			// probable according to the model
			return (Sentence)processedSent.getElement(0);
		}
	}
	
	public Sentence process(DisjunctiveSentence dsent) {
		
		System.out.println("PROCESSING DISJUNCTIVE!!!!!!");
		DisjunctiveSentence newDsent = new DisjunctiveSentence(dsent.getId(), dsent.getIndex());
		for (Element sent : dsent.getElements()) {
			Sentence newSent = process((Sentence) sent);
			System.out.println("Translation based on the first Sentence selected by the Structure Selection Module: " + newSent);
			newDsent.addToVector(newSent);
		}
		// Every alternative is processed, but only the first result is returned.
		return (Sentence)newDsent.getElement(0);
	}
	
	
	public Sentence reorder(Sentence sent, WordReordering wr) {
		Sentence newSent = wr.reorder(sent);
		
		return newSent;
	}

}
