/*
 * Builds translation grammar files from a parallel corpus, or with an input file translates that
 * file using a profile made from the given sentences. main reads command-line flags and
 * alternating source/target sentences, checks them, then either builds a generator or translates
 * through a UserSession. process() runs three steps in order, all sharing the work dir. alignCorp
 * writes corpus files and clause/chunk mapping files there, runPerlScripts runs perl scripts on
 * those mappings, and copyStuff copies the grammar and template files into the grammar dir. The
 * work dir is removed last, only when the generator was built to do so.
 */
package iai.rulegen;

import iai.anno.AnnotationException;
import iai.components.TranslationException;
import iai.globals.CharsetConstants;
import iai.globals.Language;
import iai.langtools.SentUtils;
import iai.resources.Paths;
import iai.resources.Resources;
import iai.resources.ResourcesParseException;
import iai.ui.UserSession;
import iai.ui.dummy.DummyUserProfile;
import iai.ui.dummy.DummyUserSentPair;
import iai.ui.profile.IUserProfile;
import iai.ui.profile.IUserSentPair;
import iai.utils.BleuUtils;
import iai.utils.FileUtils;
import iai.utils.ProcessExecutor;
import iai.utils.ProcessExecutor.ProcessException;

import ilsp.core.Document;
import ilsp.core.Element;
import ilsp.core.Sentence;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.logging.Logger;

/**
 * The main front end for generating translation rules out of corpus. You can
 * use this to generate rules either out of files or out of user profiles.
 */
public class RuleGenerator {

	/**
	 * Command-line flags recognised by main; each one takes the next argument as its value.
	 */
	public static final String USER_ID = "-userId";

	public static final String WORK_DIR = "-workDir";

	public static final String TGT_LANG = "-tgtLang";

	public static final String SRC_LANG = "-srcLang";

	private static final Logger log = Logger.getLogger(RuleGenerator.class
			.getName());

	private static final String RAW = "-raw";

	private static final String IN = "-in";

	private static final String OUT = "-out";

	/**
	 * Whether the working dir is removed after processing.
	 */
	private final boolean deleteTmpDir;

	/**
	 * Working dir of the generator. The generator's temporary files are left
	 * here for debugging unless the dir is removed after processing.
	 */
	private final File tmpWorkDir;

	/**
	 * A file with input chunk mapping.
	 */
	private final File inputChunkMapping;

	/**
	 * A file with input clause mapping.
	 */
	private final File inputClauseMapping;

	/**
	 * The folder which will hold the generated grammar.
	 */
	private final File destGramDir;

	/**
	 * The sentence pairs that this user profile holds.
	 */
	private final List<IUserSentPair> sentPairs;

	/**
	 * The source lang.
	 */
	private final Language srcLang;

	/**
	 * The target lang.
	 */
	private final Language tgtLang;

	/**
	 * State whether this alignment is "raw". See {@link AlignmentWriter} for
	 * details.
	 */
	private final boolean raw;

