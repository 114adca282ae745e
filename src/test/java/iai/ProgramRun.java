package iai;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs a program from its main method in a JVM of its own, started in the
 * working directory (the stand-in home) as the README starts it, and keeps
 * its exit code and output.
 */
public class ProgramRun {
	public final int exitCode;
	public final String out;
	public final String err;

	private ProgramRun(int exitCode, String out, String err) {
		this.exitCode = exitCode;
		this.out = out;
		this.err = err;
	}

	/**
	 * @param input standard input of the program, or null for none
	 * @param jvmOptions system properties and the like, before the class name
	 */
	public static ProgramRun run(String input, List<String> jvmOptions, String mainClass,
			String... args) throws IOException, InterruptedException {
		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.add("-Dsqlite4java.library.path=" + System.getProperty("sqlite4java.library.path"));
		// the output is read as UTF-8, whatever the locale
		command.add("-Dsun.stdout.encoding=UTF-8");
		command.add("-Dsun.stderr.encoding=UTF-8");
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.addAll(jvmOptions);
		command.add(mainClass);
		command.addAll(Arrays.asList(args));
		File out = File.createTempFile("program", ".out");
		File err = File.createTempFile("program", ".err");
		ProcessBuilder builder = new ProcessBuilder(command).redirectOutput(out).redirectError(err);
		if (input == null) {
			builder.redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")));
		}
		Process process = builder.start();
		if (input != null) {
			process.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
		}
		process.getOutputStream().close();
		if (!process.waitFor(5, TimeUnit.MINUTES)) {
			process.destroyForcibly();
			throw new IOException("timed out: " + command);
		}
		ProgramRun run = new ProgramRun(process.exitValue(), read(out), read(err));
		out.delete();
		err.delete();
		return run;
	}

	public static ProgramRun run(String mainClass, String... args) throws IOException,
			InterruptedException {
		return run(null, new ArrayList<String>(), mainClass, args);
	}

	/**
	 * Writes a text into a new temporary file.
	 */
	public static File textFile(String text, Charset charset) throws IOException {
		File file = File.createTempFile("input", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), text.getBytes(charset));
		return file;
	}

	/**
	 * @return the text of a UTF-8 file
	 */
	public static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
