/*
 * Style values parsed by parseToastStyle; a null field means the JSON lacked that key, so
 * handleIntent keeps the ToastData default.
 */
package app.push.toast;

public class ToastStyle {
    public int[] bgColors;
    public Integer titleColor;
    public Integer bodyColor;
    public Float titleSize;
    public Float bodySize;
    public Integer gravity;
    public Integer xOffset;
    public Integer yOffset;
    public Float alpha;
}
