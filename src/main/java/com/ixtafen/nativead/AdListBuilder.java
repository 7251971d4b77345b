/*
 * Turns a Source of ad positions and a Conditions set of flags into an ordered list of ListItem
 * entries. build asks pickStrategy for one of five loaders and returns that loader's result. When
 * not ready, it gives one item per auto entry. When ready with no auto entries, it gives either
 * one item per source or nothing. Otherwise, auto entries are interleaved with native slots and
 * the remaining sources may be appended. The Source is queried afresh on each call, so its counts
 * and indexes must agree with each other while build runs.
 */
package com.ixtafen.nativead;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class AdListBuilder {

    private interface Strategy {
        List<ListItem> load();
    }

    private Source source;
    private Conditions conditions;
    /**
     * Each loader is created once per builder and reused by every build call; none of them keeps
     * state between calls.
     */
    private Strategy pairStrategy = new PairStrategy(), listStrategy = new ListStrategy()
            , emptyStrategy = new EmptyStrategy(), interleavedStrategy = new InterleavedStrategy()
            , tailStrategy = new TailStrategy();

    AdListBuilder(Source source, Conditions conditions) {
        this.source = source;
        this.conditions = conditions;
    }

    /**
     * 根据编排规则与条件，从数据源中选取最终的广告列表
     *
     * @return 最终展示的广告列表
     */
    List<ListItem> build() {
        Strategy strategy = pickStrategy();
        return strategy.load();
    }

    /**
     * 选取合适的广告装载策略
     */
    private Strategy pickStrategy() {
        // Readiness is checked first, and while it is false neither isEnabled nor hasFallback is
        // ever consulted.
        if (conditions.isReady()) {
            if (source.getAutoCount() == 0) {
                if (conditions.isEnabled()) return listStrategy;
                return emptyStrategy;
            } else {
                // With auto entries present, the fallback flag only decides whether the leftover
                // sources are appended after the interleaved walk.
                if (conditions.hasFallback()) return tailStrategy;
                return interleavedStrategy;
            }
        } else {
            return pairStrategy;
        }
    }

    /**
     * 广告加载的条件
     */
    interface Conditions {
        /**
         * 是否已经准备好广告源
         *
         * @return 是否准备好广告源
         */
        boolean isReady();

        /**
         * 是否需要在穿插的广告之后追加其余的广告源
         *
         * @return 是否在广告源后填充广告
         */
        boolean hasFallback();

        /**
         * 自动广告数量为 0 时，是否仍展示全部广告源
         *
         * @return 是否展示广告源
         */
        boolean isEnabled();
    }

    interface Source {
        /**
         * 广告源列表的数量
         *
         * @return 广告源列表的数量
         */
        int getSourceCount();

        /**
         * 广告源的本地偏移量
         *
         * @param index 广告源的下标
         * @return 广告源的本地偏移量
         */
        int getOffset(int index);

        /**
         * 本地自动展示的数量
         *
         * @return 本地自动展示的数量
         */
        int getAutoCount();

        /**
         * 是否设置原生广告
         *
         * @param index 广告源的下标
         * @return true 为原生广告 false 为自动加载广告
         */
        boolean isNative(int index);

        /**
         * 根据广告源的位置，获取对应的广告id
         *
         * @param index 广告源的下标
         * @return 广告源位置对应的广告id
         */
        int getIdAt(int index);

        /**
         * 根据广告源的位置，获取设置原生广告的广告位id
         *
         * @param index 广告源的下标
         * @return 广告源位置对应的广告位id
         */
        int getSlotIdAt(int index);

        /**
         * 根据本地自动展示的下标，获取对应的广告id
         *
         * @param index 本地自动展示的下标
         * @return 本地自动展示的广告id
         */
        int getWeightAt(int index);

        /**
         * 根据本地自动展示的下标，获取对应的展示时间
         *
         * @param index 本地自动展示的下标
         * @return 本地自动展示的展示时间
         */
        long getTimeAt(int index);
    }

    /**
     * 根据本地自动广告数量构建广告的基本列表
     */
    private class PairStrategy implements Strategy {
        @Override
        public List<ListItem> load() {
            // getAutoCount is called again on each loop pass, so it must not change during the
            // build; item i pairs getWeightAt(i) with getTimeAt(i).
            List<ListItem> list = new ArrayList<>(source.getAutoCount());
            for (int i = 0; i < source.getAutoCount(); i++) {
                list.add(ListItem.fromTime(source.getWeightAt(i), source.getTimeAt(i)));
            }
            return list;
        }
    }

    /**
     * 自动广告数量为 0 时，只加载广告源
     */
    private class ListStrategy implements Strategy {
        @Override
        public List<ListItem> load() {
            List<ListItem> list = new ArrayList<>(source.getSourceCount());
            for (int i = 0; i < source.getSourceCount(); i++) {
                list.add(ListItem.fromId(source.getIdAt(i)));
            }
            return list;
        }
    }

    /**
     * 自动广告数量为 0 且不展示广告源时，返回空列表
     */
    private class EmptyStrategy implements Strategy {
        @Override
        public List<ListItem> load() {
            // Returns the shared immutable empty list, so a caller that tries to add to the result
            // gets an exception.
            return Collections.emptyList();
        }
    }

    /**
     * 典型的穿插加载策略
     */
    private class InterleavedStrategy implements Strategy {
        @Override
        public List<ListItem> load() {
            int build = source.getAutoCount();
            // The walk covers the auto count plus the offset stored at that count; for example, 3
            // auto entries with getOffset(3) = 2 give 5 positions.
            int size = build + source.getOffset(build);
            List<ListItem> list = new ArrayList<>(size);

            int index = 0;
            for (int i = 0; i < size; i++) {
                // A native position adds its slot id and does not use up an auto entry.
                if (source.isNative(i)) {
                    list.add(ListItem.fromId(source.getSlotIdAt(i)));
                } else {
                    // Guards the case where the auto count is zero or already used up, stopping
                    // before getWeightAt is read out of range.
                    if (index >= source.getAutoCount()) break;
                    try {
                        list.add(ListItem.fromTime(source.getWeightAt(index), source.getTimeAt(index)));
                        index++;
                        // Ends the walk right after the last auto entry, so later native slots are
                        // dropped: with 2 auto entries and positions false, false, true, the list
                        // holds only the two auto items.
                        if (index >= build) break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
            return list;
        }
    }

    /**
     * 穿插加载之后，把其余的广告源追加到列表末尾
     */
    private class TailStrategy implements Strategy {
        private InterleavedStrategy interleaved = new InterleavedStrategy();

        @Override
        public List<ListItem> load() {
            // The interleaved result is a fresh ArrayList, which is why items can be appended to
            // it here.
            List<ListItem> list = interleaved.load();
            int build = source.getAutoCount();
            // Resumes at the same offset the interleaved walk used and appends each source up to
            // getSourceCount; if that offset is at or past the count, nothing is added.
            for (int i = source.getOffset(build); i < source.getSourceCount(); i++) {
                list.add(ListItem.fromId(source.getIdAt(i)));
            }
            return list;
        }
    }
}
