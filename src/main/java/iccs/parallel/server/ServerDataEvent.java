/*
 * Bundles one received message's bytes with its server and channel, plus the sending client's
 * language pair, as queued work.
 */
package iccs.parallel.server;

import java.nio.channels.SocketChannel;

public class ServerDataEvent {
	public Server server;
	public SocketChannel socket;
	public byte[] data;
	public String langPairs;
	
	public ServerDataEvent(Server server, SocketChannel socket, byte[] data) {
		this.server = server;
		this.socket = socket;
		this.data = data;
	}
	public String getLangPairs() {
		return langPairs;
	}

	public void setLangPairs(String langPairs) {
		// A null pair throws NullPointerException here.
		this.langPairs = new String(langPairs);
		System.out.println("Setting language pair to: "+langPairs);
	}
}
