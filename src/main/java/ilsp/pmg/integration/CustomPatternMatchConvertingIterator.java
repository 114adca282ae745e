/*
 * Iterates over the regex matches in the input and rewrites each matched block of tab-separated
 * lines into three columns: the third and fifth fields of each line, then a fixed label. A null
 * from the parent iterator passes straight through as the end of input.
 */
package ilsp.pmg.integration;

import cc.mallet.pipe.iterator.PatternMatchIterator;

import java.util.regex.Pattern;

public class CustomPatternMatchConvertingIterator extends PatternMatchIterator {

	private static final String lineDelimiter = "\n";
	private static final String fieldDelimiter = "\t";

	public CustomPatternMatchConvertingIterator(CharSequence input,
			Pattern regexp) {
		super(input, regexp);
	}

	@Override
	public String getNextElement() {
		String result = super.getNextElement();
		if (result == null) {
			return null;
		}
		String[] lines = result.split(lineDelimiter);
		StringBuilder builder = new StringBuilder();
		for (String line : lines) {
			String[] splits = line.split(fieldDelimiter);
			// A line with fewer than five fields throws ArrayIndexOutOfBoundsException here.
			builder.append(splits[2]);
			builder.append(fieldDelimiter);
			builder.append(splits[4]);
			builder.append(fieldDelimiter);
			// the label column is always set to "missing"
			builder.append("missing");
			builder.append(lineDelimiter);
		}
		return builder.toString();
	}
}
