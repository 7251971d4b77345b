/*
 * Loads and saves SvgPlayData per code across two stores: the Paper book db_play_data first, with
 * the SQLite table in GameDataHelper as the fallback for reads.
 */
package com.ixtafen.zaldelia.dot.art.storage;

import com.ixtafen.zaldelia.dot.art.model.SvgPlayData;

public class PlayDataStore {

    public static SvgPlayData load(String code) {
        SvgPlayData playData = PaperStore.readOrNull("db_play_data", code);
        if (playData == null) {
            playData = GameDataHelper.getInstance().loadData(code);
        }
        return playData;
    }

    // Prefers the SQLite table when the entry only exists there, otherwise Paper.
    public static boolean save(String code, SvgPlayData data) {
        // A code found in neither store, or in both, is written to Paper; the other store is tried
        // only when the first write returns false.
        boolean saveLocal = PaperStore.contains2("db_play_data", code);
        boolean saveDb = GameDataHelper.getInstance().exists(code);

        if (!saveLocal && saveDb) {
            return  GameDataHelper.getInstance().saveData(code, data)
                    || PaperStore.write2("db_play_data", code, data);
        } else {
            return  PaperStore.write2("db_play_data", code, data)
                    || GameDataHelper.getInstance().saveData(code, data);
        }
    }
}
