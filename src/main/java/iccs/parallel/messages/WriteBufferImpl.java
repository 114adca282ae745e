package iccs.parallel.messages;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Implements a WriteBuffer that allows the writing of bytes. The buffer
 * can be obtained in the form of a byte array.
 */
public class WriteBufferImpl extends DataOutputStream implements WriteBuffer {
  ByteArrayOutputStream baos;
  
	/**
	 * Creates an empty buffer backed by a growing byte array.
	 */
	public WriteBufferImpl()
	{
		super(new ByteArrayOutputStream());
		baos = (ByteArrayOutputStream)out;
	}

	public void writeByte(byte v) throws IOException 
	{
	  write(v);
	}
	public void writeChar(char v) throws IOException 
	{
	  writeChar((int)v);
	}
	public void writeShort(short v) throws IOException
	{
	  writeShort((int)v);
	}
	
	
	public int bytesRemaining()
	{
		return Integer.MAX_VALUE;
	}
	
	/**
	 * Obtains the buffer in the form of a byte array.
	 * 
	 * @return the byte array
	 */
	public byte[] getBytes()
	{
	  return baos.toByteArray();
	}
	
	/**
	 * Returns the number of written bytes
	 * 
	 * @return the number of written bytes
	 */
	public int getWritten()
	{
		return written;
	}
}
