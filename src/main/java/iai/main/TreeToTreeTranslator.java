/*
 * Runs the translation pipeline over one input file from the command line. InputArgs parses the
 * options, and the constructor uses them to set up logging and build structure selection, plus
 * translation-equivalent selection and token generation when -disambig is given. process converts
 * non-latin1 input into a latin1 temporary file, reads it as annotated sentences, and translates
 * each sentence in turn. Each result is logged with stage timings and, when -bleu is set, written
 * to a bleu file that is opened before the loop and closed afterwards.
 */
package iai.main;

import iai.anno.AnnotationException;
import iai.components.TranslationException;
import iai.components.impl.StructureSelection;
import iai.components.impl.TokenGenerator;
import iai.components.impl.TranslationEquivalentSelection;
import iai.globals.CharsetConstants;
import iai.globals.Language;
import iai.langtools.SentUtils;
import iai.langtools.SentenceReader;
import iai.resources.Paths;
import iai.resources.Resources;
import iai.resources.ResourcesParseException;
import iai.utils.BleuUtils;
import iai.utils.FileUtils;
import iai.utils.LogUtils;
import iai.utils.Stopwatch;

import ilsp.core.Document;
import ilsp.core.Sentence;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Main class responsible for running the Presemt Translation Engine. It 
 * processes an input file and logs the translated result.
 *
 */
public class TreeToTreeTranslator {
  private static final Logger log = Logger.getLogger(
		TreeToTreeTranslator.class.getName());
  /**
   * Separates the per-stage timing reports in the log entry written for each sentence.
   */
  private static final String nl = System.getProperty("line.separator");
  
  public static void main(String[] args) throws TranslationException, 
      IOException, AnnotationException, IllegalArgumentException, 
      ResourcesParseException {
    final TreeToTreeTranslator demo = 
        new TreeToTreeTranslator(new InputArgs(args));
    demo.process();
  }
  
  /**************************************************************************/
  public static final String GENERATE = "-generate";
  public static final String WTD = "-wtd";
  public static final String WTD_DEBUG = "-wtd-debug";
  public static final String RECOVER = "-recover";
  public static final String HELP = "-help";
  public static final String SWITCH = "-switch";
  public static final String DEBUG = "-debug";
  public static final String DDEBUG = "-ddebug";
  public static final String INPUT = "-input";
  public static final String INENCODING = "-inenc";
  public static final String OUTPUT = "-output";
  public static final String OUTGRAM = "-outgram";
  public static final String OUTENCODING = "-outenc";
  public static final String BLEU_FILE = "-bleu";
  public static final String DISAMBIG = "-disambig";
  
  /**
   * Holds the parsed command-line options; defaults are latin1 in and out, INFO logging, English
   * to German, and all flags off.
   */
  private static class InputArgs {
    /**
     * Logs the help text and ends the JVM with status -1, so no call to it ever returns; parsing
     * code after a call relies on this.
     */
    private static void usage() {
      String usageString =
          "Usage: java " + 
          "[-D" + Paths.HOME + "=<path_to_resources_directory>] " +
          "-cp <path_to_presemt.jar> " +
          "TreeToTreeTranslator [" + INPUT + " <input_file>] " +
          "[" + INENCODING + " <input_encoding>] [" + OUTPUT + " <output_file>] " +
          "[" + OUTGRAM + " <output_grammar_file>] " +
          "[" + OUTENCODING + " <output_encoding>] " +
          "[" + GENERATE + "] " +
          "[" + RECOVER + "] " +
          "[" + DISAMBIG + "] " + 
          "[(" + DEBUG + "|" + DDEBUG + ")] " +
          "[" + SWITCH + "] " +
          "\nOptional switches:" +
          "\n\tSet " + INPUT + " to specify an input file. An input file" +
          " is not needed in the interactive mode. In the input file, " +
          "sentences should be separated by " +
          "<s> </s> tags.\n" +
    		  "\tSet " + INENCODING + " to specifiy the input encoding (defaults" +
    		  " to latin1).\n" +
    		  "\tSet " + OUTPUT + " if you want to specify an output file.\n" +
    		  "\tSet " + BLEU_FILE + " if you want the output printed in the bleu" +
    		  " xml file format to generate bleu scores.\n" +
          "\tSet " + OUTGRAM + " if you want to specify a file to where the" +
          " generated grammar is to be written.\n" +
          "\tSet " + OUTENCODING + " to specifiy the output encoding (defaults" +
          " to latin1).\n" +
          "\tSet " + GENERATE + " for generating an input grammar on demand" +
          " that fits the input string (terminals and preterminals only).\n" +
          "\tSet " + RECOVER + " for recovering when no parse has been found" +
          " (robust parsing).\n" +
          "\tSet " + DISAMBIG + " to disambiguate the parse trees returned.\n" +
          "\tSet " + DEBUG + " for debug output level 1, " + DDEBUG + " level 2.\n" + 
          "\tSet " + SWITCH + " for switching sl and tl of the grammar file.\n" +
          "\n\n\tSet " + HELP + " for printing this text. ";
      log.log(Level.INFO, usageString);
      System.exit(-1);
    }
    
