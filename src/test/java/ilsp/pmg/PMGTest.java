/*
 * Tests the PMG chunker end to end and in parts. The end-to-end tests cover CRF model training,
 * chunking of tagged and of raw German into phrases with heads, the report for a missing model,
 * and translation of German chunked by the PMG. The part tests cover the MALLET pipe that turns
 * tab-separated sentences into features and labels, and Components turning a CRF label report into
 * phrases with chosen heads. The training in @BeforeClass serves every test, and SavedFiles is
 * handed both model files, which are restored once after the class. The DE-EN model is deleted
 * before training so that a file found afterwards was written by this run.
 */
package ilsp.pmg;

import iai.ProgramRun;
import iai.globals.Language;
import ilsp.SavedFiles;
import ilsp.components.FromXmlToInternal;
import ilsp.core.Document;
import ilsp.core.Phrase;
import ilsp.core.Sentence;
import ilsp.pmg.components.Components;
import ilsp.pmg.pipe.SentTransContext2FeatureVSequence;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

import cc.mallet.types.FeatureVectorSequence;
import cc.mallet.types.Instance;
import cc.mallet.types.LabelSequence;

/**
 * The models are trained once, as a user does before chunking: on the German
 * side of the pair's parsed corpus, for German and for German chunked by the
 * PMG ("deilsp").
 */
public class PMGTest {

	/**
	 * The DE-EN model path, checked to be non-empty after training.
	 */
	private static final File MODEL = new File("data/PMG/Models/model_DE-EN.crf");
	private static SavedFiles saved;
	/**
	 * Console result of the DE-EN training, read by trainingWritesTheModel; the DEILSP-EN result
	 * is not kept.
	 */
	private static ProgramRun training;

	@BeforeClass
	public static void train() throws Exception {
		saved = new SavedFiles(MODEL.getPath(), "data/PMG/Models/model_DEILSP-EN.crf");
		MODEL.delete();
		training = ProgramRun.run("ilsp.pmg.PMG", "-train", "-lang", "DE-EN");
		// The deilsp model is what germanChunkedByThePmgIsTranslated chunks with.
		ProgramRun.run("ilsp.pmg.PMG", "-train", "-lang", "DEILSP-EN");
	}

	@AfterClass
	public static void restore() throws Exception {
		saved.restore();
	}

	@Test
	public void trainingWritesTheModel() {
		Assert.assertTrue(training.out, training.out.contains("TRAINING: Total Iterations:"));
		Assert.assertTrue(MODEL.length() > 0);
	}

	@Test
	public void taggedWordsAreChunkedIntoPhrasesWithHeads() throws Exception {
		File output = File.createTempFile("chunked", ".xml");
		// The input words are tagged but not chunked; -parseXML reads them and the chunked XML
		// goes to the -output file.
		ProgramRun run = ProgramRun.run("ilsp.pmg.PMG", "-parseXML", "-lang", "DE-EN", "-encoding", "utf-8", "-input",
				ProgramRun.textFile("<text><sent id=\"1\">"
						+ "<word id=\"1\" token=\"Der\" lemma=\"die\" tag=\"ART.ART.Def.Nom.Sg.Masc\"/>"
						+ "<word id=\"2\" token=\"Hund\" lemma=\"Hund\" tag=\"NN.N.Reg.Nom.Sg.Masc\"/>"
						+ "<word id=\"3\" token=\"liest\" lemma=\"lesen\" tag=\"VVFIN.VFIN.Full.3.Sg.Pres.Ind\"/>"
						+ "<word id=\"4\" token=\"einen\" lemma=\"eine\" tag=\"ART.ART.Indef.Acc.Sg.Masc\"/>"
						+ "<word id=\"5\" token=\"Brief\" lemma=\"Brief\" tag=\"NN.N.Reg.Acc.Sg.Masc\"/>"
						+ "<word id=\"6\" token=\"im\" lemma=\"in\" tag=\"APPRART.APPRART.Dat.Sg.Masc\"/>"
						+ "<word id=\"7\" token=\"Haus\" lemma=\"Haus\" tag=\"NN.N.Reg.Dat.Sg.Neut\"/>"
						+ "<word id=\"8\" token=\".\" lemma=\".\" tag=\"$..SYM.Pun.Sent\"/></sent></text>",
						StandardCharsets.UTF_8).getPath(), "-output", output.getPath());
		// The console shows each phrase's words in parentheses after its type, here the first noun
		// chunk just before the verb chunk.
		Assert.assertTrue(run.out, run.out.contains("(Der Hund) VC"));
		String xml = ProgramRun.read(output);
		// In both two-word chunks the first word is the function head and the last the head: einen
		// and Brief, im and Haus.
		Assert.assertTrue(xml, Pattern.compile("<phrase id=\"\\d+\" type=\"NC\">\\s*"
				+ "<word id=\"4\" head=\"n\" fhead=\"y\" token=\"einen\"[^>]*/>\\s*"
				+ "<word id=\"5\" head=\"y\" fhead=\"n\" token=\"Brief\"[^>]*/>\\s*</phrase>").matcher(xml).find());
		Assert.assertTrue(xml, Pattern.compile("<phrase id=\"\\d+\" type=\"PC\">\\s*"
				+ "<word id=\"6\" head=\"n\" fhead=\"y\" token=\"im\"[^>]*/>\\s*"
				+ "<word id=\"7\" head=\"y\" fhead=\"n\" token=\"Haus\"[^>]*/>\\s*</phrase>").matcher(xml).find());
	}

