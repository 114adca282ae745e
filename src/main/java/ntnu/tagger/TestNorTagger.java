package ntnu.tagger;

import iai.anno.AnnotationException;

import java.io.File;
import java.io.IOException;

/**
 * Tags a file from the command line. Both arguments are required.
 */
public class TestNorTagger {

	/**
	 * @param args arg[0] - the file to be tagged;
	 * <br>arg[1] - the XML file, where the tagged output will be written.
	 * 
	 * @throws IOException thrown when there is an error with writing the output file.
	 * @throws AnnotationException 
	 */
	public static void main(String[] args) throws IOException, AnnotationException {
		
		OBTagger otg = new OBTagger();
		
		// The input is read as UTF-8. If tagging fails, toXML(File) returns null.
		otg.toXML(new File(args[0]), new File(args[1]));
	
	}
}
