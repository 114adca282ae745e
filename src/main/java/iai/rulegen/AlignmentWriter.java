/*
 * Aligns a parallel corpus sentence pair by sentence pair and writes two outputs: one grouped by
 * phrase alignment and one grouped by clause alignment. An Aligner first runs over every pair in
 * collect mode. It then runs a second pass in which, for each pair, per-word LineInfo records are
 * built in two maps keyed by word id, sorted, and written as alignment blocks holding source and
 * target groups. Calling debug before process also dumps the tagged sentences and, per sentence,
 * the LCSR matches and unaligned words. process closes both output writers when it finishes, so an
 * instance can be processed only once.
 */
package iai.rulegen;

import iai.anno.AnnotationException;
import iai.globals.CharsetConstants;
import iai.globals.Language;
import iai.globals.StringConstants;
import iai.langtools.SentUtils;
import iai.langtools.SentenceReader;
import iai.resources.Paths;
import iai.resources.Resources;
import iai.resources.ResourcesParseException;
import iai.utils.FileUtils;
import iai.utils.ProcessExecutor;
import iai.utils.StringUtils;
import iai.utils.datastructures.MultiMap;

import ilsp.core.Clause;
import ilsp.core.Phrase;
import ilsp.core.Sentence;
import ilsp.core.Word;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.logging.Logger;

/**
 * 
 * Driver for alignment of the parallel corpus.
 * 
 */
public class AlignmentWriter {

	private static final Logger log = Logger.getLogger(AlignmentWriter.class
			.getName());

	/**
	 * Receives the phrase-based alignment; writerCls receives the clause-based one. Both are
	 * opened by the constructor and closed only by close() at the end of process.
	 */
	private final BufferedWriter writerPhrs;
	private final BufferedWriter writerCls;

	/**
	 * The current sentence pair, read by LineInfo through the enclosing instance, so setSent must
	 * run before any record is built.
	 */
	private Sentence sSent;
	private Sentence tSent;
	/**
	 * Word id to output record for the current pair, one map per side; setSent clears both for
	 * each new pair.
	 */
	private final Map<Integer, LineInfo> sid2word = new HashMap<Integer, LineInfo>();
	private final Map<Integer, LineInfo> tid2word = new HashMap<Integer, LineInfo>();
	private final Language sLang;
	private final Language tLang;
	private final File sourceCorp;
	private final File targetCorp;
	/**
	 * These stay null unless debug() is called; a non-null taggedSource alone switches process
	 * into debug mode.
	 */
	private File taggedSource;
	private File taggedTarget;
	private File alignmentInfo;
	/**
	 * If true, both corpora are annotated from the raw files; otherwise pre-built XML is read from
	 * the parallel-corpus resource directory.
	 */
	private final boolean raw;

	/**
	 * Opens both output files at once, so a bad path fails here with FileNotFoundException rather
	 * than during process.
	 */
	AlignmentWriter(Language sLang, Language tLang, File sourceCorp,
			File targetCorp, File outClause, File outPhrase, boolean raw)
			throws FileNotFoundException {
		this.sLang = sLang;
		this.tLang = tLang;
		this.raw = raw;
		this.sourceCorp = sourceCorp;
		this.targetCorp = targetCorp;
		this.writerCls = FileUtils.getBufferedWriter(outClause,
				CharsetConstants.ALIGNMENT_WRITER_OUT);
		this.writerPhrs = FileUtils.getBufferedWriter(outPhrase,
				CharsetConstants.ALIGNMENT_WRITER_OUT);
	}

	public void debug(File source, File target, File alignmentInfo) {
		this.taggedSource = source;
		this.taggedTarget = target;
		this.alignmentInfo = alignmentInfo;
	}

