/*
 * Measures elapsed wall-clock milliseconds minus paused spans. start records the start time and
 * clears pause state, pause stamps the pause moment, resume adds the time since that stamp to
 * pausedTotal, and stop returns elapsed time less pausedTotal.
 */
package app.timing;

/**
 * CountUpTimer calculates the elapsed time.
 */
public class CountUpTimer {
    public long startTime = 0L;
    public long pauseTime = 0L;
    public long pausedTotal = 0L;

    /**
     * Calculates the elapsed time.
     */
    public long stop() {
        long diff = System.currentTimeMillis() - startTime;
        Logger.logInfoWithTag("CountUpTimeUtil", String.format("stop (%d - %d) = %d, ", diff, pausedTotal, diff - pausedTotal));
        // Example: start at 1000, pause at 3000, resume at 5000 and stop at 9000 gives 8000 - 2000
        // = 6000. A pause with no later resume is not subtracted.
        return diff - pausedTotal;
    }

    /**
     * Stores the current timestamp
     */
    public void pause() {
        pauseTime = System.currentTimeMillis();
        Logger.logInfoWithTag("CountUpTimeUtil", String.format("pause %d", pauseTime));
    }

    /**
     * Resumes the timer.
     */
    public long resume() {
        // Zero means no pause is pending, so a resume without a prior pause adds nothing and
        // returns 0.
        if (pauseTime == 0L) {
            return 0L;
        }

        long currentTime = System.currentTimeMillis();
        long diff = currentTime - pauseTime;
        pausedTotal += diff;
        Logger.logInfoWithTag("CountUpTimeUtil", String.format("resume (%d-%d) = %d", currentTime, pauseTime, diff));

        pauseTime = 0L;
        return diff;
    }

    /**
     * Resets the timestamp.
     */
    public void start() {
        pauseTime = 0L;
        pausedTotal = 0L;
        startTime = System.currentTimeMillis();
        Logger.logInfoWithTag("CountUpTimeUtil", String.format("start %d", startTime));
    }
}
