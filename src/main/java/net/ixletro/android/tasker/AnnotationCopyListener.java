package net.ixletro.android.tasker;

import android.text.SpannableStringBuilder;
import android.view.View;

/**
 * Copies an action's annotation to the clipboard, replacing what it holds.
 */
final class AnnotationCopyListener implements View.OnClickListener {
    final ActionListAdapter adapter;
    final SpannableStringBuilder text;

    AnnotationCopyListener(ActionListAdapter adapter, SpannableStringBuilder text) {
        this.adapter = adapter;
        this.text = text;
    }

    @Override
    public void onClick(View v) {
        // The text is read at click time, so later edits to the builder are copied too. None
        // replaces the clipboard rather than adding to it.
        ClipboardUtil.setClipText(adapter.context, text.toString(), ClipAppendMode.None);
    }
}