	/**
	 * Sentences are paired in lockstep, with the source reader's hasNext deciding when each pass
	 * stops.
	 */
	public void process() throws IOException, AnnotationException,
			ProcessExecutor.ProcessException, ResourcesParseException {
		final boolean debug = taggedSource != null;
		BufferedWriter infoWriter = null;
		try {
		SentenceReader sReader = getSourceReader();
		SentenceReader tReader = getTargetReader();
		if (debug) {
			infoWriter = FileUtils.getBufferedWriter(alignmentInfo,
					CharsetConstants.UTF8);
			// Saving the tagged sentences drains both readers, so fresh readers are created before
			// alignment starts.
			saveTagged(FileUtils.getBufferedWriter(taggedSource, CharsetConstants.UTF8), sReader);
			saveTagged(FileUtils.getBufferedWriter(taggedTarget, CharsetConstants.UTF8), tReader);
			sReader = getSourceReader();
			tReader = getTargetReader();
		}
		final Aligner ali = new Aligner(Resources.getDict(sLang, tLang),
				Resources.getTagMapping(sLang, tLang));
		// The first pass only lets the aligner gather data over the whole corpus; nothing is
		// written for it.
		ali.collectMode(true);
		log.fine("First pass ...");
		while (sReader.hasNext()) {
			ali.align(sReader.next(), tReader.next());
		}
		ali.collectMode(false);
		// The second pass needs fresh readers because the first pass consumed them.
		sReader = getSourceReader();
		tReader = getTargetReader();
		while (sReader.hasNext()) {
			final Sentence sSent = sReader.next();
			final Sentence tSent = tReader.next();
			// This must come before setAlignmentInfo, because it clears the maps left from the
			// previous pair.
			setSent(sSent, tSent);
			write(sentStart());
			log.fine("Aligning " + sSent.toString() + " and "
					+ tSent.toString());
			ali.align(sSent, tSent);
			setAlignmentInfo(ali.getClauseAlignment(), ali.getPhraseAlignment(),
					ali.getWordAlignment());
			writeAlignment();
			write(sentEnd());
			writeAlignmentInfo(infoWriter, ali);
		}
		} finally {
			// The nested finally closes the output writers even if closing the info writer throws.
			try {
				if (infoWriter != null) {
					infoWriter.close();
				}
			} finally {
				close();
			}
		}
	}

	/**
	 * Reuses the record made during the phrase pass when one exists; otherwise it creates one, so
	 * a word found only in a clause alignment gets a record with clause data alone.
	 */
	private void addClauseInfo(boolean source, Word word, int partition,
			int clause) {
		LineInfo info = (source ? sid2word : tid2word).get(word.getId());
		if (info == null) {
			info = makeInfo(source, word);
		}
		info.addClauseInfo(partition, clause);
	}

	/**
	 * Always creates a fresh record, replacing any earlier one stored under that word id.
	 */
	private LineInfo addPhraseInfo(boolean source, Word word, int partition,
			int phrase) {
		final LineInfo tInfo = makeInfo(source, word);
		tInfo.addPhraseInfo(partition, phrase);
		return tInfo;
	}

	private void close() throws IOException {
		writerCls.close();
		writerPhrs.close();
	}

	private SentenceReader getSourceReader() throws IOException,
			AnnotationException, ResourcesParseException {
		// The non-raw path is the upper-cased short form of the language plus ".xml".
		return raw ? Resources.annotatedFromRaw(sourceCorp, sLang, true, tLang)
				: new SentenceReader(new File(Paths.getResParCorpus(sLang, tLang),
						sLang.getShortForm().toUpperCase() + ".xml"));
	}

	private SentenceReader getTargetReader() throws IOException,
			AnnotationException, ResourcesParseException {
		// Makes the same call as the source reader with the flag set to false, still passing sLang
		// first.
		return raw ? Resources.annotatedFromRaw(targetCorp, sLang, false, tLang)
				: new SentenceReader(new File(Paths.getResParCorpus(sLang, tLang),
						tLang.getShortForm().toUpperCase() + ".xml"));
	}

