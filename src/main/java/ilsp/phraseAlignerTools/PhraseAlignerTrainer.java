/*
 * Tunes phrase-aligner settings by a coordinate search over the static fields of Constants. Each
 * setting is scored by the aligner's overall accuracy on a chosen range of corpus sentences. main
 * checks the command line, then calls setLogPath before evaluate, which needs logPath for both log
 * files. evaluate loads the corpus once, then for each of nine parameters in turn writes every
 * candidate value into Constants, calls trainRun, and keeps the value with the highest accuracy
 * before moving on; the whole sweep runs twice. trainRun shares the best score, the tie list and
 * the timing fields across all runs.
 */
package ilsp.phraseAlignerTools;

import iai.globals.Language;

import ilsp.phraseAligner.PhraseAligner;
import ilsp.phraseAligner.components.Printer;
import ilsp.phraseAligner.global.Constants;
import ilsp.phraseAligner.global.FileMethods;
import ilsp.phraseAligner.resources.Configuration;

import java.util.Vector;

public class PhraseAlignerTrainer 
{
	/**
	 * Source and target language pair, passed to Configuration in the constructor and to the
	 * PhraseAligner built in evaluate.
	 */
	private Language sLang;
	private Language tLang;
	/**
	 * Created in evaluate, and trainRun uses it, so trainRun only works after evaluate has loaded
	 * the corpus.
	 */
	private PhraseAligner phraseAligner;
	
	
	/**
	 * Highest accuracy seen in any run of either pass. It starts at 0.0, so a run scoring exactly
	 * 0.0 counts as a tie and is recorded.
	 */
	private double best=0.0;
	/**
	 * Iterations that reached the current best. A strictly higher score clears the list and an
	 * equal score appends, so the last element is the latest run at that score.
	 */
	private Vector<Integer> bestIterations = new Vector<Integer>();
	/**
	 * Wall-clock millis taken right after run 2 finishes; run 3 measures against it.
	 */
	private long start = 0;
	/**
	 * Seconds of one run, truncated by integer division; set only at run 3 and used for all later
	 * estimates.
	 */
	private long iterationDurationSec = 0;
	private long totalDurationMin = 0;
	private long remainingDurationMin = 0;
	
	//base path of the result log; progress is also written to "<logPath>.tmp"
	private String logPath;
	
	
	   /**
     * Parameters used for tuning that can improve phrase alignment performance: the value of
     * data/PhraseAligner/config.xml first, then its neighbours
     */
	boolean[] _1lexiconWithPartialTags = {true, false};
	/**
	 * Candidate order matters: getPosOfHigher keeps the earliest index on a tie, so the first
	 * value in each array wins equal scores.
	 */
	int[] _2lexiconLowSlEntries = {5, 3, 8};
	int[] _3similarityRequiredLength = {4, 3, 5};
	int[] _4similarityMatchPerc = {80, 70, 90};
	double[] _5distanceThreshold = {2.0, 1.5, 3.0};
	double[] _6extagSLSLNormSimThershold = {0.5, 0.4, 0.6};
	double[] _7SlSlExtagSimilarityThreshold = {0.5, 0.4, 0.6};
	double[] _8SlTlTagCorrLowEntriesThreshold = {0.1, 0.05, 0.15};
	double[] _9SlTlTagCorrHighEntriesThreshold = {0.2, 0.15, 0.3};
	
	
	/**
	 * getInstance is called for its effect on the configuration of the pair; the returned object
	 * is not kept. Printer output is switched off so the many runs do not flood the console.
	 */
	public PhraseAlignerTrainer(Language sLang, Language tLang) 
	{
		this.sLang=sLang;
		this.tLang=tLang;
		Configuration.getInstance(sLang, tLang);
		Printer.setInfo(false);
		Printer.setPrint(false);
	}
	
	public void setLogPath(String logPath)
	{
		this.logPath=logPath;
	}
	
