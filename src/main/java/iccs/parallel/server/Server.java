package iccs.parallel.server;

import iai.resources.GlobalConfigFile;
import iai.resources.ResourcesParseException;

import iccs.parallel.messages.MsgUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.SelectorProvider;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Server class
 * Server has a Map for storing data that have to be transmitted and a list for storing requests for channel changes
 * 
 */
public class Server implements Runnable {
	private InetAddress addr;
	private int port;
	private Selector selector;
	/**
	 * Data that have to be send are stored here
	 */
	private Map<SocketChannel,ArrayList<ByteBuffer>> dataMap;
	private List<Request> requests = new LinkedList<Request>();
	private ServerSocketChannel serverChannel;
	/**
	 * The instane of ProcessData associated with this Server 
	 */
	public ProcessData dataProcess;
	/** The logger for this class */
	private static final Logger log = Logger.getLogger(Server.class.getName());
	/**
	 * Hostnames that execute the translation engines
	 */
	private Map<String,String> clientsNames;

	public Server(InetAddress addr, int port, int numofClients) throws IOException {
		this.addr = addr;
		this.port = port;
		dataMap = new HashMap<SocketChannel,ArrayList<ByteBuffer>>();
		startServer();
		dataProcess= new ProcessData(numofClients);
		new Thread(dataProcess).start();
		log.severe("Starting Presemt server listening at addr"+addr+" in PORT "+port);

	}
	//get address and Port from configFile
	/**
	 * The primary call to Server
	 * @throws ResourcesParseException 
	 * @throws IOException 
	 * @throws IllegalArgumentException 
	 */
	public Server() throws IOException, IllegalArgumentException, ResourcesParseException {
		addr = InetAddress.getByName(GlobalConfigFile.getInstance().getServerHostName(null, null));
		port = GlobalConfigFile.getInstance().getServerPort(null, null);
		dataMap = new HashMap<SocketChannel,ArrayList<ByteBuffer>>();
		startServer();
		dataProcess= new ProcessData(GlobalConfigFile.getInstance().getNumofNodes(null, null));
		new Thread(dataProcess).start();
		log.warning("Starting Presemt server listening at addr"+addr+" in PORT "+port);

	}

	public void startServer() throws IOException {
		this.selector = SelectorProvider.provider().openSelector();
		// Create a new non-blocking server socket channel
		this.serverChannel = ServerSocketChannel.open();
		serverChannel.configureBlocking(false);
		// Bind the server socket to the specified address and port
		serverChannel.socket().setReuseAddress(true);
		InetSocketAddress listenAddr = new InetSocketAddress(this.addr, this.port);
		serverChannel.socket().bind(listenAddr);
		serverChannel.register(this.selector, SelectionKey.OP_ACCEPT);
	}

