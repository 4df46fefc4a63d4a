package net.ixletro.android.tasker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The rows of an action's item list: a check box, the icon and the label, whose taps go to the
 * AdapterListener.
 */
final class ItemListAdapter extends BaseAdapter {
    private final Context context;
    private final ActionList items;
    private final AdapterListener listener;

    ItemListAdapter(Context context, ActionList items, AdapterListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever rows are added or moved.
        return position;
    }

    @Override
    public View getView(final int position, View cv, ViewGroup parent) {
        // Rows are reused, so every state and listener below is set again for the new position.
        if (cv == null)
            cv = LayoutInflater.from(context).inflate(R.layout.action_edit_item, parent, false);
        ListItem item = items.get(position);
        final CheckBox check = (CheckBox) cv.findViewById(R.id.item_check);
        // Set from the selection, because a reused box keeps the last row's check.
        check.setChecked(items.isSelected(position));
        // Each bind puts on a new listener that holds this row's position, replacing the old row's
        // listener.
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click has already toggled the box, so isChecked gives the new state.
                listener.onItemAction(position, check.isChecked() ? ItemEvent.SelectedNowChecked : ItemEvent.SelectedNowUnchecked);
            }
        });
        TextView label = (TextView) cv.findViewById(R.id.item_label);
        // An item without a label shows an empty string.
        label.setText(item.label(context, ""));
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemAction(position, ItemEvent.Action);
            }
        });
        ImageView icon = (ImageView) cv.findViewById(R.id.item_icon);
        // The default icon is used when the name gives no drawable, so a reused row never shows a
        // stale icon.
        if (item.hasIcon() && item.getIcon().resolve(context) != null)
            icon.setImageDrawable(item.getIcon().resolve(context));
        else
            icon.setImageResource(R.drawable.taskedit_action);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemAction(position, ItemEvent.Icon);
            }
        });
        return cv;
    }
}
