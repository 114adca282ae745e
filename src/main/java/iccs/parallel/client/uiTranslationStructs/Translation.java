package iccs.parallel.client.uiTranslationStructs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a document of the translation, which is composed of
 * {@link iccs.parallel.client.uiTranslationStructs.SentencePair SentencePair}
 * instances, e.g.:
 * 
 * {@link Sentence sent_1} -> {@link Sentence trans_sent_1}, {@link Sentence
 * sent_2} -> {@link Sentence trans_sent_2}, ...
 * 
 * @see Sentence
 * @see SentencePair
 */
public class Translation implements Serializable {
	private static final long serialVersionUID = -897038835600276156L;
	private List<SentencePair> pairs = new ArrayList<SentencePair>();

	/**
	 * Adds a {@link Sentence sentence} pair to the translation.
	 * 
	 * @param p
	 *          the {@link Sentence sentence} pair
	 */
	public void addPair(final SentencePair p) {
		getPairs().add(p);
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
		final Translation other = (Translation) obj;
		return getPairs().equals(other.getPairs());
	}

	/**
	 * Returns the list of {@link Sentence sentence} pairs of the translation.
	 * 
	 * @return {@link SentencePair sentence} pairs of the translation
	 */
	public List<SentencePair> getPairs() {
		return this.pairs;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 1301;
		int result = 139;
		result = prime * result + pairs.hashCode();
		return result;
	}

	/**
	 * Sets the pairs for this translation.
	 * 
	 * @param pairs
	 */
	public void setPairs(final List<SentencePair> pairs) {
		this.pairs = pairs;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		final StringBuilder b = new StringBuilder();
		for (final SentencePair p : getPairs()) {
			b.append(p + "\n");
		}
		return b.toString();
	}

}
