/*
 * Hands out two independent counters, general IDs and sentence IDs, from one shared instance, each
 * starting at 1.
 */
package ilsp.components;

public class Server {
	private static volatile Server instance = null;
	private volatile int id;
	private volatile int sent_id;
	
	private Server(){
		this.id = 1;
		this.sent_id = 1;
	}
	
	public static synchronized Server getInstance(){
		if(instance == null)
			synchronized (Server.class) {
				if(instance == null)
					instance = new Server();
			}
		return instance;
	}
	
	//return an id
	public synchronized int getID(){
		// Returns the current value, then increments it: calls give 1, 2, 3.
		return getInstance().id++ ;
	}
	
	public synchronized int getSentID(){
		return getInstance().sent_id++ ;
	}
	
	//reset id to 1
	public synchronized void resetID(){
		getInstance().id = 1;
	}
	
	//reset sentence id to 1
	public synchronized void resetSentID(){
		getInstance().sent_id = 1;
	}
	
	public synchronized void setSentID(int num){
		getInstance().sent_id = num;
	}
}
