/*
 * The four arrow placements that BubbleView uses to offset and draw its bubble.
 */
package com.selnolix.qiniu.dimension;

/**
 * 气泡弹出的箭头的位置
 */
public enum ArrowPosition {
    SHOW_LEFT_DOWN, SHOW_LEFT_UP, SHOW_RIGHT_DOWN, SHOW_RIGHT_UP
}
