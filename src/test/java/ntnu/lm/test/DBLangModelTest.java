/*
 * Checks DBLangModel lookups: a fresh model named en-lemma is opened before each test and disposed
 * after it.
 */
package ntnu.lm.test;

import ntnu.lm.DBLangModel;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class DBLangModelTest {
	
	
	public String modelName = "en-lemma";
	public DBLangModel model;

	@Before
	public void setUp() throws Exception {
		
		model = new DBLangModel(modelName, false, DBLangModel.defaultCacheSize);
	}

	@After
	public void tearDown() throws Exception {
		
		model.dispose();
	}

	@Test
	public void test() {
		
		String[] wordsA = {"<s>", "<unk>", "</s>"};
		// The three-word sequence read from the database must have log probability -1.7461 within
		// 0.001, and three artificial tokens must make getProb return -60.0.
		Assert.assertEquals(-1.7461, model.retrieveFromDB(wordsA).logProb, 0.001);

		String[] wordsB = {"*@*@*@*@*@1", "*@*@*@*@*@2", "*@*@*@*@*@3"};
		Assert.assertEquals(-60.0, model.getProb(wordsB), 0.001);
	};

}
