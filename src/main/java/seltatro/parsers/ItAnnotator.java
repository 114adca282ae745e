/*
 * Italian annotator that builds the base Annotator from an Italian tagger wrapper and an Italian
 * generation strategy, and keeps the inherited comparison and case behaviour. main takes exactly
 * an input and an output file and passes them to the inherited toXML.
 */
package seltatro.parsers;

import iai.anno.AnnotationException;
import iai.anno.wrapper.Annotator;
import iai.anno.wrapper.ItalianTaggerWrapper;
import iai.generationstrat.ItalianGenerationStrategy;
import iai.resources.ResourcesParseException;

import java.io.File;
import java.io.IOException;

public class ItAnnotator extends Annotator {

	public static void main(String args[]) throws IOException, AnnotationException, ResourcesParseException {
		if (args.length != 2) {
			System.err.println("Usage: java ItAnnotator <input_file> <output_file>");
			System.exit(-1);
		}
		ItAnnotator anno = new ItAnnotator();
		anno.toXML(new File(args[0]), new File(args[1]));
	}
	
	public ItAnnotator() {
		super(new ItalianTaggerWrapper(), new ItalianGenerationStrategy());
	}
	
}
