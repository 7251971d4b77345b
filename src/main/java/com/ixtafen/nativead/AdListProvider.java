/*
 * Builds the ad item list from a DataSource2, choosing one of five loading strategies from
 * StateCheck each time getItems is called. pickSource returns the local-only source until isReady
 * is true. After that, no local items gives remote ids when isEnabled is true and nothing
 * otherwise, while local items give the mixed layout, extended with remote ids when isChecked is
 * true. The sources keep no data of their own and read dataSource on every load, so each result
 * follows its current contents.
 */
package com.ixtafen.nativead;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class AdListProvider {

    private interface ItemSource {
        List<AdItem> load();
    }

    /**
     * Local items only, each tagged with the value and time at the same index.
     */
    private class LocalSource implements ItemSource {
        @Override
        public List<AdItem> load() {
            List<AdItem> items = new ArrayList<>(dataSource.getListCount());
            for (int i = 0; i < dataSource.getListCount(); i++) {
                items.add(AdItem.timedItem(dataSource.getItemValue(i),
                        dataSource.getItemTime(i)));
            }
            return items;
        }
    }

    /**
     * One list item per remote id, for indices 0 up to getTotalCount.
     */
    private class RemoteSource implements ItemSource {
        @Override
        public List<AdItem> load() {
            List<AdItem> items = new ArrayList<>(dataSource.getTotalCount());
            for (int i = 0; i < dataSource.getTotalCount(); i++) {
                items.add(AdItem.listItem(dataSource.getRemoteId(i)));
            }
            return items;
        }
    }

    private class EmptySource implements ItemSource {
        @Override
        public List<AdItem> load() {
            return Collections.emptyList();
        }
    }

    private class MixedSource implements ItemSource {
        @Override
        public List<AdItem> load() {
            // The length bound is the local count plus whatever getGapAt returns for that count.
            // The loop also stops as soon as the last local item is placed, so list slots after it
            // are not added.
            int localCount = dataSource.getListCount();
            int size = localCount + dataSource.getGapAt(localCount);
            List<AdItem> ret = new ArrayList<>(size);
            int localIndex = 0;
            for (int totalIndex = 0; totalIndex < size; ++totalIndex) {
                // With 3 local items, getGapAt(3) = 2 and list slots at 1 and 3, the result is
                // local, list, local, list, local: five items.
                if (dataSource.isListSlot(totalIndex)) {
                    ret.add(AdItem.listItem(dataSource.getListId(totalIndex)));
                } else if (localIndex < dataSource.getListCount()) {
                    try {
                        ret.add(AdItem.timedItem(
                                dataSource.getItemValue(localIndex),
                                dataSource.getItemTime(localIndex)
                        ));
                        if (++localIndex >= localCount) {
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                } else {
                    // Reached when a non-list slot has no local item left to fill it.
                    break;
                }
            }
            return ret;
        }
    }

    private class PartialSource implements ItemSource {
        private MixedSource mixedSource = new MixedSource();

        @Override
        public List<AdItem> load() {
            List<AdItem> mixed = mixedSource.load();
            int localSize = dataSource.getListCount();
            // Remote ids continue from index getGapAt(localCount) up to getTotalCount and are
            // appended after the mixed items.
            int localPlus = dataSource.getGapAt(localSize);
            for (int i = localPlus; i < dataSource.getTotalCount(); i++) {
                mixed.add(AdItem.listItem(dataSource.getRemoteId(i)));
            }
            return mixed;
        }
    }

    private DataSource2 dataSource;
    private StateCheck stateChecker;
    private ItemSource localSource = new LocalSource();
    private ItemSource remoteSource = new RemoteSource();
    private ItemSource emptySource = new EmptySource();
    private ItemSource mixedSource = new MixedSource();
    private ItemSource partialSource = new PartialSource();

    AdListProvider(DataSource2 dataSource, StateCheck stateChecker) {
        this.dataSource = dataSource;
        this.stateChecker = stateChecker;
    }

    private ItemSource pickSource() {
        if (stateChecker.isReady()) {
            if (dataSource.getListCount() == 0) {
                if (stateChecker.isEnabled()) {
                    return remoteSource;
                }
                return emptySource;
            } else if (stateChecker.isChecked()) {
                return partialSource;
            } else {
                return mixedSource;
            }
        } else {
            return localSource;
        }
    }

    List<AdItem> getItems() {
        return pickSource().load();
    }

    interface DataSource2 {
        int getListCount();
        int getTotalCount();
        boolean isListSlot(int index);
        int getListId(int index);
        int getRemoteId(int index);
        int getItemValue(int index);
        long getItemTime(int index);
        int getGapAt(int index);
    }

    interface StateCheck {
        boolean isChecked();
        boolean isEnabled();
        boolean isReady();
    }

}
