/*
 * Runs a batch translation from the command line. Flags give the language pair, the input file,
 * and optional log, BLEU and grammar output files. The whole input file is read as UTF-8 and
 * handed to a user session that carries a profile for the language pair, which builds a source
 * document and translates it. Each translated sentence is printed in full to standard error and as
 * target-language text to standard output. When a BLEU file is given, the same text also goes to
 * the BLEU writer, between its start and close calls.
 */
package iai.ui;

import iai.anno.AnnotationException;
import iai.components.TranslationException;
import iai.globals.CharsetConstants;
import iai.globals.Language;
import iai.langtools.SentUtils;
import iai.resources.ResourcesParseException;
import iai.ui.dummy.DummyUserProfile;
import iai.utils.BleuUtils;
import iai.utils.FileUtils;
import iai.utils.LogUtils;

import ilsp.core.Document;
import ilsp.core.Element;
import ilsp.core.Sentence;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.Scanner;
import java.util.logging.Level;

public class Translate {

	public static void main(String[] args) throws IllegalArgumentException, IOException, ResourcesParseException, IllegalStateException, TranslationException, AnnotationException {
		Language srcLang = null; 
		Language tgtLang = null;
		File inputFile = null;
		File logFile = null;
		File outGram = null;
		BufferedWriter bleuWriter  = null;
		
		boolean failure = false;
		try{
			// Each flag takes its value from the next argument through ++i, so a flag given last
			// makes args[++i] throw, and the catch below turns that into failure. An unknown
			// argument sets failure, but parsing goes on.
			for(int i = 0; i<args.length; i++){
				String arg = args[i];
				if(arg.equals("-srcLang")){
					srcLang = Language.fromShortForm(args[++i]);	
				}else if(arg.equals("-tgtLang")){
					tgtLang = Language.fromShortForm(args[++i]);						
				}else if(arg.equals("-input")){
					inputFile = new File(args[++i]);
				}else if(arg.equals("-log")){
					logFile = new File(args[++i]);
				}else if(arg.equals("-bleu")){
					bleuWriter = FileUtils.getBufferedWriter(new File(args[++i]), CharsetConstants.UTF8);
				}else if(arg.equals("-outgram")){
					outGram = new File(args[++i]);
				}else{
					failure = true;
				}
			}
		}catch (Exception e){
			e.printStackTrace();
			failure = true;
		}
		// Source language, target language and input file are required; each missing one is
		// reported, then a single usage message is printed and the program exits with status -1.
		if(srcLang==null){
			System.err.println("You failed to state a source lang!");
			failure = true;
		}
		if(tgtLang==null){
			System.err.println("You failed to state a target lang!");
			failure = true;
		}
		if(inputFile==null){
			System.err.println("You failed to state an input file!");
			failure = true;
		}
		if(failure){
			System.err.println("Usage: java Translate -srcLang <lang> -tgtLang <lang> -input < file> [-bleu < file>] [-outgram <gram_file>]");
			System.exit(-1);
		}
		
		final int userId = 234;
		UserSession ses = new UserSession(userId, "John Doe");
		if(outGram!=null){
			ses.setOutputGrammar(outGram);
		}
		Scanner reader = FileUtils.getScanner(inputFile, CharsetConstants.UTF8);
		String next;
		StringBuffer inputText = new StringBuffer();
		// Lines are rejoined with the platform line separator, so the text keeps its line breaks,
		// including one after the last line.
		while(reader.hasNextLine()){
			next = reader.nextLine();
			inputText.append(next+ System.getProperty("line.separator"));
		}
		reader.close();
		if(logFile==null){
			LogUtils.setUpGlobalLogger(Level.FINE);
		}else{
			LogUtils.setUpGlobalLogger(Level.FINE, logFile, CharsetConstants.LATIN1);
		}
		
		//create user profile
		DummyUserProfile prof = new DummyUserProfile(userId, srcLang, tgtLang);
		// The profile must be set on the session before getSlDoc and getTlDoc are called below.
		ses.setUserProfile(prof);
		
		// strip byte order marks before translating
		String txt = inputText.toString().replace("\ufeff", "");
		Document res = ses.getTlDoc(ses.getSlDoc(txt));
		
		if(bleuWriter!=null){
			BleuUtils.startBleu(bleuWriter);				
		}
		// Each element of the translated document is cast to Sentence.
		for(Element next1: res.getElements()){
			System.err.println(SentUtils.toString((Sentence)next1));
			if(bleuWriter!=null){
				BleuUtils.printBleu(bleuWriter, SentUtils.toText((Sentence)next1, tgtLang));
			}
			System.out.println("Translation\t" + SentUtils.toText((Sentence)next1, tgtLang));
		}
		if(bleuWriter!=null){
			BleuUtils.closeBleu(bleuWriter);
		}
	}

}