	/**
	 * @param args
	 * @throws IOException
	 * @throws ProcessException
	 * @throws AnnotationException
	 * @throws ResourcesParseException
	 * @throws IllegalArgumentException
	 * @throws IllegalStateException
	 * @throws TranslationException
	 */
	public static void main(String[] args) throws IOException,
			ProcessException, AnnotationException, ResourcesParseException,
			IllegalStateException, IllegalArgumentException,
			TranslationException {
		// failure gathers every validation problem so that all messages print before the usage
		// line and the exit.
		boolean failure = false;
		Language srcLang = null;
		Language tgtLang = null;
		File workDir = null;
		File in = null;
		File out = null;
		int userId = -1;
		// raw stays true unless -raw is given with a value other than "true".
		boolean raw = true;
		List<String> sSents = new ArrayList<String>();
		List<String> tSents = new ArrayList<String>();
		// Arguments that match no flag are sentences, alternating source then target, starting
		// with source.
		boolean nextIsSource = true;
		try {
			int i = 0;
			while (i < args.length) {
				String arg = args[i];
				if (arg.equals(SRC_LANG)) {
					// args[++i] moves past the value; a flag given as the last argument throws
					// ArrayIndexOutOfBoundsException, which the catch below turns into a failure.
					srcLang = Language.fromShortForm(args[++i]);
				} else if (arg.equals(TGT_LANG)) {
					tgtLang = Language.fromShortForm(args[++i]);
				} else if (arg.equals(WORK_DIR)) {
					workDir = new File(args[++i]);
				} else if (arg.equals(USER_ID)) {
					userId = Integer.parseInt(args[++i]);
				} else if (arg.equals(RAW)) {
					// Only the exact string "true" keeps raw on; "True" or "yes" turn it off.
					raw = args[++i].equals("true");
				} else if (arg.equals(IN)) {
					in = new File(args[++i]);
				} else if (arg.equals(OUT)) {
					out = new File(args[++i]);
				} else {
					// This is a sentence
					(nextIsSource ? sSents : tSents).add(arg);
					nextIsSource = !nextIsSource;
				}
				i++;
			}
		} catch (Exception e) {
			// Parsing stops at the first exception, but values read so far are kept and still
			// validated.
			e.printStackTrace();
			failure = true;
		}
		if (srcLang == null) {
			System.err.println("You failed to state a source lang!");
			failure = true;
		}
		if (tgtLang == null) {
			System.err.println("You failed to state a target lang!");
			failure = true;
		}
		if (workDir == null) {
			System.err.println("You failed to state a working dir!");
			failure = true;
		}
		// Only -in without -out is rejected; an -out alone passes and is read only in the input
		// branch.
		if ((in != null && out == null)) {
			System.err.println("You must state both input and output file");
			failure = true;
		}
		if (in != null && userId < 0) {
			System.err
					.println("When you state an input file you have to state also a user id");
			failure = true;
		}
		// Example: three sentence arguments give two source and one target sentence, so the sizes
		// 2 and 1 differ and this fails.
		if (sSents.size() != tSents.size()) {
			System.err
					.println("You must specify as many source sentences as target sentences");
			failure = true;
		}
		if (sSents.size() != 0 && userId < 0) {
			System.err
					.println("When you specify sentences, you must also state an user id");
			failure = true;
		}
		if (failure) {
			System.err
					.println("Usage: "
							+ "java RuleGenerator -srcLang <lang> -tgtLang <lang> -raw (true|false) -workDir <workDir> "
							+ "(-userId <userId> srcSent1 tgtSent1 ... srcSentn tgtSentn(-in <to_translate_in> -out <to_translate_out> ))");
			System.exit(-1);
		}

		// With a user id the sentences are paired by position into a profile; without one, rules
		// come from the stored corpus alone.
		if (userId >= 0) {
			DummyUserProfile userProf = new DummyUserProfile(userId, srcLang,
					tgtLang);
			// The equal-size check above guarantees tSentId has a next element for each source
			// sentence.
			Iterator<String> tSentId = tSents.iterator();
			for (String next : sSents) {
				userProf.add(new DummyUserSentPair(next, tSentId.next()));
			}

			if (in == null) {
				// The work dir is kept here (deleteWorkDir false), so its intermediate files
				// remain after processing.
				RuleGenerator gen = new RuleGenerator(userProf, workDir, false,
						raw);
				gen.process();
			} else {
				// in is non-null in this branch, so a session is always created; it translates
				// with the profile just built.
				UserSession ses = in == null ? null : new UserSession(userId,
						"John Doe");
				ses.setUserProfile(userProf);
				// The whole input file is read into one string, each line ending with the platform
				// line separator.
				Scanner reader = FileUtils.getScanner(in, CharsetConstants.UTF8);
				BufferedWriter bleuWriter = FileUtils.getBufferedWriter(out,
						CharsetConstants.UTF8);
				StringBuffer inputText = new StringBuffer();
				while (reader.hasNextLine()) {
					inputText
							.append(reader.nextLine()
									+ System
											.getProperty("line.separator"));
				}
				reader.close();
				// Removes U+FEFF byte-order-mark characters, which can start a UTF-8 file.
				String txt = inputText.toString().replace("\ufeff", "");
				// The source document from getSlDoc is passed to getTlDoc, and the elements of the
				// result are read as sentences below.
				Document res = ses.getTlDoc(ses.getSlDoc(txt));

				if (bleuWriter != null) {
					BleuUtils.startBleu(bleuWriter);
				}

				// Each element is cast to Sentence; its detailed form goes to stderr and its plain
				// text goes to stdout after the "Translation" tab prefix.
				for (Element next : res.getElements()) {
					System.err.println(SentUtils.toString((Sentence) next));
					if (bleuWriter != null) {
						BleuUtils.printBleu(bleuWriter,
								SentUtils.toText((Sentence) next, tgtLang));
					}
					System.out.println("Translation\t"
							+ SentUtils.toText((Sentence) next, tgtLang));
				}
				if (bleuWriter != null) {
					BleuUtils.closeBleu(bleuWriter);
				}
			}
		} else {
			// Uses an empty pair list, so the corpus files hold only the stored raw corpus, and
			// writes into the language pair's grammar path.
			RuleGenerator gen = new RuleGenerator(srcLang, tgtLang,
					Paths.getGrammarPath(srcLang, tgtLang),
					new ArrayList<IUserSentPair>(), workDir, false, raw);
			gen.process();
		}
	}

