// Stand-in for an Adjoe SDK internal (io.adjoe.sdk.d1, a minified name), which no registry serves: the user's fraud status, stored as an int.
package io.adjoe.sdk;

public enum d1 {
    NONE(0),
    FRAUD(1);

    private final int value;

    d1(int value) {
        this.value = value;
    }

    public int a() {
        return value;
    }

    /** The status stored as value; NONE for any other value. */
    public static d1 a(int value) {
        return value == FRAUD.value ? FRAUD : NONE;
    }
}