	/**
	 * Loads sentences minId to maxId once and reuses that corpus for every run. Constants keeps
	 * the chosen values after it returns, and the final summary goes to logPath.
	 */
	public void evaluate(int minId, int maxId)
	{
		phraseAligner = new PhraseAligner(sLang, tLang);
		phraseAligner.loadParallelCorpus(minId,maxId);
				
		System.out.print("\n\n=======RESULTS======");
		
		// Sum of candidate counts: 2 + 8*3 = 26 runs per pass. Doubled for the two passes this
		// gives 52, which trainRun uses for progress and time estimates.
		int totalSize = _1lexiconWithPartialTags.length+_2lexiconLowSlEntries.length+_3similarityRequiredLength.length+_4similarityMatchPerc.length+
		_5distanceThreshold.length+_6extagSLSLNormSimThershold.length+_7SlSlExtagSimilarityThreshold.length+
		_8SlTlTagCorrLowEntriesThreshold.length+_9SlTlTagCorrHighEntriesThreshold.length;
		
		totalSize *= 2;
		
		Printer.disablePrintMode();
		System.out.print("\nCurrent Configuration contains: "+totalSize+" iterations");
		// Counts runs across both passes. It is incremented before each trainRun so the first run
		// is 1, which the timing checks in trainRun rely on.
		int iteration = 0;
		
		//lexiconWithPartialTags
		double[] results = new double[_1lexiconWithPartialTags.length];
		int pos = 0;
		for (int i = 0; i < _1lexiconWithPartialTags.length; i++) 
		{
			Constants.LEXICON_WITH_PARTIAL_TAGS = _1lexiconWithPartialTags[i];
			iteration++;
			results[i] = trainRun(totalSize, iteration);
		}
		// After the loop Constants holds the last candidate tried, not the best one, so it must be
		// reset to the winner before the next parameter is swept.
		pos = getPosOfHigher(results);
		// pos is -1 only for an empty candidate array; the loop then never ran and the catch
		// leaves the constant as it was.
		try 
		{
			Constants.LEXICON_WITH_PARTIAL_TAGS = _1lexiconWithPartialTags[pos];
		}
		catch (ArrayIndexOutOfBoundsException e) 
		{
			;
		}
		
		//lexiconLowSlEntries
		results = new double[_2lexiconLowSlEntries.length];
		for (int i = 0; i < _2lexiconLowSlEntries.length; i++) 
		{
			Constants.LEXICON_LOW_SL_ENTRIES = _2lexiconLowSlEntries[i];
			iteration++;
			results[i] = trainRun(totalSize, iteration);
		}
		pos = getPosOfHigher(results);
		try 
		{
			Constants.LEXICON_LOW_SL_ENTRIES = _2lexiconLowSlEntries[pos];
		}
		catch (ArrayIndexOutOfBoundsException e) 
		{
			;
		}
		
		//similarityRequiredLength
		results = new double[_3similarityRequiredLength.length];
		for (int i = 0; i < _3similarityRequiredLength.length; i++) 
		{
			iteration++;
			Constants.SIMILARITY_REQUIRED_LENGTH = _3similarityRequiredLength[i];
			results[i] = trainRun(totalSize, iteration);
		}
		pos = getPosOfHigher(results);
		try 
		{
			Constants.SIMILARITY_REQUIRED_LENGTH = _3similarityRequiredLength[pos];
		}
		catch (ArrayIndexOutOfBoundsException e) 
		{
			;
		}
		
		//similarityMatchPerc
		results = new double[_4similarityMatchPerc.length];
		for (int i = 0; i < _4similarityMatchPerc.length; i++) 
		{
			iteration++;
			Constants.SIMILARITY_MATCH_PERC = _4similarityMatchPerc[i];
			results[i] = trainRun(totalSize, iteration);
		}
		pos = getPosOfHigher(results);
		try 
		{
			Constants.SIMILARITY_MATCH_PERC = _4similarityMatchPerc[pos];
		}
		catch (ArrayIndexOutOfBoundsException e) 
		{
			;
		}
		
		//distanceThreshold
		results = new double[_5distanceThreshold.length];
		for (int i = 0; i < _5distanceThreshold.length; i++) 
		{
			iteration++;
			Constants.DISTANCE_THRESHOLD = _5distanceThreshold[i];
			results[i] = trainRun(totalSize, iteration);
		}
		pos = getPosOfHigher(results);
		try 
		{
			Constants.DISTANCE_THRESHOLD = _5distanceThreshold[pos];
		}
		catch (ArrayIndexOutOfBoundsException e) 
		{
			;
		}
		
		//extagSLSLNormSimThershold
		results = new double[_6extagSLSLNormSimThershold.length];
		for (int i = 0; i < _6extagSLSLNormSimThershold.length; i++) 
		{
			iteration++;
			Constants.EXTAG_SL_SL_NORM_SIM_THERSHOLD = _6extagSLSLNormSimThershold[i];
			results[i] = trainRun(totalSize, iteration);
		}
		pos = getPosOfHigher(results);
		try 
		{
			Constants.EXTAG_SL_SL_NORM_SIM_THERSHOLD = _6extagSLSLNormSimThershold[pos];
		}
		catch (ArrayIndexOutOfBoundsException e) 
		{
			;
		} 
		
		//slSlExtagSimilarityThreshold
		results = new double[_7SlSlExtagSimilarityThreshold.length];
		for (int i = 0; i < _7SlSlExtagSimilarityThreshold.length; i++) 
		{
			iteration++;
			Constants.SL_SL_EXTAG_SIMILARITY_THRESHOLD = _7SlSlExtagSimilarityThreshold[i];
			results[i] = trainRun(totalSize, iteration);
		}
		pos = getPosOfHigher(results);
		try 
		{
			Constants.SL_SL_EXTAG_SIMILARITY_THRESHOLD = _7SlSlExtagSimilarityThreshold[pos];
		}
		catch (ArrayIndexOutOfBoundsException e) 
		{
			;
		}
		//slTlTagCorrLowEntriesThreshold
		results = new double[_8SlTlTagCorrLowEntriesThreshold.length];
		for (int i = 0; i < _8SlTlTagCorrLowEntriesThreshold.length; i++) 
		{
			iteration++;
			Constants.SL_TL_TAG_CORR_LOW_ENTRIES_THRESHOLD = _8SlTlTagCorrLowEntriesThreshold[i];
			results[i] = trainRun(totalSize, iteration);
		}
		pos = getPosOfHigher(results);
		try 
		{
			Constants.SL_TL_TAG_CORR_LOW_ENTRIES_THRESHOLD = _8SlTlTagCorrLowEntriesThreshold[pos]; 
		}
		catch (ArrayIndexOutOfBoundsException e) 
		{
			;
		}
		//slTlTagCorrHighEntriesThreshold
		results = new double[_9SlTlTagCorrHighEntriesThreshold.length];
		for (int i = 0; i < _9SlTlTagCorrHighEntriesThreshold.length; i++) 
		{
			iteration++;
			Constants.SL_TL_TAG_CORR_HIGH_ENTRIES_THRESHOLD = _9SlTlTagCorrHighEntriesThreshold[i];
			results[i] = trainRun(totalSize, iteration);
		}
		pos = getPosOfHigher(results);
		try 
		{
			Constants.SL_TL_TAG_CORR_HIGH_ENTRIES_THRESHOLD = _9SlTlTagCorrHighEntriesThreshold[pos];
		}
		catch (ArrayIndexOutOfBoundsException e) 
		{
			;
		}
		
		
		
		
		
		
		
		
		
		//second pass over all parameters, starting from the values chosen above
		//lexiconWithPartialTags
		results = new double[_1lexiconWithPartialTags.length];
		// Second pass: every other parameter now sits at its first-pass winner, so a value chosen
		// early can change once later parameters have moved. Iterations continue from 27 to 52.
		for (int i = 0; i < _1lexiconWithPartialTags.length; i++) 
		{
			Constants.LEXICON_WITH_PARTIAL_TAGS = _1lexiconWithPartialTags[i];
			iteration++;
			results[i] = trainRun(totalSize, iteration);
		}
		pos = getPosOfHigher(results);
		try 
		{
			Constants.LEXICON_WITH_PARTIAL_TAGS = _1lexiconWithPartialTags[pos];
		}
		catch (ArrayIndexOutOfBoundsException e) 
		{
			;
		}
		
		//lexiconLowSlEntries
		results = new double[_2lexiconLowSlEntries.length];
		for (int i = 0; i < _2lexiconLowSlEntries.length; i++) 
		{
			Constants.LEXICON_LOW_SL_ENTRIES = _2lexiconLowSlEntries[i];
			iteration++;
			results[i] = trainRun(totalSize, iteration);
		}
		pos = getPosOfHigher(results);
		try 
		{
			Constants.LEXICON_LOW_SL_ENTRIES = _2lexiconLowSlEntries[pos];
		}
		catch (ArrayIndexOutOfBoundsException e) 
		{
			;
		}
		
		//similarityRequiredLength
		results = new double[_3similarityRequiredLength.length];
		for (int i = 0; i < _3similarityRequiredLength.length; i++) 
		{
			iteration++;
			Constants.SIMILARITY_REQUIRED_LENGTH = _3similarityRequiredLength[i];
			results[i] = trainRun(totalSize, iteration);
		}
		pos = getPosOfHigher(results);
		try 
		{
			Constants.SIMILARITY_REQUIRED_LENGTH = _3similarityRequiredLength[pos];
		}
		catch (ArrayIndexOutOfBoundsException e) 
		{
			;
		}
		
		//similarityMatchPerc
		results = new double[_4similarityMatchPerc.length];
		for (int i = 0; i < _4similarityMatchPerc.length; i++) 
		{
			iteration++;
			Constants.SIMILARITY_MATCH_PERC = _4similarityMatchPerc[i];
			results[i] = trainRun(totalSize, iteration);
		}
		pos = getPosOfHigher(results);
		try 
		{
			Constants.SIMILARITY_MATCH_PERC = _4similarityMatchPerc[pos];
		}
		catch (ArrayIndexOutOfBoundsException e) 
		{
			;
		}
		
		//distanceThreshold
		results = new double[_5distanceThreshold.length];
		for (int i = 0; i < _5distanceThreshold.length; i++) 
		{
			iteration++;
			Constants.DISTANCE_THRESHOLD = _5distanceThreshold[i];
			results[i] = trainRun(totalSize, iteration);
		}
		pos = getPosOfHigher(results);
		try 
		{
			Constants.DISTANCE_THRESHOLD = _5distanceThreshold[pos];
		}
		catch (ArrayIndexOutOfBoundsException e) 
		{
			;
		}
		
		//extagSLSLNormSimThershold
		results = new double[_6extagSLSLNormSimThershold.length];
		for (int i = 0; i < _6extagSLSLNormSimThershold.length; i++) 
		{
			iteration++;
			Constants.EXTAG_SL_SL_NORM_SIM_THERSHOLD = _6extagSLSLNormSimThershold[i];
			results[i] = trainRun(totalSize, iteration);
		}
		pos = getPosOfHigher(results);
		try 
		{
			Constants.EXTAG_SL_SL_NORM_SIM_THERSHOLD = _6extagSLSLNormSimThershold[pos];
		}
		catch (ArrayIndexOutOfBoundsException e) 
		{
			;
		} 
		
		//slSlExtagSimilarityThreshold
		results = new double[_7SlSlExtagSimilarityThreshold.length];
		for (int i = 0; i < _7SlSlExtagSimilarityThreshold.length; i++) 
		{
			iteration++;
			Constants.SL_SL_EXTAG_SIMILARITY_THRESHOLD = _7SlSlExtagSimilarityThreshold[i];
			results[i] = trainRun(totalSize, iteration);
		}
		pos = getPosOfHigher(results);
		try 
		{
			Constants.SL_SL_EXTAG_SIMILARITY_THRESHOLD = _7SlSlExtagSimilarityThreshold[pos];
		}
		catch (ArrayIndexOutOfBoundsException e) 
		{
			;
		}
		//slTlTagCorrLowEntriesThreshold
		results = new double[_8SlTlTagCorrLowEntriesThreshold.length];
		for (int i = 0; i < _8SlTlTagCorrLowEntriesThreshold.length; i++) 
		{
			iteration++;
			Constants.SL_TL_TAG_CORR_LOW_ENTRIES_THRESHOLD = _8SlTlTagCorrLowEntriesThreshold[i];
			results[i] = trainRun(totalSize, iteration);
		}
		pos = getPosOfHigher(results);
		try 
		{
			Constants.SL_TL_TAG_CORR_LOW_ENTRIES_THRESHOLD = _8SlTlTagCorrLowEntriesThreshold[pos]; 
		}
		catch (ArrayIndexOutOfBoundsException e) 
		{
			;
		}
		//slTlTagCorrHighEntriesThreshold
		results = new double[_9SlTlTagCorrHighEntriesThreshold.length];
		for (int i = 0; i < _9SlTlTagCorrHighEntriesThreshold.length; i++) 
		{
			iteration++;
			Constants.SL_TL_TAG_CORR_HIGH_ENTRIES_THRESHOLD = _9SlTlTagCorrHighEntriesThreshold[i];
			results[i] = trainRun(totalSize, iteration);
		}
		pos = getPosOfHigher(results);
		try 
		{
			Constants.SL_TL_TAG_CORR_HIGH_ENTRIES_THRESHOLD = _9SlTlTagCorrHighEntriesThreshold[pos];
		}
		catch (ArrayIndexOutOfBoundsException e) 
		{
			;
		}
		
		// lastElement is the latest iteration that scored the best accuracy; toString reports the
		// Constants left in place by the second pass.
		String str = this.toString()+"\n\nThe Best Result is:: "+best+" @ Iteration:: "+bestIterations.lastElement(); 
		str+="\nOther Best Iterations:: "+bestIterations.toString();
		System.out.print(str);
		// The final summary goes to logPath itself, while per-run progress went to logPath plus
		// ".tmp".
		FileMethods.saveToFile(logPath, str);
	}
	
