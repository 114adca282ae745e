package ilsp.pmg.components;

import cc.mallet.fst.CRF;

import ilsp.chunker.Chunker;
import ilsp.core.Clause;
import ilsp.core.Document;
import ilsp.core.Element;
import ilsp.core.Phrase;
import ilsp.core.Sentence;
import ilsp.core.VectorElement;
import ilsp.core.Word;
import ilsp.ioTools.FileIO;
import ilsp.pmg.exceptions.IncompatibleSentences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Converts between Documents and the flat form fed to and read from the CRF: one
 * "token<TAB>tag<TAB>label" line per word and a blank line after each sentence.
 */
public class Components {
    /**Constants that are used to create the lines of the flat output**/
    private static final String START_PHRASE = "b-";
    /**
     * "b-" plus type opens a phrase, "i-" plus type continues it, out_phrase marks a word outside
     * any phrase; UNKNOWN fills every label of input still to be tagged.
     */
    private static final String INSIDE_PHRASE = "i-";
    private static final String OUTSIDE_PHRASE ="out_phrase";
    private static final String UNKNOWN_PHRASE= "UNKNOWN";
    
    /** To identify the chunker **/
    private Chunker chunker;
    
    /** The (global) unique id (for the particular application instance) to be used in phrase.*/ 
    private static int phraseID;
    
    public Components(Chunker PMGchunker){
    	chunker = PMGchunker;
    }
        
    /**
    * This method creates a new Document basing on the input Document (unparsedDoc) and
    * on the input string (parsedFlat).<br>
    *
    * Doc structure<br>
    * id+<br>
    * getElements  --> Phrases<br>
    *                 --> Words<br>
    *
    * @param parsedFlat String (flat representation of the output of CRF)
    * @param unparsedDoc Document (input Document to CRF)
    * @return Document (parsed Document)
    */
    public Document parsedFlat2parsedDocument(String parsedFlat, Document unparsedDoc){
    	Document parsedDoc= new Document(unparsedDoc.getId());
    	ArrayList<Vector<String>> alignments = getPhrasesInOrder(parsedFlat);
    	// The CRF output must hold one label list per sentence; on a count mismatch an empty
    	// document is returned rather than a partial one.
    	if(alignments.size()!= unparsedDoc.getElements().size()) {
    		System.err.print("\nIncompatible sentences");
    		return parsedDoc;//returning an empty document
    	}
    	else {
    		Sentence parsedSent;
    		for(int i=0; i<alignments.size(); i++) {
    			try {
    				parsedSent= parsedFlat2parsedSentence(alignments.get(i), (Sentence)unparsedDoc.getElement(i));
    				parsedDoc.addToVector(parsedSent);
    			} catch (IncompatibleSentences e) {
    				e.printStackTrace();
    				// One sentence whose label count differs from its word count empties the whole
    				// result.
    				parsedDoc.removeElements();
    				return parsedDoc;//returning an empty document
    			}
    		}
    	}
    	return parsedDoc;
    }
    
    //Flats a Document
	public String unparsedDocument2unparsedFlat(Document unparsedDocument){
		StringBuffer flatDocument = new StringBuffer();
		Sentence sentence;
		Word w; 
		for (Element sent: unparsedDocument.getElements()){
			sentence=(Sentence)sent; 
			for (int index = 0; index < sentence.getWordList().size(); index++) {
				w = sentence.getWordList().get(index);
				flatDocument.append(w.toTokenString()+"\t"+w.toTagString()+"\t"+UNKNOWN_PHRASE+"\n");
			}
			flatDocument.append("\n");
		}
		return flatDocument.toString();
	}
	
