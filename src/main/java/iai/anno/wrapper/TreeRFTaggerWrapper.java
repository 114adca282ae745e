package iai.anno.wrapper;

import iai.anno.AnnotationException;
import iai.globals.Language;
import iai.resources.Paths;
import iai.utils.FileUtils;
import iai.utils.ProcessExecutor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.Scanner;

/**
 * A wrapper for TreeTagger and RFTagger together.<br>
 * Runs both taggers and joins their output, adding the detailed RFTagger POS tag to each token.
 */
public class TreeRFTaggerWrapper extends AbstractTaggerWrapper
{
	/**
	 * Instantiates a new TreeRFTagger wrapper for the specified language
	 *
	 * @param lan the language
	 */
	public TreeRFTaggerWrapper(final Language lan)
	{
		super(lan);
	}

	@Override
	public File getHeadCritDir()
	{
		return Paths.getTreeTaggerPath().getParentFile();
	}


	@Override
	protected void annoInternal(final File infile, final File outfile) throws IOException, ProcessExecutor.ProcessException, AnnotationException
	{
		// setup
		final File tokenFileTmp = FileUtils.createRandomTmpFile();
		final File treeTagFileTmp = FileUtils.createRandomTmpFile();
		final File rfTagFileTmp = FileUtils.createRandomTmpFile();
		final TreeTaggerWrapper treeTagger = new TreeTaggerWrapper(this.getLan());
		final BufferedWriter tokenFileWriter;

		// tag with TreeTagger, then extract its tokens so they can be fed into RFTagger
		treeTagger.annoInternal(infile, treeTagFileTmp);
		tokenFileWriter = FileUtils.getBufferedWriter(tokenFileTmp, getOutCharset());
		// RFTagger is fed exactly the tokens TreeTagger produced, so the joiner can pair one
		// RFTagger line with each TreeTagger token line.
		RFTaggerWrapper.tokenize(new Scanner(treeTagFileTmp, treeTagger.getOutCharset().toString()), tokenFileWriter);

		final RFTaggerWrapper rfTagger = new RFTaggerWrapper(this.getLan());

		rfTagger.annoInternal(tokenFileTmp, rfTagFileTmp);

		// do the joining
		final BufferedWriter writer = FileUtils.getBufferedWriter(outfile, getOutCharset());
		final Scanner treeScanner = new Scanner(treeTagFileTmp, treeTagger.getOutCharset().toString());
		final Scanner rfScanner = new Scanner(rfTagFileTmp, rfTagger.getOutCharset().toString());

		try
		{
			final TaggerOutputJoiner joiner = new TaggerOutputJoiner(treeScanner, rfScanner);

			while (joiner.hasNext())
				writer.write(joiner.next());
		}
		catch (AnnotationException e)
		{
			// On a join failure the temporary files stay in place and their paths are printed so
			// the mismatch can be inspected. The exception is then rethrown.
			System.err.println(new StringBuilder("An exception occurred! Please check the following files: \n\t"
				+ "input file: ").append(infile.getAbsolutePath()).append("\n\t"
				+ "tree tagger file: ")
					.append(treeTagFileTmp.getAbsolutePath()).append("\n\t"
					+ "rftagger file: ")
				.append(rfTagFileTmp.getAbsolutePath()).append("\n\t"
					+ "token file: ")
				.append(tokenFileTmp.getAbsolutePath()).toString());
			throw e;
		}
		finally
		{
			treeScanner.close();
			rfScanner.close();
			writer.close();
		}
		tokenFileTmp.delete();
		treeTagFileTmp.delete();
		rfTagFileTmp.delete();
	}

	@Override
	protected WordInfo parseLine(final String line) throws AnnotationException
	{
		try
		{
			// info[0] = token, info[1] = POS, info[2] = rftagger detailed POS tag, info[3] = lemma
			final String[] info = line.trim().split("\t");

			// Expects four tab-separated fields, e.g. "w\tP\tD\tl" gives token "w", POS "P.D" and
			// lemma "l". Fewer fields raise AnnotationException.
			return new WordInfo(info[0], new StringBuilder(info[1]).append('.').append(info[2]).toString(),
				info[3]);
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			throw new AnnotationException(new StringBuilder("Could not parse \"").append(line).append('"').toString());
		}
	}

