/*
 * Declares a disambiguator: it takes a VectorElement and then gives back a result Element, its log
 * probability and a copy of itself.
 */
package iai.components;

import ilsp.core.Element;
import ilsp.core.VectorElement;

public interface IDisambiguator {
	void disambiguate(VectorElement s);
	double getLogProb();
	Element getResult();
	IDisambiguator copyDisamb();
}
