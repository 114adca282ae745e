package iai.anno.wrapper;

import iai.anno.AnnotationException;
import iai.globals.CharsetConstants;
import iai.globals.Language;
import iai.utils.FileUtils;
import iai.utils.ProcessExecutor;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public abstract class AbstractTaggerWrapper implements ITaggerWrapper {

	/**
	 * With <s> markers seen, only the line "</s>" ends a sentence; otherwise a token ".", "!" or
	 * "?" followed by a tab does.
	 */
	private static boolean isSentEnd(boolean sentStartEndMarkers, String line) {
		if (sentStartEndMarkers) {
			return line.equals("</s>");
		}
		if (line.startsWith(".\t") || line.startsWith("!\t") || line.startsWith("?\t")) {
			return true;
		}
		return false;
	}

	private final Language lan;

	protected AbstractTaggerWrapper(Language lan) {
		this.lan = lan;
	}

	@Override
	public String anno(File infile) throws IOException, ProcessExecutor.ProcessException, AnnotationException {
		final StringWriter writer = new StringWriter();
		raw2ChunkerInput(infile, writer);
		return writer.toString();
	}

	@Override
	public void anno(File input, File output) throws IOException, ProcessExecutor.ProcessException,
			AnnotationException {
		// The output writer is closed here, whether or not annotation succeeds.
		final Writer writer = FileUtils.getBufferedWriter(output, getOutCharset());
		try {
			raw2ChunkerInput(input, writer);
		} finally {
			writer.close();
		}
	}

	@Override
	public Charset getInCharset() {
		return CharsetConstants.TAGGER_IN_OUT;
	}

	@Override
	public Language getLan() {
		return lan;
	}

	@Override
	public Charset getOutCharset() {
		return CharsetConstants.TAGGER_IN_OUT;
	}

	/**
	 * Perform tagging and chunking on a given input file.
	 */
	protected abstract void annoInternal(File input, File output) throws IOException,
			ProcessExecutor.ProcessException, AnnotationException;

	/**
	 * Parses one line of tagger output into its token, PoS and lemma.
	 */
	protected abstract WordInfo parseLine(String line) throws AnnotationException;

	/**
	 * Runs the given tagger command.
	 *
	 * @param command
	 *            the command to run
	 * @return the output of the command
	 */
	protected String runTaggerScript(String command) throws IOException, ProcessExecutor.ProcessException {
		final ProcessExecutor proc = new ProcessExecutor(command, getOutCharset());
		proc.execute();
		return proc.getOutput();

	}

	/**
	 * Runs the given tagger command, writing its output to a file.
	 *
	 * @param command
	 *            the command to run
	 * @param outfile
	 *            the file receiving the output
	 */
	protected void runTaggerScript(String command, File outfile) throws IOException,
			ProcessExecutor.ProcessException {
		final ProcessExecutor proc = new ProcessExecutor(command, getInCharset(), outfile, getOutCharset());
		proc.execute();
	}

	/**
	 * This is the main conversion tool for writing a raw text input to the
	 * (structured) chunked format, expected as input by all downstream
	 * tools.
	 */
	private void raw2ChunkerInput(File rawInput, Writer chunked) throws IOException,
			ProcessExecutor.ProcessException, AnnotationException {
		// Tagging goes through a temp file because the tagger scripts write to a file, which is
		// then re-read in the output charset.
		final File tagged = FileUtils.createRandomTmpFile();
		try {
			annoInternal(rawInput, tagged);
			final Scanner taggedScanner = new Scanner(tagged, getOutCharset().toString());
			try {
				tagged2ChunkerInput(taggedScanner, chunked);
			} finally {
				taggedScanner.close();
			}
		} finally {
			tagged.delete();
		}
	}

	/**
	 * Convert the already tagged and phrase annotated (but perhaps not clause
	 * annotated) input text to the format given as input to the clause chunker.
	 */
	private void tagged2ChunkerInput(Scanner tagged, Writer chunkerInput) throws IOException, AnnotationException {
		// Counters restart for each sentence; snr keeps counting across the whole input.
		String chunkType = null;
		int wordIndex = 0;
		int chunkIndex = 0;
		int snr = 0;
		final List<String[]> words = new ArrayList<String[]>();
		boolean sentStartEndMarkers = false;
		while (tagged.hasNextLine()) {
			final String line = tagged.nextLine().trim();
			// The word is stored before the sentence-end check below, so closing punctuation stays
			// in the sentence it ends.
			if (!line.startsWith("<")) {
				// Outside a chunk each word gets a chunk of its own. For example, a word, then
				// <NP> with two words, then a word gives the labels --1, NP2, NP2, --3.
				if (chunkType == null) {
					chunkIndex++;
				}
				final WordInfo info = parseLine(line.trim());
				// The wordIndex post-increment makes the first word of a sentence "0".
				words.add(new String[] { wordIndex++ + "", info.token, info.pos, info.lemma,
						(chunkType == null ? "--" : chunkType) + chunkIndex, "false", "false",
						"MC0" });
			}
			if (line.equals("<s>")) {
				sentStartEndMarkers = true;
			} else if (isSentEnd(sentStartEndMarkers, line)) {
				ClauseChunkerWrapper.writeSentInChunkerFormat(chunkerInput, snr++, words);
				chunkIndex = 0;
				wordIndex = 0;
				chunkType = null;
				sentStartEndMarkers = false;
				words.clear();
			} else if (line.startsWith("</" + chunkType)) {
				chunkType = null;
			} else if (line.startsWith("<") && chunkType == null) {
				// "<NP>" gives "NP". A tag opened while a chunk is already open is ignored, so
				// only one chunk level is kept.
				chunkType = line.substring(1, line.length() - 1);
				chunkIndex++;
			}
		}
		// Words left after the last sentence end are still written as a final sentence.
		if (!words.isEmpty()) {
			ClauseChunkerWrapper.writeSentInChunkerFormat(chunkerInput, snr++, words);
		}
		tagged.close();
		// This also closes the caller's writer.
		chunkerInput.close();
	}

}
