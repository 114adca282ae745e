/*
 * Turns tagged sentences into phrase-chunked documents with a CRF, and trains that CRF. The
 * constructor loads three things: head-criteria XML into two head-phrase handlers, an
 * AlgorithmBean from a Spring context (or a default bean), and a serialized CRF model.
 * parse(Document) flattens the words into one line per word, has the bean label them, and rebuilds
 * clauses and phrases with heads through Components. train flattens already-parsed documents into
 * b-/i-/out_phrase labels, trains the bean and writes the model with the bean's metadata. main
 * picks among -train, -parseXML and -parse.
 */
package ilsp.pmg;

import cc.mallet.fst.CRF;

import iai.anno.AnnotationException;
import iai.globals.Language;
import iai.resources.Paths;
import iai.resources.Resources;
import iai.resources.ResourcesParseException;

import ilsp.chunker.Chunker;
import ilsp.chunker.XmlHeadPhraseHandler;
import ilsp.components.FromXmlToInternal;
import ilsp.core.Document;
import ilsp.core.Element;
import ilsp.core.Sentence;
import ilsp.core.Word;
import ilsp.ioTools.FileIO;
import ilsp.phraseAligner.resources.PhraseAlignerPaths;
import ilsp.pmg.components.Components;
import ilsp.pmg.components.TagFixer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.springframework.beans.BeansException;
import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.xml.sax.InputSource;

public class PMG extends  Chunker {
	/**
	 * Replaced by a default AlgorithmBean when the Spring context cannot supply one, so it is not
	 * null once the constructor returns.
	 */
	public AlgorithmBean algorithmBean = null;
	private Language sLang, tLang;
	private CRF crfModel;
    /**
     * True only when both SAX parses of the head-criteria XML finished without an exception.
     */
    private boolean existHeadCriteriaFile;
	
	public PMG(Language _sLang, Language _tLang){
		// Both handlers are filled from the same head-criteria file, which is chosen by the
		// language pair.
		this.headParserSL = new XmlHeadPhraseHandler(_sLang);
		this.headParserTL = new XmlHeadPhraseHandler(_tLang);

		this.sLang = _sLang;
		this.tLang = _tLang;
		
		// Create a SAX Parser to read the Head Criteria XML file
		String sXML = FileIO.readFileToString(Paths.getPMGHeadFile(_sLang, _tLang));
		try {
            //parse the given input
			SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();
			// A reader is used up by one parse, so each handler gets a fresh StringReader over the
			// same string.
			saxParser.parse(new InputSource(new StringReader(sXML)), this.headParserSL);
			saxParser.parse(new InputSource(new StringReader(sXML)), this.headParserTL);
            this.existHeadCriteriaFile = true;
		} catch (Exception e) {
            this.existHeadCriteriaFile = false;
			System.err.println("PMG ERROR: Cannot read HeadCriteria xml file.");
		}
		
		FileSystemXmlApplicationContext context = null;
		try {

			// The "file:" prefix makes Spring read the context path from the file system.
			context= new FileSystemXmlApplicationContext("file:" + Paths.getPMGContextFile(_sLang, _tLang));
			
			//using beans
			String[] beanName= context.getBeanNamesForType(AlgorithmBean.class);
			// Takes the first bean of type AlgorithmBean; if there is none, the empty array throws
			// ArrayIndexOutOfBoundsException, which is caught below.
			this.algorithmBean = (AlgorithmBean) context.getBean(beanName[0]);
		} catch (BeansException e) {
			System.out.print("\nWARNING: Application Context cannot be used.");
			algorithmBean = new AlgorithmBean();
			
		}
		catch (ArrayIndexOutOfBoundsException e) {
			System.out.print("\nERROR: ArrayIndexOutOfBoundsException.");
			algorithmBean = new AlgorithmBean();
		}
		finally {
			// The context is closed once the bean has been taken, and also after either failure.
			if (context != null) {
				context.close();
			}
		}
		
		String path, metaData;
		try {
			path = Paths.getPMGModelFile(this.sLang, this.tLang);
			metaData=algorithmBean.getMetaData();
			// The bean's metadata is compared with the one stored in the model file; a load
			// failure is reported and leaves crfModel null, as training needs no model.
			this.crfModel = Components.deserializeCRF(path, metaData);
		} catch (IllegalArgumentException e) {
			System.err.println("PMG WARNING: No CRF model loaded: " + e);
		} catch (ClassNotFoundException e) {
			System.err.println("PMG WARNING: No CRF model loaded: " + e);
		} catch (IOException e) {
			System.err.println("PMG WARNING: No CRF model loaded: " + e);
		}
	}
	
	public void parse(String outputPath, String inputPath){
		Document unparsedDocument = null;
		
		try {
			// Reads the whole input XML as UTF-8; a missing file only prints a stack trace and
			// nothing is written.
			unparsedDocument = (Document)FileIO.readXMLFileToElement(inputPath, "UTF-8");
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return;
		}
		
		Document parsedDocument = parse(unparsedDocument);
		
		String parsedDocumentString = null;
		// The extension check ignores case: a ".xml" output gets an XML declaration plus toXML,
		// any other name gets toString.
		if (outputPath.toLowerCase().endsWith(".xml")) {
			parsedDocumentString = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n"+parsedDocument.toXML("");
		}
		else {
			parsedDocumentString = parsedDocument.toString();
		}
		
		Components.saveToFile(outputPath, parsedDocumentString);
		System.out.print("\nThe output was saved @ "+outputPath);
	}
	
