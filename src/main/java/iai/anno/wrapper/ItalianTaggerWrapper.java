/*
 * Runs an external parse script over raw Italian text. It then merges the script's tagged words
 * (.utf.txp) with its parse trees (.utf.const.mrg, one per sentence) into the eight-column
 * clause-chunker input. Each tree line is read by TreeReader into a SpanTree whose leaves carry
 * their word positions. For each word, ChunkFinder walks the tree to pick the enclosing chunk and
 * its type, and ChunkManager numbers the distinct chunks within the sentence. main runs the same
 * merge on two given files and hands the result to the Italian annotator for XML output.
 */
package iai.anno.wrapper;

import iai.anno.AnnotationException;
import iai.globals.CharsetConstants;
import iai.globals.Language;
import iai.resources.Paths;
import iai.resources.Resources;
import iai.tree.Tree;
import iai.tree.TreeVisitor;
import iai.utils.CharReader;
import iai.utils.FileUtils;
import iai.utils.ProcessExecutor;
import iai.utils.StringUtils;
import iai.utils.datastructures.ListStack;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.logging.Logger;

import seltatro.parsers.ItAnnotator;

/**
 * Wrapper for TextPro
 * 
 */
public class ItalianTaggerWrapper implements ITaggerWrapper {
	private static final Logger log = Logger.getLogger(ItalianTaggerWrapper.class
			.getName());

	/**
	 * Command-line entry taking the tagged file, the one-tree-per-line parse file and the XML
	 * output path. The two files are merged into chunker input in a temp file, which the Italian
	 * annotator from Resources then turns into XML.
	 */
	public static void main(String[] args) throws Exception {
		File in1 = new File(args[0]);
		File in2 = new File(args[1]);
		File outxml = new File(args[2]);
		ItalianTaggerWrapper wrap = new ItalianTaggerWrapper();
		File tmp = FileUtils.createRandomTmpFile();

		BufferedWriter tmpWriter = FileUtils.getBufferedWriter(tmp,
				wrap.getOutCharset());
		tagged2ChunkerInput(new Scanner(in1, wrap.getOutCharset().toString()), new Scanner(in2,
				wrap.getOutCharset().toString()), tmpWriter);
		ItAnnotator it = (ItAnnotator) (Resources
				.getAnnotator(Language.ITALIAN));
		BufferedWriter output = FileUtils.getBufferedWriter(outxml,
				it.getOutXMLCharset());
		Scanner annoOut = new Scanner(tmp, wrap.getOutCharset().toString());
		it.toXMLInternal(annoOut, output);
		annoOut.close();
	}

	/**
	 * Drops everything up to and including the first '+'. If what remains has a '/' before its
	 * next '+', the text from the '/' up to that '+' is cut too, so "X+A/B+C" becomes "A/B+C" and
	 * then "A+C". A value without '+' is returned unchanged, and a '/' with no later '+' is kept.
	 */
	public static String trimMorph(String morph) {
		// ID+GN = UN(article)+UN+MA+SG
		// ID+AT+GN = UN(article)+DE(preposition)+UN(article)+UN+MA+SG
		// RD = UN(article)+UN+MA+SG
		// ID+PP+GN = UN(article)+CON(preposition)+UN+MA+SG
		if (morph.contains("+")) {
			morph = morph.substring(morph.indexOf('+') + 1);
			//AT+TOIJ
			if (morph.contains("/")
					&& morph.indexOf('/') < morph.indexOf('+')) {
				morph = morph.substring(0, morph.indexOf('/'))
						+ morph.substring(morph.indexOf('+'));
			}
		}
		return morph;
	}

	/**
	 * A four-column line takes its third column as the tag. Longer lines append the fifth column
	 * after trimMorph, so the second example line below yields "in+GNTN+FP". Fewer than four
	 * columns, or fewer than five when not exactly four, become an AnnotationException.
	 */
	private static WordInfo parseLine(String[] info) throws AnnotationException {
		try {
			String pos;
			if (info.length == 4) {
//1	E	E	AP+MA+SG	PRO+DIM+1+-+-+--+-+--+--+-
				pos = info[2];
			} else {
//17	nelle	in	E	AT+GNTN+FP	PRE+IL+1S+GD+BI+FP+-+--+--+-
				pos = info[2] + "+" + trimMorph(info[4]);
			}
			return new WordInfo(info[0], pos, info[3]);

		} catch (ArrayIndexOutOfBoundsException e) {
			throw new AnnotationException("Could not parse \"" + StringUtils.join(info, " ") + "\"");
		}
	}

