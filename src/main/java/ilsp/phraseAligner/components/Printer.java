package ilsp.phraseAligner.components;

/** 
 * The Printer class used to print messages or warnings during the 
 * phrase aligner's experimental analyses.
 * 
 */

public class Printer {

  /**
   * These flags are static, so they apply to every caller in the JVM. Detailed debug starts off
   * and the others start on.
   */
  private static boolean detailedDebugMode = false;
  private static boolean debugMode = true;
  private static boolean printMode = true;
  private static boolean infoMode = true;
  
  /**
   * This has the same effect as setPrint(false).
   */
  public static void disablePrintMode() {
    printMode = false;
  }
  /**
   * Enable/Disable detailed debug information for current analysis.
   * 
   * @param state
   */
  public static void setDetailedDebugging(boolean state) {
    detailedDebugMode = state;
  }
  
  /**
   * Enable/Disable debug information for current analysis.
   * 
   * @param state
   */
  public static void setDebugging(boolean state) {
    debugMode = state;
  }
  
  /**
   * Enable/Disable print information for current analysis.
   * 
   * @param state
   */
  public static void setPrint(boolean state) {
    printMode = state;
  }
  
  /**
   * Enable/Disable info information for current analysis.
   * 
   * @param state
   */
  public static void setInfo(boolean state) {
    infoMode = state;
  }
  
  /**
   * Print detailed debug information for current analysis.
   * 
   * @param string
   */
  public static void detailedDebug(String string){
    // Output needs both detailed debug mode and print mode.
    if (detailedDebugMode && printMode)
      System.out.print(string);
  }
  
  /**
   * Print debug information for current analysis.
   * 
   * @param string
   */
  public static void debug(String string){
    // Output needs both debug mode and print mode.
    if (debugMode && printMode)
      System.out.print(string);
  }
  
  /**
   * Print request information for current analysis
   * 
   * @param string
   */
  public static void print(String string){
    if (printMode)
      System.out.print(string);
  }
  
  /**
   * Print information for system encounters during analysis.
   * 
   * @param string
   */
  public static void info(String string){
    // Info output ignores printMode, so disablePrintMode does not silence it.
    if (infoMode)
      System.out.print(string);
  }
}