	public String parsedDocument2parsedFlat(Document parsedDocument){
		StringBuffer flatDocument = new StringBuffer();
		Sentence sentence;
		String previousPhraseType;
		Word w;

		for (Element sent: parsedDocument.getElements()){
			sentence=(Sentence)sent; 
			previousPhraseType="";
			for (int index = 0; index < sentence.getWordList().size(); index++) {
				String phraseType;
				w = sentence.getWordList().get(index);
				Phrase currentPhrase=getPhraseOf(sentence,w);//critical
				if(currentPhrase==null){//outside phrase
					phraseType=OUTSIDE_PHRASE;
					// Reset after an outside word, so a phrase resuming after it opens again with
					// b-.
					previousPhraseType="";
				}else{//inside phrase
					// The phrase id is part of the key, so two adjacent phrases of the same type
					// still get separate openings: b-X i-X b-X i-X.
					String phraseTypeFull= currentPhrase.toPhraseTypeString() + currentPhrase.getId();
					if(previousPhraseType.equalsIgnoreCase(phraseTypeFull)){
						phraseType=INSIDE_PHRASE;
					}else{
						phraseType=START_PHRASE;
					}
					phraseType+=currentPhrase.toPhraseTypeString();
					previousPhraseType=phraseTypeFull;
				}
				flatDocument.append(w.toTokenString()+"\t"+w.toTagString().toLowerCase()+"\t"+phraseType+"\n");
			}
			flatDocument.append("\n");
		}
		return flatDocument.toString();
	}
    
    //Method to create parsed Sentence from the parsedFlat String
    private Sentence parsedFlat2parsedSentence(Vector<String>alignments, Sentence sent) throws IncompatibleSentences{
    	
    	Sentence newSentence= new Sentence(sent.getId());
    	boolean bH; // tells if the current word is the head of the phrase 
    	int iHead= 0;//tells the priority of the word if is head.
    	int isHead;
    	int isFHead;
    	boolean bFH; // tells if the current word is the function head of the phrase
    	List<Word> words= sent.getWordList();
    	
    	if(alignments.size()!=words.size()){
    		throw new IncompatibleSentences("Sentence with ID="+sent.getId());
    	}
    	else{
    		// phraseID is static and shared by all instances; it is reset here, then getMaxId
    		// raises it to the largest id of any element under the sentence, words included, so
    		// new ids come above it: with a largest id of 7, the single clause that gets every
    		// phrase and outside word is 8 and the first phrase 9.
    		phraseID=-1; //for the unparsed sentences, it must start from 0
			getMaxId(sent);//important for the parsed sentences    	
    	}
    	
    	// first we have to initialize the clause
    	Clause newClause= new Clause(++phraseID);
    	Phrase newPhrase=null;
    	
    	for(int i=0; i<words.size(); i++){
    		if(alignments.get(i).startsWith(START_PHRASE)){
    			iHead=0; // for each new phrase we set the priority of head equals to 0
    			// The rest of the label, uppercased, becomes the phrase type: "b-np" gives "NP".
    			newPhrase = new Phrase(++phraseID,
    								   alignments.get(i).substring(START_PHRASE.length()).toUpperCase());
    			newPhrase.setClauseID(newClause.getId());
    			Word word = words.get(i);
    			word.setClauseID(newPhrase.getClauseID());
    			word.setPhraseID(newPhrase.getId());
    			isHead=chunker.isHead(newPhrase.getType(),word.getTag(),"SL");
    			isFHead=chunker.isFHead(newPhrase.getType(),word.getTag(),"SL");
    			bFH = (isFHead>0)? true : false;//checks if it is function head or not
    			bH=false;
    			
    			// A higher head score wins; on a tie the later word wins unless the type gives
    			// priority to the left. iHead restarts at 0 per phrase, so a first word scoring 0
    			// becomes head only without left priority.
    			if((isHead>iHead) || (isHead==iHead && !chunker.headPriorityLeft(newPhrase.getType(),"SL"))){
    				bH=true;
    				iHead=isHead;
    				word.setHead(bH);
    				newPhrase.setHead(word);//set the head word of the phrase
    			}
    			if (bFH){
    				word.setfHead(bFH);
    				newPhrase.setfHead(word);
    			}
    			newPhrase.addToVector(word);
    			newClause.addToVector(newPhrase);
    		}
    		else if(alignments.get(i).startsWith(INSIDE_PHRASE) && newPhrase!=null){
    			// newPhrase is not cleared by out_phrase, so b-X, out_phrase, i-X puts the third
    			// word back into the first phrase.
    			isHead=chunker.isHead(newPhrase.getType(),words.get(i).getTag(),"SL");
    			isFHead=chunker.isFHead(newPhrase.getType(),words.get(i).getTag(),"SL");
    			bFH = (isFHead>0)? true : false;//checks if it is function head or not
    			bH=false;
    			
    			Word word= words.get(i);
    			word.setClauseID(newPhrase.getClauseID());
    			word.setPhraseID(newPhrase.getId());
    			if((isHead>iHead) ||  (isHead==iHead &&  !chunker.headPriorityLeft(newPhrase.getType(),"SL"))){
    				// if a word is head and is not the first word of the phrase, all the previous ones must be reset to false
    				bH=true;
    				iHead=isHead;
    				word.setHead(bH);
    				newPhrase.setHead(word);//set the head word of the phrase
    				// This runs before the current word is added to the phrase, so only earlier
    				// words are cleared and the new head keeps its flag.
    				for(Element wordTmp: newPhrase.getElements()) ((Word)wordTmp).setHead(false);
    			}   			
    			// Any word with a positive function-head score is flagged; a later one replaces
    			// the phrase's function head, yet earlier words keep their flag.
    			if (bFH){
    				word.setfHead(bFH);
    				newPhrase.setfHead(word);
    			}
    			newPhrase.addToVector(word);
    		}
    		else if(alignments.get(i).startsWith(INSIDE_PHRASE) && newPhrase==null){
    			//an inside label with no open phrase: the word is attached to the clause
    			words.get(i).setClauseID(newClause.getId());
    			newClause.addToVector((words.get(i)));
    		}
			else if(alignments.get(i).equals(OUTSIDE_PHRASE)){
    			words.get(i).setClauseID(newClause.getId());
    			newClause.addToVector((words.get(i)));
    		}
    		else{
    			// A label matching none of the forms, such as a bare type without prefix, is only
    			// printed, and its word is left out of the new sentence.
    			System.out.print("\nERROR: @ .." + alignments.get(i)+ " "+ sent.getId());
    		}
    	}
    	newSentence.addToVector(newClause);
    	return newSentence;
    }
    
