/*
 * Checks that the three message types survive the wire format. Each message is framed with its
 * length and type, then read back and compared field by field. StartClientMessage and
 * ShutDownMessage are also compared byte for byte. The decoders must refuse a control byte of 1
 * and a payload of an unlisted class, while an exception still travels back as a response.
 */
package iccs.parallel.messages;

import iccs.parallel.client.uiTranslationStructs.Sentence;
import iccs.parallel.client.uiTranslationStructs.SentencePair;
import iccs.parallel.client.uiTranslationStructs.Translation;

import java.io.IOException;

import org.junit.Assert;
import org.junit.Test;

/**
 * The frames server and client exchange: a big-endian length of what follows, the message type,
 * then the message, written through WriteBufferImpl and read back through ReadBufferImpl.
 */
public class MessagesTest {

	/** Frames a message as the server's sendMessage and the client's startClient do. */
	private static byte[] frame(RawMessage msg) throws IOException {
		// The leading int reserves four bytes for the length. The length is only known once the
		// message has been serialized, so it is patched in afterwards.
		WriteBufferImpl wbi = new WriteBufferImpl();
		wbi.writeInt(0);
		wbi.writeShort(msg.getType());
		msg.serialize(wbi);
		byte[] bytes = wbi.getBytes();
		// The length leaves out its own four bytes. The shutdown frame is 4+2+1+4+1+1 = 13 bytes,
		// so 9 is written.
		MsgUtils.intToByteArray(wbi.getWritten() - 4, bytes, 0);
		return bytes;
	}

	/** Reads the frame's length and type, as the receiving side does, and leaves the message. */
	private static ReadBufferImpl open(byte[] frame, int type) throws IOException {
		// Mirrors frame: reading starts at offset 4, past the length, and the short that follows
		// must be the expected type.
		Assert.assertEquals(frame.length - 4, MsgUtils.byteArrayToInt(frame));
		ReadBufferImpl rbi = new ReadBufferImpl(frame, 4);
		Assert.assertEquals(type, rbi.readShort());
		return rbi;
	}

	private static String hex(byte[] bytes) {
		StringBuilder b = new StringBuilder();
		// %02x on a byte prints its unsigned value. So every byte gives exactly two lowercase
		// digits, and the expected strings can be joined piece by piece.
		for (byte x : bytes)
			b.append(String.format("%02x", x));
		return b.toString();
	}

	@Test
	public void startClientMessageCarriesTheLanguagePair() throws Exception {
		byte[] frame = frame(new StartClientMessage(0, "en_de", " "));
		// The expected string holds 82 hex digits, which is 41 bytes. The first eight digits give
		// the rest as 41 - 4 = 37 = 0x25, and "0001" is type 1.
		Assert.assertEquals("00000025" + "0001" + "00" + "00000000" + "00" + "00"
				+ "0000000c" + "aced0005740005656e5f6465" + "00000008" + "aced000574000120", hex(frame));
		StartClientMessage back = StartClientMessage.buildMsg(open(frame, 1));
		Assert.assertEquals("en_de", back.getLangPairs());
		Assert.assertEquals(" ", back.getHostname());
		Assert.assertFalse(back.isResponse());
	}

	@Test
	public void translationMessageGoesOutBareAndComesBackWithItsTranslation() throws Exception {
		TranslationMessage request = new TranslationMessage(7, "The cat sleeps . ", 3, "session-1", 42, null);
		TranslationMessage received = TranslationMessage.buildMsg(open(frame(request), 2));
		Assert.assertEquals("The cat sleeps . ", received.getSlSent());
		Assert.assertEquals(3, received.getChunkOrder());
		Assert.assertEquals("session-1", received.getUserSessionUID());
		Assert.assertEquals(42, received.getUserId());
		Assert.assertEquals(7, received.getUID());
		// The request goes out without language pairs or content, and both come back null.
		Assert.assertNull(received.getLangPairs());
		Assert.assertNull(received.getResponse());

		Translation translation = new Translation();
		translation.addPair(new SentencePair(new Sentence("The cat sleeps ."), new Sentence("Die Katze schläft .")));
		// Setting content and language pair on the received message turns it into a reply. Framing
		// it again must carry both back, together with the request's chunk order and session.
		received.setRespContent(translation);
		received.setLangPairs("en_de");
		TranslationMessage reply = TranslationMessage.buildMsg(open(frame(received), 2));
		Assert.assertTrue(reply.isResponse());
		Assert.assertEquals(translation, reply.getResponse());
		Assert.assertEquals("en_de", reply.getLangPairs());
		Assert.assertEquals(3, reply.getChunkOrder());
		Assert.assertEquals("session-1", reply.getUserSessionUID());
	}

	@Test
	public void shutDownMessageHoldsOnlyItsHeader() throws Exception {
		byte[] frame = frame(new ShutDownMessage(5));
		Assert.assertEquals("00000009" + "0003" + "00" + "00000005" + "00" + "00", hex(frame));
		Assert.assertEquals(5, ShutDownMessage.buildMsg(open(frame, 3)).getUID());
	}

	@Test
	public void aControlByteOtherThanZeroIsRefused() throws Exception {
		for (int type = 1; type <= 3; type++) {
			byte[] frame = frame(type == 1 ? new StartClientMessage(0, "en_de", " ")
					: type == 2 ? new TranslationMessage(0, "x", 0, "s", 0, null) : new ShutDownMessage(0));
			// Byte 6 is the first byte after the four-byte length and the two-byte type, and it is
			// 00 in every well-formed frame above. Each of the three decoders must reject the
			// value 1 with the same IOException message.
			frame[6] = 1;
			ReadBufferImpl rbi = open(frame, type);
			try {
				if (type == 1)
					StartClientMessage.buildMsg(rbi);
				else if (type == 2)
					TranslationMessage.buildMsg(rbi);
				else
					ShutDownMessage.buildMsg(rbi);
				Assert.fail("control byte 1 accepted for type " + type);
			} catch (IOException e) {
				Assert.assertEquals("Unsopported type of message for deserialization", e.getMessage());
			}
		}
	}

	@Test
	public void aPayloadOfAClassOutsideTheProjectAndTheBasicTypesIsRefused() throws Exception {
		TranslationMessage reply = new TranslationMessage(7, "x", 0, "s", 0, null);
		// The decoder must not read back a java.net.URI as content; buildMsg fails with
		// InvalidClassException instead.
		reply.setRespContent(java.net.URI.create("http://127.0.0.1/"));
		try {
			TranslationMessage.buildMsg(open(frame(reply), 2));
			Assert.fail("a java.net.URI payload was read");
		} catch (java.io.InvalidClassException e) {
		}
		// a failed translation comes back with its exception
		reply.setException(new iai.components.TranslationException(new java.net.UnknownHostException("tagger.example")));
		// An exception set on the reply travels as its response, so showResponse returns an
		// Exception.
		Assert.assertTrue(TranslationMessage.buildMsg(open(frame(reply), 2)).showResponse() instanceof Exception);
	}
}
