/*
 * Type-3 message with no fields beyond the base header. serialize prefixes a zero control byte,
 * and buildMsg reads and checks that byte before the base constructor parses the rest.
 */
package iccs.parallel.messages;

import java.io.IOException;

public class ShutDownMessage extends PresemtMessage {

  public ShutDownMessage(int uid) {
    super(uid);
  }
  
  public static final short TYPE = 3;
  
  public short getType() {
    return TYPE;
  }
  
  public void serialize(WriteBuffer buf) throws IOException{
    buf.writeByte((byte)0);
    super.serialize(buf);
  }
  
  public static ShutDownMessage buildMsg(ReadBuffer buf) throws IOException, ClassNotFoundException{
    byte controlByte = buf.readByte();
    if(controlByte == 0)
      return new ShutDownMessage(buf);
    else throw new IOException("Unsopported type of message for deserialization");
  }
  
  public ShutDownMessage(ReadBuffer buf) throws IOException, ClassNotFoundException{
    super(buf);
  }

}