	/**
	 * Reports the live static Constants values rather than this trainer's candidate arrays, so it
	 * reflects whatever setting is in force at the moment of the call.
	 */
	@Override
	public String toString()
	{
		String string = "";
		string += "\n_1lexiconWithPartialTags == "+Constants.LEXICON_WITH_PARTIAL_TAGS;
		string += "\n_2lexiconLowSlEntries == "+Constants.LEXICON_LOW_SL_ENTRIES;
		string += "\n_3similarityRequiredLength == "+Constants.SIMILARITY_REQUIRED_LENGTH;
		string += "\n_4similarityMatchPerc == "+Constants.SIMILARITY_MATCH_PERC;
		string += "\n_5distanceThreshold == "+Constants.DISTANCE_THRESHOLD;
		string += "\n_6extagSLSLNormSimThershold == "+Constants.EXTAG_SL_SL_NORM_SIM_THERSHOLD;
		string += "\n_7SlSlExtagSimilarityThreshold  == "+Constants.SL_SL_EXTAG_SIMILARITY_THRESHOLD;
		string += "\n_9SlTlTagCorrLowEntriesThreshold == "+Constants.SL_TL_TAG_CORR_LOW_ENTRIES_THRESHOLD;
		string += "\n_10SlTlTagCorrHighEntriesThreshold == "+Constants.SL_TL_TAG_CORR_HIGH_ENTRIES_THRESHOLD;
		return string;
	}
	
