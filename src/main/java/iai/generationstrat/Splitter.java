/*
 * Splits a string on one separator character, used for '+'-joined tags. A separator is followed by
 * a new piece, and the character directly after it is always taken literally, even if it is
 * another separator. One StringBuilder is reused across calls and reset at the start of each call.
 */
package iai.generationstrat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class Splitter {
	public static void main(final String[] args) throws IOException {
		// With '+', this input yields ["", "plumpa.", "+quatsch."]. The leading '+' gives an empty
		// piece, "++" keeps the second '+', and the trailing '+' adds nothing.
		final String test = "+plumpa.++quatsch.+";
		final Splitter split = new Splitter('+');
		System.err.println(Arrays.toString(split.split(test)));
	}

	private final char split;

	final StringBuilder builder = new StringBuilder();

	Splitter(final char split) {
		this.split = split;
	}

	String[] split(final String toSplit) {
		final List<String> output = new ArrayList<>();
		this.builder.setLength(0);
		for (int index = 0; index < toSplit.length(); index++) {
			final char next = toSplit.charAt(index);
			if (this.split == next) {
				output.add(this.builder.toString());
				this.builder.setLength(0);
				// Skips ahead so the next character is appended without being checked as a
				// separator.
				index++;
				if (index < toSplit.length())
					this.builder.append(toSplit.charAt(index));
			} else
				this.builder.append(toSplit.charAt(index));
		}
		// A trailing empty piece is dropped, but an empty piece before a separator is kept.
		if (!(this.builder.length() == 0))
			output.add(this.builder.toString());
		return output.toArray(new String[output.size()]);
	}

}
