/*
 * Starts a packaged project when the activity is opened. It loads the project data and checks that
 * the plugins, helper apps and speech engines the project uses are installed. Only when all are
 * present does it enable the monitor service, run the profile's launch task and finish. When a
 * check finds something missing it shows a dialog and onCreate returns early, leaving the activity
 * open behind it. Static state is shared across instances in the process: setupDone limits
 * first-run setup to once per process, and notTaskerPackage caches a package-name test.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

public class Kid extends Activity {
	

	/**
	 * Kept only in memory, so it resets with the process, and initPreferences writes its defaults
	 * again in each new process of a non-tasker package.
	 */
	private static boolean setupDone = false;

	// convert path to package name
	public static String pathToPackage(String path) {
		// Separators become dots before AppPrefs.toPackageName finishes the conversion; with a '/'
		// separator, "a/b/c" is handed on as "a.b.c".
		return AppPrefs.toPackageName(path.replace(File.separatorChar, '.'));
	}
	
	/**
	 * Parallel to requiredPackageNames and requiredNameIds. If context code i is used, package i
	 * is required and string i names it in the dialog. checkNeededApps indexes all three arrays
	 * with one counter bounded by requiredPackageNames, so they must keep the same length and
	 * order.
	 */
	private static int[] requiredContextCodes = 
		new int [] { 
			446,
			428,
			427,
			444,
			445,
			447,
			426,
	};
	private static String[] requiredPackageNames = 
		new String[] {
		"com.mobitobi.android.gentlealarm",			      
		"org.kaloersoftware.kaloerclock",
		"com.smartmadsoft.openwatch",
		"net.artifix.pomodroido",
		"com.ventel.android.radardroid2",
		"com.gray101.redditnotify",
		"com.teslacoilsw.widgetlocker",
	};
	private static int[] requiredNameIds = 
		new int[] {
			R.string.en_gentlealarm,
			R.string.en_kaloer_clock,
			R.string.en_openwatch,
			R.string.en_pomodroido,
			R.string.en_radardroid,
			R.string.en_redditnotify,
			R.string.en_widgetlocker,
		};

	/**
	 * Entry i pairs with entry i of pluginPackageNames, pluginLabelIds and pluginInstallUrls.
	 * checkNeededApps loops to pluginPackageNames.length, so a new action code needs one entry at
	 * the same position in all four arrays.
	 */
	private static int[] pluginCodes = new int[] {
		450,
		112,
		558,
		371,
		555,
		568,
		599,
		911,
		456,
		395,
		556,
		643,
		442,
		553,
		444,
		458,
	};

	/**
	 * The first entry is read at runtime from a class's package rather than written as a literal.
	 */
	private static String[] pluginPackageNames = new String[] { 
		com.google.b.a.a.class.getPackage().getName(), // AP
		"com.googlecode.android_scripting", // sl4a
		"org.damazio.notifier", // AN
		"com.timsu.astrid", // AST
		"mobi.beyondpod", // BPO
		"com.dailyroads.v", // DRV
		"com.lakeridge.DueToday", // DUE
		"com.mobitobi.android.gentlealarm", // GA
		"com.latedroid.juicedefender", // JD
		"com.latedroid.juicedefender", // JD
		"com.grazerss", // NW
		"ocs.android.pro", // OTL
		"com.lslk.sleepbot", // SBT
		"com.zegoggles.smssync", // SSS
		"com.teslacoilsw.flashlight", // TLD
		"com.teslacoilsw.widgetlocker",
	};

	private static int[] pluginLabelIds = new int[] {
		R.string.apndroid_label,
		R.string.sl4a_label,
		R.string.an_android_notifier,
		R.string.an_astrid,
		R.string.an_beyondpod,
		R.string.an_dailyroads,
		R.string.an_duetoday,
		R.string.an_gentlealarm,
		R.string.jd_label,
		R.string.jd_label,
		R.string.an_newsrob,
		R.string.an_officetalk,
		R.string.an_sleepbot,
		R.string.an_smsbackup,
		R.string.an_teslaled,
		R.string.an_widgetlocker,
	};

	/**
	 * A null entry makes showConfirmDialog show an OK-only notice instead of offering a link.
	 */
	private static String[] pluginInstallUrls = new String[] {
		"https://play.google.com/store/apps/details?id=com.codecarpet.apndroid.pro",
		"https://code.google.com/p/android-scripting/downloads/list",
		null, // AN 
		null, // AST 
		null, // BPO
		null, // DRV
		null, // DUE
		null, // GA
		null, // JD
		null, // JD
		null, // NW
		null, // OTL 
		null, // SBT
		null, // SSS
		null, // TLD
		null, // WLD
	};

	
    private static Boolean notTaskerPackage = null;
    /**
     * Returns false until isNotTaskerPackage has filled the cache, so it gives a definite answer
     * only after that method has run, as it does inside initPreferences.
     */
    public static boolean cachedIsNotTasker() 
    {
        return notTaskerPackage == null ? false : notTaskerPackage.booleanValue();
    }

    public static boolean isNotTaskerPackage(Context context)
    {
    	if (notTaskerPackage == null)
    	{
    		final String thisPackage = context.getPackageName();
    		// A prefix test, so any package whose name starts with net.ixletro.android.tasker
    		// counts as the tasker package.
    		notTaskerPackage = Boolean.valueOf(!thisPackage.startsWith("net.ixletro.android.tasker"));
    	}
    	return notTaskerPackage.booleanValue();
    }
	
	private void setDismissCallbacks(Dialog d)
	{
		d.setOnDismissListener(new DismissListener(this));
		d.setOnCancelListener(new CancelListener(this));
	}

	/**
	 * With a url the message uses string 1842 and the dialog gets a No button plus an OK button
	 * whose OkListener receives the url. Without one it uses string 629, and OK only closes the
	 * dialog. Both messages get the lower-cased string 751 and the app name.
	 */
	private void showConfirmDialog(String name, String url)
	{	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		boolean haveUrl = url != null;
		String message = haveUrl ? 
			ResourceStrings.format(				
				this,
				1842,
		        ResourceStrings.get(this, 751).toLowerCase(),
				name) 
			: 
			ResourceStrings.format(
				this,
				629,
		        ResourceStrings.get(this, 751).toLowerCase(),
				name);
		builder.setMessage(message);
		if (haveUrl)
			builder.setNegativeButton(R.string.button_label_no, null);
		builder.setPositiveButton(R.string.button_label_ok, 
				haveUrl ? new OkListener(this, url) : null);      				

		Dialog d = builder.create();		
		setDismissCallbacks(d);
		d.show();
	}
	

	/**
	 * Walks the map of package name to display value and stops at the first package that is not
	 * installed: it shows one dialog for it and returns false. An empty map, or one whose packages
	 * are all installed, returns true. The message uses string 1842 when a market app is present,
	 * else 629, and InstallListener is told which case applies.
	 */
	private boolean checkPluginsInstalled(HashMap packageHash, String requestor)
	{
		boolean ok = true;
		PackageManager pm = getPackageManager();

		for (Iterator it = packageHash.entrySet().iterator(); it.hasNext(); )
		{
			final HashMap.Entry pair = (HashMap.Entry)it.next();
			final String pkgName = (String)pair.getKey();
			
			if (!PackageUtils.isPackageInstalled(pm, pkgName))
			{
				ok = false;

				AlertDialog.Builder builder = new AlertDialog.Builder(this);	
				final boolean haveMarket = PackageUtils.isMarketAppInstalled(pm);
				String message = ResourceStrings.format(
						this, haveMarket ? 1842 : 629, requestor, pair.getValue());				
				builder.setMessage(message);

				builder.setNegativeButton(R.string.button_label_no, null);
				builder.setPositiveButton(R.string.button_label_ok, 				      
						new InstallListener(this, haveMarket, pkgName));
				Dialog d = builder.create();		
				setDismissCallbacks(d);
				d.show();

				break;
		
			}
		}
		return ok;
	}
	
	/**
	 * Plugins by action code, the zoom package, then required apps by context code are checked in
	 * that order. Each stage runs only while ok is still true and stops at its first missing app.
	 * The two context checks at the end run whatever the earlier result, so their dialogs can
	 * appear along with an earlier one.
	 */
	private boolean checkNeededApps(SceneUtils data)
	{
		boolean ok = true;
		AppLog.info("Kid", "checkNeededApps");
		
		PackageManager pm = getPackageManager();

		// check plugins used
		for (int i=0; i < pluginPackageNames.length; i++)
		{
			if (data.usesAction(pluginCodes[i]))
			{
				final boolean have = PackageUtils.isPackageInstalled(pm, pluginPackageNames[i]);										
				AppLog.info("Kid", "checkApp: code: "+pluginCodes[i]+" pkg: "+pluginPackageNames[i]+" have: "+have);
				if (!have)
				{
					ok = false;
					
					showConfirmDialog(
							ResourceStrings.get(this, pluginLabelIds[i]),
							pluginInstallUrls[i]);

					break;						
				}
			}
		}

		if (ok)
		{
			// check zoom
			boolean needZoom = data.usesZoom();
			if (!needZoom)
			{
				// The projects may need Zoom because of a context even when they have no Zoom actions.
				needZoom = data.usesContext(3071);
			}

			if (needZoom && !PackageUtils.isPackageInstalled(pm, "net.ixletro.android.zoom"))
			{
				ok = false;				

				// Gives the market link when a market app is installed, otherwise a direct
				// download address.
				showConfirmDialog(
						ResourceStrings.get(this, 1615),
						PackageUtils.isMarketAppInstalled(pm) ? "market://details?id=net.ixletro.android.zoom" :
						"http://apps.example/Zoom.apk");
			}				
		}
			
		
		if (ok)
		{
			// check task apps
			for (int i=0; i<requiredPackageNames.length; i++)				
				if (data.usesContext(requiredContextCodes[i]))
				{
					String packageName = requiredPackageNames[i];
					if (!PackageUtils.isPackageInstalled(pm, packageName))
					{
						ok =false;
						showConfirmDialog(ResourceStrings.get(this, requiredNameIds[i]), null);
						break;
					}					
				}								
		}
		
		// Contexts 425 and 424 are both satisfied by PluginIds.CORE support rather than by a
		// separate package.
		if (data.usesContext(425) && !PackageChecks.supports(pm, PluginIds.CORE))
		{
			ok = false;				
			showConfirmDialog(ResourceStrings.get(this, R.string.en_email_received), null);			
		}
		
		if (data.usesContext(424) && !PackageChecks.supports(pm, PluginIds.CORE))
		{
			ok = false;				
			showConfirmDialog(ResourceStrings.get(this, R.string.en_screebl), null);			
		}
		
		
		return ok;
	}


	// convert path to package name
	public static String pathToPackageName(String path) {
		return AppPrefs.toPackageName(path.replace(File.separatorChar, '.'));
	}

	/**
	 * Looks only at tasks from getTasks(0) and only when action 559 or 699 is used somewhere.
	 * Engine names become both key and value, so checkPluginsInstalled shows the name and a
	 * repeated engine is checked once.
	 */
	private static HashMap collectSpeechEngines(SceneUtils data)
	{
		HashMap hash = new HashMap();

		if (data.usesAction(559) || data.usesAction(699))
		{
    		for (Iterator<ExecutionContext> it = data.getTasks(0).iterator(); 
    				it.hasNext(); )
    		{
    			ExecutionContext task = it.next();
    			for (Iterator<Action> ait = task.getActions().iterator(); ait.hasNext(); )
    			{
    				Action a = ait.next();
    				int code = a.getCode();
    				if (code == 559 || code == 699)
    				{
    					String speechEngine = a.getArg(1).getValue();
    					// Only the part before the first colon is kept: "abc:xyz" becomes "abc",
    					// and a value without a colon is used whole.
    					int col = speechEngine.indexOf(':');    	    					
    					if (col != -1)
    						speechEngine = speechEngine.substring(0, col);
    					// "default" is skipped, since it names no package to check.
    					if (speechEngine.equals("default"))
    						continue;
    					hash.put(speechEngine, speechEngine);
    				}
    			}
    		}
		}
		
		return hash;	
	}
	

	/**
	 * Runs once per process. Only a package outside the tasker namespace gets its preference
	 * defaults written and its scripts unpacked; setupDone is set either way.
	 */
	public static void initPreferences(Context context)
	{
		if (!setupDone)
		{
			// once on Kids
			if (isNotTaskerPackage(context))
			{
				final boolean hasPendingIntentApi = PackageChecks.hasPendingIntentApi(context);

				// one-time setting of pref defaults for Kid
				{
					// main prefs
					SharedPreferences prefs = AppPrefs.getPrefs(context);
					SharedPreferences.Editor editor = prefs.edit();					
					editor.putBoolean("mFn", false);
					// These four flags all take the result of the pending-intent API check, so
					// they are enabled only where that API is present.
					editor.putBoolean(
							"leEnle", 
							hasPendingIntentApi); 
					editor.putBoolean(
							"dsd", 
							hasPendingIntentApi); 
					editor.putBoolean(
							"lEnable", 
							hasPendingIntentApi); 
					editor.putBoolean(
							"tEnable", 
							hasPendingIntentApi); 
					editor.commit();
					
					// secondary prefs
					prefs = AppPrefs.getSecondaryPrefs(context);
					editor = prefs.edit();					
					// Install time and first-add time both get the same current time on first
					// setup.
					editor.putLong(PrefKeys.INSTALL_TIME, System.currentTimeMillis());
					editor.putLong(PrefKeys.FIRST_ADD_TIME, System.currentTimeMillis());
					editor.putBoolean("dscl", true);
					editor.commit();
				}

				unpackScripts(context);				
			}
			setupDone = true;
		}
	}
	
	/**
	 * Returns true only if external storage, assets, a non-empty kid/sl4a listing and the scripts
	 * directory are all available and every needed copy succeeded.
	 */
	private static boolean unpackScripts(Context context)
	{
		boolean result = false;
		
		File extDir = AppPrefs.getExternalStorageDir();
		if (extDir == null)
		{
			AppLog.info("Kid", "not unpacking scripts, no external storage");
		}
		else
		{			
			final AssetManager am = context.getAssets();
			if (am == null)
			{
				AppLog.info("Kid", "init: no assets");
			}
			else
			{
				try {					
					String [] fileList = am.list("kid/sl4a");
					if (!AppPrefs.isEmpty(fileList))
					{
						final File scriptsDir = new File(extDir, "sl4a"+File.separator+"scripts");
						if (AppPrefs.ensureDir(scriptsDir))
						{
							result = true;
							for (String fileName : fileList)
							{
								// compare file sizes
								final String assetPath = "kid"+File.separator+"sl4a"+File.separator+fileName;
								// The destination name drops the asset name's last four
								// characters; an asset name shorter than four characters makes
								// substring throw.
								final File destFile = new File(scriptsDir, fileName.substring(0, fileName.length()-4));
								// A negative length no real file can have, so a missing
								// destination always differs from the asset size and is copied.
								long destLen = -66;
								if (destFile.exists())
									destLen = destFile.length();
								AppLog.info("Kid", assetPath+" -> "+destFile);
								AssetFileDescriptor afd = am.openFd(assetPath);
								long assetLen = afd.getLength();
								afd.close();
								// Equal sizes count as up to date, so an asset and file of 1200
								// bytes each are not copied; a changed script of the same size
								// would not be refreshed.
								if (destLen != assetLen)
								{
									try {
										// result is cleared when a copy fails.
										FileOutputStream out = new FileOutputStream(destFile);
										if (!AppPrefs.copyStream(am.open(assetPath), out))
											result = false;
									} catch (FileNotFoundException e) {
										AppLog.error("Kid", "unpackScripts: "+e.getMessage());
										result = false;
									}
								}
							}
						}
					}
				} catch (IOException e) {
					// An IOException here ends the loop, so files after the failing one are not
					// unpacked.
					AppLog.infoException("Kid", "unpackScripts: ", e);
					result = false;
				}
			}
		}
		
		return result;
	}
	

    /**
     * Runs the whole launch on creation: setup, loading, dependency checks, starting the service,
     * then the launch task. Without project data it goes straight to finish.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        initPreferences(this);
        ActivityLog.record(this, "Kid.onCreate");
        
        Tracing.mark("Kid");
		
        SceneUtils data = SceneUtils.fromContext(this);		
		if (data != null)
		{
			data.validate();

			Profile profile = data.getProject(0).getProfile();

			// check we have needed plugins
			AppLog.info("Kid", "checkNeededPlugins");
			getPackageManager();
			// Plugins that the profile includes itself are dropped, so only outside packages are
			// checked.
			HashMap pluginsInUseHash = data.getPluginsInUse(false);
			HashMap neededPluginsHash = new HashMap();
			for (Iterator it = pluginsInUseHash.entrySet().iterator(); it.hasNext(); )
			{
				final HashMap.Entry pair = (HashMap.Entry)it.next();
				if (!profile.includesPackage((String)pair.getKey()))
				{
					neededPluginsHash.put(pair.getKey(), pair.getValue());
				}
			}

			// Each later stage runs only if the earlier one passed, so at most one of these three
			// stages shows a dialog.
			boolean ok = checkPluginsInstalled(neededPluginsHash, ResourceStrings.get(Kid.this, 1871).toLowerCase());

			
			if (ok)
			{
				// check other apps used, notably Zoom
				ok = checkNeededApps(data);
			}			

			if (ok)
			{
				// check speech engines
				AppLog.info("Kid", "checkNeededSpeechEngines");
				ok = checkPluginsInstalled(
						collectSpeechEngines(data),
						ResourceStrings.get(Kid.this, 1469).toLowerCase());
			}

			// leave the activity open while a dialog is showing
			if (!ok)
				return;

			MonitorService.setEnabled(Kid.this, true);
			AppPrefs.prepareServices(Kid.this);
			final boolean enabledSetting = MonitorService.isEnabled(Kid.this);
			final boolean running = AppPrefs.isServiceRunning(Kid.this, MonitorService.class.getName());
			AppLog.info("Kid", "enabled: "+enabledSetting+" running: "+running);				
			// A start intent is sent only when the service is enabled but not yet running, which
			// avoids starting it twice.
			if (enabledSetting && !running)
			{
				AppLog.info("Kid", "send monitor start");
				Intent iSvcStart = new Intent(Kid.this, MonitorService.class);
				iSvcStart.putExtra("eventType", 9995);
				MonitorService.sendStartIntent(Kid.this, iSvcStart);
			}

			final int launchTaskId = profile.getLaunchTaskId();
			if (data.hasTask(launchTaskId))
			{
				ExecutionContext task = data.getTask(launchTaskId);
			
				// intent, if any
				Intent intent = getIntent();
				Bundle launchIntentData = null;

				// Whenever an intent exists the task gets a bundle, empty if the intent has no
				// data URI; the bundle is null only without an intent.
				if (intent != null)
				{
					launchIntentData = new Bundle();

					Uri uri = intent.getData();

					if (uri != null)
					{
						launchIntentData.putString("%launch_data", uri.toString());
					}
				}
				
				ExecuteService.runTask(
						Kid.this,
						task,
						1, 
						-1,
						-1,
						null,
						null,
						"launch",
						launchIntentData);

			}
			else
				AppLog.warn("Kid", "unknown launch task ID "+launchTaskId);
		}

		// Reached on success or when there is no project data; the activity has no UI of its own.
		finish();
    }

}
