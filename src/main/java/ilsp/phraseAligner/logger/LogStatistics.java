/*
 * Counts alignment outcomes per aligner phase, separately for phrases and for words, and renders
 * the counts as fixed-width accuracy and coverage tables. Each setPhrase or setWord call takes a
 * Code and a log string whose first "@"-separated field names the phase. The outcome is counted in
 * that table's overall counter and, when the phase is known, in the phase's own counter. The add
 * method merges instances by summing every counter field by field. Phase coverage is a share of
 * the same table's overall counter, so overall must keep being updated together with the phase
 * counters.
 */
package ilsp.phraseAligner.logger;

import ilsp.phraseAligner.core.pair.Pair;
import ilsp.phraseAligner.logger.Logger.Code;

import java.util.Locale;
import java.util.Vector;

public class LogStatistics {
	
	/**
	 * Phrase-level counters, filled by setPhrase and read by toPhraseCoverage, getAccuracy and
	 * toString.
	 */
	private PhraseTypeLog phrase;
	/**
	 * Word-level counters, filled only by setWord and shown only in the second table of toString.
	 */
	private WordTypeLog words;
	
	public LogStatistics(){
		this.phrase = new PhraseTypeLog();
		this.words = new WordTypeLog();
	}
	
	/**
	 * Sums both of otherLogStat's tables into this one and leaves otherLogStat unchanged, so
	 * per-sentence statistics can be added into a corpus total.
	 */
	public void add(LogStatistics otherLogStat){
		phrase.add(otherLogStat.phrase);
		words.add(otherLogStat.words);
	}
	
	/**
	 * The outcome is counted once in the phrase overall counter and once in the counter of the
	 * phase named before the first "@" in log; an unknown phase or code ends the JVM.
	 */
	public void setPhrase(Code alignmentCode ,String log){
		phrase.set(alignmentCode, log);
	}
	
	/**
	 * Same as setPhrase for the word table, except that the no-log-info phase is counted in
	 * overall only.
	 */
	public void setWord(Code alignmentCode ,String log){
		words.set(alignmentCode, log);
	}
	
	
	/**
	 * The order is Dictionary, Tag, Neighborhood, and callers index the vector by that order; the
	 * overall and unaligned counters are left out. With no counted outcomes the overall total is
	 * zero, so each entry is NaN (0.0/0).
	 */
	public Vector<Double> toPhraseCoverage(){
		Vector<Double> retVector = new  Vector<Double>();
		
		retVector.add( phrase.wordPhase.coverage() );
		retVector.add( phrase.tagPhase.coverage() );
		retVector.add( phrase.neighPhase.coverage() );
		
		return retVector;
	}
	
	/**
	 * Percentage in the range 0 to 100 from the phrase overall counter; skips are ignored, and the
	 * result is NaN if nothing else was counted.
	 */
	public double getAccuracy(){
		return phrase.overall.accuracy();
	}
	
	public String toString(){
		StringBuffer buffer = new StringBuffer();
		buffer.append( phrase.toStringBuffer() );
		buffer.append( words.toStringBuffer() );
		return buffer.toString();
	}
	
	
	/**
	 * Holds one overall counter, three per-step counters and one counter for entries logged
	 * without phase info.
	 */
	private class PhraseTypeLog{
		
		private CodeLog overall;
		private CodeLog wordPhase;
		private CodeLog tagPhase;
		private CodeLog neighPhase;
		private CodeLog noPhase; 
		
		public PhraseTypeLog(){
			overall = new CodeLog("PHRASE OVERALL");
			wordPhase = new CodeLog("Step 1: Dictionary ");
			tagPhase = new CodeLog("Step 2: Tag ");
			neighPhase = new CodeLog("Step 3: Neighborhood");
			noPhase = new CodeLog("Unaligned");
		}
		
