package ilsp.phraseAligner.models;

/**
 * Extend Exception for the case that the frequency model is called
 * with two phrases of the same type.
 */
public class SameTypeException extends Exception {
	/**
	 * This is a checked exception, so each caller of PhraseTypeModel.modelType must catch or
	 * declare it.
	 */
	private static final long serialVersionUID = 4652754939334973874L;
}
