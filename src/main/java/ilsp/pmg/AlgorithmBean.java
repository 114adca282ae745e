package ilsp.pmg;

import cc.mallet.fst.CRF;
import cc.mallet.fst.CRFTrainerByLabelLikelihood;
import cc.mallet.fst.MaxLatticeDefault;
import cc.mallet.fst.TokenAccuracyEvaluator;
import cc.mallet.fst.TransducerEvaluator;
import cc.mallet.fst.TransducerTrainer;
import cc.mallet.pipe.Pipe;
import cc.mallet.pipe.iterator.LineGroupIterator;
import cc.mallet.types.Instance;
import cc.mallet.types.InstanceList;
import cc.mallet.types.Sequence;

import ilsp.pmg.pipe.SentTransContext2FeatureVSequence;

import java.io.Reader;
import java.io.StringReader;
import java.util.regex.Pattern;

/**
 * PMG bean class
 *
 */
public class AlgorithmBean {
	//Bean variables
	private CRF crf;
	private TransducerTrainer trainer;
	private Pipe featurePipe=null;
	private String defaultStateName; 
	private int iterations; 
	private int [] modelOrder=null;
	/**
	 * Blank or whitespace-only lines separate instances.
	 */
	private Pattern lineBoundaryRegex=Pattern.compile("^\\s*$");
	
	private String regex;
	private String replacement;
	private String parseRegex;
	private String parseReplacement;
	
	private int actualIterations=0;

	/**
	 * Default constructor
	 */
	public AlgorithmBean() {
		// The pipe must exist before the CRF, which takes it as its input pipe. The trainer is
		// bound to this CRF.
		featurePipe =new SentTransContext2FeatureVSequence();
		crf = new CRF(featurePipe, null);
		trainer =new CRFTrainerByLabelLikelihood (crf);
		((CRFTrainerByLabelLikelihood) trainer).setGaussianPriorVariance(10.0);
		defaultStateName = "myDefaultStateName"; 
		iterations = 1000; 
		regex = null;
		replacement = null; 
		// {0,1} asks addOrderNStates for zero-order and first-order label structure.
		modelOrder =new int [] { 0,1 } ;
	}
	
	//Setters-Getters
	/**
	 * Sets the regular expressions for the training phase
	 */
	public void setTagReplacementsTraining(){
		((SentTransContext2FeatureVSequence) featurePipe).set(regex, replacement);
	};
	
	/**
	 * Sets the regular expressions for the tagging phase
	 */
	public void setTagReplacementsParsing(){
		// A non-null parse-specific value overrides the training value; otherwise the training
		// value is used.
		String regexString = regex;
		if(parseRegex!=null)
			regexString = parseRegex;
		String replacementString = replacement;
		if(parseReplacement!=null)
			replacementString = parseReplacement;		
		((SentTransContext2FeatureVSequence) featurePipe).set(regexString, replacementString);
	};
	
	/**
	 * Sets the training iterations
	 * @param iterations
	 */
	public void setIterations(int iterations){
		this.iterations = iterations; 
	}
			
	/**
	 * @return the defaultStateName
	 */
	public String getDefaultStateName() {
		return defaultStateName;
	}

	/**
	 * @param defaultStateName the defaultStateName to set
	 */
	public void setDefaultStateName(String defaultStateName) {
		this.defaultStateName = defaultStateName;
	}

	/**
	 * @return the crf
	 */
	public CRF getCrf() {
		return crf;
	}

	/**
	 * @param crf the crf to set
	 */
	public void setCrf(CRF crf) {
		this.crf=crf;
		//setting feature pipe
		setFeaturePipe(crf.getInputPipe());
		// The CRF's input pipe replaces featurePipe, so regex fields must be set before this call
		// to reach it. That pipe must be a SentTransContext2FeatureVSequence, or the cast in
		// setTagReplacementsParsing fails.
		setTagReplacementsParsing();
	}

	/**
	 * @return the regex
	 */
	public String getRegex() {
		return regex;
	}

	/**
	 * @param rx the regex to set
	 */
	public void setRegex(String rx) {
		this.regex = rx;
	}

