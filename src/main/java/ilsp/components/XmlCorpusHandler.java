/*
 * Builds an in-memory corpus tree from SAX parse events, using one stack of open containers
 * (`elements`) shared by `startElement` and `endElement`. `startElement` creates an object for
 * each recognised tag, takes phrase and clause ids from the container on top of the stack, and
 * pushes the new object. A `word` is the exception: it is attached at once and never pushed.
 * `endElement` pops the finished object, settles head roles and attaches it to the new top; a
 * phrase that still has no head gets one inferred from its child phrases or clauses. A clause that
 * closes directly inside a phrase is held in `clCopy` and `heldClauses` until that phrase closes,
 * then attached beside it.
 */
package ilsp.components;

import ilsp.core.Clause;
import ilsp.core.DisjunctivePhrase;
import ilsp.core.DisjunctiveSentence;
import ilsp.core.DisjunctiveWord;
import ilsp.core.Document;
import ilsp.core.Element;
import ilsp.core.MultiWord;
import ilsp.core.Phrase;
import ilsp.core.Sentence;
import ilsp.core.VectorElement;
import ilsp.core.Word;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Tags are matched case-insensitively, and tags it does not recognise are ignored apart from
 * clearing `bFirst`. Text content is ignored too, so every value comes from attributes.
 */
public class XmlCorpusHandler extends DefaultHandler {
	
	
	/* Indicates that no element has been read yet */
	private boolean bFirst = true;
	/* Special flag that indicates that a clause is inside a phrase */
	private boolean clauseInPhrase = false;
	
	/**
	 * Most recent clause that closed while a phrase was on top of the stack; it waits there until
	 * that phrase closes.
	 */
	private Clause clCopy = null;
	/* Earlier clauses held in the same phrase, in the order they closed */
	private Stack<Clause> heldClauses = new Stack<Clause>();
	
	/* Text root node */
	private Element root = null;
	/**
	 * Open containers; the top is the parent that the next element takes its ids from and is
	 * attached to.
	 */
	private Stack<Element> elements = new Stack<Element>();
	
	/**
	 * Only the range constructor sets this; when false, every sentence is attached.
	 */
	private boolean bSentIDCheck = false;
	/**
	 * Inclusive bounds on sentence ids, used only when `bSentIDCheck` is set; for example 5..7
	 * keeps ids 5, 6 and 7.
	 */
	private int maxID;
	private int minID;

	/**
	 * With no root given, a `text` tag creates a fresh Document that becomes the root.
	 */
	public XmlCorpusHandler() {}

    /**
     * The given root stands in for whatever recognised tag comes first, so parsed content is added
     * into it instead of into a new object.
     */
    public XmlCorpusHandler( int minId, int maxId, Element rootElement ) {
    	minID = minId;
    	maxID = maxId;
    	bSentIDCheck = true;
    	root = rootElement;
    }
    
    public XmlCorpusHandler( Element rootElement ) {
    	root = rootElement;
    }

    // returns the root element
    public Element returnRoot() {
    	// Read after parsing ends. A `text` tag met after the first element replaces any root
    	// given to the constructor.
    	return root;
    }
    
