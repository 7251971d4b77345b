/*
 * Builds count arrays from a RunSource's marked indices, with lengths derived from maxIndex(), the
 * largest valueAt over the source's entries. The three builders are independent: each rescans the
 * source through isMarked, and buildMapping also uses countRun to step over a whole marked run at
 * once.
 */
package com.ixtafen.nativead;

/**
 * 索引映射构建器：根据 RunSource 中各下标是否被标记，构建与"已标记数量"相关的映射数组。
 * <p>
 * 约定：
 * - maxIndex() 为 source 中 valueAt 的最大值，source 为空时为 -1。
 * - maxIndex() 为 -1 时，各构建方法均返回共享数组 {0}。
 */
class IndexMapper {
    private RunSource source;


    interface RunSource {
        int size();

        int valueAt(int i);

        boolean isMarked(int i);
    }

    IndexMapper(RunSource source) {
        this.source = source;
    }

    /**
     * 逐位映射：长度为 maxIndex() + 1。
     * - 未标记的下标写入此前已标记的数量。
     * - 连续被标记的一段先整体累加，再把累加后的数量写入整段。
     */
    int[] buildMapping() {
        int n = maxIndex();
        // EMPTY is one static array shared by every call, so callers must not write into it.
        if (n == -1) return EMPTY;
        int[] map = new int[n + 1];
        int i = 0, acc = 0;
        while (i <= n) {
            if (!source.isMarked(i)) {
                map[i] = acc;
                i++;
                continue;
            }

            // 合并连续 run
            int run = countRun(i);
            acc += run;
            for (int p = i; p < i + run; p++) map[p] = acc;
            i += run;
        }
        return map;
    }

    /**
     * 前缀和样式构建：
     * - 返回 ps[i] 为 [0, i] 内被标记的下标数量（从左到右累计）。
     */
    int[] buildPrefixSums() {
        int n = maxIndex();
        if (n == -1) return EMPTY;
        int[] ps = new int[n + 1];
        int acc = 0;
        for (int i = 0; i <= n; i++) {
            acc += source.isMarked(i) ? 1 : 0;
            ps[i] = acc;
        }
        return ps;
    }


    /**
     * 按未标记下标依次记录：
     * - 长度为 maxIndex() - size() + 2。
     * - 第 j 项为第 j + 1 个未标记下标之前被标记的下标数量。
     */
    int[] buildInverseMap() {
        int n = maxIndex();
        if (n == -1) return EMPTY;
        // Example: n = 4 and size() = 3 give length 3; marks at 1 and 3 leave unmarked 0, 2, 4 and
        // map {0, 1, 2}.
        int length = n - source.size() + 2;
        int[] map = new int[length];
        for (int i = 0, i1 = 0, j = 0; j < length; i1++) {
            if (source.isMarked(i1)) {
                i++;
                continue;
            }
            map[j] = i;
            j++;
        }
        return map;
    }

    private int countRun(int r) {
        int cnt = 0;
        while (source.isMarked(r)) {
            cnt++;
            r++;
        }
        return cnt;
    }

    private static final int[] EMPTY = {0};

    private int maxIndex() {
        int count = -1;
        for (int i = 0; i < source.size(); i++) {
            count = Math.max(source.valueAt(i), count);
        }
        return count;
    }
}