		public void add(PhraseTypeLog otherPhraseLog){
			overall.add(otherPhraseLog.overall);
			wordPhase.add(otherPhraseLog.wordPhase);
			tagPhase.add(otherPhraseLog.tagPhase);
			neighPhase.add(otherPhraseLog.neighPhase);
			noPhase.add( otherPhraseLog.noPhase );
		}
		
		/**
		 * For log "A@B", split gives ["A","B"] and only "A" picks the counter; a log with no "@"
		 * is matched whole.
		 */
		public void set(Code alignmentCode ,String log){
			String[] logs = log.split("@");
			// Counted before the phase is checked, so overall always includes every accepted
			// entry, including unaligned ones.
			overall.set(alignmentCode);
			
			if ( Logger.Phase.PHASE_LEX_ALINGER.equals(logs[0]) ) {
				wordPhase.set(alignmentCode);
			}else if (  Logger.Phase.PHASE_TAG_ALINGER.equals(logs[0]) ) {
				tagPhase.set(alignmentCode);
			} else if ( Logger.Phase.PHASE_NEIGH_ALINGER.equals(logs[0]) ) {
				neighPhase.set(alignmentCode);
			}
			else if ( Logger.Phase.PHASE_NO_LOG_INFO.equals(logs[0]) ) {
				noPhase.set(alignmentCode);
			}
			
			else{
				// Diagnostics go to standard output, followed by the current Pair singleton's
				// alignment map to help locate the entry.
				System.out.print("\nERROR @ log @ PHASE");
				System.out.print("\nTHERE IS NOT PHASE: ["+logs[0]+ "]");
				System.out.print( Pair.getInstance().getAlignMap().toString() );
				// Ends the whole JVM with status 0, so the caller never gets control back and a
				// failed run cannot be told from a success by its exit status.
				System.exit(0);
			}
		}
		
