package net.ixletro.android.tasker;

/**
 * Refreshes the action list once a block's expand icon has turned.
 */
final class ExpandAnimationListener extends AnimationHelper {
    final ExpandClickListener listener;

    ExpandAnimationListener(ExpandClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFinished() {
        // Runs once the turn ends, so the rows change after the icon has turned.
        listener.adapter.notifyDataSetChanged();
    }
}
