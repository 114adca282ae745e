/*
 * Chooses one reading per position of an ambiguous sentence from two loaded resources: a map from
 * words to 2-D coordinates and a table of word counts. loadWordMap and loadWordFreqs must run
 * before any scoring call, because the no-argument constructor leaves both maps null. Distances
 * between words are squared Euclidean gaps in the coordinate map, and Double.MAX_VALUE stands for
 * an unmapped word. decode finds a Viterbi-style minimum-cost path across positions using those
 * distances as transition costs. decodeBaseline instead picks each position on its own by average
 * negative log frequency.
 */
package ilsp.disambiguationTools;

import ilsp.core.Word;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Vector;

public class Decoder {

    /**
     * Maps each word to its two coordinates and is filled by loadWordMap.
     */
    private HashMap<String , double[]>  wordMap;
    /**
     * Holds the raw count per word; summedFreqs is the total of the counts read, used to turn
     * counts into relative frequencies, and maxFreq is the largest count.
     */
    private HashMap<String, Double> wordFreqs;
    double summedFreqs;
    double maxFreq;

    public Decoder() {
    }

    /**
     * Builds new maps, but the coordinate arrays are shared with the source, because putAll copies
     * references.
     */
    public Decoder(Decoder d) {
        wordMap = new HashMap<String, double[]>();
        wordMap.putAll(d.wordMap);
        wordFreqs = new HashMap<String, Double>();
        wordFreqs.putAll(d.wordFreqs);
        summedFreqs = d.summedFreqs;
        maxFreq = d.maxFreq;
    }

    public void loadWordMap(String mapFilepath) {
        FileInputStream fstream = null;
        try {
            //Open the file
            fstream = new FileInputStream(mapFilepath);
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine;
            //Read file
            wordMap = new HashMap<String, double[]>();
            int counter = 1;
            while ((strLine = br.readLine()) != null)   {
                // Each line is expected as 'word x y' split on single spaces; extra tokens are
                // ignored and a repeated word keeps its last line.
                String[] temp = strLine.split(" ");
                // Short lines are reported with their 1-based line number and skipped rather than
                // ending the load.
                if(temp.length<3) {
                    System.err.println("@@ ERROR - Unable to parse line " + counter + " with content: '" + strLine + "'.");
                    counter++;
                    continue;
                }
                double[] coordinates = new double[2];
                coordinates[0] = Double.parseDouble(temp[1]);
                coordinates[1] = Double.parseDouble(temp[2]);
                wordMap.put(temp[0], coordinates);
                counter++;
            }
            //Close the input stream
            in.close();
            System.err.println("@@ SOM WordMap of " + wordMap.size() + " records from file '" + mapFilepath + "' was loaded into memory.");
        } catch (Exception e) {//Catch exception if any
            // A number that fails to parse stops the load here; entries read before it stay in the
            // new map and the error is only printed.
            e.printStackTrace();
        } finally {
            if (fstream != null) {
                try { fstream.close(); } catch (Exception e) { }
            }
        }
    }

    public void loadWordFreqs(String freqFilePath){
        try {
            //Open the file
            FileInputStream fstream = new FileInputStream(freqFilePath);
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine;
             //Read file
            wordFreqs = new HashMap<String, Double>();
            summedFreqs=0;
            maxFreq = 0;
            while ((strLine = br.readLine()) != null)   {
                // Lines read 'count word'; a repeated word overwrites its count in the map, but
                // both counts are added to summedFreqs.
                String[] temp = strLine.split(" ");
                if (temp.length < 2)
                    continue;
                Double freq = Double.parseDouble(temp[0]);
                wordFreqs.put(temp[1], Double.parseDouble(temp[0]));
                // Freq Summing
                summedFreqs += freq;
                // Freq Maxing
                if (freq>maxFreq)
                    maxFreq=freq;
            }
            //Close the input stream
            in.close();
            System.err.println("@@ "+wordFreqs.size()+" word frequencies from file '"+freqFilePath+"' were loaded into memory.");
        } catch (Exception e) {//Catch exception if any
            e.printStackTrace();
            // Unlike loadWordMap, any read or parse failure ends the process.
            System.exit(1);
        }
    }

    /**
     * Returns the relative frequency, count divided by summedFreqs; unknown words give 0.
     */
    public double getWordFreq(String word){
        if (wordFreqs.containsKey(word)) {
            return (double) wordFreqs.get(word)/summedFreqs;
        }
        else {
            return 0;
        }
    }

    /**
     * Averages relative frequencies over the lemmas of a multiword and counts unknown lemmas as 0:
     * a count of 30 plus an unknown lemma, out of a total of 100, gives (0.3+0)/2 = 0.15. An empty
     * array gives 0/0, which is NaN.
     */
    public double getWordFreq(Word[] mword){
        double summedWordFreqs = 0;
        for(Word word : mword){
            if (wordFreqs.containsKey(word.getLemma())) {
                summedWordFreqs += (double) wordFreqs.get(word.getLemma())/summedFreqs;
            }
        }
        return  summedWordFreqs/= mword.length;
    }

