package net.ixletro.android.tasker;

import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

/**
 * Multi-choice mode of the home screen's variable list and of the task editor's action list.
 */
final class VariableSelectListener extends MultiChoiceListener {

    VariableSelectListener(Context ctx, SelectableAdapter adapter, ImageView addView) {
        super(ctx, adapter, addView, null, null);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The menu is refreshed every time the mode is prepared.
        return refreshActionMode(menu, true);
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Every action item click is left unhandled by this listener.
        return false;
    }
}