		/**
		 * Builds five boxes side by side: a name row, a three-line box header, one row of
		 * accuracy/coverage cells and a closing border. Each box part is right-padded by WHITES
		 * spaces to separate the columns.
		 */
		public StringBuffer toStringBuffer(){
			StringBuffer buffer = new StringBuffer();
			final int WHITES = 3;
			
			String firstLineGUI = " ___________________________________ ";
			String secondLineGUI = "|     Accuracy    |     Coverage    |";
			String thirdLineGUI = "|-----------------|-----------------|";
			String lastLineGUI = "|-----------------------------------|";
			
			// Each border is 37 characters wide, so after this padding every box part is 40
			// characters wide.
			firstLineGUI = String.format("%-"+(firstLineGUI.length()+WHITES)+"s", firstLineGUI);
			secondLineGUI = String.format("%-"+(secondLineGUI.length()+WHITES)+"s", secondLineGUI);
			thirdLineGUI = String.format("%-"+(thirdLineGUI.length()+WHITES)+"s", thirdLineGUI);
			lastLineGUI = String.format("%-"+(lastLineGUI.length()+WHITES)+"s", lastLineGUI);
			
			buffer.append("\n======================================================================================================================================================================");
			// The formulas printed here are a summary only; the exact counter sums are in
			// CodeLog.accuracy and CodeLog.coverage.
			buffer.append("\nAccuracy:: (Correct assignments)/(Assignments)\nCoverage:: (Assignments)/(Total Assignments)\n\n");
			
			buffer.append(String.format("%-"+(firstLineGUI.length()+WHITES)+"s", overall.phaseName));
			buffer.append(String.format("%-"+(firstLineGUI.length()+WHITES)+"s", wordPhase.phaseName));
			buffer.append(String.format("%-"+(firstLineGUI.length()+WHITES)+"s", tagPhase.phaseName));
			buffer.append(String.format("%-"+(firstLineGUI.length()+WHITES)+"s", neighPhase.phaseName));
			buffer.append(String.format("%-"+(firstLineGUI.length()+WHITES)+"s", noPhase.phaseName));
			
			buffer.append( "\n"+firstLineGUI+ firstLineGUI + firstLineGUI+ firstLineGUI+ firstLineGUI );
			buffer.append( "\n"+secondLineGUI+ secondLineGUI + secondLineGUI+ secondLineGUI+ secondLineGUI );
			buffer.append( "\n"+thirdLineGUI+ thirdLineGUI + thirdLineGUI+ thirdLineGUI+ thirdLineGUI );
			
			
			buffer.append("\n");
			// half = 40/2 - 2 = 18; an accuracy cell and a coverage cell of 18 each, plus the
			// 4-wide closing bar, add up to the 40-character box width. A cell text longer than 17
			// characters is not cut, so it shifts the rest of the row.
			final int half = firstLineGUI.length()/2 -2;
			buffer.append(String.format("%-"+half+"s", "|"+overall.toStringAccuracy() ) );
			buffer.append(String.format("%-"+half+"s", "|"+overall.toStringCoverage() ) );
			
			
			buffer.append(String.format("%-4s", "|") );
			
			buffer.append(String.format("%-"+half+"s", "|"+wordPhase.toStringAccuracy() ) );
			buffer.append(String.format("%-"+half+"s", "|"+wordPhase.toStringCoverage() ) );
			
			
			buffer.append(String.format("%-4s", "|") );
			
			buffer.append(String.format("%-"+half+"s", "|"+tagPhase.toStringAccuracy() ) );
			buffer.append(String.format("%-"+half+"s", "|"+tagPhase.toStringCoverage() ) );
			
			
			buffer.append(String.format("%-4s", "|") );
			
			buffer.append(String.format("%-"+half+"s", "|"+neighPhase.toStringAccuracy() ) );
			buffer.append(String.format("%-"+half+"s", "|"+neighPhase.toStringCoverage() ) );
			
			
			buffer.append(String.format("%-4s", "|") );
			
			
			buffer.append(String.format("%-"+half+"s", "|"+noPhase.toStringAccuracy() ) );
			buffer.append(String.format("%-"+half+"s", "|"+noPhase.toStringCoverage() ) );
			
			
			buffer.append(String.format("%-4s", "|") );
			
			
			buffer.append( "\n"+lastLineGUI+ lastLineGUI + lastLineGUI+ lastLineGUI+lastLineGUI );
			
			buffer.append("\n");
			return buffer;
		}

		
		/**
		 * Counts outcomes by Code for one phase; skip is tallied but never used in accuracy or
		 * coverage.
		 */
		private class CodeLog{
			private String phaseName;
			private int correct;
			private int error;
			private int noAlignmentError;
			private int noAlignment;
			private int skip;
			
			public CodeLog(String phaseName){
				correct=0;
				error=0;
				noAlignmentError = 0;
				noAlignment=0;
				skip=0;
				this.phaseName= phaseName;
			}
			
			public void add(CodeLog otherCodeLog){
				correct+= otherCodeLog.correct;
				error+= otherCodeLog.error;
				noAlignmentError += otherCodeLog.noAlignmentError;
				noAlignment+= otherCodeLog.noAlignment;
				skip+= otherCodeLog.skip;
			}
			
			
			/**
			 * Each call adds one to exactly one counter; a Code not listed here prints an error
			 * and ends the JVM.
			 */
			public void set(Code alignmentCode){
				if (alignmentCode == Code.CODE_CORRECT) {
					correct++;
				}else if (alignmentCode == Code.CODE_ERROR) {
					error++;
				}else if (alignmentCode == Code.CODE_NO_ALIGNMENT) {
					noAlignment++;
				}
				else if (alignmentCode == Code.CODE_NO_ALIGNMENT_ERROR) {
					noAlignmentError++;
				}
				else if (alignmentCode == Code.CODE_SKIP) {
					skip++;
				}
				else {
					System.out.print("\nERROR LogStatistics@CodeLog@Set() ");
					System.exit(0);
				}
			}
			
