package iai.anno.wrapper;

/**
 * Class that contains word, POS, lemma information
 */
class WordInfo
{
	/**
	 * The token itself
	 */
	final String token;

	/**
	 * The POS tag of the token
	 */
	final String pos;

	/**
	 * The lemma of the token
	 */
	final String lemma;

	/**
	 * Creates a new WordInfo instance. If the lemma is <code>&lt;unknown&gt;</code>, the token is
	 * used as lemma instead.
	 *
	 * @param token the token
	 * @param pos the POS tag
	 * @param lemma the lemma
	 */
	WordInfo(final String token, final String pos, final String lemma)
	{
		this.token = token;
		this.pos = pos;
		// The trim is only for the comparison, so a kept lemma retains any surrounding whitespace.
		this.lemma = lemma.trim().equals("<unknown>") ? token : lemma;
	}

	/**
	 * The token contained in this <code>WordInfo</code> object
	 *
	 * @return the token
	 */
	@Override
	public String toString()
	{
		return this.token;
	}
}
