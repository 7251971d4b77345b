/*
 * Holds one SVG's play progress (current index, group or block index, zoom factor, fill-all flag
 * and a progress state constant) and is Serializable and Cloneable.
 */
package com.ixtafen.zaldelia.dot.art.model;

import java.io.Serializable;

/**
 * SVG数据
 */
public class SvgPlayData implements Serializable, Cloneable {

    private static final long serialVerisionUID = 1000L;

    public static final int PROGRESS_STATE_NO_PLAY = 1;
    /**
     * The three states are single bits (1, 2 and 4), so they never overlap.
     */
    public static final int PROGRESS_STATE_IS_PLAY = PROGRESS_STATE_NO_PLAY << 1;
    public static final int PROGRESS_STATE_IS_DONE = PROGRESS_STATE_NO_PLAY << 2;

    // 当前die索引
    public int[] lastIndex;
    // 在第几个组，或者第几块
    public int lastRawIndex = 0;

    // 当前die的放大倍数
    public float factory = -1;

    // 是否使用了一键全填
    public boolean isUseDoneAll = false;

    public int playProgressState = PROGRESS_STATE_NO_PLAY;

}
