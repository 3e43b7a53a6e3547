package org.melrador.downloader.ui;

import android.view.animation.Animation;

public enum Animates$RepeatMode {
    INFINITE(Animation.INFINITE);

    public final int value;

    Animates$RepeatMode(int value) {
        this.value = value;
    }
}
