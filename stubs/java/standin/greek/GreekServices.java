package standin.greek;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the two Greek web services the code calls, answering by request path on
 * 127.0.0.1 (the clients reach it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT):
 * <ul>
 * <li>the FBT tagger, a SOAP service (path ending in nlke_ie_soap.cgi): decodes the Base64
 * ISO-8859-7 tokeniser output of the request and answers it in an out_object element, each token
 * line followed by its lemma and tag, from the word list tools/FbtTagger/el.lex and suffix
 * rules;</li>
 * <li>the LTA parser, a CGI (path ending in parser.cgi): reads the tagged lines after "sentence="
 * and answers them bracketed into a clause and phrases by runs of tags.</li>
 * </ul>
 * Usage: GreekServices PORT (from stubs/); runs until the process is stopped.
 */
public class GreekServices {
	private static final Charset GREEK = Charset.forName("ISO-8859-7");
	private static final Locale EL = new Locale("el");
	private static final Pattern CASE = Pattern.compile("Nm|Ac|Ge|Da");
	private final Map<String, String[]> words = new HashMap<String, String[]>();
	private final HttpServer server;

	public GreekServices(int port) throws IOException {
		for (String line : Files.readAllLines(Paths.get("tools/FbtTagger/el.lex"), StandardCharsets.UTF_8)) {
			String[] fields = line.split("\t");
			if (fields.length == 3 && !line.startsWith("#"))
				words.put(fields[0], new String[] { fields[1], fields[2] });
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::answer);
	}

	public int start() {
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = new GreekServices(Integer.parseInt(args[0])).start();
		System.out.println("Greek services ready on port " + port);
	}

	private void answer(HttpExchange exchange) throws IOException {
		byte[] request = readAll(exchange.getRequestBody());
		String path = exchange.getRequestURI().getPath();
		byte[] reply;
		String type;
		try {
			if (path.endsWith("nlke_ie_soap.cgi")) {
				reply = tagger(request);
				type = "text/xml; charset=utf-8";
			} else if (path.endsWith("parser.cgi")) {
				reply = parse(new String(request, Charset.defaultCharset())).getBytes(Charset.defaultCharset());
				type = "text/plain";
			} else {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	private byte[] tagger(byte[] request) throws Exception {
		org.w3c.dom.Document soap = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(request));
		String encoded = soap.getElementsByTagName("c-gensym3").item(0).getTextContent();
		String tokens = new String(Base64.getMimeDecoder().decode(encoded.replaceAll("\\s", "")), GREEK);
		StringBuilder tagged = new StringBuilder();
		for (String line : tokens.split("\n")) {
			String[] fields = line.split("\t");
			// token lines are "n\offset TAB type TAB token"; sentence lines pass through
			if (fields.length == 3 && !fields[0].isEmpty()) {
				String[] analysis = analyse(fields[2], fields[1]);
				line = line + "\t" + analysis[0] + "\t" + analysis[1];
			}
			tagged.append(line).append('\n');
		}
		String out = Base64.getEncoder().encodeToString(tagged.toString().getBytes(GREEK));
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<SOAP-ENV:Body><namesp1:taggerResponse xmlns:namesp1=\"NLKE\">"
				+ "<out_object>" + out + "</out_object>"
				+ "</namesp1:taggerResponse></SOAP-ENV:Body></SOAP-ENV:Envelope>").getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * @return lemma and tag of a token of the given tokeniser type
	 */
	String[] analyse(String token, String type) {
		if (type.endsWith("PUNCT") || type.equals("PTERM_P"))
			return new String[] { token, "PUNCT" };
		if (type.equals("DIG"))
			return new String[] { token, "DIG" };
		String lower = token.toLowerCase(EL);
		if (words.containsKey(lower))
			return words.get(lower);
		String[][] suffixes = { { "ει", "ω", "VbMnIdPr03SgXxIpAvXx" }, { "ται", "μαι", "VbMnIdPr03SgXxIpPvXx" },
				{ "ος", "ος", "NoCmMaSgNm" }, { "ας", "ας", "NoCmMaSgNm" }, { "α", "α", "NoCmFeSgNm" },
				{ "η", "η", "NoCmFeSgNm" }, { "ο", "ο", "NoCmNeSgAc" }, { "ι", "ι", "NoCmNeSgNm" } };
		for (String[] rule : suffixes) {
			if (lower.endsWith(rule[0]))
				return new String[] { lower.substring(0, lower.length() - rule[0].length()) + rule[1], rule[2] };
		}
		return new String[] { lower, "AdXxBaXx" };
	}

	/**
	 * Brackets the tagged lines of each sentence: one clause, noun phrases over runs of
	 * articles, adjectives, pronouns and nouns (np_ and the case of the last noun), verb groups,
	 * adverb phrases, and a prepositional phrase around a preposition and its noun phrase.
	 */
	String parse(String request) {
		String text = request.startsWith("sentence=") ? request.substring("sentence=".length()) : request;
		StringBuilder out = new StringBuilder();
		List<String[]> sentence = new ArrayList<String[]>();
		for (String line : text.split("\n")) {
			String trimmed = line.trim();
			if (trimmed.startsWith("(SENT")) {
				sentence.clear();
			} else if (trimmed.startsWith(")SENT")) {
				out.append("\t(SENT\t<S>\n").append("SYN\t[cl\n");
				bracket(sentence, out);
				out.append("SYN\t/cl\n").append("\t)SENT\t</S>\n");
			} else if (trimmed.split("\t").length >= 5) {
				sentence.add(new String[] { trimmed, trimmed.split("\t")[4] });
			}
		}
		return out.toString();
	}

	private static String group(String tag) {
		if (tag.startsWith("At") || tag.startsWith("Aj") || tag.startsWith("No") || tag.startsWith("Pn")
				|| tag.equals("DIG"))
			return "np";
		if (tag.startsWith("Vb"))
			return "vg";
		if (tag.startsWith("Ad"))
			return "advp";
		if (tag.startsWith("As"))
			return "pp";
		return "";
	}

	private static void bracket(List<String[]> words, StringBuilder out) {
		int i = 0;
		while (i < words.size()) {
			String group = group(words.get(i)[1]);
			if (group.isEmpty()) {
				out.append(words.get(i++)[0]).append('\n');
				continue;
			}
			boolean pp = group.equals("pp");
			int start = i++;
			// a preposition takes the noun phrase after it
			String run = pp ? "np" : group;
			while (i < words.size() && group(words.get(i)[1]).equals(run))
				i++;
			String type = group;
			if (run.equals("np")) {
				Matcher grammaticalCase = CASE.matcher(words.get(i - 1)[1]);
				type = "np_" + (grammaticalCase.find(4) ? grammaticalCase.group().toLowerCase(EL) : "nm");
			}
			String outer = pp ? "pp" : type;
			out.append("SYN\t[").append(outer).append('\n');
			out.append(words.get(start)[0]).append('\n');
			if (pp && start + 1 < i)
				out.append("SYN\t[").append(type).append('\n');
			for (int j = start + 1; j < i; j++)
				out.append(words.get(j)[0]).append('\n');
			if (pp && start + 1 < i)
				out.append("SYN\t/").append(type).append('\n');
			out.append("SYN\t/").append(outer).append('\n');
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		return in.readAllBytes();
	}
}
