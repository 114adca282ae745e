package iccs.userAdaptation.userCorpus;

import ilsp.components.FromXmlToInternal;
import ilsp.components.ParallelCorpus;
import ilsp.components.XmlCorpusHandler;
import ilsp.core.Element;
import ilsp.core.Sentence;
import ilsp.ioTools.FileIO;
import ilsp.ioTools.SQLiteDB;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class ManageCorpusDB{
	public String corporaDirPath = "data/Corpora/"; 

	private String baseDirPath = null;

	private volatile static ManageCorpusDB INSTANCE = null;

	/**
	 * Implementation of Singleton design pattern.
	 **/
	public static synchronized ManageCorpusDB getInstance(){
		if (INSTANCE == null) {
			synchronized (ParallelCorpus.class) {
				if (INSTANCE == null) {
					INSTANCE = new ManageCorpusDB();
				}}}
		return INSTANCE;
	}	
	
	

	/**
	 * Creates the User Adaptation corpus directory and one sqlite DB file per language for a given pair of languages.
	 * @param language1, Language 1 is the language of DB file 1.
	 * @param language2, Language 2 is the language of DB file 2. 
	 * @param path, the base corpora directory, or null to keep the current one.
	 **/
	public static void createDB(String language1, String language2, String path){

		if (path!=null){
			INSTANCE.corporaDirPath = (path.endsWith("/"))? path:path+"/";

		}else if (INSTANCE.baseDirPath!=null){
			INSTANCE.corporaDirPath = INSTANCE.baseDirPath;
		}
		INSTANCE.baseDirPath = INSTANCE.corporaDirPath;

		if((new File(INSTANCE.corporaDirPath+language1+"_"+language2+"_UA")).exists()){
			INSTANCE.corporaDirPath += language1+"_"+language2+"_UA/";
			System.out.println("User Adaptation corpora for languages\t"+language1+"\t"+language2+" already exist!");
		}else if((new File(INSTANCE.corporaDirPath+language2+"_"+language1+"_UA")).exists()){
			INSTANCE.corporaDirPath += language2+"_"+language1+"_UA/";
			System.out.println("User Adaptation corpora for languages\t"+language2+"\t"+language1+" already exist!");
		}else if((new File(INSTANCE.corporaDirPath+language1+"_"+language2+"_UA")).mkdir()){
			System.out.println("New UA Parallel Corpora directory has been created succesfully in "+INSTANCE.corporaDirPath+language1+"_"+language2+"_UA");
			INSTANCE.corporaDirPath += language1+"_"+language2+"_UA/";


			// Creates tables for corpus  <language1>.db 
			String dbFileName = INSTANCE.corporaDirPath+language1+".db";
			getInstance().connect(dbFileName);
			SQLiteDB.getInstance().exec("drop table if exists UA_corpus;");			
			String collNames = "userId,id,sent,chuckno,VerbLem,VerbTag,typeSeq,typeTagSeq";			
			SQLiteDB.getInstance().exec("CREATE TABLE UA_corpus ("+collNames+");");
			getInstance().disconnect();

			// Creates tables for corpus <language2>.db 
			dbFileName = INSTANCE.corporaDirPath+language2+".db";
			getInstance().connect(dbFileName);
			SQLiteDB.getInstance().exec("drop table if exists UA_corpus;");			
			collNames = "userId,id,sent,chuckno,VerbLem,VerbTag,typeSeq,typeTagSeq";			
			SQLiteDB.getInstance().exec("CREATE TABLE UA_corpus ("+collNames+");");
			getInstance().disconnect();
		}else{
			System.out.println("ERROR: New UA Parallel Corpora directory has failed in location "+INSTANCE.corporaDirPath+language1+"_"+language2+"_UA");
		}
	}

	/**
	 * Connect to sqlite bilingual DB.
	 * @param dbFile, the sqlite DB file to connect to
	 **/	
	private void connect(String dbFile){
		SQLiteDB.getInstance().connect(dbFile);
	}

	/**
	 * Disconnect to sqlite bilingual DB.
	 **/	
	private void disconnect(){
		SQLiteDB.getInstance().disconnect();
	}

	/**
	 * Doubles single quotes so the value can be placed inside an SQL string literal.
	 **/
	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Allows adding/loading of a new corpus to the system. Corpus should be in XML format.
	 * @param xmlFile, The corpus to add in XML format. It is taken for granted that the order of the sentences in XML has not been interfered with (i.e. id attributes will define sentence order) 
	 * in order to ensure correct alignment of sentences.
	 * @param enconding, The encoding that allows the corpus file to be opened.
	 * @param language The language uid ex. "le","en","fr" etc.     
	 **/
	public void loadXMLcorpora(String userId, String xmlFile, String enconding, String language){
		System.out.println("PATH"+INSTANCE.corporaDirPath);
		String sXML = "";
		int sentHelpCount=0;
		ArrayList<String> aCorp = FileIO.readFileToArray(new File(xmlFile),enconding);
		// now make sure you are working on the correct dbb
		SQLiteDB.getInstance().connect(INSTANCE.corporaDirPath+language+".db");

		sXML = aCorp.get(0).trim().replaceFirst("^([\\W]+)<", "<");
		String header =  sXML;
		for (int i=1; (i<aCorp.size()-1);i++){
			sXML = aCorp.get(i).trim();
			if (sXML.contains("<text")) continue;
			if (sXML.contains("<?xml")) continue;


			if (sXML.contains("<sent")){
				String sReader = "";
				while (!sReader.contains("</sent>") || sentHelpCount>0 ){
					i++;
					sReader = aCorp.get(i).trim();
					sXML +=sReader;
					if (sReader.contains("<sent")) sentHelpCount++;
					if (sReader.contains("</sent>")) sentHelpCount--;
				}
			}

			//process and save the sentence to the DB file
			processXmlSentence(userId, header+sXML);
		}
		SQLiteDB.getInstance().disconnect();
	}

	/**
	 * Allows the processing of an XML sentence in order to deconstruct it and extract the phrases information in order to store it in the proper 
	 * table of USER Adaptation Corpus
	 * @param sXML, the sentence in XML format
	 **/
	public void processXmlSentence(String userId, String sXML){
		Element newElement = null;

		//create an instance of our xml handler (important)
		XmlCorpusHandler xcl = new XmlCorpusHandler();
		SAXParserFactory factory = null;
		SAXParser saxParser = null;
		try{
			factory = SAXParserFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxParser = factory.newSAXParser();
			saxParser.parse(new InputSource(new StringReader(sXML)), xcl);
		}catch (final Exception e)
		{	System.out.println(sXML);
		e.printStackTrace();
		return;}

		//returns the transformed xml to element, and then to a string.
		newElement = xcl.returnRoot();

		String pts = newElement.toPhraseTypeString();
		pts = pts.replace("'", "&apos;");
		pts = pts.replace("\"", "&quot;");

		String hs = newElement.toHeadString();
		hs = hs.replace("'", "&apos;");
		hs = hs.replace("\"", "&quot;");


		String sQuery = "INSERT INTO UA_corpus VALUES ('"+escapeSql(userId)+"',"+newElement.getId()+",'"+escapeSql(sXML)+"',"+0+",'" + "','" + "','" + pts+"','"+hs+"')";
		System.out.println(sQuery);
		SQLiteDB.getInstance().exec(sQuery);

	}

	public void insert(String userId, String XMLsentence, String language) {
		processXmlSentence(userId, XMLsentence, language);
		
	}

	/**
	 * Allows the processing of an XML sentence in order to deconstruct it and extract the phrases information in order to store it in the proper 
	 * table of USER Adaptation Corpus
	 * @param sXML, the sentence in XML format
	 **/
	public void processXmlSentence(String userId, String sXML, String language){
		SQLiteDB.getInstance().connect(INSTANCE.corporaDirPath+language+".db");
		Element newElement = null;

		//create an instance of our xml handler (important)
		XmlCorpusHandler xcl = new XmlCorpusHandler();
		SAXParserFactory factory = null;
		SAXParser saxParser = null;
		try{
			factory = SAXParserFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxParser = factory.newSAXParser();
			saxParser.parse(new InputSource(new StringReader(sXML)), xcl);
		}catch (final Exception e)
		{	System.out.println(sXML);
		e.printStackTrace();
		SQLiteDB.getInstance().disconnect();
		return;}

		//returns the transformed xml to element, and then to a string.
		newElement = xcl.returnRoot();

		String pts = newElement.toPhraseTypeString();
		pts = pts.replace("'", "&apos;");
		pts = pts.replace("\"", "&quot;");

		String hs = newElement.toHeadString();
		hs = hs.replace("'", "&apos;");
		hs = hs.replace("\"", "&quot;");


		String sQuery = "INSERT INTO UA_corpus VALUES ('"+escapeSql(userId)+"',"+newElement.getId()+",'"+escapeSql(sXML)+"',"+0+",'" + "','" + "','" + pts+"','"+hs+"')";
		System.out.println(sQuery);
		SQLiteDB.getInstance().exec(sQuery);
		SQLiteDB.getInstance().disconnect();
	}

	public Vector <Sentence> retrieveSentence(String userId, String language) {
		Vector<Sentence> result= new Vector<Sentence>();

		int i = 0;
		String sQuery; 	
		Object[] res;

		getInstance().connect(INSTANCE.corporaDirPath+language+".db");

		sQuery="SELECT id,sent,typeTagSeq FROM UA_corpus  WHERE userId='"+escapeSql(userId)+"'";
		SQLiteDB.getInstance().prepareQuery(sQuery);

		while ((res=SQLiteDB.getInstance().fetch())!=null)
		{
			i++;
			Sentence newSent = new Sentence(new Integer(res[0].toString()));
			FromXmlToInternal fxti = new FromXmlToInternal(newSent, res[1].toString());
			fxti.transformXML();
			result.add(newSent);

		}

		getInstance().disconnect();

		return result;
	}

	public Vector <Sentence> retrieveSentence(String userId, int idSent, String language) {
		Vector<Sentence> result= new Vector<Sentence>();

		int i = 0;
		String sQuery; 	
		Object[] res;

		getInstance().connect(INSTANCE.corporaDirPath+language+".db");

		sQuery="SELECT id,sent,typeTagSeq FROM UA_corpus  WHERE userId='"+escapeSql(userId)+"'"+" AND id="+idSent+"";
		SQLiteDB.getInstance().prepareQuery(sQuery);

		while ((res=SQLiteDB.getInstance().fetch())!=null)
		{
			i++;
			Sentence newSent = new Sentence(new Integer(res[0].toString()));
			FromXmlToInternal fxti = new FromXmlToInternal(newSent, res[1].toString());
			fxti.transformXML();
			result.add(newSent);

		}

		getInstance().disconnect();

		return result;
	}

}
