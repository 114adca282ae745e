package ilsp.pmg.pipe;

import java.util.ArrayList;

import cc.mallet.pipe.Pipe;
import cc.mallet.types.Alphabet;
import cc.mallet.types.FeatureVector;
import cc.mallet.types.FeatureVectorSequence;
import cc.mallet.types.Instance;
import cc.mallet.types.LabelAlphabet;
import cc.mallet.types.LabelSequence;

/**
 * Turns a sentence, one token a line, into a sequence of feature vectors. With
 * target processing on, the last field of each token is its label and becomes
 * the instance's target.
 */
public class TaggerSent2FeatureVSequence extends Pipe {

	private static final long serialVersionUID = 1L;

	public TaggerSent2FeatureVSequence() {
		super(new Alphabet(), new LabelAlphabet());
	}

	/**
	 * Splits the sentence into lines and each line into its whitespace-separated
	 * fields.
	 */
	protected String[][] parseSentence(String sentence) {
		String[] lines = sentence.split("\n");
		String[][] tokens = new String[lines.length][];
		for (int i = 0; i < lines.length; i++) {
			tokens[i] = lines[i].trim().split("\\s+");
		}
		return tokens;
	}

	@Override
	public Instance pipe(Instance carrier) {
		String[][] tokens = parseSentence(carrier.getData().toString());
		LabelAlphabet labels = (LabelAlphabet) getTargetAlphabet();
		Alphabet features = getDataAlphabet();
		LabelSequence target = new LabelSequence(labels);
		FeatureVector[] vectors = new FeatureVector[tokens.length];
		for (int i = 0; i < tokens.length; i++) {
			int nFeatures = tokens[i].length;
			if (isTargetProcessing()) {
				nFeatures--;
				target.add(tokens[i][nFeatures]);
			}
			ArrayList<Integer> indices = new ArrayList<Integer>();
			for (int f = 0; f < nFeatures; f++) {
				int index = features.lookupIndex(tokens[i][f]);
				// an unknown feature is left out once the alphabet has stopped growing
				if (index >= 0 && !indices.contains(index))
					indices.add(index);
			}
			int[] featureIndices = new int[indices.size()];
			for (int f = 0; f < featureIndices.length; f++)
				featureIndices[f] = indices.get(f);
			vectors[i] = new FeatureVector(features, featureIndices);
		}
		carrier.setData(new FeatureVectorSequence(vectors));
		carrier.setTarget(target);
		return carrier;
	}
}