			/**
			 * A correct non-alignment counts as correct and a wrong non-alignment as an error.
			 * Example: correct 6, error 2, noAlignment 1, noAlignmentError 1 gives 7/10*100 =
			 * 70.0.
			 */
			public double accuracy(){
				
				int localCorrect = this.correct + this.noAlignment;
				int localTotal = this.correct + this.error + this.noAlignment + this.noAlignmentError; 
				
				double accuracy = (double)localCorrect/localTotal *100;
				return accuracy;
			}
			
			/**
			 * Same sums as accuracy, shown as "7/10=70.00%"; Locale.US keeps the decimal point
			 * independent of the default locale, and a zero total prints NaN.
			 */
			public String toStringAccuracy(){
				
				int localCorrect = this.correct + this.noAlignment;
				int localTotal = this.correct + this.error + this.noAlignment + this.noAlignmentError; 
				
				double accuracy = (double)localCorrect/localTotal *100;
				String accuracyString = String.format(Locale.US, "%.2f", accuracy);
				
				return localCorrect+"/"+localTotal+"="+accuracyString+ "%";
			}
			
			/**
			 * The numerator counts only the entries this phase assigned, while the denominator is
			 * the owning table's overall total, reached through PhraseTypeLog.this. Example:
			 * overall total 10 and this phase with correct 4, error 1, noAlignmentError 0 gives
			 * 5/10*100 = 50.0.
			 */
			public double coverage(){
				int localCorrect = this.correct + this.error + this.noAlignmentError;
				int total = PhraseTypeLog.this.overall.correct + PhraseTypeLog.this.overall.error 
							+ PhraseTypeLog.this.overall.noAlignment + PhraseTypeLog.this.overall.noAlignmentError; 
				
				double recall = (double)localCorrect/total *100;
				return recall;
			}
			
			
			/**
			 * Same sums as coverage, shown as "5/10=50.00%".
			 */
			public String toStringCoverage(){
				int localCorrect = this.correct + this.error + this.noAlignmentError;
				int total = PhraseTypeLog.this.overall.correct + PhraseTypeLog.this.overall.error 
							+ PhraseTypeLog.this.overall.noAlignment + PhraseTypeLog.this.overall.noAlignmentError;
				double recall = (double)localCorrect/total *100;
				String recallString = String.format(Locale.US, "%.2f", recall);
				
				return localCorrect+"/"+total+"="+recallString+  "%";
			}
			
			
			/**
			 * Raw counter dump for debugging; the tables do not use it.
			 */
			public String toString(){
				String retString = "\nCorrect==" + correct ;
				retString += "\nerror==" + error;
				retString += "\nnoAlignmentError=="+noAlignmentError;
				retString += "\nnoAlignment==" + noAlignment;
				retString += "\nskip==" + skip;
				return retString;
			}
		}
	}
	
	
	/**
	 * Mirrors PhraseTypeLog for words, but has no unaligned counter and no numeric accuracy or
	 * coverage getters.
	 */
	private class WordTypeLog{
		
		private CodeLog overall;
		private CodeLog wordPhase;
		private CodeLog tagPhase;
		private CodeLog neighPhase;
		
		public WordTypeLog(){
			overall = new CodeLog("WORD OVERALL");
			wordPhase = new CodeLog("Step 1: Dictionary ");
			tagPhase = new CodeLog("Step 2: Tag ");
			neighPhase = new CodeLog("Step 3: Neighborhood");
		}
		