	public void startClients() throws ResourcesParseException{
		/*
		 *get Hosts per LangPair
		 */
		//Get it from the Configuration File
		clientsNames = new HashMap<String,String>(GlobalConfigFile.getInstance().getClientHostNames());
		for ( Map.Entry< String, String> entry : clientsNames.entrySet()) { 
			log.warning("The translation engines for language pair: " + " " + entry.getKey() + " will be executed in the following hosts: " + entry.getValue());

		}
		/*
		 * Run Clients remotely per LangPair
		 */
		for ( Map.Entry< String, String> entry : clientsNames.entrySet()) { 
			log.warning("The language pair: " + " " + entry.getKey() + " will be executed in the following hosts: " + entry.getValue());
			String[] hostnames= entry.getValue().split(";");
			for (String clientHostName : hostnames){
				log.severe("Starting a new translation engine in the remote host " + clientHostName);
				String cmd="ssh "+clientHostName+" ' java -Xmx2G -cp  .:externalJARS/sqlite4java.jar:./externalJARS/mallet-2.0.5.jar:./externalJars/axis2-saaj-api-1.4.jar:presemt.jar iccs.parallel.client.Client "+
						entry.getKey().split("_")[0]+" "+entry.getKey().split("_")[1]+" ' ";
				Process pr=null;
				try {
					pr = Runtime.getRuntime().exec(cmd);

				} catch (IOException e) {
					e.printStackTrace();
				}

				if (pr == null) {
					continue;
				}
				final BufferedReader buf = new BufferedReader(new InputStreamReader(pr.getInputStream()));
				new Thread(new Runnable() { public void run() {
				String line = "";                       
				try {
					while ((line=buf.readLine())!=null) {
						System.out.println(line);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}   		

				}}).start();
			}
		}
		log.severe("END OF START CLIENTS FUNCTION");
	}

	public void run() {
		while (true) {
			try {
				// Process any pending changes
				synchronized(this.requests) {
					Iterator changes = this.requests.iterator();
					while (changes.hasNext()) {
						Request change = (Request) changes.next();
						switch(change.type) {
						case 2: // change the interest ops of the channel
							SelectionKey key = change.socket.keyFor(this.selector);
							if (key != null && key.isValid()) {
								key.interestOps(change.ops);
							}
							break;
						}
					}
					this.requests.clear();
				}

				selector.select();
				// Iterate over the set of keys for which events are available
				Iterator keys = selector.selectedKeys().iterator();
				while (keys.hasNext()) {
					SelectionKey key = (SelectionKey) keys.next();
					keys.remove();
					if (!key.isValid()) {
						continue;
					}

					if (key.isAcceptable()) {
						this.accept(key);
					}
					else if (key.isReadable()) {
						this.read(key);
					}
					else if (key.isWritable()) {
						this.write(key);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw new IllegalStateException("Communication with clients has been interrupted");
			}
		}
	}

	/**
	 * Accepts a pending connection request and registers the new channel for reading
	 * @param key
	 * @throws IOException
	 */
	public void accept(SelectionKey key) throws IOException {
		// For an accept to be pending the channel must be a server socket channel.
		ServerSocketChannel serverChannel = (ServerSocketChannel) key.channel();
		// Accept the connection and make it non-blocking
		SocketChannel channel = serverChannel.accept();
		Socket socket = channel.socket();
		channel.configureBlocking(false);
		SocketAddress remoteAddr = socket.getRemoteSocketAddress();
		log.severe("Server connected to "+remoteAddr.toString());
		channel.register(this.selector, SelectionKey.OP_READ);

	}

	public void read(SelectionKey key) throws IOException {
		SocketChannel channel = (SocketChannel) key.channel();

		// Buffer for the size prefix of the message
		ByteBuffer[] sizeBuf=new ByteBuffer[1];
		sizeBuf[0]=ByteBuffer.allocate(4);
		// Attempt to read off the channel
		int numRead=0;
		int currRead=-1;
		ByteBuffer[] buffer= new ByteBuffer[1];
		try {
			currRead= channel.read(sizeBuf[0]);
			while (currRead != -1 && sizeBuf[0].remaining() > 0) {
				currRead= channel.read(sizeBuf[0]);
			}
			if (currRead == -1) {
				// Remove entry when the client disconnects
				this.dataMap.remove(channel);
				Socket socket = channel.socket();
				SocketAddress remoteAddr = socket.getRemoteSocketAddress();
				log.severe("Connection closed by client: "+remoteAddr.toString());
				channel.close();
				key.cancel();
				return;
			}

			// read the first 4 bytes of the incoming message
			// to define the size of the rest message;
			byte[] sizeArray=sizeBuf[0].array();
			int sizeMsg= MsgUtils.byteArrayToInt(sizeArray);
			if (sizeMsg < 0) {
				throw new IOException("Invalid message size " + sizeMsg + " received from client");
			}

			log.warning("Server will read ");
			buffer[0]= ByteBuffer.allocate(sizeMsg);
			while (buffer[0].remaining()>0){
				currRead= channel.read(buffer[0]);
				if (currRead == -1) {
					// the client disconnected in the middle of the message
					numRead = -1;
					break;
				}
				numRead+=currRead;
			}
			buffer[0].flip();
			log.warning("Server read bytes:"+numRead+"and should receive "+ sizeMsg+" bytes.");

		} catch (IOException e) {
			this.dataMap.remove(channel);
			key.cancel();//cancel the operation
			channel.close();//close the channel
			e.printStackTrace();
			return;
		}

		if (numRead == -1) {
			// Remove entry when the client disconnects
			this.dataMap.remove(channel);
			Socket socket = channel.socket();
			SocketAddress remoteAddr = socket.getRemoteSocketAddress();
			log.severe("Connection closed by client: "+remoteAddr.toString());
			channel.close();
			key.cancel();
			return;
		}
		// Handle the response
		this.dataProcess.processData(this, channel, buffer[0].array(), numRead);
	}

	/**
	 * Send data that should be serialized
	 * @param socket
	 * @param data
	 */
	public void send(SocketChannel socket, byte[] data) {
		synchronized (this.requests) {
			// Indicate we want the interest ops set changed
			this.requests.add(new Request(socket, 2, SelectionKey.OP_WRITE));
			synchronized (this.dataMap) {
				if(dataMap.get(socket)==null)
					dataMap.put(socket,new ArrayList<ByteBuffer>());
				this.dataMap.get(socket).add(ByteBuffer.wrap(data));
			}

		}

		// Finally, wake up our selecting thread so it can make the required changes
		this.selector.wakeup();
	}




	public void write(SelectionKey key) throws IOException {
		SocketChannel channel = (SocketChannel) key.channel();

		synchronized (this.dataMap) {
			while (!(this.dataMap.get(channel)).isEmpty()) {
				ByteBuffer buf = this.dataMap.get(channel).get(0);
				try {
					channel.write(buf);
				} catch (IOException e) {
					this.dataMap.remove(channel);
					key.cancel();
					channel.close();
					e.printStackTrace();
					return;
				}
				if (buf.remaining() > 0) {
					// the socket's buffer is full
					break;
				}
				this.dataMap.get(channel).remove(0);
			}
		}
		if(this.dataMap.get(channel).isEmpty()) {
			// We wrote away all data, so we're no longer interested
			// in writing on this socket. Switch back to waiting for
			// data.
			key.interestOps(SelectionKey.OP_READ);
		}
	}


	public ProcessData getDataProcess() {
		return dataProcess;
	}
	
	public static void main(String[] args) throws IOException, ClassNotFoundException{		
		try {
			new Thread(new Server(null, 12345, 4)).start();
		} catch (IOException e) {
			e.printStackTrace();
		}


	}

}
