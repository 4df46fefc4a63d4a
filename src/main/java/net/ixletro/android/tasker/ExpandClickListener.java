/*
 * Handles a click on a block's expand icon. Unless the adapter is in selection mode, it flips the
 * action's expand state between 0 and 1. With the anm preference on (default), it rotates the icon
 * for 200ms, one way when expanding and the other when collapsing, mirrored for right-to-left
 * layouts, and passes completion to ExpandAnimationListener. Otherwise it refreshes the adapter at
 * once.
 */
package net.ixletro.android.tasker;

import android.view.View;
import android.widget.ImageView;

final class ExpandClickListener implements View.OnClickListener {
    final ActionListAdapter adapter;
    final Action item;
    final ImageView iconView;
    
    ExpandClickListener(ActionListAdapter a, Action i, ImageView iv) {
        adapter = a;
        item = i;
        iconView = iv;
    }
    
    @Override
    public final void onClick(View v) {
        if (!adapter.isSelectionEnabled()) {
            item.setExpandState(1-item.getExpandState());
            if (adapter.prefs.getBoolean("anm", true)) {
                boolean isExpanded = (item.getExpandState() == 0);
                            
                int animResource;
                
                if (AppPrefs.isRightToLeft())
                    animResource = (isExpanded ? R.anim.rright : R.anim.rleft);
                else
                    animResource = (isExpanded ? R.anim.rleft : R.anim.rright);

                AnimationHelper.perform(
                        adapter.context, 
                        iconView, 
                        animResource, 
                        0, 
                        200, 
                        new ExpandAnimationListener(this));                                            
            }
            else
                adapter.notifyDataSetChanged();
        }
    }   
}