		public void add(WordTypeLog otherPhraseLog){
			overall.add(otherPhraseLog.overall);
			wordPhase.add(otherPhraseLog.wordPhase);
			tagPhase.add(otherPhraseLog.tagPhase);
			neighPhase.add( otherPhraseLog.neighPhase);
		}
		
		
		/**
		 * Phase names are parsed as in PhraseTypeLog.set.
		 */
		public void set(Code alignmentCode ,String log){
			String[] logs = log.split("@");
			overall.set(alignmentCode);
			
			if ( Logger.Phase.PHASE_LEX_ALINGER.equals(logs[0]) ) {
				wordPhase.set(alignmentCode);
			}else if (  Logger.Phase.PHASE_TAG_ALINGER.equals(logs[0]) ) {
				tagPhase.set(alignmentCode);
			} else if ( Logger.Phase.PHASE_NEIGH_ALINGER.equals(logs[0]) ) {
				neighPhase.set(alignmentCode);
			}
			else if ( Logger.Phase.PHASE_NO_LOG_INFO.equals(logs[0]) ) {
				// Returns after only the overall counter has been updated at the top of this
				// method, so such word entries raise overall totals but appear in no step column.
				return;
			}
			else{
				System.out.print("\nERROR @ log @ PHASE");
				System.out.print("\nTHERE IS NOT PHASE: ["+logs[0]+ "]");
				System.out.print( Pair.getInstance().getAlignMap().toString() );
				System.exit(0);
			}
		}
				
		
		/**
		 * Same layout as the phrase table with four boxes instead of five, no formula legend, and
		 * a trailing blank line.
		 */
		public StringBuffer toStringBuffer(){
			StringBuffer buffer = new StringBuffer();
			final int WHITES = 3;
			
			String firstLineGUI = " ___________________________________ ";
			String secondLineGUI = "|     Accuracy    |     Coverage    |";
			String thirdLineGUI = "|-----------------|-----------------|";
			String lastLineGUI = "|-----------------------------------|";
			
			firstLineGUI = String.format("%-"+(firstLineGUI.length()+WHITES)+"s", firstLineGUI);
			secondLineGUI = String.format("%-"+(secondLineGUI.length()+WHITES)+"s", secondLineGUI);
			thirdLineGUI = String.format("%-"+(thirdLineGUI.length()+WHITES)+"s", thirdLineGUI);
			lastLineGUI = String.format("%-"+(lastLineGUI.length()+WHITES)+"s", lastLineGUI);
			
			buffer.append("\n");			
			
			buffer.append(String.format("%-"+(firstLineGUI.length()+WHITES)+"s", overall.phaseName));
			buffer.append(String.format("%-"+(firstLineGUI.length()+WHITES)+"s", wordPhase.phaseName));
			buffer.append(String.format("%-"+(firstLineGUI.length()+WHITES)+"s", tagPhase.phaseName));
			buffer.append(String.format("%-"+(firstLineGUI.length()+WHITES)+"s", neighPhase.phaseName));
			
			buffer.append( "\n"+firstLineGUI+ firstLineGUI + firstLineGUI+ firstLineGUI );
			buffer.append( "\n"+secondLineGUI+ secondLineGUI + secondLineGUI+ secondLineGUI );
			buffer.append( "\n"+thirdLineGUI+ thirdLineGUI + thirdLineGUI+ thirdLineGUI );
			
			
			buffer.append("\n");
			
			// Also 18 here: 40/2 - 2, with two cells plus the 4-wide bar making 40.
			final int half = firstLineGUI.length()/2 -2;
			buffer.append(String.format("%-"+half+"s", "|"+overall.toStringAccuracy() ) );
			buffer.append(String.format("%-"+half+"s", "|"+overall.toStringCoverage() ) );
			
			
			buffer.append(String.format("%-4s", "|") );
			
			buffer.append(String.format("%-"+half+"s", "|"+wordPhase.toStringAccuracy() ) );
			buffer.append(String.format("%-"+half+"s", "|"+wordPhase.toStringCoverage() ) );
			
			
			buffer.append(String.format("%-4s", "|") );
			
			buffer.append(String.format("%-"+half+"s", "|"+tagPhase.toStringAccuracy() ) );
			buffer.append(String.format("%-"+half+"s", "|"+tagPhase.toStringCoverage() ) );
			
			
			buffer.append(String.format("%-4s", "|") );
			
			buffer.append(String.format("%-"+half+"s", "|"+neighPhase.toStringAccuracy() ) );
			buffer.append(String.format("%-"+half+"s", "|"+neighPhase.toStringCoverage() ) );
			
			
			buffer.append(String.format("%-4s", "|") );
			
			buffer.append( "\n"+lastLineGUI+ lastLineGUI + lastLineGUI+ lastLineGUI  );
			
			buffer.append("\n\n");
			return buffer;
		}
		

		
		/**
		 * Same counters and set rules as the phrase CodeLog, but its accuracy and coverage
		 * formulas differ.
		 */
		private class CodeLog{
			private String phaseName;
			private int correct;
			private int error;
			private int noAlignmentError;
			private int noAlignment;
			private int skip;
			
