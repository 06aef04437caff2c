/*
 * Adapts CustomListDialog's position-only click callback to the AdapterView listener style. It
 * does this through a relay object that the base dialog holds from construction.
 */
package com.garmetro.jktt.widget;

import android.content.Context;
import android.widget.AdapterView;

import com.garmetro.jktt.widget.dialog.CustomListAdapter;
import com.garmetro.jktt.widget.dialog.CustomListDialog;

import java.util.List;

/**
 * CustomListDialog taking an AdapterView.OnItemClickListener, called as (null, null, position,
 * position). The listener dismisses the dialog itself.
 */
public class ListDialog extends CustomListDialog {
    private final ClickRelay relay;

    public ListDialog(Context context, List<String> items) {
        this(context, items, new ClickRelay());
    }

    /**
     * Java can't use a field before super(), so the public constructor creates the relay and
     * passes it here to reach both super and the field.
     */
    private ListDialog(Context context, List<String> items, ClickRelay relay) {
        super(context, items, relay);
        this.relay = relay;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // Can be set or replaced at any time after construction; clicks are ignored while it is
        // null.
        relay.listener = listener;
    }

    private static class ClickRelay implements CustomListAdapter.OnItemClickListener {
        private AdapterView.OnItemClickListener listener;

        @Override
        public void onItemClick(int position) {
            if (listener != null) {
                listener.onItemClick(null, null, position, position);
            }
        }
    }
}
