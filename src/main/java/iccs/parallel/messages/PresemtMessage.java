/*
 * Base for messages that carry an id, a response flag and an optional payload object or exception,
 * sent as Java-serialized bytes. serialize writes the id, the flag and a type byte, then, when
 * there is a payload, its length and bytes. The ReadBuffer constructor reads the same fields in
 * that order and calls deserialize only for the response or exception types. Subclasses append
 * their own fields after these and read them back after super(buf), so writer and reader must keep
 * one order.
 */
package iccs.parallel.messages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public abstract class PresemtMessage implements RawMessage {

  protected int id;
  protected boolean isResponse = false;
  protected Object response;
  protected Exception exception;
  
  public static byte MSG_EMPTY = 0;
  public static byte MSG_SERIALIZE = 1;
  public static byte MSG_RESPONSE = 2;
  public static byte MSG_EXCEPTION = 3;
  
  protected byte msgType;

  /**
   * The JDK's java.lang and java.util classes and the iccs, iai and ilsp packages pass this
   * pattern list, and the trailing !* rejects every other class.
   */
  private static final ObjectInputFilter BASIC_TYPES =
      ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;iccs.**;iai.**;ilsp.**;!*");
  /** A payload may hold only exceptions, the JDK's basic types and the project's own; any other class is refused. */
  private static final ObjectInputFilter PAYLOAD_FILTER = info ->
      info.serialClass() != null && Throwable.class.isAssignableFrom(info.serialClass())
          ? ObjectInputFilter.Status.ALLOWED : BASIC_TYPES.checkInput(info);
  
  protected PresemtMessage(int id){
    this.id = id;
  }
  
  public int getUID(){
    return id;
  }
  
  protected void setResponse(){
    isResponse = true;
  }
  
  public void setRespContent(Object o){
    setResponse();
    response = o;
  }

  public void setException(Exception e){
    setResponse();
    exception = e;
  }
  
  /**
   * An exception, when one is set, is returned instead of the normal response.
   */
  public Object showResponse(){
    if(exception == null)
      return response;
    else
      return exception;
  }
  
  public boolean isResponse(){
    return isResponse;
  }
  
  /**
   * Reads the header in the order serialize writes it; the subclass buildMsg methods consume their
   * control byte before this runs.
   */
  public PresemtMessage(ReadBuffer buf) throws IOException{
    id = buf.readInt();
    isResponse = buf.readBoolean();
    msgType = buf.readByte();
    // Only types 2 (MSG_RESPONSE) and 3 (MSG_EXCEPTION) have payload bytes to read; 0 (MSG_EMPTY)
    // and 1 skip them.
    if(msgType > MSG_SERIALIZE)
      deserialize(buf);
  }
  
  public void deserialize(ReadBuffer buf) throws IOException{
    int size = buf.readInt();
    byte[] array = new byte[size];
    buf.read(array);
    ByteArrayInputStream bais = new ByteArrayInputStream(array);
    ObjectInputStream ois = new ObjectInputStream(bais);
    ois.setObjectInputFilter(PAYLOAD_FILTER);

    try {
      Object o = ois.readObject();
      // Any type other than MSG_RESPONSE is taken as an exception, so the object read is cast to
      // Exception.
      if(msgType == MSG_RESPONSE){
        response = o;
      }else{
        exception = (Exception) o;
      }
    } catch (ClassNotFoundException e) {
      throw new RuntimeException("Unknown type of message received from presemt translation engine", e);
    }
  }
  

  public void serialize(WriteBuffer buf) throws IOException{
    buf.writeInt(id);
    buf.writeBoolean(isResponse);

    // When both are set, the exception is written and the response dropped, which matches what
    // showResponse returns.
    if(response != null || exception != null){
      buf.writeByte(exception != null ? MSG_EXCEPTION : MSG_RESPONSE);
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      ObjectOutputStream oos = new ObjectOutputStream(baos);
      oos.writeObject(exception != null ? exception : response);
      byte[] temp = baos.toByteArray();
      buf.writeInt(temp.length);
      buf.write(temp, 0, temp.length);
    }else{
      buf.writeByte(MSG_EMPTY);
    }
  }
  
  /**
   * Each string is framed as its serialized length followed by the bytes, which deserializeString
   * reads back through the same filter.
   */
  public void serializeString(String s, WriteBuffer buf) throws IOException{
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    ObjectOutputStream oos = new ObjectOutputStream(baos);
    oos.writeObject(s);
    oos.close();
    byte[] tmp = baos.toByteArray();
    buf.writeInt(tmp.length);
    buf.write(tmp, 0, tmp.length);
  }
  public String deserializeString(ReadBuffer buf) throws IOException{
    int size = buf.readInt();
    byte[] array = new byte[size];
    buf.read(array);
    ByteArrayInputStream bais = new ByteArrayInputStream(array);
    ObjectInputStream ois = new ObjectInputStream(bais);
    ois.setObjectInputFilter(PAYLOAD_FILTER);

    try {
      Object o = ois.readObject();
      String ret = (String) o; 
      return ret;
    } catch (ClassNotFoundException e) {
      // a serialized String should always be resolvable
      throw new RuntimeException("Unknown class type in message - cant deserialize.", e);
    }
  }
}
