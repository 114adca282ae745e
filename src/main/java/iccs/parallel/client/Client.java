/*
 * Runs a non-blocking NIO client that connects to a translation server, announces a language pair,
 * and answers translation requests read from that server. Caller threads queue channel
 * registrations in requests and outgoing bytes in pendingData, each under its own lock, and then
 * wake the selector. The run loop on a separate thread applies those registrations and handles
 * connect, read and write events. Each message is a 4-byte length followed by a short type and a
 * serialized body.
 */
package iccs.parallel.client;

import iai.anno.AnnotationException;
import iai.components.TranslationException;
import iai.globals.Language;
import iai.langtools.SentUtils;
import iai.resources.GlobalConfigFile;
import iai.resources.ResourcesParseException;
import iai.ui.UserSession;
import iai.ui.dummy.DummyUserProfile;
import iai.utils.StringUtils;

import iccs.parallel.client.uiTranslationStructs.SentencePair;
import iccs.parallel.client.uiTranslationStructs.Token;
import iccs.parallel.client.uiTranslationStructs.Translation;
import iccs.parallel.messages.MsgUtils;
import iccs.parallel.messages.PresemtMessage;
import iccs.parallel.messages.ReadBuffer;
import iccs.parallel.messages.ReadBufferImpl;
import iccs.parallel.messages.StartClientMessage;
import iccs.parallel.messages.TranslationMessage;
import iccs.parallel.messages.WriteBufferImpl;
import iccs.parallel.server.Request;

