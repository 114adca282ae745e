/*
 * Drives a console dialogue as a state machine. Each State's process consumes one trimmed input
 * line and moves the shared static currentState, and main prints the prompt of whatever state
 * results. The states share static fields: the language pair, the sentence and word currently
 * being entered, and the lists of collected translation and sentence pairs. Empty input at SL_SENT
 * moves everything collected into a new user profile on the session before translating. The usual
 * path runs SL, TL, SL_SENT, then optionally TL_SENT, SL_WORD, TL_WORD and FIXED back to SL_SENT,
 * and finally TRANSLATE.
 */
package iai.ui;

import iai.anno.AnnotationException;
import iai.components.TranslationException;
import iai.globals.Language;
import iai.langtools.SentUtils;
import iai.resources.Resources;
import iai.resources.ResourcesParseException;
import iai.ui.dummy.DummyTransPair;
import iai.ui.dummy.DummyUserProfile;
import iai.ui.dummy.DummyUserSentPair;
import iai.ui.profile.IUserSentPair;
import iai.ui.profile.IUserTransPair;

import ilsp.core.Document;
import ilsp.core.Element;
import ilsp.core.Sentence;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * This class provides a minimalist console application for running a simple dialogue
 * with users.
 */
public class UserDialogue {

	/**
	 * Enum for saving the state my dialogue is in.
	 */
	private enum State{
		/**
		 * When fromShortForm yields null the state stays SL, so main prints the same prompt again.
		 */
		SL{
			@Override
			void process(String input){
				if(input.equals("q")){
					currentState = QUIT;
				}else{
					sl = Language.fromShortForm(input);
					if(sl == null){
						out.println("# Could not identify source language, please try again");
						return;
					}
					currentState = TL;
				}
			}

			@Override
			String prompt() {
				// Runs every time SL's prompt is shown, including after a failed language entry
				// and after RETURN in TL or TRANSLATE.
				Resources.clearCache();
				return "# Please enter the source language!\n\t(q for quit)";
			}
		},
		
