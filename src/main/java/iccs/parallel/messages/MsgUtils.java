/*
 * Converts between Java ints and four-byte big-endian arrays; the three-argument overload writes
 * into a caller-owned array at an offset, which must leave room for four bytes.
 */
package iccs.parallel.messages;

public class MsgUtils {
  
  private  MsgUtils(){
    
  }
  public static byte[] intToByteArray(int input){
    byte[] output = new byte[4];
    intToByteArray(input, output, 0);
    return output;
  }
  
  public static void intToByteArray(int input, byte[] output, int offset){
    output[offset + 0] = (byte)(0xff & (input >> 24));
    output[offset + 1] = (byte)(0xff & (input >> 16));
    output[offset + 2] = (byte)(0xff & (input >> 8));
    output[offset + 3] = (byte)(0xff & (input));
  }

  /**
   * Returns the same array when it is long enough, otherwise a zero-padded copy with the padding
   * at the end, so byteArrayToInt on {0x01} reads 0x01000000.
   */
  private static byte[] correctLength(byte[] data, int length){
    if(data.length >= length)
      return data;
    
    byte[] result = new byte[length];
    for(int i = 0; i < data.length && i < result.length; i++){
      result[i] = data[i];
    }
    return result;
  }
  
  public static int byteArrayToInt(byte[] input){
    input = correctLength(input, 4);
    int result = (input[0] & 0xff) << 24;
    result |= (input[1] & 0xff) << 16;
    result |= (input[2] & 0xff) << 8;
    result |= (input[3]& 0xff);
    return result;
  }
}
