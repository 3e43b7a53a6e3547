package org.melrador.downloader.ui;

import android.view.animation.Animation;

public enum Animates$ValueType {
    ABSOLUTE(Animation.ABSOLUTE);

    public final int value;

    Animates$ValueType(int value) {
        this.value = value;
    }
}
