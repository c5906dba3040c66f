/*
 * Registry of open pages keyed by string id, with a separate table of removal listeners keyed by
 * the same ids. addView replaces any page already under the id; removeView drops the entry only
 * for the page that owns it, then notifies.
 */
package com.netease.bugo.sdk.ui;

import com.netease.bugo.sdk.lua.interfaces.IUI;

import java.util.HashMap;
import java.util.Map;

/**
 * Pages that are open now, by id. Removing an id tells the listener registered for it.
 */
public class UI implements IUI {

    public interface RemoveListener {
        void onRemoved(String id);
    }

    private Map<String, PageHost> views = new HashMap<>();
    /**
     * Kept apart from the pages, so a listener for an id stays through page replacements and
     * removals until unRegisterRemoveListener.
     */
    private Map<String, RemoveListener> removeListeners = new HashMap<>();

    public void addView(String id, PageHost view) {
        views.put(id, view);
    }

    /**
     * Only removes the id while it still belongs to this view, so a page that was replaced under
     * the same id does not remove its successor.
     */
    public void removeView(String id, PageHost view) {
        if (views.get(id) == view) {
            views.remove(id);
            RemoveListener listener = removeListeners.get(id);
            if (listener != null) {
                // Runs after the id is gone, so getView(id) inside the listener returns null.
                listener.onRemoved(id);
            }
        }
    }

    public PageHost getView(String id) {
        return views.get(id);
    }

    public void registerRemoveListener(String id, RemoveListener listener) {
        removeListeners.put(id, listener);
    }

    public void unRegisterRemoveListener(String id) {
        removeListeners.remove(id);
    }
}
