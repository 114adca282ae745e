/*
 * Pairs a part-of-speech string with a count as an immutable value.
 */
package iai.cfg.grammar.values;

import iai.utils.ComparisonChain;

public class PosFreq implements Comparable<PosFreq> {
    private final int freq;
    private final String pos;
    public PosFreq(String pos, int freq) {
        this.pos = pos;
        this.freq = freq;
    }
    @Override
    public int compareTo(PosFreq o) {
        // Frequency goes into the chain before pos, so pos only matters when two frequencies are
        // equal.
        return new ComparisonChain()
                .compareTo(Integer.valueOf(freq), Integer.valueOf(o.freq))
                .compareTo(pos, o.pos)
                .getResult();
    }
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
                return true;
        if (obj == null)
                return false;
        if (getClass() != obj.getClass())
                return false;
        PosFreq other = (PosFreq)obj;
        // Both fields must match, which agrees with hashCode mixing in both of them.
        if (freq != other.freq)
                return false;
        if (!pos.equals(other.pos))
                return false;
        return true;
    }
    public int getFreq() {
        return freq;
    }
    public String getPos() {
        return pos;
    }
    @Override
    public int hashCode() {
        final int prime = 643;
        int result = 1193;
        result = prime * result + freq;
        result = prime * result + pos.hashCode();
        return result;
    }
    @Override
    public String toString() {
        // Prints as the tag followed by the count in brackets, for example "NN[5]".
        return pos + "[" + freq + "]";
    }
}
