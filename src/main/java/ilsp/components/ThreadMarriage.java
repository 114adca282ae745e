/*
 * Wraps one call to StableMarriage.parallelMarriage as a Callable so it can be submitted as a
 * task, with the phrase, candidates and order fixed at construction.
 */
package ilsp.components;

import iai.resources.ResourcesParseException;

import ilsp.core.Phrase;

import java.util.Vector;
import java.util.concurrent.Callable;

public class ThreadMarriage implements Callable<MarriageResult> {

    private Phrase phr;
    private Object[] cObj;
    private Vector<Object[]> cPhrases;
    private StableMarriage mar;
    private int order;

    public ThreadMarriage(Phrase phr, Object[] cObj, Vector<Object[]> cPhrases, StableMarriage mar, int order) {
        this.phr = phr;
        this.cObj = cObj;
        this.cPhrases = cPhrases;
        this.mar = mar;
        this.order = order;
    }

    @Override
    public MarriageResult call() {

        try {
            return mar.parallelMarriage(phr, cObj, cPhrases, order);
        } catch (ResourcesParseException e) {
            e.printStackTrace();
        }

        return null;
    }
}