	/**
	 * Sorts records by partition, then source before target, then phrase or clause index, then
	 * word index; writeAlignment relies on this order to open and close groups. A TreeSet keeps
	 * only one of any records that compare equal. For example, in partition 0 a source word with
	 * index 7 in phrase 1 sorts before a target word with index 0 in phrase 0.
	 */
	private TreeSet<LineInfo> getWords(final boolean phrases) {
		final TreeSet<LineInfo> words = new TreeSet<LineInfo>(
				new Comparator<LineInfo>() {

					@Override
					public int compare(LineInfo o1, LineInfo o2) {
						int ret = getRet(o1.getPart(phrases), o2.getPart(phrases));
						if (ret != 0) {
							return ret;
						}
						if (o1.source != o2.source) {
							return o1.source ? -1 : 1;
						}
						ret = getRet(o1.getIndex(phrases), o2.getIndex(phrases));
						if (ret != 0) {
							return ret;
						}
						return getRet(o1.wdIndex, o2.wdIndex);
					}

					private int getRet(int left, int right) {
						// Integer.compareTo avoids the overflow that subtracting the two values
						// could cause.
						return new Integer(left).compareTo(right);
					}

				});
		words.addAll(sid2word.values());
		words.addAll(tid2word.values());
		return words;
	}

	/**
	 * Registers the new record in the map for its side, replacing any record already stored under
	 * the word's id.
	 */
	private LineInfo makeInfo(final boolean source, final Word word) {
		final LineInfo sInfo = new LineInfo(source, word);
		(source ? sid2word : tid2word).put(word.getId(), sInfo);
		return sInfo;
	}

	/**
	 * Writes the string form of every remaining sentence and closes the writer even when a write
	 * fails.
	 */
	private void saveTagged(final BufferedWriter tagged,
			final SentenceReader sReader) throws IOException {
		try {
			while (sReader.hasNext()) {
				final Sentence sSent = sReader.next();
				tagged.write(SentUtils.toString(sSent));
			}
		} finally {
			tagged.close();
		}
	}

	private String sentEnd() {
		return "</s>";
	}

	private String sentStart() {
		// Every output, including the debug info, is tagged with the source sentence's id.
		return StringConstants.SENT_START_START + " id=\"" + sSent.getId() + "\">";
	}

	/**
	 * Each phrase partition is a group of source phrases aligned to a set of target phrases; words
	 * get the partition number and their phrase's position within the group. For example, if
	 * partition 0 maps {P1, P2} to {Q1}, words of P1 get (0,0), words of P2 get (0,1) and words of
	 * Q1 get (0,0). Source words also record their aligned words and the indices of the aligned
	 * target phrases. The clause pass runs second so that it can add to the phrase records.
	 */
	private void setAlignmentInfo(
			final MultiMap<Clause, Clause> clAlignment,
			final MultiMap<Phrase, Phrase> phAlignment,
			final MultiMap<Word, Word> wordAlignment) {
		int phrsPartIndex = 0;
		for (final Collection<Phrase> phrases : phAlignment.partition()) {
			int sPhrsIndex = 0;
			final Collection<Phrase> tphrases = phAlignment.getVals(phrases);
			for (final Phrase sPhrs : phrases) {
				for (final Word sWord : SentUtils.getWords(sPhrs)) {
					final LineInfo sInfo = addPhraseInfo(true, sWord, phrsPartIndex,
							sPhrsIndex);
					sInfo.addWordAlignment(wordAlignment.getVals(sWord));
					sInfo.addPhraseAlignment(tphrases);
				}
				sPhrsIndex++;
			}
			int tPhrsIndex = 0;
			for (final Phrase tPhrs : tphrases) {
				for (final Word tWord : SentUtils.getWords(tPhrs)) {
					addPhraseInfo(false, tWord, phrsPartIndex, tPhrsIndex);
				}
				tPhrsIndex++;
			}
			phrsPartIndex++;
		}
		int clsPartIndex = 0;
		for (final Collection<Clause> clauses : clAlignment.partition()) {
			int sClsIndex = 0;
			for (final Clause sCls : clauses) {
				for (final Word sWord : SentUtils.getWords(sCls)) {
					addClauseInfo(true, sWord, clsPartIndex, sClsIndex);
				}
				sClsIndex++;
			}
			int tClsIndex = 0;
			for (final Clause tCls : clAlignment.getVals(clauses)) {
				for (final Word tWord : SentUtils.getWords(tCls)) {
					addClauseInfo(false, tWord, clsPartIndex, tClsIndex);
				}
				tClsIndex++;
			}
			clsPartIndex++;
		}
	}

