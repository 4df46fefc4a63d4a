package net.ixletro.android.tasker;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of one action_list_item row.
 */
final class ActionViewHolder {
    /**
     * The adapter whose rows these views belong to.
     */
    final ActionListAdapter adapter;
    TextView actionNameText, actionNumText, conditionText, conditionTextIf, annotationText, actionLabel;
    /**
     * One text and one label per argument, indexed like the action's arguments.
     */
    TextView[] argTexts, argLabels;
    LinearLayout markerLayout, conditionLayout, annotationLayout, argsLayout, rootLayout;
    View conditionMarker, dragMargin;
    ImageButton annotationCopyButton;
    ImageView stepIcon, actionTypeIcon, problemIcon;

    ActionViewHolder(ActionListAdapter adapter) {
        this.adapter = adapter;
    }
}
