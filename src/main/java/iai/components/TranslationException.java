package iai.components;

/**
 * Wraps any failure of a stage of the translation pipeline.
 */
public class TranslationException extends Exception {

	private static final long serialVersionUID = 1L;

	public TranslationException(Throwable cause) {
		super(cause);
	}

}
