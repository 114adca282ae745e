package iai.anno;

import ilsp.chunker.Chunker;
import ilsp.core.Element;

import java.io.File;
import java.io.IOException;

public interface ITagger {

	/**
	 * Compares two elements regarding their part of speech.
	 *
	 * Note: all implementations must be symmetric.
	 *
	 * @return a value between 0 and 100
	 */
	int comparePoS(Element el1, Element el2);

	/**
	 * Annotator gives 0 when only one of the two tags is a head under the chunker for phraseType;
	 * otherwise it gives the plain tag similarity.
	 */
	int comparePoS(String tag1, String tag2, String phraseType, Chunker chunker);

	String getCase(String tag);

	Element getSubjectForProDrop(String verbTag);

	/**
	 * Annotates the given file and returns the result as XML.
	 */
	String toXML(File inputFile) throws IOException, AnnotationException;

	/**
	 * Performs a complete linguistic annotation task, i.e. in sequence
	 * tokenisation, PoS tagging, phrase chunking, phrase annotation and
	 * dependent word marking.
	 */
	void toXML(File inputFile, File outputXMLFile) throws IOException, AnnotationException;

	/***
	 * @see #toXML(File)
	 **/
	String toXML(String input) throws AnnotationException;

}
