/*
 * Drives the joiner nested in TreeRFTaggerWrapper through reflection. It feeds the joiner two
 * in-memory scanners and gathers everything its hasNext/next loop yields into one string, with
 * each line separator turned into a bar. Any exception the joiner throws is unwrapped, so the
 * tests can catch AnnotationException directly.
 */
package iai.anno.wrapper;

import iai.anno.AnnotationException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Scanner;

import org.junit.Assert;
import org.junit.Test;

/**
 * The join of TreeTagger and RFTagger output that GerAnnotator rests on: one RFTagger line a
 * TreeTagger token, a blank RFTagger line skipped at each sentence end, and an error when
 * RFTagger runs out of lines.
 */
public class TaggerOutputJoinerTest {

	private static String join(String tree, String rf) throws Exception {
		Class<?> joiner = Class.forName("iai.anno.wrapper.TreeRFTaggerWrapper$TaggerOutputJoiner");
		Constructor<?> make = joiner.getDeclaredConstructor(Scanner.class, Scanner.class);
		Method hasNext = joiner.getDeclaredMethod("hasNext"), next = joiner.getDeclaredMethod("next");
		// setAccessible lets the test reach the constructor and both methods whatever their
		// declared visibility.
		make.setAccessible(true);
		hasNext.setAccessible(true);
		next.setAccessible(true);
		try {
			Object it = make.newInstance(new Scanner(tree), new Scanner(rf));
			StringBuilder out = new StringBuilder();
			while ((Boolean) hasNext.invoke(it)) {
				out.append(next.invoke(it));
			}
			// Turning the platform line separator into a bar lets one expected string hold every
			// output line on any system.
			return out.toString().replace(System.getProperty("line.separator"), "|");
		} catch (InvocationTargetException e) {
			// Reflection wraps whatever the joiner throws in InvocationTargetException; rethrowing
			// the cause hands the caller the joiner's own exception.
			throw (Exception) e.getCause();
		}
	}

	@Test
	public void tokensTakeTheRfTagInOrderAcrossSentenceEnds() throws Exception {
		// Each token line becomes form, TreeTagger tag, RFTagger tag and lemma, and tag lines such
		// as <s> pass through unchanged. The blank RFTagger line after each sentence is used up at
		// the sentence end, so Ja still gets PTKANT.
		Assert.assertEquals("<s>|<NC>|Der\tART\tART.Def.Nom\tdie|</NC>|.\t$.\tSYM.Pun.Sent\t.|</s>|<s>|Ja\tPTKANT\tPTKANT\tja|</s>|",
				join("<s>\n<NC>\nDer\tART\tdie\n</NC>\n.\t$.\t.\n</s>\n<s>\nJa\tPTKANT\tja\n</s>\n",
						"Der\tART.Def.Nom\n.\tSYM.Pun.Sent\n\nJa\tPTKANT\n\n"));
	}

	@Test
	public void tooFewRfLinesAreNotInSync() throws Exception {
		try {
			// There are two tokens but only one RFTagger line, so Hund finds no line left.
			join("Der\tART\tdie\nHund\tNN\tHund\n", "Der\tART.Def.Nom\n");
			Assert.fail("one RFTagger line for two tokens");
		} catch (AnnotationException e) {
			Assert.assertEquals("Tagger files are not in sync", e.getMessage());
		}
	}
}