	/**
	 * Helper class that combines the output of TreeTagger and RFTagger.
	 */
	private static class TaggerOutputJoiner
	{
		private final Scanner treeScanner, rfScanner;

		// next element to be returned, or null if hasNext() returns false
		private String nextLine;

		/**
		 * Initializes the joiner with the two specified Scanners over the tagger output files.
		 *
		 * @param treeScanner a scanner representing the treetagger output file
		 * @param rfScanner a scanner representing the rftagger output file
		 * @throws AnnotationException if the two tagger files are not in sync
		 */
		private TaggerOutputJoiner(final Scanner treeScanner, final Scanner rfScanner)
			throws AnnotationException
		{
			this.treeScanner = treeScanner;
			this.rfScanner = rfScanner;
			// The "\n" delimiter makes next() return whole lines, including empty ones. With the
			// default whitespace delimiter, blank sentence separators would vanish and each line
			// would split into fields.
			this.rfScanner.useDelimiter("\n");

			// The first joined line is computed up front so hasNext() is correct from the start.
			// An empty TreeTagger file gives no lines and closes both scanners at once.
			calcNext();
		}

		/**
		 * Calculates the next line to be returned by {@link TaggerOutputJoiner#next()}
		 *
		 * @throws AnnotationException if the rfScanner doesn't contain enough lines or a line
		 * cannot be parsed
		 */
		private void calcNext() throws AnnotationException
		{
			// Only the TreeTagger file decides when joining ends; any RFTagger lines left over are
			// never read.
			if (!this.treeScanner.hasNextLine())
			{
				this.treeScanner.close();
				this.rfScanner.close();
				this.nextLine = null;
				return;
			}

			String treeLine = this.treeScanner.nextLine();
			// With the "\n" delimiter a blank line is an empty token that matches "\\s*". Without
			// one, no RFTagger line is consumed here.
			if (treeLine.startsWith("</s>"))
			{
				// sentence end: skip the matching blank line in the RFTagger output
				if (this.rfScanner.hasNext("\\s*"))
					this.rfScanner.next();
			}
			// other tag lines are passed through unchanged
			else if (!treeLine.startsWith("<"))
			{
				try
				{
					// Reads one RFTagger line per TreeTagger token line. Running out throws
					// NoSuchElementException, reported as out of sync.
					final String rfLine = this.rfScanner.next();

					try
					{
						final String[] tLineParsed = treeLine.split("\\t");

						// Example: tree "w\tP\tl" and RFTagger "w\tD" give "w\tP\tD\tl", the field
						// order parseLine expects.
						treeLine = new StringBuilder(tLineParsed[0]).append('\t')
							.append(tLineParsed[1]).append('\t') // POS from TreeTagger
							.append(rfLine.split("\\t")[1]).append('\t') // detailed POS from rftagger
							.append(tLineParsed[2]).toString(); // lemma from TreeTagger
					}
					catch (ArrayIndexOutOfBoundsException e) {
						throw new AnnotationException("Could not parse \"" + treeLine
							+ "\" or \"" + rfLine + "\"");
					}
				}
				catch (NoSuchElementException e)
				{
					throw new AnnotationException("Tagger files are not in sync");
				}
			}

			// Tag lines, sentence ends and token lines all end with the platform line separator.
			this.nextLine = new StringBuilder(treeLine).append(System.getProperty("line.separator")).toString();
		}

		/**
		 * Checks whether there are more lines in the two tagger files
		 *
		 * @return <code>true</code> if there are more lines, <code>false</code> if end of file is
		 * reached
		 */
		private boolean hasNext()
		{
			if (this.nextLine != null)
				return true;

			return false;
		}

		/**
		 * Returns the next joined line from both tagger files.
		 *
		 * @return the next line
		 */
		private String next() throws AnnotationException
		{
			if (this.nextLine == null)
				throw new NoSuchElementException();

			final String tmp = this.nextLine;

			// Advances before returning, so a parse failure on the following line surfaces on this
			// call.
			calcNext();

			return tmp;
		}
	}
}
