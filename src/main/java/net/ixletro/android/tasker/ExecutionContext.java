package net.ixletro.android.tasker;

import java.util.ArrayList;
import java.util.List;

/**
 * A task: its name and its actions in order. Stored form: "id", "name" and the actions under
 * indexed keys "act0", "act1", ...
 */
public class ExecutionContext {

    private final String name;
    private final List<Action> actions = new ArrayList<Action>();

    public ExecutionContext(BundleWrapper data) {
        name = data.getString("name");
        for (int i = 0; data.has(BundleWrapper.indexedKey("act", i)); i++)
            actions.add(new Action(data.getBundle(BundleWrapper.indexedKey("act", i))));
    }

    public String getName() {
        return name;
    }

    public List<Action> getActions() {
        return actions;
    }
}
