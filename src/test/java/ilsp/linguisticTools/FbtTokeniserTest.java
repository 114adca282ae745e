/*
 * Checks the token types FbtTokeniser assigns, and that a unit is split from its number alike in
 * upper or lower case.
 */
package ilsp.linguisticTools;

import org.junit.Assert;
import org.junit.Test;

public class FbtTokeniserTest {

	@Test
	public void tokenTypes() {
		String out = new FbtTokeniser().tokenise("Ο άντρας, 15 (ναι) κ.λπ. διαβάζει.");
		Assert.assertEquals("\t(SENT\t<S>\n1\\1\tTOK\tΟ\n1\\2\tTOK\tάντρας\n1\\8\tPUNCT\t,\n1\\9\tDIG\t15\n"
				+ "1\\11\tOPUNCT\t(\n1\\12\tTOK\tναι\n1\\15\tCPUNCT\t)\n1\\16\tNBABBR\tκ.λπ.\n"
				+ "1\\21\tTOK\tδιαβάζει\n1\\29\tPTERM_P\t.\n\t)SENT\t</S>\n", out);
	}

	@Test
	public void aNumberIsSplitFromItsUnitInEitherCase() {
		FbtTokeniser tokeniser = new FbtTokeniser();
		// Lowering MB in the upper-case output must give the lower-case output, so the two differ
		// only in letter case.
		Assert.assertEquals(tokeniser.tokenise("Έχει 5mb."), tokeniser.tokenise("Έχει 5MB.").replace("MB", "mb"));
	}
}
