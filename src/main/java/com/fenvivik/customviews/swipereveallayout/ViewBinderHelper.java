/*
 * Remembers which item ids have their swipe row open while rows are recycled between items. bind
 * links a layout to an id, installs a listener that keeps openIds in step with that row's changes,
 * and applies the remembered state without animation. With openOnlyOne set, opening a row closes
 * every other open id, and saveStates and restoreStates carry openIds across a saved state.
 */
package com.fenvivik.customviews.swipereveallayout;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the open state of recycled SwipeRevealLayouts by item id, and with openOnlyOne closes the
 * other rows when one opens.
 */
public class ViewBinderHelper {

    private static final String BUNDLE_KEY = "ViewBinderHelper_openIds";

    private final Set<String> openIds = new HashSet<>();
    private final Map<String, SwipeRevealLayout> layouts = new HashMap<>();
    private boolean openOnlyOne;

    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }

    /**
     * Binds a (possibly recycled) layout to the item with this id and gives it the item's state.
     */
    public void bind(SwipeRevealLayout layout, final String id) {
        // A layout is kept under at most one id. Dropping its old entry means a later close of
        // that old id cannot move the row that now shows this item.
        layouts.values().remove(layout);
        layouts.put(id, layout);
        // The listener is installed before the state is applied, so a change caused by the
        // open(false) or close(false) below is recorded under this id.
        layout.setStateListener(new SwipeRevealLayout.StateListener() {
            @Override
            public void onStateChanged(SwipeRevealLayout layout, boolean opened) {
                if (!opened) {
                    openIds.remove(id);
                    return;
                }
                if (openOnlyOne) {
                    // Loops over a copy because close(true) calls back into a listener that
                    // removes from openIds. Ids with no bound row are cleared too, so they come
                    // back closed when bound.
                    for (String other : new ArrayList<>(openIds)) {
                        openIds.remove(other);
                        SwipeRevealLayout otherLayout = layouts.get(other);
                        if (otherLayout != null && otherLayout != layout) {
                            otherLayout.close(true);
                        }
                    }
                }
                openIds.add(id);
            }
        });
        if (openIds.contains(id)) {
            layout.open(false);
        } else {
            layout.close(false);
        }
    }

    public void saveStates(Bundle outState) {
        outState.putStringArrayList(BUNDLE_KEY, new ArrayList<>(openIds));
    }

    public void restoreStates(Bundle inState) {
        // A bundle without the key leaves the current set untouched; otherwise the saved ids
        // replace it.
        ArrayList<String> ids = inState.getStringArrayList(BUNDLE_KEY);
        if (ids != null) {
            openIds.clear();
            openIds.addAll(ids);
        }
    }
}
