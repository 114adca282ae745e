/*
 * Wraps an external command-line tagger as an ITagger. Text is written to a UTF-8 temporary file,
 * and the platform's run script in the tool directory is run with its standard input and output
 * redirected to files. The result is then read back. parse returns that raw output, and
 * parseToText hands it to Text, which splits it into sentences and tokens that the toXML methods
 * marshal to XML. The non-throwing toXML and parseToString variants print any failure and return
 * null. comparePoS scores how alike two part-of-speech tags are on a 0 to 100 scale, and getCase
 * maps a tag's case suffix to a two-letter code.
 */
package ntnu.tagger;

import iai.anno.AnnotationException;
import iai.anno.ITagger;
import iai.globals.CharsetConstants;
import iai.resources.Paths;
import iai.utils.FileUtils;
import iai.utils.ProcessExecutor;
import iai.utils.ProcessExecutor.ProcessException;

import ilsp.chunker.Chunker;
import ilsp.core.Document;
import ilsp.core.Element;
import ilsp.tagger.Tagger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Scanner;

import javax.xml.bind.JAXBException;

public class OBTagger extends Tagger implements ITagger {

	// ---------- constants -------------
	
	public static final String resourcePath = "/OBT";

    /**
     * For each operating system, subPath is the directory appended to the tool path and obtCommand
     * is the script run from that directory.
     */
    public static enum Platform {
        Linux   ("/linux",  "run.sh"),
        OSX     ("/osx",    "run.sh"),
        Win     ("/win",    "run.bat");

        public String subPath;
        public String obtCommand;

        Platform(String subPath, String obtCommand) {
            this.subPath = subPath;
            this.obtCommand = obtCommand;
        }
    }
	
	/**
	 * Used by toXML(File) to rejoin the lines it reads.
	 */
	public static final String linsep = System.getProperty("line.separator");

	// ---------- test -------------------
	
	public static void main(final String[] args) {
		
		// Tags a one-sentence sample and prints the XML, or prints null if tagging failed.
		System.out.println(new OBTagger().toXML("V\u039e\ufffdret er meget bra."));
	}
	
	// ----------------------------------------
	
    public static Platform getPlatform() throws AnnotationException {
        // Only an exact "Mac OS X", an exact "Linux" or a name starting with "Windows" is
        // recognised. Any other os.name raises AnnotationException, which getToolPath and parse
        // pass on.
        String prop = System.getProperty("os.name");
        if (prop.equals("Mac OS X"))
            return Platform.OSX;
        else if (prop.equals("Linux"))
            return Platform.Linux;
        else if (prop.startsWith("Windows")) {
            return Platform.Win;
        } else 
        	throw new AnnotationException("Couldn't identify platform.");
    }
    
    public static String getToolPath() throws AnnotationException {
        // Example: with home /h on Linux this gives the absolute form of /h/tools/OBT/linux.
        File file = new File(Paths.getHome() + "/tools" + resourcePath + getPlatform().subPath);
        return file.getAbsolutePath();
    }
    
    // -----------------------------------
	
