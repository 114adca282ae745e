package gr.quanoto.nlp.simpleasclient;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.uima.adapter.jms.client.BaseUIMAAsynchronousEngine_impl;
import org.apache.uima.cas.CAS;
import org.apache.uima.jcas.JCas;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.resource.ResourceProcessException;

/**
 * Wraps one UIMA AS client engine. initialize must run before send or stop, because until then the
 * engine field is null.
 */
public class UimaASConnection {
	
	private static final String CLASS_NAME = UimaASConnection.class.getCanonicalName();
	static Logger logger = Logger.getLogger(CLASS_NAME);
	private BaseUIMAAsynchronousEngine_impl uimaASEngine;
	private CAS cas;
	/**
	 * brokerUrl and endpoint are read only in initialize, so setting them afterwards does not
	 * affect a running engine.
	 */
	private String brokerUrl = "tcp://broker.example:61616";
	private String endpoint = "ilsp-lemmatizer-aggregate-queue";

	public String getBrokerUrl()
	{
		return brokerUrl;
	}
	
	public void setBrokerUrl(String brokerUrl)
	{
		this.brokerUrl = brokerUrl;
	}
	
	public String getEndpoint()
	{
		return endpoint;
	}
	
	public void setEndpoint(String endpoint)
	{
		this.endpoint = endpoint;
	}
	
	/**
	 * This method initializes an asynchronous UIMA engine
	 * @throws Exception
	 */
	public void initialize() throws Exception {
		
		int fsHeapSize = 2000000;
		uimaASEngine = new BaseUIMAAsynchronousEngine_impl();
		Map<String, Object> appCtx = new HashMap<String, Object>();
		appCtx.put("ServerURI", brokerUrl);
		appCtx.put("Endpoint", endpoint);
		// With a size of 2000000, the initial CAS heap size passed is "500000". The context value
		// is given as a string.
		appCtx.put("cas_initial_heap_size", new Integer(fsHeapSize / 4).toString());
		
		try {
			logger.info("Initializing UIMA AS connection to " + endpoint + " at " + brokerUrl);
			uimaASEngine.initialize(appCtx);
		} catch (ResourceInitializationException e) {
			logger.error("Could not initialize UIMA AS connection");
			throw e;
		}
	}
	
	/**
	 * This method stops the asynchronous UIMA engine
	 * @throws Exception
	 */
	public void stop() throws Exception {
		
		try {
			logger.info("Stopping UIMA AS connection");
			// The engine is told the collection is complete before it is stopped.
			uimaASEngine.collectionProcessingComplete();
			uimaASEngine.stop();
		} catch (Exception e) {
			logger.error("Could not stop UIMA AS connection");
			throw e;
		}
	}
	
	/**
	 * This method sends a CAS to the UIMA services.
	 * @throws Exception
	 */
	public JCas send(String documentText) throws Exception {
		
		try {
			// The CAS from the previous send goes back to the pool, so a returned JCas stays
			// valid only until the next call to send.
			if (cas != null) {
				cas.release();
				cas = null;
			}
			cas = uimaASEngine.getCAS();
			cas.setDocumentText(documentText);
			// sendAndReceiveCAS blocks until the reply arrives, so the JCas returned below carries
			// the service's annotations.
			uimaASEngine.sendAndReceiveCAS(cas); 
		} catch (ResourceInitializationException e) {
			logger.error("Could not initialize CAS");
			throw e;
		} catch (ResourceProcessException e) {
			logger.error("Could not process CAS");
			throw e;
		} catch (Exception e) {
			logger.error("Could not get CAS");
			throw e;
		}
		
		return cas.getJCas();
		
	}
	
	}
