package iai.anno.wrapper;

import iai.anno.AnnotationException;
import iai.globals.Language;
import iai.resources.Paths;
import iai.utils.FileUtils;
import iai.utils.ProcessExecutor;
import iai.utils.SysUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;

/**
 * A wrapper for TreeTagger.
 */
public class TreeTaggerWrapper extends AbstractTaggerWrapper
{
	/**
	 * Instantiates a new TreeTagger wrapper for the specified language
	 *
	 * @param lan the language
	 */
	public TreeTaggerWrapper(final Language lan)
	{
		super(lan);
	}

	@Override
	public File getHeadCritDir()
	{
		return Paths.getTreeTaggerPath().getParentFile();
	}


	@Override
	protected void annoInternal(final File infile, final File outfile) throws IOException, ProcessExecutor.ProcessException
	{
		final File tmp = FileUtils.createRandomTmpFile(); // raw tagger output

		// The script output goes to a temporary file first, because it still contains carriage
		// returns.
		try
		{
			runTaggerScript(makeScript(infile), tmp);

			// remove carriage returns that precede '>'
			deleteCarriageReturns(tmp, outfile);
		}
		finally
		{
			tmp.delete();
		}
	}

	@Override
	protected WordInfo parseLine(final String line) throws AnnotationException
	{
		try
		{
			final String[] info = line.trim().split("\t");

			return new WordInfo(info[0], info[1], info[2]);
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			throw new AnnotationException(new StringBuilder("Could not parse \"").append(line).append('"').toString());
		}
	}

	/**
	 * Copies a TreeTagger output file, dropping every carriage return that is directly followed
	 * by '>'.
	 *
	 * @param in the already existing file
	 * @param out the desired out file
	 * @throws IOException if anything goes wrong with the files
	 */
	private void deleteCarriageReturns(final File in, final File out) throws IOException
	{
		final BufferedReader r = FileUtils.getBufferedReader(in, this.getOutCharset());
		final BufferedWriter w = FileUtils.getBufferedWriter(out, this.getOutCharset());
		int i = 0;
		final char[] cbuf = new char[1];

		// Reads one char at a time. "\r>" becomes ">", e.g. "x\r>" is copied as "x>". Any other
		// "\r" is kept.
		while ((i = r.read()) >= 0)
		{
			if ('\r' == (char) i)
			{
				i = r.read();

				// a trailing '\r' at the end of the file is kept
				if (i < 0)
				{
					cbuf[0] = '\r';
					w.write(cbuf);
					break;
				}
				else if ('>' == (char) i)
					;
				else
				{
					// A '\r' not followed by '>' is written back before the char that followed it.
					cbuf[0] = '\r';
					w.write(cbuf);
				}
			}

			// Writes the current char, which after a '\r' is the one read past it.
			cbuf[0] = (char) i;
			w.write(cbuf);
		}

		r.close();
		w.close();
	}

	/**
	 * Generates a shell script for the provided input file
	 *
	 * @param infile the path to the file to tag
	 * @return the shell script
	 */
	private String makeScript(final File infile)
	{
		// only English and German scripts are supported
		if (this.getLan() != Language.ENGLISH && this.getLan() != Language.GERMAN)
			throw new IllegalArgumentException("Unknown language " + this.getLan());

		final String ttHome = Paths.getTreeTaggerPath().getAbsolutePath();
		// tagger path
		final String language = this.getLan() == Language.ENGLISH ? "english" : "german";
		// Windows uses bin/chunk-<language>; other systems use cmd/tagger-chunker-<language>.
		final String script = SysUtils.isWindows() ? new StringBuilder("bin").append(
			File.separator).append("chunk-").append(language).toString() : new StringBuilder("cmd").append(File.separator).append(
				"tagger-chunker-").append(language).toString();

		// With TreeTagger home T and input F on a non-Windows system this gives
		// "T/cmd/tagger-chunker-german F T" for German.
		return new StringBuilder(ttHome).append(File.separator).append(script).append(' ').append(
			infile.getAbsolutePath()).append(' ').append(ttHome).toString();
	}
}
