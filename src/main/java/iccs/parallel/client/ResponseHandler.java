package iccs.parallel.client;

/**
 * Represents the easiest conception of an object that reacts to data
 * that has been read off the network by a selector-based {@link Client}.
 */
public class ResponseHandler {
	private byte[] response = null;
	
	public synchronized boolean handleResponse(byte[] rsp){
		this.response = rsp;
		this.notify();
		return true;
	}
	
	public synchronized void waitForResponse(){
		while(this.response == null){
			try{
				this.wait();
			}catch(InterruptedException e){
				Thread.currentThread().interrupt();
				return;
			}
		}
		
		System.out.println(new String(this.response));
	}
}