    private boolean generate;
    private File output, input, outputGrammarfile, bleu;
    private Charset outenc = CharsetConstants.LATIN1;
    private Charset inenc = CharsetConstants.LATIN1;
    private boolean disambig;
    private Level debug = Level.INFO;
    private boolean recover;
    private Language sourceLang = Language.ENGLISH; //default
    private Language targetLang = Language.GERMAN;
    
    /**
     * An option that takes a value consumes the next argument via ++i after isLastArg has made
     * sure one exists. Repeating -outgram, -output, -bleu or -input ends in usage, while encodings
     * and flags may repeat and the last one wins; "-debug -ddebug" leaves FINEST.
     */
    private InputArgs(String[] args) {
      for (int i = 0; i < args.length; i++) {
        final String next = args[i].trim();
        if (next.isEmpty()) {
          continue;
        } else if (next.equals(HELP)) {
          usage();
        } else if (next.equals(OUTGRAM)) {
          isLastArg(i, args);
          if (outputGrammarfile != null) {
            System.err.println("Twice the same argument: " + OUTGRAM + "!");
            usage();
          }
          outputGrammarfile = new File(args[++i].trim());
        } else if (next.equals(OUTPUT)) {
        	isLastArg(i, args);
        	if (output != null) {
            System.err.println("Twice the same argument: " + OUTPUT + "!");
            usage();
          }
          output = new File(args[++i].trim());
        } else if (next.equals(BLEU_FILE)) {
        	isLastArg(i, args);
        	if (bleu != null) {
        		System.err.println("Twice the same argument: " + BLEU_FILE + "!");
        		usage();
        	}
        	bleu = new File(args[++i].trim());
        } else if (next.equals(INPUT)) {
          isLastArg(i, args);
          if (input != null) {
            System.err.println("Twice the same argument: " + INPUT + "!");
            usage();
          }
          input = new File(args[++i].trim());
        } else if (next.equals(OUTENCODING)) {
          isLastArg(i, args);
          // Charset.forName throws on an unknown or unsupported encoding name, which aborts
          // parsing with an exception instead of the usage text.
          outenc = Charset.forName(args[++i].trim());
        } else if (next.equals(INENCODING)) {
          isLastArg(i, args);
          inenc = Charset.forName(args[++i].trim());
        } else if(next.equals(DISAMBIG)) {
          disambig = true;
        } else if(next.equals(DEBUG)) {
          debug = Level.FINE;
        } else if(next.equals(DDEBUG)) {
          debug = Level.FINEST;
        } else if(next.equals(RECOVER)) {
          recover = true;
        } else if(next.equals(SWITCH)) {
        	sourceLang = Language.GERMAN;
        	targetLang = Language.ENGLISH;
        }
        else if (next.equals(GENERATE)) {
          generate = true;
        } else {
          log.severe("Unknown command line option: " + next);
          usage();
        }
      }
      // Without -input, usage runs and the program exits.
      if (input == null) {
        log.severe("You need to set an input file unless you are in interactive mode.");
        usage();
      }
    }
    
    /**
     * Exits via usage when the option at index i is the last argument and so has no value after
     * it.
     */
    private void isLastArg(int i, String[] args) {
      if (i == args.length - 1) {
        usage();
      }
    }
  }

  /**************************************************************************/

  private final InputArgs args;
  /**
   * The two later stages are null unless -disambig was given, and bleuWriter is null unless -bleu
   * was given.
   */
  private final StructureSelection strucSel;
  private final TranslationEquivalentSelection transEquiv;
  private final TokenGenerator tokGen;
  private final BufferedWriter bleuWriter;
  
  private TreeToTreeTranslator(InputArgs args) throws IllegalArgumentException, 
      IOException, ResourcesParseException {
    this.args = args;
    // Logging is configured from the debug level, output file and output encoding before any stage
    // is built.
    LogUtils.setUpGlobalLogger(this.args.debug, this.args.output, this.args.outenc);
    this.strucSel = new StructureSelection(this.args.sourceLang, this.args.targetLang);
    if (this.args.outputGrammarfile != null) {
      this.strucSel.setGrammarOutFile(this.args.outputGrammarfile);
    }
    this.strucSel.generatesRules(this.args.generate);
    this.strucSel.setRecover(this.args.recover);

    // translateSentences tests the same flag before using these stages, so the null fields are
    // never called.
    if (this.args.disambig) {
      this.transEquiv = new TranslationEquivalentSelection(this.args.sourceLang, this.args.targetLang);
      this.tokGen  = new TokenGenerator(this.args.targetLang);
    } else {
      this.transEquiv = null;
      this.tokGen = null;
    }
    // Every bleu helper returns at once when this writer is null.
    this.bleuWriter = args.bleu == null ? null :
        FileUtils.getBufferedWriter(args.bleu, args.outenc);
  }
  
