/*
 * Builds lookup tables that relate item positions in a list with ads mixed in, each sized by the
 * highest key the source reports. Each builder scans positions from zero, asks the source whether
 * each one is an ad and keeps a running ad count. An empty source yields a one-element zero table.
 */
package com.ixtafen.nativead;

import java.util.Arrays;

class AdPositionMapper {

    /**
     * Shared by every empty-source result, so callers must not write into it.
     */
    private static final int[] zeroArray = new int[]{0};
    private PositionSource source;

    AdPositionMapper(PositionSource source) {
        this.source = source;
    }


    /**
     * Has one entry per position up to the last ad key, holding the ads counted so far, and each
     * ad run gets the total after the run; ads at 1 and 2 give [0, 2, 2].
     */
    int[] buildForwardOffsets() {
        int last = maxAdPosition();
        if (last == -1) return zeroArray;
        int[] positions = new int[last + 1];

        int pos = 0, offset = 0;
        while (pos < positions.length) {
            if (!source.isAd(pos)) {
                positions[pos] = offset;
                pos++;
            } else {
                int count = countConsecutiveAds(pos);
                offset += count;
                Arrays.fill(positions, pos, pos + count, offset);
                pos += count;
            }
        }
        return positions;
    }

    // For each non-ad item, the number of ads placed before it
    int[] buildBackwardOffsets() {
        int last = maxAdPosition();
        if (last == -1) return zeroArray;
        // One slot per non-ad position up to the last key, plus one for the item after it; ads at
        // 1 and 2 give length 2 and result [0, 2].
        int[] positions = new int[last - source.getCount() + 2];

        int pos = 0, index = 0, offset = 0;
        while (pos < positions.length) {
            if (!source.isAd(index)) {
                positions[pos] = offset;
                pos++;
            } else {
                offset++;
            }
            index++;
        }
        return positions;
    }

    /**
     * Inclusive running ad count per position; ads at 1 and 2 give [0, 1, 2].
     */
    int[] buildIndexOffsets() {
        int last = maxAdPosition();
        if (last == -1) return zeroArray;
        int[] indexes = new int[last + 1];
        int offset = 0;
        for (int pos = 0; pos < indexes.length; pos++) {
            indexes[pos] = offset + (source.isAd(pos) ? 1 : 0);
            offset = indexes[pos];
        }

        return indexes;
    }

    private int countConsecutiveAds(int fromIndex) {
        int count = 0;
        // Stops at the first non-ad position, which may lie past the last key.
        for (int i = fromIndex; source.isAd(i); i++, count++) ;
        return count;
    }

    private int maxAdPosition() {
        // Stays -1 when the source is empty, which the builders treat as no ads.
        int max = -1;
        for (int i = 0; i < source.getCount(); i++)
            max = Math.max(source.getKeyAt(i), max);
        return max;
    }

    interface PositionSource {
        int getCount();

        int getKeyAt(int position);

        boolean isAd(int position);
    }
}
