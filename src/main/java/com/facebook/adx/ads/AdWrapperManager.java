/*
 * Keeps an ordered list of wrappers that a cursor walks forward from index 0, with an optional
 * weighted pick that moves one wrapper to the front. The cursor only advances through nextAd and
 * returns to 0 only in clear.
 */
package com.facebook.adx.ads;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

class AdWrapperManager<T> {

    private List<T> adWrappers = new ArrayList<>();
    private int currentAd = 0;
    private List<Integer> listForSortNetwork = new ArrayList<>();

    public void add(T adWrapper) {
        adWrappers.add(adWrapper);
    }

    /**
     * Appends the new wrapper's index percent times to the weight list, so sort picks it with
     * probability percent over the sum of all percents; for example, 70 and 30 give 70 and 30
     * chances out of 100. Zero or a negative percent adds no chances.
     */
    public void add(T adWrapper, int percent) {
        adWrappers.add(adWrapper);
        int pos = adWrappers.size();
        for (int i = 0; i < percent; i++) {
            listForSortNetwork.add(pos - 1);
        }
    }


    /**
     * The weight list is cleared along with the wrappers, so no earlier indexes remain.
     */
    public void clear() {
        adWrappers.clear();
        listForSortNetwork.clear();
        currentAd = 0;
    }

    public T currentAd() {
        if (adWrappers.size() > 0) {
            return adWrappers.get(currentAd);
        }
        return null;
    }

    public boolean hasNext() {
        // Returns false on an empty list, because size() - 1 is then -1.
        return currentAd < adWrappers.size() - 1;
    }

    public T nextAd() {
        if (hasNext()) {
            return adWrappers.get(++currentAd);
        }

        return null;
    }

    public int size() {
        return adWrappers.size();
    }

    /**
     * Inserts the chosen item at 0, which shifts its old copy to pos + 1, and then removes that
     * copy. For example, [A,B,C] with pos 2 becomes [C,A,B,C] and then [C,A,B].
     */
    public void sort() {
        if (listForSortNetwork.size() > 0) {
            Random random = new Random();
            int ran = random.nextInt(listForSortNetwork.size());
            int pos = listForSortNetwork.get(ran);
            T item = adWrappers.get(pos);
            adWrappers.add(0, item);
            adWrappers.remove(pos + 1);

        }
    }
}
