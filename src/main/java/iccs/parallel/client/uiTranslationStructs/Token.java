package iccs.parallel.client.uiTranslationStructs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class models the internal representation of the translation of each word:
 * it contains the translated word, its source words and its alternative
 * translations.
 */
public class Token implements Serializable {
	private static final long serialVersionUID = 1081602466573905735L;
	private String surface = "";
	private String initSurface = "";
	private List<String> alternatives = new ArrayList<String>();
	private List<String> sourceWords = new ArrayList<String>();

	public Token() {

	}

	/**
	 * Creates a token from the surface of the current word.
	 * 
	 * @param surface
	 */
	public Token(final String surface) {
		this(surface, new ArrayList<String>());
	}

	/**
	 * Creates a token from the surface and the alternatives.
	 * 
	 * @param surface
	 * @param alternatives
	 */
	public Token(final String surface, final List<String> alternatives) {
		setSurface(surface);
    setinitSurface(surface);
		setAlternatives(alternatives);
	}

	/**
	 * Creates a token from the surface and the alternatives passed as
	 * parameters.
	 * 
	 * @param surface
	 * @param alternatives
	 */
	public Token(final String surface, final String... alternatives) {
		this(surface, new ArrayList<String>(Arrays.asList(alternatives)));
	}

	/**
	 * Sets the alternative word as the surface word of the token.
	 * 
	 * @param word
	 */
	public void chooseAlternative(final String word) {
		getAlternatives().add(getSurface());
		getAlternatives().remove(word);
		setSurface(word);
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
		final Token other = (Token) obj;
		if (!getSurface().equals(other.getSurface())
				|| !getAlternatives().equals(other.getAlternatives()))
			return false;
		return true;
	}

	/**
	 * Get alternative words for the translation.
	 * 
	 * @return the alternative words
	 */
	public List<String> getAlternatives() {
		return this.alternatives;
	}

	/**
	 * Get the source word or chunk of the translation.
	 * 
	 * @return the source words
	 */
	public List<String> getSourceWords() {
		return this.sourceWords;
	}

	/**
	 * Get the total source word.
	 * 
	 * @return the source words joined by spaces
	 */
	public String getTotalSourceWord() {

		String retStr = "";
		for (final String source : getSourceWords()) {
			retStr += source + " ";
		}
		retStr = retStr.trim();
		return retStr;
	}

	/**
	 * The translation of the source word or chunk as seen by the end user of the
	 * translation UI (can be empty).
	 * 
	 * @return the surface word
	 */
	public String getSurface() {
		return this.surface;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 1039;
		int result = 977;
		result = prime * result + getAlternatives().hashCode();
		result = prime * result + getSurface().hashCode();
		return result;
	}

	/**
	 * Sets the alternatives of the translation.
	 * 
	 * @param alternatives
	 */
	public void setAlternatives(final List<String> alternatives) {
		this.alternatives = alternatives;
	}

	/**
	 * Sets the source words.
	 * 
	 * @param sourceWords
	 */
	public void setSourceWords(final List<String> sourceWords) {
		this.sourceWords = sourceWords;
	}

	/**
	 * Set the current word as seen by the user of the translation UI.
	 * 
	 * @param surface
	 */
	public void setSurface(final String surface) {
		this.surface = surface;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return getSurface();
	}

  public void setinitSurface(String surf) {
    this.initSurface = surf;
  }

  public String getinitSurface() {
    return this.initSurface;
  }
}
