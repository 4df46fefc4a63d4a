/*
 * Static helpers that answer questions about installed packages, activities, receivers and
 * permissions through PackageManager, and that switch this app's own components on or off. Most
 * lookups go through the private getApplicationInfoOrNull, getActivityInfoOrNull or
 * getReceiverInfo, which log a NameNotFoundException and return null. The public methods then turn
 * that null into null, -1, false or an empty string instead of throwing. The only shared state is
 * the static resIds array, which getResourceStrings passes to ResourceStrings.
 */
package net.ixletro.android.tasker;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public final class PackageUtils {
	private static final String TAG = "MyPM";

	/**
	 * Resource ids handed to ResourceStrings.getStrings by getResourceStrings; literal ids and an
	 * R.string constant sit side by side and are passed as they stand.
	 */
	private static int[] resIds = {
		733, 184, 469, 1845, R.string.bl_services, 1837
	};

	// return index of first installed package name from list, or -1 if none installed
	public static int findFirstInstalled(PackageManager pm, String[] packages) {
		// The scan stops at the first hit, so the result is the lowest matching index: with {a, b,
		// c} where only b and c are installed, it returns 1; an empty array returns -1.
		int matchIndex = -1;
		for (int i=0; i < packages.length; i++) {
			if (isPackageInstalled(pm, packages[i])) {
				matchIndex = i;
				break;
			}
		}
		
		return matchIndex;
	}

	public static boolean containsInstalled(PackageManager pm, String[] packages) {
		return findFirstInstalled(pm, packages) != -1;
	}
	
	/**
	 * MAIN action plus HOME category matches launcher activities; queryHomeActivities and
	 * getFirstHomeActivity build their queries from this intent.
	 */
	public static Intent createHomeIntent() {
		Intent homeIntent = new Intent();
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		homeIntent.setAction(Intent.ACTION_MAIN);
		return homeIntent;
	}
	
	public static List queryHomeActivities(PackageManager pm) {
		return pm.queryIntentActivities(createHomeIntent(), 0);
	}

	public static ActivityInfo getActivityInfoByName(PackageManager pm, String packageName, String activityName) {
		return getActivityInfoOrNull(pm, new ComponentName(packageName, activityName));
	}
	
	/**
	 * Yields null, not an empty string, when the info or its label is missing; getAppLabel and
	 * getActivityLabel pass that null straight through.
	 */
	private static String loadLabelText(PackageManager pm, PackageItemInfo info) {
		String labelText = null;
		if (info != null) {
			CharSequence cs = info.loadLabel(pm);
			if (cs != null) {
				labelText = cs.toString();
			}
		}
		return labelText;
	}

	/**
	 * For an opaque URI such as "package:com.example.app" this returns "com.example.app", the form
	 * used by package broadcast data.
	 */
	public static String getUriSchemeSpecificPart(String packageUriString) {
		Uri uri  = Uri.parse(packageUriString);
		return uri.getSchemeSpecificPart();		
	}

	public static ComponentState getComponentStateByOrdinal(int idx) {
		// Maps an ordinal back to its enum constant; an index at or past the end gives null, e.g.
		// with three constants, idx 3 returns null.
		return idx >= ComponentState.values().length ? null : ComponentState.values()[idx]; 
	}

	// if either (ultimately) the state is already correct or the
	// component cannot be found, do nothing
	public static void setComponentStateIfNeeded(Context context, String componentName, int componentState) {
		try {
			PackageManager pm = context.getPackageManager();
			ComponentName cName = new ComponentName(context.getPackageName(), componentName);
			// The current setting is read first so that an unchanged state causes no write and no
			// log line; DONT_KILL_APP keeps this app's process alive when its own component
			// changes. Any failure, such as an unknown component name, is only logged.
			int eState = pm.getComponentEnabledSetting(cName);
			if (eState != componentState) {
				AppLog.debug(TAG, componentName + ": " + enabledStateName(eState) + " -> " + enabledStateName(componentState));
				pm.setComponentEnabledSetting(cName, componentState, PackageManager.DONT_KILL_APP);
			}
		} catch (Exception e) {
			AppLog.debug(TAG, "setCompIfNeeded: " + e.getMessage());
		}
	}
	
	/**
	 * Short labels for the log line above; states other than enabled, disabled and default print
	 * as "?".
	 */
	private static String enabledStateName(int eState) {
		return 
			eState==PackageManager.COMPONENT_ENABLED_STATE_ENABLED  ? "On" :
			eState==PackageManager.COMPONENT_ENABLED_STATE_DISABLED ? "Off" :
			eState==PackageManager.COMPONENT_ENABLED_STATE_DEFAULT  ? "Def" :
			"?"; 
	}

	public static void setComponentEnabled(Context context, String componentName, boolean enable) {
		setComponentStateIfNeeded(context, componentName, enable ? 
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
	}
	
	public static String getAppLabelFromUri(PackageManager pm, String uriStr) {
		// Starts as "" so callers get an empty string rather than null when the URI has no package
		// or the package or its label cannot be found.
		String appLabel = "";
	    String packageName = getUriSchemeSpecificPart(uriStr);
	    if (packageName != null) {
	    	ApplicationInfo appInfo = null;	    	
	    	try {
	    		appInfo = pm.getApplicationInfo(packageName, 0);
	    	} catch (PackageManager.NameNotFoundException nnfe) {	    		
	           	AppLog.warning(TAG, "can't get event package info: " + nnfe.toString());
	    	}
	    	if (appInfo != null) {
	    		CharSequence appText = pm.getApplicationLabel(appInfo);
	    		if (appText != null)	
	    			appLabel = appText.toString();
	    	}
	    }
	    return appLabel;
	}

	public static boolean isNotOnExternalStorage(PackageManager pm, String packageName) {
		ApplicationInfo appInfo = getApplicationInfoOrNull(pm, packageName);
		// A package that cannot be found yields null info and therefore counts as not on external
		// storage.
		return appInfo==null || (appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == 0;
	}

	public static boolean hasNoPreferExternalInstall(PackageManager pm, String packageName) {
		// Defaults to true; it becomes false only when the manifest declares installLocation with
		// a value other than INSTALL_LOCATION_INTERNAL_ONLY. A missing attribute or any exception
		// leaves it true.
		boolean noPrefExtInst = true;
		XmlResourceParser xrp = null;
		try {
			Resources res = pm.getResourcesForApplication(packageName);
			AssetManager am = res.getAssets();
			// Opens the other app's compiled manifest through its own AssetManager, so the
			// attribute value arrives as a numeric string, not a keyword.
			xrp = am.openXmlResourceParser("AndroidManifest.xml");
			for (int eventType = xrp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xrp.nextToken()) {  
				switch (eventType) {
					case XmlPullParser.START_TAG:
						// matches() with a plain word acts as whole-string equality, so only the
						// root manifest tag is inspected.
						if (xrp.getName().matches("manifest")) {
							for (int i=0; i < xrp.getAttributeCount(); i++) {
								String an = xrp.getAttributeName(i);
								if (an.matches("installLocation")) {
									// A non-numeric value throws NumberFormatException, which the
									// catch below logs, keeping the default of true.
									int loc = Integer.parseInt(xrp.getAttributeValue(i));
									noPrefExtInst = loc == PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY;
									// The early return still runs the finally block, so the parser
									// is closed on every path.
									return noPrefExtInst; // better stop now
								}
							}
						}
						break;
				}
			}
		} catch (Exception e) {
			AppLog.debug(TAG, "packageInstalledInternal: " + e.toString());
		} finally {
			if (xrp != null)
				xrp.close();
		}
		return noPrefExtInst;
	}

	
	
	public static List getPackageActivities(PackageManager pm, String packageName) {
		// Stays null when packageName is null or the query throws; otherwise the list may be empty
		// but is not null.
		List<ResolveInfo> appActivityList = null;
		if (packageName == null) {
			AppLog.warning(TAG, "gpal: null package");
		} else {
			// An intent restricted only by package resolves activities of that package without
			// naming any action.
			Intent intent = new Intent();
			intent.setPackage(packageName);
			try {
				appActivityList = pm.queryIntentActivities(intent, 0);
			} catch (Exception e) {
				AppLog.warning(TAG, "getPackageActivityList: " + packageName + ": " + e.toString());
			}
		}
		return appActivityList;
	}
	
	public static String getAppLabel(PackageManager pm, String packageName) {
		ApplicationInfo ai = getApplicationInfoOrNull(pm, packageName);
    	return ai != null ? loadLabelText(pm, ai) : null;
	}
	public static String getOwnAppLabel(Context context) {
		return getAppLabel(context.getPackageManager(), context.getPackageName());
	}
	
	public static Drawable getAppIcon(PackageManager pm, String packageName) {
		ApplicationInfo ai = getApplicationInfoOrNull(pm, packageName);
    	return ai != null ? ai.loadIcon(pm) : null;
	}

	public static String getActivityLabel(PackageManager pm, ComponentName cn) {
		return loadLabelText(pm, getActivityInfoOrNull(pm, cn));
	}
	
	public static int getVersionCode(PackageManager pm, String packageName) {
		// -1 marks a null pm or a failed lookup; isInstalledWithVersionOk then compares -1 with
		// minVersion, e.g. -1 >= 10 is false.
		int vc = -1;
		if (pm != null) {
			try {
				PackageInfo pi = pm.getPackageInfo(packageName, 0);
				if (pi != null)
					vc = pi.versionCode;
			} catch (Exception e) {
				AppLog.error(TAG, "getVersionCode: exception getting package info");
			}
		}
		return vc;
	}
	
	public static String getVersionName(PackageManager pm, String packageName) {
		String vn = null;
		// There is no pm null check here, but a null pm throws inside the try and also ends with
		// null.
		try {
			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			if (pi != null)
				vn = pi.versionName;
		} catch (Exception e) {
			AppLog.error(TAG, "getVersionCodeName: exception getting package info");
		}
		return vn;
	}

	
	
	public static int getOwnVersionCode(Context context) {
		return getVersionCode(context.getPackageManager(), context.getPackageName());
	}
	
	public static boolean isInstalledWithVersionOk(PackageManager pm, String packageName, int minVersion) {
		boolean installed = isPackageInstalled(pm, packageName);
		// The version is only fetched once the package is known to exist; an uninstalled package
		// returns false whatever minVersion is.
		return installed ? getVersionCode(pm, packageName) >= minVersion : false;
    }
	
	private static ApplicationInfo getApplicationInfoOrNull(PackageManager pm, String packageName) {
		ApplicationInfo ai = null;
		try {
			ai = pm.getApplicationInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException nnfe) {
			AppLog.debug(TAG, "getApplicationInfo", nnfe);
		}
		return ai;
	}
	
	private static ActivityInfo getActivityInfoOrNull(PackageManager pm, ComponentName cn) {
		ActivityInfo ai = null;
		try {
			ai = pm.getActivityInfo(cn, 0);
		} catch (PackageManager.NameNotFoundException nnfe) {
			AppLog.debug(TAG, "getActivityInfo: no info for " + cn.toShortString() + ": " + nnfe.toString());
		} catch (Exception e) {
			AppLog.debug(TAG, "getActivityInfo: unexpected exception: " + e.toString());
		}
		return ai;
	}
	
	public static String getAppPackageName() {
		// Taken from the Java package of Main, which can differ from the runtime id returned by
		// Context.getPackageName.
		return Main.class.getPackage().getName();
	}
	
	
	public static boolean isPackageInstalled(PackageManager pm, String packageName) {
		// Any exception from the lookup, not just NameNotFoundException, counts as not installed.
		boolean installed = true;
		try {
			pm.getPackageInfo(packageName, 0);
		} catch(Exception e) {
			installed = false;
		}
		return installed;
	}
	
	public static ResolveInfo getFirstHomeActivity(PackageManager pm) {
		List homeApps = queryHomeActivities(pm);
		// Picks the first entry in the order the query returned; an empty result (by
		// AppPrefs.isEmpty) gives null.
		return AppPrefs.isEmpty(homeApps) ? null : (ResolveInfo)homeApps.get(0);
	}

    public static boolean isPermissionDefined(PackageManager pm, String permissionName) {
    	boolean defined = true;
		try {
	    	pm.getPermissionInfo(permissionName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			defined = false;
		}
    	return defined;
    }
    
	public static int getOwnIconResource(Context context) {
		ApplicationInfo ai = getApplicationInfoOrNull(context.getPackageManager(), context.getPackageName());
    	return ai.icon;
	}
	
	public static int getActivityIconId(PackageManager pm, ComponentName cn) {
		int iconId = -1;
		try {
			// getIconResource falls back to the application icon when the activity has none, so
			// the result can still be 0. A missing activity gives -1.
			return pm.getActivityInfo(cn, 0).getIconResource();
		} catch (PackageManager.NameNotFoundException e) {
			AppLog.debug(TAG, "getActivityIconID", e);
		}
		return iconId;
	}
	
	public static boolean hasActivityIcon(PackageManager pm, ComponentName cn) {
		ActivityInfo ai = getActivityInfoOrNull(pm, cn);
		// Only the activity's own icon field counts, so an activity that inherits the application
		// icon returns false here even though getActivityIconId finds an id.
		if (ai != null) { 
			if(ai.icon != 0) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isActivityEnabled(PackageManager pm, ComponentName cn) {
		// An explicit setting wins; DEFAULT falls back to the manifest's enabled flag, and a
		// missing activity counts as disabled. Other explicit states, such as disabled-by-user,
		// give false.
		int stateEnabled = pm.getComponentEnabledSetting(cn);
		if (stateEnabled == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
			ActivityInfo ai = getActivityInfoOrNull(pm, cn);
			stateEnabled = ai != null && ai.enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
		}
		return stateEnabled == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
	}
	
	public static boolean isActivityExported(PackageManager pm, ComponentName cn) {
		ActivityInfo ai = getActivityInfoOrNull(pm, cn);
		return ai != null ? ai.exported : false;
	}

	public static boolean hasBroadcastReceiver(PackageManager pm, Intent intent) {
		return !AppPrefs.isEmpty(pm.queryBroadcastReceivers(intent, 0));
	}
	
	public static boolean isReceiverExported(PackageManager pm, ComponentName cn) {
		ActivityInfo ai = getReceiverInfo(pm, cn);
		// An unknown receiver counts as exported (true), the opposite of isActivityExported, which
		// returns false for an unknown activity.
		return ai != null ? ai.exported : true;
	}
	

	private static ActivityInfo getReceiverInfo(PackageManager pm, ComponentName cn) {
		ActivityInfo ai = null;
		try {
			ai = pm.getReceiverInfo(cn, 0);
		} catch (PackageManager.NameNotFoundException nnfe) {
			AppLog.debug(TAG, "getReceiverInfo", nnfe);
		}
		return ai;
	}

	public static ArrayList getDefaultSmsPackages(PackageManager pm) {
		// The list holds packages whose receivers handle SMS_DELIVER. It is null rather than empty
		// when there are none, and a package with several such receivers appears once per
		// receiver.
		List smsApps = pm.queryBroadcastReceivers(new Intent("android.provider.Telephony.SMS_DELIVER"), 0);
		ArrayList<String> pkgList = null;
		if (!AppPrefs.isEmpty(smsApps)) {
			pkgList = new ArrayList<String>();
			for (ResolveInfo ri : (List<ResolveInfo>)smsApps) {
				if (ri.activityInfo.packageName != null)
					pkgList.add(ri.activityInfo.packageName);
				else 
					AppLog.warning(TAG, "getDefaultSMSPackageList: null package name");
			}
		}
		return pkgList;
	}
	
	public static boolean isOwnPackageDebuggable(Context context) {
		return isPackageDebuggable(context.getPackageManager(), context.getPackageName());
	}
	
	public static boolean isPackageDebuggable(PackageManager pm, String packageName) {
		boolean isDebuggable = false;
		try {
			isDebuggable = 
				(pm.getApplicationInfo(packageName,0).flags & 
				ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	    } catch (PackageManager.NameNotFoundException e) {
	    	AppLog.debug(TAG, "packageDebuggable", e);
	    }
	    return isDebuggable;
	}
	
	public static boolean isApplicationEnabled(PackageManager pm, String packageName) {
		int state = pm.getApplicationEnabledSetting(packageName);
		// Same DEFAULT fallback as isActivityEnabled, but read from the package's application
		// info.
		if (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
			ApplicationInfo ai = getApplicationInfoOrNull(pm, packageName);
			state = ai != null && ai.enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
		}
		return state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
	}
	
	public static boolean isMarketAppInstalled(PackageManager pm) {
		// True when any activity can resolve a fixed market details URI, meaning some store app is
		// present.
		Intent checkIntent = new Intent();
		Uri uri = Uri.parse("market://details?id=net.ixletro.android.appfactory");
		checkIntent.setData(uri);
		List marketActivities = pm.queryIntentActivities(checkIntent, 0);
		return !AppPrefs.isEmpty(marketActivities);
	}

	public static String[] getResourceStrings(Resources res) {
		return ResourceStrings.getStrings(res, resIds);
	}
}
