package iai.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * This class encapsulates execution of a process. Basically this executes a process with the
 * system's default shell. The convenience here is that the caller can specify output files to be
 * opened and closed automatically. The output of the process is read by pump threads while the
 * process runs.
 *
 */
public class ProcessExecutor {
  /**
   * This is the exception thrown if the external process returns a non-zero value.
   */
  public static class ProcessException extends Exception {
    private static final long serialVersionUID = 8213987279965146252L;

    private ProcessException(String message) {
      super(message);
    }
  }

  /**
   * Copies one process stream into a writer until end of stream. It runs on its own thread so that
   * stdout and stderr are both drained while the child runs, and neither pipe can fill and stall
   * it.
   */
  private static class StreamReaderThread extends Thread {
    private final Writer mOut;
    private final InputStreamReader mIn;

    private StreamReaderThread(InputStream in, Writer out, Charset charset)
        throws UnsupportedEncodingException {
      mOut = out;
      mIn = new InputStreamReader(in, charset);
    }

    @Override
    public void run() {
      try {
        int ch;
        // read() returns -1 only once the process side of the stream is closed, so the loop lasts
        // as long as the child keeps the stream open.
        while (-1 != (ch = mIn.read())) {
          mOut.append((char) ch);
        }
        return;
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    /**
     * For file writers this flushes and releases the file. Closing a StringWriter has no effect,
     * so getOutput and getErrorOutput still work afterwards.
     */
    private void close() throws IOException {
      mOut.close();
    }
  }

  private final Writer out;
  private final Writer err;
  private final String call;
  private final Charset processCharset;
  private final ProcessBuilder builder;

  /**
   * Instantiates an external process command to be executed with the default shell of the system.
   *
   * @param call the command to run
   * @param processCharset the charset that should be used to read output from the process
   */
  public ProcessExecutor(String call, Charset processCharset) {
    // Both streams are kept in memory, so both getOutput and getErrorOutput are usable after
    // execute.
    this(call, processCharset, new StringWriter(), new StringWriter());
  }

  /**
   * Instantiates an external process command to be executed with the default shell of the system.
   * This constructor opens up the given file for receiving the output to stdout. Error output is
   * maintained in a string (for later reference).
   *
   * @param call the command to run
   * @param processCharset the charset that should be used to read output from the process
   * @param out the file to write the output to
   * @param outEncoding the encoding that should be used to write to the output file
   * @throws FileNotFoundException
   */
  public ProcessExecutor(String call, Charset processCharset, File out, Charset outEncoding)
      throws FileNotFoundException {
    // Stderr stays in memory so that a non-zero exit can report it in the ProcessException
    // message.
    this(call, processCharset, FileUtils.getBufferedWriter(out, outEncoding), new StringWriter());
  }

  /**
   * Instantiates an external process command to be executed with the default shell of the system.
   * This constructor opens up individual files for writing stdout and stderr to.
   *
   * @param call the command to run
   * @param processCharset the charset that should be used to read output from the process
   * @param out the file to write the standard output to
   * @param err the file to write the error output to
   * @param outEncoding the encoding that should be used to write to the output file
   * @throws FileNotFoundException
   */
  public ProcessExecutor(String call, Charset processCharset, File out, File err, Charset outEncoding)
      throws FileNotFoundException {
    this(call, processCharset, FileUtils.getBufferedWriter(out, outEncoding), err, outEncoding);
  }

  private ProcessExecutor(String call, Charset processCharset, Writer out, File err,
      Charset outEncoding) throws FileNotFoundException {
    this(call, processCharset, out, openOrClose(out, err, outEncoding));
  }

  private static Writer openOrClose(Writer opened, File file, Charset encoding)
      throws FileNotFoundException {
    try {
      return FileUtils.getBufferedWriter(file, encoding);
    } catch (FileNotFoundException e) {
      try {
        opened.close();
      } catch (IOException ignored) {
        // the original exception is the one reported
      }
      throw e;
    }
  }

  /**
   * Initialises an external call.
   *
   * @param call the string to be executed in a default shell of the system.
   * @param processCharset the charset that should be used to read output from the process
   * @param out the output writer
   * @param err the error output writer
   */
  private ProcessExecutor(String call, Charset processCharset, Writer out, Writer err) {
    this.out = out;
    this.err = err;
    // call must be assigned before the builder line below, because getCmd reads it.
    this.call = call;
    this.processCharset = processCharset;
    // The builder is created once here, so environment changes made through setEnv apply to every
    // later execute.
    builder = new ProcessBuilder(getCmd());
  }

  /**
   * Executes the shell call in {@link #call}. If the executed process returns a non-zero value,
   * an exception is thrown. If possible, the error output is reported in this exception (currently
   * this is possible if no error output file is provided through the constructor).
   * 
   * @throws IOException
   * @throws ProcessException
   */
  public void execute() throws IOException, ProcessException {
    Process proc = builder.start();

    StreamReaderThread outThread =
        new StreamReaderThread(proc.getInputStream(), out, processCharset);
    StreamReaderThread errThread =
        new StreamReaderThread(proc.getErrorStream(), err, processCharset);

    // Both pumps start before waitFor, so output is consumed while the process runs.
    outThread.start();
    errThread.start();
    try {
      int result = proc.waitFor();
      // Process exit does not mean the pumps have read everything. Joining ensures the writers
      // hold the complete output before it is inspected or put into the exception.
      outThread.join();
      errThread.join();

      if (result != 0) {
        // Stderr text is appended only when it was captured in a StringWriter.
        throw new ProcessException("Process " + call
            + " did not execute normally! "
            + ((err instanceof StringWriter) ? "\n" + getErrorOutput() : ""));
      }
    } catch (InterruptedException e) {
      proc.destroy();
      Thread.currentThread().interrupt();
      InterruptedIOException ex = new InterruptedIOException("Process " + call + " was interrupted");
      ex.initCause(e);
      throw ex;
    } finally {
      // Runs on every path, including a non-zero exit, so output files are flushed and closed.
      outThread.close();
      errThread.close();
    }
  }

  /**
   * Provides access to the output that the process has streamed to standard error, but only if no
   * error output file has been provided at construction.
   * 
   * @see {@link #execute()}
   * @see {@link #ProcessExecutor(String, Charset)}
   * @return the output streamed to standard error
   * @throws IllegalStateException if an error output file has been provided at construction.
   */
  public String getErrorOutput() throws IllegalStateException {
    if (err instanceof StringWriter) {
      return ((StringWriter) err).toString();
    }
    throw new IllegalStateException(
        "This method can only be called if no error output file has been given");
  }

  /**
   * Provides access to the output that the process has streamed to standard out, but only if no
   * output file has been provided at construction.
   * 
   * @see {@link #execute()}
   * @see {@link #ProcessExecutor(String, Charset)}
   * @return the output streamed to standard out
   * @throws IllegalStateException if an output file has been provided at construction.
   */
  public String getOutput() throws IllegalStateException {
    if (out instanceof StringWriter) {
      return ((StringWriter) out).toString();
    }
    throw new IllegalStateException(
        "This method can only be called if no output file has been given");
  }

  /**
   * Takes effect only for processes started after the call. It adds to the environment inherited
   * from this JVM.
   */
  public void setEnv(String key, String value) {
    builder.environment().put(key, value);
  }

  /**
   * The whole call is passed to the shell as one argument, so the shell interprets quoting, pipes
   * and redirection.
   */
  private String[] getCmd() {
    if (SysUtils.isWindows()) {
      return new String[] {"cmd.exe", "/c", call};
    } else {
      return new String[] {"sh", "-c", call};
    }
  }
}
