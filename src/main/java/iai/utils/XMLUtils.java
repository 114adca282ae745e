package iai.utils;

public class XMLUtils {

	/**
	 * Escapes a text for use inside a double-quoted XML attribute or as
	 * element content.
	 * 
	 * @return the escaped text, or "" for null
	 */
	public static String maskXML(String s) {
		if (s == null)
			return "";
		return s.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

}