		TL{
			@Override
			void process(String input) {
				if(input.equals("q")){
					currentState = QUIT;
				}else if(input.equals("")){
					currentState = SL;
				}else{
					tl = Language.fromShortForm(input);
					if(tl == null){
						out.println("# Could not identify target language, please try again");
						return;
					}
					currentState = SL_SENT;
				}								
			}

			@Override
			String prompt() {
				return "# Please enter the target language!\n\t(RETURN -> back, q -> quit)";
			}
			
		},
		/**
		 * A non-empty line starts a new sentence pair, and an empty line ends collection and
		 * builds the profile for translation.
		 */
		SL_SENT{
			@Override
			void process(String input) throws IllegalArgumentException, IOException, ResourcesParseException, AnnotationException {
				if(input.equals("q")){
					currentState = QUIT;
				}else if(input.equals("")){
					// The state is switched before prepareResources runs; if that call throws, the
					// catch in main replaces it with QUIT anyway.
					currentState = TRANSLATE;
					out.println("# Loading resources - this may take a while ...");
					prepareResources();
				}else{
					sSent = input;
					currentState = TL_SENT;
				}				
			}

			@Override
			String prompt() {				
				return "# Please enter a source sentence!\n\t(RETURN -> continue to translation, q -> quit)";
			}
			
			// Builds a fresh profile for the current sl and tl, adds every collected pair to it,
			// and installs it on the session, replacing any earlier profile.
			private void prepareResources() throws IllegalArgumentException, IOException, ResourcesParseException, AnnotationException{
				DummyUserProfile userProf = new DummyUserProfile(ID, sl, tl);
				if(!tPairs.isEmpty()){
					out.println("# Adding translation pairs:");
					for (IUserTransPair next : tPairs){
						out.println("\t" + next);
						userProf.add(next);
					}
				}
				if(!sPairs.isEmpty()){
					out.println("# Adding sentence pairs:");
					for (IUserSentPair next : sPairs){
						out.println("\t" + next);
						userProf.add(next);
					}
				}
				// Clearing the lists after the handover means a later round through SL_SENT, for
				// example after ua in TRANSLATE, adds only pairs entered since.
				tPairs.clear();
				sPairs.clear();
				ses.setUserProfile(userProf);
			}
		},
		/**
		 * RETURN goes back to SL_SENT without recording anything; the stored sSent is simply
		 * overwritten by the next sentence.
		 */
		TL_SENT{
			@Override
			void process(String input) {
				if(input.equals("q")){
					currentState = QUIT;
				}else if(input.equals("")){
					currentState = SL_SENT;
				}else{
					tSent = input;
					currentState = SL_WORD;
				}			
			}

			
			@Override
			String prompt() {
				return "# Please enter the corresponding target sentence!\n\t(RETURN -> back, q -> quit):";
			}
			
		},
		SL_WORD{
			@Override
			void process(String input) {
				if(input.equals("q")){
					currentState = QUIT;
				}else if(input.equals("")){
					// The sentence pair is recorded only here, so a sentence whose word pair ends
					// in FIXED adds a translation pair but no sentence pair.
					sPairs.add(new DummyUserSentPair(sSent, tSent));
					currentState = SL_SENT;
				}else{
					sWord = input;
					currentState = TL_WORD;
				}
			}

			@Override
			String prompt() {
				return "# If you want to add a source word contained in the source sentence to the dictionary enter it, else press RETURN\n\t(RETURN -> use sentence pair for corpus, q -> quit):";
			}
		},
		TL_WORD{
			@Override
			void process(String input) {
				if(input.equals("q")){
					currentState = QUIT;
				}else if(input.equals("")){
					currentState = SL_WORD;
				}else{
					tWord = input;
					currentState = FIXED;
				}					
			}

			
			@Override
			String prompt() {				
				return "# Please enter the corresponding target word contained in the target sentence!\n\t(RETURN -> back, q -> quit):";
			}
			
		},
		/**
		 * The word pair is wrapped as one-element arrays. Only y, yes, n or no leave this state,
		 * with the fixed flag true or false; any other input, q included, prints the message and
		 * repeats the question.
		 */
		FIXED{
			@Override
			void process(String input) {
				String[] slWords = {sWord};
				String[] tlWords = {tWord};
				if(input.equals("y")||input.equals("yes")){
					tPairs.add(new DummyTransPair(sSent, slWords, tSent, tlWords, true));
					currentState = SL_SENT;
				}else if(input.equals("n")||input.equals("no")){
					tPairs.add(new DummyTransPair(sSent, slWords, tSent, tlWords, false));
					currentState = SL_SENT;
				}else{
					out.println("# Sorry, didn't get your answer!");
				}					
			}

			
			@Override
			String prompt() {
				return "# Do you want the translation fixed (y,n)?";
			}
		},
		/**
		 * Translates with the profile installed by prepareResources. ua returns to collecting
		 * pairs for a new profile, and RETURN restarts from language selection.
		 */
		TRANSLATE{
			@Override
			void process(String input) throws IllegalStateException, IllegalArgumentException, TranslationException, ResourcesParseException, AnnotationException {
				if(input.equals("q")){
					currentState = QUIT;
				}else if(input.equals("ua")){
					currentState = SL_SENT;
				}	
				else if(input.equals("")){
					currentState = SL;
				}
				else{
					// One input line is translated, and every sentence of the result is printed in
					// the session's target language.
					Document res = ses.getTlDoc(ses.getSlDoc(input));
					for(Element next: res.getElements()){
						out.println("# " + SentUtils.toText((Sentence)next, ses.getTlLang()));
					}
				}							
			}

			@Override
			String prompt() {		
				return "# Please enter the sentence to be translated!\n\t(RETURN -> back to start, ua-> back to user adaptation, q -> quit)";
			}
			
		},
		/**
		 * process is never reached because main's loop stops at QUIT; only the goodbye prompt is
		 * printed.
		 */
		QUIT{
			@Override
			void process(String input) {				
			}

			
			@Override
			String prompt() {				
				return "# Goodbye!";
			}
			
		};
		
