/*
 * Turns a newline-separated block of delimited rows into one array of feature strings per row.
 * parseSentence lowercases the text and splits it into a row-by-column table. For each row, every
 * configured MultiGramExpression then renders the non-label columns, and a label taken from the
 * last column is appended, either raw or through labelTransformation. Each expression receives the
 * whole table, so it can read neighbouring rows.
 */
package ilsp.pmg.pipe;

import ilsp.pmg.pipe.model.MultiGramExpression;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SentTransContext2FeatureVSequence extends TaggerSent2FeatureVSequence {

	private static final long serialVersionUID = 3751139997941339612L;

	private String fieldDelimiter;

	private List<MultiGramExpression> expressions = new ArrayList<MultiGramExpression>();

	private boolean enableTransformLabels = false;

	private MultiGramExpression labelTransformation;

	public SentTransContext2FeatureVSequence() {
		super();
		this.fieldDelimiter = "\t";
		// The default expression starts with an empty column map, so it emits only the slot
		// separator until set or setExpressions supplies columns.
		MultiGramExpression multiGramExpression = new MultiGramExpression();
		expressions = new ArrayList<MultiGramExpression>();
		expressions.add(multiGramExpression);
	}

	public void set(String regex, String replacement) {
		for (MultiGramExpression gramExp : expressions) {
			Map<Integer, String[]> columnIndexes = new HashMap<Integer, String[]>();
			String[] tags = new String[2];
			tags[0] = regex;
			tags[1] = replacement;
			// This replaces any earlier map, so column 1 becomes the only column each expression
			// emits.
			columnIndexes.put(1, tags);
			gramExp.setColumnIndexes(columnIndexes);
		}
	}

	public MultiGramExpression getLabelTransformation() {
		return labelTransformation;
	}

	public void setLabelTransformation(MultiGramExpression labelTransformation) {
		this.labelTransformation = labelTransformation;
	}

	public boolean isEnableTransformLabels() {
		return enableTransformLabels;
	}

	public void setEnableTransformLabels(boolean enableTransformLabels) {
		this.enableTransformLabels = enableTransformLabels;
	}

	public List<MultiGramExpression> getExpressions() {
		return expressions;
	}

	public void setExpressions(List<MultiGramExpression> expressions) {
		this.expressions = expressions;
	}

	public String getFieldDelimiter() {
		return fieldDelimiter;
	}

	public void setFieldDelimiter(String fieldDelimiter) {
		this.fieldDelimiter = fieldDelimiter;
	}

	@Override
	protected String[][] parseSentence(String sentence) {

		// Lowercasing happens before splitting, so the regexes given to set and the label values
		// all see lowercase text.
		String[] lines = sentence.toLowerCase().split("\n");
		String[][] tokens = new String[lines.length][];
		for (int i = 0; i < lines.length; i++) {
			String[] tmpSplit = lines[i].split(getFieldDelimiter());
			ArrayList<String> stringList = new ArrayList<String>();
			for (String tk : tmpSplit) {
				stringList.add(tk);
			}
			tokens[i] = new String[stringList.size()];
			stringList.toArray(tokens[i]);
		}

		int index = 0;
		String[][] transformedTokens = new String[lines.length][];
		for (int i = 0; i < lines.length; i++) {
			transformedTokens[i] = new String[expressions.size() + 1];
			index = 0;
			for (MultiGramExpression exp : expressions) {
				// endAt is exclusive, so the last column never enters the features. For example,
				// columns the, dt, b after set("d.", "X") give "X^|", with label b.
				transformedTokens[i][index] = exp.transformToString(tokens, i, 0, tokens[i].length - 1);
				index++;
			}

			if (!isEnableTransformLabels()) {
				transformedTokens[i][index] = tokens[i][tokens[i].length - 1];
			} else {
				// When label transformation is enabled, setLabelTransformation must have been
				// called first. This call reads only the last column.
				transformedTokens[i][index] = getLabelTransformation().transformToString(tokens, i,
						tokens[i].length - 1, tokens[i].length);
			}
		}
		return transformedTokens;
	}
}
