package iai.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * 
 * Reads characters from a {@link File} or a string through a fixed size ring
 * buffer, so that already read characters can be unread again.
 * 
 */
public class CharReader {
	
	/**
	 * This is an inner class rather than a static one, so the message can carry the enclosing
	 * reader's line and offset at the moment it is thrown.
	 */
	public class ParseException extends Exception {
		private static final long serialVersionUID = 3355659644267384846L;
		private final int lineNo;
		private final int offset;

		private ParseException(String message) {
			// so that ParseException has some more detail whenever it's being
			// printed. This additional detail helps in
			// debugging large input files
			super(message + "\nline #: " + currentLineNo() + "\noffset: "
					+ currentOffset());
			lineNo = currentLineNo();
			offset = currentOffset();

		}

		public int getLineNo() {
			return lineNo;
		}

		/**
		 * The current position as measured by read (and read related) functions
		 * of the {@link CharReader}
		 */
		public int getOffset() {
			return offset;
		}
	}

	private static class ReadingQueue {

		/**
		 * Ring buffer holding the characters taken from the reader. The read
		 * position can be moved backwards over characters already returned.
		 */
		private static class IntBuffer {
			private final int chars[];
			private int lastRetured;
			private int lastAdded;

			private IntBuffer(int size) {
				chars = new int[size];
			}

			private void add(int val) {
				chars[lastAdded] = val;
				lastAdded = increment(lastAdded);
			}

			private int decrement(int index) {
				return index == 0 ? (chars.length) - 1 : index - 1;
			}

			/**
			 * Even if out of sync, it works in that case also
			 */
			private int getNext() {
				int val = chars[lastRetured];
				lastRetured = increment(lastRetured);
				return val;
			}

			private int increment(int index) {
				return index == ((chars.length) - 1) ? 0 : index + 1;
			}

			/**
			 * Equal positions mean every buffered character has been returned, so the next read
			 * must come from the reader.
			 */
			private boolean isInSync() {
				if (lastAdded == lastRetured)
					return true;
				return false;
			}

			private int moveBackwards() {
				lastRetured = decrement(lastRetured);
				return chars[lastRetured];
			}
		}

		private final IntBuffer buffer;

		private final Reader reader;

		/**
		 * Unread can step back at most SIZE - 1 characters. After SIZE steps the two positions
		 * meet again, and the next read takes a fresh character from the reader instead of
		 * replaying.
		 */
		private final static int SIZE = 10000;

		private int offset;

		/**
		 * Starts at 1 and counts the \n characters read.
		 */
		private int lineCount = 1;

		private ReadingQueue(File inputFile, Charset chrset)
				throws FileNotFoundException {
			this(FileUtils.getBufferedReader(inputFile, chrset));
		}

		private ReadingQueue(Reader r) {
			buffer = new IntBuffer(SIZE);
			reader = r;
		}

		private ReadingQueue(String inputString) {
			this(new BufferedReader(new StringReader(inputString)));
		}

		private void close() throws IOException {
			reader.close();
		}

		private int read() throws IOException {
			// When in sync, the next character (or -1 at the end of input) is buffered first.
			// After unread calls, characters are replayed from the buffer instead.
			if (buffer.isInSync())

				buffer.add(reader.read());
			/**
			 * doesn't matter what happened, as long as we were in sync we add
			 * something to the buffer, get the next char out and take note of
			 * updating line counting
			 */
			int n = buffer.getNext();
			// The offset also counts each -1 returned at the end of input, so it can exceed the
			// input length.
			offset++;

			if (n == '\n')
				lineCount++;
			return n;
		}

		private void unread() {
			int n = buffer.moveBackwards();
			offset--;
			// Stepping back over a newline undoes its line count, which keeps line numbers right
			// after lookahead.
			if (n == '\n')
				lineCount--;
		}

	}

	private final ReadingQueue queue;

	protected static final int EOF = -1;

	public CharReader(File inputFile, Charset chrset)
			throws FileNotFoundException {
		this(new ReadingQueue(inputFile, chrset));
	}

	public CharReader(String inputString) {
		this(new ReadingQueue(inputString));
	}

	private CharReader(ReadingQueue queue) {
		this.queue = queue;
	}