	private void setSent(final Sentence sSent, final Sentence tSent) {
		sid2word.clear();
		tid2word.clear();
		this.sSent = sSent;
		this.tSent = tSent;
	}

	/**
	 * Writes one line to the phrase output when phrs is true, otherwise to the clause output.
	 */
	private void write(final boolean phrs, final String string)
			throws IOException {
		(phrs ? writerPhrs : writerCls).write(string);
		(phrs ? writerPhrs : writerCls).newLine();
	}

	private void write(final String string) throws IOException {
		write(true, string);
		write(false, string);
	}

	private void writeAlignment() throws IOException {
		writeAlignment(true);
		writeAlignment(false);
	}

	/**
	 * Walks the sorted records as a small state machine. A change of partition closes the target
	 * group and the alignment block, then opens a new block. A switch from source to target closes
	 * the source group and opens the target group. A change of index on the same side closes and
	 * reopens that side's group. The last block is closed only if something was written.
	 */
	private void writeAlignment(final boolean phrs) throws IOException {
		final Collection<LineInfo> words = getWords(phrs);
		LineInfo oldInfo = null;
		boolean wroteSomething = false;
		for (final LineInfo info : words) {
			// Records with no index for this output, such as clause-only words in the phrase
			// output, are skipped.
			if (!info.hasIndex(phrs)) {
				continue;
			}
			if (oldInfo == null) {
				wroteSomething = true;
				write(phrs, "  <alignment>");
				write(phrs, "    <source>");
			} else {
				if (info.getPart(phrs) != oldInfo.getPart(phrs)) {
					write(phrs, "    </target>");
					write(phrs, "  </alignment>");
					write(phrs, "  <alignment>");
					write(phrs, "    <source>");
				} else {
					if (oldInfo.source && !info.source) {
						write(phrs, "    </source>");
						write(phrs, "    <target>");
					} else {
						if (oldInfo.getIndex(phrs) != info.getIndex(phrs)) {
							if (info.source) {
								write(phrs, "    </source>");
								write(phrs, "    <source>");
							} else {
								write(phrs, "    </target>");
								write(phrs, "    <target>");
							}
						}
					}
				}
			}
			write(phrs, info.toString());
			oldInfo = info;
		}
		if (wroteSomething) {
			write(phrs, "    </target>");
			write(phrs, "  </alignment>");
		}
	}

	/**
	 * Does nothing when debug mode is off. Otherwise it writes the LCSR matches one per line, then
	 * the unaligned source and target words as comma-separated lists.
	 */
	private void writeAlignmentInfo(final BufferedWriter infoWriter, final Aligner ali)
			throws IOException {
		if (infoWriter == null) {
			return;
		}
		infoWriter.write(sentStart());
		infoWriter.newLine();
		infoWriter.write("LCSR matches:");
		infoWriter.newLine();
		for (final String next : ali.getLcsrMatches()) {
			infoWriter.write(next);
			infoWriter.newLine();
		}

		infoWriter.write("Unaligned words:");
		infoWriter.newLine();
		for (final boolean isSource : new boolean[] { true, false }) {
			boolean first = true;
			infoWriter.write(isSource ? "Source:" : "Target:");
			infoWriter.newLine();
			for (final String next:  isSource ? ali.getUnalignedSource()
					 :ali.getUnalignedTarget()) {
				// The separator is left off before the first item, so three words come out as "a,
				// b, c".
				infoWriter.write((first ? "" : ", ") + next);
				first = false;
			}
			infoWriter.newLine();
		}
		infoWriter.write(sentEnd());
		infoWriter.newLine();
	}

