package ilsp.phraseAligner.models;

import java.util.Vector;

/**
 * PhraseType class groups the frequency of Pos tags of a Phrase of a specific Phrase type.
 * For example for NP phrase type, the POs tag frequency may look like:
 * NP [N] --> 10288,  [Art] --> 102,  [Abr] --> 97, ..etc
 * When referring to the toString method of an object of this class, we have a
 * String containing the above structure.
 */
public class PhraseType {

    private String phraseType;
    private Vector<PosFreq> posFrequency;

    public PhraseType(String phraseTypeString) {
        
        phraseType = phraseTypeString;
        posFrequency =  new Vector<PosFreq>();
    }

    public boolean isType(String phraseType) {
        return this.phraseType.equalsIgnoreCase(phraseType);
    }

    /**
     * Each tag in the vector counts once, duplicates included. For example, adding [N, N, Art] to
     * a new type gives N --> 2 and Art --> 1.
     */
    public void add(Vector<String> pos) {

        for (String posString : pos) {
            PosFreq temp = getPos(posString);
            if (temp == null) {
                //Not Found
                PosFreq newPosFreq = new PosFreq(posString);
                posFrequency.add(newPosFreq);
            }
            else {
                temp.increaseFreq();
            }
        }
    }

    public int getFrequencyOf(String pos) {

        PosFreq posFreq = getPos(pos);
        if (posFreq != null) {
            return posFreq.freq;
        }
        // An unseen tag has frequency 0, the same as an unknown type gives in PhraseTypeModel.
        return 0;
    }

    /**
     * Lookup is linear and ignores case. The first spelling seen is the one kept and printed.
     */
    private PosFreq getPos(String pos) {

        for (PosFreq posFreq : posFrequency) {
            if (posFreq.contains(pos)) {
                return posFreq;
            }
        }
        return null;
    }

    public String toString() {

        StringBuffer buffer = new StringBuffer();
        
        buffer.append(phraseType);
        for (PosFreq posFreq : posFrequency) {
            buffer.append(posFreq.toString());
        }

        return buffer.toString();
    }

    //
    // INNER CLASS
    //
    private class PosFreq {

        private String pos;
        private int freq;

        public PosFreq(String posString) {
            pos = posString;
            // This starts at 1 because an entry is only created on the first sighting of its tag.
            freq = 1;
        }

        public void increaseFreq() {
            freq++;
        }

        public boolean contains(String pos) {
            return this.pos.equalsIgnoreCase(pos);
        }

        public String toString() {
            return (" [" + pos + "] --> " + freq + ", ");
        }
    }
}
