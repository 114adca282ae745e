package iai.utils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * 
 * A collection of utilities that are intended to support the usage of the Java
 * build-in logger.
 * 
 */
public class LogUtils {

	public static boolean debugEnabled(Logger log, Level lev) {
		Logger nextLog = log;
		while (nextLog != null) {
			// The effective level of the starting logger gates the record; the handlers of every
			// logger on the walk are checked.
			if (log.isLoggable(lev)) {
				// A record needs both the logger level and a handler level at or below lev.
				Handler[] targets = nextLog.getHandlers();
				if (targets != null)
					for (Handler next : targets)
						if (next.getLevel().intValue() <= lev.intValue())
							return true;
			}
			// This logger's handlers still count, but its parents never receive its records.
			if (nextLog.getUseParentHandlers() == false)
				break;
			nextLog = nextLog.getParent();
		}
		return false;
	}

	public static String getStackTrace(Throwable aThrowable) {

		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		aThrowable.printStackTrace(printWriter);
		return result.toString();
	}

	/**
	 * Same as {@link #setUpGlobalLogger(Level, File, Charset)} without a
	 * {@link FileHandler}.
	 */
	public static void setUpGlobalLogger(Level level) throws SecurityException,
			IOException {
		setUpGlobalLogger(level, null, null);
	}

	/**
	 * 
	 * Global logger is prepared with {@link FileHandler} that logs only plain
	 * text messages.
	 * 
	 * @param level
	 *            log level
	 * @param output
	 *            Location of the file, if null, no {@link FileHandler} will be
	 *            added to the topmost logger
	 * @param outenc
	 *            Document encoding, if null platform default is chosen
	 * @throws SecurityException
	 * @throws IOException
	 *             In case output is given, overwrites existing ones
	 */
	public static void setUpGlobalLogger(Level level, File output,
			Charset outenc) throws SecurityException, IOException {

		Logger top = Logger.getLogger("");
		// Removes the existing handlers, including the default console one, so messages are not
		// printed twice.
		for (Handler next : top.getHandlers())
			top.removeHandler(next);

		ConsoleHandler ch = new ConsoleHandler();
		ch.setLevel(level);
		top.addHandler(ch);
		// Root and handler levels are both set, because a record must pass both.
		top.setLevel(level);

		if (output != null) {
			// The path is used as a FileHandler pattern, so '%' sequences in it are expanded. An
			// existing file is overwritten.
			FileHandler fh = new FileHandler(output.getAbsolutePath());
			fh.setLevel(level);
			if (outenc != null)
				fh.setEncoding(outenc.toString());
			// Replaces FileHandler's default XML formatter to get plain text.
			fh.setFormatter(new SimpleFormatter());
			top.addHandler(fh);
		}
	}

	private LogUtils() {
	}

}
