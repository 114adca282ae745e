package iccs.parallel.client.uiTranslationStructs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class represents a sentence of the translation, which is composed of
 * {@link iccs.parallel.client.uiTranslationStructs.Token tokens}, e.g.:
 * 
 * {@link iccs.parallel.client.uiTranslationStructs.Token word_1},
 * {@link iccs.parallel.client.uiTranslationStructs.Token word_2}, ...
 * 
 * @see Token
 */
public class Sentence implements Serializable {
	private static final long serialVersionUID = -8591125574674226776L;
	private List<Token> tokens = new ArrayList<Token>();
	private String id = new String();

	public Sentence() {
	}

	/**
	 * Creates a sentence from a string.
	 * 
	 * @param tokens
	 *          String that corresponds to the sentence
	 */
	public Sentence(final String tokens) {
		setTokens(tokens);
	}

	/**
	 * Creates a sentence from a list of tokens.
	 * 
	 * @param tokens
	 *          the list of tokens
	 */
	public Sentence(final List<Token> tokens) {
		setTokens(tokens);
	}

	/**
	 * Creates a sentence from a list of tokens.
	 * 
	 * @param tokens
	 *          the list of tokens
	 */
	public Sentence(final Token... tokens) {

		this(Arrays.asList(tokens));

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
		final Sentence other = (Sentence) obj;
		return getTokens().equals(other.getTokens());
	}

	/**
	 * Returns the list of tokens of the sentence.
	 * 
	 * @return the list of tokens
	 */
	public List<Token> getTokens() {
		return this.tokens;
	}

	public void setId(String ID) {
    this.id = ID;
  }
	public String getId() {
    return this.id;
  }
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 571;
		int result = 1087;
		result = prime * result + getTokens().hashCode();
		return result;
	}

	/**
	 * Sets the list of tokens that correspond to this sentence.
	 * 
	 * @param tokens
	 *          the list of tokens
	 */
	public void setTokens(final List<Token> tokens) {
		this.tokens = tokens;
	}

	/**
	 * Sets the list of tokens for this sentence from a string.
	 * 
	 * @param text
	 *          String that corresponds to the sentence
	 */
	public void setTokens(final String text) {
		final List<Token> newTokens = new ArrayList<Token>();
		for (final String nextWord : text.trim().split("\\s+")) {
			newTokens.add(new Token(nextWord));
		}
		setTokens(newTokens);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		final StringBuilder b = new StringBuilder();
		for (final Token token : getTokens()) {
			b.append(token + " ");
		}
		return b.toString().trim();
	}
}
