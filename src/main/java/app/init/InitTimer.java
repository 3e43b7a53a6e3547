package app.init;

/**
 * ConfigSuccessTask copies initTime into SdkInitializer.initStartTime before starting SDK init.
 */
public class InitTimer {
    /**
     * initTime：记录 init 开始时间
     */
    public static long initTime;
}
