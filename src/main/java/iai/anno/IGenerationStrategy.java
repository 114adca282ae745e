package iai.anno;

import ilsp.core.Phrase;
import ilsp.core.Sentence;
import ilsp.core.Word;

import java.util.List;
import java.util.Map;

/**
 * Annotator passes every method of this interface unchanged to its delegate strategy.
 */
public interface IGenerationStrategy {

	/**
	 * Return features from word.
	 */
	Map<String, String> getDefaultFeatures(Word word);

	/**
	 * Return a features map from a full tag.
	 */
	Map<String, String> getFeaturesFromTag(String fullTag);

	List<String> getKeys(Word word);

	String getOOVTag();

	Phrase getSubject(Sentence sent, Phrase phrase);

	/**
	 * Returns a full tag from features.
	 */
	String getTagFromFeatures(Map<String, String> features);

	/**
	 * a tag is well formed for word if it fits to the word's PoS.
	 */
	boolean isWellFormedTag(Word word, String fullTag);

}