    /**
     * Returns a similarity scaled by 100. When both words are mapped it is 1/(1+Euclidean
     * distance), so points (0,0) and (3,4) give 100/6 ≈ 16.7; otherwise it falls back to the sum
     * of the relative frequencies of whichever words are known.
     */
    public double getLogProbPair(String word0, String word1){
        double retValue = 0;
        double[] vec0 = wordMap.get(word0);
        double[] vec1 = wordMap.get(word1);
        if ((vec0!=null)&&(vec1!=null)) {
            retValue += 1.0 / (1.0 + Math.sqrt(Math.pow((vec0[0] - vec1[0]),2) + Math.pow((vec0[1] - vec1[1]),2)));
        }
        else {

            if(wordFreqs.containsKey(word0)) retValue+=(double)wordFreqs.get(word0)/summedFreqs;
            if(wordFreqs.containsKey(word1)) retValue+=(double)wordFreqs.get(word1)/summedFreqs;
        }
        return (100.0 * retValue);
    }

    public double getLogProbPair(Word[] mword0, Word[] mword1){
        // Turns the averaged squared distance into a value in (0,1], which is 1 when all lemma
        // pairs coincide and near 0 when any lemma is unmapped.
        double retValue = 1.0/(1.0+calculateWordDistance(mword0,mword1));
        return (retValue);
    }

    /**
     * Returns the squared distance for two mapped words; if either word is unmapped, it returns
     * Double.MAX_VALUE less the raw counts of the known words.
     */
    public double calculateWordDistance(String word0, String word1){
        double retValue = 0;
        double[] vec0 = wordMap.get(word0);
        double[] vec1 = wordMap.get(word1);
        if ((vec0!=null)&&(vec1!=null)) {
            retValue = Math.pow((vec0[0] - vec1[0]),2) + Math.pow((vec0[1] - vec1[1]),2);
        }
        else {
            retValue=Double.MAX_VALUE;
            if(wordFreqs.containsKey(word0)) retValue-=(double)wordFreqs.get(word0);
            if(wordFreqs.containsKey(word1)) retValue-=(double)wordFreqs.get(word1);
        }
        return retValue;
    }

    /**
     * Returns the mean squared distance over every lemma pair of the two multiwords. A 1x1
     * comparison of (0,0) and (1,2) gives 5, while one unmapped pair in a 2x2 comparison already
     * adds a quarter of Double.MAX_VALUE.
     */
    public double calculateWordDistance(Word[] mword0, Word[] mword1){
        double retVal = 0;
        for (Word word1 : mword1){
            for (Word word0: mword0) {
                double distIJ = Double.MAX_VALUE;
                if (wordMap.containsKey(word0.getLemma())) {
                    double[] vec0 = wordMap.get(word0.getLemma());
                    if (wordMap.containsKey(word1.getLemma())) {
                        double[] vec1 = wordMap.get(word1.getLemma());
                        distIJ = Math.pow((vec0[0] - vec1[0]),2) + Math.pow((vec0[1] - vec1[1]),2);
                    }
                    else {
                        distIJ = Double.MAX_VALUE;
                    }
                }
                else {
                    distIJ = Double.MAX_VALUE;
                }
                retVal+=distIJ/(mword0.length*mword1.length);
            }
        }
        return retVal;
    }


