package iccs.parallel.server;

import iai.anno.AnnotationException;
import iai.langtools.SentenceReader;
import iai.resources.GlobalConfigFile;
import iai.resources.Resources;
import iai.resources.ResourcesParseException;
import iai.ui.UserSession;

import iccs.parallel.client.uiTranslationStructs.Translation;
import iccs.parallel.messages.MsgUtils;
import iccs.parallel.messages.PresemtMessage;
import iccs.parallel.messages.ReadBuffer;
import iccs.parallel.messages.ReadBufferImpl;
import iccs.parallel.messages.ShutDownMessage;
import iccs.parallel.messages.StartClientMessage;
import iccs.parallel.messages.TranslationMessage;
import iccs.parallel.messages.WriteBufferImpl;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Class for the Message processing
 * One instance of this class is created by a Server
 *
 */
public class ProcessData implements Runnable {
	/**
	 * Total number of clients contained in the config file
	 */
	private int totalNumofClients = 0;
	/**
	 * Number of connected clients
	 */
	private int connectedClients = 0;
	/**
	 * Chunk Size, default is 1
	 */
	private int chunkSize = 1;
	private long startTime;
	/**
	 * Events waiting to be processed are stored in this list
	 */
	private List<ServerDataEvent> queue = new LinkedList<ServerDataEvent>(); 
	private List<ServerDataEvent> idleQueue = new LinkedList<ServerDataEvent>(); 
	private List<ServerDataEvent> poolQueue = new LinkedList<ServerDataEvent>(); 
	/**
	 * The user whose chunk each client is currently translating is stored in this Map
	 */
	private Map<SocketChannel,String> results ;
	
	/**
	 * ID s of the user are stored in this list
	 */
	private LinkedList<String> userIds= new LinkedList<String>();
	/**
	 *  This Map stores all active userSessions 
	 */
	private HashMap<String,UserSession> validUserSessions;
	
	/**
	 * All the chunks that wait to get translated for each user are stored in this Map
	 */
	private HashMap<String,LinkedList<chunkInfo>> sentToTranslateperUser;
	
	/**
	 * All the chunks that get translated for each user are stored in this Map
	 */
	private HashMap<String,HashMap<Integer, Translation>> sentTranslated;

	/**
	 * The start time of each user's request is stored in this Map
	 */
	private HashMap<String,Long> timesPerUser;
	
	/**
	 * Total number of chunks for each user
	 */
	private HashMap<String,Integer> chunksPerUser;

	/**
	 * This Map stores the language pair each client handles
	 */
	private HashMap<SocketChannel,String> langPerClient;
	
	private BufferedWriter output;
	
	/**
	 * True if all the clients should be closed
	 */
	private boolean closeAllClients;
	/**
	 * true if all the clients are connected before the start of processing
	 */
	private boolean initallClients;

	/** The logger for this class */
	private static final Logger log = Logger.getLogger(ProcessData.class.getName());
	/**
	 * The unique id of each message transmitted to a client
	 */
	private int uid;

