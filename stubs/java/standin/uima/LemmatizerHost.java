package standin.uima;

import org.apache.activemq.broker.BrokerService;
import org.apache.uima.adapter.jms.service.UIMA_Service;

/**
 * Stand-in host for the Greek lemmatiser that App reaches at tcp://lemmatizer.example:61616:
 * starts a non-persistent ActiveMQ broker on tcp://localhost:61616 and deploys on it the UIMA AS
 * service of uima/lemmatizer-service.xml (queue ilsp-lemmatizer-aggregate-queue, annotator
 * LemmatizerStandIn). Runs from stubs/ until the process is stopped.
 */
public class LemmatizerHost {

	public static void main(String[] args) throws Exception {
		BrokerService broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector("tcp://localhost:61616");
		broker.start();
		UIMA_Service service = new UIMA_Service();
		service.deploy(service.initialize(new String[] { "uima/lemmatizer-service.xml" }));
		System.out.println("Lemmatizer service ready");
		broker.waitUntilStopped();
	}
}
