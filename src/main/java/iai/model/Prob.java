package iai.model;

/**
 * A pair containing a probability and a backoff weight.
 *
 */
public class Prob {
	/**
	 * Both are log values read from the model file.
	 */
	public final float logProb, backoff;
	
	public Prob(float logProb, float backoff) {
		this.logProb = logProb;
		this.backoff = backoff;
	}
	
	@Override
	public String toString() {
		return logProb + " " + backoff;
	}
}
