/*
 * Contract to start and stop tracking and to read counters and elapsed time.
 */
package session;

import java.util.HashMap;

public interface SessionTracker {
    void start();
    void stop();
    HashMap getCounters();
    long getElapsedTime();
}
