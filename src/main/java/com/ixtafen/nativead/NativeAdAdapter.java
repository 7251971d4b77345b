/*
 * Wraps another RecyclerView adapter and shows ad rows among its items. loadAds picks ad positions
 * into adsByPosition and viewTypes, IndexMapper turns those into offset tables that convert
 * between this adapter's positions and the wrapped adapter's, and AdListProvider builds the rows
 * list from callbacks into both. Item count, ids, view types and the choice of bind path are all
 * read from rows, so rows stays empty until onAttachedToRecyclerView fills it. DataObserver
 * listens to the wrapped adapter, rebuilds rows after each change and replays the last placement,
 * while notifyAdChanged and flushPendingAd update single ad rows.
 */
package com.ixtafen.nativead;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dot.to.dot.connect.puzzle.game.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public final class NativeAdAdapter <VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * Starts empty, so the list shows nothing until onAttachedToRecyclerView or a diff replaces
     * it.
     */
    private List<AdItem> rows = Collections.emptyList();

    final RecyclerView.Adapter<VH> innerAdapter;
    /**
     * Ad entries keyed by the position loadAds chose. onBindViewHolder looks an ad up by the
     * adapter position, and notifyAdChanged and flushPendingAd update entries in place.
     */
    final SparseArray<AdConfig.AppEntry> adsByPosition;
    boolean needsRefresh;
    private boolean ignoreEmpty = false;
    private boolean showPlaceholders = false;
    private boolean offsetsEnabled = true;
    private SparseIntArray viewTypes;
    /**
     * frontOffsets is subtracted from a position and backOffsets added to one, to cross between
     * the two adapters' numbering. intervals reaches AdListProvider through getGapAt. All three
     * are rebuilt together by loadOffsets.
     */
    private int[] frontOffsets, backOffsets, intervals;
    @Nullable
    private List<Long> stableIds;
    private long nextStableId;
    @Nullable
    Pair<Integer, AdConfig.AppEntry> pendingAd;
    private int startPosition;
    /**
     * Drawn once per adapter and reused by every loadAds call. A repeated placement therefore
     * draws the same gaps, so ads keep their positions after a data change.
     */
    private long randomSeed;
    @Nullable
    private List<AdConfig.AppEntry> pendingAds;
    @Nullable
    private AdConfig.PlacementConfig pendingConfig;
    @Nullable
    Runnable pendingRetry;
    boolean debugMode;
    private boolean initialized;
    private boolean padToEven;
    private boolean reuseInflater;
    private int layoutResId;
    BindInterceptor bindInterceptor;
    RecyclerView.LayoutParams itemLayoutParams;
    View.OnClickListener clickListener;
    Activity activity;
    RecyclerView recyclerView;
    private LayoutInflater inflater;
    private AdListProvider sequencer;
    private IndexMapper keyMapper;
    private AdItemDiffCallback diffCallback;
    private NativeAdManager lifecycleTracker;

    private NativeAdAdapter(RecyclerView.Adapter<VH> innerAdapter, Activity context, int layoutResId) {
        adsByPosition = new SparseArray<>();
        viewTypes = new SparseIntArray();
        padToEven = false;
        reuseInflater = false;
        this.innerAdapter = innerAdapter;
        this.layoutResId = layoutResId;
        this.activity = context;
        randomSeed = new Random().nextLong();
        // The override below accepts only true, because row ids are always read from rows.
        setHasStableIds(true);
        innerAdapter.registerAdapterDataObserver(new DataObserver());
        // When the wrapped adapter has no stable ids of its own, its items get sequential ids
        // 0..n-1 here, and DataObserver maintains them.
        if(!innerAdapter.hasStableIds()) {
            resetStableIds();
        }
        this.sequencer = new AdListProvider(new AdListProvider.DataSource2() {
            public int getItemValue(int position) {
                return innerAdapter.getItemViewType(position);
            }

            public boolean isListSlot(int position) {
                return adsByPosition.get(position)!=null;
            }

            public int getGapAt(int position) {
                return NativeAdAdapter.this.offsetAt(NativeAdAdapter.this.intervals, position);
            }

            public long getItemTime(int position) {
                // The row time is the wrapped adapter's id when it has stable ids, otherwise the
                // id kept in stableIds.
                return innerAdapter.hasStableIds()?innerAdapter.getItemId(position):stableIds.get(position);
            }

            public int getListId(int position) {
                return viewTypes.get(position);
            }

            public int getTotalCount() {
                return adsByPosition.size();
            }

            public int getRemoteId(int position) {
                // Unlike getListId, which looks up by position key, this reads the index-th stored
                // view type.
                return viewTypes.valueAt(position);
            }

            public int getListCount() {
                return innerAdapter.getItemCount();
            }
        }, new AdListProvider.StateCheck() {
            public boolean isEnabled() {
                return ignoreEmpty;
            }

            public boolean isReady() {
                return offsetsEnabled;
            }

            public boolean isChecked() {
                return showPlaceholders;
            }
        });
        this.keyMapper = new IndexMapper(new IndexMapper.RunSource() {
            public boolean isMarked(int position) {
                return adsByPosition.get(position)!=null;
            }

            public int valueAt(int index) {
                return adsByPosition.keyAt(index);
            }

            public int size() {
                return adsByPosition.size();
            }
        });
        this.diffCallback = new AdItemDiffCallback();
        // The shared manager is told about this adapter and is handed to each ad holder on bind.
        this.lifecycleTracker = NativeAdManager.getInstance(context);
        this.lifecycleTracker.bindAdapter(context, this);
    }

    private void refreshRows() {
        List<AdItem> oldRows = this.rows;
        // Only updates rows and the diff callback's two lists. Callers either dispatch the diff or
        // send their own notifications.
        List<AdItem> newRows = this.rows = this.sequencer.getItems();
        this.diffCallback.setLists(oldRows, newRows);
    }

    private void dispatchDiff() {
        this.refreshRows();
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(this.diffCallback);
        // Insertions, removals and moves are derived by comparing old and new rows, so
        // RecyclerView gets item-level notifications instead of a full refresh.
        result.dispatchUpdatesTo(this);
    }

    private void resetStableIds() {
        if(this.stableIds!=null) {
            this.stableIds.clear();
        } else {
            // The first call sizes the list to the current item count.
            this.stableIds = new ArrayList(this.innerAdapter.getItemCount());
        }

        for(int i=0;i<this.innerAdapter.getItemCount();i++) {
            this.stableIds.add((long)i);
        }
        // Example: three wrapped items get ids 0, 1 and 2 and nextStableId becomes 3, so the next
        // inserted item gets id 3.
        this.nextStableId = this.stableIds.size();

    }

    private void loadOffsets() {
        // Must run after adsByPosition changes, because the position conversions and
        // AdListProvider read these tables.
        this.frontOffsets = this.keyMapper.buildMapping();
        this.backOffsets = this.keyMapper.buildInverseMap();
        this.intervals = this.keyMapper.buildPrefixSums();
    }

    // Positions past the end of the table reuse its last entry.
    private int offsetAt(@Nullable int[] offsets, int pos) {
        if(offsets!=null && pos>=0) {
            // A null table or a negative position gives 0. With [0, 0, 1], position 1 gives 0 and
            // position 5 gives 1.
            return offsets.length>pos?offsets[pos]:offsets[offsets.length-1];
        } else {
            return 0;
        }
    }

    public int toOriginalPosition(int pos) {
        // Example: if frontOffsets[4] is 1, position 4 maps to wrapped item 3. When offsetsEnabled
        // is false, positions pass through unchanged.
        return this.offsetsEnabled ?pos-this.offsetAt(this.frontOffsets, pos):pos;
    }

    public int getItemCount() {
        return this.rows.size();
    }

    public long getItemId(int position) {
        return this.rows.get(position).time;
    }

    public int getItemViewType(int position) {
        return this.rows.get(position).itemId;
    }

    void loadAds(final List<AdConfig.AppEntry> ads, final AdConfig.PlacementConfig config) {
        // An empty list leaves any earlier placement in place.
        if(ads.isEmpty()) {
            return;
        }
        // Not enough items yet: retry once the wrapped adapter reports a change.
        if(this.innerAdapter.getItemCount()<=config.offset) {
            // Only one retry is kept, and a later call overwrites it. DataObserver.flushPending
            // clears it and then runs it.
            this.pendingRetry = new Runnable() {
                public void run() {
                    NativeAdAdapter.this.loadAds(ads, config);
                }
            };
        } else {
            this.pendingAds = ads;
            this.pendingConfig = config;
            // Both maps are cleared so that each call places ads from scratch.
            this.adsByPosition.clear();
            this.viewTypes.clear();
            // Example: offset 2, interval 3, interval2 6 and 20 wrapped items put the first ad at
            // 2. A draw of 0.5 adds int(4.5)=4, so the next ad goes at 6.
            int position = config.offset+this.startPosition;
            Random random = new Random(this.randomSeed);
            int i = 0;
            int lastPosition = 0;

            // Place ads at random gaps between minInterval and maxInterval.
            while(position<this.innerAdapter.getItemCount()) {
                this.adsByPosition.put(position, ads.get(i++));
                // onCreateViewHolder checks for this same value to build an ad holder.
                this.viewTypes.put(position, 682497392);
                lastPosition = position;
                position += AdUtils.interpolate(random.nextDouble(), 0.0D, 1.0D, (double) config.interval, (double) config.interval2);
                // Once every ad has been used, placement stops unless repeat is set, in which case
                // the ads cycle from the first.
                if(i>=ads.size()) {
                    if(!config.repeat) {
                        break;
                    }

                    i = 0;
                }
            }

            // An odd count drops the last placed ad from both maps, so 5 ads become 4.
            if(this.padToEven && this.adsByPosition.size()%2!=0) {
                this.adsByPosition.remove(lastPosition);
                this.viewTypes.removeAt(this.viewTypes.indexOfKey(lastPosition));
            }

            // Offsets are built before rows, because AdListProvider reads the new tables while
            // building rows.
            this.loadOffsets();
            this.dispatchDiff();
        }
    }

    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Rows are built once, at the first attach. Later attaches only pass the call through.
        if(!this.initialized) {
            this.loadOffsets();
            this.rows = this.sequencer.getItems();
            this.initialized = true;
        }

        this.innerAdapter.onAttachedToRecyclerView(recyclerView);
    }

    public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        if(!this.rows.get(position).fromList) {
            // Wrapped rows get their payloads with the position converted. Ad rows ignore payloads
            // and bind in full.
            this.innerAdapter.onBindViewHolder(holder, this.toOriginalPosition(position), payloads);
        } else {
            this.onBindViewHolder(holder, position);
        }

    }

    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // 682497392 is the view type of ad rows
        if(viewType==682497392) {
            // The inflater is made once, at the first ad row, and reused afterwards.
            if(this.inflater==null) {
                if(this.reuseInflater) {
                    this.inflater = LayoutInflater.from(parent.getContext());
                } else {
                    // A cloned inflater keeps the factory to ad layouts. An ImageView whose id is
                    // native_ad_image becomes an AdImageView, and returning null lets every other
                    // view inflate normally.
                    this.inflater = LayoutInflater.from(parent.getContext()).cloneInContext(parent.getContext());
                    this.inflater.setFactory2(new LayoutInflater.Factory2() {
                        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                            if(ImageView.class.getSimpleName().equals(name)) {
                                TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.id});
                                int resourceId = array.getResourceId(0, -1);
                                array.recycle();
                                if(resourceId==R.id.native_ad_image) {
                                    return new AdImageView(context, attrs);
                                }
                            }
                            return null;
                        }

                        public View onCreateView(String name, Context context, AttributeSet attrs) {
                            return null;
                        }
                    });
                }
            }

            View view = this.inflater.inflate(this.layoutResId, parent, false);
            if(this.itemLayoutParams!=null) {
                // The given params are copied into LinearLayout params for each new ad view.
                view.setLayoutParams(new LinearLayout.LayoutParams(this.itemLayoutParams));
            }

            return (VH) new NativeAdViewHolder(view);
        } else {
            return this.innerAdapter.onCreateViewHolder(parent, viewType);
        }
    }

    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = null;
        this.innerAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    public boolean onFailedToRecycleView(VH holder) {
        // Ad holders go to RecyclerView's default handling and all others to the wrapped adapter.
        // The three callbacks below split the same way.
        return !(holder instanceof NativeAdViewHolder)?this.innerAdapter.onFailedToRecycleView(holder):super.onFailedToRecycleView(holder);
    }

    public void onViewAttachedToWindow(VH holder) {
        if(!(holder instanceof NativeAdViewHolder)) {
            this.innerAdapter.onViewAttachedToWindow(holder);
        } else {
            super.onViewAttachedToWindow(holder);
        }

    }

    public void onViewDetachedFromWindow(VH holder) {
        if(!(holder instanceof NativeAdViewHolder)) {
            this.innerAdapter.onViewDetachedFromWindow(holder);
        } else {
            super.onViewDetachedFromWindow(holder);
        }

    }

    public void onViewRecycled(VH holder) {
        if(!(holder instanceof NativeAdViewHolder)) {
            this.innerAdapter.onViewRecycled(holder);
        } else {
            super.onViewRecycled(holder);
        }

    }

    public void registerAdapterDataObserver(@NonNull RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
    }

    void notifyAdChanged(String appId) {
        // Nothing happens while detached or when offsets are turned off.
        if(this.offsetsEnabled && this.recyclerView!=null) {
            Logger2.logDebug("notifyAdChange " + appId);
            RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
            int from = 0;
            int to = this.getItemCount()-1;
            LinearLayoutManager linearLayoutManager;
            if(layoutManager instanceof LinearLayoutManager) {
                linearLayoutManager = (LinearLayoutManager)layoutManager;
                // The visible range, widened by one row on each side and clamped to the list.
                // Without a LinearLayoutManager it is the whole list.
                int first = linearLayoutManager.findFirstVisibleItemPosition()-1;
                int last = linearLayoutManager.findLastVisibleItemPosition()+1;
                from = Math.max(0, first);
                to = Math.min(this.getItemCount()-1, last);
            }

            for(int i=0;i<this.adsByPosition.size();i++) {
                // Every ad whose imageUrl equals appId is refreshed, so repeated copies of one ad
                // all update.
                if(this.adsByPosition.valueAt(i).imageUrl.equals(appId)) {
                    this.refreshItem(this.adsByPosition.keyAt(i), from, to);
                    Logger2.logDebug("notifyItemChanged " + appId + " " + this.adsByPosition.keyAt(i));
                }
            }

            // A pending ad enters the map only after its own image arrives. It is then cleared so
            // it is applied once.
            if(this.pendingAd!=null && this.pendingAd.second.imageUrl.equals(appId)) {
                Logger2.logDebug("pendingNextApp set " + this.pendingAd.first);
                this.adsByPosition.put(this.pendingAd.first, this.pendingAd.second);
                this.refreshItem(this.pendingAd.first, from, to);
                this.pendingAd = null;
            }
        }

    }

    public void setHasStableIds(boolean hasStableIds) {
        if(!hasStableIds) {
            // Thrown for false; true is accepted.
            throw new RuntimeException("RecyclerViewInjectorAdapter has always stable ids and it can\'t be changed");
        }
    }

    void refreshItem(int pos, int from, int to) {
        this.notifyItemChanged(pos);
    }

    void flushPendingAd() {
        if(this.pendingAd!=null) {
            // Unlike notifyAdChanged, this places the pending ad without waiting for its image.
            Logger2.logDebug("notifyPendingUpdate " + this.pendingAd.second.pkg);
            this.adsByPosition.put(this.pendingAd.first, this.pendingAd.second);
            this.notifyItemChanged(this.pendingAd.first);
            this.pendingAd = null;
        }

    }

    public int toWrappedPosition(int position) {
        // Example: if backOffsets[3] is 1, wrapped item 3 shows at position 4.
        return this.offsetsEnabled ?position+this.offsetAt(this.backOffsets, position):position;
    }

    public void unregisterAdapterDataObserver(@NonNull RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
    }

    public void onBindViewHolder(VH holder, int position) {
        if(!this.rows.get(position).fromList) {
            this.innerAdapter.onBindViewHolder(holder, this.toOriginalPosition(position));
        } else {
            NativeAdViewHolder viewHolder = (NativeAdViewHolder)holder;
            // An interceptor that returns true takes over the bind, and the default ad bind is
            // skipped.
            if(this.bindInterceptor==null || !this.bindInterceptor.interceptBind(viewHolder, position)) {
                viewHolder.bind(this, this.adsByPosition.get(position), this.lifecycleTracker, this.debugMode);
            }
        }
    }

    public static class Builder
    {
        /**
         * The adapter is made when the Builder is constructed, so it already observes the wrapped
         * adapter before build. The setters change that same instance.
         */
        private NativeAdAdapter adapter;

        public Builder(Activity context, RecyclerView.Adapter<?> adapter, int layoutId) {
            this.adapter = new NativeAdAdapter(adapter, context, layoutId);
        }

        public NativeAdAdapter.Builder setClickListener(View.OnClickListener listener) {
            this.adapter.clickListener = listener;
            return this;
        }

        public NativeAdAdapter build() {
            return this.adapter;
        }

        public NativeAdAdapter.Builder setLayoutParams(RecyclerView.LayoutParams layoutParams) {
            this.adapter.itemLayoutParams = layoutParams;
            return this;
        }
    }

    public interface BindInterceptor {
        /**
         * Return true when the holder was bound here and the default bind should be skipped.
         */
        boolean interceptBind(@NonNull NativeAdViewHolder viewHolder, int position);
    }

    private class DataObserver extends RecyclerView.AdapterDataObserver {
        private DataObserver() {
        }

        /**
         * A deferred retry is dropped and then run. Otherwise the last ads are placed again
         * so their positions follow the new item count.
         */
        void flushPending() {
            if(NativeAdAdapter.this.pendingRetry!=null) {
                Runnable retry = NativeAdAdapter.this.pendingRetry;
                NativeAdAdapter.this.pendingRetry = null;
                retry.run();
            } else if(NativeAdAdapter.this.pendingAds!=null) {
                NativeAdAdapter.this.loadAds(NativeAdAdapter.this.pendingAds, NativeAdAdapter.this.pendingConfig);
            }

        }

        public void onChanged() {
            if(NativeAdAdapter.this.innerAdapter.hasStableIds()) {
                NativeAdAdapter.this.dispatchDiff();
            } else {
                // The ids are renumbered here, so rows are rebuilt and the whole list is refreshed
                // instead of diffed.
                NativeAdAdapter.this.resetStableIds();
                NativeAdAdapter.this.rows = NativeAdAdapter.this.sequencer.getItems();
                NativeAdAdapter.this.notifyDataSetChanged();
            }

            // Runs after the new rows are in place, so a retried or replayed loadAds sees the new
            // item count.
            this.flushPending();
        }

        public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
            NativeAdAdapter.this.refreshRows();

            for(int i=0;i<itemCount;i++) {
                // Rows are updated without a diff, and each changed wrapped item is notified at
                // its position in this adapter.
                NativeAdAdapter.this.notifyItemChanged(NativeAdAdapter.this.toWrappedPosition(positionStart+i), payload);
            }

        }

        public void onItemRangeInserted(int positionStart, int itemCount) {
            if(!NativeAdAdapter.this.innerAdapter.hasStableIds()) {
                for(int i=0;i<itemCount;i++) {
                    // Each insert at positionStart pushes the previous one right. Inserting two
                    // items at 1 into [0, 1, 2] with nextStableId 3 gives [0, 4, 3, 1, 2].
                    NativeAdAdapter.this.stableIds.add(positionStart, (long)(NativeAdAdapter.this.nextStableId++));
                }
            }

            NativeAdAdapter.this.dispatchDiff();
            this.flushPending();
        }

        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            if(!NativeAdAdapter.this.innerAdapter.hasStableIds()) {
                if(itemCount>1) {
                    // Own ids are moved one at a time, so moves of several items are refused.
                    throw new RuntimeException("RecyclerView supports moving only one item");
                }

                long item = (Long)NativeAdAdapter.this.stableIds.remove(fromPosition);
                NativeAdAdapter.this.stableIds.add(toPosition, item);
            }

            NativeAdAdapter.this.dispatchDiff();
        }

        public void onItemRangeRemoved(int positionStart, int itemCount) {
            if(!NativeAdAdapter.this.innerAdapter.hasStableIds()) {
                for(int i=0;i<itemCount;i++) {
                    // Removing at positionStart repeatedly drops itemCount consecutive ids.
                    NativeAdAdapter.this.stableIds.remove(positionStart);
                }
            }

            // Unlike inserts and full changes, removals and moves do not replay the ad placement.
            NativeAdAdapter.this.dispatchDiff();
        }

        public void onItemRangeChanged(int positionStart, int itemCount) {
            NativeAdAdapter.this.refreshRows();

            for(int i=0;i<itemCount;i++) {
                NativeAdAdapter.this.notifyItemChanged(NativeAdAdapter.this.toWrappedPosition(positionStart+i));
            }

        }
    }
}
