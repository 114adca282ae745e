/*
 * Writes a test-set file in tag markup. startBleu opens the tstset and doc elements, printBleu
 * adds one seg line per sentence, and closeBleu closes both elements. Calls must go in that order:
 * start, then prints, then close.
 */
package iai.utils;

import java.io.BufferedWriter;
import java.io.IOException;

public class BleuUtils {
	
	public static void closeBleu(BufferedWriter bleuWriter) throws IOException {
		bleuWriter.write("</doc>");
		bleuWriter.newLine();
		bleuWriter.write("</tstset>");
		bleuWriter.newLine();
		bleuWriter.flush();
		// The writer is closed here, so any later printBleu on it throws IOException.
		bleuWriter.close();
	}
	
	public static void printBleu(BufferedWriter bleuWriter, String sent) throws IOException {
		bleuWriter.write("<seg>" + sent + "</seg>");
		bleuWriter.newLine();
	}
	
	public static void startBleu(BufferedWriter bleuWriter) throws IOException {
		bleuWriter.write("<tstset setid=\"noid\"  srclang=\"src\"  trglang=\"tgt\">");
		bleuWriter.newLine();
		bleuWriter.write("<doc docid=\"test\" sysid=\"ref_1\">");
		bleuWriter.newLine();
	}

}