	/**
	 * Returns the index of the first maximum, comparing with strict >; for example {0.7, 0.9, 0.9}
	 * gives 1. An empty array returns -1, which the callers meet as an out-of-bounds index and
	 * catch.
	 */
	private int getPosOfHigher(double[] best)
	{
		if(best.length==0)
			return -1;
		
		int posWithMaxValue = 0;
		for(int i = 0;i < best.length; i++)
		{
			if(best[i] > best[posWithMaxValue])
			{
				posWithMaxValue = i;
			}
		}
		return posWithMaxValue;
	}
	
	/**
	 * Runs the model under the current Constants, scores it, updates the best score and tie list,
	 * and writes the running best with the current settings to the .tmp log. It returns the
	 * accuracy for the caller's results array.
	 */
	private double trainRun(int numIterations, int currentIter)
	{
		phraseAligner.runModel(false);
		double accuracy = phraseAligner.getAccuracyOfAll();
		
		// Timing skips run 1 and measures run 3 alone: start is taken after run 2 finishes and
		// read after run 3 finishes.
		if(currentIter == 2)
		{
			start = System.currentTimeMillis();
		}
		else if(currentIter == 3)
		{
			iterationDurationSec = (System.currentTimeMillis() - start) / 1000;
			// Example: a 90-second run with 52 iterations gives 90*52/60 = 78 minutes.
			totalDurationMin = ((iterationDurationSec * numIterations) / (60));
		}
		
		if(currentIter >= 3)
		{
			// At run 3 of 52 this is 49 remaining runs * 90 s / 60 = 73 minutes, truncated; the
			// value is printed on the second line below.
			int remainIterations = numIterations - currentIter;
			remainingDurationMin = ((remainIterations * iterationDurationSec) / (60));
			System.out.print("\nEstimated duration of training:" + totalDurationMin + " min(s)");
			System.out.print("\nEstimated elapsed time:" + remainingDurationMin + " min(s)");
		}
		
		if(accuracy > best)
		{
			best = accuracy;
			bestIterations.clear();
			bestIterations.add(currentIter);
		}
		else if(accuracy == best)
		{
			bestIterations.add(currentIter);
		}
		// Overwrites the .tmp file after every run, so a run stopped midway still leaves the best
		// score so far and the settings of the latest run.
		FileMethods.saveToFile(logPath+".tmp", "Best Until Now: "+best+"\n"+toString());
		System.out.print("\n\nRESULT: "+currentIter+" of total Iterations "+numIterations);
		System.out.print(" Result=="+accuracy);
		
		return accuracy;
	}

