package iccs.parallel.messages;

import java.io.IOException;

/**
 * Interface, which defines methods for reading data.
 */
public interface ReadBuffer
{
	/**
	 * Read bytes into the given array.
	 * 
	 * @param b array that receives the data
	 * @return the number of bytes read, or -1 at the end of the buffer
	 */
	int read(byte[] b) throws IOException;

	boolean readBoolean() throws IOException;

	byte readByte() throws IOException;

	int readInt() throws IOException;
}
