/*
 * Immutable list entry that identifies an ad either by id alone, on the list path, or by id plus a
 * timestamp; equality compares all three fields.
 */
package com.ixtafen.nativead;

class AdItem {
    final int itemId;
    final long time;
    final boolean fromList;

    private AdItem(int itemId, long time, boolean fromList) {
        this.itemId = itemId;
        this.time = time;
        this.fromList = fromList;
    }

    /**
     * The id doubles as the time, so two list items with id 7 are equal.
     */
    static AdItem listItem(int adId) {
        return new AdItem(adId, adId, true);
    }

    static AdItem timedItem(int adId, long timestamp) {
        return new AdItem(adId, timestamp, false);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AdItem item = (AdItem) o;
        return itemId == item.itemId && time == item.time && fromList == item.fromList;
    }
}
