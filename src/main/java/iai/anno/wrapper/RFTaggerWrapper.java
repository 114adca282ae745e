/*
 * Runs the RFTagger annotate program for German through the script runner inherited from
 * AbstractTaggerWrapper, choosing a parameter file by platform. The static tokenize turns
 * tab-separated annotated lines into one token per line. Line parsing is not supported here and
 * always throws.
 */
package iai.anno.wrapper;

import iai.anno.AnnotationException;
import iai.globals.Language;
import iai.resources.Paths;
import iai.utils.ProcessExecutor;
import iai.utils.SysUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.Scanner;

public class RFTaggerWrapper extends AbstractTaggerWrapper {

    /**
     * Keeps the first tab column of each line not starting with '<', and writes a blank line for
     * each </s>, so sentences end up separated by empty lines. A line made only of tabs splits to
     * an empty array and becomes an AnnotationException. The writer and scanner are closed only
     * after all lines are read.
     */
    static void tokenize(Scanner treeScanner, BufferedWriter writer) throws IOException, AnnotationException {
        while (treeScanner.hasNextLine()) {
            String line = treeScanner.nextLine();
            if (line.startsWith("</s>")) {
                writer.newLine();
            } else if (!line.startsWith("<")) {
                try {
                    writer.write(line.split("\\t")[0]);
                    writer.newLine();
                } catch (ArrayIndexOutOfBoundsException e) {
                    throw new AnnotationException("Could not parse \"" + line + "\"");
                }
            }
        }
        writer.close();
        treeScanner.close();
    }
    

    public RFTaggerWrapper(Language lan) {
        super(lan);
    }

    @Override
    public File getHeadCritDir() {
        return Paths.getTreeTaggerPath().getParentFile();
    }

    @Override
    protected void annoInternal(File infile, File outfile) throws IOException, ProcessExecutor.ProcessException {

        runTaggerScript(makeScript(infile), outfile);


    }

    @Override
    protected WordInfo parseLine(String line) throws AnnotationException {
        throw new UnsupportedOperationException();

    }

    private String makeScript(File infile) {
        // The 32-bit parameter file is the default; on Mac OS X the 64-bit one is used.
        String rftBinary = "german-pc-32bit.par";
        if (SysUtils.isMacOSX()) {
            rftBinary = "german-pc-64bit.par";
        }

        // The language check runs on every call, so a non-German wrapper fails only when it
        // annotates.
        if (!getLan().equals(Language.GERMAN)) {
            throw new IllegalStateException("rfTagging works only in German");
        }

        String rftHome = Paths.getRFTaggerPath().getAbsolutePath();

        return rftHome + File.separator + "bin" + File.separator + "rft-annotate " + rftHome + File.separator + "lib" + File.separator + rftBinary + " " + infile.getAbsolutePath();

    }
}
