/*
 * Joins the tagging and feature-generation contracts so that one object provides both.
 */
package iai.anno;

public interface IAnnotator extends ITagger, IGenerationStrategy {

	
	
}
