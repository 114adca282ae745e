/*
 * Type-2 message that carries a source sentence to translate together with its chunk order,
 * session id, user id and an optional language pair; a reply comes back in the base class response
 * field. serialize writes a zero control byte, the base header, then these fields, and the
 * ReadBuffer constructor must read them in exactly the same order.
 */
package iccs.parallel.messages;

import java.io.IOException;

public class TranslationMessage extends PresemtMessage {

  public TranslationMessage(int uid, String sentToTrans, int chOrder, String sessionUID, int userID, String langPair) {
    super(uid);
    this.slSent = sentToTrans;
    this.chunkOrder = chOrder;
    this.userSessionUID = sessionUID;
    this.userId = userID;
    this.langPairs = langPair;
    
  }
  
  private String slSent;
  private int chunkOrder;
  private String userSessionUID;
  private int userId;
  private String langPairs;
  
  
  
  public String getSlSent() {
    return slSent;
  }

  public void setSlSent(String slSent) {
    this.slSent = slSent;
  }

  public int getChunkOrder() {
    return chunkOrder;
  }

  public void setChunkOrder(int chunkOrder) {
    this.chunkOrder = chunkOrder;
  }

  public String getUserSessionUID() {
    return userSessionUID;
  }

  public void setUserSessionUID(String userSessionUID) {
    this.userSessionUID = userSessionUID;
  }

  public int getUserId() {
    return userId;
  }

  public void setUserId(int userID) {
    this.userId = userID;
  }

  public static final short TYPE = 2;
  
  public short getType() {
    return TYPE;
  }

  /**
   * Returns the raw payload even when an exception was set, whereas showResponse prefers the
   * exception.
   */
  public Object getResponse() {
    return response;
  }

  public String getLangPairs() {
    return langPairs;
  }

  public void setLangPairs(String langPairs) {
    this.langPairs = langPairs;
  }

  public void serialize(WriteBuffer buf) throws IOException{
    buf.writeByte((byte)0);
    super.serialize(buf);
    super.serializeString(slSent, buf);
    buf.writeInt(chunkOrder);
    super.serializeString(userSessionUID, buf);
    buf.writeInt(userId);
    // langPairs is optional, so a boolean flag goes first to tell the reader whether a string
    // follows; when the flag is false, the reader leaves langPairs null.
    if(langPairs != null){
      buf.writeBoolean(Boolean.TRUE);
      super.serializeString(langPairs, buf);
    }else{
      buf.writeBoolean(Boolean.FALSE);
    }
  }
  
  public static TranslationMessage buildMsg(ReadBuffer buf) throws IOException, ClassNotFoundException{
    byte controlByte = buf.readByte();
    if(controlByte == 0)
      return new TranslationMessage(buf);
    else throw new IOException("Unsopported type of message for deserialization");
  }
  
  public TranslationMessage(ReadBuffer buf) throws IOException, ClassNotFoundException{
    super(buf);
    slSent = super.deserializeString(buf);
    // The ints are read straight from the buffer between the serialized strings, mirroring the
    // order in serialize.
    chunkOrder = buf.readInt();
    userSessionUID = super.deserializeString(buf);
    userId = buf.readInt();
    if(buf.readBoolean())
      langPairs = super.deserializeString(buf);
  }
  
}
