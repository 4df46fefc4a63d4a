/*
 * Sends item events from the editor's list to the action's ActionList or to the editor. Checking a
 * row selects it, unchecking deselects it, an action event opens the item editor with the row's
 * data if it has any, and an icon event starts image selection with request code 4. The clicked
 * position is stored on the editor before any of these run.
 */
package net.ixletro.android.tasker;


final class ActionEditListener implements AdapterListener {
  final ActionEdit editor;

  ActionEditListener(ActionEdit actionedit) {
    editor = actionedit;
  }

  @Override
  public final void onItemAction(int position, ItemEvent e) {
    editor.clickedPosition = position;
    editor.itemClicked = true;
    ListItem listitem = (ListItem) editor.listView.getItemAtPosition(position);
    ActionList actionlist = editor.action.getActionList();
    switch (e) {
    case SelectedNowChecked:
      // onSelectionChanged runs only when select reports that it made a change.
      if (actionlist.select(position))
        actionlist.onSelectionChanged();
      break;

    case SelectedNowUnchecked:
      actionlist.deselect(position);
      break;

    case Action:
      ActionEdit.editItem(editor, position, listitem.hasData() ?
          listitem.getData() : null);
      break;

    case Icon:
      // The image sources offered depend on whether the action's code restricts which icons may be chosen.
      int sources = ActionCodes.hasRestrictedIcons(editor.action.getCode()) ? 36 : 127;
      editor.startActivityForResult(ImageSelect.createIntent(editor, sources), 4);
      break;
    }
  }
}
