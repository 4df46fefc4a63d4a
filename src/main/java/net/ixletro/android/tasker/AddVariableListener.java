package net.ixletro.android.tasker;

import android.view.View;

/**
 * The variables tab's add control: prompts for a name and stores a global variable of that name
 * with an empty value.
 */
final class AddVariableListener implements View.OnClickListener, DismissCallback {

    final Main main;

    AddVariableListener(Main main) {
        this.main = main;
    }

    @Override
    public void onClick(View v) {
        PopupEditor popup = new PopupEditor(main, null).setPrompt(R.string.variable_name_prompt);
        popup.attachTextWatcher();
        popup.setDismissCallback(this);
        popup.show(v, false);
    }

    @Override
    public void onEvent(PopupEditor popup) {
        // Nothing is stored when the popup left no text.
        if (popup.isTextUnset())
            return;
        String name = popup.getTrimmedText();
        // Invalid or local names are only logged, never stored.
        if (TaskerVariables.isValidVarName(name) && !TaskerVariables.isLocalName(name)) {
            // Stored with an empty value, then the variables tab is refreshed to show it.
            TaskerVariables.setGlobalVar(main, name, "", "Main");
            main.variableAdapter.refresh();
        } else
            AppLog.warn("Main", "not a global variable name: " + name);
    }
}
