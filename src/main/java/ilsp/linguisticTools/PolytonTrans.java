/*
 * Reads a UTF-8 text file, runs each character through transform, and writes the joined results to
 * a new file beside the input. transform checks its one-character input against groups of fixed
 * literals in order. The first group that matches decides the output literal, and a character that
 * matches no group passes through unchanged. main links the two steps, so transform never sees
 * more than one char at a time.
 */
package ilsp.linguisticTools;

import ilsp.ioTools.FileIO;

import java.io.File;

public class PolytonTrans {
	
	
	/**
	 * Each if-line is one group: any literal in it maps to the single literal that line returns.
	 * Only the first matching line counts, so a literal listed in two groups takes the earlier
	 * line's output. Moving lines up or down can change results for such overlaps.
	 */
	private String transform (String sc) {
		if ((sc.compareTo("")==0)||(sc.compareTo("")==0)) return "";
		if ((sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)) return "";
		if ((sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)) return "";
		if ((sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)) return "";
		if ((sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)) return "";
		if ((sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)) return "";
		if ((sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)) return "";
		if ((sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)) return "";
		if ((sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)) return "";
		if ((sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)) return "";
		if ((sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)) return "";
		if ((sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)) return "";
		if ((sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)) return "";
		if ((sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)||(sc.compareTo("")==0)) return "";
		if ((sc.compareTo("")==0)||(sc.compareTo("")==0)) return "";
		if ((sc.compareTo("")==0)||(sc.compareTo("")==0)) return "";
		if ((sc.compareTo("")==0)) return "";
		if ((sc.compareTo("")==0)) return "";
		if ((sc.compareTo("")==0)||(sc.compareTo("")==0)) return "";
		if ((sc.compareTo("")==0)) return "";
		// Any input that matched no group is returned as it is, so unknown characters are copied
		// to the output unchanged.
		return sc;
	}
	
	public static void main(String[] args) {
		PolytonTrans pt = new PolytonTrans();
		// Both argument checks print a message and stop with exit status 0, so callers cannot tell
		// failure from success by status.
		if (args.length==0) {
			System.out.println("Invalid arguments: Missing input file name.");
			System.exit(0);
		}
		// The check looks only at the name's suffix, not the content; the file is always decoded
		// as UTF-8 below.
		if (!args[0].endsWith(".txt")) {
			System.out.println("Invalid file type: The input file must be a txt file with UTF-8 encoding.");
			System.exit(0);
		}
		StringBuffer sb = FileIO.readFileToStringBuffer(new File(args[0]), "UTF-8");
		StringBuffer out = new StringBuffer();
		// substring(i, i+1) takes one UTF-16 unit, so a character stored as a surrogate pair
		// reaches transform as two separate halves. A sequence of several chars is never matched
		// as a whole.
		for (int i=0;i<sb.length();i++) {
			out.append(pt.transform(sb.substring(i, i+1)));
		}
		// String.replace changes every ".txt" in the path, e.g. "notes.txt" becomes
		// "notes-out.txt" in the same folder.
		String sname = args[0].replace(".txt", "-out.txt");
		FileIO.writeFile(new File(sname), out, "UTF-8");
	}
}
