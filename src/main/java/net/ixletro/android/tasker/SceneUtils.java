package net.ixletro.android.tasker;

import android.content.Context;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * The project data: the app's projects with their profiles, tasks and contexts. It is stored in
 * the app's files folder as DATA_FILE in BundleWrapper's form, with the projects under "proj0",
 * "proj1", ... (see Project).
 */
public class SceneUtils {

    private static final String TAG = "SceneUtils";

    /** The project data file, in the app's files folder. */
    public static final String DATA_FILE = "project.json";

    private final ArrayList<Project> projects = new ArrayList<Project>();

    /** The stored form that the projects read from and that save writes. */
    private final BundleWrapper data;

    private SceneUtils(BundleWrapper data) {
        this.data = data;
        // Projects are read from "proj0" upward and reading stops at the first missing index, so a
        // gap hides every later project.
        for (int i = 0; data.has(BundleWrapper.indexedKey("proj", i)); i++)
            projects.add(new Project(data.getBundle(BundleWrapper.indexedKey("proj", i))));
    }

    /** The app's project data, or null when the app has none. */
    public static SceneUtils fromContext(Context context) {
        File file = new File(context.getFilesDir(), DATA_FILE);
        // No data file means no project data: callers get null, not an empty set.
        if (!file.exists())
            return null;
        return new SceneUtils(new BundleWrapper(file));
    }

    /** Makes sure there is a first project: data without any gets an empty one. */
    public void validate() {
        // Only data with no project at all is changed. The new project is put into the stored
        // form, so a later save writes it as "proj0".
        if (projects.isEmpty()) {
            AppLog.warn(TAG, "validate: no project, using an empty one");
            BundleWrapper project = new BundleWrapper(new Bundle());
            data.put(BundleWrapper.indexedKey("proj", 0), project);
            projects.add(new Project(project));
        }
    }

    public Project getProject(int index) {
        return projects.get(index);
    }

    /**
     * Package name to plugin name of every plugin that the projects' actions and contexts use.
     * The flag's meaning is not given by its caller; every plugin is listed.
     */
    public HashMap getPluginsInUse(boolean flag) {
        // When two projects use the same package, the later project's plugin name is the one kept.
        HashMap result = new HashMap();
        for (Project p : projects)
            result.putAll(p.plugins);
        return result;
    }

    public boolean usesAction(int code) {
        // True at the first matching action, searching every task of every project.
        for (Project p : projects)
            for (ExecutionContext task : p.tasks.values())
                for (Action a : task.getActions())
                    if (a.getCode() == code)
                        return true;
        return false;
    }

    public boolean usesZoom() {
        for (Project p : projects)
            if (p.zoom)
                return true;
        return false;
    }

    public boolean usesContext(int code) {
        for (Project p : projects)
            if (p.contextCodes.contains(code))
                return true;
        return false;
    }

    /** The tasks of project index. */
    public Collection<ExecutionContext> getTasks(int index) {
        // An index outside the projects throws IndexOutOfBoundsException.
        return projects.get(index).tasks.values();
    }

    public boolean hasTask(int id) {
        return getTask(id) != null;
    }

    /** The task of that id in any project, or null. */
    public ExecutionContext getTask(int id) {
        // If task ids repeat across projects, the first project holding the id wins.
        for (Project p : projects)
            if (p.tasks.containsKey(id))
                return p.tasks.get(id);
        return null;
    }

    /** The number of profiles: each project has one, its id being the project's index. */
    public int getProfileCount() {
        return projects.size();
    }

    /** The monitor profile of that id. */
    public Profile getProfile(int pid) {
        // A pid outside 0 to getProfileCount() - 1 throws IndexOutOfBoundsException.
        return projects.get(pid).getProfile();
    }

    /** The names of the scenes of all projects, in project order. */
    public List<String> getSceneNames() {
        List<String> names = new ArrayList<String>();
        for (Project p : projects)
            for (BundleWrapper scene : p.scenes)
                names.add(scene.getString("name"));
        return names;
    }

    /** Which project scene tasks are looked up in; nothing here switches to Passive. */
    private static TaskMode mode = TaskMode.Normal;

    public static boolean isMode(TaskMode m) {
        return mode == m;
    }

    /** The app's project data (one data file here serves as active, passive and normal). */
    public static SceneUtils getProject(Context context) {
        // Each call reads the data file again, so callers get separate copies of the data.
        return fromContext(context);
    }

    public static SceneUtils getActiveProject(Context context) {
        return fromContext(context);
    }

    public static SceneUtils getPassiveProject(Context context) {
        return fromContext(context);
    }

    /** The project's tasks as the scope for names and checks. */
    public static ActionContext getActionContext(Context context) {
        // With no data file, the context gets an empty task list.
        SceneUtils data = fromContext(context);
        ArrayList tasks = new ArrayList();
        if (data != null)
            for (Project p : data.projects)
                tasks.addAll(p.tasks.values());
        return new ActionContext(tasks);
    }

    /** A new TaskState of the stored scene of that name, or null when no project has one. */
    public TaskState loadScene(String name) {
        BundleWrapper scene = getSceneData(name);
        return scene == null ? null : new TaskState(scene);
    }

    /**
     * Writes the project data back to DATA_FILE: the stored form as the editors have changed it.
     * False, logged, when it cannot be written.
     */
    public boolean save(Context context) {
        return data.write(new File(context.getFilesDir(), DATA_FILE));
    }

    /** The stored contexts of profile pid (its project's "ctx" list): live parts of the data that save writes. */
    public List<BundleWrapper> getStoredContexts(int pid) {
        List<BundleWrapper> contexts = new ArrayList<BundleWrapper>();
        // This reads the stored form, not the projects list. An unknown pid gives an empty list,
        // and reading stops at the first missing "ctxN".
        BundleWrapper project = data.getBundle(BundleWrapper.indexedKey("proj", pid));
        for (int i = 0; project != null && project.has(BundleWrapper.indexedKey("ctx", i)); i++)
            contexts.add(project.getBundle(BundleWrapper.indexedKey("ctx", i)));
        return contexts;
    }

    /** The stored form of the scene of that name, or null when no project has one. */
    public BundleWrapper getSceneData(String name) {
        // name must not be null. With duplicate names, the first scene in project order is
        // returned.
        for (Project p : projects)
            for (BundleWrapper scene : p.scenes)
                if (name.equals(scene.getString("name")))
                    return scene;
        return null;
    }

    /** The scene that the editor edits. */
    public static TaskState getScene(SceneEdit edit) {
        return edit.scene;
    }
}
