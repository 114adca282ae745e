package iccs.parallel.client.uiTranslationStructs;

import java.io.Serializable;

/**
 * This class represents the pair produced by a {@link Sentence sentence} and
 * the corresponding translated one.
 */
public class SentencePair implements Serializable {

	private static final long serialVersionUID = -6275974567424577776L;
	private Sentence sourceSentence;
	private Sentence targetSentence;

	public SentencePair() {
	}

	/**
	 * Creates an object SentencePair from two {@link Sentence sentence}.
	 * 
	 * @param sSent
	 *          the first input sentence
	 * @param tSent
	 *          the second input sentence
	 */
	public SentencePair(final Sentence sSent, final Sentence tSent) {
		setSourceSentence(sSent);
		setTargetSentence(tSent);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final SentencePair other = (SentencePair) obj;
		if (getSourceSentence() == null) {
			if (other.getSourceSentence() != null)
				return false;
		} else if (!getSourceSentence().equals(other.getSourceSentence()))
			return false;
		if (getTargetSentence() == null) {
			if (other.getTargetSentence() != null)
				return false;
		} else if (!getTargetSentence().equals(other.getTargetSentence()))
			return false;
		return true;
	}

	/**
	 * Returns the initial sentence of the pair.
	 * 
	 * @return the initial sentence
	 */
	public Sentence getSourceSentence() {
		return this.sourceSentence;
	}

	/**
	 * Returns the translated sentence the pair.
	 * 
	 * @return the translated sentence
	 */
	public Sentence getTargetSentence() {
		return this.targetSentence;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 59;
		int result = 991;
		result = prime
				* result
				+ (getSourceSentence() == null ? 0 : getSourceSentence()
						.hashCode());
		result = prime
				* result
				+ (getTargetSentence() == null ? 0 : getTargetSentence()
						.hashCode());
		return result;
	}

	/**
	 * Sets the initial sentence for this pair.
	 * 
	 * @param sourceSentence
	 *          the initial sentence
	 */
	public void setSourceSentence(final Sentence sourceSentence) {
		this.sourceSentence = sourceSentence;
	}

	/**
	 * Sets the translated sentence for this pair.
	 * 
	 * @param targetSentence
	 *          the translatd sentence
	 */
	public void setTargetSentence(final Sentence targetSentence) {
		this.targetSentence = targetSentence;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return getSourceSentence() + " -> " + getTargetSentence();
	}
}
