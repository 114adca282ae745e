/*
 * Reads os.name once, when the class loads; if the property is missing it becomes "", so both
 * checks return false.
 */
package iai.utils;

public class SysUtils {

	private static final String OS_NAME = System.getProperty("os.name", "");

	public static boolean isWindows() {
		return OS_NAME.startsWith("Windows");
	}

	public static boolean isMacOSX() {
		return OS_NAME.startsWith("Mac");
	}

}