	/**
	 * Both inputs must list sentences in the same order, with one parse-tree line per sentence. A
	 * sentence ends at a line whose second column is "<eos>". All three streams are closed, also
	 * when parsing fails.
	 */
	private static void tagged2ChunkerInput(Scanner tagged, Scanner parsed,
			Writer chunkerInput) throws IOException, AnnotationException {

		ChunkManager finder = null;
		int wordIndex = 0;
		int snr = 0;
		List<String[]> words = new ArrayList<String[]>();

		try {
		while (tagged.hasNextLine()) {
			String lineTagged = tagged.nextLine().trim();
			// The tree line is read on a sentence's first tagged line and kept until <eos>, so
			// trees and sentences pair up one to one. Because this happens before the header
			// check, a header at the start of the file takes the first sentence's tree, which
			// stays in use for that sentence.
			if (finder == null)
				finder = new ChunkManager(parsed.nextLine());
			if (lineTagged.startsWith("# FILE:")
					|| lineTagged.startsWith("# FIELDS:"))
				continue;
			// Columns are split on any run of whitespace; the second column is checked below for
			// the sentence end.
			String[] infoSplit = lineTagged.trim().split("\\s+");
			WordInfo info = parseLine(infoSplit);

			// The word's position in the sentence, counted from 0, is both the index column and
			// the leaf offset used to find its chunk in the tree. Both head flags are fixed to
			// false.
			words.add(new String[] {
					wordIndex + "",
					info.token,
					info.pos,
					info.lemma,
					finder.getChunkType(wordIndex),
					"false", "false", "MC0" }); // head flags and initial clause column
			wordIndex++;

			// At <eos> the sentence is written with ids counting from 0, and the word index and
			// the tree are reset for the next sentence.
			if (infoSplit[1].equals("<eos>")) {
				ClauseChunkerWrapper.writeSentInChunkerFormat(chunkerInput,
						snr++, words);
				wordIndex = 0;
				words.clear();
				finder = null;
			}
		}
		// A last sentence without an <eos> line is still written.
		if (!words.isEmpty())
			ClauseChunkerWrapper.writeSentInChunkerFormat(chunkerInput, snr++,
					words);
		} finally {
			tagged.close();
			parsed.close();
			chunkerInput.close();
		}
	}

	@Override
	public String anno(File infile) throws IOException, ProcessExecutor.ProcessException, AnnotationException {
		// Returns the chunker input as text; the StringWriter is closed inside
		// tagged2ChunkerInput.
		StringWriter writer = new StringWriter();
	    raw2ChunkerInput(infile, writer);
	    return writer.toString();
	}
	@Override
	public void anno(File infile, File outfile) throws IOException, ProcessExecutor.ProcessException, AnnotationException {
		// The file writer is closed here, whether or not annotation succeeds.
		Writer writer = FileUtils.getBufferedWriter(outfile, getOutCharset());
		try {
			raw2ChunkerInput(infile, writer);
		} finally {
			writer.close();
		}
	}

	@Override
	public File getHeadCritDir() {
		return Paths.getTextPro();
	}

	@Override
	public Charset getInCharset() {
		return CharsetConstants.UTF8;
	}

	@Override
	public Language getLan() {
		return Language.ITALIAN;
	}

	@Override
	public Charset getOutCharset() {
		return CharsetConstants.UTF8;
	}

	private void raw2ChunkerInput(File infile, Writer writer)
			throws IOException, ProcessExecutor.ProcessException, AnnotationException {
		// The parse script runs on the input path with environment variables set to the tool homes
		// from Paths. It is expected to write <input>.utf.txp with tagged words and
		// <input>.utf.const.mrg with trees, which are read afterwards.
		String command = Paths.getParseScriptPath() + " "
				+ infile.getAbsolutePath();
		ProcessExecutor proc = new ProcessExecutor(command,
				getOutCharset());
		proc.setEnv("YAMCHA_HOME", Paths.getYamchaHome().getAbsolutePath());
		proc.setEnv("TEXTPRO", Paths.getTextProLinux().getAbsolutePath());
		proc.setEnv("BK_PARSER", Paths.getBerkeleyParserIt().getAbsolutePath());


		proc.execute();

		tagged2ChunkerInput(new Scanner(new File(infile.getAbsolutePath()
				+ ".utf.txp"), getOutCharset().toString()), new Scanner(new File(infile.getAbsolutePath()
				+ ".utf.const.mrg"), getOutCharset().toString()), writer);
	}

