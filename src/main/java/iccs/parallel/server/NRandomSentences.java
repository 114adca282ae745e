/*
 * Reads a file path and a count from standard input, loads all lines of that file into memory, and
 * writes that many randomly picked lines to a new file named after the count, such as 5sentences.
 */
package iccs.parallel.server;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.Scanner;

/**
 * This Class selects randomly n lines from a text file and saves them in a new file
 *
 */
public class NRandomSentences {

	public static void main(String [] args) throws IOException {
		Scanner sc=new Scanner(System.in);
		System.out.println("Give the file with the sentences (and the path):");
		BufferedReader inputSent= new BufferedReader(new FileReader(sc.next()));
		System.out.println("How many sentences do you want to select randomly?");
		int numSent=sc.nextInt();
		BufferedWriter outputSent = new BufferedWriter(new FileWriter(numSent+"sentences"));
		Random rand= new Random();
	
		String line;
		ArrayList<String> allSents= new ArrayList<String>();
		while (( line = inputSent.readLine()) != null)
			allSents.add(line);
		// Picks are drawn with replacement because nothing is removed from allSents, so a line can
		// repeat; an empty input file gives an empty output.
		for(int i=0;i<numSent && !allSents.isEmpty();i++)
			outputSent.append(allSents.get(rand.nextInt(allSents.size()))+"\n");
		outputSent.close();
		inputSent.close();
		
	}
}
