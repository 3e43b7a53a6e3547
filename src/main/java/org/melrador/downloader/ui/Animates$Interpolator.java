package org.melrador.downloader.ui;

/**
 * The interpolators AppUtils.startTranslateAnimation maps by position: linear, overshoot,
 * accelerate, decelerate, accelerate-decelerate, anticipate, anticipate-overshoot, bounce, cycle.
 */
public enum Animates$Interpolator {
    linear, overshoot, accelerate, decelerate, accelerate_decelerate, anticipate, anticipate_overshoot, bounce, cycle
}
