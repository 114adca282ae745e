package ilsp.phraseAligner.global;

import ilsp.ioTools.FileIO;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Methods manipulating files.
 *
 */
public class FileMethods {


	/**
	 * Reads a file.
	 * Checks first to see if the file actually exists.
	 * @param filepath: the filepath 
	 * @param encode: the encode of the file
	 * @return the lines of the read file
	 */
	public static ArrayList<String> readFile(String filepath, String encode) {
		
		File f = new File(filepath);
		if (!f.exists()) {
			System.out.print("\nFile: " + filepath + " does not exist.\n"
					+ "Program will exit.");
			// A missing file ends the whole JVM with a non-zero exit status, so this method never returns
			// to the caller in that case.
			System.exit(1);
		}
		return FileIO.readFile(filepath, encode);
	}
	
	/**
	 * Creates a new file and writes the corresponding string into the specified file path.
	 * @param filepath: the filepath
	 * @param string: the string that will be commited in the file
	 */
	public static void saveToFile(String filepath, String string) {
		
		File f = new File(filepath);
		// Parent directories are created only when the file itself does not exist yet.
		if (!f.exists()) {
			File parentFile = f.getParentFile();
			
			// make sure the containing directories exist
			if (parentFile != null && !parentFile.exists()) {
				parentFile.mkdirs();
			}
		}
		
		try {
			// If the file already exists, createNewFile returns false and no error is raised.
			f.createNewFile();
		} catch (IOException e) {
			System.out.print("\nERROR: Failed to write at file: " + filepath
					+ "\nSystem will exit.");
			System.exit(0);
		}

		FileIO.writeFile(f, string, "UTF-8");
		
	}
}
