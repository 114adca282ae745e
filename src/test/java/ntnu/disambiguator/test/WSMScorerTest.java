/*
 * Exercises WSMSumModel's matrix helpers on a small sparse test matrix, and the WSMScorer models
 * built for German to English and English to German. Before each test, setUp reloads the matrix,
 * both scorers and two ambiguous words with their candidate translations, so tests share no state.
 * The row and cosine tests assert values within delta, readIndexFilesTest asserts map sizes, and
 * scoreTest only prints the score given to each candidate.
 */
package ntnu.disambiguator.test;

import iai.globals.Language;

import ilsp.core.DisjunctiveWord;
import ilsp.core.Element;
import ilsp.core.Word;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import no.uib.cipr.matrix.Vector;
import no.uib.cipr.matrix.io.MatrixVectorReader;
import no.uib.cipr.matrix.sparse.CompRowMatrix;

import ntnu.disambiguator.WSMScorer;
import ntnu.disambiguator.WSMSumModel;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class WSMScorerTest {

	String path = null;
	String testPropertiesPath = "data/Disambiguator/test/WSMScorerTest.properties";
	/**
	 * Resolved against the classpath root in setUp, so the leading .. climbs one level above that
	 * root.
	 */
	String testMatrixFile = "../data/Disambiguator/test/small-test.mtx";
	CompRowMatrix testMatrix = null;
	/**
	 * Absolute tolerance for every floating-point comparison in this class.
	 */
	double delta = 1e-5;
	WSMScorer scorerDeEn;
	WSMScorer scorerEnDe;
	
	/**
	 * English context words used with scorerDeEn to score the English candidates for sourceLemma.
	 */
	String[] context = new String[] {"concern", "historical", "account", "history", "narrative", "story", "tale", "topic"};
	
	DisjunctiveWord ambWord;
	
	String sourceLemma = "Automobil/n";
	
	String volumeLemma = "volume/n";
	/**
	 * German context words used with scorerEnDe to score volumeAmbWord's German candidates.
	 */
	String[] volumeContext = new String[] {"räumlich", "Inhalt", "Körper"};
	DisjunctiveWord volumeAmbWord;
	
	@Before
	public void setUp() throws Exception {
		String root = WSMScorerTest.class.getResource("/").getPath();
		MatrixVectorReader reader = new MatrixVectorReader(new FileReader(new File(root, testMatrixFile)));
		// Closing in finally releases the file even when the matrix fails to parse.
		try {
			testMatrix = new CompRowMatrix(reader);
		} finally {
			reader.close();
		}
		scorerDeEn = new WSMScorer(Language.GERMAN, Language.ENGLISH, new File(testPropertiesPath));
		scorerEnDe = new WSMScorer(Language.ENGLISH, Language.GERMAN, new File(testPropertiesPath));
		
		ambWord = new DisjunctiveWord(1);
		ambWord.addToVector(new Word(2,"automobile","automobile","n"));
		ambWord.addToVector(new Word(3,"car","car","n"));
		ambWord.addToVector(new Word(4,"motorcar","motorcar","n"));
		ambWord.addToVector(new Word(5,"motor-car","motor-car","n"));
		
		volumeAmbWord = new DisjunctiveWord(1);
		volumeAmbWord.addToVector(new Word(2,"Band","Band","n"));
		volumeAmbWord.addToVector(new Word(3,"Datenträger","Datenträger","n"));
		volumeAmbWord.addToVector(new Word(4,"Folge","Folge","n"));
		volumeAmbWord.addToVector(new Word(5,"Größe","Größe","n"));
		volumeAmbWord.addToVector(new Word(6,"Heft","Heft","n"));
		volumeAmbWord.addToVector(new Word(7,"Inhalt","Inhalt","n"));
		volumeAmbWord.addToVector(new Word(8,"Jahrgang","Jahrgang","n"));
		volumeAmbWord.addToVector(new Word(9,"Lautstärke","Lautstärke","n"));
		volumeAmbWord.addToVector(new Word(10,"Menge","Menge","n"));
		volumeAmbWord.addToVector(new Word(11,"Umfang","Umfang","n"));		
		volumeAmbWord.addToVector(new Word(12,"Volumen","Volumen","n"));		

	}

	@Test
	public void getCompRowMatrixRowTest() {
		
		// Row 0 has nonzeros only in columns 0 and 4, giving (10, 0, 0, 0, -2, 0); row 5 gives (0,
		// 4, 0, 0, 2, -1).
		Vector row = WSMSumModel.getCompRowMatrixRow(testMatrix, 0);
		Assert.assertEquals(10d, row.get(0), delta);
		Assert.assertEquals( 0d, row.get(1), delta);
		Assert.assertEquals( 0d, row.get(2), delta);
		Assert.assertEquals(0d, row.get(3), delta);
		Assert.assertEquals( -2d, row.get(4), delta);
		Assert.assertEquals(0d, row.get(5), delta);
		
		row = WSMSumModel.getCompRowMatrixRow(testMatrix, 5);
		Assert.assertEquals(0d, row.get(0), delta); 
		Assert.assertEquals( 4d, row.get(1), delta);
		Assert.assertEquals(0d, row.get(2), delta); 
		Assert.assertEquals( 0d, row.get(3), delta);
		Assert.assertEquals( 2d, row.get(4), delta); 
		Assert.assertEquals(-1d, row.get(5), delta);
	}

	@Test
	public void cosineSimilarityTest() {
		Vector context = WSMSumModel.getCompRowMatrixRow(testMatrix, 0);
		// Each entry is the cosine of one matrix row with row 0. Row 0 with itself gives 1; for
		// row 5 the dot product is 10*0 + -2*2 = -4 and the norms are sqrt(104) and sqrt(21), so
		// -4 / 46.73 = -0.08559.
		Vector sim = WSMSumModel.cosineSimilarity(testMatrix, context);
    	Assert.assertEquals( 1d,       sim.get(0), delta);
    	Assert.assertEquals( 0.295656, sim.get(1), delta);
    	Assert.assertEquals( 0d,       sim.get(2), delta);
    	Assert.assertEquals( 0.161754, sim.get(3), delta);
    	Assert.assertEquals(-0.0888091,sim.get(4), delta);
    	Assert.assertEquals(-0.0855921,sim.get(5), delta);
	}
	
	@Test
	public void readMTXGZFile() throws FileNotFoundException, IOException {
	}

	@Test
	public void readIndexFilesTest() throws FileNotFoundException {

		// These are the sizes of the model maps filled when scorerDeEn was built in setUp from the
		// test properties file.
		Assert.assertEquals(10, scorerDeEn.model.sourceTargetMap.size());
		Assert.assertEquals(10, scorerDeEn.model.sourceLemmaMap.size());
		Assert.assertEquals(40, scorerDeEn.model.targetLemmaMap.size());
		Assert.assertEquals(182479, scorerDeEn.model.targetVocabMap.size());
	}
	
	@Test
	public void scoreTest() throws IOException {
		// The loop reads each candidate's disambiguation score after score has run; nothing is
		// asserted, so the test fails only if an exception is thrown.
		Vector contextVector = scorerDeEn.model.createContextVector(context);
		scorerDeEn.model.score(sourceLemma, ambWord, contextVector);
		
		for (Element e : ambWord.getElements()) {
			Word w = (Word)e;
			System.out.println(w.getForm() + " : " + w.getDisambiguationScore());
		}
		
		contextVector = scorerEnDe.model.createContextVector(volumeContext);
		scorerEnDe.model.score(volumeLemma, volumeAmbWord, contextVector);

		for (Element e : volumeAmbWord.getElements()) {
			Word w = (Word)e;
			System.out.println(w.getForm() + " : " + w.getDisambiguationScore());
		}
	}
}