	/**
	 * Visitor that finds the chunk for the word at one offset. It keeps the path from the root to
	 * the current node on parentStack. Once a result is found, both callbacks return at once, so
	 * the rest of the walk does nothing.
	 */
	private static class ChunkFinder implements
			TreeVisitor<Tree<SpanInfo>> {

		private final ListStack<Tree<SpanInfo>> parentStack = new ListStack<Tree<SpanInfo>>();
		private final int wordIndex;
		private SpanTree result;

		private ChunkFinder(int offset) {
			wordIndex = offset;
		}

		@Override
		public void doAfterChildren(Tree<SpanInfo> tree) {
			if (result != null) {
				return;
			}
			parentStack.pop();
		}

		@Override
		public void doBeforeChildren(Tree<SpanInfo> tree) {
			if (result != null) {
				return;
			}
			parentStack.push(tree);
			// At the terminal whose offset is the wanted word, ancestors are tried in a fixed
			// priority: PX as PC, NP as NC, VP or VXI as VC, ADJP as ADJC, and ADVP as ADVC. If
			// none match, the terminal itself becomes the chunk with type "--", because it was
			// just pushed and is on top of the stack.
			if (tree.isTerminal() && tree.getLabel().getOffset() == wordIndex) {
				result = get("PX"); // preposition
				if (result != null) {
					result.setChunkType("PC");
					return;
				}
				result = get("NP");
				if (result != null) {
					result.setChunkType("NC");
					return;
				}
				result = get("VP");
				if (result != null) {
					result.setChunkType("VC");
					return;
				}
				result = get("VXI");
				if (result != null) {
					result.setChunkType("VC");
					return;
				}
				result = get("ADJP");
				if (result != null) {
					result.setChunkType("ADJC");
					return;
				}
				result = get("ADVP");
				if (result != null) {
					result.setChunkType("ADVC");
					return;
				}
				result = (SpanTree) parentStack.peek();
				result.setChunkType("--");

			}
		}

		/**
		 * Scans the whole stack, the terminal included. Each match overwrites the previous one, so
		 * the match at the lowest stack index is returned, or null when no node has that type.
		 */
		private SpanTree get(String chunkType) {
			SpanTree output = null;
			for (int i = parentStack.size() - 1; i >= 0; i--) {
				Tree<SpanInfo> parent = parentStack
						.get(i);
				if (parent.getLabel().getType().equals(chunkType))
					output = (SpanTree) parent;
			}
			return output;
		}
	}

	// Maps phrases to their phrase number
	private static class ChunkManager {

		/**
		 * Chunks are numbered in order of first use: an unseen chunk gets the current map size. If
		 * words fall in chunks A, A, B, with A an NP and B a VP, they get NC0, NC0, VC1.
		 */
		private final Map<SpanTree, Integer> chunk2index = new HashMap<SpanTree, Integer>();
		private final SpanTree currentTree;

		private ChunkManager(String treeString) throws IOException, AnnotationException {
			// "(())" is the parser's empty result. No tree is then kept, and every word of the
			// sentence gets the chunk ERROR0.
			if (treeString.equals("(())")) {
				log.warning("Parser did not return parse tree! Assuming ERROR as the only chunk ...");
				currentTree = null;
			} else 
				try {
					currentTree = (new TreeReader(treeString)).getTree();
				} catch (CharReader.ParseException e) {
					throw new AnnotationException(
							"Could not parse tree \"" + treeString + "\"", e);
				}
		}

		private String getChunkType(int wordIndex) {
			if (currentTree == null)
				return "ERROR0";
			SpanTree chunk = currentTree.getChunk(wordIndex);
			if (!chunk2index.containsKey(chunk))
				chunk2index.put(chunk, chunk2index.size());
			if (chunk.getChunkType() == null) {
				throw new IllegalStateException("Chunk type not set!");
			}
			return chunk.getChunkType() + chunk2index.get(chunk);
		}
	}

	/**
	 * Label of a tree node: its type, the number of words it covers (span) and the position of its
	 * first word (offset). Offset is filled in after construction by SpanTree.setOffset, and
	 * equality and hash use all three fields.
	 */
	private static class SpanInfo {
		private final int span;
		private int offset;
		private final String type;