	@Test
	public void aModelThatDoesNotLoadIsReported() throws Exception {
		// EN-DE needs a model that neither training here writes, so loading fails and the
		// FileNotFoundException is reported on the error stream.
		ProgramRun run = ProgramRun.run("ilsp.pmg.PMG", "-parseXML", "-lang", "EN-DE", "-encoding", "utf-8", "-input",
				ProgramRun.textFile("<text><sent id=\"1\"><word id=\"1\" token=\"The\" lemma=\"the\" tag=\"DT\"/></sent></text>",
						StandardCharsets.UTF_8).getPath(), "-output", File.createTempFile("chunked", ".xml").getPath());
		Assert.assertTrue(run.err, run.err.contains("No CRF model loaded: java.io.FileNotFoundException"));
	}

	@Test
	public void rawGermanIsTaggedAndThenChunkedByTheModel() throws Exception {
		File output = File.createTempFile("chunked", ".xml");
		// settings where German is no target language, so its text is not chunked by the annotator
		ProgramRun run = ProgramRun.run(null, Arrays.asList("-DCONFIG=data/config/config-pmg.xml"), "ilsp.pmg.PMG",
				"-parse", "-lang", "DE-EN", "-encoding", "utf-8", "-input",
				ProgramRun.textFile("Die alte Frau schreibt einen Brief.\n", StandardCharsets.UTF_8).getPath(),
				"-output", output.getPath());
		// -parse tags raw text before chunking; chunk ids are matched as \d+ because they depend
		// on the numbering.
		Assert.assertTrue(run.out, Pattern.compile("Sentence #1: NC\\d+\\(Die alte Frau\\) VC\\d+\\(schreibt\\) "
				+ "NC\\d+\\(einen Brief\\)").matcher(run.out).find());
		Assert.assertTrue(ProgramRun.read(output), Pattern.compile("type=\"NC\">\\s*<word[^>]*token=\"Die\"[^>]*/>\\s*"
				+ "<word[^>]*token=\"alte\"[^>]*/>\\s*<word[^>]*token=\"Frau\"").matcher(ProgramRun.read(output)).find());
	}

	@Test
	public void germanChunkedByThePmgIsTranslated() throws Exception {
		// An empty option list runs the translator without any -DCONFIG setting.
		ProgramRun run = ProgramRun.run(null, Collections.<String>emptyList(), "iai.ui.Translate", "-srcLang",
				"deilsp", "-tgtLang", "en", "-input",
				ProgramRun.textFile("Die alte Frau liest ein Buch.\n", StandardCharsets.UTF_8).getPath());
		Assert.assertEquals(run.err, 0, run.exitCode);
		Assert.assertTrue(run.out, run.out.contains("(Die alte Frau) VC"));
		// The translation follows a Translation label and a tab, and must end the line.
		Assert.assertTrue(run.out, Pattern.compile("Translation\tThe old woman reads a book\\.\n").matcher(run.out).find());
	}

