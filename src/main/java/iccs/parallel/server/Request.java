package iccs.parallel.server;

import java.nio.channels.SocketChannel;

/**
 * A request for a change of a channel, kept until the selector thread carries
 * it out: type 1 registers the channel with the interest ops, type 2 sets the
 * interest ops of its key.
 */
public class Request {
	public SocketChannel socket;
	public int type;
	public int ops;

	public Request(SocketChannel socket, int type, int ops) {
		this.socket = socket;
		this.type = type;
		this.ops = ops;
	}
}