	public static String parse(String input) 
			throws IOException, InterruptedException, AnnotationException, ProcessException 
	{
	    // Trimming and then adding one newline makes the tool input end with exactly one line
	    // break, whatever the caller passed.
	    input = input.trim() + "\n";
		File srcFile = FileUtils.createRandomTmpFile();
		File dstFile = FileUtils.createRandomTmpFile();
		
		// write source file (encode to UTF-8)
		BufferedWriter inputWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(srcFile), CharsetConstants.UTF8));
		inputWriter.write(input);
		inputWriter.close();
		
		// run OBT; setup the result file by redirecting the standard output
		String cmd = getToolPath() + "/" + getPlatform().obtCommand + " < " + srcFile.getAbsoluteFile() + " > " + dstFile.getAbsoluteFile();
		ProcessExecutor pe = new ProcessExecutor(cmd, CharsetConstants.UTF8);
		pe.execute();
		
		// read result
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(dstFile), CharsetConstants.UTF8));
		StringBuilder output = new StringBuilder();
		String line;
		// readLine drops the line terminator, so each line of the result ends with a single \n,
		// the separator that Text splits on.
		while ((line = in.readLine()) != null)
			output.append(line + "\n");
		in.close();
		
		return output.toString();
	}
	
	public static Text parseToText(String input) 
			throws IOException, InterruptedException, AnnotationException, ProcessException 
	{
	    return new Text(parse(input));
	}
	
	
	@Override
	public String toXML(File input) {

		// Lines are rejoined with the platform separator, and parse then trims the whole text.
		try {
			// read input
			Scanner in = new Scanner(input, "UTF-8");
			StringBuilder str = new StringBuilder();
			while (in.hasNextLine()) 
				str.append(in.nextLine() + linsep);
			in.close();
			
			// parse
			Text doc = parseToText(str.toString());
			
			return doc.toXML();
			
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (InterruptedException e) {
			// Restores the interrupt flag that catching the exception cleared, so callers can
			// still see the interruption.
			Thread.currentThread().interrupt();
			e.printStackTrace();
		} catch (AnnotationException e) {
			e.printStackTrace();
		} catch (JAXBException e) {
			e.printStackTrace();
		} catch (ProcessException e) {
			e.printStackTrace();
		}

		// Reached only after a caught failure; toXML(File, File) turns this null into an
		// AnnotationException.
		return null;
	}
	
	@Override
	public void toXML(File inputFile, File outputXMLFile)
			throws IOException, AnnotationException {

		String xmlData = toXML(inputFile);
		if (xmlData == null)
			throw new AnnotationException("Couldn't tag " + inputFile);

		// Written in the same XML_OUT charset that Text.toXML declares in the XML header.
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputXMLFile),
						CharsetConstants.XML_OUT.toString()));
		writer.write(xmlData);

		writer.close();
	}

	@Override
	public String toXML(String input) {

		try {
			Text doc = parseToText(input);
			return doc.toXML();
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			e.printStackTrace();
		} catch (AnnotationException e) {
			e.printStackTrace();
		} catch (JAXBException e) {
			e.printStackTrace();
		} catch (ProcessException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public String parseToString(Document doc) {
		
		try {
			// Returns the tool's raw line output rather than XML, or null on failure.
			return parse(doc.getText());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			e.printStackTrace();
		} catch (AnnotationException e) {
			e.printStackTrace();
		} catch (ProcessException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	protected String toXmlInternal(String sChunkerOut) {
		
		return null;
	}

	@Override
	protected String toXmlInternal(File fTaggerOutput) throws IOException {
		
		return null;
	}

	@Override
	public int comparePoS(Element el1, Element el2) {
		
		// Two missing elements count as a full match (100), while exactly one missing gives 0.
		if (el1 == null && el2 == null)
			return 100;
		else if (el1 != null && el2 != null) {

			String tag1 = "";
			String tag2 = "";
			
			try {
				// The tag is cut at its first underscore. When there is none, indexOf gives -1,
				// substring throws, and the whole tag string is used instead; for example, "ab_cd"
				// becomes "ab".
				tag1 = el1.toTagString().substring(0, el1.toTagString().indexOf("_"));	
			} catch (StringIndexOutOfBoundsException e) {
				tag1 = el1.toTagString();
			}
			try {
				tag2 = el2.toTagString().substring(0, el2.toTagString().indexOf("_"));
			} catch (StringIndexOutOfBoundsException e) {
				tag2 = el2.toTagString();
			}
			
			return comparePoS(tag1, tag2);
		};
		
		return 0;
	}

	@Override
	public int comparePoS(String tag1, String tag2, String ptype, Chunker chunker) {
		
		int tag = 0;
		
		// A tag containing a hyphen, such as "a-b", is treated as the alternatives "a" and "b".
		// Each alternative is scored against tag2, and the highest score is kept.
		if (tag1.contains("-") && tag1.length() > 1) {
			
			String[] stag = tag1.split("-");
			
			int ittH = chunker.isHead(ptype, tag2, "TL");
			
			for (int i = 0; i < stag.length; i++) {
				int tmp = 0;
				int istH = chunker.isHead(ptype, stag[i], "TL");
				
				// An alternative is compared only when it and tag2 have the same head status from
				// the chunker (both positive or both zero), or when ptype is empty; otherwise it
				// scores 0.
				if ((istH > 0 && ittH > 0) || (istH == 0 && ittH == 0) 
						|| ptype.compareTo("") == 0) {
				
					tmp = comparePoS(stag[i], tag2);
					
				} else tmp = 0;
				
				if (tmp > tag) tag = tmp;
			}

		} else {
			
			int istH = chunker.isHead(ptype, tag1, "TL");
			int ittH = chunker.isHead(ptype, tag2, "TL");
			
			// Without alternatives the same head-status rule applies, but here an empty ptype does
			// not bypass it.
			if ((istH > 0 && ittH > 0) || (istH == 0 && ittH == 0)) {
			
				tag = comparePoS(tag1, tag2);
				
			}
		}	
		
		return tag;
	}

	public int comparePoS(String tag1, String tag2) {
		
		int iRet = 0;
		
		// Matching ignores case, and both tags must be non-empty or charAt(0) throws.
		tag1 = tag1.toLowerCase();
		tag2 = tag2.toLowerCase();

		if (tag1.charAt(0) != tag2.charAt(0))
			return 0;

		if (tag1.length() > tag2.length()) {
			// Swapping makes tag1 the shorter tag for the steps below.
			return comparePoS(tag2, tag1);
		}
			
		// A strict prefix counts as a full match; for example, "ab" against "abcd" gives 100.
		if (tag1.length() < tag2.length() && tag2.startsWith(tag1))  {
			return 100;
		}

		// Otherwise this counts the positions where the characters agree and divides by the longer
		// length using integer division. For example, "abc" and "abd" give 2*100/3 = 66, and equal
		// tags give 100.
		for (int i = 0; i < tag1.length(); i++) 
			if (tag1.charAt(i) == tag2.charAt(i))
				iRet++;

		return (100 * iRet) / tag2.length();
	}
	
	@Override
	public String getCase(String tag) {

		// The checks run in this order, so the first suffix found wins. A tag with both "_nom" and
		// "_gen" gives "nm", and a tag with none of them gives "xx".
		if (tag.contains("_akk"))
			return "ac";
		else if (tag.contains("_nom"))
			return "nm";
		else if (tag.contains("_gen"))
			return "ge";
		else return "xx";
	}

	@Override
	public Element getSubjectForProDrop(String verbTag) {
		
		return null;
	}

}