	public ProcessData(int totalNumC) {
		results = new HashMap<SocketChannel,String>();
		sentToTranslateperUser= new HashMap<String,LinkedList<chunkInfo>>();
		sentTranslated = new HashMap<String,HashMap<Integer, Translation>>();
		timesPerUser = new HashMap<String, Long>();
		chunksPerUser = new HashMap<String, Integer>();
		closeAllClients=false;
		initallClients=false;
		this.totalNumofClients=totalNumC;
		validUserSessions= new HashMap<String,UserSession>();
		langPerClient= new HashMap<SocketChannel,String>();
		try {

			chunkSize = GlobalConfigFile.getInstance()
					.getChunkSize(null, null);

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (ResourcesParseException e) {
			e.printStackTrace();
		}
	}

	public void processData(Server server, SocketChannel socket, byte[] dataRecv, int numRead) {
		byte[] data = new byte[numRead];
		System.arraycopy(dataRecv, 0, data, 0, numRead);
		ServerDataEvent event= new ServerDataEvent(server, socket, data);
		ReadBufferImpl rbi= new ReadBufferImpl(data);
		try {
			short type = rbi.readShort();
			log.warning("Received Message with type: "+type);
			if(type==1){
				/*  Deserialize Message, should be a StartClientMessage
				A client is ready to receive messages from the server after the StartClientMessage is successfully transmitted
				Every client is added to the pool; once all clients are connected it is also queued for processing
								 */
				StartClientMessage	scmsg = (StartClientMessage) deserialize(rbi,type);
				log.warning("A client has started with address:"+socket.socket().getRemoteSocketAddress().toString()+" supporting language pair "+scmsg.getLangPairs());
				event.setLangPairs(scmsg.getLangPairs());
				langPerClient.put(socket,scmsg.getLangPairs());
				
				synchronized (poolQueue) {
					poolQueue.add(event);
					poolQueue.notify();

				if (initallClients){
					synchronized (queue) {
						queue.add(event);
						queue.notify();
					}
				}
				}
				connectedClients++;
			}else{
				event.setLangPairs(langPerClient.get(socket));
				synchronized (queue) {
					queue.add(event);
					queue.notify();
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
			throw new IllegalStateException("Error during message processing in distributed mode");
		}


	}

	public void run() {
		while (true) {
			// Wait for data to become available
			if(!initallClients){	
				synchronized (poolQueue) {
					while(poolQueue.isEmpty() 
							|| (poolQueue.size()<totalNumofClients)){
						try {
							poolQueue.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					initallClients=true;
	
					synchronized (queue) {
						queue.addAll(poolQueue);
					}
				}
			}
			synchronized (queue) {
				while(queue.isEmpty()){
					try {
						queue.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
					ServerDataEvent dataEvent = queue.remove(0);				ReadBufferImpl rbi;
				TranslationMessage trmsg;
				if (results.containsKey(dataEvent.socket)){ 
					rbi= new ReadBufferImpl(dataEvent.data);
					try {
						short type = rbi.readShort();
						if(type==2){
							trmsg= (TranslationMessage) deserialize(rbi, type);
							dataEvent.setLangPairs(trmsg.getLangPairs());
							log.info("Adding translated sentence for userID"+trmsg.getUserSessionUID());
							sentTranslated.get(trmsg.getUserSessionUID()).put(new Integer(trmsg.getChunkOrder()), (Translation) trmsg.getResponse());
							results.remove(dataEvent.socket);

							//check if the socket is still connected before sending the next chunk
							if (dataEvent.socket.isConnected()) {
								try {
									sendNewChunk(dataEvent, dataEvent.socket);
								} catch (IOException e) {
									e.printStackTrace();
									throw new IllegalStateException("Communication between translation engines and GUI was faulty");
								}
							}
						}else{
							log.severe("The received message is of an unknown type "+type);
						}
					} catch (IOException e) {
						e.printStackTrace();
					} 
				} else if (dataEvent.socket.isConnected()) {
					try {
						sendNewChunk(dataEvent, dataEvent.socket);
					} catch (IOException e) {
						e.printStackTrace();
						throw new IllegalStateException("Communication between translation engines and GUI was faulty");
					}
				}
			}
		}
	}

	/**
	 * decodes received messages
	 * @param buf
	 * @return the decoded message
	 * @throws IOException 
	 */
	public PresemtMessage deserialize(ReadBuffer buf, Short type) throws IOException{

		switch(type){	
		case 2: try {
			return TranslationMessage.buildMsg(buf);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			throw new IOException(e);
		}
		case 1: try {
			return StartClientMessage.buildMsg(buf);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		default: throw new IllegalArgumentException("Unknown type:"+type+" for message sent from PRESEMT Translation Engine");
		}

	}

	/**
	 * sends new chunk to client described by dataEvent
	 */
	public	void sendNewChunk(ServerDataEvent dataEvent, SocketChannel socket) throws IOException{
		if(userIds.size()>0){
			UserSession ses;
			String userLangPair;
			Boolean sentMsg=false;
			for (String userId : userIds) {
				ses=validUserSessions.get(userId);
				userLangPair= new String(ses.getSlLang().getShortForm().toString()+"_"+ses.getTlLang().getShortForm().toString());
				if((sentToTranslateperUser.get(userId).size()>0) && dataEvent.getLangPairs().equals(userLangPair)){
					//build msg	
					//pop head-element of List for the specific session					
					chunkInfo newChunk= new chunkInfo(sentToTranslateperUser.get(userId).remove());

					TranslationMessage trmsg= new TranslationMessage(getUID(), newChunk.getSentence(), newChunk.getChunkOrder(), ses.getUniqueID(), ses.getId(),null);
					sendMessage(trmsg, dataEvent, socket);
					results.put(socket, userId);
					sentMsg=true;
					//check if all the chunks for the specific session are sent
					//then clear all fields used for that session
					if(sentToTranslateperUser.get(userId).size()==0){
						sentToTranslateperUser.remove(userId);
						userIds.remove(userId);
						validUserSessions.remove(userId);
					}
					break;
				}
			}
			if(!sentMsg){
			synchronized(idleQueue){
				idleQueue.add(dataEvent);
			}
			}

		}else{

			if(!closeAllClients){
				idleQueue.add(dataEvent);

			}else{
				//send ShutDownMessage to client
				ShutDownMessage sdmsg = new ShutDownMessage(getUID());
				sendMessage(sdmsg, dataEvent, socket);
				if (sentTranslated.size()==0 && queue.size()==0){
					log.info("Connected translation engines: "+poolQueue.size());
					if(poolQueue.size()>0){
						for (ServerDataEvent event : poolQueue) {
							ShutDownMessage sdmsg2 = new ShutDownMessage(getUID());
							sendMessage(sdmsg2, event, event.socket);
						}
						poolQueue.clear();
					}
					
					System.exit(0);
				}

			}

		}

	}

	/**
	 * Method for sending the message to the client
	 * message is serialized and the size of the message is also passed
	 * @param msg
	 * @param dataEvent
	 * @param socket
	 * @throws IOException
	 */
	public void sendMessage(PresemtMessage msg, ServerDataEvent dataEvent, SocketChannel socket) throws IOException{
		WriteBufferImpl wbi = new WriteBufferImpl();
		wbi.writeInt(0);

		wbi.writeShort(msg.getType());
		msg.serialize(wbi);

		// Set length
		int msgSize=wbi.getWritten()-4;

		byte[] sendMSG= wbi.getBytes();
		MsgUtils.intToByteArray(msgSize, sendMSG, 0);
		ByteBuffer[] bb= new ByteBuffer[1];
		bb[0]=ByteBuffer.wrap(sendMSG,0,wbi.getWritten());
		log.warning("Sending message to client with type "+msg.getType()+" and size "+ msgSize+" bytes.");
		dataEvent.server.send(socket, bb[0].array());
	}


	public void printResult(String userId) {
		long duration = (System.currentTimeMillis() - timesPerUser.get(userId));
		duration= duration/1000;
		try {
			log.warning("\n\n--->  ChunkSize "+chunkSize);
			output.append(" ChunkSize "+chunkSize+"TotalDuration "+duration+"sec"+"\n");
			output.append("=============== TRANSLATION ==============\n");
			log.warning("\n---------------- TRANSLATION ------------------");

			HashMap<Integer, Translation> temp = sentTranslated.get(userId);
			for(int i=0; i<temp.size();i++)
					output.append(temp.get(new Integer(i)).getPairs().toString());
			log.warning("\n-------------------------------------------------");
			log.warning("\n --> Duration: "+duration+"sec\n\n\n");
			output.append("\n\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
		sentTranslated.remove(userId);
		chunksPerUser.remove(userId);
		timesPerUser.remove(userId);
	}

	public synchronized int getUID() {
		return uid++;
	}

	/**
	 * translate input text contained in session
	 * @param slText
	 * @param session
	 * @return <code>true</code> if the text was queued, <code>false</code> if it could not be annotated
	 * @throws IllegalArgumentException
	 */
	public boolean processTranslation(String slText, UserSession session) {

		synchronized (queue) {
		if (timesPerUser.containsKey(session.getUniqueID())) {
			throw new IllegalArgumentException("The request of user " + session.getUserInfo().getUserId() + "is already being processed");
		}
		String userID = session.getUniqueID();
		timesPerUser.put(userID, new Long(System.currentTimeMillis()));
		validUserSessions.put(userID, session);
		sentToTranslateperUser.put(userID, new LinkedList<chunkInfo>());
		sentTranslated.put(userID,new HashMap<Integer,Translation>());
		log.info("Starting translation for userID"+userID);		
		try {
			SentenceReader inputSents = Resources.annotatedFromRaw(slText,
					session.getSlLang(), true, session.getTlLang());
			int count=0;int chunkOr=0;
			//Construct list with chunks  for each user Session
			while (inputSents.hasNext()) {
				sentToTranslateperUser.get(userID).addLast(new chunkInfo(chunkOr, inputSents.next().getText().toString()));
				count++;chunkOr++;
				while (inputSents.hasNext() && count<chunkSize) {
					sentToTranslateperUser.get(userID).getLast().addSentence(inputSents.next().getText().toString());
					count++;
				}
				count=0;
			}
			
			chunksPerUser.put(userID, chunkOr);
			userIds.addLast(userID);
			
			synchronized(queue){
				synchronized (idleQueue) {
					queue.addAll(idleQueue); 
					idleQueue.clear();
					queue.notify();  
				}
			}
			log.info("System Resources: Avaliable Translation Engines = "+ queue.size() + "\t All connected clients = "+ poolQueue.size() + "\tUsers waiting = " + userIds.size());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return abortTranslation(userID);
		} catch (AnnotationException e) {
			e.printStackTrace();
			return abortTranslation(userID);
		} catch (ResourcesParseException e) {
			e.printStackTrace();
			return abortTranslation(userID);
		} 

		return true;
		}
	}

	private boolean abortTranslation(String userID) {
		timesPerUser.remove(userID);
		validUserSessions.remove(userID);
		sentToTranslateperUser.remove(userID);
		sentTranslated.remove(userID);
		chunksPerUser.remove(userID);
		userIds.remove(userID);
		return false;
	}

	public HashMap<String, HashMap<Integer, Translation>> getSentTranslated() {
		return sentTranslated;
	}

	public HashMap<String,Integer> getChunksPerUser() {
		return chunksPerUser;
	}
}
