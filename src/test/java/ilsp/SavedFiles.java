package ilsp;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the content of files under the home that the programs rewrite, and
 * puts it back: a file that was not there is removed again.
 */
public class SavedFiles {
	private final Map<File, byte[]> saved = new LinkedHashMap<File, byte[]>();

	public SavedFiles(String... paths) throws IOException {
		for (String path : paths) {
			File file = new File(path);
			saved.put(file, file.exists() ? Files.readAllBytes(file.toPath()) : null);
		}
	}

	public void restore() throws IOException {
		for (Map.Entry<File, byte[]> entry : saved.entrySet()) {
			if (entry.getValue() == null)
				entry.getKey().delete();
			else
				Files.write(entry.getKey().toPath(), entry.getValue());
		}
	}
}
