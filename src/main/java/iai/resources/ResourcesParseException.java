package iai.resources;

/**
 * Exception type used by resources classes to indicate a parse error from file content not matching the class specification
 */
public class ResourcesParseException extends Exception{	
	private static final long serialVersionUID = 1263532311518213740L;
	/**
	 * -1 means no line number has been set; getLineInfo relies on this sentinel.
	 */
	private int no = -1;
	private String line;

	public ResourcesParseException() {
	}

	public ResourcesParseException(String message) {
		super(message);
	}

	public ResourcesParseException(String message, Throwable cause) {
		super(message, cause);
	}

	public ResourcesParseException(Throwable cause) {
		super(cause);
	}

	public String getLine() {
		return line;
	}

	public int getLineNumber() {
		return no;
	}
	

	/**
	 * Overrides Throwable.getMessage
	 * @return the detail message, modified with any line information provided
	 */
	@Override
	public String getMessage() {
		// The line prefix is placed before the detail message; when no message was given, only the
		// line information is returned, or null if there is none.
		String message = super.getMessage();
		if (message == null) {
			return getLineInfo().isEmpty() ? null : getLineInfo();
		}
		return getLineInfo() + message;
	}
	
	/**
	 * Sets line of parse exception for debugging purposes
	 * @param line line to be set
	 */
	public void setLine(String line){
		this.line = line;
	}

	/**
	 * Sets number of line of parse exception for debugging purposes
	 * @param line Number of line to be set
	 */
	public void setLineNumber(int line){
		// Passing -1 removes the number from the message again.
		no = line;
	}
	
	/**
	 * @return line of Exception and/or line number if available, empty string if none available
	 */
	private String getLineInfo() {
		if (no == -1 && line == null) {
			return "";
		} else {
			// For example, number 12 and line "abc" give "Parse Error in line 12\nabc\n" followed
			// by the message.
			return "Parse Error in line " + (no == -1 ? "" : no + "\n") + (line == null ? "" : line + "\n");
		}
	}
}
