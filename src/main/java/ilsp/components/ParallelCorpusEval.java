package ilsp.components;

import iai.globals.Language;
import iai.resources.ResourcesParseException;

import ilsp.core.Sentence;
import ilsp.core.VectorElement;

import java.io.FileNotFoundException;

/**
 * Compares every golden parsed SL sentence against every other one and prints strong matches.
 */
public class ParallelCorpusEval 
{
	private ParallelCorpus pc;
	Language sLang;
	Language tLang;
	
	public ParallelCorpusEval(Language slang, Language tlang)
	{
		sLang=slang;
		tLang=tlang;
		pc = new ParallelCorpus(sLang, tLang);
			
		try
		{
			// Replaces the SL, TL and alignments that the ParallelCorpus constructor just loaded.
			pc.loadCorpus_SLAnno_Golden();
		} catch (FileNotFoundException e)
		{
			throw new IllegalStateException("Golden annotated corpus could not be loaded", e);
		}
	}
	
	/**
	 * Processes the xml corpus containing the annotations, extracting the golden sentence pairs to evaluate the dynamic programming matching algorithm
	 * @throws ResourcesParseException 
	 */
	public void processCorpus() throws ResourcesParseException
	{
		VectorElement cSLsents = pc.getSLParsedSentences();
		int size = cSLsents.size();
		for(int i=0;i<size;i++)
		{
			//This is a source sentence
			Sentence sent1 = (Sentence)cSLsents.getElement(i);
			int sourceTokensNum=sent1.getNonEmptyPhrases().size();
			
			System.out.println("-------------------------------------------------");
			System.out.println("Sentence #"+(i+1)+":"+sent1+"\n");
			
			//Check to which sentence objects this source sentence corresponds to
			for(int j=0;j<size;j++)
			{
				// Skips self-comparison, and runs size·(size−1) matchings with a fresh
				// DynamicProgramming each time.
				if(i!=j)
				{
					//This is another sentence of the source corpus
					Sentence sent2 = (Sentence)cSLsents.getElement(j);
					
					//Compute the dynamic programming matching score
					DynamicProgramming dprog = new DynamicProgramming( new StructureSelection(sLang, tLang));
					int score = dprog.run(sent1.getNonEmptyPhrases(), sent2.getNonEmptyPhrases());
					// Normalised by the source's non-empty phrase count, e.g. score 8 over 10
					// phrases gives 0.8. A count of zero gives Infinity or NaN, not an exception.
					float fScore = (float)score/(float)sourceTokensNum;
					
					//If the score is >=99% perfect match sentence pair
					if(fScore>=99)
					{
						System.out.println(""+fScore+"% vs #"+(j+1)+":"+sent2);
					}
							
				}
			}
			
		}
		
	}
	

	
	public static void main(String[] args) 
	{
		ParallelCorpusEval pce;
		
		// Arguments are lower-cased before lookup, e.g. "EL" becomes "el".
		if(args.length==2)
			pce = new ParallelCorpusEval(Language.fromShortForm(args[0].toLowerCase()),Language.fromShortForm(args[1].toLowerCase()));	
		else
		{
			System.err.println("Wrong program arguments. Need to provide source and target languages (in short form e.g. EL EN for Greek to English)");
			System.exit(-1);
			// The return lets the compiler see pce as definitely assigned below.
			return;
		}
		
		try
		{
			pce.processCorpus();
		} catch (ResourcesParseException e)
		{
			e.printStackTrace();
		}
	}

}