	@Test
	public void eachWordsFeatureIsItsTagWithTheRegexReplacedAndTheLastFieldItsLabel() {
		// Each line is token, tag and label, and the last field is taken as the label.
		String sentence = "Der\tART.ART.Def.Nom\tb-nc\nHund\tNN.N.Reg\ti-nc\n";
		SentTransContext2FeatureVSequence pipe = new SentTransContext2FeatureVSequence();
		// set takes a regex and its replacement: \..* with _ cuts the tag at its first dot, so
		// ART.ART.Def.Nom gives the lower-cased feature art_^|.
		pipe.set("\\..*", "_");
		Instance instance = pipe.pipe(new Instance(sentence, null, null, null));
		FeatureVectorSequence features = (FeatureVectorSequence) instance.getData();
		Assert.assertEquals("art_^|", pipe.getDataAlphabet().lookupObject(features.get(0).indexAtLocation(0)));
		Assert.assertEquals("nn_^|", pipe.getDataAlphabet().lookupObject(features.get(1).indexAtLocation(0)));
		LabelSequence labels = (LabelSequence) instance.getTarget();
		Assert.assertEquals(Arrays.asList("b-nc", "i-nc"), Arrays.asList(labels.get(0), labels.get(1)));
		// without a replacement the tag is kept whole
		pipe.set("\\..*", "");
		features = (FeatureVectorSequence) pipe.pipe(new Instance(sentence, null, null, null)).getData();
		// The same pipe is reused, and the new set call applies to the next pipe call.
		Assert.assertEquals("art.art.def.nom^|", pipe.getDataAlphabet().lookupObject(features.get(0).indexAtLocation(0)));
	}

	@Test
	public void aSentenceOfTokensAndLabelsAloneIsPiped() {
		SentTransContext2FeatureVSequence pipe = new SentTransContext2FeatureVSequence();
		// With only two fields per line, the first is the token and the second the label; no tag
		// field is needed.
		Instance instance = pipe.pipe(new Instance("Der\tb-nc\nHund\ti-nc\n", null, null, null));
		LabelSequence labels = (LabelSequence) instance.getTarget();
		Assert.assertEquals(Arrays.asList("b-nc", "i-nc"), Arrays.asList(labels.get(0), labels.get(1)));
	}

	@Test
	public void theHeadIsTheWordOfTheBestCriterionAndOnATieThePhrasesPriorityDecides() {
		Language german = Language.fromShortForm("de");
		Document words = new Document(0);
		// The words are given with no chunks; the label report below groups them into phrases.
		new FromXmlToInternal(words, "<text><sent id=\"1\">"
				+ "<word id=\"1\" token=\"die\" lemma=\"die\" tag=\"ART.ART\"/>"
				+ "<word id=\"2\" token=\"Mann\" lemma=\"Mann\" tag=\"NN.N.Reg\"/>"
				+ "<word id=\"3\" token=\"Frau\" lemma=\"Frau\" tag=\"NN.N.Reg\"/>"
				+ "<word id=\"4\" token=\"hat\" lemma=\"haben\" tag=\"VAFIN.VFIN.Aux\"/>"
				+ "<word id=\"5\" token=\"gelesen\" lemma=\"lesen\" tag=\"VVPP.VPP.Full\"/>"
				+ "<word id=\"6\" token=\"liest\" lemma=\"lesen\" tag=\"VVFIN.VFIN.Full\"/>"
				+ "<word id=\"7\" token=\"schreibt\" lemma=\"schreiben\" tag=\"VVFIN.VFIN.Full\"/>"
				+ "</sent></text>").transformXML();
		// the report of the CRF: a first line, then the label of each word after its sentence's line
		String labels = "results\nInstanceID=0 Size=7\nb-nc\ni-nc\ni-nc\nb-vc\ni-vc\nb-vc\ni-vc\n\n\nmatches 0 out of 7\n";
		// b-nc i-nc i-nc makes one noun chunk of die Mann Frau, and each b-vc starts a verb chunk,
		// giving hat gelesen and liest schreibt.
		Document chunked = new Components(new PMG(german, Language.fromShortForm("en")))
				.parsedFlat2parsedDocument(labels, words);
		Sentence sentence = (Sentence) chunked.getElement(0);
		// getPhrases lists the chunks in sentence order: the noun chunk, then the two verb chunks.
		Phrase noun = (Phrase) sentence.getPhrases().get(0), perfect = (Phrase) sentence.getPhrases().get(1),
				verbs = (Phrase) sentence.getPhrases().get(2);
		// nouns tie, the noun chunk heads right; the article is the function head
		Assert.assertEquals("Frau", noun.getHead().toTokenString());
		Assert.assertEquals("die", noun.getfHead().toTokenString());
		// a full verb comes before an auxiliary in the criteria, whatever the priority
		Assert.assertEquals("gelesen", perfect.getHead().toTokenString());
		// full verbs tie, the verb chunk heads left
		Assert.assertEquals("liest", verbs.getHead().toTokenString());
	}

}
