/*
 * Offers file helpers: re-encoding and copying files, creating uniquely named temporary
 * directories and files, opening charset-aware readers, writers and scanners, listing files
 * recursively, moving files and deleting trees. convertEncoding and getScanner are built on the
 * reader and writer factories below. getFilesRec and removeDir walk directory trees recursively.
 */
package iai.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Scanner;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

public class FileUtils
{
	public static void convertEncoding(File inFile, Charset inSet, File outFile, Charset outSet) throws IOException
	{
		BufferedReader reader = getBufferedReader(inFile, inSet);
		try
		{
			BufferedWriter writer = getBufferedWriter(outFile, outSet);
			try
			{
				String line = "";
				
				// Every line read gets newLine after it, so separators become the platform's. For
				// example, input "a\r\nb" with no final break comes out as "a", separator, "b",
				// separator.
				while ((line = reader.readLine()) != null)
				{
					writer.write(line);
					writer.newLine();
				}
			}
			finally
			{
				// The nested finally blocks mean the reader is still closed when opening or
				// writing the output fails.
				writer.close();
			}
		}
		finally
		{
			reader.close();
		}
		
	}

	public static void copy(File src, File dst) throws IOException
	{
	    FileChannel inChannel = new FileInputStream(src).getChannel();
	    FileChannel outChannel = null;
	    
	    try
	    {
	        // If dst cannot be opened, outChannel stays null and the finally block still closes
	        // the already opened input channel.
	        outChannel = new FileOutputStream(dst).getChannel();
	        inChannel.transferTo(0, inChannel.size(), outChannel);
	    }
	    catch (IOException e)
	    {
	        throw e;
	    }
	    finally
	    {
	        if (inChannel != null)
	            inChannel.close();
	        if (outChannel != null)
	            outChannel.close();
	    }
	}
	
	public static File copyFileToFolder(File fileToCopy, File destFolder) throws IOException
	{
		// The copy keeps the source's name, and FileOutputStream truncates any same-named file
		// already in destFolder.
		File output = new File(destFolder, fileToCopy.getName());
		copy(fileToCopy, output);
		return output;
	}
	
	public static File createRandomTmpDir() throws IOException
	{
		File tmpDir = new File(new File(System.getProperty("java.io.tmpdir")), UUID.randomUUID().toString());
		// A leftover directory with the same UUID name is deleted recursively before mkdir. Unlike
		// createRandomTmpFile, the directory is not marked for deletion on exit.
		if (tmpDir.exists())
			removeDir(tmpDir);
	
		if (tmpDir.mkdir())
			return tmpDir;
		else
			throw new IOException("Generating tmp dir " + tmpDir + " failed");
	}
	
	public static File createRandomTmpFile() throws IOException
	{
		return createRandomTmpFile(".txt");
	}
	
	/**
	 * The returned {@link File} is marked "to be deleted when jvm exits"
	 * @param suffix The suffix of the temp file name
	 * @return The applicable file
	 * @throws IOException
	 */
	public static File createRandomTmpFile(String suffix) throws IOException
	{
		UUID fileName = UUID.randomUUID();
		// The UUID is only the prefix; createTempFile appends its own random characters before the
		// suffix, in the default temp directory.
		File temp = File.createTempFile(fileName.toString(), suffix);
		temp.deleteOnExit();
		return temp;
	}
	
	public static BufferedReader getBufferedReader(File file, Charset fileEncoding) throws FileNotFoundException
	{
		return new BufferedReader(new InputStreamReader(new FileInputStream(file), fileEncoding));
	}
	
	public static BufferedWriter getBufferedWriter(File file, Charset fileEncoding) throws FileNotFoundException
	{
		return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), fileEncoding));
	}

	/**
	 * Returns all files recursively. Ignores directories
	 * 
	 * @param inputDir
	 * @return A sorted set for consistency reasons
	 */
	public static SortedSet<File> getFilesRec(File inputDir)
	{
		// TreeSet orders files by File's natural pathname ordering, so repeated listings of the
		// same tree come back in the same order.
		SortedSet<File> output = new TreeSet<File>();
		getFilesRecHelper(inputDir, output);
		return output;
	}
	
	public static Scanner getScanner(File file, Charset set) throws FileNotFoundException
	{
		return new Scanner(FileUtils.getBufferedReader(file, set));
	}
	
	public static boolean moveFile(File src, String dst)
	{
		File temp = new File(dst);
		// An existing target is deleted first because renameTo onto an existing file is
		// platform-dependent. The delete result is ignored, and only renameTo's result is
		// returned.
		if (temp.exists())
			temp.delete();
		return src.renameTo(temp);
	}

	/**
	 * Recursive deletion
	 * 
	 * @param dir
	 * @throws FileNotFoundException An exception is thrown whenever a file
	 *             cannot be deleted.
	 */
	public static void removeDir(File dir) throws FileNotFoundException
	{
		// Children go first because File.delete removes only empty directories. The first failure
		// throws and leaves the remaining entries in place.
		if (dir.isDirectory())
			for (File c : dir.listFiles())
				removeDir(c);
		if (!dir.delete())
			throw new FileNotFoundException("Failed to delete file: " + dir);
	}

	private static void getFilesRecHelper(File root, Collection<File> output)
	{
		// root must be a directory; subdirectories are descended into and only non-directory
		// entries reach output.
		for (File f : root.listFiles())
			if (f.isDirectory())
				getFilesRecHelper(f, output);
			else
				output.add(f);
	}

	private FileUtils()
	{
	}
}
