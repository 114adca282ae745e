/*
 * Feeds a hand-written tagger reply straight into FbtTagger.toXmlInternal, without any service
 * call, and checks the XML it builds. In the reply, SYN lines open and close clauses and phrases,
 * and the other lines carry words as tab-separated fields.
 */
package ilsp.tagger;

import org.junit.Assert;
import org.junit.Test;

public class FbtTaggerTest {

	@Test
	public void replyLinesBecomeClausesPhrasesAndWords() {
		// Word lines hold an id, TOK or PTERM_P, the token, the lemma and the tag; the μόνο line
		// stops after three fields.
		String reply = "\t(SENT\t<S>\nSYN\t[cl\nSYN\t[np_nm\n1\\1\tTOK\tΟ\tο\tAtDfMaSgNm\n"
				+ "1\\2\tTOK\tάντρας\tάντρας\tNoCmMaSgNm\nSYN\t/np_nm\n1\\8\tTOK\tμόνο\n"
				+ "1\\9\tTOK\tΑυτόν\tαυτός\tPnDmMa03SgAcXx\n1\\9\tTOK\tτου\tο\tAtDfMaSgGe\n"
				+ "1\\16\tPTERM_P\t.\t.\tPUNCT\nSYN\t/cl\n\t)SENT\t</S>";
		String xml = new FbtTagger().toXmlInternal(reply);
		Assert.assertTrue(xml, xml.contains("<sent id="));
		Assert.assertTrue(xml, xml.contains("<clause id="));
		Assert.assertTrue(xml, xml.contains("type=\"np_nm\">"));
		Assert.assertTrue(xml, xml.contains("token=\"άντρας\" tag=\"NoCmMaSgNm\" lemma=\"άντρας\""));
		// a line of fewer than five fields is left out
		Assert.assertFalse(xml, xml.contains("μόνο"));
		// pronoun and article lemmas are rewritten by their tags
		Assert.assertTrue(xml, xml.contains("token=\"Αυτόν\" tag=\"PnDmMa03SgAcXx\" lemma=\"αυτόν\""));
		Assert.assertTrue(xml, xml.contains("token=\"του\" tag=\"AtDfMaSgGe\" lemma=\"τουγεν\""));
		Assert.assertTrue(xml, xml.trim().endsWith("</text>"));
	}
}