	/**
	 * Each branch below has the same shape: for the first element read with a preset root, push
	 * that root; otherwise build the object from its attributes and push it.
	 */
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes attr) throws SAXException {

		/* Create a new Document object and push it to the stack */
		if ( qName.equalsIgnoreCase("text") ) {
			if( bFirst && root != null ){
				elements.push( root );
			}
			else{
				Document newDoc = new Document(0);
				root = newDoc;
				elements.push(newDoc);
			}
		}
		
		if ( qName.equalsIgnoreCase("parag") ) {
			
		}
		
		/* Create a new Sentence object and push it to the stack */
		if ( qName.equalsIgnoreCase("sent") ) {
			if( bFirst && root != null ){
				elements.push( root );
			}
			else{
				// The id attribute must parse as a decimal integer, or `NumberFormatException`
				// ends the parse; the same holds for every id below.
				Sentence newSent = new Sentence( new Integer(attr.getValue("id")).intValue() );
				elements.push(newSent);
			}
		}
		
		if ( qName.equalsIgnoreCase("disjunctiveSent") ) {
			if( bFirst && root != null ){
				elements.push( root );
			}
			else{
				DisjunctiveSentence newDSent = new DisjunctiveSentence( new Integer(attr.getValue("id")).intValue() );
				elements.push( newDSent );
			}
		}
		
		/* Create a new Clause object and push it to the stack */
		if ( qName.equalsIgnoreCase("clause") ) {
			if( bFirst && root != null )
				elements.push(root);
			else{
				Clause newClause = new Clause( new Integer(attr.getValue("id")).intValue() );
				elements.push( newClause );
			}
		}
		
		/* Create a new Phrase object and push it to the stack */
		if ( qName.equalsIgnoreCase("phrase") ) {
			if( bFirst && root != null )
				elements.push(root);
			else{
				Phrase newPhrase = new Phrase(new Integer(attr.getValue("id")).intValue(), attr.getValue("type") );
				// Pops and pushes back to peek at the parent, which must be a `VectorElement`. A
				// phrase under a clause takes that clause's id, while one under a phrase or
				// `dPhrase` takes that parent's clause id.
				VectorElement ve = (VectorElement) elements.pop();
				if( ve instanceof Clause )
					newPhrase.setClauseID( ((Clause)ve).getId() );
				else if( ve instanceof Phrase )
					newPhrase.setClauseID( ((Phrase)ve).getClauseID() );
				else if( ve instanceof DisjunctivePhrase )
					newPhrase.setClauseID( ((DisjunctivePhrase)ve).getClauseID() );
				
				elements.push(ve);
				elements.push( newPhrase );
			}
		}
		
		/* Create a new DisjunctivePhrase object and push it to the stack */
		if ( qName.equalsIgnoreCase("dPhrase") ) {
			if( bFirst && root != null )
				elements.push(root);
			else{
				DisjunctivePhrase newPhrase = new DisjunctivePhrase(new Integer(attr.getValue("id")).intValue() );
				VectorElement ve = (VectorElement) elements.pop();
				if( ve instanceof Clause )
					newPhrase.setClauseID( ((Clause)ve).getId() );
				else if( ve instanceof Phrase )
					newPhrase.setClauseID( ((Phrase)ve).getClauseID() );
				
				elements.push(ve);
				elements.push( newPhrase );
			}
		}
		
		/* Create a new DisjunctiveWord object and push it to the stack */
		if ( qName.equalsIgnoreCase("dword") ) {
			if( bFirst && root != null )
				elements.push(root);
			else{
				DisjunctiveWord newDWord = new DisjunctiveWord( new Integer(attr.getValue("id")).intValue() );
				
				// A missing attribute leaves its flag false.
				try{
					if( "y".equals( attr.getValue("head") ) )
						newDWord.setHead( true );
					if( "y".equals( attr.getValue("fhead") ) )
						newDWord.setfHead( true );
				}
				catch( NullPointerException e ){
					newDWord.setHead( false );
					newDWord.setfHead( false );
				}
				
				// Parent under a sentence gets -1 for both ids, and under a clause gets -1 for the
				// phrase id. Head flags are passed to a parent phrase or multiword now and again
				// when the `dword` closes.
				VectorElement ve = (VectorElement) elements.pop();
				if( ve instanceof Sentence ){
					newDWord.setPhraseID( -1 );
					newDWord.setClauseID( -1 );
				}
				else if( ve instanceof Clause ){
					newDWord.setPhraseID( -1 );
					newDWord.setClauseID( ((Clause)ve).getId() );
				}
				else if( ve instanceof Phrase ){
					if( newDWord.isHead() )
						((Phrase)ve).setHead( newDWord );
					if( newDWord.isfHead() )
						((Phrase)ve).setfHead( newDWord );
					
					newDWord.setPhraseID( ((Phrase)ve).getId() );					
					newDWord.setClauseID( ((Phrase)ve).getClauseID() );
				}
				else if( ve instanceof MultiWord ){
					newDWord.setPhraseID( ((MultiWord)ve).getPhraseID() );
					newDWord.setClauseID( ((MultiWord)ve).getClauseID() );
					
					if( newDWord.isHead() )
						((MultiWord)ve).setHead( true );
					if( newDWord.isfHead() )
						((MultiWord)ve).setfHead( true );
				}
				
				elements.push( ve );
				elements.push( newDWord );
			}
		}
		
		/* Create a new Word object and push it to the stack */
		if ( qName.equalsIgnoreCase("word") ) {
			if( bFirst && root != null )
				elements.push(root);
			else{
				// Words are attached here and never pushed, so `endElement` has no `word` branch.
				Word newWord = new Word( new Integer(attr.getValue("id")).intValue() , 
						attr.getValue("token"), attr.getValue("lemma"), attr.getValue("tag") );
				
				try{
					if( "y".equals( attr.getValue("head") ) )
						newWord.setHead( true );
					if( "y".equals( attr.getValue("fhead") ) )
						newWord.setfHead( true );
				}
				catch( NullPointerException e ){
					newWord.setHead( false );
					newWord.setfHead( false );
				}
				
				// A word only joins a Sentence, Clause, Phrase, MultiWord or DisjunctiveWord
				// parent; under any other parent it is built and then dropped.
				VectorElement ve = (VectorElement) elements.pop();
				if( ve instanceof Sentence ){
					newWord.setPhraseID( -1 );
					newWord.setClauseID( -1 );
					ve.addToVector( newWord );
				}
				else if( ve instanceof Clause ){
					newWord.setPhraseID( -1 );
					newWord.setClauseID( ((Clause)ve).getId() );
					ve.addToVector( newWord );
				}
				else if( ve instanceof Phrase ){
					if( newWord.isHead() )
						((Phrase)ve).setHead( newWord );
					if( newWord.isfHead() )
						((Phrase)ve).setfHead( newWord );
					
					newWord.setPhraseID( ((Phrase)ve).getId() );
					newWord.setClauseID( ((Phrase)ve).getClauseID() );
					ve.addToVector( newWord );
				}
				else if( ve instanceof MultiWord ){
					newWord.setPhraseID( ((MultiWord)ve).getPhraseID() );
					newWord.setClauseID( ((MultiWord)ve).getClauseID() );
					
					if( newWord.isHead() )
						((MultiWord)ve).setHead( true );
					if( newWord.isfHead() )
						((MultiWord)ve).setfHead( true );
					
					ve.addToVector( newWord );
				}
				else if( ve instanceof DisjunctiveWord ){
					// The dword's head flags are overwritten by each word, so the last word
					// decides them: words flagged y then n leave the dword non-head.
					newWord.setPhraseID( ((DisjunctiveWord)ve).getPhraseID() );
					newWord.setClauseID( ((DisjunctiveWord)ve).getClauseID() );
					
					((DisjunctiveWord)ve).setHead( newWord.isHead() );
					((DisjunctiveWord)ve).setfHead( newWord.isfHead() );
					
					ve.addToVector( newWord );
				}
				
				elements.push( ve );
			}
		}
		
		/* Create a new MultiWord object and push it to the stack */
		if ( qName.equalsIgnoreCase("multiword") ) {
			if( bFirst && root != null )
				elements.push(root);
			else{
				// Unlike words, a multiword sets a phrase head straight from its own attributes.
				// Its own flags are filled later by its child words.
				MultiWord newMWord = new MultiWord( new Integer(attr.getValue("id")).intValue() , 
						new Integer(attr.getValue("id")).intValue());
				
				VectorElement ve = (VectorElement) elements.pop();
				if( ve instanceof Sentence ){
					newMWord.setPhraseID( -1 );
					newMWord.setClauseID( -1 );
				}
				else if( ve instanceof Clause ){
					newMWord.setPhraseID( -1 );
					newMWord.setClauseID( ((Clause)ve).getId() );
				}
				else if( ve instanceof Phrase ){
					// A missing head or fhead attribute leaves that role of the phrase unset.
					if( "y".equals( attr.getValue("head") ) )
						((Phrase)ve).setHead( newMWord );
					if( "y".equals( attr.getValue("fhead") ) )
						((Phrase)ve).setfHead( newMWord );
					
					newMWord.setPhraseID( ((Phrase)ve).getId() );
					newMWord.setClauseID( ((Phrase)ve).getClauseID() );
				}
				else if( ve instanceof DisjunctiveWord ){
					newMWord.setPhraseID( ((DisjunctiveWord)ve).getPhraseID() );
					newMWord.setClauseID( ((DisjunctiveWord)ve).getClauseID() );
					
					((DisjunctiveWord)ve).setHead( newMWord.isHead() );
					((DisjunctiveWord)ve).setfHead( newMWord.isfHead() );
				}
				
				elements.push( ve );
				elements.push( newMWord );
			}
		}
		
		// Cleared after any start tag, recognised or not, so the preset root is only used if the
		// very first element is one of the handled tags.
		bFirst = false;
		
	}

	@Override
	public void characters(char buf [], int offset, int len) throws SAXException {
		
	}
	
	/**
	 * Each branch pops the object its start tag pushed, so start and end tags must nest properly
	 * for the casts to hold.
	 */
	@Override
	public void endElement(String namespaceURI, String localName,
			String qName) throws SAXException {
		
		/* Finalize the Document object */
		if ( qName.equalsIgnoreCase("text") ) {
			// The document text is rebuilt from its tokens once all children are in.
			Document newDoc = (Document) elements.pop();
			newDoc.setText( newDoc.toTokenString() );
			if( root == null )
				root = newDoc;
		}
				
		if ( qName.equalsIgnoreCase("parag") ) {
			
		}
		
		/* Finalize the Sentence object and add it to its parent */
		if ( qName.equalsIgnoreCase("sent") ) {
			
			// A sentence whose id falls outside [`minID`, `maxID`] is popped and discarded, along
			// with everything under it.
			Sentence newSent = (Sentence) elements.pop();
				if( bSentIDCheck ){
					if( newSent.getId() >= minID && newSent.getId() <= maxID ){
						if( !elements.empty() ){
							// add to previous element
							VectorElement ve = (VectorElement)elements.pop();
							ve.addToVector( newSent );
							elements.push( ve );
						}
						else {
							if( root == null )
								root = newSent;
						}
					}
				}
				else{
					if( !elements.empty() ){
						// add to previous element
						VectorElement ve = (VectorElement)elements.pop();
						ve.addToVector( newSent );
						elements.push( ve );
					}
					else {
						if( root == null )
							root = newSent;
					}
				}
		}
		
		if ( qName.equalsIgnoreCase("dword") ) {
			
			// The head roles a phrase got at start are set again, now that child words have
			// updated the dword's flags.
			DisjunctiveWord newDWord = (DisjunctiveWord) elements.pop();
			if( !elements.empty() ){
				VectorElement ve = (VectorElement)elements.pop();
				if( ve instanceof Phrase ){
					if( newDWord.isHead() )
						((Phrase)ve).setHead( newDWord );
					if( newDWord.isfHead() )
						((Phrase)ve).setfHead( newDWord );
				}
				else if( ve instanceof MultiWord  ){
					if( newDWord.isHead() )
						((MultiWord)ve).setHead( newDWord.isHead() );
					if( newDWord.isfHead() )
						((MultiWord)ve).setfHead( newDWord.isfHead() );
				}
				ve.addToVector( newDWord );
				elements.push( ve );
			}
			else {
				if( root == null )
					root = newDWord;
			}
			
		}
		
		if ( qName.equalsIgnoreCase("multiword") ) {
			
			// The multiword's head flags come from its child words and dwords, and are passed up
			// here to a parent phrase or dword.
			MultiWord newMWord = (MultiWord) elements.pop();

			if( !elements.empty() ){
				VectorElement ve = (VectorElement)elements.pop();
				if( ve instanceof Phrase ){
					if( newMWord.isHead() )
						((Phrase)ve).setHead( newMWord );
					if( newMWord.isfHead() )
						((Phrase)ve).setfHead( newMWord );
				}
				else if( ve instanceof DisjunctiveWord ){
					if( newMWord.isHead() )
						((DisjunctiveWord)ve).setHead( newMWord.isHead() );
					if( newMWord.isfHead() )
						((DisjunctiveWord)ve).setfHead( newMWord.isfHead() );
				}
				ve.addToVector( newMWord );
				elements.push( ve );
			}
			else {
				if( root == null )
					root = newMWord;
			}
		
		}
		
		if ( qName.equalsIgnoreCase("disjunctiveSent") ) {
			
			DisjunctiveSentence newDSent = (DisjunctiveSentence) elements.pop();
			if( !elements.empty() ){
				VectorElement ve = (VectorElement)elements.pop();
				ve.addToVector( newDSent );
				elements.push( ve );
			}
			else {
				if( root == null )
					root = newDSent;
			}
			
		}
		
		if ( qName.equalsIgnoreCase("clause") ) {
			
			// With no parent left, the clause becomes the root only when none was set.
			Clause newClause = (Clause) elements.pop();
			if( !elements.empty() ){
				VectorElement ve = (VectorElement)elements.pop();
				if( ve instanceof Phrase ){
					// A clause closing inside a phrase is not added to that phrase. It is held
					// here and attached to the phrase's parent just after the phrase. Several
					// clauses closing in the same phrase are all kept, in order.
					if( clauseInPhrase )
						heldClauses.add( clCopy );
					clauseInPhrase = true;
					clCopy = newClause;
					elements.push( ve );
				}
				else{
					ve.addToVector( newClause );
					elements.push( ve );
				}
			}
			else {
				if( root == null )
					root = newClause;
			}
			
		}
		
		if ( qName.equalsIgnoreCase("dPhrase") ) {
			
			DisjunctivePhrase newDisjPhrase = (DisjunctivePhrase) elements.pop();
			if( !elements.empty() ){
				VectorElement ve = (VectorElement)elements.pop();
				ve.addToVector( newDisjPhrase );
				elements.push( ve );
			}
			else {
				if( root == null )
					root = newDisjPhrase;
			}
			
		}

		if ( qName.equalsIgnoreCase("phrase") ) {
			
			// Words and multiwords flagged head may already have set the head; otherwise it is
			// inferred below.
			Phrase newPhrase = (Phrase) elements.pop();
			
			/* Find and set phrase head */
			if( newPhrase.getHead() == null ){
				Element phrTmp = null;
				int clauseIndex = -1;
				// Takes the head of the first child phrase. Any clause seen before that point is
				// remembered as the last clause index, and is used only if that phrase had no
				// head.
				for( int k = 0; k < newPhrase.getElements().size(); k++ ){
					phrTmp = newPhrase.getElements().get(k);
					if( phrTmp instanceof Clause )
						clauseIndex = k;
					if( phrTmp instanceof Phrase ){
						newPhrase.setHead( ((Phrase)phrTmp).getHead() );
						break;
					}
				}
				
				// A clause that closed inside this phrase is held for its parent (clCopy, below).
				if( newPhrase.getHead() == null && ( clauseIndex != -1 || clauseInPhrase ) ){
					// Falls back to the last remembered child clause, else the most recent held
					// clause.
					Clause tmpClause = clauseIndex != -1 ? (Clause)(newPhrase.getElements().get(clauseIndex)) : clCopy;
					// Scans the clause from its end and stops at its last phrase. For example,
					// clause [np, vp, pp[prep, np2]] gives the head of np2, because a pp or pc
					// yields its first child phrase whose type starts with np or nc. Any other
					// type yields its own head, and a pp with no such child leaves the head null.
					for( int k = tmpClause.getElements().size()-1; k >= 0; k-- ){
						phrTmp = tmpClause.getElements().get(k);
						if( phrTmp instanceof Phrase ){
							if( ((Phrase)phrTmp).getType().compareTo("pp") == 0 ||
								((Phrase)phrTmp).getType().compareTo("pc") == 0 ){
								for( int h = 0; h < ((Phrase)phrTmp).getElements().size(); h++ ){
									Element newEl = ((Phrase)phrTmp).getElements().get(h);
									if( newEl instanceof Phrase && 
											( ((Phrase)newEl).getType().startsWith("np") ||
											  ((Phrase)newEl).getType().startsWith("nc")) ){
										newPhrase.setHead( ((Phrase)newEl).getHead() );
										break;
									}
								}
							}
							else
								newPhrase.setHead( ((Phrase)phrTmp).getHead() );
							break;
						}
					}
				}
			}
			
			// Held clauses are released only when the phrase has a parent. They are attached right
			// after the phrase, earliest first and `clCopy` last, then the holding state resets.
			if( !elements.empty() ){
				VectorElement ve = (VectorElement)elements.pop();
				ve.addToVector( newPhrase );
				if( clauseInPhrase ){
					for( Clause held : heldClauses )
						ve.addToVector( held );
					heldClauses.clear();
					ve.addToVector( clCopy );
					clCopy = null;
					clauseInPhrase = false;
				}
				elements.push( ve );
			}
			else {
				if( root == null )
					root = newPhrase;
			}
		}
	} //endElement

} //XmlCorpusHandler