	/**
	 * Prints the expected arguments and exits with status 0, so every failed check in main ends
	 * the program here.
	 */
	private static void usage()
	{
		System.out.println("\nUsage: phraseAlignerTrainer -lang <language> -sent <sentences> -log <path> ");
		System.out.println("where language :");
		System.out.println("\t[lang1]-[lang2]    Retrieves the language pair of \"lang1\" and \"lang2\"");
		System.out.println("where sentences :");
		System.out.println("\t[value1]-[value2]  Retrieves all sentences with id: \"value1\" - \"value2\" with (\"value1\">0 && \"value2\">0 && \"value1\"<=\"value2\")");
		System.out.println("where path :");
		System.out.println("\t  \t\t\t\t The path of log file");
		System.out.println("\nExample: phraseAligner -lang DE-EN -sent 1-100 -log c:\\log.xml");
		
		System.exit(0);
	}
	
	/**
	 * Expects exactly -lang XX-YY -sent A-B -log PATH, with flags matched case-insensitively. For
	 * example, -lang DE-EN -sent 1-100 -log out.txt trains on sentences 1 to 100 of the de-en
	 * pair.
	 */
	public static void main(String[] args) 
	{
		
		// usage exits, so the args indexing below only runs with six arguments.
		if(args.length != 6)
		{
			usage();
		}
		String langArg 	= args[0];
		String language = args[1];
		String sentArg 	= args[2];
		String sentences = args[3];
		String logArg = args[4];
		String logPath = args[5];
		
		if(!langArg.equalsIgnoreCase("-lang"))
		{
			usage();
		}
		
		String[] langs = language.toLowerCase().split("-");
		if (langs.length != 2)
		{
			usage();
		}
		
		Language sLang = Language.fromShortForm(langs[0].toLowerCase());
		Language tLang = Language.fromShortForm(langs[1].toLowerCase());
		
		if(!sentArg.equalsIgnoreCase("-sent"))
		{
			usage();
		}
		
		int minId = 0;
		int maxId = 0;
		// A leading minus yields an extra empty piece; for example "-5-10" splits into three and
		// is rejected here.
		String[] splitSent = sentences.split("-");
		if(splitSent.length != 2)
		{
			usage();
		}
		try
		{
			minId = Integer.parseInt(splitSent[0]);
			maxId = Integer.parseInt(splitSent[1]);
		}
		catch (NumberFormatException e)
		{
			usage();
		}
		
		// Ids must be positive and ordered; an equal pair such as 7-7 is allowed and selects a
		// single sentence id.
		if(minId <=0 || maxId <= 0 || minId > maxId)
		{
			usage();
		}
		
		if(!logArg.equalsIgnoreCase("-log"))
		{
			usage();
		}
		
		// setLogPath must come before evaluate, which writes to logPath and logPath.tmp.
		PhraseAlignerTrainer phraseAlignerTrainer = new PhraseAlignerTrainer(sLang, tLang);
		phraseAlignerTrainer.setLogPath(logPath);
		phraseAlignerTrainer.evaluate(minId,maxId);
	}
}
