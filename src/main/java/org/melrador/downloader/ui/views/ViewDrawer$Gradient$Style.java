package org.melrador.downloader.ui.views;

/**
 * 渐变方式
 */
public enum ViewDrawer$Gradient$Style {
    /**
     * Each constant names the start side or corner, then the end one.
     */
    L_R,  //左->右
    T_B,  //上->下
    LT_RB,  //左上->右下
    LB_RT,  //左下->右上
}