  private void closeBleu() throws IOException {
  	if(bleuWriter == null) { return; }
  	BleuUtils.closeBleu(bleuWriter);
  }
  
  /**
   * With the default latin1 the raw file is returned as it is. With, say, -inenc UTF-8 its text is
   * rewritten in latin1 into a new temporary file, which is returned.
   */
  private File getInputFile() throws IOException {
    if (args.inenc.equals(CharsetConstants.LATIN1)) {
      return args.input;
    }
    // Hack: if we are not using latin1 encoding, convert the input file to
    // latin1 encoding. At this point in program, args.input == raw file.
    File tmp = FileUtils.createRandomTmpFile();
    FileUtils.convertEncoding(args.input, args.inenc, tmp, 
        CharsetConstants.LATIN1);
    return tmp;
  }
  
  /**
   * The argument may be the original input file or the converted temporary copy; the result is
   * read as annotated sentences in the source language.
   */
  private SentenceReader getSentenceReader(File tmp) 
      throws IOException, AnnotationException, ResourcesParseException {
    return Resources.annotatedFromRaw
    		(tmp, args.sourceLang, true, args.targetLang);
  }
  
  private void printBleu(String sent) throws IOException {
  	if(bleuWriter == null) { return; }
  	BleuUtils.printBleu(bleuWriter, sent);
  }
	
  /**
   * The bleu header is written before any sentence, and the finally block closes the writer even
   * when a translation or read fails part way through.
   */
  private void process() throws TranslationException, IOException, 
      AnnotationException, ResourcesParseException {
  	try {
  	  startBleu();
  	  translateSentences(getSentenceReader(getInputFile()));
  	} finally {
  	  closeBleu();
  	}
  }

	private void startBleu() throws IOException {
  	if(bleuWriter == null) { return; }
  	BleuUtils.startBleu(bleuWriter);
  }

	/**
	 * Sentences are handled one at a time; a TranslationException from a stage ends the whole run,
	 * while an OutOfMemoryError only affects the current sentence.
	 */
	private void translateSentences(Iterator<Sentence> iterator) 
      throws TranslationException, IOException {
		while (iterator.hasNext()) {
      final Sentence sentence = iterator.next();
      log.info("Next sentence to translate: " + sentence.getText());
      final Stopwatch watch = new Stopwatch("Translation");
      watch.start();
      final Stopwatch ssel = new Stopwatch("Structure Selection");
      final Stopwatch equiv = new Stopwatch("Translation Equivalent Selection");
      final Stopwatch tok = new Stopwatch("Token Generation");
      Document doc = new Document(9);
      doc.addToVector(sentence);
      // A reader sentence can hold several sentences, so it is split before the stages run.
      doc = SentUtils.splitSentences(doc); // sentences can be multiple
      try {
      	// Structure Selection
      	ssel.start();
      	doc = strucSel.process(doc);
      	ssel.stop();
        if (args.disambig) {

          // Translation Equivalent Selection
        	equiv.start();
        	doc = transEquiv.process(doc);
        	equiv.stop();
        	
          // Token Generation
          tok.start();
          doc = tokGen.process(doc);
          tok.stop();
        }
      } catch (OutOfMemoryError e) {
        log.severe("Out Of Memory when translating the sentence!");
        log.info(LogUtils.getStackTrace(e));
        doc = new Document(9);
      }

      // Without -disambig the stages leave the clauses' alternatives, which are not joined.
      if (args.disambig) {
        doc = SentUtils.joinSentences(doc);
      }
      watch.stop();
      
      // The placeholder stays when the document yields no sentence; otherwise only the first
      // sentence is turned into target-language text.
      String sentString = "<<ERROR: No translation!>>";
      Iterator<Sentence> it = SentUtils.getSentences(doc).iterator();
      if (it.hasNext()) {
        sentString = SentUtils.toText(it.next(), args.targetLang);
      }
      
      // Without -disambig the equivalence and token watches are never started, but their reports
      // are still logged.
      log.info(sentString + " " + watch.getReportString() + nl + 
          ssel.getReportString() + nl + 
          equiv.getReportString() + nl + 
          tok.getReportString());
      
      // Each sentence, the placeholder included, is written to the bleu file when one is open.
      printBleu(sentString);
    }
  }
}
