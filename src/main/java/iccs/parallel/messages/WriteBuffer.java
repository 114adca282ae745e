package iccs.parallel.messages;

import java.io.IOException;

/**
 * Interface, which defines methods for writing data.
 */
public interface WriteBuffer
{
	/**
	 * Check whether there is sufficient space in the buffer to write data.
	 * Note that this method may always return positive values if data are
	 * written to a non-fixed byte array.
	 * 
	 * @return the number of remaining bytes
	 */
	int bytesRemaining();
	
	/**
	 * Write an array of bytes into the buffer.
	 * 
	 * @param b array that contains data
	 * @param offset number of bytes to be skipped
	 * @param length number of bytes to be written
	 */
	void write(byte[] b, int offset, int length) throws IOException;

	void writeBoolean(boolean v) throws IOException;

	void writeByte(byte v) throws IOException;

	void writeBytes(String s) throws IOException;

	void writeChar(char v) throws IOException;

	void writeDouble(double v) throws IOException;

	void writeFloat(float v) throws IOException;

	void writeInt(int v) throws IOException;

	void writeLong(long v) throws IOException;

	void writeShort(short v) throws IOException;

	void writeUTF(String s) throws IOException;
}