	/**
	 * @return the replacement
	 */
	public String getReplacement() {
		return replacement;
	}

	/**
	 * @param rx the replacement to set
	 */
	public void setReplacement(String rx) {
		this.replacement = rx;
	}

	/**
	 * @return the parseRegex
	 */
	public String getParseRegex() {
		return parseRegex;
	}

	/**
	 * @param parseRegex the parseRegex to set
	 */
	public void setParseRegex(String parseRegex) {
		this.parseRegex = parseRegex;
	}

	/**
	 * @return the parseReplacement
	 */
	public String getParseReplacement() {
		return parseReplacement;
	}

	/**
	 * @param parseReplacement the parseReplacement to set
	 */
	public void setParseReplacement(String parseReplacement) {
		this.parseReplacement = parseReplacement;
	}

	/**
	 * Builds and returns metadata
	 */
	public String getMetaData() {
		// The parse values take the same precedence as in setTagReplacementsParsing. The result is
		// replacement followed by regex; for example, "x" and "a+" give "xa+". A null part appears
		// as "null".
		String regexString = regex;
		if(parseRegex!=null)
			regexString = parseRegex;
		String replacementString = replacement;
		if(parseReplacement!=null)
			replacementString = parseReplacement;
		return replacementString+regexString;
	}

	/**
	 * @return the featurePipe
	 */
	public Pipe getFeaturePipe() {
		return featurePipe;
	}

	/**
	 * @param featurePipe the featurePipe to set
	 */
	public void setFeaturePipe(Pipe featurePipe) {
		this.featurePipe = featurePipe;
	}

	/**
	 * @return the lineBoundaryRegex
	 */
	public Pattern getLineBoundaryRegex() {
		return lineBoundaryRegex;
	}

	/**
	 * @param lineBoundaryRegex the lineBoundaryRegex to set
	 */
	public void setLineBoundaryRegex(Pattern lineBoundaryRegex) {
		this.lineBoundaryRegex = lineBoundaryRegex;
	}

	/**
	 * @param modelOrder the modelOrder to set
	 */
	public void setModelOrder(int[] modelOrder) {
		this.modelOrder = modelOrder;
	}

	/**
	 * @return the trainer
	 */
	public TransducerTrainer getTrainer() {
		return trainer;
	}

	/**
	 * @param trainer the trainer to set
	 */
	public void setTrainer(TransducerTrainer trainer) {
		this.trainer = trainer;
	}
	
	/**
	 * Return stored training iterations
	 * @return
	 */
	public int getNumIterations(){
		// This is 0 until a training run converges before reaching the iteration limit.
		return actualIterations;
	}

	/**
	 * Lowercases the tag and replaces it with the specified reg. expression
	 * @param tag
	 * @return
	 */
	public String replaceTag(String tag) {
		// regex and replacement must be non-null here, or replaceAll throws NullPointerException.
		return tag.toLowerCase().replaceAll(regex, replacement);
	}
	