import ilsp.core.Document;
import ilsp.core.Sentence;
import ilsp.core.Word;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.SelectorProvider;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class Client implements Runnable {
	
	private String serverAddress;
	private int port;
	
	private Selector selector;
	/**
	 * Request objects queued by other threads; run applies and clears them under this list's lock,
	 * because a register call from another thread would block while select is in progress.
	 */
	private List requests = new LinkedList();
	// Maps a SocketChannel to a ResponseHandler
	private Map<SocketChannel,ResponseHandler> reqHandlers = Collections.synchronizedMap(new HashMap<SocketChannel,ResponseHandler>());

	// Maps a SocketChannel to a list of ByteBuffer instances
	private Map pendingData = new HashMap();
	/**
	 * Translation session whose user profile fixes the source and target languages.
	 */
	private UserSession ses;
	private static final Logger log = Logger.getLogger(Client.class.getName());
	
	/**
	 * Short language codes, joined as sl_tl into the language-pair string sent to the server.
	 */
	private String slShortForm;
	private String tlShortForm;
	
	private int uid;
	/**
	 * Static, so every start method overwrites them and the fallback branch of processResponse
	 * uses whichever client started last.
	 */
	private static ResponseHandler handler;
	private static Client client;
	private static Thread clientThread;

	
	/**
	 * Sets only the address, port and selector; no session is created, so ses stays null.
	 */
	public Client(String address, int port, boolean simple) throws IOException {
		this.serverAddress = address;
		this.port = port;
		this.selector = initSelector();
		
	}
	

	public Client(String address, int port) throws IOException {
		this.serverAddress = address;
		this.port = port;
		this.selector = initSelector();
		int userId= 3; 
		this.ses= new UserSession(3); 
		DummyUserProfile prof= new DummyUserProfile(3, Language.ENGLISH, Language.GERMAN); 
		try{ 
			ses.setUserProfile(prof);
			}
			catch (IllegalArgumentException e){
				e.printStackTrace();
				throw e;
			} catch (ResourcesParseException e){
				e.printStackTrace();
				throw new IOException(e);
			} catch (AnnotationException e){ 
				e.printStackTrace();
				throw new IOException(e);
			} 
	}


	/**
	 * Reads host and port from the global configuration and loads session resources for the given
	 * pair; setUserProfile failures are printed and rethrown, with AnnotationException wrapped in
	 * IOException.
	 */
	public Client(String slShortForm, String tlShortForm) throws IOException, ResourcesParseException{

		this.serverAddress =  GlobalConfigFile.getInstance().getServerHostName(null, null);
		this.port = GlobalConfigFile.getInstance().getServerPort(null, null);
		this.selector = initSelector();
		this.slShortForm = slShortForm;
		this.tlShortForm = tlShortForm;
		int userId= 3; 
		this.ses= new UserSession(3); 
		DummyUserProfile prof= new DummyUserProfile(userId, Language.fromShortForm(slShortForm), Language.fromShortForm(tlShortForm)); 
		log.warning("Loading resources for SL " + Language.fromShortForm(slShortForm) + " and TL " + Language.fromShortForm(tlShortForm));
		try{ 
			ses.setUserProfile(prof);
			}
			catch (IllegalArgumentException e){
				e.printStackTrace();
				throw e;
			} catch (ResourcesParseException e){
				e.printStackTrace();
				throw e;
			} catch (AnnotationException e){ 
				e.printStackTrace();
				throw new IOException(e);
			} 
		
	}


	/**
	 * connect on a non-blocking channel usually returns before the handshake completes, so
	 * completion is left to finishConnection once the selector reports OP_CONNECT.
	 */
	public SocketChannel initiateConnection() throws IOException {

   		// Create a non-blocking socket channel
		SocketChannel clientChannel = SocketChannel.open();
		clientChannel.configureBlocking(false);
		
		// Kick off connection establishment
		SocketAddress address = new InetSocketAddress(serverAddress, port);
		clientChannel.connect(address);
		
		// Queue a channel registration since the caller is not the 
		// selecting thread. As part of the registration we'll register
		// an interest in connection events. These are raised when a channel
		// is ready to complete connection establishment.
		synchronized(requests){
			// request type 1 = register the channel with the selector
			requests.add(new Request(clientChannel, 1, SelectionKey.OP_CONNECT));
		}
		log.severe("Initiating connection to server " + serverAddress + ":" + port);
		
		return clientChannel;
		
	}

	private Selector initSelector () throws IOException {
	     // Create a new selector
	     return SelectorProvider.provider().openSelector();
	  }
	
	 /**
	  * On success the key switches to OP_WRITE so data queued by send is flushed next; on failure
	  * the key is cancelled so the channel drops out of selection.
	  */
	 private void finishConnection (SelectionKey key){
		 
		 // Distinguish the SocketChannel from which we received this event.
		 SocketChannel socketChannel = (SocketChannel)key.channel();
		 
		 // Finish the connection; if that fails, this channel is not considered further for selection.
		 try{
			 socketChannel.finishConnect();
		 	}catch (IOException e){
		 		// Cancel the channel's registration with our selector
		 		e.printStackTrace();
		 		key.cancel();
		 		return;
		 	}
		 
		 // Register an interest in writing on this channel
		 key.interestOps(SelectionKey.OP_WRITE);
		 log.severe("Connection was established with server " + serverAddress + ":" + port);
	 }
	
	 private static void log (String s){
		 System.out.println(s);
	 }
	 
	 /**
	  * Synchronized post-increment: returns 0, then 1, and so on, so no two callers get the same
	  * id.
	  */
	 public synchronized int getUID(){
			return uid++;
		}


	/**
	 * Reads one length-prefixed message: it loops until all 4 size bytes have arrived, then
	 * allocates exactly that many bytes and loops until they are filled, so a message split across
	 * several TCP segments is put back together. A prefix of 120, for example, gives a 120-byte
	 * buffer, and numRead ends at 120.
	 */
	public void read (SelectionKey key) throws IOException {
			
		SocketChannel clientChannel = (SocketChannel) key.channel();
		int currRead = -1;
		int numRead = 0;
		final ByteBuffer[] sizeBuf = new ByteBuffer[]{ByteBuffer.allocate(4)};
		ByteBuffer[] buffer = new ByteBuffer[1];
		try{
			// First let's read the size of the incoming message 
			currRead = clientChannel.read(sizeBuf[0]);
			// End of stream before any size byte means the server closed the connection, and the
			// process exits.
			if (currRead == -1){
				key.channel().close();
				key.cancel();
				log.severe("Connection closed by client: " + serverAddress.toString());
				System.exit(0);
			}
			while (sizeBuf[0].remaining() > 0){
				if (clientChannel.read(sizeBuf[0]) == -1){
					throw new IOException("Connection closed before the message size was received");
				}
			}
			
			byte[] sizeArray = sizeBuf[0].array();
			
			int sizeMsg = MsgUtils.byteArrayToInt(sizeArray);
			// A negative length cannot be allocated, so it is treated like any other read error
			// below: the key is cancelled and the channel closed.
			if (sizeMsg < 0){
				throw new IOException("Invalid message size: " + sizeMsg);
			}

			buffer[0] = ByteBuffer.allocate(sizeMsg);
			
			while (buffer[0].remaining() > 0){
				currRead = clientChannel.read(buffer[0]);
				if (currRead == -1){
					throw new IOException("Connection closed before the whole message was received");
				}
				numRead+=currRead;
			
			}

			log.warning("Received message from client with size " +  numRead + " bytes." );

		}
		catch (IOException e){
				// Problem reading data from channel, cancel this channel
			key.cancel();
			clientChannel.close();
			e.printStackTrace();
			return;
		}
		
		if (numRead == -1){
			
			key.channel().close();
			key.cancel();
			log.severe("Connection closed by client: " + serverAddress.toString());
			System.exit(0);
		}
			try {
				// Runs on the selecting thread, so the translation blocks all other channel events
				// until it finishes.
				processResponse(clientChannel, buffer[0].array(), numRead);
			} catch (ClassNotFoundException e) {
				e.printStackTrace(); 
			}


		
	}
	
	/**
	 * Copies the first numRead bytes, which after read's loop equals the declared size, then
	 * branches on the leading short type: 2 is a translation request answered on the same channel,
	 * and 3 closes the connection and exits.
	 */
	private void processResponse(SocketChannel clientChannel, byte[] data, int numRead) throws  IOException, ClassNotFoundException
	{		
		// Make a correctly sized copy of the data before handing it to the client
				
		byte[] recvData = new byte[numRead];
			
		System.arraycopy(data, 0, recvData, 0, numRead);

		ReadBufferImpl rbi = new ReadBufferImpl(recvData);
		short type = rbi.readShort();
		log.info("Client received message of type " + type);
		
		
		
		if (type== 2){
		
		TranslationMessage trmsg= (TranslationMessage) deserialize(rbi, type);
		log.info("Translating sentence:" + trmsg.getSlSent());
		try{
			try {
			// The source text is analysed into a document first and the target document is
			// produced from it; each exception kind is printed and stored on the message instead
			// of ending the reply.
			Document slDoc  = ses.getSlDoc(trmsg.getSlSent());
			
			try{ 
			Document tlDoc = ses.getTlDoc(slDoc); 
			Translation translation= makeTranslation(slDoc, ses.getSlLang(), tlDoc, ses.getTlLang());
			trmsg.setRespContent(translation);
			
			
			}catch (TranslationException e) {
				e.printStackTrace();
				trmsg.setException(e);
			}
			
			 
			} catch (IllegalStateException e) {
			    e.printStackTrace();
			    trmsg.setException(e);
			} catch (AnnotationException e) {
			    e.printStackTrace();
			    trmsg.setException(e);
			}
			}catch (IllegalArgumentException e) {
														    e.printStackTrace();
														    trmsg.setException(e);
														} catch (ResourcesParseException e) {
														    e.printStackTrace();
														    trmsg.setException(e);
														}
			// send again; a failed translation is answered with its exception, so the server does not wait for it
		
			
			//create proper languagepair string - this is for separate fetching languages in reply
			String langPairs = new String (slShortForm + "_" + tlShortForm);
			trmsg.setLangPairs(langPairs);
			
			WriteBufferImpl wbi = new WriteBufferImpl();
			// A zero placeholder holds the length slot; the real length excludes the 4 prefix
			// bytes, so if 110 bytes were written the prefix is overwritten with 106.
			wbi.writeInt(0);
			wbi.writeShort(trmsg.getType());
			trmsg.serialize(wbi);
			int msgSize = wbi.getWritten() - 4;
			byte[] sendMSG = wbi.getBytes();
			MsgUtils.intToByteArray(msgSize, sendMSG, 0);
			ByteBuffer[] bb= new ByteBuffer[1];
			bb[0] = ByteBuffer.wrap(sendMSG, 0, wbi.getWritten());
			// sendAgain queues the reply and switches this channel's key to OP_WRITE, so the run
			// loop writes it on its next pass.
			sendAgain(bb[0].array(), clientChannel);
									
		}
		else if (type==3){
			closeConnection(clientChannel);
			System.exit(0);
		}
		else {
				String serverResponse = recvData.toString();
				
				if (serverResponse.contains("CLOSE")){
					log.severe("ERROR :  This code should not be accessible - overriden (line 304.Client)");
					client.send("Starting client again".getBytes(), handler);
				}
		}
		

		
	}

	/**
	 * Maps a type code to its parser: 1 builds a start message, 2 a translation message, and any
	 * other code throws IllegalArgumentException.
	 */
	public PresemtMessage deserialize(ReadBuffer buf,  Short type) throws IOException,  ClassNotFoundException {
	
			switch (type) {
				case 1:  return StartClientMessage.buildMsg(buf);
		
				case 2:  return  TranslationMessage.buildMsg(buf); 
				
				default: throw new IllegalArgumentException("Unknown type:" + type + " for message sent from PRESEMT Translation Engine"); 
			}
	}

	
	/**
	 * Source and target sentences are paired by index, so the target document must hold at least
	 * as many elements as the source, each of them a Sentence.
	 */
	private Translation makeTranslation(final Document slDoc, final Language sLang, final Document tlDoc, final Language tLang){
		
		Translation output= new Translation();
		for (int i=0; i<slDoc.getElements().size(); i++){
			output.addPair(makePair((Sentence)slDoc.getElements().get(i), sLang, (Sentence)tlDoc.getElements().get(i), tLang));
		}

		return output;
	}

	private static SentencePair makePair(final Sentence slSentence, Language sLang, final Sentence tlSentence, Language tLang){
		SentencePair pair= new SentencePair();
		pair.setSourceSentence(makeSentence(slSentence, sLang));
		pair.setTargetSentence(makeSentence(tlSentence, tLang));
		
		return pair;
	}

	/**
	 * Only the first word's token is capitalized, using the language's locale for the case rules.
	 */
	private static iccs.parallel.client.uiTranslationStructs.Sentence makeSentence(final Sentence sent, final Language lang){
		final Collection<Word> rawWords= SentUtils.getWords(sent);
		iccs.parallel.client.uiTranslationStructs.Sentence output= new iccs.parallel.client.uiTranslationStructs.Sentence();
		List<Token> tokens= new ArrayList<Token>();
		boolean firstWord= true;
		for (Word word: rawWords){
			tokens.add(makeToken(firstWord, word, lang));
			firstWord= false;
		}
		output.setTokens(tokens);

		return output;
	}

	private static Token makeToken(final boolean firstWord, final Word word, final Language lang){
		String form= word.getForm();
		if (firstWord) form = StringUtils.uppercaseFirst(form, lang.getLocale());
		Token output= new Token(form);

		// do we also have Alternative translations for this word?
		Object alts= word.getFeature("alternatives");
		if (alts!= null) output.setAlternatives(new ArrayList<String>((Collection<String>)alts));

		// do we also have sl source for this word?
		Object slWords= word.getFeature("sourceWd");
		if (slWords!= null) {
			Collection<Word> words= (Collection<Word>)slWords;
			List<String> sourceWords= new ArrayList<String>();
			for (Word next: words) sourceWords.add(next.getForm());
			output.setSourceWords(sourceWords);
		}
		return output;
	}
	
	
	
	    /**
	     * Opens a fresh connection on each call, records the handler for that channel and queues
	     * the bytes, which are written only after the connection completes and finishConnection
	     * sets OP_WRITE.
	     */
	    public void send(byte[] data, ResponseHandler handler) throws IOException {
	    	// Start a new connection
		    SocketChannel socket = initiateConnection();
	 
		    // Register the response handler
		    this.reqHandlers.put(socket, handler);
	 
	 
		    // Queue the data we want written
		    synchronized (pendingData) {
		      	List queue = (List) pendingData.get(socket);
	 
		      	// Create a new list if it doesn't exist
		      	if (queue == null) {
		        	queue = new ArrayList();
		        	pendingData.put(socket, queue);
		      	}
	 
		      	queue.add(ByteBuffer.wrap(data));
		    }
	 
		    // Finally, wake up our selecting thread so it can make the required changes
		    this.selector.wakeup();
	    }
	    
	    /**
	     * Queues data on an already connected channel; unlike send, it opens no connection and
	     * sets OP_WRITE on the key directly, and when processResponse calls it, it runs on the
	     * selecting thread.
	     */
	    public void sendAgain(byte[] data, SocketChannel socket) throws IOException{
	    	synchronized (pendingData) {
		      	List queue = (List) pendingData.get(socket);
	 
		      	// Create a new list if it doesn't exist
		      	if (queue == null) {
		        	queue = new ArrayList();
		        	pendingData.put(socket, queue);
		      	}
	 
		      	queue.add(ByteBuffer.wrap(data));
		      	
		      	log.warning("Sending message has completed with size " +  data.length + "  bytes." );
		    }
		    
	    	
	    	
	    	// Finally, wake up our selecting thread so it can make the required changes
		    this.selector.wakeup();
		    socket.keyFor(this.selector).interestOps(SelectionKey.OP_WRITE);
	    }
	    
	    /**
	     * Drains the channel's queue in order: a buffer the socket could not fully take stays at
	     * the head with its position advanced, and the key keeps OP_WRITE so the next writable
	     * event resumes it. Only an empty queue switches interest to OP_READ to wait for the
	     * server's next message.
	     */
	    public void write (SelectionKey key) throws UnsupportedEncodingException, IOException{
	    	// Write to the socket
		      
	    	SocketChannel socketChannel = (SocketChannel) key.channel();
	    	
	    		synchronized (pendingData) {
	    		List queue = (List) pendingData.get(socketChannel);
	    		  
		        
		      	// Write until there's not more data ...
		      	while (!queue.isEmpty()) {
		        	ByteBuffer buf = (ByteBuffer) queue.get(0);
		        	socketChannel.write(buf);
	 
		        	if (buf.remaining() > 0) {
		          	// ... or the socket's buffer fills up
		        		log ("SEVERE: Not all bytes have been sent - line 444.Client");
		          		break;
		        	}
		        	queue.remove(0);
		      	}
	 
		      	if (queue.isEmpty()) {
		        	// We wrote away all data, so we're no longer interested in writing on this socket. Switch back to waiting for data.
		        	key.interestOps(SelectionKey.OP_READ);
		      	}
			}
	    }


	/**
	 * The key is cancelled after the close attempt, so the selector stops reporting this channel
	 * even if closing failed.
	 */
	public void closeConnection (SocketChannel clientChannel){
		try{
			clientChannel.close();
			log("Connection to server closed.");
			
		}catch (IOException e){
			log("Error during closing connection to server");
			e.printStackTrace();
		}
		clientChannel.keyFor(selector).cancel();
	}

	
 /**
  * Selector loop on its own thread: it applies queued registrations, blocks in select until an
  * event or a wakeup, then handles each selected key.
  */
 @Override
	public void run(){
		
		while (true){
			try {

				
				// Process any pending changes
				synchronized(this.requests){
					Iterator changes = this.requests.iterator();
					while (changes.hasNext()) {
						Request change = (Request) changes.next();
						SelectionKey key;
						switch (change.type){
						
							case 1: // a new connection has just been initiated; register it with the selector
								change.socket.register (selector, change.ops);
								break;
								
							case 2: // need to change its interest 
								key = change.socket.keyFor(this.selector);
								key.interestOps(change.ops);
								break;
							}
					}
					
					// Cleared while still holding the lock, so a request added just after the loop
					// is not dropped.
					this.requests.clear();
				}
				
				//wait for an event
				this.selector.select();
				
				Iterator keys = this.selector.selectedKeys().iterator();
				while (keys.hasNext()){
					SelectionKey key = (SelectionKey) keys.next();
					// The selector does not clear its selected-key set, so each key is removed
					// here to avoid handling it again on the next pass.
					keys.remove();
					
					// Keys cancelled earlier, such as by a failed read or a failed connection, are
					// skipped.
					if (!key.isValid()){
						continue;
					}
					
					  // Check what event is available and deal with it (respond to available server response )
					if (key.isConnectable()){
						this.finishConnection(key);
					} else if (key.isReadable()){
						this.read(key);
					} else if (key.isWritable()) {
						this.write(key);
					}
				}
			} catch (IOException e){
				e.printStackTrace();
			}
		}
		
	}
	
	
	
	/**
	 * Starts a connection without queuing any data; an IOException is logged and swallowed.
	 */
	public static void initConnection(Client client){
			try {
		    	
		    	client.initiateConnection();
		} catch (IOException e) {
			log("Error while trying to connect to server");
			e.printStackTrace();
		}
	}

	/**
	 * Sends a plain-text start line carrying a tab and the language pair, then blocks the caller
	 * until the handler holds a response.
	 */
	public void startClientLocally() throws IOException, ResourcesParseException{
		
		client = this;
		clientThread = new Thread(client);
		clientThread.start();
		handler = new ResponseHandler();
		client.send(new String ("Starting client" + "\t"+ slShortForm + "_" + tlShortForm).getBytes(), handler);
		handler.waitForResponse();
		
	}

	/**
	 * Starts the selector thread before sending, because only that thread registers the queued
	 * channel; the start message carries a fresh id from getUID and the sl_tl pair, and the caller
	 * then blocks on the handler.
	 */
	public void startClient() throws IOException, ResourcesParseException{
		
		client = this;
		clientThread = new Thread(client);
		clientThread.start();
		handler = new ResponseHandler();
		WriteBufferImpl wbi = new WriteBufferImpl();
		String langPairs = new String (slShortForm + "_" + tlShortForm);
		StartClientMessage scmsg = new StartClientMessage(getUID(), langPairs, new String(" "));
		wbi.writeInt(0);
		wbi.writeShort(scmsg.getType());
		scmsg.serialize(wbi);
		int msgSize = wbi.getWritten() - 4;
		byte[] sendMSG = wbi.getBytes();
		MsgUtils.intToByteArray(msgSize, sendMSG, 0);
		ByteBuffer[] bb= new ByteBuffer[1];
		bb[0] = ByteBuffer.wrap(sendMSG, 0, wbi.getWritten());
		client.send(bb[0].array(), handler);
		log.warning("Starting client for Language pairs: SL -> " + slShortForm + "  TL->" + tlShortForm);
		handler.waitForResponse();
		
	}
	
	/**
	 * The two arguments are the source and target language short forms, passed to the two-string
	 * constructor.
	 */
	public static void main(String[] args) throws Exception {
		client = new Client(args[0],args[1]);
		
		try{
				client.startClient();
		} catch (Exception e) {
			 e.printStackTrace();
			 
			}
	}
}