    /**
    * Returns the Phrase that contains the input Word, otherwise null (outside of Phrase) 
    *
    * @param sent Sentence
    * @param word Word
    * @return Phrase
    */
    private Phrase getPhraseOf(Sentence sent, Word word) {
		if (word==null) return null;
    	Phrase phrase;
		Vector<Element> phrases = sent.getPhrases();
		Iterator it= phrases.iterator();
		while (it.hasNext()){
			phrase = (Phrase)it.next();
			for (Element e : phrase.getElements()){
				// Matched by identity, not equals, so an equal word held elsewhere does not count.
				if (e==word) return phrase;
			}
		}
		return null;
	}
	
    
    /**
     * This method reads the output of Mallet classifier, which is stored in the input variable named flat
     * and returns an arrayList of 1. Vector<String>:  Each Vector<String> contains the list of all the classes for
     * each line of the input File (phrase parsed), one sentence at each time.
     * 
     * Example Input:
     * Instance #2033
     * 	b-np	idr_1
     * i-np	idr_1
     * b-vp	idr_1
     * b-pp	idr_1
     * i-pp	idr_1
     * vp	idr_1
     * i-vp	idr_1
     *b-pp	idr_1
     * i-pp	idr_1
     * i-pp	idr_1
     * out_phrase	idr_1
     * 
     * Example Output: for the  1st entry
     * b-np
     * i-np
     * b-vp
     * b-pp .... 
     * @param flat
     * @return 
     */
    private ArrayList<Vector<String>> getPhrasesInOrder(String flat){
    	ArrayList<Vector<String>> sentences=new ArrayList<Vector<String>>();
    	String[] line = flat.split("\n");
    	Vector<String> phraseofWord;
    	/*
    	Instance #14740
		0	b-q0	o-b
		1	i-q0	o-m
		2	b-np	idr
		3	i-np	idr
		4	b-vp	idr
		5	b-pp	idr
		6	i-pp	idr
		7	vp	idr
		8	i-vp	idr
		9	b-pp	idr
		10	i-pp	idr
		11	i-pp	idr
		12	b-pp	idr
		13	i-pp	idr
		14	b-pp	idr
		*/
    	
    	//ignore the first line
    	for(int i=1; i<line.length; i++){
    		phraseofWord= new Vector<String>(15, 2);
    		// Each "Instance" line opens a sentence whose labels are the first
    		// whitespace-separated field of every following line, up to a whitespace-only line.
    		if(line[i].startsWith("Instance")) {
    			for(i++; !line[i].matches("^\\s*$"); i++){
    				phraseofWord.add(line[i].split("\\s")[0]);
    			}
    			sentences.add(phraseofWord);
    		}
    	}
    	return sentences;
    }
    
