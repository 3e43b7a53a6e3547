package ui.layout;

public class AspectViewHolder extends b.w.a.a_2 {
    public Callback callback;
    public int index = 0;

    public static interface Callback {
    }
}