	/**
	 * Annotates a raw text file and returns it as a Document.
	 * @param inputPath
	 * @param encoding
	 * @return
	 */
	public Document parseText(String inputPath, String encoding) {
		String strTagLem;
		strTagLem=FileIO.readFileToString(new File(inputPath), encoding, 1);
		// Fallback result holding only the raw text; if annotatedFromRaw throws, this unannotated
		// document is returned.
		Document slDoc = new Document(0, strTagLem);
		// Greek source text goes through a separate Resources route.
		if (this.sLang == Language.GREEK) {
			slDoc = Resources.documentFromGreekText(strTagLem, this.sLang,this.tLang);
		}else{
			try {
				slDoc = Resources.annotatedFromRaw(strTagLem,this.sLang,true,this.tLang).toDocument();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (AnnotationException e) {
				e.printStackTrace();
			} catch (ResourcesParseException e) {
				e.printStackTrace();
			}
		}

		return slDoc;
	}
	public String parse(String unParsedXMLText){
		Document unparsedDocument = new Document(0);
		// Fills the empty document in place from the trimmed XML text.
		FromXmlToInternal fxti = new FromXmlToInternal (unparsedDocument, unParsedXMLText.trim());
		fxti.transformXML();		
		Document parsedDocument = parse(unparsedDocument);
		String parsedXML= "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n"+ parsedDocument.toXML("");		
		return parsedXML;
	}
	
	@Override
	public String parseToString(Document unparsedDocument){
		Document parsedDocument = parse(unparsedDocument);
		return parsedDocument.toXML("");
	}
	
	@Override
	public Document parse(Document unparsedDocument){
		// Components keeps this chunker so the rebuilt phrases can ask isHead, isFHead and
		// headPriorityLeft.
		Components comp = new Components(this);
		TagFixer tagFixer = new TagFixer(this.sLang,this.tLang);
		// Set on every call; the model is the one loaded by the constructor and stays null if that
		// load failed.
		this.algorithmBean.setCrf(this.crfModel);
		// Cloned before tag fixing, so the returned document keeps the original tags while the
		// phrase labels come from the fixed tags.
		Document unparsedClone = unparsedDocument.clone();
		
		//Fix the tags
		unparsedDocument= tagFixer.fixTags(unparsedDocument);
		String flatString = comp.unparsedDocument2unparsedFlat(unparsedDocument);
		// Input is one "token\ttag\tUNKNOWN" line per word with a blank line after each sentence.
		// The output must hold an "Instance" line per sentence, then one label per line, then a
		// blank line; the first line of the output is skipped.
		String flatOutput  = this.algorithmBean.testing(flatString);
		// This rebuild is used only for the debug printout below.
		Document parsedFixedDocument = comp.parsedFlat2parsedDocument(flatOutput, unparsedDocument);
		
		// Just to print all sentences with the Fixed Tags
		System.out.print("\n\nPrinting all sentences with the fixed Tags");
		// If the sentence counts differ, parsedFlat2parsedDocument returns an empty document and
		// the loop prints nothing.
		for (Element e : parsedFixedDocument) {
			Sentence sent = (Sentence)e;
			System.out.print("\nSentence #"+sent.getId()+": "+sent.toString());
			for (Word w : sent.getWordList()) {
				System.out.print(" "+w.getTag());
			}
		}
		
		Document parsedDocument = comp.parsedFlat2parsedDocument(flatOutput, unparsedClone);
		return parsedDocument;
	}
	
	public void train(String inputPath) {
		Components comp = new Components(this);
		String flatString = null;
		TagFixer tagFixer = new TagFixer(this.sLang, this.tLang);
		
		// The ".dat" check is case-sensitive; such a file is taken as ready flat training text,
		// and its lines are rejoined with "\r\n".
		if(inputPath.endsWith(".dat")){
			flatString = comp.readFile(inputPath, "UTF-8");
		}
		else{
			try {
				Document trainDocument =(Document)FileIO.readXMLFileToElement(inputPath, "UTF-8");
				//Fix the tags
				trainDocument = tagFixer.fixTags(trainDocument);

				// Tags are lowercased. With a phrase type string "np", a three-word phrase becomes
				// b-np, i-np, i-np, and a word in no phrase becomes out_phrase. Type plus id marks
				// a phrase, so two adjacent phrases of the same type each start with b-.
				flatString = comp.parsedDocument2parsedFlat(trainDocument);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return;
			}
		}
		trainFlatString(flatString);
	}

    /**
     * Checks if the existHeadCriteriaFile variable which is true if the HeadCriteria XML file exists or false if no file exists or if the file is illegal.
     * */
    public boolean existHeadCriteriaFile(){
        return this.existHeadCriteriaFile;
    }

	
	private void trainFlatString(String flatString){
		this.algorithmBean.setTagReplacementsTraining();
		CRF model = this.algorithmBean.training(flatString);
		// The metadata is written after the model in the same file; deserializeCRF compares the
		// two and only prints a message on a mismatch.
		String metadata=this.algorithmBean.getMetaData();
		// Writes to the path the constructor reads from, but this instance's crfModel is not
		// updated; only a new PMG loads the new model.
		String path = Paths.getPMGModelFile(sLang, tLang);
		Components.serializeCRF(path, model, metadata);
		System.out.print("TRAINING: Total Iterations: "+this.algorithmBean.getNumIterations());
		System.out.print("\nThe Training Model saved @ \""+path+"\"");
		
	}
	
	
	private static void usage() {
        System.out.println("Usage:  PMG [-options] -lang <languages> [-encoding <file_encoding>] [-input <input_FILE>] [-output <output_FILE>]\n");
        System.out.println("where \"options\" include:");
        System.out.println("    -train\t to train a new CRF model");
        System.out.println("    -parse\t to parse text with the existent CRF model");
        System.out.println("    -parseXML\t to parse a XML text with the existent CRF model");
        System.out.println("where \"languages\" is the language pair in form \"SL-TL\"");
        System.err.println("where \"file_encoding\" utf-8 or iso-8859-7");
        System.out.println("where \"input_FILE\" the path for input file ");
        System.out.println("where \"output_FILE\" path for output file, it is used only with \"-parse\" and \"-parseXML\" options\n");
        System.out.println("Example: -train    -lang EN-DE ");
        System.out.println("Example: -parse    -lang DE-EL -encoding UTF-8 -input path\\unparsed.txt -output path\\parsed.xml");
        System.out.println("Example: -parseXML -lang DE-EL -encoding UTF-8 -input path\\unparsed.xml -output path\\parsed.xml");
        // Exits with status 0 on bad arguments as well as on a request for help.
        System.exit(0);
    }
	
	public static void main (String[] args) throws InterruptedException{
		String inputPath, outputPath, option, encodingArgument, encoding, langArgument, language, inputArgument;
		
		
		// Three arguments fit -train; nine fit -parse and -parseXML.
		if (!((args.length == 3) || (args.length == 9)))
            usage();
		
		option = args[0];
		langArgument = args[1];
		language = args[2];
		
		if (!langArgument.equalsIgnoreCase("-lang")) 
			usage();
		String[] langs = language.split("-");
	
		if (langs.length != 2)
			usage();				
		else{
			Language sLang = Language.fromShortForm(langs[0].toLowerCase());
			Language tLang = Language.fromShortForm(langs[1].toLowerCase());
			if (option.toLowerCase().equalsIgnoreCase("-train")){
				if (args.length != 3)
					usage();
				// Training takes its input from the phrase aligner's parsed-corpus path, not from
				// an -input argument.
				String path = PhraseAlignerPaths.getInstance(sLang,tLang).getParsedFullPath();				
				PMG parser = new PMG(sLang,tLang);				
				parser.train(path);
				return;
			}									
			if (args.length != 9)
				usage();
			
			encodingArgument = args[3];
			
			if (!encodingArgument.equalsIgnoreCase("-encoding")) 
				usage();
			
			encoding = args[4].toLowerCase();
			
			// Only utf-8 and iso-8859-7 are accepted, in any case.
			if ((!encoding.equalsIgnoreCase("utf-8")) && (!encoding.equalsIgnoreCase("iso-8859-7"))) {
				usage();
			}
			
			inputArgument = args[5]; 
			if (!inputArgument.equalsIgnoreCase("-input")) 
				usage();
			
			inputPath = args[6];
			
			if (!args[7].equalsIgnoreCase("-output")) 
				usage();
			
			outputPath = args[8];

			// This branch reads the input as UTF-8 whatever -encoding says.
			if (option.toLowerCase().equalsIgnoreCase("-parseXML")){
				PMG parser = new PMG(sLang,tLang);				
				parser.parse(outputPath, inputPath);
				return;
			}

			if (option.toLowerCase().equalsIgnoreCase("-parse")){
				PMG parser = new PMG(sLang,tLang);
				// This branch writes the document from parseText in the chosen encoding; the CRF
				// is not run on it here.
				Document parsedDoc = parser.parseText(inputPath, encoding);
				
				String outputString;
				if (outputPath.toLowerCase().endsWith(".xml")) {
					outputString = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n"+parsedDoc.toXML("");
				}
				else {
					outputString = parsedDoc.toString();
				}
				FileIO.writeFile(new File(outputPath), outputString, encoding);
				System.out.print("\nThe parsed text was saved @ "+outputPath);
				return;
			}
			usage();
		}		 
	}

	@Override
	protected String toXmlInternal(String sChunkerOut)
	{
		// The chunker output is returned unchanged.
		return sChunkerOut;
	}

	@Override
	protected String toXmlInternal(File fChunkerOutput) throws IOException
	{
		// File-based chunker output is not converted; the result is always null.
		return null;
	}

}