			public CodeLog(String phaseName){
				correct=0;
				error=0;
				noAlignmentError = 0;
				noAlignment=0;
				skip=0;
				this.phaseName= phaseName;
			}
			
			public void add(CodeLog otherCodeLog){
				correct+= otherCodeLog.correct;
				error+= otherCodeLog.error;
				noAlignmentError += otherCodeLog.noAlignmentError;
				noAlignment+= otherCodeLog.noAlignment;
				skip+= otherCodeLog.skip;
			}
			
			
			public void set(Code alignmentCode){
				if (alignmentCode == Code.CODE_CORRECT) {
					correct++;
				}else if (alignmentCode == Code.CODE_ERROR) {
					error++;
				}else if (alignmentCode == Code.CODE_NO_ALIGNMENT) {
					noAlignment++;
				}
				else if (alignmentCode == Code.CODE_NO_ALIGNMENT_ERROR) {
					noAlignmentError++;
				}
				else if (alignmentCode == Code.CODE_SKIP) {
					skip++;
				}
				else {
					System.out.print("\nERROR LogStatistics@CodeLog@Set() ");
					System.exit(0);
				}
			}
			
			
			/**
			 * Unlike the phrase version, noAlignment and noAlignmentError are ignored here.
			 * Example: correct 3, error 1 gives "3/4=75.00%"; with both zero it gives "0/0=NaN%".
			 */
			public String toStringAccuracy(){
				int localCorrect = this.correct;
				int localTotal = this.correct + this.error; 
				double accuracy = (double)localCorrect/localTotal *100;
				String accuracyString = String.format(Locale.US, "%.2f", accuracy);
				return localCorrect+"/"+localTotal+"="+accuracyString+ "%";
			}
			
			
			/**
			 * The numerator leaves out noAlignmentError, but the denominator still takes all four
			 * outcome counters of the owning word table's overall. Example: overall 6+2+1+1 = 10
			 * and this phase with correct 3, error 1 gives "4/10=40.00%".
			 */
			public String toStringCoverage(){
				int localCorrect = this.correct + this.error;
				int localSum = WordTypeLog.this.overall.correct + WordTypeLog.this.overall.error
						+ WordTypeLog.this.overall.noAlignment + WordTypeLog.this.overall.noAlignmentError;
				
				double percentage = (double)localCorrect/localSum *100;
				String percentageString = String.format(Locale.US, "%.2f", percentage);
				
				return localCorrect+"/"+localSum+"="+percentageString+ "%";
			}
			
			
			/**
			 * Raw counter dump for debugging, in the same format as the phrase CodeLog.toString.
			 */
			public String toString(){
				StringBuffer buffer = new StringBuffer();
				
				buffer.append( "\nCorrect==" + correct );
				buffer.append( "\nerror==" + error );
				buffer.append( "\nnoAlignmentError=="+noAlignmentError );
				buffer.append( "\nnoAlignment==" + noAlignment );
				buffer.append("\nskip==" + skip);
				
				return buffer.toString();
			}
		}
	}
}
