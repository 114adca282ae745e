/*
 * Type-1 message carrying language pairs and a host name. On the wire it is a zero control byte,
 * the base header, then both strings in serialized form. buildMsg checks the control byte, and the
 * ReadBuffer constructor reads the strings in the same order.
 */
package iccs.parallel.messages;

import java.io.IOException;

public class StartClientMessage extends PresemtMessage {

  public StartClientMessage(int uid, String languagePairs, String hostName) {
    super(uid);
    this.langPairs = languagePairs;
    this.hostname = hostName;
  }
  
  public static final short TYPE = 1;
  private String langPairs;
  private String hostname;
  
  
  
  public String getHostname() {
    return hostname;
  }

  public void setHostname(String hostname) {
    this.hostname = hostname;
  }

  public short getType() {
    return TYPE;
  }

  public String getLangPairs() {
    return langPairs;
  }

  public void setLangPairs(String langPairs) {
    this.langPairs = langPairs;
  }

  /**
   * Both strings are written without a presence flag; a null is written as a serialized null and
   * read back as null.
   */
  public void serialize(WriteBuffer buf) throws IOException{
    buf.writeByte((byte)0);
    super.serialize(buf);
    super.serializeString(langPairs, buf);
    super.serializeString(hostname, buf);
  }
  
  public static StartClientMessage buildMsg(ReadBuffer buf) throws IOException, ClassNotFoundException{
    byte controlByte = buf.readByte();
    if(controlByte == 0)
      return new StartClientMessage(buf);
    else throw new IOException("Unsopported type of message for deserialization");
  }
  
  public StartClientMessage(ReadBuffer buf) throws IOException, ClassNotFoundException{
    super(buf);
    langPairs = super.deserializeString(buf);
    hostname = super.deserializeString(buf);
  }

}
