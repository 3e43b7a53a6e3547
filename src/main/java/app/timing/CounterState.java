package app.timing;

/**
 * Tick counter state used to pace app lifetime reports.
 */
public class CounterState {
    public long counter;
    public boolean skipFirstTime;

    private CounterState() {
        this.counter = 0L;
        // Starts true so the first tick reports immediately; the counter then counts toward 30.
        this.skipFirstTime = true;
    }

    public static final class CounterStateHolder {
        public static final CounterState instance = new CounterState();
    }
}
