package iai.anno.wrapper;

import iai.anno.AnnotationException;
import iai.globals.Language;
import iai.utils.ProcessExecutor;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Interface to tagger wrappers
 */
public interface ITaggerWrapper {


	/**
	 * Returns the annotation as a string instead of writing it to a file.
	 */
	String anno(File infile) throws IOException, ProcessExecutor.ProcessException, AnnotationException;

	File getHeadCritDir();
	Charset getInCharset();
	/**
	 * @return the language handled by the tagger
	 */
	
	Language getLan();

	Charset getOutCharset();

	/**
	 * @param infile
	 *            File to be annotated
	 * @param outfile
	 *            file to store annotations
	 * @throws ProcessExecutor.ProcessException 
	 */
	void anno(File infile, File outfile) throws IOException, ProcessExecutor.ProcessException, AnnotationException;
}
