/*
 * Holds one piece of sentence text together with its position in a sequence. The copy constructor
 * copies both values, and the text can be replaced or extended later.
 */
package iccs.parallel.server;

public class chunkInfo {
    private int chunkOrder;
    private String sentence;

    public chunkInfo(int order, String sent) {
        chunkOrder = order;
        sentence = sent;
    }
    public chunkInfo(chunkInfo ch) {
        chunkOrder = ch.getChunkOrder();
        sentence = ch.getSentence();
    }

    public int getChunkOrder() {
        return chunkOrder;
    }

    public void setChunkOrder(int chunkOrder) {
        this.chunkOrder = chunkOrder;
    }

    public String getSentence() {
        return sentence;
    }

    public void setSentence(final String sentence) {
        this.sentence = sentence;
    }

    /**
     * If the sentence is still null, string concatenation makes the result start with the text
     * "null".
     */
    public void addSentence(final String newSentence) {
        this.sentence += newSentence;
    }
}
