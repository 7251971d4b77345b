/*
 * An immutable entry in a built ad list, made either from an id alone or from an id and a time;
 * equality compares all three fields.
 */
package com.ixtafen.nativead;

class ListItem {
    final long time; // 展示时间
    final int id; // 广告id
    final boolean isNative; // 是否原生广告位

    private ListItem(int id, long time, boolean isNative) {
        this.id = id;
        this.time = time;
        this.isNative = isNative;
    }

    static ListItem fromId(int id) {
        // Reuses the id as the time, so fromId(7) has time 7 and isNative set to true.
        return new ListItem(id, id, true);
    }

    static ListItem fromTime(int id, long time) {
        return new ListItem(id, time, false);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ListItem adItem = (ListItem) o;

        return id == adItem.id && time == adItem.time && isNative == adItem.isNative;
    }
}
