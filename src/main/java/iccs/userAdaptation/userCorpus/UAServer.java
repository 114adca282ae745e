/*
 * Keeps process-wide user-adaptation settings in static fields: an enabled flag, the source and
 * target language codes, and two connection strings. getSents reads the source-language sentences
 * for a user through ManageCorpusDB, but only while the flag is set. setParallelCorpus must be
 * called before getSents so that SL names the database file. The instance holds no state of its
 * own; its only effect is through the constructors, which write the shared flag.
 */
package iccs.userAdaptation.userCorpus;

import ilsp.components.Server;
import ilsp.core.Sentence;

import java.util.Vector;

public class UAServer
{

    private volatile static UAServer instance = null;

    private static volatile String connParrCorpSL;
    private static volatile String connParrCorpTL;
    private static volatile boolean UAenabled;
    private volatile static String SL;
    private volatile static String TL;

    /**
     * Each construction overwrites the static UAenabled flag. getInstance uses the no-argument
     * constructor, so the first call to it sets the flag to false.
     */
    public UAServer(boolean isUAenabled)
    {
	UAenabled = isUAenabled;
    }

    public UAServer()
    {
	UAenabled = false;
    }

    /**
     * Implementation of Singleton design pattern.
     **/
    public static synchronized UAServer getInstance()
    {
	if (instance == null)
	{
	    synchronized (Server.class)
	    {
		if (instance == null)
		{
		    instance = new UAServer();
		}
	    }
	}
	return instance;
    }

    public static synchronized void setParallelCorpus(String connStringSL, String connStringTL, String SLang, String TLang)
    {
	connParrCorpSL = connStringSL;
	connParrCorpTL = connStringTL;
	SL = SLang;
	TL = TLang;
    }

    public static synchronized String getParallelCorpusSL()
    {
	return connParrCorpSL;
    }

    public static synchronized String getParallelCorpusTL()
    {
	return connParrCorpTL;
    }

    public static synchronized boolean isUAenabled()
    {
	return UAenabled;
    }

    public static synchronized void setUAenabled(boolean uAenabled)
    {
	UAenabled = uAenabled;
    }

    /**
     * Retrieves the user's adaptation sentences in the source language, if User Adaptation is enabled.
     */
    public static synchronized Vector<Sentence> getSents(String user)
    {
	// When adaptation is disabled, the result is an empty vector rather than null.
	Vector<Sentence> sentences = new Vector<>();
	// Retrieve all necessary sentences for User Adaptation
	if (UAenabled)
	{
	    // The file path comes from ManageCorpusDB's current directory, so createDB must already
	    // have selected the language-pair folder.
	    sentences.addAll(ManageCorpusDB.getInstance().retrieveSentence(user, SL));
	}
	return sentences;
    }
}
