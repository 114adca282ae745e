package iai.utils;

/**
 * Provides functionality for easily timing a piece of code. Make sure to start it in advance and
 * stop it when done. The time is then kept for later reference.
 *
 */
public class Stopwatch {
  private static enum State {
    STARTED, STOPPED;
  }

  /**
   * Time accumulates across start/stop pairs until reset clears it.
   */
  private State currentState = State.STOPPED;
  private long start = 0;
  private long time = 0;
  private final String prefix;

  public Stopwatch(String prefix) {
    this.prefix = prefix;
  }

  public String getReportString() {
    return prefix + " " + getTimeString();
  }

  public long getTime() {
    // While running, the current elapsed time is included without stopping the watch.
    if (currentState == State.STARTED) {
      return getTimeForNow();
    }
    return time;
  }

  public void report() {
    System.err.println(getReportString());
  }

  public void reset() {
    currentState = State.STOPPED;
    start = 0;
    time = 0;
  }

  /**
   * Calling start twice throws, and so does calling stop without start.
   */
  public void start() {
    if (currentState != State.STOPPED) {
      throw new IllegalStateException("stop watch is started already");
    }
    currentState = State.STARTED;
    start = System.currentTimeMillis();
  }

  public void stop() {
    if (currentState != State.STARTED) {
      throw new IllegalStateException("stop watch must be started to be stopped");
    }
    currentState = State.STOPPED;
    updateTime();
  }

  private long getTimeForNow() {
    return time + (System.currentTimeMillis() - start);
  }

  private String getTimeString() {
    long milliseconds = getTime();
    // Whole minutes plus fractional remaining seconds. For example, 125500 ms gives "2 min. 5.5
    // sec.".
    return (milliseconds / 1000 / 60) + " min. " + ((milliseconds / 1000.0) % 60.0) + " sec.";
  }

  private void updateTime() {
    time = getTimeForNow();
  }
}
