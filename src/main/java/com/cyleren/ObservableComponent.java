/*
 * Base for components that send their current item list to a registered listener each time they
 * start, stop or refresh. Subclasses provide the status and the items.
 */
package com.cyleren;

import java.util.List;
import java.util.Objects;

public abstract class ObservableComponent {
    public ComponentListener listener;

    public void onStart() {
        notifyListener();
    }

    public void onStop() {
        notifyListener();
    }

    public void onRefresh() {
        notifyListener();
    }

    public abstract ComponentStatus getStatus();

    /**
     * Sets the listener to notify when this component is updated.
     * @param listener target listener
     */
    public void setListener(ComponentListener listener) {
        this.listener = listener;
    }

    public final void notifyListener() {
        Objects.toString(getListener());
        ListenerHolder.Listener listener = getListener();
        if (listener != null) {
            // Nothing happens when no listener is set, and getItems is called only when one is.
            listener.onUpdate(this, getItems());
        }
    }

    public abstract List getItems();

    public ListenerHolder.Listener getListener() {
        return listener;
    }
}
