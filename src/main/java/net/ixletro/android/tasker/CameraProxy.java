package net.ixletro.android.tasker;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PictureCallback;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CameraProxy extends Activity implements 
		AutoFocusCallback,
		PictureCallback,
	    SurfaceHolder.Callback {
	
    /**
     * Returns the index of the first camera with the given facing, or -1 if there is none.
     */
    public static int getCameraIndexWithFacing(int desiredFacing) {
	int index=-1;
	int numCameras=Camera.getNumberOfCameras();
	AppLog.debug("CameraProxy", "no cams: "+numCameras);
	for (int i=0; i<numCameras; i++) {
	    CameraInfo ci=new CameraInfo();
	    Camera.getCameraInfo(i, ci);
	    int facing=ci.facing; // FACING_BACK, FACING_FRONT
	    AppLog.debug("CameraProxy", "camera index "+i+" facing: "+facing+
		    " wanted facing: "+desiredFacing);
	    if (facing==desiredFacing) {
		index=i;
		break;
	    }
	}
	AppLog.debug("CameraProxy", "getCameraIndexWithFacing: got "+
		index+" for facing "+desiredFacing);
	return index;
    }

    /**
     * Returns the position of the first resource whose string equals text, or -1.
     */
    public static int indexOfStringResource(Resources res, String text, int[] resources) {
	int index=0;
	for (int sr : resources) {
	    if (ResourceStrings.get(res, sr).equals(text)) return index;
	    index++;
	}
	return -1;
    }
    
    /**
     * Expects "WxH" with both values greater than 1, for example "1024x768". Anything else is
     * logged and gives null.
     */
    private static Point parseSizeToPoint(String picSize) {
	Point p=null;
	String[] tokens=picSize.split("x");
	if ((tokens==null) || (tokens.length!=2)) {
	    AppLog.warn("CameraProxy", "pstp: bad format: "+picSize);
	} else {
	    Integer width=AppPrefs.parseInteger(tokens[0]);
	    Integer height=AppPrefs.parseInteger(tokens[1]);
	    if ((width==null) || (width<=1)) {
		AppLog.warn("CameraProxy", "pstp: bad width: "+tokens[0]);
	    } else if ((height==null) || (height<=1)) {
		AppLog.warn("CameraProxy", "pstp: bad height: "+tokens[1]);
	    } else p=new Point(width,height);
	}
	return p;
    }

    public static Camera openCamera(int cameraIndex, String tag, String where) {
	Camera cam=null;
	try {
	    cam=Camera.open(cameraIndex);
	} catch (Exception e) {
	    AppLog.debug(tag, where+": failed to open camera "+cameraIndex, e);
	}
	return cam;
    }

    public static Camera openDefaultCamera(String tag, String where) {
	Camera cam=null;
	try {
	    cam=Camera.open();
	} catch (Exception e) {
	    AppLog.debug(tag, where+": failed to open default camera", e);
	}
	return cam;
    }

    /**
     * Returns prefix+(highest existing number+1)+suffix. With "pic3.jpg" and "pic10.jpg" present
     * the result is "pic11.jpg", and in an empty directory it is "pic1.jpg". Names between the
     * prefix and suffix that are not integers are skipped.
     */
    private static File nextIndexedFile(File dir, String prefix, String suffix) {
	Integer maxIndex=0;
	File[] files=dir.listFiles();
	for (int f=0; f<files.length; f++) {
	    String name=files[f].getName();
	    if (name.startsWith(prefix) && name.endsWith(suffix)) {
		String indexStr=name.substring(prefix.length(), (name.length()-suffix.length()));
		try {
		    int index=new Integer(indexStr);
		    if (index>maxIndex) maxIndex=index;
		} catch (Exception e) {
		    // not a numbered file, ignore
		}
	    }
	}
	return new File(dir, prefix+(maxIndex+1)+suffix);
    }

    /**
     * Matches sizes in either orientation, so a request of "600x800" accepts a supported
     * "800x600", and the camera's own string is returned. Returns null if the request does not
     * parse or nothing matches.
     */
    public static String findSupportedPictureSize(String picSizeStr, String[] supportedSizes) {
	String supportedSize=null;
	Point p=parseSizeToPoint(picSizeStr);
	if (p!=null) {
	    for (String supportedSizeString : supportedSizes) {
		Point supportedPoint=parseSizeToPoint(supportedSizeString);
		if ((supportedPoint!=null) &&
			(((supportedPoint.x==p.x) && (supportedPoint.y==p.y)) ||
			 ((supportedPoint.y==p.x) && (supportedPoint.x==p.y)))) {
		    supportedSize=supportedSizeString;
		    break;
		}
	    }
	} else AppLog.warn("CameraProxy", "bad picture size: "+picSizeStr);
	AppLog.debug("CameraProxy", picSizeStr+": supported: "+supportedSize);
	return supportedSize;
    }

    /**
     * Swaps each mode for its display string when it appears in modeValues. Other modes are shown
     * through toDisplayName. modeDisplayIDs has to line up with modeValues index by index.
     */
    public static List mapModeNames(Resources res, List info, String[] modeValues, int[] modeDisplayIDs) {
	List l=new ArrayList();
	for (Object o : info) {
	    String mode=(String)o;
	    boolean added=false;
	    int i=0;
	    for (String modeValue : modeValues) {
		if (modeValue.equals(mode)) {
		    l.add(ResourceStrings.get(res, modeDisplayIDs[i]));
		    added=true;
		    break;
		}
		i++;
	    }
	    if (!added) {
		l.add(AppPrefs.toDisplayName(mode));
	    }
	}
	return l;
    }

    /**
     * Returns null for a null camera or an unhandled mode. The displayNames argument is not used.
     */
    public static List getSupportedModes(CameraMode which, Camera cam, boolean displayNames) {
	List info=null;
	if (cam==null) AppLog.error("CameraProxy", "getSupportedModes:"+which+": null cam");
	else {
	    Camera.Parameters cp=cam.getParameters();
	    switch (which) {
	    case Flash:
		info=cp.getSupportedFlashModes(); break;
	    case Focus:
		info=cp.getSupportedFocusModes(); break;
	    case Scene:
		info=cp.getSupportedSceneModes(); break;
	    case White:
		info=cp.getSupportedWhiteBalance(); break;
	    default:
		return null;
	    }
	}
	return info;
    }

    private BroadcastReceiver screenOffReceiver=null;
    private OrientationEventListener orientationListener=null;
    SurfaceHolder surfaceHolder=null;
    private void unregisterScreenOffReceiver() {
	if (screenOffReceiver!=null) {
	    try {
		unregisterReceiver(screenOffReceiver);
	    } catch (IllegalArgumentException e) {
		AppLog.debug("CameraProxy", "signalAndFinish: caught "+e.toString());
	    }
	    screenOffReceiver=null;
	}
    }
    private void disableOrientationListener() {
	if (orientationListener!=null) {
	    orientationListener.disable();
	    orientationListener=null;
	}
    }
    private void releaseCamera() {
	if (cam!=null) {
	    AppLog.debug("CameraProxy", "camera release");
	    cam.release();
	    AppLog.debug("CameraProxy", "release done");
	    cam=null;
	}
	camIndex=-1;
    }

    private ActionResult result=null;
    /**
     * Runs its cleanup and reports to ExecuteService at most once. The first call fixes the
     * result, and later calls from screen-off, pause, capture or errors only log. It is
     * synchronized because the camera, receiver and activity callbacks can all reach it.
     */
    synchronized void signalAndFinish(String info, ActionResult actionResult) {
	AppLog.debug("CameraProxy", "signal & finish: "+info);
	if (result==null) {
	    result=actionResult;

	    unregisterScreenOffReceiver();
	    if (surfaceHolder!=null) {
		surfaceHolder.removeCallback(CameraProxy.this);
		surfaceHolder=null;
	    }
	    disableOrientationListener();
	    releaseCamera();

	    // A saved volume of -1 means discrete mode never muted the system stream. Otherwise the
	    // stream volume from before the capture is put back, and the volume change is flagged
	    // first.
	    if (savedVolume!=-1) {
		AudioManager mgr=(AudioManager)ServiceLocator.getService(this, Context.AUDIO_SERVICE, "CameraProxy", "saf");
		if (mgr!=null) {
		    AppPrefs.flagVolumeChange(this, AudioManager.STREAM_SYSTEM);
		    mgr.setStreamVolume(AudioManager.STREAM_SYSTEM, savedVolume, 0);
		}
		savedVolume=-1;
	    }

	    // The activity is finished before the result is handed on, and the camera and receivers
	    // are already released above.
	    finish();

	    ExecuteService.handleProxyResult(result, null);

	    if (WakeLockManager.isHeld("CameraProxy"))
		WakeLockManager.release(this, "CameraProxy");
	} else AppLog.debug("CameraProxy", "skipping, already handled with result "+result);
    }

    int screenOrientation=0;
    private Handler delayHandler=null;
    private static final int MSG_DELAY=0;

    /**
     * Returns false when no delay is scheduled, so the caller must take the picture itself.
     * Outside discrete mode the delay is the "csnipD" preference in seconds, default 2, scaled to
     * milliseconds, so a stored 3 gives 3000 ms and a stored 0 gives no delay. Discrete mode
     * always waits 1000 ms.
     */
    private boolean startDelay() {
	long delay;
	if (!discreteMode) {
	    // get delay
	    SharedPreferences taskerPrefs=getSharedPreferences(AppConstants.PREFS_NAME, 0);
	    delay=1000L*taskerPrefs.getInt("csnipD", 2);
	} else delay=1000L;
	AppLog.debug("CameraProxy", "startDelay "+delay+"ms");
	if (delay==0) return false;

	delayHandler=new StartDelayHandler(this);
	delayHandler.sendEmptyMessageDelayed(MSG_DELAY, delay);
	return true;
    }

    private void cancelDelay() {
	if (delayHandler!=null) {
	    delayHandler.removeMessages(MSG_DELAY);
	    delayHandler=null;
	}
    }

    /**
     * Sizes are written as "WxH" strings. Returns null for a null camera or an empty list.
     */
    public static String[] getSupportedPictureSizes(Camera cam, boolean displayNames) {
	String[] info=null;
	if (cam==null) AppLog.error("CameraProxy", "getSupportedPictureSizes: null cam");
	else {
	    Camera.Parameters cp=cam.getParameters();
	    List sizes=cp.getSupportedPictureSizes();  // Returns a List of Camera.Size objects.
	    if (!AppPrefs.isEmpty(sizes)) {
		info=new String[sizes.size()];
		int i=0;
		for (Object o : sizes) {
		    Camera.Size s=(Camera.Size)o;
		    info[i]=String.valueOf(s.width)+"x"+String.valueOf(s.height);
		    i++;
		}
	    }
	}
	return info;
    }
    
    /**
     * Snaps an orientation in degrees to the nearest multiple of 90, with ties going up: 44 gives
     * 0, 45 gives 90, 314 gives 270, 350 gives 360. Negative input, which the orientation listener
     * reports when the angle is unknown, gives 0. Callers reduce the result mod 360 where needed.
     */
    private static int roundToRightAngle(int fromOrientation)
    {
	if (fromOrientation < 0) return 0;
	return ((fromOrientation + 45)/90)*90;
    }

    /**
     * Static so that the handler holds no hidden outer reference. Rotation is worked out from the
     * last screen orientation, and the listener is disabled first so that value stays fixed while
     * the picture is taken.
     */
    private static void doTakePicture(CameraProxy cameraProxy) {
	AppLog.debug("CameraProxy", "do take picture, have cam "+(cameraProxy.cam!=null));

	if (cameraProxy.cam!=null) {
	    // disable orientation listener here
	    cameraProxy.disableOrientationListener();
	    int physicalOrientation=cameraProxy.screenOrientation;
	    Camera.Parameters params=cameraProxy.cam.getParameters();
	    AppLog.debug("CameraProxy", "update: screenOri: "+physicalOrientation+" old ori "+params.get("rotation"));
	    if (cameraProxy.cam!=null) {
		int newRotation;
	    	if (cameraProxy.camIndex!=-1) {
	    	    int cameraOrientation=0;
	    	    int cameraFacing=0;
	    	    int approximatePhoneRotation=roundToRightAngle(physicalOrientation);
	    	    CameraInfo ci=new CameraInfo();
	    	    Camera.getCameraInfo(cameraProxy.camIndex, ci);
	    	    cameraFacing=ci.facing; // FACING_BACK, FACING_FRONT
	    	    cameraOrientation=ci.orientation;
	    	    // calculate our relative rotation
	    	    if(cameraFacing==Camera.CameraInfo.CAMERA_FACING_FRONT)
	    		newRotation=(cameraOrientation-approximatePhoneRotation+360)%360;
	    	    else // back-facing cam
	    		newRotation=(cameraOrientation+approximatePhoneRotation)%360;
	    	    AppLog.debug("CameraProxy", "camindex "+cameraProxy.camIndex+
	    		    " phone ori "+approximatePhoneRotation+
	    		    " CAMERA ORI: "+cameraOrientation+
	    		    " cam facing: "+cameraFacing+
	    		    " setrot: "+newRotation);
	    	} else
	    	    newRotation=roundToRightAngle(physicalOrientation) % 360;
	    	AppLog.debug("CameraProxy", "new rotation: "+newRotation);
	    	params.setRotation(newRotation);
	    	cameraProxy.cam.setParameters(params);
	    }
	    try {
		cameraProxy.cam.takePicture(null,null,cameraProxy);
	    } catch (Exception e) {
		AppLog.debug("CameraProxy", "takePicture", e);
		cameraProxy.signalAndFinish("takePicture", ActionResult.Error);
	    }
	}
    }

    /**
     * Has the same value as MSG_DELAY, which startDelay sends, so that message reaches the
     * doTakePicture case here.
     */
    private static final int MSG_START_DELAY_EXPIRED=0;
    private static class StartDelayHandler extends Handler {
	private CameraProxy cameraProxy;
	StartDelayHandler(CameraProxy cp) {
	    super();
	    cameraProxy=cp;
	}
	public void handleMessage(Message msg) {
	    switch (msg.what) {
	    case MSG_START_DELAY_EXPIRED:
		doTakePicture(cameraProxy);
		break;
	    }
	}
    }

    public void onAutoFocus(boolean success, Camera camera) {
	AppLog.debug("CameraProxy", "got auto-focus, success: "+success);
	if (!startDelay()) doTakePicture(this);
    }

    private static class ScreenOffReceiver extends BroadcastReceiver {
	CameraProxy cameraProxy;
	ScreenOffReceiver(CameraProxy cp) {
	    super();
	    cameraProxy=cp;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
	    AppLog.debug("CameraProxy", "screen off: "+intent);
	    if (!cameraProxy.discreteMode)
		cameraProxy.signalAndFinish("screenOff", ActionResult.Abort);
	}
    };

    private int camIndex=-1;
    private Camera cam=null;
    private File destFile;
    private boolean scanAfterSave;
    private int savedVolume=-1;
    private boolean discreteMode=false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	
	Bundle action_extras=getIntent().getBundleExtra("aci");
	Bundle lvars=getIntent().getBundleExtra("lvars");
	Action action=new Action(new BundleWrapper(action_extras));
	int actionCode=action.getCode();
	switch (actionCode) {
	    case 101: // take photo
		scanAfterSave=action.getBoolArg(3).getValue();
		// The photo is also taken discreetly in restricted input mode, with no visible preview.
		// The system stream is muted only when its volume is above zero and the device is not in
		// interruption filter none or silent mode, and only then is savedVolume set for
		// signalAndFinish to put back.
		discreteMode=action.getBoolArg(4).getValue() || KeyguardLocker.isInRestrictedInputMode(this);
		AppLog.debug("CameraProxy", "cam: discrete: "+discreteMode);
		if (discreteMode) {
		    AudioManager mgr=(AudioManager)ServiceLocator.getService(this, 
			    Context.AUDIO_SERVICE, "CameraProxy", "onCreate");
		    if (mgr!=null) {
			int v=mgr.getStreamVolume(AudioManager.STREAM_SYSTEM);
			if (v>0) {
			    boolean setIt;
			    if (InterruptFilter.isSupported()) {
				if (InterruptFilter.getCurrent()==NotificationManager.INTERRUPTION_FILTER_NONE) {
				    AppLog.debug("CameraProxy", "cam: discrete: don't set sysvol, in interrupt mode none");
				    setIt=false;
				} else {
				    setIt=true;
				}
			    } else {
				if (mgr.getRingerMode()==AudioManager.RINGER_MODE_SILENT) {
				    AppLog.debug("CameraProxy", "cam: discrete: don't set sysvol, in silent mode");
				    setIt=false;
				} else setIt=true;
			    }
			    if (setIt) {
				savedVolume=v;
				AppPrefs.flagVolumeChange(this, AudioManager.STREAM_SYSTEM);
				mgr.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, 0);
			    }
			}
		    }
		} else {
		    // clear status bar
		    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			    WindowManager.LayoutParams.FLAG_FULLSCREEN);

		    // requestFeature must come before setContentView below, or the framework throws.
		    this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		    orientationListener=new OrientationListener(this, this, ActivityInfo.SCREEN_ORIENTATION_USER);
		    orientationListener.enable();
		}
		this.setContentView(R.layout.proxycamera);
		LinearLayout rootLayout=(LinearLayout)findViewById(R.id.root_layout);
		if (discreteMode) {
		    // Discrete mode shrinks the layout to 1x1. The surface still exists so a preview can
		    // start, which the camera needs before it can capture.
		    rootLayout.setLayoutParams(new FrameLayout.LayoutParams(
			    1, // width
			    1));
		} else {
		    Display display=getWindowManager().getDefaultDisplay();
		    Point size=new Point();
		    display.getSize(size);
		    rootLayout.setMinimumWidth((int)(size.x * 0.6));
		}
		
		// don't allow screenlock while this running
			if (!discreteMode)
				WakeLockManager.acquireScreenLock(
					this, "CameraProxy", true);
			else
				WakeLockManager.acquire(this, "CameraProxy");
		// The screen going off aborts a visible capture. The receiver ignores it in discrete mode.
		screenOffReceiver=new ScreenOffReceiver(this);
		registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
			
		String picNameExpr=action.getStringArg(1).getValue();
		String picName;
		if (lvars==null) picName=TaskerVariables.replaceVarsSimple(this, picNameExpr);
		else picName=TaskerVariables.replaceVars(this, picNameExpr, false, lvars);

		File saveDirFile=null;
			String state = Environment.getExternalStorageState();
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				File sdCardRootDir = Environment.getExternalStorageDirectory();
				File photoDir=new File(sdCardRootDir, AppConstants.PHOTO_DIR_NAME);
				if (!photoDir.isDirectory() && !photoDir.mkdirs()) {
					AppLog.error("CameraProxy",
							"failed to make dir "
									+ photoDir.toString());
				} else if (photoDir.canWrite()) {
					saveDirFile=photoDir;
				} else {
					AppLog.error(
									"CameraProxy",
									"photodir not writeable: "
											+ photoDir.toString());
				}
			} else {
				AppLog.warn("CameraProxy", "no SD card present");
			}

		if (saveDirFile!=null) {
		    int naming=action.getIntArg(2).getValue();
		    switch (naming) {
		    // An unknown naming value falls through to plain picName.jpg, which replaces any file
		    // with that name.
		    default:
		    case 0:
			destFile=new File(saveDirFile, picName+".jpg");
			break;
		    case 1:
			destFile=nextIndexedFile(saveDirFile, picName, ".jpg");
			break;
		    case 2:
			Calendar cal=CalendarHelper.nowCalendar();
			String name=picName+"."+CalendarHelper.formatDate(this, cal)+"."+
			    CalendarHelper.formatTimeWithMillis(cal, false)+".jpg";
			destFile=new File(saveDirFile, name);
			break;
		    }

		    int facing=action.getIntArg(0).getValue();
		    int desiredFacing;
		    switch (facing) {
		    case 0:
			desiredFacing=Camera.CameraInfo.CAMERA_FACING_BACK;
			break;
		    // Any facing value other than 0 selects the front camera.
		    default:
		    case 1:
			desiredFacing=Camera.CameraInfo.CAMERA_FACING_FRONT;
			break;
		    }
		    try {
			camIndex=getCameraIndexWithFacing(desiredFacing);
			// -1 means no camera with that facing exists. cam stays null and the action fails
			// below with "nocam".
			if (camIndex==-1) {
			    AppLog.warn("CameraProxy", "facing "+facing+" specified, but no such camera available");
			} else {
			    AppLog.debug("CameraProxy", "try open camera "+camIndex);
			    cam=openCamera(camIndex, "CameraProxy", "takePhoto");
			}
		    } catch (Exception e) {
			AppLog.error("CameraProxy", "camera open", e);
			releaseCamera();
		    }
		    if (cam!=null) {
			cam.setErrorCallback(new CameraErrorCallback(this));
			Camera.Parameters params=cam.getParameters();
			// set params
			
			params.set("jpeg-quality", 85);
			
			String resolution=action.getStringArg(5).getValue();
			String resolutionString;
			if (lvars==null) resolutionString=TaskerVariables.replaceVarsSimple(this, resolution);
			else resolutionString=TaskerVariables.replaceVars(this, resolution, false, lvars);
			int focusModeIndex=action.getIntArg(9).getValue();
			// The stored indices are used directly into the mode value tables.
			String focusModeValue=ActionCodes.FOCUS_MODE_VALUES[focusModeIndex];
			int flashModeIndex=action.getIntArg(8).getValue();
			String flashModeValue=ActionCodes.FLASH_MODE_VALUES[flashModeIndex];
			int sceneModeIndex=action.getIntArg(6).getValue();
			String sceneModeValue=ActionCodes.SCENE_MODE_VALUES[sceneModeIndex];
			int whiteBalanceIndex=action.getIntArg(7).getValue();
			String whiteBalanceValue=ActionCodes.WHITE_BALANCE_VALUES[whiteBalanceIndex];
			AppLog.debug("CameraProxy", "res "+resolutionString+
				" scene mode: "+
			    	sceneModeValue+
				" flash mode: "+
			    	flashModeValue+
			    	" white balance: "+
			    	whiteBalanceValue);
			try {
			    if (!TextUtils.isEmpty(resolutionString)) {
				String[] supportedPictureSizes=getSupportedPictureSizes(cam, false);
				Point sp=null;
				// When the device lists no sizes, the requested size is used unchecked.
				if (supportedPictureSizes==null) {
				    sp=parseSizeToPoint(resolutionString);
				} else {
				    String pictureSize=findSupportedPictureSize(resolutionString, supportedPictureSizes);
				    if (pictureSize!=null) {
					sp=parseSizeToPoint(pictureSize);
				    } else {
					AppLog.warn("CameraProxy", "unsupported picture size: "+resolutionString);
				    }
				}
				if (sp!=null) {
				    AppLog.debug("CameraProxy", "setPictureSize "+resolutionString);
				    params.setPictureSize(sp.x, sp.y);
				}
			    }
			} catch (Exception e) {
			    AppLog.warn("CameraProxy", "setPictureSize "+resolutionString+" failed");
			}
			
			try {
			    List supportedFlashModes=params.getSupportedFlashModes();
			    if (AppPrefs.isEmpty(supportedFlashModes))
				AppLog.debug("CameraProxy","no flash modes supported");
			    else {
				if (AppPrefs.indexOf(flashModeValue, supportedFlashModes)==-1) {
				    AppLog.warn("CameraProxy","setFlashMode: unsupported: "+flashModeValue);
				} else {
				    params.setFlashMode(flashModeValue);
				}
			    }
			} catch (Exception e) {
			    AppLog.warn("CameraProxy", "setFlashMode "+flashModeValue+" failed");
			}
			
			try {
			    List supportedFocusModes=params.getSupportedFocusModes();
			    AppLog.debug("CameraProxy", "supported focus: "+AppPrefs.listToString(supportedFocusModes));
			    if (AppPrefs.isEmpty(supportedFocusModes))
				AppLog.debug("CameraProxy","no focus mode supported");
			    else {
				if (AppPrefs.indexOf(focusModeValue, supportedFocusModes)==-1) {
				    AppLog.warn("CameraProxy","setFocusMode: unsupported: "+focusModeValue);
				} else {
				    AppLog.debug("CameraProxy", "set focus: "+focusModeValue);
				    params.setFocusMode(focusModeValue);
				}
			    }
			} catch (Exception e) {
			    AppLog.warn("CameraProxy", "setFocusMode "+focusModeValue+" failed");
			}

			try {
			    List supportedSceneModes=params.getSupportedSceneModes();
			    if (AppPrefs.isEmpty(supportedSceneModes))
				AppLog.debug("CameraProxy","no scene modes supported");
			    else {
				if (AppPrefs.indexOf(sceneModeValue, supportedSceneModes)==-1) {
				    AppLog.warn("CameraProxy","setSceneMode: unsupported: "+sceneModeValue);
				} else {
				    AppLog.debug("CameraProxy", "set scene mode: "+sceneModeValue);
				    params.setSceneMode(sceneModeValue);
				}
			    }
			} catch (Exception e) {
			    AppLog.warn("CameraProxy", "setSceneMode "+sceneModeValue+" failed");
			}

			try {
			    List supportedWhiteBalances=params.getSupportedWhiteBalance();
			    if (AppPrefs.isEmpty(supportedWhiteBalances))
				AppLog.debug("CameraProxy","no white balance modes supported");
			    else {
				if (AppPrefs.indexOf(whiteBalanceValue, supportedWhiteBalances)==-1) {
				    AppLog.warn("CameraProxy","setWhiteBalance: unsupported: "+whiteBalanceValue);
				} else {
				    AppLog.debug("CameraProxy", "set white balance: "+whiteBalanceValue);
				    params.setWhiteBalance(whiteBalanceValue);
				}
			    }
			} catch (Exception e) {
			    AppLog.warn("CameraProxy", "setWhiteBalance "+whiteBalanceValue+" failed");
			}

			try {
			    cam.setParameters(params);
			} catch (Exception e) {
			    AppLog.debug("CameraProxy", "setParameters", e);
			}

			AppLog.debug("CameraProxy", "add surface callback");
			// The capture is driven from surfaceCreated, which needs a preview surface. Everything
			// from there on runs from camera callbacks.
			surfaceHolder=((SurfaceView)findViewById(R.id.surface)).getHolder();
			surfaceHolder.addCallback(this);
		    } else {
			AppLog.error("CameraProxy", "no camera");
			signalAndFinish("takePhoto:nocam", ActionResult.Error);
		    }
		} else {
		    AppLog.error("CameraProxy", "not taking photo, no dir");
		    signalAndFinish("takePhoto:nodir", ActionResult.Error);
		}
		break;
	    default:
		AppLog.error("CameraProxy", "bad action code: "+actionCode);
		signalAndFinish("badaction", ActionResult.Error);
	}
    }
    
    @Override
    public void onDestroy() {
	super.onDestroy();
	unregisterScreenOffReceiver();
	disableOrientationListener();
	cancelDelay();
	releaseCamera();
	surfaceHolder=null;

	MyActivity.cleanUpViews(this, R.id.root_layout);
    }

    private boolean userLeftHint=false;
    @Override
    protected void onUserLeaveHint() {
	super.onUserLeaveHint();
	userLeftHint=true;
    }

    @Override
    public void onPause() {
	super.onPause();
	// Leaving through back or home ends the action with no error. A pause for other reasons, such
	// as a dialog, does not.
	if (isFinishing() || userLeftHint) { // back button or home pressed
	    signalAndFinish("onpause", ActionResult.None);
	}
    }

    public void onPictureTaken(byte[] data, Camera camera) {
	boolean saved=false;
	// The receiver is removed once the data arrives, so turning the screen off now cannot abort
	// the save.
	unregisterScreenOffReceiver();
	if (data==null) AppLog.error("CameraProxy", "no photo data");
	else {
	    try {
		AppLog.debug("CameraProxy", "opc: write "+data.length+" bytes to "+destFile);
		FileOutputStream outstr = new FileOutputStream(destFile);
		try {
		    BufferedOutputStream bos=new BufferedOutputStream(outstr, 8192);
		    bos.write(data, 0, data.length);
		    bos.flush();
		} finally {
		    outstr.close();
		}
		saved=true;
		AppLog.debug("CameraProxy", "opc: write done");
	    } catch (IOException e) {
		AppLog.warn("CameraProxy", "couldn't write file: "+e.getMessage());
	    }
	}
	cancelDelay();
	releaseCamera();
	if (saved) {
	    if (scanAfterSave) {
		AppLog.debug("CameraProxy", "opc: scan file");
		// When scanning is on, ScanCompleteCallback has to end the action, with the scan limited
		// to 3000 ms.
		MediaScanHelper.scanFileWithTimeout(this, destFile, 3000L, new ScanCompleteCallback(CameraProxy.this));
	    } else
		signalAndFinish("optOK", ActionResult.None);
	} else
	    signalAndFinish("optErr", ActionResult.Error);
    }

    /*
     * Surface Holder interface stuff
     */
    
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	    try {
		if (cam!=null) {
		    cam.setPreviewDisplay(holder);
		    cam.startPreview();
		    // autofocus if that is what's wanted
		    String focusMode=cam.getParameters().getFocusMode();
		    // The picture waits for the autofocus callback only in "auto" and "continuous-picture"
		    // modes. Otherwise it waits for the delay, or is taken at once when the delay is 0.
		    boolean wantAutofocus=
			    "auto".equals(focusMode) || "continuous-picture".equals(focusMode);
		    AppLog.debug("CameraProxy", "specified focus mode: "+focusMode+
			    " want auto: "+wantAutofocus);
		    if (wantAutofocus) {
			AppLog.debug("CameraProxy", "start auto-focus");
			cam.autoFocus(this);
			AppLog.debug("CameraProxy", "started");
		    } else {
			if (!startDelay()) doTakePicture(this);
		    }
		} else AppLog.warn("CameraProxy", "surfaceCreated: camera null");
	    } catch (Exception e) {
		AppLog.error("CameraProxy", e.getMessage());
		signalAndFinish("surfCreated", ActionResult.Error);
	    }
	}

}