	/**
	 * Builds a "perl <absolute path>" command for a script in the chunker directory.
	 */
	private static String perlScript(String script) {
		return "perl "
				+ new File(Paths.getIAIChunkerPath(), script)
						.getAbsolutePath();
	}

	/**
	 * Runs one command synchronously; a ProcessException propagates, so a failing script stops the
	 * rest of the chain.
	 */
	private static void process(String cmd) throws IOException, ProcessException {
		new ProcessExecutor(cmd, CharsetConstants.RULE_GEN_PROCESS).execute();
	}

	/**
	 * Uses a fresh random temporary work dir that is deleted after process(), and raw alignment.
	 */
	public RuleGenerator(IUserProfile userProfile) throws IOException {
		this(userProfile, FileUtils.createRandomTmpDir(), true, true);
	}

	private RuleGenerator(IUserProfile userProfile, File workDir,
			boolean deleteWorkDir, boolean raw) {
		this(userProfile.getSourceLang(), userProfile.getTargetLang(),
				Paths.getGrammarPath(userProfile), userProfile.getSentPairs(),
				workDir, deleteWorkDir, raw);
	}

	/**
	 * Missing output and work directories are created here; the two mapping file names are fixed
	 * inside the work dir and shared by AlignmentWriter and the perl scripts.
	 */
	private RuleGenerator(Language sourceLang, Language targetLang,
			File outputDir, List<IUserSentPair> sentPairs, File tmpDir,
			boolean deleteTmpDir, boolean raw) {
		// TODO: Need to add check here for consistency - whether all the pairs
		// are in the same lang.
		srcLang = sourceLang;
		tgtLang = targetLang;
		this.sentPairs = sentPairs;
		destGramDir = outputDir;
		this.deleteTmpDir = deleteTmpDir;
		tmpWorkDir = tmpDir;
		if (!destGramDir.exists()) {
			destGramDir.mkdirs();
		}
		if (!tmpWorkDir.exists()) {
			tmpWorkDir.mkdirs();
		}
		this.inputChunkMapping = new File(tmpWorkDir,
				"chunkAlignmentVerbose.txt");
		this.inputClauseMapping = new File(tmpWorkDir,
				"clauseAlignmentVerbose.txt");
		this.raw = raw;
	}

	/**
	 * Returns one side of every pair in pair order, so source and target lists line up by index.
	 */
	public List<String> getSentences(boolean source) {
		List<String> output = new ArrayList<String>();
		for (IUserSentPair pair : this.sentPairs) {
			output.add(source ? pair.getSourceLangSentence() : pair
					.getTargetLangSentence());
		}
		return output;
	}

	/**
	 * The order matters: the perl scripts read the mapping files that alignCorp writes, and
	 * copyStuff needs their output before the work dir can be removed.
	 */
	public void process() throws IOException, ProcessException,
			AnnotationException, ResourcesParseException {
		log.info("Processing corpora ");
		alignCorp();
		log.info("Running perl scripts");
		runPerlScripts();
		copyStuff();
		// Removal comes only after copying, so the generated files survive in the grammar dir.
		if (deleteTmpDir) {
			FileUtils.removeDir(this.tmpWorkDir);
		}
	}

	private void alignCorp() throws IOException, AnnotationException,
			ProcessException, ResourcesParseException {
		File sCorp = getCorp(true);
		File tCorp = getCorp(false);
		AlignmentWriter writer = new AlignmentWriter(getSLang(), getTLang(),
				sCorp, tCorp, this.inputClauseMapping, this.inputChunkMapping,
				raw);
		// Asks the writer to also produce tagged text and alignment details in the work dir, which
		// are left there for inspection.
		writer.debug(new File(tmpWorkDir, "taggedSL.txt"), new File(tmpWorkDir,
				"taggedTL.txt"), new File(tmpWorkDir, "alignmentInfo.txt"));
		writer.process();
	}