    private static void getMaxId(Element element){
		// The sentence's own id is left out of the maximum; recursion stops at words and treats
		// every other element as a VectorElement.
		if(!(element instanceof Sentence)){
			if(element.getId() > phraseID) 
				phraseID = element.getId();
		}	   
		if(!(element instanceof Word)){
			for(Element e: ((VectorElement)element).getElements()){
				getMaxId(e);
			}
		}
		else return;
    }

    
    //IO functions 

    public static void saveToFile(String filepath, String string) {
    	// check if the file exists else create it
    	File f = new File(filepath);

    	if (!f.exists()) {
    		File ff = f.getParentFile();
    		if (ff != null) {
    			ff.mkdirs();
    		}
    		try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
    	}

    	// Writing happens only if the file exists by now, so a failed create just prints a trace;
    	// output is always UTF-8.
    	if (f.exists()) {
    		FileIO.writeFile(f, string, "UTF-8");
    	}
    }
    
    public String readFile(String filepath,String encode) {
    	String retString="";
    	File f = new File(filepath);

    	if (f.exists()) {
    		ArrayList<String> lines=new ArrayList<String>();
    		lines = FileIO.readFile(filepath,encode);

    		StringBuffer buffer = new StringBuffer();
    		for (String line:lines) {
    			// Lines are rejoined with "\r\n" whatever their original ending; a missing file
    			// gives an empty string.
    			buffer.append(line+"\r\n");
    		}
    		retString=buffer.toString();
    	} else {
    		System.out.print("\nFile:" + filepath + "does not exist.\n");
    	}
    	return retString;
    }

    public static CRF deserializeCRF(String fileName, String metadata) throws IOException, ClassNotFoundException {
       
        FileInputStream is = new FileInputStream(fileName);
        try {
        ObjectInputStream ois = new ObjectInputStream(is);
        
        CRF returnObject = null;
        // The file holds the CRF followed by its metadata string, in the order serializeCRF writes
        // them.
        returnObject = (CRF) ois.readObject();
        
		/* check validity of pattern to avoid errors */
		try {
			// A file without the metadata string still loads with a warning; a mismatch is only
			// printed, and the model is returned either way.
			String trainedMetadata = (String) ois.readObject();
			if (!metadata.equals(trainedMetadata)) {
				System.out.print("\nFATAL ERROR: Regular Expressions do not match:");
				System.out.print("\nInternal RegEx(used for training):" +trainedMetadata);
				System.out.println("\nApp Context RegEx:" +metadata);
			}
		} catch (ClassNotFoundException e) {
			System.out.print("\nWARNING: The CRF file does not contain metadata\n");
		} catch (IOException e) {
			System.out.print("\nWARNING: The CRF file does not contain metadata\n");
		}
        
		
       ois.close();
        return returnObject;
        } finally {
            is.close();
        }
    }

    public static void serializeCRF(String fileName, CRF crfModel, String  metadata) {
        try {
            FileOutputStream  fout= new FileOutputStream(fileName);
            ObjectOutputStream oos= new ObjectOutputStream(fout);
            // This order must match deserializeCRF; I/O failures are only printed.
            oos.writeObject(crfModel);
            oos.writeObject(metadata);
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
}
