package iccs.parallel.messages;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Implements a ReadBuffer that allows the reading of bytes from a byte array.
 */
public class ReadBufferImpl extends DataInputStream implements ReadBuffer
{

  ByteArrayInputStream bais;
	
	/**
	 * Creates an buffer for reading from the given byte array.
	 * 
	 * @param b byte array from which data are read
	 */
	public ReadBufferImpl(byte[] b)
	{
		this(b, 0);
	}
	
	/**
	 * Creates a buffer for reading from the given byte array.
	 * 
	 * @param b byte array from which data are read
	 * @param skip number of bytes to skip while reading
	 */
	public ReadBufferImpl(byte[] b, int skip)
	{
		super(new ByteArrayInputStream(b));
		bais = (ByteArrayInputStream)in;
		bais.skip(skip);
	}

	public int bytesRemaining()
	{
	  try{
	    return available();
	  }catch(IOException ioe){
	    ioe.printStackTrace();
	    //this can never happen - its just a inefective implementation
	    return -1;
	  }
	}
}