		private SpanInfo(int span, String label) {
			this.span = span;
			this.type = label;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			SpanInfo other = (SpanInfo) obj;
			if (offset != other.offset) {
				return false;
			}
			if (span != other.span) {
				return false;
			}
			if (!type.equals(other.type)) {
				return false;
			}
			return true;
		}

		@Override
		public int hashCode() {
			final int prime = 5483;
			int result = 7159;
			result = prime * result + type.hashCode();
			result = prime * result + offset;
			result = prime * result + span;
			return result;
		}

		@Override
		public String toString() {
			return type + " " + offset;
		}

		private int getOffset() {
			return offset;
		}

		private int getSpan() {
			return span;
		}

		private String getType() {
			return type;
		}

		private void setOffset(int offset) {
			this.offset = offset;
		}
	}

	private static class SpanTree extends Tree<SpanInfo> {

		/**
		 * A node without children is a word and covers 1. Any other node covers the sum of its
		 * children, so (NP (D il) (N gatto)) has span 2.
		 */
		private static int getSpan(SpanTree[] children) {
			if (children.length == 0) {
				return 1;
			}
			int output = 0;
			for (SpanTree tree : children) {
				output += tree.getSpan();
			}
			return output;
		}

		/**
		 * Set by ChunkFinder when this node is chosen as a chunk; stays null otherwise.
		 */
		private String chunkType;

		private SpanTree(String label, SpanTree[] children) {
			super(new SpanInfo(getSpan(children), label), children);
		}

		private SpanTree getChunk(int wordIndex) {
			ChunkFinder finder = new ChunkFinder(wordIndex);
			accept(finder);
			return finder.result;
		}

		private String getChunkType() {
			return chunkType;
		}

		private int getSpan() {
			return getLabel().getSpan();
		}

		private void setChunkType(String type) {
			this.chunkType = type;
		}

		/**
		 * Gives this node the offset of its first word, and each child the running offset,
		 * advanced by that child's span. For (NP (D il) (N gatto)) at 0, D and il get 0 while N
		 * and gatto get 1, so each word's offset is its position in the sentence.
		 */
		private void setOffset(int offset) {
			getLabel().setOffset(offset);
			for (Tree<SpanInfo> tree : this) {
				((SpanTree) tree).setOffset(offset);
				offset += tree.getLabel().getSpan();
			}
		}
	}

	/**
	 * Reads a syntactic tree of the form
	 * 
	 * <code>(ROOT-TYPE (child 1) ... (child n))</code>
	 *
	 */
	private static class TreeReader extends CharReader {

		private TreeReader(String input) {
			super(input);
		}

		/**
		 * The input wraps the root in one extra bracket, as in "( (ROOT ...))". The outer '(' is
		 * consumed here, the root is parsed, and then offsets are set starting at 0.
		 */
		private SpanTree getTree() throws IOException, CharReader.ParseException {
			read('(');
			readWhitespace();
			SpanTree output = parseTree();
			output.setOffset(0);
			return output;
		}

		private SpanTree parseTree() throws CharReader.ParseException, IOException {
			if (!read('(')) {
				throwParseException("expected (");
			}
			// The label runs to the first space; children follow until the matching ')'.
			String label = readUntil(false, false, false, ' ');
			List<SpanTree> children = new ArrayList<SpanTree>();
			while (!read(')')) {
				readWhitespace();
				if (isEOF()) {
					throwParseException("unexpected end of string");
					continue;
				}
				// An opening bracket followed directly by ')' is taken as the word "(" rather than
				// a subtree. Otherwise the '(' is unread and a subtree is parsed.
				if (read('(')) {
					if (read(')')) {
						children.add(new SpanTree("(", new SpanTree[0]));
						unread();
					} else {
						unread();
						children.add(parseTree());
					}
				} else {
					String terminal = readUntil(false, false, false, ")".toCharArray());
					// An empty terminal means the next character is ')', which is then read as the
					// word ")" itself, as in "(PUNCT ))".
					if(terminal.isEmpty()) {
						read(')');
						terminal = ")";
					}
					children.add(new SpanTree(terminal, new SpanTree[0]));
				}
			}
			return new SpanTree(label, children.toArray(new SpanTree[0]));
		}
	}

}