    /**
     * Internal training Method. Trains using internal String as input
     * @param internalInput
     * @return the trained CRF
     */
    public CRF training(String internalInput){
		Reader trainReader = new StringReader(internalInput);

		InstanceList instances = new InstanceList (featurePipe);
		LineGroupIterator lineGroupIterator=new LineGroupIterator(trainReader,
					  getLineBoundaryRegex(), true);
		instances.addThruPipe(lineGroupIterator);

		String startStateName = crf.addOrderNStates(instances, modelOrder, null, getDefaultStateName(), null, null, true);

		// Blocking every state and then reopening only the start state forces every path to begin
		// at the start state.
		for (int i = 0; i < crf.numStates(); i++) crf.getState(i).setInitialWeight (Double.NEGATIVE_INFINITY);
		crf.getState(startStateName).setInitialWeight(0.0);
		
		//main training
		TransducerTrainer currentTrainer = trainer;
		// This measures accuracy on the training data itself after every iteration.
		TransducerEvaluator eval =new TokenAccuracyEvaluator(new InstanceList[] {instances}, new String[] {"training"});

		boolean converged;
		for (int i = 1; i <= iterations; i++) {
		        // Training one iteration per call lets each iteration be evaluated and convergence
		        // be checked.
		        converged = currentTrainer.train (instances, 1); // a single iteration
		        if (i % 1 == 0 && eval != null)
		        eval.evaluate (currentTrainer);
		// On convergence, the iteration count is recorded for getNumIterations.
		if (converged) {
			actualIterations=i;
			break;
		}
		}			
		
		///////PMG main results////////
		//Instances infer on these.
		InstanceList instancesStringTest = new InstanceList (featurePipe);
		LineGroupIterator lineGroupIteratorTest=new LineGroupIterator(trainReader,
						getLineBoundaryRegex(), true);

		instancesStringTest.addThruPipe(lineGroupIteratorTest);

		StringBuffer report =new StringBuffer();
		report.append("PhraseTagger main results!!!\n");
		int instanceId=0;
		int totalCount=0; int matches=0;

		//get each instance by one
		for (Instance inst :  instancesStringTest){
			//get its sequence and ask for result sequence
			Sequence<?> predLabels= new MaxLatticeDefault(currentTrainer.getTransducer(), (Sequence<?>)inst.getData()) .bestOutputSequence();
			Sequence<?> initLabels =(Sequence<?>) inst.getTarget();
			// This is only checked when assertions are enabled.
			assert (initLabels.size() == predLabels.size());
			report.append("InstanceID="+instanceId+" Size="+predLabels.size()+"\n");
    		for (int j = 0; j < initLabels.size(); j++) {
    			report.append(predLabels.get(j).toString()+"\t");
    			report.append(initLabels.get(j).toString()+"\t");
    			report.append(predLabels.get(j).equals(initLabels.get(j))+"\n");
    			totalCount++; 
    			String label1=(String) predLabels.get(j); 
    			String label2=(String) initLabels.get(j); 
    			if(label1.equals(label2)) matches++;
    		}
    		report.append("\n\n");
    		instanceId++;
		}
		report.append("TRAINING_AB: Matches "+matches+" out of "+totalCount+" == "+ (((double)100*matches)/totalCount)+"%"+"\n");
		report.append("===END===\n");
			
		return crf;

	}


    /**
     * Internal testing Method. Test using internal String as input
     * @param internalInput
     * @return the testing result
     */
    public String testing(String internalInput){
		Reader testReader = new StringReader(internalInput);

	 	///////PMG test results////////
		//Instances to test on these.
		InstanceList instancesStringTest = new InstanceList (featurePipe);

		// Input must carry gold labels, because each instance's target is compared with the
		// prediction.
		instancesStringTest.addThruPipe (new LineGroupIterator (testReader, lineBoundaryRegex, true));

		StringBuffer out =new StringBuffer();
		out.append("PhraseTagger main results!!!\n");
		int instanceId=0;
		int totalCount=0; int matches=0;
		for (Instance inst :  instancesStringTest){
		      // This decodes with the crf field, so after setCrf it uses the loaded model.
		      Sequence<?> predLabels= new MaxLatticeDefault(crf,(Sequence<?>)inst.getData()).bestOutputSequence();
		      Sequence<?> initLabels  = (Sequence<?>) inst.getTarget();
		      assert (initLabels.size() == predLabels.size());
		      out.append("InstanceID="+instanceId+" Size="+predLabels.size()+"\n");
		      for (int j = 0; j < initLabels.size(); j++){
		    	  out.append(predLabels.get(j).toString()+"\t");
		    	  out.append(initLabels.get(j).toString()+"\t");
		    	  out.append(predLabels.get(j).equals(initLabels.get(j))+"\n");
		    	  totalCount++;
		    	  // Labels must be Strings, or these casts throw ClassCastException.
		    	  String label1=(String) predLabels.get(j); 
		    	  String label2=(String) initLabels.get(j); 
		    	  if(label1.equals(label2))
		    		  matches++;
		      }
		      out.append("\n\n");
		      instanceId++;
		}
		// With no tokens, 0.0/0 gives "NaN%".
		out.append("matches "+matches+" out of "+totalCount+" == "+
			 (((double)100*matches)/totalCount)+"%"+"\n");
		out.append("===END===\n");

		return (out.toString());
    }
}
