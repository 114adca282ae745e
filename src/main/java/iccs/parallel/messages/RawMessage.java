/*
 * Contract for messages that report a type and serialize themselves.
 */
package iccs.parallel.messages;

import java.io.IOException;

public interface RawMessage {
  public short getType();
  public void serialize(WriteBuffer buf) throws IOException;
  
  
  
}
