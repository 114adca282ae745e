package standin.parallel;

import iai.globals.Language;
import iai.ui.UserSession;

import iccs.parallel.client.uiTranslationStructs.Translation;
import iccs.parallel.server.Server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the front end that hands texts to the parallel translation server, which is not
 * part of this code. It creates the server from the config (serverHostName, serverPort and
 * numbOfNodes), submits the UTF-8 text of the file args[2] for one session with the source
 * language args[0] and the target language args[1], waits until every chunk has come back
 * from the clients, prints the translation of each chunk in order and exits. The server hands
 * the chunks out only once all its clients have registered.
 */
public class TranslationCaller {

	public static void main(String[] args) throws Exception {
		String text = new String(Files.readAllBytes(Paths.get(args[2])), StandardCharsets.UTF_8);
		Server server = new Server();
		new Thread(server).start();
		UserSession session = new UserSession(1, "caller", Language.fromShortForm(args[0]),
				Language.fromShortForm(args[1]));
		String id = UUID.randomUUID().toString();
		session.setUniqueID(id);
		server.getDataProcess().processTranslation(text, session);
		Integer chunks = server.getDataProcess().getChunksPerUser().get(id);
		if (chunks == null) {
			System.err.println("The text could not be split into chunks");
			System.exit(1);
		}
		Map<Integer, Translation> done = server.getDataProcess().getSentTranslated().get(id);
		while (done.size() < chunks)
			Thread.sleep(100);
		for (int i = 0; i < chunks; i++)
			System.out.print("Chunk " + i + "\n" + done.get(i));
		System.exit(0);
	}
}
