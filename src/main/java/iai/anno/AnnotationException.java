package iai.anno;

/**
 * Signals that a text could not be annotated: a tagger, chunker or wrapper
 * failed, or its output could not be read.
 */
public class AnnotationException extends Exception {

	private static final long serialVersionUID = 1L;

	public AnnotationException(String message) {
		super(message);
	}

	public AnnotationException(Throwable cause) {
		super(cause);
	}

	public AnnotationException(String message, Throwable cause) {
		super(message, cause);
	}

}