	public void close() throws IOException {
		queue.close();
	}

	/**
	 * On success the character stays in the stream. On failure, read(char) has already put it
	 * back.
	 */
	protected void assertChar(char c) throws IOException, ParseException {
		if (read(c) == false)
			throw new ParseException("Expected \"" + c + "\"");
		unread();
	}

	protected boolean isEOF() throws IOException {
		return lookahead(EOF);
	}

	/**
	 * The net effect on offset and line count is zero.
	 */
	protected int lookahead() throws IOException {
		int read = read();
		unread();
		return read;
	}

	protected boolean lookahead(int c) throws IOException {
		if (lookahead() == c)
			return true;
		return false;
	}

	protected int read() throws IOException {
		return queue.read();
	}

	protected boolean read(char c) throws IOException {
		if (read() == c)
			return true;
		unread();
		return false;
	}

	/**
	 * Reads from the underlying stream until it encounters one of the end
	 * markers or the end of the stream. Throws exception only when there are
	 * problems with reading the underlying stream. Has support for escaping the
	 * end markers in such a way that the escape-character isn't discarded,
	 * unless it escapes one of the end-markers.
	 * 
	 * @param includeEndMarker
	 *            If it is to be included in the output or not
	 * @param consumeEndMarker
	 *            After reading all the data, does the end marker stay in the
	 *            underlying stream or is it discarded
	 * @param escapeEndMarker
	 *            Whether or not to escape end markers. The escape character is
	 *            always '\'. It will persist if escaping it didn't modify its
	 *            meaning.
	 * @param endMarkers
	 *            The end markers of the lookup; the array is sorted in place
	 * @return The characters read
	 * @throws IOException
	 *             When there is problems reading
	 */
	protected String readUntil(boolean includeEndMarker,
			boolean consumeEndMarker, boolean escapeEndMarker,
			char... endMarkers) throws IOException {
		// binarySearch needs a sorted array, and this sort reorders the caller's array.
		Arrays.sort(endMarkers);
		StringBuilder output = new StringBuilder();
		boolean end = false;
		while (end == false) {
			int next = read();
			// character is escaped?
			if (escapeEndMarker && '\\' == next) {
				// get the next character of the escaped one but check if it is
				// to be escaped, if not then just keep the escape
				next = read();
				// With ',' as the marker, "a\,b" yields "a,b", while "a\xb" keeps its backslash.
				if (Arrays.binarySearch(endMarkers, (char) next) < 0)
					output.append('\\');
				output.append((char) next);

			} else {
				// At the end of input the loop stops without an end marker. The unread below then
				// puts back the -1, so the next read sees the end again.
				if (next == EOF)
					end = true;
				else {
					end = Arrays.binarySearch(endMarkers, (char) next) >= 0;
					// The marker is consumed here even when it is not included. consumeEndMarker
					// decides below whether it is put back.
					if (!includeEndMarker && end)
						continue;
					output.append((char) next);
				}
			}

		}
		if (!consumeEndMarker)
			unread();
		return output.toString();
	}

	/**
	 * Consumes all of the whitespaces characters from the current position on
	 * until none whitespace character is encountered.
	 * 
	 * @return <code>true</code> if at least one whitespace character has been
	 *         consumed.
	 * @throws IOException
	 */
	protected boolean readWhitespace() throws IOException {
		boolean gotSomething = false;
		while (true) {
			int next = read();
			switch (next) {
			// Whitespace characters
			case ' ':
			case '\n':
			case '\t':
			case '\r':
				gotSomething = true;
				// This continue applies to the while loop, so reading goes on after each
				// whitespace character.
				continue;
			}
			// unread the one that we just got. Although it might be -1
			unread();
			return gotSomething;
		}
	}

	/**
	 * Always void function. The idea is to ease the throwing of the exceptions.
	 * 
	 * @throws ParseException
	 */
	protected void throwParseException(String msg) throws ParseException {
		throw new ParseException(msg);
	}

	protected void unread() {
		queue.unread();
	}

	/**
	 * Current position as measured by read (and read related functions)
	 * 
	 * @return The current line number counts only those \n that have been read.
	 */
	private int currentLineNo() {
		return queue.lineCount;
	}

	private int currentOffset() {
		return queue.offset;
	}
}