	private void copyStuff() throws IOException {
		// Selects work-dir files by suffix: equi.gram, equi.tmpl, preserv.gram or preserv.tmpl.
		File[] files = this.tmpWorkDir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				if (name.endsWith("equi.gram") || name.endsWith("equi.tmpl")
						|| name.endsWith("preserv.gram")
						|| name.endsWith("preserv.tmpl")) {
					return true;
				} else {
					return false;
				}
			}
		});
		for (File file : files) {
			File output = FileUtils.copyFileToFolder(file, this.destGramDir);
			log.info("Generated file " + output);
		}
		// ChunkMapBare matches no suffix above, so it is copied separately; it is the chMapBare
		// path given to the perl scripts.
		FileUtils.copy(new File(tmpWorkDir, "ChunkMapBare"), new File(
				this.destGramDir, "ChunkMapBare"));
	}

	/**
	 * Writes every stored raw corpus line for the side, followed by the profile's sentences, each
	 * normalised by dealWithLine.
	 */
	private File getCorp(boolean source) throws IOException {
		List<String> sents = getSentences(source);

		// Italian lines are written without the <s> tags, all others with them
		boolean noElems = ((source && getSLang().equals(Language.ITALIAN)) || (!source && getTLang()
				.equals(Language.ITALIAN)));

		// The source flag picks which side's raw corpus file is read.
		Scanner corp = FileUtils.getScanner(Paths.getRawCorpusPath(getSLang(),
				getTLang(), source), CharsetConstants.RULE_GEN_CORP_IN);
		File output = new File(tmpWorkDir, "corp"
				+ (source ? "Sl" : "Tl") + ".txt");
		// The writer is obtained for that side's language, and the file is named corpSl.txt or
		// corpTl.txt in the work dir.
		BufferedWriter writeOutCorp = Resources.getWriter(
				output, (source ? getSLang() : getTLang()));

		while (corp.hasNextLine()) {
			writeOutCorp.write(dealWithLine(noElems, corp.nextLine()));
			writeOutCorp.newLine();
		}
		corp.close();
		for (String sent : sents) {
			writeOutCorp.write(dealWithLine(noElems, sent));
			writeOutCorp.newLine();
		}
		writeOutCorp.close();

		return output;
	}

	/**
	 * Ensures the proper tags around text.
	 * 
	 * @param noElems
	 *            If true, ensures the tags are stripped. Otherwise, ensures they
	 *            are added.
	 * @param line
	 * @return
	 */
	public static String dealWithLine(boolean noElems, String line) {
		// Example: with noElems false, "hello" becomes "<s>hello</s>"; with noElems true,
		// "<s>hi</s>" becomes "hi".
		if (line.startsWith("<s>")) {
			if (noElems) {
				// Since the line starts with the tag, indexOf is 0 and this drops the first three
				// characters.
				line = line.substring(line.indexOf("<s>") + "<s>".length());
			}
		} else {
			if (!noElems) {
				line = "<s>" + line;
			}
		}
		if (line.endsWith("</s>")) {
			if (noElems) {
				// Cuts at the first "</s>", so with noElems true "a</s>b</s>" becomes "a".
				line = line.substring(0, line.indexOf("</s>"));
			}
		} else {
			if (!noElems) {
				line = line + "</s>";
			}
		}
		return line;
	}

	private Language getSLang() {
		return this.srcLang;
	}

	private Language getTLang() {
		return this.tgtLang;
	}

	/**
	 * Resolves a resource file in the grammar-generation directory for this language pair.
	 */
	private String perlRes(String res) {
		return new File(Paths.getGramGenPath(getSLang(), getTLang()), res)
				.getAbsolutePath();
	}

	private void runPerlScripts() throws IOException, ProcessException {
		// The language pair is the two short forms joined by an underscore and is passed to every
		// script.
		String langPair = getSLang().getShortForm() + "_"
				+ getTLang().getShortForm();
		// The same rule id "1" is given to each rule-making script.
		String ruleId = "1";
		String chMapBare = tmpFile("ChunkMapBare");
		String condConf = perlRes("cond.conf");

		// The scripts run one after another, taking the clause or chunk mapping, work-dir files
		// and the language pair as arguments.
		process(perlScript("mapping_chunk.pl") + " " + inputClauseMapping + " "
				+ langPair);
		process(perlScript("mapping_tag.pl") + " " + inputClauseMapping + " "
				+ langPair);
		process(perlScript("make_struc_preserv_clause.pl") + " "
				+ inputClauseMapping + " " + chMapBare + " " + langPair + " "
				+ ruleId);
		process(perlScript("make_struc_preserv_chunk.pl") + " "
				+ inputChunkMapping + " " + chMapBare + " "
				+ tmpFile("TagMapSLTL") + " " + langPair + " " + ruleId);
		process(perlScript("make_struc_change_clause.pl") + " "
				+ inputClauseMapping + " " + langPair + " " + ruleId + " "
				+ condConf);
		process(perlScript("make_struc_change_chunk.pl") + " "
				+ inputChunkMapping + " " + langPair + " " + ruleId + " "
				+ chMapBare + " " + condConf);
		// Reads struc_change from the work dir and equi.class from the grammar-generation
		// resources.
		process(perlScript("app_equivalent_class.pl") + " "
				+ tmpFile("struc_change") + " " + perlRes("equi.class") + " "
				+ langPair);
	}

	/**
	 * Gives the absolute path of a named file inside the work dir, for use as a script argument.
	 */
	private String tmpFile(String file) {
		return new File(tmpWorkDir, file).getAbsolutePath();
	}

}
