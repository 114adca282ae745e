/*
 * Prints one value per line to standard error. Most primitives are boxed and routed through the
 * Object overload, which prints the text null for a null value and toString otherwise.
 */
package iai.utils;

/**
 * 
 * Few handy development tools
 *
 */
public class DevelopUtils
{
	
	public static void say(boolean x)
	{
		say(new Boolean(x));
	}
	
	public static void say(char x)
	{
		System.err.println(x);
	}
	
	public static void say(double x)
	{
		say(new Double(x));
	}
	
	public static void say(float x)
	{
		say(new Float(x));
	}
	
	public static void say(int x)
	{
		say(new Integer(x));
	}
	
	public static void say(long x)
	{
		say(new Long(x));
	}

	public static void say(Object x)
	{
		say(x == null ? "null" : x.toString());
	}
	
	public static void say(String x)
	{
		System.err.println(x);
	}

}
