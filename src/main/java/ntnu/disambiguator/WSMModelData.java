/*
 * Loads the model for one source-lemma index. It reads a sparse prototype matrix from a gzipped
 * Matrix Market file under the matrices directory and a label map from the labels directory. Both
 * file names are built from the same base and zero-padded index.
 */
package ntnu.disambiguator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import no.uib.cipr.matrix.io.MatrixVectorReader;
import no.uib.cipr.matrix.sparse.CompRowMatrix;

public class WSMModelData {
	public CompRowMatrix prototypeMatrix;
	public WSMLabelMap labelMap;
	
	public WSMModelData (int modelIndex, String modelPath, String fileNameBase) throws FileNotFoundException, IOException {
		
		File modelFile = getModelFile(modelIndex, modelPath, fileNameBase);
		prototypeMatrix = readModelFile(modelFile);

		File labelFile = getLabelFile(modelIndex, modelPath, fileNameBase);
		labelMap = new WSMLabelMap(labelFile);
	
	}

	public File getModelFile(Integer modelIndex, String modelPath,
			String fileNameBase) {
		// With base sum and index 42 this gives <modelPath>/matrices/sum-000000042.mtx.gz, and the
		// label file uses the same index under labels.
		return new File( WSMScorer.combinePaths ( modelPath, "matrices" , String.format("%s-%09d.mtx.gz", fileNameBase, modelIndex) ) );
	}

	public CompRowMatrix readModelFile(File modelFile) throws FileNotFoundException,
			IOException {
		FileInputStream in = new FileInputStream( modelFile );
		MatrixVectorReader reader = null;
		try {
			reader = new MatrixVectorReader( new InputStreamReader( new GZIPInputStream( in ) ) );
			CompRowMatrix model = new CompRowMatrix ( reader );
			return model;
		} finally {
			// Closing the reader closes the whole wrapped stream chain; if building the gzip
			// stream failed, only the raw stream exists and is closed directly.
			if (reader != null) {
				reader.close();
			} else {
				in.close();
			}
		}

	}

	public File getLabelFile(Integer modelIndex, String modelPath,
			String fileNameBase) {
		return new File( WSMScorer.combinePaths ( modelPath, "labels" , String.format("%s-%09d.label", fileNameBase, modelIndex) ) );
	}

}
