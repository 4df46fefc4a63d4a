/*
 * Holds per-tab settings (a type code, a visibility flag and an optional icon) and restores arrays
 * of them either from SharedPreferences keys "tib0", "tib1", … or from a packed file whose
 * sub-bundles are keyed by array index. Any slot with no stored data gets a default entry: User
 * type, hidden, no icon. A static map shared by all callers collects "pid,dbId" strings per kind.
 * It stays null until the first addPid with a usable id, and clearPidMap resets it to null.
 */
package net.ixletro.android.tasker;

import android.content.SharedPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class TabInfo {
	private static Map pidMap = null;
	
	private int type;
	private IconHolder icon;
	private boolean visible;
	
	/**
	 * Defaults are set first and then overwritten by "s" and "v"; the icon is built only when "i"
	 * is present.
	 */
	private TabInfo(BundleWrapper bundleWrapper) {
		icon = null;
		type = TabKind.User.ordinal();
		visible = false;
		
		type = bundleWrapper.getInt("s");
		visible = bundleWrapper.getBoolean("v");
		if (bundleWrapper.has("i"))
			icon = new IconHolder(bundleWrapper.getBundle("i"));
	}

	public TabInfo() {
		icon = null;
		type = TabKind.User.ordinal();
		visible = false;
	}
	
	// Records "pid,dbId" entries grouped by kind
	public static void addPid(int pid, int kind, int db_id) {
		// An id of -1 is skipped without creating the map. Otherwise addPid(5, 2, 9) appends "5,9"
		// to the list for kind 2, and duplicate entries are kept.
		if (db_id != -1) {
			if (pidMap == null)
				pidMap = new HashMap();
			if (!pidMap.containsKey(kind))
				pidMap.put(kind, new ArrayList<String>());
			AppLog.debug("TABS", (new StringBuilder()).append("pid ").append(pid).append(" -> ").append(kind).append("/").append(db_id).toString());
			((ArrayList<String>)pidMap.get(kind)).add((new StringBuilder()).append(String.valueOf(pid)).append(",").append(String.valueOf(db_id)).toString());
		}
	}

	public static Map getPidMap() {
		return pidMap;
	}

	public static void clearPidMap() {
		pidMap = null;
	}


	public static void clearPrefs(SharedPreferences prefs) {
		SharedPreferences.Editor editor = prefs.edit();
		// Removes exactly seven keys, "tib0" through "tib6", whatever array size loadFromPrefs was
		// given.
		for (int i = 0; i <= 6; i++) {
			String key = "tib" + i;
			editor.remove(key);
		}

		editor.commit();
	}

	public static void loadFromPrefs(SharedPreferences prefs, TabInfo tabInfos[]) {
		for (int i = 0; i < tabInfos.length; i++) {
			String key = "tib" + i;
			if (prefs.contains(key))
				tabInfos[i] = new TabInfo(new BundleWrapper(prefs.getString(key, "")));
			else
				tabInfos[i] = new TabInfo();
		}
	}

	public static void deleteOldFile(File base, String fileName) {
		File file = new File(base, fileName);
		if (file.exists() && !file.delete())
			AppLog.warn("TabInfo", (new StringBuilder()).append("failed to delete old tabinfo file ").append(fileName).toString());
	}

	public static boolean loadPacked(File baseDir, String fileName, TabInfo tabInfos[]) {
		boolean ok = false;
		// Returns false for a null directory, a missing file or an empty bundle. If an exception
		// is caught, the slots filled before it keep their new values.
		if (baseDir != null) {
			File file = new File(baseDir, fileName);
			if (file.exists()) {
				BundleWrapper bundle = new BundleWrapper(file);
				if (!bundle.isEmpty())
					try {
						for (int i = 0; i < tabInfos.length; i++) {
							String key = String.valueOf(i);
							if (bundle.has(key))
								tabInfos[i] = new TabInfo(bundle.getBundle(key));
							else
								tabInfos[i] = new TabInfo();
						}

						ok = true;
					} catch (Exception e) {
						AppLog.error("TabInfo", "fromPackedObject", e);
					}
			}
		}
		return ok;
	}

	public final boolean getVisible() {
		return visible;
	}

	public final boolean hasIcon() {
		return icon != null;
	}

	public final int getType() {
		return type;
	}

	public final IconHolder getIcon() {
		// Creates an empty holder on first access, so after this call hasIcon reports true.
		if (icon == null)
			icon = new IconHolder();
		return icon;
	}
}
