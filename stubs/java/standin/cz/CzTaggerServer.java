package standin.cz;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the Czech tagger web service that CzTagger posts to
 * (http://nlp.fi.muni.cz/projekty/rule_ind/index.cgi), reached as an HTTP proxy on 127.0.0.1
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT). It takes the form field "input" (ISO-8859-2),
 * splits the text into sentences after ". ! ?" and into tokens, tags each token from a small word
 * list and suffix rules with tags in the ajka style (k1gMnSc1), and answers an HTML page, in
 * ISO-8859-2, whose {@code <pre>} block holds "token TAB lemma TAB tag" lines, {@code &lt;s&gt;}
 * and {@code &lt;/s&gt;} around each sentence and {@code &lt;g/&gt;} before a token written
 * without a space. Usage: CzTaggerServer PORT (runs until the process is stopped).
 */
public class CzTaggerServer {

	private static final Charset CHARSET = Charset.forName("ISO-8859-2");

	private static final Map<String, String[]> WORDS = new HashMap<String, String[]>();

	static {
		String[] list = { "pes pes k1gMnSc1", "psa pes k1gMnSc4", "kočka kočka k1gFnSc1",
				"kočku kočka k1gFnSc4", "muž muž k1gMnSc1", "kniha kniha k1gFnSc1", "knihu kniha k1gFnSc4",
				"svět svět k1gInSc1", "světe svět k1gInSc5", "štěká štěkat k5eAaImIp3nS",
				"spí spát k5eAaImIp3nS", "čte číst k5eAaImIp3nS", "vidí vidět k5eAaImIp3nS",
				"je být k5eAaImIp3nS", "dnes dnes k6eAd1", "velmi velmi k6eAd1", "velký velký k2eAgMnSc1d1",
				"malá malý k2eAgFnSc1d1", "a a k8xC", "ale ale k8xC", "protože protože k8xS", "v v k7c6",
				"na na k7c4", "s s k7c7", "ahoj ahoj k0", "ten ten k3xDgMnSc1", "ta ten k3xDgFnSc1" };
		for (String entry : list) {
			String[] fields = entry.split(" ");
			WORDS.put(fields[0], new String[] { fields[1], fields[2] });
		}
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
		System.out.println("Czech tagger service ready on 127.0.0.1:" + args[0]);
	}

	/**
	 * Starts the service on 127.0.0.1 and the given port (0: a free one).
	 */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/projekty/rule_ind/index.cgi", CzTaggerServer::answer);
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange) throws IOException {
		String text = "";
		for (String field : new String(readAll(exchange.getRequestBody()), "US-ASCII").split("&")) {
			if (field.startsWith("input=")) {
				text = URLDecoder.decode(field.substring(6), "ISO-8859-2");
			}
		}
		byte[] page = ("<html><head><title>rule_ind</title></head><body>\n<pre>\n" + tag(text)
				+ "</pre>\n</body></html>\n").getBytes(CHARSET);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=ISO-8859-2");
		exchange.sendResponseHeaders(200, page.length);
		OutputStream out = exchange.getResponseBody();
		out.write(page);
		out.close();
	}

	private static String tag(String text) {
		StringBuilder out = new StringBuilder();
		boolean open = false;
		Matcher m = Pattern.compile("[\\p{L}\\p{N}]+|[^\\s\\p{L}\\p{N}]").matcher(text);
		int end = 0;
		while (m.find()) {
			String token = m.group();
			if (!open) {
				out.append("&lt;s&gt;\n");
				open = true;
			} else if (m.start() == end) {
				out.append("&lt;g/&gt;\n");
			}
			end = m.end();
			String[] known = WORDS.get(token.toLowerCase());
			String lemma = known != null ? known[0] : token.toLowerCase();
			out.append(token).append('\t').append(lemma).append('\t')
					.append(known != null ? known[1] : guess(token)).append('\n');
			if (token.matches("[.!?]")) {
				out.append("&lt;/s&gt;\n");
				open = false;
			}
		}
		if (open) {
			out.append("&lt;/s&gt;\n");
		}
		return out.toString();
	}

	/** The tag of a word missing from the list. */
	private static String guess(String token) {
		if (token.matches("[.!?]")) {
			return "kIx.";
		} else if (token.matches("\\p{N}+")) {
			return "k4";
		} else if (!token.matches(".*\\p{L}.*")) {
			return "kIx" + token;
		} else if (token.matches(".*(ovat|it|at|et|ět)")) {
			return "k5eAaImF";
		} else if (token.matches(".*[ýáéí]")) {
			return "k2eAgInSc1d1";
		} else if (token.endsWith("a")) {
			return "k1gFnSc1";
		}
		return "k1gInSc1";
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}
}