		/**
		 * This method handles the input given to the console while 
		 * my dialogue is in the current state.
		 */
		abstract void  process(String input) throws IllegalArgumentException, IOException, ResourcesParseException, AnnotationException, IllegalStateException, TranslationException;
		
		/**
		 * This method invokes the prompting dialogue when my dialogue
		 * switches into the current state.
		 */
		abstract String  prompt();
	}
	
	/**
	 * Current user interaction state.
	 */
	private static State currentState;
	
	/**
	 * Print stream for writing out messages.
	 */
	private static PrintStream out;
	
	/**
	 * Constant ID for dummy user
	 */
	private static final int ID = 10;
		
	/**
	 * UserSession that saves data of the dialogue.
	 */
	private static final UserSession ses = new UserSession(ID, "John Doe");
			
	/**
	 * Target language.
	 */
	private static Language tl;
	
	/**
	 * Source language.
	 */
	private static Language sl;
	
	/**
	 * Source sentence.
	 */
	private static String sSent;
	
	/**
	 * Target sentence.
	 */
	private static String tSent;
	
	/**
	 * Source word.
	 */
	private static String sWord;
	
	/**
	 * Target word.
	 */
	private static String tWord;

	/**
	 * Translation pairs saved to be added later to a user profile
	 */
	private static final List<IUserTransPair> tPairs = new ArrayList<IUserTransPair>();
	
	/**
	 * Sentence pairs saved to be added later to a user profile
	 */
	private static final List<IUserSentPair> sPairs = new ArrayList<IUserSentPair>();
	
	public static void main(String[] args) throws SecurityException, IOException {
		String inEnc = null;
		String outEnc = null;
		boolean test = false;
		for(int i = 0; i<args.length;i++){
			String next = args[i];
			if(next.equals("-in")){
				inEnc = args[++i];
			}else if(next.equals("-out")){
				outEnc = args[++i];
			}else if(next.equals("-test")){
				test = true;
			}else{
				System.err.println("Usage: java UserDialogue [-in <in_encoding>] [-out <out_encoding>] [-test]");
				System.exit(-1);
			}							
		}
		// An unknown encoding name makes the InputStreamReader or PrintStream constructor throw
		// UnsupportedEncodingException, which main passes on as an IOException.
		InputStreamReader inputStream = inEnc==null ? new InputStreamReader(System.in) : new InputStreamReader(System.in, inEnc);
		BufferedReader in = new BufferedReader(inputStream);
		// All dialogue output goes to standard error, flushed automatically when an encoding is
		// given.
		out = outEnc==null ? System.err : new PrintStream(System.err, true, outEnc);
				
		// Test mode prints charset details and echoes one input line, then exits without starting
		// the dialogue.
		if(test){
			out.println("Test mode");
			out.println("Default charset = " + Charset.defaultCharset());
			out.println("Charset in used = " + inputStream.getEncoding());
			out.println("Charset out used = " + outEnc);
			out.println("Test umlaut: früher");
			String input = in.readLine().trim();
			out.println(input);
			System.exit(0);
		}
		// The first prompt is printed before the loop; after that, each processed line is followed
		// by the prompt of the resulting state, which is the same state again after rejected
		// input.
		currentState = State.SL;
		out.println(currentState.prompt());
		while(currentState!=State.QUIT){
			try {
				// At end of input, readLine returns null and trim throws, so the catch below ends
				// the dialogue.
				currentState.process(in.readLine().trim());
				out.println(currentState.prompt());
			} catch (Exception e) {
				out.println("# Got an exception!");
				e.printStackTrace();
				currentState = State.QUIT;
			}
		}
		in.close();
	}
}
