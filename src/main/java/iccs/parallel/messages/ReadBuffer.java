package iccs.parallel.messages;

import java.io.IOException;

/**
 * Interface, which defines methods for reading data.
 */
public interface ReadBuffer
{
	/**
	 * @return the number of bytes that are left to be read
	 */
	int bytesRemaining();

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