    /**
     * Each element of ambigWords is one position holding its alternative readings. costs[k][j] is
     * the cheapest total distance of any path ending in reading j at position k, and
     * indices[k-1][j] records which reading at position k-1 that path came from.
     */
    public Vector<Word[]> decode(Vector< Vector<Word[]> > ambigWords) {
        if (ambigWords.isEmpty())
            return new Vector<Word[]>();

        double costs[][] = new double[ambigWords.size()][];
        int indices[][] = new int [ambigWords.size()-1][];

        // The first position has no predecessor, so all its readings start at cost 0.
        double[] cost = new double[(ambigWords.firstElement().size())];
        for (int i=0; i<cost.length; i++) {
            cost[i] = 0;
        }
        costs[0] = cost;

        for (int k=1; k<ambigWords.size(); k++) {
            Vector<Word[]> ambigWord0 = ambigWords.get(k-1);
            Vector<Word[]> ambigWord1 = ambigWords.get(k);

            // make vectors for all word ambiguities
            costs[k] = new double[ambigWord1.size()];
            indices[k-1] = new int [ambigWord1.size()];
            double[] tempOldCosts = new double[ambigWord1.size()];

            // for every word's ambiguity
            for (int j=0; j<ambigWord1.size(); j++) {
                indices[k-1][j] = 0;
                // Because of the strict comparison below, a reading reachable only through
                // unmapped words keeps this value and predecessor 0.
                costs[k][j] = Double.MAX_VALUE;
                // for every possible transition cost
                if (ambigWord0.size()>0) {
                    for (int i=0; i<ambigWord0.size(); i++) {
                        double transition_cost;
                        transition_cost = calculateWordDistance(ambigWord0.get(i), ambigWord1.get(j));
                        double temp_cost = costs[k-1][i];
                        // An unmapped transition is added only when the current position has
                        // several readings to choose between; a lone reading inherits its
                        // predecessor's cost, so an unknown word does not block the path.
                        if ((transition_cost != Double.MAX_VALUE) || (ambigWord1.size()>1))
                           temp_cost += transition_cost;
                        if (temp_cost < costs[k][j]) {
                            costs[k][j] = temp_cost;
                            indices[k-1][j] = i;
                            tempOldCosts[j] = costs[k-1][i];
                        }
                    }

                } else {
                    costs[k][j] = costs[k-1][0];
                }
            }
           // Check for "Dead End Paths"
            boolean isThereWayBackFlag=false;
            for (int j=0; j<ambigWord1.size(); j++) {
                if (costs[k][j] != Double.MAX_VALUE) {
                    isThereWayBackFlag=true;
                    break;
                }
            }
            // When every reading here is still at Double.MAX_VALUE, no candidate passed the strict
            // comparison, so tempOldCosts still holds zeros and the row restarts from cost 0,
            // letting later positions compare finite values again.
            if(isThereWayBackFlag==false){
                // restoring older costs
                costs[k]= tempOldCosts;
                // missing words can be reported here
            }
        }
        // find minimum from the last line of costs
        int min_index = -1;
        double min_cost = Double.MAX_VALUE;
        for (int i=0; i<ambigWords.lastElement().size(); i++) {
            // With <=, ties go to the later reading.
            if (costs[ambigWords.size()-1][i] <= min_cost) {
                min_index = i;
                min_cost = costs[ambigWords.size()-1][i];
            }
        }
        // start path backtracking
        Vector<Word[]> decoded = new Vector<Word[]> ();
        // Walks back from the cheapest final reading, prepending each chosen reading and following
        // indices to its predecessor; position 0 is added after the loop because it has no indices
        // row.
        for (int k=ambigWords.size()-1; k>0; k--) {
            assert min_index >= 0;
            assert min_index < ambigWords.get(k).size();
            decoded.add(0, ambigWords.get(k).get(min_index));
            double hitherto_cost= costs[k][min_index];
            min_index = indices[k-1][min_index];
        }
        decoded.add(0, ambigWords.get(0).get(min_index));
        return decoded;
    }

    /*
    * The getWordCost() provides the frequency conversion of the WordCosts
    * */
    private double getWordCost(Word[] assumedMultiWord) {
        // Averages -ln(relative frequency) over the lemmas, so a count of 10 out of 1000 costs -ln
        // 0.01 ≈ 4.61, and any unknown lemma adds Double.MAX_VALUE.
        double cost=0;
        for(Word word : assumedMultiWord) {
            if(wordFreqs.containsKey(word.getLemma()))
                cost+=(-Math.log(wordFreqs.get(word.getLemma())/summedFreqs));
            else
                cost+=Double.MAX_VALUE;
        }
        return cost/=(double)assumedMultiWord.length;
    }

    /*
    * The decodeBaseline() computes the cost of every alternative of each word,
    * keeps the index of the cheapest alternative per position,
    * then builds the new sentence from the chosen alternatives
    * */
    public Vector<Word> decodeBaseline(Vector< Vector<Word[]> > ambigWords) {
        double costs[][] = new double [ambigWords.size()][];
        int indices[]=new int [ambigWords.size()];
        for(int k=0;k<ambigWords.size();k++){
            Vector<Word[]> ambigWord = ambigWords.get(k);
            costs[k]= new double[ambigWord.size()];
            for (int j=0; j<ambigWord.size();j++){
                // New double arrays start at 0, so += stores the cost itself.
                costs[k][j]+=getWordCost(ambigWord.get(j));
            }
            double minCost=Double.MAX_VALUE;
            for(int j=0;j<ambigWord.size();j++){
                // With <=, ties resolve toward the last alternative.
                if (costs[k][j]<=minCost){
                    minCost=costs[k][j];
                    indices[k]=j;
                }
            }
        }
        // creating the "new" sentence path.
        Vector<Word> sentence=new Vector<Word>();
        int j=0;
        // Flattens the chosen multiword readings into one word list, with j tracking the position
        // that matches each index.
        for(int index : indices){
            Word[] words = (ambigWords.get(j++)).get(index);
            for (Word word : words) {
                sentence.addElement(word);
            }
        }
        return  sentence;
    }

}