	/**
	 * One output line per word of the current pair; an index of -1 means the word has no phrase or
	 * clause assignment yet.
	 */
	private class LineInfo {
		/**
		 * Indices of the target phrases aligned to this word's phrase, written after a colon and
		 * joined by "_".
		 */
		private final List<String> phrsIndices = new ArrayList<String>();
		private final boolean source;
		private int phrsPart;
		private int phrsIndex = -1;
		private final String index;
		private final String token;
		private final String pos;
		private final String lemma;
		private final String phrase;
		private final String clause;
		/**
		 * Parallel lists with one entry per aligned word of the other sentence, all in the same
		 * order.
		 */
		private final List<String> indexs = new ArrayList<String>();
		private final List<String> tokens = new ArrayList<String>();
		private final List<String> poss = new ArrayList<String>();
		private final List<String> lemmas = new ArrayList<String>();
		private final List<String> phrases = new ArrayList<String>();
		private final List<String> clauses = new ArrayList<String>();
		private int clsPart;
		private int clsIndex = -1;
		private final int wdIndex;

		/**
		 * Looks up the word's phrase and clause in its own sentence and joins type and index, so
		 * type T with index 2 gives "T2".
		 */
		private LineInfo(final boolean source, final Word word) {
			this.source = source;
			this.wdIndex = word.getIndex();
			final Sentence sent = source ?  sSent : tSent;
			final Phrase phrs = SentUtils.getPhraseByWord(sent, word);
			final Clause cls = SentUtils.getClauseByWord(sent, word);
			index = (word.getIndex()) + "";
			token = word.getForm();
			pos = word.getTag();
			lemma = word.getLemma();
			phrase = phrs.getType() + "" + phrs.getIndex();
			clause = cls.getType() + "" + cls.getIndex();
		}

		@Override
		public String toString() {
			// Tab-separated columns: index, token, tag, lemma, phrase, clause, then six joined
			// columns when aligned words exist; two aligned words with indices 4 and 5 give "4_5".
			return index + "\t" + StringUtils.escape(token) + "\t" + StringUtils.escape(pos) + "\t"
					+ StringUtils.escape(lemma) + "\t" + StringUtils.escape(phrase)
					+ (phrsIndices.isEmpty() ? ""
							: (":" + StringUtils.join(phrsIndices,
									"_"))) + "\t" + StringUtils.escape(clause)
					// aligned words of the other sentence
					+ (indexs.isEmpty() ? ""
							: ("\t"
									+ StringUtils.join(indexs, "_")
									+ "\t"
									+ StringUtils.join(tokens, "_")
									+ "\t"
									+ StringUtils.join(poss, "_")
									+ "\t"
									+ StringUtils.join(lemmas, "_")
									+ "\t"
									+ StringUtils.join(phrases, "_")
									+ "\t"
									+ StringUtils.join(clauses, "_")));
		}

		private void addClauseInfo(int clsPartIndex, int clsIndex) {
			clsPart = clsPartIndex;
			this.clsIndex = clsIndex;
		}

		private void addPhraseAlignment(final Collection<Phrase> phrases) {
			for (final Phrase phrs : phrases) {
				phrsIndices.add(phrs.getIndex() + "");
			}
		}

		private void addPhraseInfo(int part, int index) {
			this.phrsPart = part;
			this.phrsIndex = index;
		}

		private void addWordAlignment(final Collection<Word> vals) {
			// Aligned words belong to the opposite sentence, so the lookup uses the other side's
			// sentence.
			final Sentence sent = this.source ?  tSent : sSent;
			for (final Word word : vals) {
				final Phrase phrs = SentUtils.getPhraseByWord(sent, word);
				final Clause cls = SentUtils.getClauseByWord(sent, word);
				indexs.add((word.getIndex()) + "");
				tokens.add(word.getForm());
				poss.add(word.getTag());
				lemmas.add(word.getLemma());
				phrases.add(phrs.getType() + "" + phrs.getIndex());
				clauses.add(cls.getType() + "" + cls.getIndex());
			}
		}

		private int getIndex(final boolean phrs) {
			return phrs ? phrsIndex : clsIndex;
		}

		private int getPart(final boolean phrs) {
			return phrs ? phrsPart : clsPart;
		}

		private boolean hasIndex(final boolean phrs) {
			if ((phrs ? phrsIndex : clsIndex) >= 0) {
				return true;
			}
			return false;
		}
	}
}
