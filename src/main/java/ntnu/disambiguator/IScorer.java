package ntnu.disambiguator;

import ilsp.core.Sentence;

import java.util.logging.Level;

/**
 * Interface for all scoring units.
 *
 */
public interface IScorer {

	/**
	 * Return the input sentence with scores attached.
	 */
	public abstract Sentence process(Sentence sent);

	/**
	 * Sets the desired log level for information from this Component.
	 * @param logLevel Must be one of the levels declared in {@link java.util.logging.Level}.
	 */
	void setLogLevel(Level logLevel);

}
