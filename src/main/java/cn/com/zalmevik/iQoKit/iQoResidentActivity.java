/*
 * Hosts a native engine inside one Android activity. A static block loads the native libraries,
 * and onCreate gathers paths, display size, identifiers and device details into an EnvParams
 * object, hands it over through setEnvParams, and ends with nativeOnCreate. Lifecycle callbacks,
 * Back presses, sensor orientation changes and social, share or payment results are turned into
 * event objects or string maps and queued onto the GL view's thread for nativePostEvent or
 * postNotification. The public methods take plain values or handles and either forward them to the
 * media manager, audio recorder or GL view, mostly on the UI thread, or start an SDK flow. Social
 * and payment secrets are stored through the static setSocialApiKey and only take effect when
 * SetupSocialKeys runs, which onCreate does once.
 */
package cn.com.zalmevik.iQoKit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.zalmevik.iQoKit.sso.DoubanSocialSecret;
import cn.com.zalmevik.iQoKit.sso.PaypalSecret;
import cn.com.zalmevik.iQoKit.sso.QQConnectSocialSecret;
import cn.com.zalmevik.iQoKit.sso.QQConnectWebAppSocialSecret;
import cn.com.zalmevik.iQoKit.sso.RenrenSocialSecret;
import cn.com.zalmevik.iQoKit.sso.SSOHelper;
import cn.com.zalmevik.iQoKit.sso.SinaWeiboSocialSecret;
import cn.com.zalmevik.iQoKit.sso.SocialConstants;
import cn.com.zalmevik.iQoKit.sso.SocialSecretBase;
import cn.com.zalmevik.iQoKit.sso.TencentWeiboSocialSecret;
import cn.com.zalmevik.iQoKit.sso.WeChatSocialSecret;
import cn.com.zalmevik.iQoKit.util.ObscuredSharedPreferences;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.renn.rennsdk.RennClient;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

/**
 * Most public members below take plain values or numeric handles and forward them to the media
 * manager, the audio recorder, the GL view or an SDK client. Creator methods block until the UI
 * thread has produced a handle. The other calls are posted to the UI thread and return at once.
 */
public class iQoResidentActivity extends Activity {

	static {
		// Libraries are loaded in the listed order when the class is first initialised, before any
		// native method below can be used. A library that cannot be found throws
		// UnsatisfiedLinkError, and the class then fails to load.
		System.loadLibrary ( "stlport_shared" );
		System.loadLibrary ( "iconv" );
		System.loadLibrary ( "xml2" );
		System.loadLibrary ( "porting" );
		System.loadLibrary ( "crypto" );
		System.loadLibrary ( "ssl" );
		System.loadLibrary ( "curl" );
		System.loadLibrary ( "sqlite3" );
		System.loadLibrary ( "pcre" );
		System.loadLibrary ( "freetype" );
		System.loadLibrary ( "SocialNetwork" );
		System.loadLibrary ( "DataProvider" );
		System.loadLibrary ( "Authorization" );
		System.loadLibrary ( "Tracking" );
		System.loadLibrary ( "irrlicht" );
		System.loadLibrary ( "Aura2" );		
	}
	
	/**
	 * Log tag passed to AegisLog throughout the class.
	 */
	private static final String TAG = "iQoKit_iQoResidentActivity";
	/**
	 * Key in the iQoPreferences file under which the per-install UUID is kept between launches.
	 */
	private static final String UUID_USER_DEFAULTS_KEY = "IQO_UUID";
	
	private AegisGLView mGLView;
	private RelativeLayout relativeLayout;
    
	/**
	 * Set once in onCreate and returned by GetExternalCachePath. On every path through onCreate it
	 * ends with a slash.
	 */
	private String mStrExternalCachePath;
	/**
	 * Display height divided by width, taken at creation. For example, 1080 / 1920 gives 0.5625.
	 */
	private float fLandscapeRatio;
	/**
	 * Names the login flow still waiting for a result ("qq", "wechat", "tencent"), or is empty.
	 * Listeners and MessageReceiver clear it. onResume reports a flow that is still marked and
	 * then clears the marker.
	 */
	private String m_strDoingSSOType;
	/**
	 * Target of handleJNICommand. When it is null, commands return false.
	 */
	private JNIHelper mJniHelper;
	/**
	 * True while the current intent has not yet been scanned for startup or notification extras.
	 * onCreate and onNewIntent set it, and onResume clears it once it reads the intent.
	 */
	private boolean bNewIntent;
	
	/**
	 * Registered at the end of onCreate and unregistered in onDestroy, so its lifetime matches the
	 * activity.
	 */
	private ConnectivityChangeReceiver mConnectivityReceiver;
	
    /**
     * Last orientation requested through setRequestedOrientation, either SENSOR_LANDSCAPE or
     * SENSOR_PORTRAIT. SetOrientation compares against it, so it does nothing when the requested
     * orientation is already current.
     */
    public int currentOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    /**
     * Records the first of two calls to HandleReturnToHomeScreen. A delayed runnable resets it
     * after 2000 ms.
     */
    private boolean backButtonPressedOnce = false;
    /**
     * When false, a single call to HandleReturnToHomeScreen goes straight to the home screen.
     */
    private boolean EnablePressAgainToQuit = true;
    
    /**
     * Owns browsers, video and music players, keyboard, sensors, pickers and external images. Many
     * public methods forward to it.
     */
    AegisMediaManager mMediaManager;
    /**
     * Receives the StartRecord, StopRecord and CancelRecord requests, always on the UI thread.
     */
    CAudioRecorder mAudioRecorder;
    
    /**
     * True from onCreate or onResume until onPause or onDestroy. It is static, so it reflects
     * whichever instance changed it last.
     */
    public static boolean isForeground=false;
    
    /**
     * Created in onCreate, disabled in onPause and re-enabled in onResume.
     */
    private OrientationEventListener orientationListener;
    /**
     * Lets MessageReceiver pass only the first registration-id broadcast of this instance to
     * nativeRegId.
     */
    private boolean bAlreadyRegister;
    /**
     * Registered in onCreate by registerMessageReceiver and unregistered in onDestroy.
     */
    private MessageReceiver mMessageReceiver;
    
    /**
     * Taken from the boolean enableFinish extra, default false. When false, quit and return-home
     * requests from an activity that is not its task's root leave it open.
     */
    private boolean mBoolEnableFinish;
    
    /**
     * Orientation name posted in the last change event. Repeated readings inside the same band
     * therefore post nothing.
     */
    private String            lastOrientation;
    
    /**
     * Used to report login and logout outcomes, either as a direct notification or as a broadcast
     * that MessageReceiver converts.
     */
    private SSOHelper mSSOHelper;
    
    //Social
	// Sina Weibo////////////////////////////////////////////////////////
	private SsoHandler mSinaWeibo;
	/**
	 * Built together with mSinaWeibo, and only when both AppKey and RedirectURI are set.
	 */
	private AuthInfo mSinaAuthInfo;
	/**
	 * Scope requested in the Sina Weibo AuthInfo.
	 */
	public static final String SCOPE = "email";
	
	// Wechat (Weixin)//////////////////////////////////////////
	public static String wxResult="";
	/**
	 * wxResult, wxErrCode and wxErrMsg are static so that SetWxResult can fill them without an
	 * instance. onResume posts them as one WeChat event and resets them to empty.
	 */
	public static String wxErrCode="";
	public static String wxErrMsg="";
	/**
	 * Created with registerApp in SetupSocialKeys, or later by GetWxApi from the stored app id.
	 * QueryFeature and wechat_login treat null as unavailable.
	 */
	private IWXAPI wxApi;
	/**
	 * Broadcast action carrying a WeChat payment result. MessageReceiver turns it into a
	 * "wechat_payment" map.
	 */
	public final static String WECHATPAY_ACTION = "cn.com.zalmevik.iQoKit.WeChatPay";
	
	// QQ//////////////////////////////////////////
	final QQShareUiListener qqShareListener = new QQShareUiListener();
	/**
	 * Created once per process from the QQ Connect AppId, because the null check keeps later
	 * SetupSocialKeys calls from replacing it. It is static because the static initOpenidAndToken
	 * writes the token into it.
	 */
	public static Tencent mTencent;
	
	//Renren
	RennClient mRennClient;
	
	//PayPal
	private static PayPalConfiguration paypalConfig = null;
	
	//Social
	private static SinaWeiboSocialSecret mSinaWeiboSocialSecret;
	/**
	 * The secrets are static so that setSocialApiKey can store them before any instance exists.
	 * SetupSocialKeys is the only reader that turns them into SDK clients and native parameters.
	 */
	private static TencentWeiboSocialSecret mTencentWeiboSocialSecret;
	private static QQConnectSocialSecret mQQConnectSocialSecret;
	private static QQConnectWebAppSocialSecret mQQConnectWebAppSocialSecret;
	private static WeChatSocialSecret mWeChatSocialSecret;
	private static RenrenSocialSecret mRenrenSocialSecret;
	private static DoubanSocialSecret mDoubanSocialSecret;
	private static PaypalSecret mPaypalSecret;
	
	/**
	 * Taken from the apiKeyExt extra, falling back to apiKeyInt when that is null or empty. It
	 * stays null when neither is given.
	 */
	public String mStrApiKey;
	

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass call comes first so the window exists before flags, orientation and
        // content are set below.
        super.onCreate(savedInstanceState);

        //enable logging
        AegisLog.EnableLog(this);
			
        // Created before anything else that could route a command to handleJNICommand.
        mJniHelper = new JNIHelper(this);
        
        // Logging is enabled on the line before, so this message and later AegisLog calls can be
        // emitted.
        AegisLog.d(TAG,"onCreate");
        nativePrintPLog("iQoResidentActivity onCreate");
        
        // A new instance accepts one registration-id broadcast, which MessageReceiver then blocks
        // again.
        bAlreadyRegister = false;
        
        // Marks the activity foreground from creation, before the first onResume.
        isForeground=true;
        
        //started to register message receiver
        registerMessageReceiver();
        
        // Created before SetupSocialKeys and before any login method that reports through it.
        mSSOHelper = new SSOHelper(this);      
        
        //Social
        SetupSocialKeys();
        
        
        // The launch intent provides the optional path, key and enableFinish extras read below.
        Intent intent = this.getIntent ();
        // The first onResume then reads startup or notification extras from this launch intent.
        bNewIntent = true;
        
        // Create EnvParams
        EnvParams envParams = new EnvParams ();
        // EnvParams collects everything native code receives in the single setEnvParams call
        // further down.
        envParams.miscInfo = AegisUtility.GetMiscInfo(this);
        // Fullscreen and the landscape request are set before the display size is read below.
        getWindow ( ).setFlags ( WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN );
        // Starts in sensor landscape, the state that currentOrientation and SetOrientation assume.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        
        currentOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

        // The display size is read after the orientation request, and the same values feed both
        // EnvParams and fLandscapeRatio.
        int nScreenWidth = getWindowManager ( ).getDefaultDisplay ( ).getWidth ( );
        int nScreenHeight = getWindowManager ( ).getDefaultDisplay ( ).getHeight ( );

        envParams.screenWidth = nScreenWidth;
        envParams.screenHeight = nScreenHeight;
        
        // Both sizes are cast to float first. Integer division of 1080 by 1920 would give 0
        // instead of 0.5625.
        fLandscapeRatio = (float)envParams.screenHeight / (float)envParams.screenWidth;

        // Process id passed to native code with the other environment values.
        envParams.pid = android.os.Process.myPid();
        
        //iQo UUID
        SharedPreferences settings = this.getSharedPreferences("iQoPreferences",Context.MODE_PRIVATE);
        // A UUID is generated and committed only on the first launch. Later launches read the same
        // value back, so iqoUUID stays stable per install while sessionId below changes every
        // time.
        if (!settings.contains(UUID_USER_DEFAULTS_KEY)){
        	String uuid=UUID.randomUUID().toString();        	
        	SharedPreferences.Editor editor = settings.edit();
        	editor.putString(UUID_USER_DEFAULTS_KEY,uuid);
        	editor.commit();
        	// The fresh value is used directly rather than read back from preferences.
        	envParams.iqoUUID=uuid;
        }
        else{
        	// The contains check has already confirmed the key, so the getString default is not
        	// expected to be returned.
        	envParams.iqoUUID=settings.getString(UUID_USER_DEFAULTS_KEY,"foobar");
        }
        
        //Session ID
        envParams.sessionId=UUID.randomUUID().toString();
        
        // Native code receives the asset manager before assets are copied and before
        // nativeOnCreate, so asset access is available from its first call.
        nativeSetAssetManager ( getAssets ( ) );
        nativePrintPLog("iQoResidentActivity before unzip");
        // Assets are copied between the two log markers so that their timing shows in the native
        // log.
        AegisUtility.copyAssetIfNeccessary ( this );
        nativePrintPLog("iQoResidentActivity after unzip");

        // Each path extra is optional. A null or empty value falls back to an app directory, and a
        // supplied value gets a trailing slash, so "/sdcard/app" becomes "/sdcard/app/". That lets
        // names be appended directly, as done below with "Audio".
        envParams.appPath = intent.getStringExtra ( "configPath" );
        if ( ( (envParams.appPath == null) || (envParams.appPath.length ( ) == 0) ) )
            envParams.appPath = getFilesDir ( ).toString ( ) + "/data/";
        else if ( envParams.appPath.charAt ( envParams.appPath.length ( ) - 1 ) != '/' )
            envParams.appPath += "/";

        // Same rule as appPath: falls back to files/Document/ and otherwise is made to end in a
        // slash.
        envParams.documentPath = intent.getStringExtra ( "documentPath" );
        if ( ( (envParams.documentPath == null) || (envParams.documentPath.length ( ) == 0) ) )
            envParams.documentPath = getFilesDir ( ).toString ( ) + "/Document/";
        else if (envParams.documentPath.charAt ( envParams.documentPath.length ( ) - 1 ) != '/')
            envParams.documentPath += "/";

        // Falls back to the app cache directory and otherwise is made to end in a slash.
        envParams.cachePath = intent.getStringExtra ( "cachePath" );
        if ( ( (envParams.cachePath == null) || (envParams.cachePath.length ( ) == 0) ) )
            envParams.cachePath = getCacheDir ( ).toString ( ) + "/";
        else if ( envParams.cachePath.charAt ( envParams.cachePath.length ( ) - 1 ) != '/' )
            envParams.cachePath += "/";

        // Without an extra, the app's external cache directory is used. When that is unavailable,
        // Android/data/<package> under the external storage root is used and created if missing. A
        // supplied value only gets a trailing slash.
        String strExternalStoragePath = intent.getStringExtra ( "externalStoragePath" );
        if ( ( (strExternalStoragePath == null) || (strExternalStoragePath.length ( ) == 0) ) )
        {
            // getExternalCacheDir returns null when shared storage is not available, which leads
            // to the manual path below.
            if ( getExternalCacheDir ( ) != null )
                strExternalStoragePath = getExternalCacheDir ( ).toString ( ) + "/";
            else
            {
                // File construction only builds a path; nothing touches the disk until exists and
                // mkdir run.
                File externalStorageCacheDir = new File ( Environment.getExternalStorageDirectory ( ), "Android/data/" + getPackageName ( ) );

                if ( externalStorageCacheDir != null )
                {
                    // mkdir creates only the last level, so this relies on Android/data already
                    // existing under the external root.
                    if ( !externalStorageCacheDir.exists ( ) )
                        externalStorageCacheDir.mkdir ( );

                    // The slash is appended here too, matching the other branches.
                    strExternalStoragePath = externalStorageCacheDir.toString ( ) + "/";
                }
            }
        }
        else if ( strExternalStoragePath.charAt ( strExternalStoragePath.length ( ) - 1 ) != '/' )
            strExternalStoragePath += "/";

        // Kept for GetExternalCachePath and also sent to native code.
        mStrExternalCachePath = strExternalStoragePath;
        envParams.externalStoragePath = strExternalStoragePath;

        //whether user activity should finish() manually
        this.mBoolEnableFinish = intent.getBooleanExtra ("enableFinish", false);
        
        // check dir exist
        File documentDir = new File ( envParams.documentPath);
        // mkdir creates one level only. The document directory is therefore made before its Audio
        // subdirectory, and all three directories rely on their parents existing.
        if ( !documentDir.exists ( ))
            documentDir.mkdir ( );
        // documentPath already ends with a slash, so plain concatenation gives
        // <documentPath>Audio.
        File audioDir = new File ( envParams.documentPath + "Audio");
        if ( !audioDir.exists ( ))
            audioDir.mkdir ( );
        // The cache directory is also created when a custom cachePath extra named a missing
        // folder.
        File cacheDir = new File ( envParams.cachePath);
        if ( !cacheDir.exists ( ))
            cacheDir.mkdir ( );
        
        //save ApiKey
        mStrApiKey = intent.getStringExtra("apiKeyExt");
        // The external key wins whenever it is non-empty.
        if (mStrApiKey==null||mStrApiKey.length()==0)
        	mStrApiKey = intent.getStringExtra("apiKeyInt");
        
        // Native code receives 1 when the diagonal computed by checkScreenSize is at least 6
        // inches, otherwise 0.
        envParams.isTablet = checkScreenSize(6)? 1 : 0;
        
        // The timeout comes from a string resource. Integer.valueOf throws NumberFormatException
        // when the text is not a whole number, which would abort onCreate.
        String strTimeout = getString(R.string.ICMSplashScreenMaxTimeout);
        // Parsed from the string resource read above.
        envParams.nSplashViewTimeout = Integer.valueOf(strTimeout);
        // Logs the parsed timeout.
        AegisLog.d("TAG", "nSplashViewTimeOut : " + envParams.nSplashViewTimeout);
        
        // wifiMacAddress stays null when the service or connection info is missing, becomes empty
        // when no address is reported, and is otherwise upper-cased with the default locale.
        WifiManager wifiMan = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (wifiMan!=null){
        	// Connection info is read only when the Wi-Fi service exists.
        	WifiInfo wifiInf = wifiMan.getConnectionInfo();
        	if (wifiInf!=null){
        		// getMacAddress is called twice, once for the null test and once for the value.
        		if (wifiInf.getMacAddress()!=null)
        			envParams.wifiMacAddress = wifiInf.getMacAddress().toUpperCase(Locale.getDefault());
        		else
        			envParams.wifiMacAddress = "";
        	}
        }
        
        //retrieve the device name
        envParams.deviceModel = AegisUtility.getDeviceName();
        

        // Create the media manager	
        mMediaManager = new AegisMediaManager(this);
        // Created here so recording calls posted later to the UI thread find it set.
        mAudioRecorder = new CAudioRecorder(this);
        
        // Create our Preview view and set it as the content of our
        // Activity
        relativeLayout = new RelativeLayout(this);
        // A full-size black container holds the GL view and any views the media manager adds
        // through getRelativeLayout.
        relativeLayout.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Black background for the container.
        relativeLayout.setBackgroundColor(Color.BLACK);
        // The container becomes the activity's content view before the GL view is added to it.
        setContentView ( relativeLayout );
        
        // The GL view fills the container with zero margins.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
    	// Left margin set to 0.
    	params.leftMargin = 0;
    	// Top margin set to 0.
    	params.topMargin = 0;
        
        // The GL view must exist before onResume, PostEvent and sendNotificaiton run, because each
        // of them queues work on it.
        mGLView = new AegisGLView ( this );
        // The GL view is added to the container with the full-size params.
        relativeLayout.addView(mGLView,params);
        
        // The action bar is hidden for both landscape and portrait shapes. Only a square display,
        // as reported by getScreenOrientation, keeps it.
        if(getActionBar() != null)
        {
        	// getScreenOrientation is called again for the second comparison when the first does
        	// not match.
        	if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE)
        		getActionBar().hide();
        	else if (getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT)
        		getActionBar().hide();
        }
        
        // Send the app params
        setEnvParams ( envParams );
        
        // Turns raw sensor angles into one of four names, but only inside 20-degree bands around
        // 0, 90, 180 and 270. An angle such as 45 gives an empty name and posts nothing, so the
        // last posted orientation stays in effect.
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_UI) {

			// Called by the listener with each new sensor angle.
			@Override
			public void onOrientationChanged(int orientation) {
				// ORIENTATION_UNKNOWN is reported when the device lies flat. It is skipped so that
				// the last posted orientation stands.
				if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN)
					return;
				
				// This local shadows the field of the same name and holds only the name of this
				// reading.
				String currentOrientation="";
							
				// Portrait wraps around zero: 355 and 5 both count, 10 and 350 do not.
				if ( (orientation > 350) || (orientation < 10))
					currentOrientation = "portrait";
				else if ((orientation > 80) && (orientation < 100))
					currentOrientation = "leftLandscape";
				else if ((orientation > 170) && (orientation < 190))
					currentOrientation = "reversePortrait";
				else if ((orientation > 260) && (orientation < 280))
					currentOrientation = "rightLandscape";
				
				// A change event goes out only when a band was hit and the name differs from the
				// last one posted.
				if ((currentOrientation.length()>0)&&(currentOrientation!=lastOrientation)){
					// Event type 12 with name "OrientationChange" is what native code receives for
					// these changes.
					AegisOrientationChangeEvent eventOrientationChange = new AegisOrientationChangeEvent();
					// Event type 12.
					eventOrientationChange.type = 12;
					// Event name "OrientationChange".
					eventOrientationChange.eventName = "OrientationChange";
					// The orientation name of this reading.
					eventOrientationChange.orientation = currentOrientation;
					// Posting goes through the GL thread like every other event.
					PostEvent(eventOrientationChange);
					// Remembered after posting, so the next identical reading is suppressed.
					lastOrientation = currentOrientation;
				}
			}
        	
        };
        // Enabled at creation. onPause and onResume disable and re-enable it afterwards.
        orientationListener.enable();

	    // Listening for network changes
        mConnectivityReceiver = new ConnectivityChangeReceiver(this);
        // Listens for CONNECTIVITY_ACTION broadcasts until onDestroy unregisters the receiver.
        registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        
        nativePrintPLog("iQoResidentActivity before native onCreate");
        // The native side is created last, after setEnvParams, the views, the listeners and the
        // receivers are all in place.
        nativeOnCreate();
        nativePrintPLog("iQoResidentActivity after native onCreate");
    }

    /**
     * Stores a secret in the static slot chosen by its type and casts it to the matching subclass.
     * A type not listed is ignored. Storing alone changes nothing until SetupSocialKeys runs.
     */
    public static void setSocialApiKey(SocialSecretBase socialSecret)
    {
    	// Each branch relies on type agreeing with the runtime class. A mismatch throws
    	// ClassCastException.
    	if (socialSecret.type == SocialConstants.SinaWeibo)
    	{
    		// Sina Weibo slot.
    		mSinaWeiboSocialSecret = (SinaWeiboSocialSecret) socialSecret;
    	}
    	else if (socialSecret.type == SocialConstants.TencentWeibo)
    	{
    		// Tencent Weibo slot.
    		mTencentWeiboSocialSecret = (TencentWeiboSocialSecret) socialSecret;
    	}
    	else if (socialSecret.type == SocialConstants.QQConnect)
    	{
    		// QQ Connect slot.
    		mQQConnectSocialSecret = (QQConnectSocialSecret) socialSecret;
    	}
    	else if (socialSecret.type == SocialConstants.QQConnectWebApp)
    	{
    		// QQ Connect web app slot.
    		mQQConnectWebAppSocialSecret = (QQConnectWebAppSocialSecret) socialSecret;
    	}
    	else if (socialSecret.type == SocialConstants.WeChat)
    	{
    		// WeChat slot.
    		mWeChatSocialSecret = (WeChatSocialSecret) socialSecret;
    	}
    	else if (socialSecret.type == SocialConstants.Renren)
    	{
    		// Renren slot.
    		mRenrenSocialSecret = (RenrenSocialSecret) socialSecret;
    	}
    	else if (socialSecret.type == SocialConstants.Douban)
    	{
    		// Douban slot.
    		mDoubanSocialSecret = (DoubanSocialSecret) socialSecret;
    	}
    	else if (socialSecret.type == SocialConstants.Paypal)
    	{
    		// PayPal slot.
    		mPaypalSecret = (PaypalSecret) socialSecret;
    	}
    	
    }
    

    // falls back to the stored WeChat app id when no secret has been set
    public static String GetWeChatAppId(Context context)
    {
    	// Returns the in-memory AppId when a WeChat secret holds one. Otherwise it uses the id
    	// SetupSocialKeys saved on an earlier run, so a process without secrets can still find it.
    	// It is null when neither source has one.
    	String strResult = null;
    	
   	    // A null context returns null before the preference lookup, which needs a context.
   	    if (context == null)
   		    return null;
   	    
   	    // A secret whose AppId is null falls through to the saved preference.
   	    if ((mWeChatSocialSecret!=null)&&mWeChatSocialSecret.AppId!=null)
	    	strResult = mWeChatSocialSecret.AppId;
	    else
	    {
   	        // Same preference file and key that SetupSocialKeys writes.
   	        ObscuredSharedPreferences prefs = ObscuredSharedPreferences.getPrefs(context, "iQoKitPrefs", Context.MODE_PRIVATE);

		     // The preferences object is checked for null before it is read.
		     if (prefs != null)
		     {
		         // Stored WeChat app id, or null when none was saved.
		         strResult = prefs.getString("WeChatAppId", null);
		         if (strResult != null)
		         {
		    		 // Returns the saved id as soon as it is found.
		    		 return strResult;
		         }
		     }
	    }
   
    	// Null unless one of the branches above found an id.
    	return strResult;
    }
    
    /**
     * For each service whose secret is set, builds a map with a "type" key plus every non-null
     * field, creates that service's SDK client when the fields it needs are present, and passes
     * the map to native code through setSocialSecret. Services without a secret are skipped
     * entirely. Calling it again rebuilds the maps but keeps clients that already exist.
     */
    public void SetupSocialKeys()
    {    	
    	// Clears any login marked in progress, so onResume does not report a stale flow.
    	m_strDoingSSOType = "";
    	// Sina Weibo////////////////////////////////////////////////////////////////////////////////
        if (mSinaWeiboSocialSecret!=null)
    	{
    		// Keys present in the map mirror the non-null secret fields. A missing field is absent
    		// rather than mapped to null.
    		Map<String, String> params = new HashMap<String, String>();
    		// "sina" is the type name for Sina Weibo.
    		params.put("type", "sina");
    		// AppKey is copied only when it is set.
    		if (mSinaWeiboSocialSecret.AppKey!=null)
    			params.put("AppKey", mSinaWeiboSocialSecret.AppKey);
    		// AppSecret is copied only when it is set.
    		if (mSinaWeiboSocialSecret.AppSecret!=null)
    			params.put("AppSecret", mSinaWeiboSocialSecret.AppSecret); 
    		// RedirectURI is copied only when it is set.
    		if (mSinaWeiboSocialSecret.RedirectURI!=null)
    			params.put("RedirectURI", mSinaWeiboSocialSecret.RedirectURI);
    		
            // The handler is built once per instance and only when both AppKey and RedirectURI are
            // set. Otherwise sina_weibo_login broadcasts an error.
            if (mSinaWeibo==null&&mSinaWeiboSocialSecret.AppKey!=null&&mSinaWeiboSocialSecret.RedirectURI!=null)
            {
            	// AuthInfo is built with the app key, the redirect URI and SCOPE.
            	mSinaAuthInfo = new AuthInfo(this, 
            			mSinaWeiboSocialSecret.AppKey, mSinaWeiboSocialSecret.RedirectURI, SCOPE);
        		// The handler wraps the AuthInfo built on the line before.
        		mSinaWeibo = new SsoHandler(this, mSinaAuthInfo);
            }  
    		
    		// Sent even when no handler could be built, so native code still receives the fields
    		// that were set.
    		setSocialSecret (params);
    	} 
        
        // Tencent Weibo///////////////////////////////////////////////////////////////////////////////
    	if (mTencentWeiboSocialSecret!=null)
    	{
    		// No client is created for Tencent Weibo here. tencent_weibo_login reads the secret
    		// directly when a login starts.
    		Map<String, String> params = new HashMap<String, String>();
    		// "tencent" is the type name for Tencent Weibo.
    		params.put("type", "tencent");
    		// AppKey is copied only when it is set.
    		if (mTencentWeiboSocialSecret.AppKey!=null)
    			params.put("AppKey", mTencentWeiboSocialSecret.AppKey);
    		// AppSecret is copied only when it is set.
    		if (mTencentWeiboSocialSecret.AppSecret!=null)
    			params.put("AppSecret", mTencentWeiboSocialSecret.AppSecret);   
    		// RedirectURI is copied only when it is set.
    		if (mTencentWeiboSocialSecret.RedirectURI!=null)
    			params.put("RedirectURI", mTencentWeiboSocialSecret.RedirectURI); 

    		// Passes the Tencent Weibo map to native code.
    		setSocialSecret (params);
    	}
    	
     // QQConnect/////////////////////////////////////////////////////////////////////////////////
       
    	if (mQQConnectSocialSecret!=null)
    	{
    		// The QQ client depends only on AppId. AppKey and RedirectURI are just forwarded.
    		Map<String, String> params = new HashMap<String, String>();
    		// "qq" is the type name for QQ Connect.
    		params.put("type", "qq");
    		if (mQQConnectSocialSecret.AppId!=null)
    		{
    			// AppId is copied only when it is set.
    			params.put("AppId", mQQConnectSocialSecret.AppId);
    			// mTencent is static, so the first AppId seen in the process wins. A later secret
    			// with another id does not replace the instance.
    			if(mTencent == null)
    				mTencent = Tencent.createInstance(mQQConnectSocialSecret.AppId, this);
    		}
    		// AppKey is copied only when it is set.
    		if (mQQConnectSocialSecret.AppKey!=null)
    			params.put("AppKey", mQQConnectSocialSecret.AppKey);     		
    		// RedirectURI is copied only when it is set.
    		if (mQQConnectSocialSecret.RedirectURI!=null)
    			params.put("RedirectURI", mQQConnectSocialSecret.RedirectURI);     		

    		// Passes the QQ Connect map to native code.
    		setSocialSecret (params);
    	}    	
    	
    	// QQConnect WebApp/////////////////////////////////////////////////////////////////////////////////
    	if (mQQConnectWebAppSocialSecret!=null)
    	{
    		// The web app variant only forwards its fields; no client is created for it.
    		Map<String, String> params = new HashMap<String, String>();
    		// "qq_webapp" is the type name for the QQ Connect web app.
    		params.put("type", "qq_webapp");
    		// AppId is copied only when it is set.
    		if (mQQConnectWebAppSocialSecret.AppId!=null)
    			params.put("AppId", mQQConnectWebAppSocialSecret.AppId);
    		// AppKey is copied only when it is set.
    		if (mQQConnectWebAppSocialSecret.AppKey!=null)
    			params.put("AppKey", mQQConnectWebAppSocialSecret.AppKey);     		
    		// RedirectURI is copied only when it is set.
    		if (mQQConnectWebAppSocialSecret.RedirectURI!=null)
    			params.put("RedirectURI", mQQConnectWebAppSocialSecret.RedirectURI);  

    		// Passes the QQ Connect web app map to native code.
    		setSocialSecret (params);
    	}
    	
    	//Wechat
    	if (mWeChatSocialSecret!=null)
    	{
    		// Every WeChat field that is set is also committed to preferences, so GetWeChatAppId
    		// and GetWxApi work in later processes before any secret is stored.
    		Map<String, String> params = new HashMap<String, String>();
    		// "wechat" is the type name for WeChat.
    		params.put("type", "wechat");
    		
   	        // Same file name read back by GetWeChatAppId and GetWxApi.
   	        ObscuredSharedPreferences prefs = ObscuredSharedPreferences.getPrefs(this, "iQoKitPrefs", Context.MODE_PRIVATE);
    		// The API is created and registered only when an AppId is set.
    		if (mWeChatSocialSecret.AppId!=null)
    		{
    			// AppId is copied into the map.
    			params.put("AppId", mWeChatSocialSecret.AppId);
    			
    			// The API is created without an id and then registered with the AppId. GetWxApi
    			// instead passes the stored id to createWXAPI when this has not run.
    			wxApi = WXAPIFactory.createWXAPI(this, null);
    			// Registers the AppId with the API created on the line before.
    			wxApi.registerApp(mWeChatSocialSecret.AppId);
    			
    			// Each field is committed with its own editor, so three synchronous writes can
    			// happen per call.
    			prefs.edit().putString("WeChatAppId", mWeChatSocialSecret.AppId).commit(); 
    		}
    		// AppSecret goes both into the map and into preferences.
    		if (mWeChatSocialSecret.AppSecret!=null){
    			// AppSecret is copied into the map.
    			params.put("AppSecret", mWeChatSocialSecret.AppSecret);
    			// AppSecret is committed under WeChatAppSecret.
    			prefs.edit().putString("WeChatAppSecret", mWeChatSocialSecret.AppSecret).commit(); 
    		}
    			
    		// AppDesc goes both into the map and into preferences.
    		if (mWeChatSocialSecret.AppDesc!=null){
    			// AppDesc is copied into the map.
    			params.put("AppDesc", mWeChatSocialSecret.AppDesc); 
    			// AppDesc is committed under WeChatAppDesc.
    			prefs.edit().putString("WeChatAppDesc", mWeChatSocialSecret.AppDesc).commit(); 
    		}
    		
    		// Passes the WeChat map to native code.
    		setSocialSecret (params);
    	}
    	
    	//Renren
    	if (mRenrenSocialSecret!=null)
    	{
    		// The Renren client needs AppId, ApiKey and SecretKey together, while RedirectURI is
    		// only forwarded.
    		Map<String, String> params = new HashMap<String, String>();
    		// "renren" is the type name for Renren.
    		params.put("type", "renren");
    		// AppId is copied only when it is set.
    		if (mRenrenSocialSecret.AppId!=null)
    			params.put("AppId", mRenrenSocialSecret.AppId);
    		// ApiKey is copied only when it is set.
    		if (mRenrenSocialSecret.ApiKey!=null)
    			params.put("ApiKey", mRenrenSocialSecret.ApiKey);     		
    		// SecretKey is copied only when it is set.
    		if (mRenrenSocialSecret.SecretKey!=null)
    			params.put("SecretKey", mRenrenSocialSecret.SecretKey);
    		// RedirectURI is copied only when it is set.
    		if (mRenrenSocialSecret.RedirectURI!=null)
    			params.put("RedirectURI", mRenrenSocialSecret.RedirectURI);
    		// When any of the three fields is missing, mRennClient stays as it was and
    		// renren_login broadcasts an error if it is null.
    		if (mRenrenSocialSecret.AppId!=null&&
    			mRenrenSocialSecret.ApiKey!=null&&
    			mRenrenSocialSecret.SecretKey!=null)
    		{
    			// Obtained through getInstance and then initialised with the three keys.
    			mRennClient = RennClient.getInstance(this);
    	    	// Initialised with AppId, ApiKey and SecretKey.
    	    	mRennClient.init(mRenrenSocialSecret.AppId, mRenrenSocialSecret.ApiKey, mRenrenSocialSecret.SecretKey);
    		}
    		
    		// Passes the Renren map to native code.
    		setSocialSecret (params);
    	}
    	
    	//Douban
    	if (mDoubanSocialSecret!=null)
    	{
    		// Douban only forwards its fields; no client is created here.
    		Map<String, String> params = new HashMap<String, String>();    		
    		// "douban" is the type name for Douban.
    		params.put("type", "douban");
    		// ApiKey is copied only when it is set.
    		if (mDoubanSocialSecret.ApiKey!=null)
    			params.put("ApiKey", mDoubanSocialSecret.ApiKey);     		
    		// SecretKey is copied only when it is set.
    		if (mDoubanSocialSecret.SecretKey!=null)
    			params.put("SecretKey", mDoubanSocialSecret.SecretKey);
    		// RedirectURI is copied only when it is set.
    		if (mDoubanSocialSecret.RedirectURI!=null)
    			params.put("RedirectURI", mDoubanSocialSecret.RedirectURI);  
    		
    		// Passes the Douban map to native code.
    		setSocialSecret (params);
    	}
    	
    	//Paypal
    	if (mPaypalSecret!=null)
		{
			// The PayPal branch validates the environment and client id before building
			// paypalConfig. Only a valid set starts the PayPal service, which doPaypalPayment
			// depends on.
			Map<String, String> params = new HashMap<String, String>();
			// "paypal" is the type name for PayPal.
			params.put("type", "paypal");
			
			// All strings start empty, so the isEmpty checks below treat a missing field the same
			// as an empty one.
			String strEnvironment = "";
			String strSandBoxClientId = "";
			String strProductionClientId = "";
			String strUsedClientId = "";
			String strMerchantName = "";
			String strMerchantPrivacyPolicyUri = "";
			String strMerchantUserAgreementUri = "";
			
			// Native code receives the environment name exactly as configured, before it is
			// mapped.
			if (mPaypalSecret.Environment!=null)
			{
				// The unmapped environment goes into the map.
				params.put("Environment", mPaypalSecret.Environment);
				
				//map the configured environment to the PayPal environment name
				if (mPaypalSecret.Environment.equals("production"))
					strEnvironment = "live";
				else if (mPaypalSecret.Environment.equals("sandbox"))
					strEnvironment = "sandbox";
				else if (mPaypalSecret.Environment.equals("nonetwork"))
					strEnvironment = "mock";
			}
			
			// The sandbox client id is kept for both the sandbox and the nonetwork environments.
			if (mPaypalSecret.SandBox_ClientId!=null)
			{
				// SandBox_ClientId goes into the map.
				params.put("SandBox_ClientId", mPaypalSecret.SandBox_ClientId);
			    // Kept for the client id choice below.
			    strSandBoxClientId = mPaypalSecret.SandBox_ClientId;
			}
				
			// The production client id is used only for the live environment.
			if (mPaypalSecret.Production_ClientId!=null)
			{
				// Production_ClientId goes into the map.
				params.put("Production_ClientId", mPaypalSecret.Production_ClientId);
				// Kept for the client id choice below.
				strProductionClientId = mPaypalSecret.Production_ClientId;
			}
				
			// An absent merchant name stays empty and is still passed to the configuration.
			if (mPaypalSecret.MerchantName!=null)
			{
				// MerchantName goes into the map.
				params.put("MerchantName", mPaypalSecret.MerchantName);
				// Kept for the configuration below.
				strMerchantName = mPaypalSecret.MerchantName;
			}
				
			// An absent privacy policy URI stays empty and is parsed as such below.
			if (mPaypalSecret.MerchantPrivacyPolicyUri!=null)
			{
				// MerchantPrivacyPolicyUri goes into the map.
				params.put("MerchantPrivacyPolicyUri", mPaypalSecret.MerchantPrivacyPolicyUri);
				// Kept for the configuration below.
				strMerchantPrivacyPolicyUri = mPaypalSecret.MerchantPrivacyPolicyUri;
			}
			
			// An absent user agreement URI stays empty and is parsed as such below.
			if (mPaypalSecret.MerchantUserAgreementUri!=null)
			{
				// MerchantUserAgreementUri goes into the map.
				params.put("MerchantUserAgreementUri", mPaypalSecret.MerchantUserAgreementUri);
				// Kept for the configuration below.
				strMerchantUserAgreementUri = mPaypalSecret.MerchantUserAgreementUri;
			}
			
			// Ends true when the environment is unknown or its client id is empty. For example,
			// Environment "sandbox" with only Production_ClientId set leaves the sandbox id empty,
			// so no configuration is built and doPaypalPayment returns false.
			boolean bInvalidParams = false;
			
		    //check data
		    if (strEnvironment.isEmpty())
		    {
		    	// An unrecognised or missing environment string leaves strEnvironment empty.
		    	bInvalidParams = true;
		    }
		    else
		    {
		    	if (!strEnvironment.equals("live")&&
		    	    !strEnvironment.equals("sandbox")&&
		    	    !strEnvironment.equals("mock"))
		    	{
		    		// Marks the parameters invalid when the name is none of live, sandbox or mock.
		    		bInvalidParams = true;
		    	}
		    }
		    
		    if (!bInvalidParams)
		    {
		    	// The live environment takes the production id, and the other two take the sandbox
		    	// id.
		    	if (strEnvironment.equals("live"))
		    	{
		    		// Live needs a production client id.
		    		if (strProductionClientId.isEmpty())
		    			bInvalidParams = true;
		    		else
		    			strUsedClientId = strProductionClientId;
		    	}
		    	else if (strEnvironment.equals("sandbox")||
		    			strEnvironment.equals("mock"))
		    	{
		    		// Sandbox and mock need a sandbox client id.
		    		if (strSandBoxClientId.isEmpty())
		    			bInvalidParams = true;
		    		else
		    			strUsedClientId = strSandBoxClientId;
		    	}
		    }
			
		    // The configuration is built only when both the environment and the client id passed
		    // the checks.
		    if (!bInvalidParams)
		    {
		    	// Kept in a static field so doPaypalPayment can pass the same configuration to
		    	// PaymentActivity.
		    	paypalConfig = new PayPalConfiguration()
		    	.environment(strEnvironment)
		    	.clientId(strUsedClientId)
		    	.merchantName(strMerchantName)
		    	.merchantPrivacyPolicyUri(Uri.parse(strMerchantPrivacyPolicyUri))
		    	.merchantUserAgreementUri(Uri.parse(strMerchantUserAgreementUri));

		    	// Start the PayPal service with this configuration.
		    	Intent intentPaypal = new Intent(this, PayPalService.class);
		    	// The configuration travels to the service as an intent extra.
		    	intentPaypal.putExtra("com.paypal.android.sdk.paypalConfiguration", paypalConfig);
		    	// The service is started only with a valid configuration.
		    	startService(intentPaypal);
		    }
						
			// Native code receives the map whether or not the configuration was valid.
			setSocialSecret (params);
		}
    } 
    
    /**
     * Returns the cached API, or builds one from the app id SetupSocialKeys saved in any earlier
     * run and caches it. Returns null when no id was ever saved. An API built here skips the
     * registerApp call made in SetupSocialKeys.
     */
    public IWXAPI GetWxApi()
    {
    	// A cached API is returned unchanged.
    	if (this.wxApi!=null)
    	{
    		return this.wxApi;
    	}
    	else
    	{
            // Same preference file that SetupSocialKeys writes the WeChat fields to.
            ObscuredSharedPreferences prefs = ObscuredSharedPreferences.getPrefs(this, "iQoKitPrefs", Context.MODE_PRIVATE);
		   
    		// The preferences object is checked for null before it is read.
    		if (prefs!=null)
    		{
    		    // Saved WeChat app id, or null when none exists.
    		    String strWeChatAppId =prefs.getString("WeChatAppId", null);
    		    if (strWeChatAppId!=null)
    		    {
    		    	// This API is created with the stored app id.
    		    	this.wxApi = WXAPIFactory.createWXAPI(this, strWeChatAppId);
    		    	// Later calls return this cached API.
    		    	return this.wxApi;
    		    }
    		}
    	}	  
    	
    	// Reached when no API is cached and no app id is stored.
    	return null;
    }
    
    // Orientation derived from the current display size
    public int getScreenOrientation()
    {
    	// Equal sides give ORIENTATION_SQUARE, a narrower width gives portrait, and anything else
    	// gives landscape. For example, 1080x1920 is portrait. The result is a Configuration
    	// constant, unlike getScreenOrientationV1.
    	Display display = getWindowManager().getDefaultDisplay();
        // Overwritten in every branch below.
        int orientation = Configuration.ORIENTATION_UNDEFINED;
        // Equal width and height count as square.
        if(display.getWidth() == display.getHeight()){
        	orientation = Configuration.ORIENTATION_SQUARE;
        } else{ 
            // A width below the height counts as portrait.
            if(display.getWidth() < display.getHeight()){
            	orientation = Configuration.ORIENTATION_PORTRAIT;
            }else { 
            	orientation = Configuration.ORIENTATION_LANDSCAPE;
            }
        }
        // One of the three Configuration constants set above.
        return orientation;
    }
    
    /**
     * Combines the rotation with the current size to tell natural-portrait devices from
     * natural-landscape ones, then maps the rotation to an ActivityInfo constant. ROTATION_90 with
     * width 1920 and height 1080 counts as natural portrait and gives
     * SCREEN_ORIENTATION_LANDSCAPE. ROTATION_90 with a portrait-shaped size takes the else branch
     * and gives SCREEN_ORIENTATION_PORTRAIT.
     */
    public int getScreenOrientationV1() {
    	
        // The rotation is relative to the device's natural orientation, which is why the size test
        // below is needed.
        int rotation = this.getWindowManager().getDefaultDisplay().getRotation();
        // The metrics give the current size in pixels, which takes the rotation into account.
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Current width in pixels.
        int width = dm.widthPixels;
        // Current height in pixels.
        int height = dm.heightPixels;
        // Assigned in every case of the switches below.
        int orientation;
        // if the device's natural orientation is portrait:
        if ((rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180) && height > width ||
            (rotation == Surface.ROTATION_90
                || rotation == Surface.ROTATION_270) && width > height) {
            // Natural-portrait mapping: 0, 90, 180 and 270 give portrait, landscape, reverse
            // portrait and reverse landscape.
            switch(rotation) {
                // Rotation 0.
                case Surface.ROTATION_0:
                    // Portrait.
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    // Ends this case.
                    break;
                // Rotation 90.
                case Surface.ROTATION_90:
                    // Landscape.
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    // Ends this case.
                    break;
                // Rotation 180.
                case Surface.ROTATION_180:
                    // Reverse portrait.
                    orientation =
                        ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    // Ends this case.
                    break;
                // Rotation 270.
                case Surface.ROTATION_270:
                    // Reverse landscape.
                    orientation =
                        ActivityInfo
                            .SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    // Ends this case.
                    break;
                // Any other rotation value.
                default:
                    // Logs the fallback for an unexpected rotation value.
                    Log.e("iQoResidentActivity", "Unknown screen orientation. Defaulting to " +
                            "portrait.");
                    // Portrait fallback.
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    // Ends the default case.
                    break;
            }
        }
        // if the device's natural orientation is landscape or if the device
        // is square:
        else {
            // Natural-landscape and square mapping: 0, 90, 180 and 270 give landscape, portrait,
            // reverse landscape and reverse portrait.
            switch(rotation) {
                // Rotation 0.
                case Surface.ROTATION_0:
                    // Landscape.
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    // Ends this case.
                    break;
                // Rotation 90.
                case Surface.ROTATION_90:
                    // Portrait.
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    // Ends this case.
                    break;
                // Rotation 180.
                case Surface.ROTATION_180:
                    // Reverse landscape.
                    orientation =
                        ActivityInfo
                            .SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    // Ends this case.
                    break;
                // Rotation 270.
                case Surface.ROTATION_270:
                    // Reverse portrait.
                    orientation =
                        ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    // Ends this case.
                    break;
                // Any other rotation value.
                default:
                    // Logs the fallback for an unexpected rotation value.
                    Log.e("iQoResidentActivity", "Unknown screen orientation. Defaulting to " +
                            "landscape.");
                    // Landscape fallback.
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    // Ends the default case.
                    break;
            }
        }
        
        // An ActivityInfo orientation constant.
        return orientation;
    }    
    
    
    /**
     * The menu comes from the iqokit_activity resource, and returning true lets it be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.iqokit_activity, menu);
        // Returning true allows the menu to be displayed.
        return true;
    }
    
    /**
     * The version item opens a dialog with the version string. Every other item goes to the
     * superclass, but true is returned either way, so the selection always counts as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the version item is handled here.
        if (item.getItemId() == R.id.iqokit_menu_version) {
        	// The dialog cannot be cancelled, so only the OK button closes it.
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setMessage(this.getString(R.string.iqokit_version))
        	       .setCancelable(false)
        	       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
        	           // OK only dismisses the dialog.
        	           public void onClick(DialogInterface dialog, int id) {
        	                // Dismisses the dialog.
        	                dialog.dismiss();
        	           }
        	       });
        	// The dialog is built from the builder.
        	AlertDialog alert = builder.create();
        	// Shows the version dialog.
        	alert.show();
        }
        else
        	super.onOptionsItemSelected(item);
        // True whatever the superclass returned.
        return true;
    }

    /**
     * Events are passed through the GL view's queue instead of being called directly, so
     * nativePostEvent runs on the GL thread like the lifecycle calls. The caller's thread returns
     * immediately.
     */
    public void PostEvent ( final Object event )
    {
    	// queueEvent schedules the runnable.
    	mGLView.queueEvent ( new Runnable ( ) {
				// Runs on the GL thread.
				public void run ( )
				{
					// Delivers the event object unchanged.
					nativePostEvent ( event );
				}
			} );
    }

    // Accessors
    public AegisGLView getAegisGLView ( )
    {
        // Returns the GL view created in onCreate.
        return mGLView;
    }
    
    public RelativeLayout getRelativeLayout()
    {
		// Container that holds the GL view. The media manager can add views to it.
		return relativeLayout;
    }
   

    /**
     * Only the superclass runs. No resize is sent from here, because SetOrientation resizes native
     * code itself.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	
    	// Superclass handling only.
    	super.onConfigurationChanged ( newConfig );
    }
    
    /**
     * Order: the foreground flag is cleared, the view hidden, paused and shake detection stopped,
     * then media is paused and the orientation listener disabled. Finally nativeOnPause is queued
     * on the GL thread.
     */
    @Override
    protected void onPause ( )
    {
    	// Cleared before any other pause work.
    	isForeground=false;
    	
    	//hide GLView before pausing
    	mGLView.setVisibility(View.GONE);
    	
    	// The superclass call comes after hiding the view and before pausing it.
    	super.onPause ( );
    	// Shake detection is stopped before the view pauses.
    	mGLView.stopShakeGesture();
        // The GL view is paused after the superclass call.
        mGLView.onPause ( );
    	
        // Lets the media manager pause its players and views with the activity.
        mMediaManager.onActivityPause();
        
        // Orientation events stop while paused. onResume enables the listener again.
        orientationListener.disable();
        // Perform pause on GL thread
    	if ( mGLView != null )
    	{
	    	// Queued onto the GL thread like the other native lifecycle calls.
	    	mGLView.queueEvent ( new Runnable ( ) {
				public void run ( )
				{
					// Native pause on the GL thread.
					nativeOnPause ( );
				}
			} );
    	}
    }

    /**
     * Posts one WeChat event, reports a login or QQ share that is still pending, applies launch
     * extras from an unread intent, then resumes the view, media, orientation listener and native
     * side in that order.
     */
    @Override
    protected void onResume ( )
    {
    	// The flag is set before the superclass call.
    	isForeground=true;
        // The superclass call comes before the event work below.
        super.onResume ( );
        
        // Logs the stored WeChat result before it is posted.
        AegisLog.d(TAG, "onResume: " + wxResult);
		// A non-empty wxResult means SetWxResult stored a response while the activity was away. It
		// is posted once and then cleared. Otherwise an event with all fields "unknown" is posted,
		// so every resume posts exactly one type 13 event.
		if (wxResult.length()>0){
			// The WeChat event carries the stored result.
			AegisWeChatEvent eventWeChat = new AegisWeChatEvent();
			// Event type 13.
			eventWeChat.type = 13;
			// Event name "onResp".
			eventWeChat.eventName = "onResp";
			// The result stored by SetWxResult.
			eventWeChat.result = wxResult;
			// The error code stored by SetWxResult.
			eventWeChat.errCode = wxErrCode;
			// The error message stored by SetWxResult.
			eventWeChat.errMsg = wxErrMsg;
			// Posted on the GL thread.
			PostEvent(eventWeChat);
			
			// Cleared so the same response is not posted again on a later resume.
			wxResult = "";
			// Error code cleared.
			wxErrCode = "";
			// Error message cleared.
			wxErrMsg = "";
		}
		else{
			// With no stored result, the event reports "unknown" in every field.
			AegisWeChatEvent eventWeChat = new AegisWeChatEvent();
			// Event type 13.
			eventWeChat.type = 13;
			// Event name "onResp".
			eventWeChat.eventName = "onResp";
			// Result "unknown".
			eventWeChat.result = "unknown";
			// Error code "unknown".
			eventWeChat.errCode = "unknown"; 
			// Error message "unknown".
			eventWeChat.errMsg = "unknown"; 
			// Posted on the GL thread.
			PostEvent(eventWeChat);
		}
		
		// A flow still marked on resume got no listener result. For "tencent", credentials saved
		// by onAuthPassed or by the web flow are read back, and if all three are present they are
		// sent as a successful login. In every other case SSOHelper reports "unKnown". The marker
		// is then cleared.
		if (m_strDoingSSOType.length()>0){
			
			// Becomes true only when the stored Tencent credentials were sent.
			boolean bSent = false;
			// Only the Tencent flow has stored credentials to check.
			if (m_strDoingSSOType.equals("tencent")){
				
				// The same application context that tencent_weibo_login uses to save the
				// credentials.
				Context context = getApplicationContext();				
				// Stored access token.
				String accessToken = Util.getSharePersistent(context, "ACCESS_TOKEN") ;
				// Stored expiry.
				String expires = Util.getSharePersistent(context, "EXPIRES_IN") ;
				// Stored open id.
				String openId = Util.getSharePersistent(context, "OPEN_ID") ;
				
				// All three values must be non-empty. One missing value makes the login count as
				// unknown. The stored EXPIRES_IN is the relative value saved by onAuthPassed and
				// is sent as it is.
				if (!TextUtils.isEmpty(accessToken)&&!TextUtils.isEmpty(expires)&&!TextUtils.isEmpty(openId)){					
					// The map has the same shape as other SSO notifications.
					Map<String, String> params = new HashMap<String, String>();
					// Type "sso".
					params.put("type", "sso");
					// The service type is the flow that was marked.
					params.put("serviceType", m_strDoingSSOType);
		    		// Action "login".
		    		params.put("action", "login");
		    		// Stored access token.
		    		params.put("accessToken", accessToken);
		    		// Stored expiry.
		    		params.put("expires_in", expires);
		    		// Stored open id.
		    		params.put("openId", openId);
		    		// "OK" marks success.
		    		params.put("errorDesc", "OK");
		    		// Queued onto the GL thread.
		    		sendNotificaiton(params);
		    		
		    		// Prevents the "unKnown" report below.
		    		bSent = true;
				}
			}
				
			// Reports "unKnown" when nothing was sent above.
			if (!bSent)
				mSSOHelper.sendSSONotification(m_strDoingSSOType, "login", "unKnown");
			// Clears the marker.
			m_strDoingSSOType = "";
		}
		
		//report a still pending QQ share as unknown
		if (qqShareListener!=null)
			qqShareListener.sendResult("onResume", "unknown", "0", "unknown");	
        
        // Launch extras are read once per intent. A "startup" path becomes type "iqo". Otherwise
        // every extra is copied as a string under type "notification", but launch parameters are
        // set only when notificationProvider is "jpush" or "gcm", so other bundles are ignored.
        if (bNewIntent)
        {
            // Read the startup file ( or notification ) param
            Intent intent = getIntent ( );
            // Nothing is read, and the flag stays set, when there is no intent.
            if (intent!=null){
                // Cleared so this intent is read only once.
                bNewIntent = false;
                // Startup file path extra.
                String startupFilePath = intent.getStringExtra ( "startup" );

                // A non-empty startup path takes precedence over notification extras.
                if ( ( startupFilePath != null ) && ( startupFilePath.length ( ) > 0 ) )
                {
                    // Launch parameters for a startup file.
                    Map<String, String> params = new HashMap<String, String> ( );
                    // Type "iqo".
                    params.put ( "type", "iqo" );
                    // The startup path.
                    params.put ( "filepath", startupFilePath );
                    // Passes the startup parameters to the GL view.
                    mGLView.setLaunchParams ( params );
                }
                else
                {
                    // Without a startup path, all extras are examined.
                    Bundle bundle = intent.getExtras ( );

                    // Skipped when the intent has no extras.
                    if ( bundle != null )
                    {
                        // Notification parameters built from the extras.
                        Map<String, String> params = new HashMap<String, String> ( );
                        // Type "notification".
                        params.put ( "type", "notification" );

                        // Every extra is turned into text with toString, whatever its type.
                        for ( String key : bundle.keySet ( ) )
                            params.put ( key, bundle.get ( key ).toString ( ) );

                        // The provider decides whether these parameters are used.
                        String notificationProvider = bundle.getString ( "notificationProvider" );
                        // Only the two listed providers produce launch parameters.
                        if (notificationProvider!=null&&(notificationProvider.equals("jpush")||notificationProvider.equals("gcm"))){
                        	// Already copied by the loop above; set again here explicitly.
                        	params.put("notificationProvider", notificationProvider);
                        	// Passes the notification parameters to the GL view.
                        	mGLView.setLaunchParams(params);
                        }
                    }
                }
            }
        }

        
    	// The view and media resume only after the launch parameters are set, and the native
    	// resume is queued last.
    	mGLView.onResume ( );
    	// Lets the media manager resume its players and views with the activity.
    	mMediaManager.onActivityResume();
		
		// Re-enabled here after onPause disabled it.
		orientationListener.enable();
    	
        // Perform resume on GL thread
    	if ( mGLView != null )
    	{
	    	// Queued after the view resumed, so it runs on the GL thread after any earlier queued
	    	// events.
	    	mGLView.queueEvent ( new Runnable ( ) {
				public void run ( )
				{
					// Native resume on the GL thread.
					nativeOnResume ( );
				}
			} );
    	}
    }

    /**
     * Clears the foreground flag, unregisters both receivers registered in onCreate, and queues
     * nativeOnDestroy on the GL thread before the superclass call.
     */
    @Override
    public void onDestroy ( )
    {
    	// Logs the destroy.
    	AegisLog.d(TAG,"--->ONDESTROY");
    	// The activity is no longer foreground.
    	isForeground=false;
    	
    	// Matches the registration made in registerMessageReceiver.
    	unregisterReceiver(mMessageReceiver);
    	// Matches the registration made at the end of onCreate.
    	unregisterReceiver(mConnectivityReceiver);
    	
    	if ( mGLView != null )
    	{
	    	// Queued on the GL thread like the other native lifecycle calls.
	    	mGLView.queueEvent ( new Runnable ( ) {
				public void run ( )
				{
					// Native teardown on the GL thread.
					nativeOnDestroy ( );
				}
			} );
    	}
    	
        // The superclass runs after native teardown has been queued.
        super.onDestroy ( );
    }

    @Override
    public void onWindowFocusChanged ( boolean hasFocus )
    {
        // The superclass call comes first.
        super.onWindowFocusChanged ( hasFocus );

        // Shows the GL view hidden by onPause once the window regains focus.
        if ( hasFocus && ( mGLView.getVisibility ( ) == View.GONE ) )
            mGLView.setVisibility ( View.VISIBLE );
    }

    /**
     * A first Back press (repeat count 0) closes the soft keyboard if it is showing. Otherwise it
     * is forwarded as a synthetic two-finger double tap, type 1 and gestureType 1. Either way it
     * returns true. Repeats of a held Back key and all other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown ( int iKeyCode, final KeyEvent event )
    {
    	// Stays true unless the superclass handles the key.
    	boolean result = true;
    	// Only the first Back press is handled here.
    	if ( ( iKeyCode == KeyEvent.KEYCODE_BACK ) && (event.getRepeatCount ( ) == 0) )
    	{
    		// An open keyboard is closed first, and the tap is then not forwarded.
    		if (mMediaManager.isKeyboardShowing())
    			mMediaManager.closeKeyboard();
    		else
    		{
    	        //event forwarded as tap event
    	        AegisEvent e = new AegisEvent();
    	        // Event type 1.
    	        e.type=1;  
    	        // Gesture type 1.
    	        e.gestureType=1;    	
    	        // Two touches required.
    	        e.numberOfTouchesRequired=2;  
    	        // Two taps required.
    	        e.numberOfTapsRequired=2;
    	        // The GL view forwards the synthetic tap.
    	        mGLView.ForwardTapHandler(e);
    		}
        }
    	else
    		result = super.onKeyDown(iKeyCode,event);
    	
        // Reports whether the key was consumed.
        return result;
    }
    
    /**
     * Same handling as the Back branch of onKeyDown. The superclass is never called, so Back does
     * not finish the activity from here.
     */
    @Override
    public void onBackPressed(){
            // Closes the keyboard first when it is showing.
            if (mMediaManager.isKeyboardShowing())
            	mMediaManager.closeKeyboard();
            else
            {
                //event forwarded as tap event
                AegisEvent e = new AegisEvent();
                // Event type 1.
                e.type=1;  
                // Gesture type 1.
                e.gestureType=1;    	
                // Two touches required.
                e.numberOfTouchesRequired=2;  
                // Two taps required.
                e.numberOfTapsRequired=2;
                // The GL view forwards the synthetic tap.
                mGLView.ForwardTapHandler(e);
            }
    }
    
    /**
     * Stores the new intent and marks it unread, so the onResume that follows reads its startup or
     * notification extras through getIntent.
     */
    @Override
    protected void onNewIntent ( Intent intent )
    {
        // The superclass call comes first.
        super.onNewIntent ( intent );
        // Marks the new intent as unread.
        this.bNewIntent = true;
        // getIntent returns the new intent from now on.
        setIntent(intent);
    }
    
    /**
     * Diagonal in inches from pixels divided by dpi on each axis. For example, 1080x1920 at 480
     * dpi gives 2.25 and 4 inches, and sqrt(5.0625 + 16) is about 4.59, which is below 6.
     */
    public boolean checkScreenSize(double screen_size)
    {
    	// Filled by getMetrics on the default display.
    	DisplayMetrics dm = new DisplayMetrics();
    	// Reads the default display's metrics.
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	// Width in inches, squared.
    	double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
    	// Height in inches, squared.
    	double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
    	// Diagonal in inches.
    	double screenInches = Math.sqrt(x + y);
    	// The threshold counts as reached when the diagonal equals it.
    	return screenInches >= screen_size;
    }
    
    /**
     * The native methods are implemented in the libraries loaded by the static block. onCreate
     * calls setEnvParams before nativeOnCreate, and the lifecycle ones are called on the GL thread
     * through queueEvent.
     */
    public native void setEnvParams ( EnvParams envParams );
    public native void nativeOnCreate ( );
    public native void nativeResize ( int width, int height );
    public native void nativeTapHandler ( AegisEvent e );
    public native void nativeOnTouchEvent ( AegisEvent event );
    public native void nativeOnSwipe ( AegisEvent eventSwipe );
    public native void nativeOnScroll ( AegisEvent eventScroll );
    public native void nativeDrawIteration ( );
    public native void nativeMouseEvent ( AegisEvent event );
    public native void nativeKeyboardSendText ( String text, String enterKeyType, String hint );
    /**
     * Takes the launch parameter map and the API key as arguments.
     */
    public native void nativeInitGL ( Map<String, String> launchParams, String apiKey );
    /**
     * Called only through PostEvent's queued runnable in this class.
     */
    public native void nativePostEvent ( Object event );
    public native void nativePrintPLog(String logStr);
    public native void nativeOnPause ( );
    public native void nativeOnResume ( );
    public native void nativeOnDestroy ( );
    public native void nativeTriggerOpenScreen ( String url );
    public native void nativePhotoPickerDone(String selectedImageURL);
    public native void nativePhotoAlbumPopulated(long handle, String xmlResult);
    public native void nativeGetStatus ( AegisStatus status );
    /**
     * Called only through sendNotificaiton's queued runnable, which carries every "type" map built
     * here.
     */
    public native void postNotification ( Map<String, String> params );
    /**
     * Called on its own new thread by CreateImageDecoderTask.
     */
    public native void nativeCreateImageDecoderTask ( final long handle );
    public native void nativeAuthorizeMessage(AuthorizeMessage message);
    public native void nativeContactListPopulated(long handle, String result);
    /**
     * Called at most once per instance, guarded by bAlreadyRegister.
     */
    public native void nativeRegId(String notificationProvider, String gcmRegIdType, String gcmRegId, String language);
    public native void nativeOnExternalImageClick(String view_id, String widget_id);
    public native void nativeOnStartRecord();
    public native void nativeOnStopRecord(String strPath, int duration,String micId, String callbackparams);
    public native void nativeOnCancelRecord();
    public native void nativeOnRecordTimeChange(int second);
    /**
     * Receives the asset manager in onCreate before the asset copy.
     */
    public native void nativeSetAssetManager ( AssetManager assetManager );
    
    public native void nativeSensorEvent(AegisSensorEvent event);
    
    public native void nativeVoiceRecordPopupOnOk(String strMsg);
    public native void nativeVoiceRecordPopupOnCancel();
    
    public native String stringFromPorting ( );
    public native String  stringFromAura2();
    public native String  stringFromAuthorization();
    public native String  stringFromDataProvider();
    public native String  stringFromTrack();
    public native String  stringFromIrrlicht();

    /**
     * Receives the map built for each configured service in SetupSocialKeys.
     */
    public native void setSocialSecret (Map<String, String> params);
    
    /**
     * Handles the three actions registered in registerMessageReceiver and turns them into native
     * calls or notification maps.
     */
    public class MessageReceiver extends BroadcastReceiver {
    	
    	/**
    	 * Dispatches on the intent's action.
    	 */
    	@Override
    	public void onReceive(Context context, Intent intent) {
    			
    		// Only the first registration-id broadcast per instance reaches nativeRegId. Later
    		// ones are dropped, even when they carry a different id.
    		if (REGID_RECEIVED_ACTION.equals(intent.getAction())) {
    			
    			// The flag is set before the call, so a repeated broadcast cannot pass the check.
    			if(bAlreadyRegister == false)
    			{    						
    				// Blocks later registration-id broadcasts for this instance.
    				bAlreadyRegister=true;    						

    				// Provider name.
    				String notificationProvider = intent.getStringExtra("notificationProvider");
    				// Registration id type.
    				String regIdType = intent.getStringExtra("regtype");
    				// Registration id.
    				String regId = intent.getStringExtra("regid");
    				// Language.
    				String language = intent.getStringExtra("language");
    				// Passes the four values to native code.
    				nativeRegId(notificationProvider,regIdType,regId,language);						

    			}
    					
    		} else if (SSO_ACTION.equals(intent.getAction())) {
    			
    			    
    			// SSO results broadcast by SSOHelper and initOpenidAndToken arrive here.
    			String serviceType = intent.getStringExtra("serviceType");
    			// Action extra.
    			String action = intent.getStringExtra("action");
    			// Code extra.
    			String code = intent.getStringExtra("code");
    			// Access token extra.
    			String accessToken = intent.getStringExtra("accessToken");
    			// Refresh token extra.
    			String refreshToken = intent.getStringExtra("refreshToken");
    			// Expiry extra.
    			String expires = intent.getStringExtra("expires_in");
    			// Open id extra.
    			String openId = intent.getStringExtra("openId");
    			// Error description extra.
    			String errorDesc = intent.getStringExtra("errorDesc");
    				
    			// A notification is sent only when serviceType, action and errorDesc are all
    			// present. The other fields are copied when non-null. The in-progress marker is
    			// cleared at the same point, so a broadcast lacking any of the three leaves it set
    			// for onResume to report.
    			Map<String, String> params = new HashMap<String, String>();
    			// Type "sso".
    			params.put("type", "sso");
    			// Nothing is sent without a service type.
    			if (serviceType!=null){				
    				// Service type is copied into the map.
    				params.put("serviceType", serviceType);
    				// Nothing is sent without an action.
    				if (action!=null){
    					// Action is copied into the map.
    					params.put("action", action);
    					
    					// Code is copied when present.
    					if (code!=null){					
    						// Adds the code to the map.
    						params.put("code", code);
    					}					
    					// Access token is copied when present.
    					if (accessToken!=null){				
    						// Adds the access token to the map.
    						params.put("accessToken", accessToken);						
    					}
    					// Refresh token is copied when present.
    					if (refreshToken!=null){				
    						// Adds the refresh token to the map.
    						params.put("refreshToken", refreshToken);						
    					}
    					// Expiry is copied when present.
    					if (expires!=null)					
    						params.put("expires_in", expires);						
    					
    					// Open id is copied when present.
    					if (openId!=null){					
    						// Adds the open id to the map.
    						params.put("openId", openId);
    					}					
    					// The error description is what triggers sending.
    					if (errorDesc!=null){					
    						// Adds the error description to the map.
    						params.put("errorDesc", errorDesc);

    						// The map already holds several entries here, so this check passes.
    						if (params.size() > 0) 
    							sendNotificaiton(params);
					
    						// Cleared only after a complete result has been sent.
    						m_strDoingSSOType = "";
    					}
    				}
    			}				    			
    		}
    		else if(WECHATPAY_ACTION.equals(intent.getAction()))
    		{
    			// Logs receipt of the payment broadcast.
    			AegisLog.d(TAG, "-->Received WECHATPAY_ACTION");
    			
    			// A payment broadcast without a "result" extra is dropped.
    			String result = intent.getStringExtra("result");
    			// Map for the payment result.
    			Map<String, String> params = new HashMap<String, String>();
    			// Type "wechat_payment".
    			params.put("type", "wechat_payment");
    			
    			// Sent only when a result is present.
    			if (result!=null){				
    				// Adds the result to the map.
    				params.put("result", result);


						// The map already holds two entries here.
						if (params.size() > 0) 
			                sendNotificaiton(params);	    			
    			}	
        	}
    	}
    }
    
    /**
     * Registers one receiver for three actions with priority 1000. It requires broadcasters to
     * hold the JPUSH_MESSAGE permission from the app's Manifest class, so broadcasts from senders
     * without it are not delivered.
     */
    public void registerMessageReceiver() {
    	// Receiver instance kept for unregistering in onDestroy.
    	mMessageReceiver = new MessageReceiver();
    	// Filter for the three actions.
    	IntentFilter filter = new IntentFilter();
    	// Priority 1000.
    	filter.setPriority(1000);
    	// Registration id action.
    	filter.addAction(REGID_RECEIVED_ACTION);
    	// SSO action.
    	filter.addAction(SSO_ACTION);
    	// WeChat payment action.
    	filter.addAction(WECHATPAY_ACTION);
    	// Registered with the JPUSH_MESSAGE permission and no handler.
    	this.registerReceiver(mMessageReceiver, filter, Manifest.permission.JPUSH_MESSAGE, null);
    }
    
    /**
     * Action for a push registration id. KEY_NOTIFICATION_PROVIDER, KEY_REGID, KEY_REGIDTYPE and
     * KEY_LANGUAGE name its extras.
     */
    public static final String REGID_RECEIVED_ACTION = "cn.com.zalmevik.iQoKit.REGID_RECEIVED_ACTION";
    /**
     * Extra holding the notification provider.
     */
    public static final String KEY_NOTIFICATION_PROVIDER = "notificationProvider";
    /**
     * Extra holding the registration id.
     */
    public static final String KEY_REGID = "regid";
    /**
     * Extra holding the registration id type.
     */
    public static final String KEY_REGIDTYPE = "regtype";
    /**
     * Extra holding the language.
     */
    public static final String KEY_LANGUAGE = "language";
    
    /**
     * Action for login and logout results. The KEY_ constants below name the extras that
     * MessageReceiver copies into the "sso" map, and initOpenidAndToken uses the same keys when it
     * broadcasts.
     */
    public static final String SSO_ACTION = "cn.com.zalmevik.iQoKit.SSO";
    /**
     * Extra holding the service type.
     */
    public static final String KEY_SERVICETYPE = "serviceType";
    /**
     * Extra holding the action.
     */
    public static final String KEY_ACTION = "action";
    /**
     * Extra holding the code.
     */
    public static final String KEY_CODE = "code";
    /**
     * Extra holding the access token.
     */
    public static final String KEY_ACCESSTOKEN = "accessToken";
    /**
     * Extra holding the refresh token.
     */
    public static final String KEY_REFRESHTOKEN = "refreshToken";
    /**
     * Extra holding the expiry.
     */
    public static final String KEY_EXPIRES = "expires_in";
    /**
     * Extra holding the open id.
     */
    public static final String KEY_OPENID  = "openId";
    /**
     * Extra holding a result.
     */
    public static final String KEY_RESULT = "result";
    /**
     * Extra holding the error description, whose presence makes MessageReceiver send.
     */
    public static final String KEY_ERRORDESC = "errorDesc";
    
    /**
     * Plain holder filled in onCreate and passed once to setEnvParams.
     */
    public class EnvParams
    {
        /**
         * Each path field ends with a slash after onCreate, so file names can be appended
         * directly.
         */
        public String appPath;
        /**
         * Cache directory path.
         */
        public String cachePath;
        /**
         * Document directory path.
         */
        public String documentPath;
        /**
         * External storage path.
         */
        public String externalStoragePath;
        
        public String wifiMacAddress;       //upper-case Wi-Fi MAC address
        /**
         * Display size at creation, read after the landscape request.
         */
        public int    screenWidth;
        /**
         * Display height at creation.
         */
        public int    screenHeight;
        /**
         * Value returned by AegisUtility.GetMiscInfo.
         */
        public String miscInfo;
        /**
         * Process id.
         */
        public int    pid;
        public int    isTablet; //1 if the screen diagonal is at least 6 inches
        /**
         * Parsed from the ICMSplashScreenMaxTimeout string resource.
         */
        public int    nSplashViewTimeout;
        
        /**
         * From AegisUtility.getDeviceName.
         */
        public String deviceModel;
        
        public String iqoUUID; //UUID kept for this device
        /**
         * New random UUID on every onCreate, unlike iqoUUID, which persists.
         */
        public String sessionId;
    }
    
    /**
     * Queues postNotification on the GL thread so that every notification reaches native code on
     * the same thread as events. When the view does not exist yet, the map is not sent.
     */
    public void sendNotificaiton(final Map<String, String> params)
    {
		// No view, no notification.
		if (mGLView!=null)
    		mGLView.queueEvent ( new Runnable ( ) {
				// Runs on the GL thread.
				public void run ( )
				{
					// The map is passed as built by the caller.
					postNotification ( params );
				} 
			} );
    }
    
    /**
     * Requests the snsapi_userinfo scope with state "android". When the request is sent, only the
     * in-progress marker is set, and the result arrives later through SetWxResult and onResume. A
     * missing API or a failed send reports "error" at once. Always returns true.
     */
    private boolean wechat_login(){    	
	    //wechat
		SendAuth.Req req = new SendAuth.Req();  
		// Scope "snsapi_userinfo".
		req.scope = "snsapi_userinfo";  
		// State "android".
		req.state = "android";  
		// Without an API nothing is sent, and an error is reported.
		if (this.wxApi!=null){
			// A failed send reports "error" immediately.
			if (!this.wxApi.sendReq(req))
				mSSOHelper.sendSSONotification("wechat", "login", "error");
			else
				m_strDoingSSOType = "wechat";
		}
		else
			mSSOHelper.sendSSONotification("wechat", "login", "error");
		
    	// True even when an error was reported.
    	return true;
    }
    
    /**
     * Reports a logout without any call into the WeChat SDK.
     */
    private boolean wechat_logout(){ 
    	// Broadcasts a successful logout.
    	mSSOHelper.sendSSOBroadcast("wechat", "logout", "OK");
    	// Always true.
    	return true;
    }
    
    /**
     * Without a client, an error is broadcast. Otherwise login runs with the read_user_status
     * scope. Success sends token, refresh token, expiry and uid as an "sso" map, and a cancel
     * reports onLoginCanceled.
     */
    private boolean renren_login(){
    	// The client exists only when SetupSocialKeys found all three Renren keys.
    	if (mRennClient!=null)
    	{
    		// Scope "read_user_status".
    		mRennClient.setScope("read_user_status");
    		// A new listener is set for each login.
    		mRennClient.setLoginListener(new RennClient.LoginListener() {
    			// Called by the SDK when login succeeds.
    			@Override
    			public void onLoginSuccess() {
    				// The map has the same shape as other SSO notifications.
    				Map<String, String> params = new HashMap<String, String>();
    				// Type "sso".
    				params.put("type", "sso");
    				// Service type "renren".
    				params.put("serviceType", "renren");
    				// Action "login".
    				params.put("action", "login");
    				// Access token.
    				params.put("accessToken", mRennClient.getAccessToken().accessToken);
    				// Refresh token.
    				params.put("refreshToken", mRennClient.getAccessToken().refreshToken);
    				// expires_in carries the SDK's expiresIn unchanged, while the QQ path and the
    				// Tencent listener send an absolute time in seconds.
    				params.put("expires_in", String.valueOf(mRennClient.getAccessToken().expiresIn));
    				// The numeric uid is sent as text in the openId slot.
    				params.put("openId", String.valueOf(mRennClient.getUid()));
    				// "OK" marks success.
    				params.put("errorDesc", "OK");
    				// Queued onto the GL thread.
    				sendNotificaiton(params);
    			}

    			// Called by the SDK when login is cancelled.
    			@Override
    			public void onLoginCanceled() {
    				// Reports a cancelled login.
    				mSSOHelper.sendSSONotification("renren", "login", "onLoginCanceled");
    			}
    		});
    		// Starts the login with this activity.
    		mRennClient.login(this);
    	}
    	else
    		mSSOHelper.sendSSOBroadcast("renren", "login", "error");
    	
    	// True whatever the outcome.
    	return true;
    }
    
    /**
     * Logs out of the client when it exists and always broadcasts a successful logout.
     */
    private boolean renren_logout(){
    	// The logout call runs only when a client exists.
    	if (mRennClient!=null)
    		mRennClient.logout();
    	
    	// Broadcasts a successful logout.
    	mSSOHelper.sendSSOBroadcast("renren", "logout", "OK");
    	// Always true.
    	return true;
    }
    
    /**
     * Reports at most one result per share. ShareToQQ sets bListening, and sendResult sends only
     * while it is set, then deletes the temp file and clears the flag. onResume also calls
     * sendResult, so whichever call comes first is reported and later callbacks are ignored.
     */
    private class QQShareUiListener implements IUiListener {
    	
    	/**
    	 * Set by ShareToQQ on the UI thread just before the share starts.
    	 */
    	public boolean bListening = false;
    	/**
    	 * Temp file to delete once the share result is reported. Empty means none.
    	 */
    	private String strNeedRemoveFilePath="";
    	
    	/**
    	 * Deletes any file left from an earlier share before remembering the new one, so at most
    	 * one temp path is held.
    	 */
    	public void BackupNeedRemoveFilePath(String filepath)
    	{
    		// Removes the earlier file first.
    		cleanup();
    		// Remembers the new file.
    		strNeedRemoveFilePath = filepath;
    	}
    	
    	/**
    	 * Deletes the held file and forgets it. With no path held, nothing happens.
    	 */
    	public void cleanup()
    	{
    		// A null or empty path skips deletion.
    		if (strNeedRemoveFilePath!=null&&!strNeedRemoveFilePath.isEmpty())
    		{
    		     //delete temp file
    			 try
    			 {
	    			 // Logs the path being deleted.
	    			 AegisLog.d(TAG, "qqShareListener cleanup :"+strNeedRemoveFilePath);
	    			 // File for the held path.
	    			 File file = new File (strNeedRemoveFilePath);
	    			 // The boolean result of delete is ignored. The path is forgotten even when
	    			 // the file stayed.
	    			 file.delete ();
    			 }
    			 catch (Exception e)
    			 {
    				 // An exception is only printed.
    				 e.printStackTrace();
    			 }
    	    	// Forgets the path once deletion was attempted.
    	    	strNeedRemoveFilePath="";    			
    		}
    	}
    	    	    	
    	/**
    	 * Sends a "qqshare" map with result, errCode and errDesc, then deletes the temp file and
    	 * stops listening.
    	 */
    	public void sendResult(String strTrace, String result, String errCode, String strErrDesc)
    	{
    		// Calls made after the first result are dropped.
    		if (bListening){
	               // Logs where the result came from.
	               AegisLog.d(TAG, "qqShareListener::sendResult::"+strTrace);

	               // Map for the share result.
	               Map<String, String> params = new HashMap<String, String>();
	               // Type "qqshare".
	               params.put("type", "qqshare");
	               // The result.
	               params.put("result", result);
	               // The error code.
	               params.put("errCode", errCode);
	               // The error description.
	               params.put("errDesc", strErrDesc);
	               
	               // Queued onto the GL thread.
	               sendNotificaiton(params);
	               // The temp file is removed only after the result has been queued.
	               cleanup();
	               // Stops further results.
	               bListening = false;
    		}
    	}
    	
		/**
		 * Called by the SDK when the share is cancelled.
		 */
		@Override
		public void onCancel() {
			
			// Trace label for the log.
			String strTrace = "onCancel";
			// A cancel is reported as an error with code "0".
			sendResult(strTrace, "error", "0", "onCancel");			
		}

		/**
		 * Called by the SDK when the share completes.
		 */
		@Override
		public void onComplete(Object result) {
			// The response text is used only in the log trace.
			String strTrace = "onComplete :"+result.toString();
			// Success is reported with empty error fields.
			sendResult(strTrace, "success", "", "");						
		}

		/**
		 * Called by the SDK on a share error.
		 */
		@Override
		public void onError(UiError e) {
			// Trace label with the message and code.
			String strTrace = "onError :"+e.errorMessage+"errCode:"+e.errorCode;
			// Reports the SDK's code and message.
			sendResult(strTrace, "error", String.valueOf(e.errorCode), e.errorMessage);			
		}
    }

    /**
     * QQ login listener. Error and cancel clear the in-progress marker and broadcast a failure.
     * Completion clears it and passes the response to doComplete, which does nothing unless
     * overridden, as loginListener does.
     */
    private class BaseUiListener implements IUiListener {

        /**
         * Does nothing by default.
         */
        protected void doComplete(JSONObject values) {
        }

        /**
         * Called by the SDK on a login error.
         */
        @Override
        public void onError(UiError e) {
        	// Cleared so onResume does not report this login again.
        	m_strDoingSSOType = "";
        	// Default text when the SDK gives no message.
        	String strError = "onError";
        	// The SDK message replaces "onError" when present.
        	if (e.errorMessage!=null)
        		strError = e.errorMessage;
        	
        	// Broadcast as "qq"/"login", which MessageReceiver turns into a notification because
        	// errorDesc is set.
        	mSSOHelper.sendSSOBroadcast("qq", "login", strError);
        }

        /**
         * Called by the SDK when login is cancelled.
         */
        @Override
        public void onCancel() {
        	// Cleared so onResume does not report this login again.
        	m_strDoingSSOType = "";
        	// Broadcasts a cancelled login.
        	mSSOHelper.sendSSOBroadcast("qq", "login", "onCancel");

        }

        /**
         * Called by the SDK when login completes.
         */
        @Override
        public void onComplete(Object response) {
        	// Cleared before the response is handled.
        	m_strDoingSSOType = "";
        	// The response is cast to JSONObject. Any other type throws ClassCastException.
        	JSONObject values =(JSONObject) response;
            // Hands the response to the subclass.
            doComplete(values);
        }
    }

    /**
     * Marks "qq" in progress before login starts, so onResume can report the login when no
     * listener callback arrives first. Without a client, an error is broadcast instead.
     */
    public boolean qq_login(){
    	// The client exists only when SetupSocialKeys saw a QQ AppId.
    	if (mTencent!=null)
        {
    		// Marks QQ login as in progress.
    		m_strDoingSSOType = "qq";
        	// Requests the "all" scope, and loginListener handles the result.
        	mTencent.login(this, "all", loginListener);	        	
        }
    	else
    		mSSOHelper.sendSSOBroadcast("qq", "login", "error");
        
    	// True whatever the outcome.
    	return true;
    }
    
    /**
     * Logs out of the client when it exists and always broadcasts a successful logout.
     */
    public boolean qq_logout(){
  	  
    	// The logout call runs only when a client exists.
    	if (mTencent!=null)
    		mTencent.logout(this);

        // Broadcasts a successful logout.
        mSSOHelper.sendSSOBroadcast("qq", "logout", "OK");
       	
    	// Always true.
    	return true;
    }
	
	/**
	 * Takes access_token, expires_in and openid from a QQ login response, stores them on mTencent
	 * and broadcasts an "OK" SSO_ACTION. A missing key, an empty value or a non-numeric expires_in
	 * leads instead to a broadcast with errorDesc "error". MessageReceiver converts either
	 * broadcast into a notification.
	 */
	public static void initOpenidAndToken(Context context,JSONObject jsonObject) {
		
		// Becomes true only after the success broadcast is sent.
		boolean bSend = false;
		
		try {
			// getString throws JSONException when a key is missing, which leads to the error
			// broadcast below.
			String token = jsonObject.getString("access_token");
			// Expiry value.
			String expires = jsonObject.getString("expires_in");
			// Open id value.
			String openId = jsonObject.getString("openid");
			// All three values must be non-empty.
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {
				
				// The relative expiry string is given to the SDK as it is.
				mTencent.setAccessToken(token, expires);
				// Stores the open id on the client.
				mTencent.setOpenId(openId);
								
        	    // Relative expiry becomes absolute epoch seconds. At 1,700,000,000 seconds with
        	    // expires_in "7776000", the value sent is 1,707,776,000.
        	    long nExpiredDateInSeconds = System.currentTimeMillis() / 1000; 			
        		// Adds the relative expiry to the current time in seconds.
        		nExpiredDateInSeconds += Integer.valueOf(expires);    		
	    		
	    		// Broadcast for MessageReceiver to convert into an "sso" map.
	    		Intent msgIntent = new Intent(SSO_ACTION);
	    		// Service type "qq".
	    		msgIntent.putExtra(KEY_SERVICETYPE, "qq");
	    		// Action "login".
	    		msgIntent.putExtra(KEY_ACTION, "login");
	    		// The access token.
	    		msgIntent.putExtra(KEY_ACCESSTOKEN, token);
	    		// The absolute expiry in seconds.
	    		msgIntent.putExtra(KEY_EXPIRES, String.valueOf(nExpiredDateInSeconds));
	    		// The open id.
	    		msgIntent.putExtra(KEY_OPENID, openId);
	    		// "OK" marks success.
	    		msgIntent.putExtra(KEY_ERRORDESC, "OK");
	    		// Sends the success broadcast.
	    		context.sendBroadcast(msgIntent);
	    		
	    		// Prevents the error broadcast below.
	    		bSend = true;				
			}
		} catch(Exception e) {
			// An exception is only printed. bSend stays false, so the error broadcast below still
			// goes out.
			e.printStackTrace();
		}
		
		// Sent whenever the success broadcast was not.
		if (!bSend){
    		// Error broadcast without token fields.
    		Intent msgIntent = new Intent(SSO_ACTION);
    		// Service type "qq".
    		msgIntent.putExtra(KEY_SERVICETYPE, "qq");
    		// Action "login".
    		msgIntent.putExtra(KEY_ACTION, "login");
    		// errorDesc "error" makes MessageReceiver send a notification.
    		msgIntent.putExtra(KEY_ERRORDESC, "error");
    		// Sends the error broadcast.
    		context.sendBroadcast(msgIntent);
		}
	}

    /**
     * Login listener passed to the QQ client by qq_login.
     */
    IUiListener loginListener = new BaseUiListener() {
        // Overrides the empty doComplete.
        @Override
        protected void doComplete(JSONObject values) {
        	
        	// The application context is used for the broadcast.
        	initOpenidAndToken(getApplicationContext(),values);

        }
    };
    
	// Sina Weibo////////////////////////////////////////////////////////
 	class AuthListener implements WeiboAuthListener {

 		/**
 		 * Called by the SDK when authorization finishes.
 		 */
 		@Override
 		public void onComplete(Bundle values) {
 			// Parse the result
 			Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
 			// A valid token is sent as a successful "sso" map. Otherwise the failure is reported
 			// through SSOHelper.
 			if (mAccessToken.isSessionValid()) {				
 				
 	    		// The map has the same shape as other SSO notifications.
 	    		Map<String, String> params = new HashMap<String, String>();
 	    		// Type "sso".
 	    		params.put("type", "sso");
 	    		// Service type "sina".
 	    		params.put("serviceType", "sina");
 	    		// Action "login".
 	    		params.put("action", "login");
 	    		// The access token.
 	    		params.put("accessToken", mAccessToken.getToken());
 	    		// getExpiresTime is in milliseconds, so 1707776000123 is sent as 1707776000.
 	    		params.put("expires_in", String.valueOf(mAccessToken.getExpiresTime() / 1000)); //from mills to seconds
 	    		// The uid goes in the openId slot.
 	    		params.put("openId", mAccessToken.getUid());
 	    		// "OK" marks success.
 	    		params.put("errorDesc", "OK");
 	    		// Queued onto the GL thread.
 	    		sendNotificaiton(params); 				
 			}
 			else {
 				// "sessionInValid" is replaced by the bundle's "code" value when one is present.
 				String errorDesc = "sessionInValid";
 				// Code value from the bundle.
 				String code = values.getString("code");
 				// A non-empty code is used as the error text.
 				if (!TextUtils.isEmpty(code)){
 					errorDesc = code;
 				}
 				
 				// Reports the failure.
 				mSSOHelper.sendSSONotification("sina", "login", errorDesc);
 			}
 		}

 		/**
 		 * Called by the SDK when authorization is cancelled.
 		 */
 		@Override
 		public void onCancel() {
 			 // Reports a cancelled login.
 			 mSSOHelper.sendSSONotification("sina", "login", "onCancel");
 		}

 		/**
 		 * Called by the SDK on an exception.
 		 */
 		@Override
 		public void onWeiboException(WeiboException e) {
 			// The exception's own message is not passed on; only the fixed text is.
 			mSSOHelper.sendSSONotification("sina", "login", "onWeiboException");
 		}
 	}

 	/**
 	 * Starts authorization with a new AuthListener. Its results come through the listener, helped
 	 * by onActivityResult passing request results to authorizeCallBack.
 	 */
 	public boolean sina_weibo_login(){
 		// The handler exists only when SetupSocialKeys had AppKey and RedirectURI.
 		if (mSinaWeibo != null) {
 			// Starts authorization.
 			mSinaWeibo.authorize(new AuthListener());
 		} else {
 			// Broadcasts an error when no handler exists.
 			mSSOHelper.sendSSOBroadcast("sina", "login", "error");
 		}
 		
 		// Always true.
 		return true;
 	}
 	
 	/**
 	 * Only broadcasts a successful logout. No Sina Weibo SDK call is made.
 	 */
 	public  void sina_weibo_logout(){
 		
 		// Nothing happens inside this check.
 		if (mSinaWeibo != null) {
 		}
 		
 		// Broadcasts a successful logout.
 		mSSOHelper.sendSSOBroadcast("sina", "logout", "OK");
 	}
 	
    /**
     * Uses the secret's AppKey parsed as a long and its AppSecret, falling back to the SDK's
     * config properties for either. It then registers a listener and starts authorization.
     * Long.valueOf throws NumberFormatException when the key text is not a number.
     */
    public void tencent_weibo_login(){
    	// Final so the listener below can save credentials with it.
    	final Context context = getApplicationContext();

    	// Without a secret, an error is broadcast.
    	if (mTencentWeiboSocialSecret == null) {
    		mSSOHelper.sendSSOBroadcast("tencent", "login", "error");
    	}
    	else {
    		// Parsed from AppKey or from the APP_KEY property.
    		long appid;
    		// AppKey is used when it is set.
    		if (mTencentWeiboSocialSecret.AppKey!=null)
	    		appid = Long.valueOf(mTencentWeiboSocialSecret.AppKey);
    		else
        		appid = Long.valueOf(Util.getConfig().getProperty("APP_KEY")); //fall back to the SDK configuration

    		// Taken from AppSecret or from the APP_KEY_SEC property.
    		String appSecret;
    		// AppSecret is used when it is set.
    		if (mTencentWeiboSocialSecret.AppSecret!=null)
	    		appSecret = mTencentWeiboSocialSecret.AppSecret;
    		else
        		appSecret = Util.getConfig().getProperty("APP_KEY_SEC");  //fall back to the SDK configuration
    		    		
	    	// Marked before registering, so a flow that ends in the web Authorize activity is
	    	// still reported by onResume.
	    	m_strDoingSSOType = "tencent";
	    	// Registers the listener with the app id and secret.
	    	AuthHelper.register(this, appid, appSecret, new OnAuthListener() {
	
	    		//client not installed: authorize in the web page instead
	    		@Override
	    		public void onWeiBoNotInstalled() {
	    			// The listener is unregistered before the web activity starts, so the web
	    			// result is picked up only by onResume's check of the saved credentials.
	    			AuthHelper.unregister(iQoResidentActivity.this);
	
	    			// The web authorization activity.
	    			Intent i = new Intent(iQoResidentActivity.this, Authorize.class);
	    			// Starts the web authorization.
	    			startActivity(i);
	    		}
	    		// Called when the installed client's version does not match.
	    		@Override
	    		public void onWeiboVersionMisMatch() {
	    			// Same fallback as a missing client.
	    			AuthHelper.unregister(iQoResidentActivity.this);
	
	    			// The web authorization activity.
	    			Intent i = new Intent(iQoResidentActivity.this, Authorize.class);
	    			// Starts the web authorization.
	    			startActivity(i);
	    		}
	
	    		// Called when authorization succeeds.
	    		@Override
	    		public void onAuthPassed(String name, WeiboToken token) {
	    			// Cleared so onResume does not report the login a second time.
	    			m_strDoingSSOType = "";
	    			
	        	    // Absolute expiry in epoch seconds: current seconds plus token.expiresIn.
	        	    long nExpiredDateInSeconds = System.currentTimeMillis() / 1000; 			
	        		// Adds the relative expiry.
	        		nExpiredDateInSeconds += token.expiresIn;
	
	    			//save the token
	            	Util.saveSharePersistent(context, "ACCESS_TOKEN", token.accessToken);
	            	// Refresh token saved.
	            	Util.saveSharePersistent(context, "REFRESH_TOKEN", token.refreshToken);
	    			// Relative expiry saved.
	    			Util.saveSharePersistent(context, "EXPIRES_IN", String.valueOf(token.expiresIn));
	    			// Open id saved.
	    			Util.saveSharePersistent(context, "OPEN_ID", token.openID);
	    			
	    			// The map has the same shape as other SSO notifications.
	    			Map<String, String> params = new HashMap<String, String>();
	    			// Type "sso".
	    			params.put("type", "sso");
	    			// Service type "tencent".
	    			params.put("serviceType", "tencent");
	    			// Action "login".
	    			params.put("action", "login");
	    			// The access token.
	    			params.put("accessToken", token.accessToken);
	    			// The refresh token.
	    			params.put("refreshToken", token.refreshToken);
	    			// The absolute expiry in seconds.
	    			params.put("expires_in", String.valueOf(nExpiredDateInSeconds));
	    			// The open id.
	    			params.put("openId", token.openID);
	    			// "OK" marks success.
	    			params.put("errorDesc", "OK");
	    			
	    			// The map already holds several entries here.
	    			if (params.size() > 0) 
		                sendNotificaiton(params);
	    				
	    			// Unregistered only after the result has been queued.
	    			AuthHelper.unregister(iQoResidentActivity.this);
	    		}
	
	    		// Called when authorization fails.
	    		@Override
	    		public void onAuthFail(int result, String err) {
	    			// Cleared so onResume does not report again.
	    			m_strDoingSSOType = "";
	    			// The SDK's result code and text are not passed on.
	    			mSSOHelper.sendSSONotification("tencent", "login", "error");
	    			// Unregisters the listener after a failure.
	    			AuthHelper.unregister(iQoResidentActivity.this);
	    		}
	    	});
	    	// Starts authorization through the helper registered above.
	    	AuthHelper.auth(this, "");  
    	}
    }
    
    /**
     * Clears every value saved through Util, including the credentials that onResume would
     * otherwise read, and then broadcasts a successful logout.
     */
    public void tencent_weibo_logout(){
    	
    	// Removes the saved credentials.
    	Util.clearSharePersistent(getApplicationContext());
    	
    	// Broadcasts a successful logout.
    	mSSOHelper.sendSSOBroadcast("tencent", "logout", "OK");
    }

    /**
     * Returns the helper's answer, or false when no helper exists.
     */
    public boolean handleJNICommand(String commandName, Map<String, String> params)
    {
    	// Checked for null before delegating.
    	if(mJniHelper != null)
    	{
    		// Delegates the command and its parameters.
    		return mJniHelper.handleJNICommand(commandName, params);
    	}
    	
    	// No helper, so the command is not handled.
    	return false;
    }
    
    /**
     * Does nothing before the GL view exists.
     */
    public void startShakeGesture(){
    	if(mGLView != null)
    			mGLView.startShakeGesture();
    }
    
    /**
     * Does nothing before the GL view exists.
     */
    public void stopShakeGesture(){
       	if(mGLView != null)
		mGLView.stopShakeGesture();
    }
    
    /**
     * Can be called from any thread, because the toast is created on the UI thread.
     */
    public void ToastMakeText(final String text)
    {
      // Posts the toast to the UI thread.
      this.runOnUiThread(new Runnable()
      {
        // Runs on the UI thread.
        public void run()
        {
          // Short toast with the given text.
          Toast.makeText(iQoResidentActivity.this, text, Toast.LENGTH_SHORT).show();
        }
      });
    }
      
      /**
       * Outside the task root, the activity finishes only when enableFinish was given. In that
       * case the renderer is told to stop before finish is posted. Without the flag the call has
       * no effect.
       */
      public void handleQuitByInternalModules()
      {
    	  //Exit the app: kill the process directly when this is the task root
    	  if(this.isTaskRoot()) {
    		// Posted so the kill happens on the UI thread.
    		runOnUiThread ( new Runnable ( ) {
    			// Runs on the UI thread.
    			public void run ()
    			{
    				// Ends the whole process, not just this activity.
    				android.os.Process.killProcess(android.os.Process.myPid());	
    			}
    		});
    	  }	
    	  else
    	  {
    		  //stop the renderer first so the GL view is not resumed while the activity exits
  			  if (mBoolEnableFinish)
  				  mGLView.setRendererQuittingStopOnDrawAction();
    		  
    		  // Posts the finish to the UI thread.
    		  runOnUiThread ( new Runnable ( ) {
    			// Runs on the UI thread.
    			public void run ()
    			{
    				//whether user activity should closed directly
    				if (mBoolEnableFinish)
    	                finish ( );
    			}
    		  });
    	  }
     }
    
      /**
       * Runs on the UI thread when reached through ReturnToHomeScreen. A disabled double-press
       * setting makes the first call count as the second. Otherwise the first call shows a toast
       * and starts a 2000 ms window, and a second call inside it launches the home screen. The
       * activity itself stays in the background and is not finished.
       */
      public void HandleReturnToHomeScreen()
      {
          // Requires a second press within two seconds unless disabled
          if (EnablePressAgainToQuit == false)
          {
              // Setting the flag here makes the branch below take the home-screen path on this
              // call.
              backButtonPressedOnce = true;
          }

          if (backButtonPressedOnce)
          {
              // Reset so the next request starts a new double-press cycle.
              backButtonPressedOnce = false;

              // Return to the Home Screen.
              Intent homeIntent = new Intent(Intent.ACTION_MAIN);
              // Home category.
              homeIntent.addCategory(Intent.CATEGORY_HOME);
              // Flag for a new task.
              homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              // Starts the home screen.
              startActivity(homeIntent);
          }
          else
          {
              // First time press
              backButtonPressedOnce = true;

              // The toast tells the user to press again.
              Toast.makeText(iQoResidentActivity.this, R.string.iqokit_press_again_to_quit, Toast.LENGTH_SHORT).show();
              // new Handler() attaches to the calling thread's looper, which is the UI thread when
              // called from ReturnToHomeScreen.
              new Handler().postDelayed(new Runnable() 
              {
                    // Runs after 2000 ms.
                    public void run() 
                    {
                        // Closes the double-press window.
                        backButtonPressedOnce = false;
                    }
              }, 2000L);
          }
      }
      
      /**
       * As task root, the double-press handling runs on the UI thread. Otherwise it follows
       * handleQuitByInternalModules: the renderer is stopped and the activity finishes only when
       * enableFinish was given.
       */
      public void ReturnToHomeScreen() 
      {

          // Only a task root goes to the home screen.
          if(this.isTaskRoot()) {
        	  // Posted to the UI thread.
        	  runOnUiThread ( new Runnable ( ) {
                  // Runs on the UI thread.
                  public void run ( )
                  {
                	  // Runs the double-press handling.
                	  HandleReturnToHomeScreen();
                  }
              } );
          }
          else
          {
      		  //stop the renderer first so the GL view is not resumed while the activity exits
    		  if (mBoolEnableFinish)
    			  mGLView.setRendererQuittingStopOnDrawAction();
              
    		  // Posts the finish to the UI thread.
    		  runOnUiThread ( new Runnable ( ) {
        			// Runs on the UI thread.
        			public void run ()
        			{
        				//whether user activity should closed directly
        				if (mBoolEnableFinish)
        	                finish ( );
        			}
        		  });
          }
      }
    
    /**
     * Creates the browser on the UI thread and waits for it, then returns the handle that the
     * runnable wrote to the shared result field. createBrowser passes servicetype -1, and
     * OpenAuthorizeScreen passes a zero-size frame with its own service type.
     */
    public Long createBrowserInternal(final String url, final int x, final int y, final int w, final int h, final int servicetype)
    {
    	// The runnable writes the field result, not a local value.
    	BlockingOnUIRunnable actionRunnable = new BlockingOnUIRunnable(this, new BlockingOnUIRunnableListener()
    	{
    		// Runs on the UI thread.
    		@Override
    		public void onRunOnUIThread()
    		{
    			// Stores the browser handle.
    			result = mMediaManager.createBrowser(url, x, y, w, h,servicetype);
    		}
    	});    
    	
    	// Blocks the caller until the UI thread has run the listener.
    	actionRunnable.startOnUiAndWait();
    	
        // The long field is boxed into a Long.
        return result;
    }
    
    
    public Long createBrowser(final String url, final int x, final int y, final int w, final int h)
    {
    	// -1 is the service type for a plain browser.
    	return createBrowserInternal(url, x, y, w, h, -1);
    }
    
    /**
     * One slot shared by every blocking creator in this class. It is written inside the UI-thread
     * listener and read after startOnUiAndWait returns.
     */
    long result;
    
    /**
     * Posted to the UI thread and returns before the browser is destroyed.
     */
    public void destroyBrowser(final long handle)
    {
    	// Posted to the UI thread.
    	runOnUiThread ( new Runnable ( ) {
			// Runs on the UI thread.
			public void run ( )
			{
				// Destroys the browser.
				mMediaManager.destroyBrowser(handle);
			}
		} );
    }
    
    /**
     * Posted to the UI thread. Visibility is passed through as an int.
     */
    public void setBrowserVisibility(final long handle, final int visibility)
    {
    	// Posted to the UI thread.
    	runOnUiThread(new Runnable() {
			// Runs on the UI thread.
			public void run()
			{
				// Sets the browser's visibility.
				mMediaManager.setBrowserVisibility(handle, visibility);
			}
		});
    }
    
    /**
     * Posted to the UI thread and returns at once.
     */
    public void moveBrowser(final long handle, final int x, final int y, final int w, final int h)
    {

    	// Posted to the UI thread.
    	runOnUiThread(new Runnable() {
			// Runs on the UI thread.
			public void run()
			{
				// Moves and resizes the browser.
				mMediaManager.moveBrowser(handle, x, y, w, h);
			}
		});
    }
    
    /**
     * Blocks like createBrowserInternal and returns the handle through the shared result field.
     */
    public Long createVideoPlayer(final String url, final int x, final int y, final int w, final int h)
    {
		// Runs on the UI thread and waits.
		BlockingOnUIRunnable actionRunnable = new BlockingOnUIRunnable(this, new BlockingOnUIRunnableListener()
		{
			// Runs on the UI thread.
			@Override
			public void onRunOnUIThread()
			{
				// Stores the player handle.
				result = mMediaManager.createVideoPlayer(url, x, y, w, h);
			}
		});
        
		// Blocks the caller until the UI thread has run the listener.
		actionRunnable.startOnUiAndWait();
		
        // The long field is boxed into a Long.
        return result;
    }
    
    /**
     * The video player calls from here on are posted to the UI thread and return before the media
     * manager acts on them, so consecutive calls run in the order they were posted.
     */
    public void destroyVideoPlayer(final long handle)
    {
    	// Posted to the UI thread.
    	runOnUiThread ( new Runnable ( ) {
			// Runs on the UI thread.
			public void run ( )
			{
				// Destroys the player.
				mMediaManager.destroyVideoPlayer(handle);
			}
		} );
    }
    
    /**
     * Posted to the UI thread.
     */
    public void setVideoPlayerVisibility(final long handle, final int visibility)
    {
    	// Posted to the UI thread.
    	runOnUiThread(new Runnable() {
			// Runs on the UI thread.
			public void run()
			{
				// Sets the player's visibility.
				mMediaManager.setVideoPlayerVisibility(handle, visibility);
			}
		});
    }
    
    /**
     * Posted to the UI thread.
     */
    public void moveVideoPlayer(final long handle, final int x, final int y, final int w, final int h)
    {

    	// Posted to the UI thread.
    	runOnUiThread(new Runnable() {
			// Runs on the UI thread.
			public void run()
			{
				// Moves and resizes the player.
				mMediaManager.moveVideoPlayer(handle, x, y, w, h);
			}
		});
    }
    
    /**
     * Posted to the UI thread.
     */
    public void setVideoPlayerPlayItem(final long handle, final String url)
    {
    	// Posted to the UI thread.
    	runOnUiThread ( new Runnable ( ) {
			// Runs on the UI thread.
			public void run ( )
			{
				// Sets the item to play.
				mMediaManager.setVideoPlayerPlayItem(handle, url);
			}
		} );
    }
    
    /**
     * Posted to the UI thread.
     */
    public void playVideoPlayer(final long handle)
    {
    	// Posted to the UI thread.
    	runOnUiThread ( new Runnable ( ) {
			// Runs on the UI thread.
			public void run ( )
			{
				// Starts playback.
				mMediaManager.playVideoPlayer(handle);
			}
		} );
    }
    
    /**
     * Posted to the UI thread.
     */
    public void resumeVideoPlayer(final long handle)
    {
    	// Posted to the UI thread.
    	runOnUiThread ( new Runnable ( ) {
			// Runs on the UI thread.
			public void run ( )
			{
				// Resumes playback.
				mMediaManager.resumeVideoPlayer(handle);
			}
		} );
    }
    
    /**
     * Posted to the UI thread.
     */
    public void pauseVideoPlayer(final long handle)
    {
    	// Posted to the UI thread.
    	runOnUiThread ( new Runnable ( ) {
			// Runs on the UI thread.
			public void run ( )
			{
				// Pauses playback.
				mMediaManager.pauseVideoPlayer(handle);
			}
		} );
    }
    
    /**
     * Posted to the UI thread.
     */
    public void stopVideoPlayer(final long handle)
    {
    	// Posted to the UI thread.
    	runOnUiThread ( new Runnable ( ) {
			// Runs on the UI thread.
			public void run ( )
			{
				// Stops playback.
				mMediaManager.stopVideoPlayer(handle);
			}
		} );
    }
    
    /**
     * fullscr is passed through as an int.
     */
    public void toggleVideoPlayer(final long handle,final int fullscr)
    {
    	// Posted to the UI thread.
    	runOnUiThread ( new Runnable ( ) {
			// Runs on the UI thread.
			public void run ( )
			{
				// Toggles fullscreen.
				mMediaManager.toggleVideoPlayer(handle,fullscr);
			}
		} );
    }
    
    /**
     * Blocks until the media manager has opened the keyboard, then returns its value through the
     * shared result field.
     */
    public Long openKeyboard(final String hintText, final String defaultText, final String R1ImageNetPath, final String R1ImageCachePath, final String enterKeyType, final int multiLine, final int password)
    {
    	// Runs on the UI thread and waits.
    	BlockingOnUIRunnable actionRunnable = new BlockingOnUIRunnable(this, new BlockingOnUIRunnableListener()
    	{
    		// Runs on the UI thread.
    		@Override
    		public void onRunOnUIThread()
    		{
    			// Stores the value returned by openKeyboard.
    			result = mMediaManager.openKeyboard(hintText, defaultText, R1ImageNetPath, R1ImageCachePath,enterKeyType,multiLine,password);
    		}
    	});    
    	
    	// Blocks the caller until the UI thread has run the listener.
    	actionRunnable.startOnUiAndWait();
    	
        // The long field is boxed into a Long.
        return result;
    }
    
    /**
     * Posted to the UI thread, unlike the blocking openKeyboard.
     */
    public void closeKeyboard()
    {
    	// Posted to the UI thread.
    	runOnUiThread ( new Runnable ( ) {
			// Runs on the UI thread.
			public void run ( )
			{
				// Closes the keyboard.
				mMediaManager.closeKeyboard();
			}
		} );
    }
   
    /**
     * Blocks until the popup is open and returns the shared result field.
     */
    public Long openVoiceRecordPopup()
	{
		// Runs on the UI thread and waits.
		BlockingOnUIRunnable actionRunnable = new BlockingOnUIRunnable(this, new BlockingOnUIRunnableListener()
		{
			// Runs on the UI thread.
			@Override
			public void onRunOnUIThread()
			{
				// Stores the value returned by openVoiceRecordPopup.
				result = mMediaManager.openVoiceRecordPopup();
			}
		});    
		
		// Blocks the caller until the UI thread has run the listener.
		actionRunnable.startOnUiAndWait();
		
		// The long field is boxed into a Long.
		return result;
	}
	
	/**
	 * Posted to the UI thread.
	 */
	public void closeVoiceRecordPopup()
	{
	    // Posted to the UI thread.
	    runOnUiThread ( new Runnable ( ) {
	            // Runs on the UI thread.
	            public void run ( )
	            {
	                // Closes the popup.
	                mMediaManager.closeVoiceRecordPopup();
	            }
	        } );
	}
    
    /**
     * The music player calls run on the caller's thread, unlike the browser and video calls, which
     * go through the UI thread.
     */
    public Long createMusicPlayer(String url, String httpHeader)
    {
        // Returns the media manager's handle directly.
        return mMediaManager.createMusicPlayer(url, httpHeader);
    }
    
    public void destroyMusicPlayer(long handle)
    {
    	// Runs on the caller's thread.
    	mMediaManager.destroyMusicPlayer(handle);
    }
    
    public void playMusicPlayer(long handle)
    {
    	// Runs on the caller's thread.
    	mMediaManager.playMusicPlayer(handle);
    }
    
    public void resumeMusicPlayer(long handle)
    {
    	// Runs on the caller's thread.
    	mMediaManager.resumeMusicPlayer(handle);
    }
    
    public void pauseMusicPlayer(long handle)
    {
    	// Runs on the caller's thread.
    	mMediaManager.pauseMusicPlayer(handle);
    }
    
    public void stopMusicPlayer(long handle)
    {
    	// Runs on the caller's thread.
    	mMediaManager.stopMusicPlayer(handle);
    }
    
    public float getMusicPlayerVolume(long handle)
    {
        // Runs on the caller's thread.
        return mMediaManager.getMusicPlayerVolume(handle);
    }
    
    public void setMusicPlayerVolume(long handle, float volume)
    {
        // Runs on the caller's thread.
        mMediaManager.setMusicPlayerVolume(handle,volume);
    }

    public int getMusicPlayerStatus(long handle)
    {
    	// Runs on the caller's thread.
    	return mMediaManager.getMusicPlayerStatus(handle);
    }
    
    public int getMusicPlayerDuration(long handle)
    {
    	// Runs on the caller's thread.
    	return mMediaManager.getMusicPlayerDuration(handle);
    }
    
    public int getMusicPlayerCurrentTime(long handle)
    {
    	// Runs on the caller's thread.
    	return mMediaManager.getMusicPlayerCurrentTime(handle);
    }
    
    public void seekMusicPlayerToTime(long handle, int seekseconds)
    {
    	// Runs on the caller's thread.
    	mMediaManager.seekMusicPlayerToTime(handle, seekseconds);
    }
    
    /**
     * Posted to the UI thread, with all five strings passed through.
     */
    public void openShareScreen(final String subject, final String body, final String target, final String recipients,final String type)
    {
    	// Posted to the UI thread.
    	runOnUiThread ( new Runnable ( ) {
				// Runs on the UI thread.
				public void run ( )
				{
					// Opens the share screen.
					mMediaManager.openShareScreen(subject, body, target, recipients, type);
				}
			} );
    }
    
    /**
     * An authorize screen is a browser with a zero-size frame and the given service type, created
     * and awaited the same way.
     */
    public Long OpenAuthorizeScreen(final String url,final int serviceType)
    {
    	// Zero position and size.
    	return createBrowserInternal(url, 0, 0, 0, 0, serviceType);  	
    }
    
    /**
     * Posts the dispatch to the UI thread and returns true at once, even for an unknown type.
     * SSOInternal's own return value is not seen by the caller.
     */
    public boolean SSO(final String type,final String action)
    {
    	// Posted to the UI thread.
    	runOnUiThread ( new Runnable ( ) {
    				// Runs on the UI thread.
    				public void run ( )
    				{
    					// Dispatches the request.
    					SSOInternal(type,action);
    				}
    			} );
    	
    	return true;
    }
    
    /**
     * Dispatches on type and then action. A known type with an unknown action does nothing and
     * still returns true. An unknown type returns false.
     */
    public boolean SSOInternal(String type,String action)
    {
    	// Stays true for every known type.
    	boolean result = true;
    	// Logs the type and action.
    	AegisLog.d(TAG,"SSO: type="+type+": action="+action);
    	
    	// QQ.
    	if (type.equals("qq"))
    	{
    		// Login or logout.
    		if (action.equals("login"))
    			qq_login();
    		else if (action.equals("logout"))
    			qq_logout();
    	}
    	else if (type.equals("tencent"))
    	{
    		// Tencent Weibo.
    		if (action.equals("login"))
    			tencent_weibo_login();
    		else if (action.equals("logout"))
    			tencent_weibo_logout();
    	}
    	else if (type.equals("sina"))
    	{
    		// Sina Weibo.
    		if (action.equals("login"))
    			sina_weibo_login();
    		else if (action.equals("logout"))
    			sina_weibo_logout();
    	}
    	else if (type.equals("renren"))
    	{
    		// Renren.
    		if (action.equals("login"))
    			renren_login();
    		else if (action.equals("logout"))
    			renren_logout();
    	}
    	
    	else if (type.equals("wechat"))
    	{
    		// WeChat.
    		if (action.equals("login"))
    			wechat_login();
    		else if (action.equals("logout"))
    			wechat_logout();
    	}  
    	else
    		result = false;
    	// True for any known type.
    	return result;
    }
    
    /**
     * Posted to the UI thread. The picker's result returns through onActivityResult.
     */
    public void OpenPhotoPicker(final String type)
    {
    	// Posted to the UI thread.
    	runOnUiThread ( new Runnable ( ) {
				// Runs on the UI thread.
				public void run ( )
				{
					// Opens the picker with the given type.
					mMediaManager.OpenPhotoPicker(type);
				}
			} );
    }
    
    /**
     * Request codes matched in onActivityResult. ACTION_REQUEST_CODE_PAYMENT is the one
     * doPaypalPayment uses.
     */
    public static final int ACTION_SELECT_PHOTO = 10001;
    /**
     * Code for taking a photo.
     */
    public static final int ACTION_TAKE_PHOTO = 10002;
    /**
     * Code for selecting a video.
     */
    public static final int ACTION_SELECT_VIDEO = 10003;
    /**
     * Code for selecting a photo or video.
     */
    public static final int ACTION_SELECT_PHOTOANDVIDEO = 10004;
    /**
     * Code for recording a video.
     */
    public static final int ACTION_RECORD_VIDEO = 10005;
    /**
     * Code for a PayPal payment.
     */
    public static final int ACTION_REQUEST_CODE_PAYMENT = 10006;

    /**
     * Location for a camera capture. The ACTION_TAKE_PHOTO branch reads it only when the result
     * carries no data.
     */
    public Uri takePhotoPath; 
    /**
     * The QQ client sees results first and ends handling when it consumes one. Sina Weibo's
     * callback then runs for every result but does not stop the switch. Each branch then reports
     * to the GL view or native code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
    	
    	// QQ looks at the result first.
    	if (mTencent!=null){
    		// A result consumed by the QQ client ends handling here.
    		if (mTencent.onActivityResult(requestCode, resultCode, data))
    			return;
    	}
    	
    	// Sina Weibo's callback runs whenever a handler exists.
    	if (mSinaWeibo!=null)
  			mSinaWeibo.authorizeCallBack(requestCode, resultCode, data);
    	
        // Text forwarded to the GL view.
        String result;
        // Dispatches on the request code.
        switch(requestCode) { 
        // A confirmation whose response.id is non-empty reports success with outparams
        // "outparams,<id>". A cancel reports "userAbort". Every other path, including result code
        // 2, a missing confirmation and a JSONException, falls through to the "error" report.
        case ACTION_REQUEST_CODE_PAYMENT:
        	// Success path.
        	if (resultCode == Activity.RESULT_OK) {
        		// The confirmation comes from the result extra.
        		PaymentConfirmation confirm = data.getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");
        		// A missing confirmation falls through to the error report.
        		if (confirm != null) {
        			// JSON errors are caught below.
        			try {
        				// Stays empty unless an id is found.
        				String paymentId = "";
        				// The confirmation as JSON.
        				JSONObject json = confirm.toJSONObject();
        				// Checked for null before use.
        				if (json != null) {
        					// getJSONObject throws when "response" is missing, which reaches the
        					// catch and then the error report.
        					JSONObject jsonResp = json.getJSONObject("response");
        					// Checked for null before use.
        					if (jsonResp != null) {
        						// The payment id.
        						paymentId = jsonResp.getString("id");
        					}
        				}

        				// Only a non-empty id counts as success.
        				if (paymentId != null && !paymentId.isEmpty()) {
        					// Map for the payment result.
        					Map<String, String> params = new HashMap<String, String>();
	        				// Type "paypal_payment".
	        				params.put("type", "paypal_payment");
		    				// Result "success".
		    				params.put("result", "success");            				
		    				// The id is prefixed with "outparams,".
		    				params.put("outparams", "outparams,"+paymentId);		    				
		    				// Queued onto the GL thread.
		    				sendNotificaiton(params);
		    				
		    				// Returning skips the error report below.
		    				return;
        				}
        			} catch (JSONException e) {
        				// Logged, and then handled as an error below.
        				Log.e(TAG, "an extremely unlikely failure occurred: ", e);
        			}
        		}
        	} else if (resultCode == Activity.RESULT_CANCELED) {
        		// Logs the cancel.
        		AegisLog.d(TAG, "The user canceled.");

        		// Map for a cancelled payment.
        		Map<String, String> params = new HashMap<String, String>();
	        	// Type "paypal_payment".
	        	params.put("type", "paypal_payment");
				// Result "userAbort".
				params.put("result", "userAbort");
				// Queued onto the GL thread.
				sendNotificaiton(params);

    			// Returning skips the error report.
    			return;
        	} else if (resultCode == 2) {
        		// Logged only; the error report below still runs.
        		AegisLog.d(TAG, "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
        	}

        	// Common error report for every path that did not return.
        	Map<String, String> params = new HashMap<String, String>();
        	// Type "paypal_payment".
        	params.put("type", "paypal_payment");
			// Result "error".
			params.put("result", "error");				    				
			// Queued onto the GL thread.
			sendNotificaiton(params);
			
			// Ends the payment case.
			break;

        // ACTION_SELECT_PHOTO, ACTION_SELECT_VIDEO and ACTION_SELECT_PHOTOANDVIDEO share this
        // branch.
        case ACTION_SELECT_PHOTO:
        case ACTION_SELECT_VIDEO:
        case ACTION_SELECT_PHOTOANDVIDEO:
        	// The superclass call comes first.
        	super.onActivityResult(requestCode, resultCode, data);
        	
            // Only RESULT_OK can carry a result.
            if(resultCode == RESULT_OK){
            	// A success without a "result" extra still reports completion, with an empty
            	// string.
            	result = data.getStringExtra("result");
            	if (result!=null)
            		mGLView.ForwardPhotoPickerDone(result);
            	else
            		mGLView.ForwardPhotoPickerDone("");
            }
        	else
        		mGLView.ForwardPhotoPickerDone("");

        	// Ends the picker cases.
        	break;
        // Taking a photo.
        case ACTION_TAKE_PHOTO:
            // Only RESULT_OK can carry a result.
            if (resultCode == RESULT_OK) {
                if (data == null) {
                	// no data returned, use the input file path instead
    			    result = "";                        
                    // Nothing is forwarded without a path.
                    if (takePhotoPath!=null)
                    {
                    	// Scheme of the capture path.
                    	String scheme = takePhotoPath.getScheme();
                    	// Only file URIs are turned into a path.
                    	if("file".equals(scheme)) {
                    		// Full URI text.
                    		String fileStr = takePhotoPath.toString();
                    		// Prefix to strip.
                    		String separatorStr = "file://";
                    		// Removes the prefix.
                    		result = fileStr.substring(separatorStr.length());
                    	}

                    	// Forwards the path, or an empty string.
                    	mGLView.ForwardPhotoPickerDone(result);
                    }
                    
                } else {
                    // With data present, an empty string is forwarded.
                    result ="";
                	// Forwards the empty string.
                	mGLView.ForwardPhotoPickerDone(result);
                }

            }else
            	mGLView.ForwardPhotoPickerDone("");
        	
        	// Ends the photo case.
        	break;
        	
        // Recording a video.
        case ACTION_RECORD_VIDEO:
        	// The superclass call comes first.
        	super.onActivityResult(requestCode, resultCode, data);
        	
        	// Logs the request code.
        	AegisLog.d( TAG, "requestCode = "+requestCode);
        	// Logs the result code.
        	AegisLog.d( TAG, "resultCode = "+resultCode);
        	// Logs the result data.
        	AegisLog.d( TAG, "data = "+data);
        	
        	// For a content URI, the result is "v,<thumbnail>,<video path>", for example
        	// v,<cache>/<uuid>.png,/sdcard/DCIM/x.mp4. The thumbnail path is included even when no
        	// thumbnail could be made, and then no file exists there. Other schemes forward an
        	// empty string.
        	if (resultCode == RESULT_OK){
        		// Uri of the recorded video.
        		Uri videoUri = data.getData();
                // Reports an empty result when there is no URI.
                if(videoUri == null)
                {
                	// Forwards an empty string.
                	mGLView.ForwardPhotoPickerDone("");
                	// Returns after reporting.
                	return;
                }
                // Logs the URI.
                AegisLog.d( TAG, videoUri.toString());
                
                // Only a content URI fills the result.
                result="";
                // Scheme of the URI.
                String scheme = videoUri.getScheme();
                // Only content URIs are resolved.
                if("content".equals(scheme)) {
                	// "v," marks a video result.
                	result = "v,";
                    // Projection with the DATA column.
                    String[] filePathColumn = { MediaStore.Images.Media.DATA };
                    // The DATA column of the first row holds the file path.
                    Cursor cursor = getContentResolver().query(
                            videoUri, filePathColumn, null, null, null);
                    // Moves to the first row.
                    cursor.moveToFirst();
                    // Index of the DATA column.
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    // The video file path.
                    String filePath = cursor.getString(columnIndex);
                    // The cursor is closed before the thumbnail work.
                    cursor.close();
                    
                    //create video thumbnail
            		Bitmap thumbImage = ThumbnailUtils.createVideoThumbnail(filePath,MediaStore.Images.Thumbnails.MINI_KIND);
            		// The thumbnail goes to the cache directory under a new random name with a
            		// .png suffix.
            		String thumbPath = getCacheDir().toString() + "/";
		            // Random file name.
		            thumbPath += UUID.randomUUID().toString( );
		            // PNG suffix.
		            thumbPath += ".png";            
            		// Adds the thumbnail path to the result.
            		result+=thumbPath;
            		// Separator before the video path.
            		result+=",";
                    
            		// The file is written only when a thumbnail bitmap was produced.
            		if (thumbPath.length()>0&&(thumbImage!=null)){
            			
            			// Output stream for the thumbnail.
            			FileOutputStream out;
						// Write errors are caught below.
						try {
							// Opens the thumbnail file.
							out = new FileOutputStream(thumbPath);							
							// PNG is lossless, so the quality value 90 is ignored.
							thumbImage.compress(Bitmap.CompressFormat.PNG, 90, out);
							// Closes the file.
							out.close();				
							
							// Releases the stream reference.
							out = null;
						} catch (Exception e) {
							// An error is only printed; the path stays in the result.
							e.printStackTrace();
						}						
            		}
                    
                    // The video path comes last.
                    result+=filePath;
                    
                    // Logs the result.
                    AegisLog.d( TAG, result);
                            
                }
              // Forwards the result.
              mGLView.ForwardPhotoPickerDone(result);
            }else
            	mGLView.ForwardPhotoPickerDone("");
            // Ends the record case.
            break;
        // Other request codes.
        default:
            // Other request codes are ignored.
            break;
        } 
    }
    
    /**
     * Builds a UTF-8 XML string with a User element per contact. Each User holds FirstName and
     * LastName pairs from structured-name rows sorted by given name, then a Phones list and an
     * Emails list. With no contacts, the result is an empty Users element. An exception stops
     * serialisation and returns whatever text was written up to that point.
     */
    public String GetContacts()
    {
	    // Serializer from the platform Xml factory.
	    XmlSerializer serializer = Xml.newSerializer();
	    // Collects the XML text.
	    StringWriter writer = new StringWriter();
	    // Any exception is caught at the end.
	    try {
	        // Writes into the StringWriter.
	        serializer.setOutput(writer);
	        // UTF-8, standalone document.
	        serializer.startDocument("UTF-8", true);
		// Root element.
		serializer.startTag("", "Users");        
        // Resolver for all the queries below.
        ContentResolver cr = getContentResolver();
        // Every contact row, with all columns and no filter.
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null);
        // The loop runs only when rows exist.
        if (cur.getCount() > 0) {
            // One User element per contact.
            while (cur.moveToNext()) {
				// Opens the User element.
				serializer.startTag("", "User");
			
                // Contact id, used to filter the name, phone and email queries.
                String id = cur.getString(
                        cur.getColumnIndex(ContactsContract.Contacts._ID));
                // Display name.
                String name = cur.getString(cur.getColumnIndex(
                        ContactsContract.Contacts.DISPLAY_NAME));
                
                //Get Name
            	   String whereName = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";  
            	   // Selects only the structured-name rows of this contact.
            	   String[] whereNameParams = new String[] { id,ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};  
            	   // Rows are sorted by given name.
            	   Cursor pNameCur = getContentResolver().query(ContactsContract.Data.CONTENT_URI,null,whereName, whereNameParams,  
            	    ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);  
                // Each name row adds one FirstName and LastName pair, so a contact without one
                // gets none, and one with two rows gets two pairs.
                while (pNameCur.moveToNext()) {
                	// Given name.
                	String given = pNameCur.getString(pNameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                	// Family name.
                	String family = pNameCur.getString(pNameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                	   
					// Opens FirstName.
					serializer.startTag("", "FirstName");
					// A null name is written as empty text.
					if (given!=null)
						serializer.text(given);
					else
						serializer.text("");
					// Closes FirstName.
					serializer.endTag("", "FirstName");
					
					// Opens LastName.
					serializer.startTag("", "LastName");
					// A null name is written as empty text.
					if (family!=null)
						serializer.text(family);
					else
						serializer.text("");
					// Closes LastName.
					serializer.endTag("", "LastName");                  
                }  
                // Closed before the phone query.
                pNameCur.close();
                // Opens the phone list.
                serializer.startTag("", "Phones");
                // Phone rows of this contact.
                Cursor pCur = cr.query(
                         ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                         null,
                         ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                         new String[]{id}, null);
                // One Phone element per number.
                while (pCur.moveToNext()) {
                	// The number.
                	String phone = pCur.getString(pCur.getColumnIndex(
                            ContactsContract.CommonDataKinds.Phone.NUMBER));
						
                	// Phone type.
                	int phoneType = pCur.getInt(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

					// Opens Phone.
					serializer.startTag("", "Phone");
					// Opens Title.
					serializer.startTag("", "Title");
					// Mobile, home and work map to MOBILE, HOME and OFFICES. Every other type maps
					// to OTHERS.
					switch(phoneType) {
					// Mobile.
					case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
						// MOBILE.
						serializer.text("MOBILE");   
						// Ends this case.
						break;
					// Home.
					case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
						// HOME.
						serializer.text("HOME");
						// Ends this case.
						break;
					// Work.
					case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
						// OFFICES.
						serializer.text("OFFICES");
						// Ends this case.
						break;
					// Other types.
					default:
						// OTHERS.
						serializer.text("OTHERS");
						// Ends the default case.
						break;					
					};
					// Closes Title.
					serializer.endTag("", "Title");
					// Opens Number.
					serializer.startTag("", "Number");
					// A null number leaves Number empty.
					if (phone!=null){
						// Writes the number.
						serializer.text(phone);               
					}
					// Closes Number.
					serializer.endTag("", "Number");
					// Closes Phone.
					serializer.endTag("", "Phone");		                    
                }
                // Closes the phone cursor.
                pCur.close();
				// Closes the phone list.
				serializer.endTag("", "Phones");

                // Opens the email list.
                serializer.startTag("", "Emails");
                // Email rows of this contact.
                Cursor emailCur = cr.query( 
            			ContactsContract.CommonDataKinds.Email.CONTENT_URI, 
            			null,
            			ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", 
            			new String[]{id}, null);
            	// One Email element per address.
            	while (emailCur.moveToNext()) { 
               			// The address.
               			String email = emailCur.getString(
                    			emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    			// Email type.
                    			int emailType = emailCur.getInt(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                                
                    					// Opens Email.
                    					serializer.startTag("", "Email");		                    
                    					// Opens Title.
                    					serializer.startTag("", "Title");
                    					// Home and work map to HOME and OFFICES. Every other type
                    					// maps to OTHERS.
                    					switch(emailType) {
                    					// Home.
                    					case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
                    						// HOME.
                    						serializer.text("HOME");
                    						// Ends this case.
                    						break;
                    					// Work.
                    					case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
                    						// OFFICES.
                    						serializer.text("OFFICES");
                    						// Ends this case.
                    						break;
                    					// Other types.
                    					default:
                    						// OTHERS.
                    						serializer.text("OTHERS");
                    						// Ends the default case.
                    						break;					
                    					};
                    					// Closes Title.
                    					serializer.endTag("", "Title");		                    		                                                        
                    					// Opens Address.
                    					serializer.startTag("", "Address");
                    					// A null address leaves Address empty.
                    					if (email!=null){
											// Writes the address.
											serializer.text(email);
                    					}
                    					// Closes Address.
                    					serializer.endTag("", "Address");
                    					// Closes Email.
                    					serializer.endTag("", "Email");
	                           	}
                                // Closes the email cursor.
                                emailCur.close();
								// Closes the email list.
								serializer.endTag("", "Emails");
                                // Closes User.
                                serializer.endTag("", "User");
                            	}
                            }
                            // Closes the contact cursor.
                            cur.close();
      							// Closes the root element.
      							serializer.endTag("", "Users");
                                // Finishes the document.
                                serializer.endDocument();                        

                            } catch (Exception e) {
                                // An exception is only printed.
                                e.printStackTrace();
                            }
                            // The text written so far.
                            return writer.toString();
                        }
    
    /**
     * The task is created and executed on the UI thread, so onPostExecute runs there too, while
     * GetContacts runs on a background thread.
     */
    public void StartPopulateContactList(final long handle)
    {
    	// Posted to the UI thread.
    	runOnUiThread ( new Runnable ( ) {
			// Runs on the UI thread.
			public void run ( )
			{
				// One task per request.
				PopulateContactListTask populateTask = new PopulateContactListTask();
				// The handle is passed as the task's argument.
				populateTask.execute(handle);
			}
		} );
    }
    
    /**
     * Carries the handle from doInBackground to onPostExecute, so the XML can be matched to the
     * request.
     */
    private class PopulateContactListTask extends AsyncTask<Long, Void, String> {
	    
	    /**
	     * Set in doInBackground and read in onPostExecute.
	     */
	    protected Long handle;
	    
		/**
		 * Runs on the background thread.
		 */
		@Override
		protected String doInBackground(Long... handles)
		{			
			// Only the first handle is used.
			handle = handles[0];
			// Builds the contact XML.
			return GetContacts();
		}

		/**
		 * Runs on the UI thread.
		 */
		@Override
		protected void onPostExecute(final String result)
		{
			// The whole XML is logged.
			AegisLog.d(TAG,"PopulateContactListTask : "+result);
	        // Returns the XML with its handle.
	        mGLView.ForwardPopulateContactListDone(handle,result);
		}

	}
    
    /**
     * Copies the highest set bit into all lower bits, then subtracts half to keep only that bit.
     * 600 (1001011000) becomes 1023, and 1023 - 511 = 512. Exact powers of two stay the same, and
     * 0 gives 0.
     */
    private int getPrevPOT(int x)
    {
	// Spreads the top bit over 2 bits.
	x |= x >> 1;
	// Over 4 bits.
	x |= x >> 2;
	// Over 8 bits.
	x |= x >> 4;
	// Over 16 bits.
	x |= x >> 8;
	// Over all 32 bits.
	x |= x >> 16;
	// Keeps only the top bit.
	return x - (x >> 1);
    }
    
    /**
     * Tests for a single set bit.
     */
    private boolean IsPowerOfTwo(int x)
    {
        // x & (x - 1) clears the lowest set bit, so it is zero only when one bit is set. For
        // example, 8 & 7 = 0 but 12 & 11 = 8. Zero is excluded explicitly.
        return (x != 0) && ((x & (x - 1)) == 0);
    }

    /**
     * A width and height of 0 mean the bounds could not be read.
     */
    class DecodeBoundsResult
    {
        /**
         * Width in pixels, or 0.
         */
        public int width = 0;
        /**
         * Height in pixels, or 0.
         */
        public int height = 0;
    }

    /**
     * Reads only the image header with inJustDecodeBounds. An empty path, an unreadable file or
     * non-positive bounds all give 0x0.
     */
    public Object decodeImageBounds(String filepath)
    {
        // Returned as 0x0 on every failure path.
        DecodeBoundsResult result = new DecodeBoundsResult();

        // An empty path returns 0x0 at once.
        if (filepath.length () == 0)
            return result;
        
        // File for the path.
        File file = new File(filepath);
        // Options that the decoder fills.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read; no pixels are decoded.
        options.inJustDecodeBounds = true;

        // The stream is closed automatically.
        try (FileInputStream in = new FileInputStream(file))
        {            
            // Fills outWidth and outHeight.
            BitmapFactory.decodeStream(in, null, options);
        }
        catch (Exception e)
        {
            // Failure returns 0x0.
            return result;
        }

        // The decoder reports -1 when bounds cannot be read, which this check rejects.
        if ((options.outWidth > 0) && (options.outHeight > 0))
        {
            // Width.
            result.width = options.outWidth;
            // Height.
            result.height = options.outHeight;
        }        
        
        // The bounds, or 0x0.
        return result;
    }
    
    
    /**
     * Decodes a file into a Bitmap, with optional downsampling and power-of-two sizing, and
     * applies the EXIF rotation. An inSampleSize other than 1 enables automatic sampling. A
     * positive resizeToPOT snaps the result to powers of two. Returns null for an empty path, an
     * unreadable file, unreadable bounds or a failed decode.
     */
    public Bitmap decodeImage(String filepath, int inSampleSize, int resizeToPOT)
    {
        // Stays null when the bounds check below fails.
        Bitmap bitmap = null;
        // Default when no EXIF data can be read.
        int nOrientation = ExifInterface.ORIENTATION_NORMAL;
        // Any positive resizeToPOT enables power-of-two sizing.
        boolean bResizeToPOT = resizeToPOT > 0;

        // An empty path returns null.
        if (filepath.length () == 0)
            return null;

        //Support Orientation in image
        Matrix matrix = new Matrix();
        
        // EXIF errors are printed and leave the orientation normal, so the image is still decoded,
        // unrotated.
        try {
        	// Reads the file's EXIF data.
        	ExifInterface exif = new ExifInterface(filepath);
            // EXIF orientation tag.
            nOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        	
        	// Only the three pure rotations change the matrix. Other non-normal values leave it as
        	// identity but still cause a copy below.
        	if (nOrientation == ExifInterface.ORIENTATION_ROTATE_90)
        		matrix.postRotate(90);
        	else if (nOrientation == ExifInterface.ORIENTATION_ROTATE_180)
        		matrix.postRotate(180);
        	else if (nOrientation == ExifInterface.ORIENTATION_ROTATE_270)
        		matrix.postRotate(270);
        	
        } catch (Exception e) {
            // The exception is only printed.
            e.printStackTrace();
        } 
        
        //Decode bounds
        File file = new File(filepath);
        // Options for both decoding passes.
        BitmapFactory.Options options = new BitmapFactory.Options();

        // The first pass reads only the bounds.
        options.inJustDecodeBounds = true;
        // The first stream is closed after the bounds pass; a second stream is opened for the
        // pixels.
        try (FileInputStream in = new FileInputStream(file))
        {            
            // Bounds pass.
            BitmapFactory.decodeStream(in, null, options);
        }
        catch (Exception e)
        {
            // Null when the file cannot be read.
            return null;
        }

        // Everything below runs only with positive bounds. Otherwise null is returned at the end.
        if ((options.outWidth > 0) && (options.outHeight > 0))
        {
            // Original width.
            int nOriWidth = options.outWidth;
            // Original height.
            int nOriHeight = options.outHeight;
            // Target size.
            int nWidth,nHeight;
            
            // The target size starts at the original size.
            nWidth = nOriWidth;
            // Original height.
            nHeight = nOriHeight;
            
            //Decode the bitmap itself
            options.inJustDecodeBounds = false;

            // Automatic sampling halves the longer side until it is under 1024 and uses the ratio
            // as the decode factor. For 4000x3000, the width goes 4000, 2000, 1000, the height
            // becomes 1000 * 3000 / 4000 = 750, and inSampleSize = 4000 / 1000 = 4.
            if (inSampleSize != 1)
            {
            	//halve the longer side until it is below 1024
            	if (nWidth > nHeight)
            	{
    				// Halves the width until below 1024.
    				while(nWidth >= 1024) 						
    					nWidth >>=1;
    				
    				// Keeps the aspect ratio.
    				nHeight = nWidth * nOriHeight / nOriWidth;
    				// Decode factor.
    				options.inSampleSize = nOriWidth/nWidth;
            	}
            	else
            	{
    				// Halves the height until below 1024.
    				while(nHeight >= 1024) 
    					nHeight >>=1;
    				
    				// Keeps the aspect ratio.
    				nWidth = nHeight* nOriWidth/nOriHeight;
    				// Decode factor.
    				options.inSampleSize = nOriHeight/nHeight;
            	}	 
            }

            // Second stream for the pixel pass.
            try (FileInputStream in = new FileInputStream(file))
            {
                // Pixel pass.
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            catch (Exception e)
            {
                // The exception is printed.
                e.printStackTrace();
                // Null on a decode error.
                return null;
            }
            
            // Null when nothing was decoded.
            if (bitmap == null)
                return null;

            // Without sampling there are two early returns: without power-of-two sizing, and when
            // both decoded sides are already powers of two. Both rotate first when EXIF requires
            // it.
            if (inSampleSize == 1)
            {
                // Without power-of-two sizing, the decoded bitmap is final.
                if (!bResizeToPOT)
                {
                    // Copies with the matrix when the orientation is not normal.
                    if (nOrientation != ExifInterface.ORIENTATION_NORMAL)
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    // Returns the decoded or rotated bitmap.
                    return bitmap;
                }
                
                // Power-of-two sides need no resize.
                if (IsPowerOfTwo(bitmap.getWidth()) && IsPowerOfTwo(bitmap.getHeight()))
                {
                    // Copies with the matrix when the orientation is not normal.
                    if (nOrientation != ExifInterface.ORIENTATION_NORMAL)
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    // Returns the bitmap as it is, or rotated.
                    return bitmap;
                }
            }

            // Each side drops to the power of two at or below it, then both halve together until
            // the longer side is at most 1024. 3000x2000 becomes 2048x1024 and then 1024x512.
            if (bResizeToPOT)
            {
            	// Decoded width.
            	int w = bitmap.getWidth();
            	// Decoded height.
            	int h = bitmap.getHeight();
            	// Width down to a power of two.
            	w = getPrevPOT(w);
            	// Height down to a power of two.
            	h = getPrevPOT(h);
            	//halve both until the longer side is at most 1024
            	while ((w > h ? w : h) > 1024) {
            		// Halves the width.
            		w >>= 1;
            		// Halves the height.
            		h >>= 1;
            	}
            	// Target width.
            	nWidth = w;
            	// Target height.
            	nHeight = h;
            }
            else
            {
            	// Only the longer original side is tested.
            	boolean bIsPow = IsPowerOfTwo(nOriWidth >= nOriHeight ? nOriWidth : nOriHeight); //power of two?
            	
            	// Images over 128 on both sides whose longer side is not a power of two shrink
            	// that side to the power of two below it, and the other side is scaled to match.
            	// For 1500x900, the width becomes 1024 and the height 1024 * 900 / 1500 = 614.
            	// Original sizes are used here, not the sampled bitmap's.
            	if ((nOriWidth > 128) && (nOriHeight > 128) && (!bIsPow))
            	{
            		// The longer side decides which dimension snaps.
            		if (nOriWidth > nOriHeight)
                	{
        				// Width snapped down.
        				nWidth = getPrevPOT(nOriWidth);
        				// Height scaled to match.
        				nHeight = nWidth * nOriHeight/nOriWidth;
            		}
            		else
            		{
        				// Height snapped down.
        				nHeight = getPrevPOT(nOriHeight);
        				// Width scaled to match.
        				nWidth = nHeight* nOriWidth/nOriHeight;
            		}
            	}
            }

            // An equal size only rotates. A target no larger on either side scales down and
            // recycles the decoded bitmap. A target larger on either side, possible after
            // sampling, keeps the decoded size.
            if ( (nHeight == bitmap.getHeight ()) && (nWidth == bitmap.getWidth ()) )
            {
                // Copies with the matrix when the orientation is not normal.
                if (nOrientation != ExifInterface.ORIENTATION_NORMAL)
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth (), bitmap.getHeight (), matrix, true);
            }
            else if ( (nHeight <= bitmap.getHeight ()) && (nWidth <= bitmap.getWidth ()) )
            {
                // The scaled copy.
                Bitmap scaled;
            	// Scaling errors are caught below.
            	try {
                    // Scales with filtering.
                    scaled = Bitmap.createScaledBitmap ( bitmap, nWidth, nHeight, true );
            	}
            	catch (Exception e){
            		// The decoded bitmap is recycled before returning null.
            		bitmap.recycle();  
                    // The exception is printed.
                    e.printStackTrace(); 
                    // Null on a scaling error.
                    return null;
            	}

                // The equal-size case was handled above, so scaled is a separate bitmap and the
                // source can be recycled.
                bitmap.recycle ();
                // The scaled bitmap replaces the decoded one.
                bitmap = scaled;

                // Rotation happens after scaling.
                if (nOrientation != ExifInterface.ORIENTATION_NORMAL)
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth (), bitmap.getHeight (), matrix, true);
            }
            else
            {
                // The decoded size is kept, rotated when needed.
                if (nOrientation != ExifInterface.ORIENTATION_NORMAL)
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth (), bitmap.getHeight (), matrix, true);
            }
        }
        // The final bitmap, or null.
        return bitmap;
    }

    /**
     * Static so it can be called without an instance. The next onResume posts the three values and
     * clears them.
     */
    public static void SetWxResult(String result, String errCode, String errMsg)
    {
    	// Stored result.
    	wxResult=result;
    	// Stored error code.
    	wxErrCode = errCode;
    	// Stored error message.
    	wxErrMsg = errMsg;
    }
    
    /**
     * Draws one white glyph on a transparent bitmap. The width is the measured advance, the height
     * runs from ascent to descent, and the baseline is placed to centre the glyph. With ascent -28
     * and descent 7, the height is 35 and y = 17 - (-21 / 2) = 27.5, truncated to 27. A glyph
     * measuring zero in either dimension returns null.
     */
    public Bitmap drawText(int intChar,int size){
    	
    	//Since we could not directly pass a char to native layer,
    	//an integer is passed, this is converted to a unicode
    	//character index. -- Create a text string from code point
    	int[] codePoint = {intChar}; 
    	// Building from a code point array keeps characters outside the basic plane intact as
    	// surrogate pairs.
    	String text = new String(codePoint, 0, 1);
    	
    	//Create a Paint object with properties to draw some text
        Paint paint = new Paint();  
        // Text size in pixels.
        paint.setTextSize(size);           
        // Width is truncated to an int.
        int width = (int)paint.measureText(text);
        // Height runs from ascent to descent, rounded.
        int height = Math.round(paint.descent() - paint.ascent()); 

    	//Create a texture that is of size of the image drawn
    	Bitmap bitmap;
    	// A zero-size bitmap cannot be created, so this case returns null.
    	if (width > 0 && height > 0) {
    		// ARGB_8888 keeps the alpha channel for the transparent background.
    		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

    		// Filled glyph.
    		paint.setStyle(Paint.Style.FILL);
    		// Smoothed edges.
    		paint.setAntiAlias(true);
    		// Opaque white.
    		paint.setARGB(0xFF, 0xFF, 0xFF, 0xFF);

    		// Canvas that draws into the bitmap.
    		Canvas canvas = new Canvas(bitmap);
    		// Clears every pixel to transparent.
    		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
    		// The baseline formula centres the glyph between ascent and descent.
    		canvas.drawText(text, 0, (int)(canvas.getHeight()/2 - (paint.descent() + paint.ascent()) / 2), paint);
    	} else {
    		// No bitmap for zero size.
    		bitmap = null;
    	}

    	// The bitmap, or null.
    	return bitmap;
    }
    
    /**
     * Each call starts a new thread that runs the native decoder task. An exception is printed and
     * ends that thread.
     */
    public void CreateImageDecoderTask(final long handle)
    {
    	// A new thread per call.
    	new Thread ( new Runnable ( ) {
    		   // Body of the thread.
    		   @Override
    		   public void run ( )
    		   {
    			    // Exceptions are caught below.
    			    try
    			    {
    			   	    // Native decoder task for the handle.
    			   	    nativeCreateImageDecoderTask ( handle );
    			    }
    			    catch (Exception e)
    			    {
    			   	    // The exception is printed.
    			   	    e.printStackTrace();
    			    }
    		   }

    	    } ).start ( );
    }
    
    /**
     * Lists the DATA path of every image in external media as Root/Photos/All/Item/ImageUrl. The
     * cursor is walked by index from the first row. With zero rows, an empty All element is
     * produced.
     */
    private String PopulatePhotoAlbum ( )
    {
        // which image properties are we querying
        ContentResolver resolver = this.getContentResolver();
        // Projection with the id and the data path.
        String[] projection = new String[] { 
           MediaStore.Images.Media._ID, 
           MediaStore.Images.Media.DATA
        };

        // Make the query.
        String where="";
        // No selection arguments.
        String[] selectionArgs=null;
        // Queries external images.
        Cursor c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection, // Which columns to return
                        where,       // Which rows to return (all rows)
                        selectionArgs,       // Selection arguments (none)
                        null        // Ordering
                        );
        
    	// Moves to the first row.
    	c.moveToFirst();

    	// Serializer from the platform Xml factory.
    	XmlSerializer serializer = Xml.newSerializer();
        // Collects the XML text.
        StringWriter writer = new StringWriter();
        // Any exception is caught at the end.
        try {
            // Writes into the StringWriter.
            serializer.setOutput(writer);
            // UTF-8, standalone document.
            serializer.startDocument("UTF-8", true);
			
            // Root element.
            serializer.startTag("", "Root");
            // Photos element.
            serializer.startTag("", "Photos");
            // All element.
            serializer.startTag("", "All");
            // Walks every row once.
            for (int i=0; i<c.getCount(); i++)
            {	
				// Looked up again on each pass; it throws when the column is missing.
				int index = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				// Path of this image.
				String strImagePath = c.getString(index);
			    
				// Opens Item.
				serializer.startTag("", "Item");
				// Opens ImageUrl.
				serializer.startTag("", "ImageUrl");
                // Writes the image path.
                serializer.text(strImagePath);
				// Closes ImageUrl.
				serializer.endTag("", "ImageUrl");
				// Closes Item.
				serializer.endTag("", "Item");

				// Advances to the next row.
				c.moveToNext();
            }
            // Closes All.
            serializer.endTag("", "All");
            // Closes Photos.
            serializer.endTag("", "Photos");
            // Closes Root.
            serializer.endTag("", "Root");
            // Finishes the document.
            serializer.endDocument();
        } catch (Exception e) {
            // An exception is only printed; the text so far is still returned.
            e.printStackTrace();
        }

        // Closes the cursor.
        c.close();
        
        // The XML text.
        return writer.toString();
    }


    /**
     * Same pattern as StartPopulateContactList: executed from the UI thread, querying in the
     * background, and returning the result with its handle.
     */
    public void StartPopulatePhotoAlbum(final long handle)
    {
    	// Posted to the UI thread.
    	runOnUiThread ( new Runnable ( ) {
			// Runs on the UI thread.
			public void run ( )
			{
				// One task per request.
				PopulatePhotoAlbumTask populateTask = new PopulatePhotoAlbumTask();
				// The handle is passed as the task's argument.
				populateTask.execute(handle);
			}
		} );
    }
    
    /**
     * Carries the handle from doInBackground to onPostExecute.
     */
    private class PopulatePhotoAlbumTask extends AsyncTask<Long, Void, String> {
	    
	    /**
	     * Set in doInBackground and read in onPostExecute.
	     */
	    protected Long handle;
	    
		/**
		 * Runs on the background thread.
		 */
		@Override
		protected String doInBackground(Long... handles)
		{			
			// Only the first handle is used.
			handle = handles[0];
			// Builds the photo XML.
			return PopulatePhotoAlbum();
		}

		/**
		 * Runs on the UI thread.
		 */
		@Override
		protected void onPostExecute(final String result)
		{
	        // Returns the XML with its handle.
	        mGLView.ForwardPopulatePhotoAlbumDone(handle,result);
		}

    }
    
    /**
     * Recognises four names and returns false for any other. Phone counts as present when
     * telephony exists and getLine1Number is non-null. The WeChat and QQ checks return false when
     * their client has not been created.
     */
    public boolean QueryFeature(String strName){
    	
    	// Stays true for an unrecognised name.
    	boolean bDefaulted = true;
    	// Result for a recognised name.
    	boolean bDefaultResult = false;
    	// Email.
    	if (strName.equals("/Root/Features/Email"))
    	{
    	    // Recognised.
    	    bDefaulted = false;
    		// Whether a mail client is present.
    		bDefaultResult = mMediaManager.isMailClientPresent ();
    	}
    	else if (strName.equals("/Root/Features/Phone"))
    	{
    	    // Recognised.
    	    bDefaulted = false;
    	    // Telephony service.
    	    TelephonyManager objTelephonyManager = (TelephonyManager) getSystemService( Context.TELEPHONY_SERVICE );
    		// Needs a telephony service, a phone type and a line number.
    		bDefaultResult =  objTelephonyManager!=null&&objTelephonyManager.getPhoneType()!=TelephonyManager.PHONE_TYPE_NONE&&objTelephonyManager.getLine1Number()!=null;
    	}
    	else if (strName.equals("IsWeChatAppInstalled"))
    	{
    		// Recognised.
    		bDefaulted = false;
    		// False when no WeChat API exists.
    		bDefaultResult = wxApi!=null&&wxApi.isWXAppInstalled ();
    	}
    	
    	else if (strName.equals("IsQQAppInstalled"))
    	{
    		// Recognised.
    		bDefaulted = false;
    		// False when no QQ client exists.
    		bDefaultResult = mTencent!=null&&mTencent.isSupportSSOLogin(this);
    	}
    	
   	    // Unrecognised names give false.
   	    if (bDefaulted)
   		    return false;

   	    // Result for the recognised name.
   	    return bDefaultResult;
    }

    /**
     * Blocks until the media manager has created the image or button and returns its handle
     * through the shared result field. The eight image strings are passed through for the
     * different button states.
     */
    public Long CreateExternalImage(final int x, final int y, final int w, final int h, final int bButtonMode, 
    		final String strViewId, final String strWidgetId, final String strImgNormal, final String strImgMouseHover,
    		final String strImgMouseClick, final String strImgPressDown, final String strImgPressDownMouseHover,
    		final String strImgPressDownMouseClick, final String strImgDisable)
    {
    	// Runs on the UI thread and waits.
    	BlockingOnUIRunnable actionRunnable = new BlockingOnUIRunnable(this, new BlockingOnUIRunnableListener()
    	{
    		// Runs on the UI thread.
    		@Override
    		public void onRunOnUIThread()
    		{
                // Stores the handle.
                result = mMediaManager.CreateExternalImage(x, y, w, h, bButtonMode, 
		                		strViewId, strWidgetId, strImgNormal, strImgMouseHover, strImgMouseClick,
		                		strImgPressDown, strImgPressDownMouseHover, strImgPressDownMouseClick, strImgDisable);
    		}
    	});    
    	
    	// Blocks the caller until the UI thread has run the listener.
    	actionRunnable.startOnUiAndWait();

        // The long field is boxed into a Long.
        return result;
    }
    
    /**
     * The external image calls from here on are posted to the UI thread and return at once.
     */
    public void DestroyExternalImage(final long handle)
    {    	
    	// Posted to the UI thread.
    	runOnUiThread ( new Runnable ( ) {
			// Runs on the UI thread.
			public void run ( )
			{
	            // Destroys the image.
	            mMediaManager.DestroyExternalImage(handle);
			}
		} );
    }
    
    /**
     * Posted to the UI thread.
     */
    public void MoveExternalImage(final long handle, final int x, final int y, final int w, final int h)
    {    	
    	// Posted to the UI thread.
    	runOnUiThread ( new Runnable ( ) {
			// Runs on the UI thread.
			public void run ( )
			{
				// Moves and resizes the image.
				mMediaManager.MoveExternalImage(handle, x, y, w,h);
			}
		} );
    }
    
    /**
     * bShow is passed through as an int.
     */
    public void ShowExternalImage(final long handle, final int bShow)
    {   
    	// Posted to the UI thread.
    	runOnUiThread ( new Runnable ( ) {
			// Runs on the UI thread.
			public void run ( )
			{
				// Shows or hides the image.
				mMediaManager.ShowExternalImage(handle, bShow);
			}
		} );

    }
    
    /**
     * bDisable is passed through as an int.
     */
    public void DisableExternalImage(final long handle, final int bDisable)
    {
    	// Posted to the UI thread.
    	runOnUiThread ( new Runnable ( ) {
			// Runs on the UI thread.
			public void run ( )
			{
				// Enables or disables the image.
				mMediaManager.DisableExternalImage(handle, bDisable);
			}
		} );
    }
    
    //For audio record
    public void StartRecord(final int maxduration)
    {
    	// Recording calls are logged and posted to the UI thread, so start, stop and cancel reach
    	// the recorder in the order they were called.
    	AegisLog.d(TAG,"StartRecord");
    	 // Posted to the UI thread.
    	 runOnUiThread ( new Runnable ( ) {
 			// Runs on the UI thread.
 			public void run ( )
 			{
		    	// Starts recording with the maximum duration.
		    	mAudioRecorder.StartRecord(maxduration);
 			}
		});
    }
    
    public void CancelRecord()
    {
    	// Logs the cancel.
    	AegisLog.d(TAG,"CancelRecord");
    	// Posted to the UI thread.
    	runOnUiThread ( new Runnable ( ) {
 			// Runs on the UI thread.
 			public void run ( )
 			{
		    	// Cancels recording.
		    	mAudioRecorder.CancelRecord();
 			}
		});
    }
    
    public void StopRecord()
    {
    	// Logs the stop.
    	AegisLog.d(TAG,"StopRecord");
    	// Posted to the UI thread.
    	runOnUiThread ( new Runnable ( ) {
 			// Runs on the UI thread.
 			public void run ( )
 			{
		    	// Stops recording.
		    	mAudioRecorder.StopRecord();
 			}
		});
    }
    
    /**
     * Blocks until the sensor exists and returns its handle from the shared result field as a
     * primitive long.
     */
    public long CreateSensor(final String sensorType)
    {
    	// Runs on the UI thread and waits.
    	BlockingOnUIRunnable actionRunnable = new BlockingOnUIRunnable(this, new BlockingOnUIRunnableListener()
    	{
    		// Runs on the UI thread.
    		@Override
    		public void onRunOnUIThread()
    		{
                // Stores the sensor handle.
                result = mMediaManager.CreateSensor(sensorType);
    		}
    	});    	
    	// Blocks the caller until the UI thread has run the listener.
    	actionRunnable.startOnUiAndWait();
		// The sensor handle.
		return result;
    }
    
    /**
     * Posted to the UI thread.
     */
    public void DestroySensor(final long handle)
    {
    	// Posted to the UI thread.
    	runOnUiThread ( new Runnable ( ) {
			// Runs on the UI thread.
			public void run ( )
			{
	            // Destroys the sensor.
	            mMediaManager.DestroySensor(handle);
			}
		} );
    }
    
    /**
     * pCallback and pUserData are passed to the media manager as plain long values.
     */
    public void StartSensor(final long handle, final int nUpdateInterval, final long pCallback, final long pUserData)
    {
    	// Posted to the UI thread.
    	runOnUiThread ( new Runnable ( ) {
			// Runs on the UI thread.
			public void run ( )
			{
	            // Starts the sensor.
	            mMediaManager.StartSensor(handle,nUpdateInterval, pCallback,pUserData);
			}
		} );
    }
    
    /**
     * Posted to the UI thread.
     */
    public void StopSensor(final long handle)
    {
    	// Posted to the UI thread.
    	runOnUiThread ( new Runnable ( ) {
			// Runs on the UI thread.
			public void run ( )
			{
	            // Stops the sensor.
	            mMediaManager.StopSensor(handle);
			}
		} );
    }
    
    public String GetExternalCachePath ( )
    {
    	// Set in onCreate, ending with a slash.
    	return mStrExternalCachePath;
    }
    
	/**
	 * Looks up the platform's navigation_bar_height dimension by name and returns it in pixels, or
	 * 0 when the resource does not exist.
	 */
	private int getNavBarHeight() {
		// The app's resources.
		Resources resources = getResources();
	    // Looks up the resource id by name, type and package.
	    int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
	    // getIdentifier returns 0 when there is no such resource.
	    if (resourceId > 0) {
	        // Height in pixels.
	        return resources.getDimensionPixelSize(resourceId);	        
	    }
	    else
	    	return 0;
	}
	    
    /**
     * Switches only between sensor landscape and sensor portrait, and only away from the current
     * one. Any value other than "landscape" means portrait. Native code is resized at once with
     * the larger side as width for landscape and the smaller for portrait. A positive size stored
     * by the renderer replaces the display size. With a 1080x1920 display and nothing stored, a
     * landscape request calls nativeResize(1920, 1080). Always returns true.
     */
    public boolean SetOrientation(final String strOrient){
    	// Display width before the change.
    	int iWidth = getWindowManager ( ).getDefaultDisplay ( ).getWidth ( );
		// Display height before the change.
		int iHeight = getWindowManager ( ).getDefaultDisplay ( ).getHeight ( );
		
		// Only the exact string "landscape" selects landscape.
		if (strOrient.equals("landscape"))
		{
			// Nothing happens when landscape is already current.
			if(currentOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT){
				// A positive stored landscape width replaces the display values.
				if (getAegisGLView().getAegisRenderer()!=null&&getAegisGLView().getAegisRenderer().getLandscapeWidth()>0)
				{
					// Stored landscape width.
					iWidth = getAegisGLView().getAegisRenderer().getLandscapeWidth();
					// Stored landscape height.
					iHeight = getAegisGLView().getAegisRenderer().getLandscapeHeight();
				}
				// Requests sensor landscape.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				// The larger side becomes the width.
				if (iWidth>iHeight)
					nativeResize (iWidth,iHeight);
				else
					nativeResize (iHeight,iWidth);

				// Recorded for the next request.
				currentOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
			}
		}
		else
		{
			// Nothing happens when portrait is already current.
			if(currentOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE){
				// A positive stored portrait width replaces the display values.
				if (getAegisGLView().getAegisRenderer()!=null&&getAegisGLView().getAegisRenderer().getPortraitWidth()>0)
				{
					// Stored portrait width.
					iWidth = getAegisGLView().getAegisRenderer().getPortraitWidth();
					// Stored portrait height.
					iHeight = getAegisGLView().getAegisRenderer().getPortraitHeight();
				}
				
				// Requests sensor portrait.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				// The smaller side becomes the width.
				if (iWidth>iHeight)
					nativeResize (iHeight,iWidth);
				else
					nativeResize (iWidth,iHeight);
				
				// Recorded for the next request.
				currentOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
			}
		}
	
		// True whether or not anything changed.
		return true;
    	
    }
    
    /**
     * Opens the dialer with the number filled in; ACTION_DIAL does not place the call. Returns
     * true before the UI thread starts the dialer.
     */
    public boolean DialPhoneNum(final String phoneNum){
    	
    	// Posted to the UI thread.
    	runOnUiThread ( new Runnable ( ) {
			// Runs on the UI thread.
			public void run ( )
			{
				// Dial intent.
				Intent intent = new Intent(Intent.ACTION_DIAL);
				// tel: URI with the number.
				intent.setData(Uri.parse("tel:"+phoneNum));
				// Starts the dialer.
				startActivity(intent);
			}
		});
    	
    	// Always true.
    	return true;
    }
    
    /**
     * Deletes the folder and recreates it empty. Each step catches its own exception, so the
     * folder is recreated even when deletion failed.
     */
    public static void PurgeCacheFolder (final String strCachePath)
    {
        // Logs the path.
        AegisLog.d ( TAG, "PurgeCacheFolder : " + strCachePath );
        
    	// Deletion errors are caught.
    	try
    	{
    		// Deletes the folder.
    		AegisUtility.DeleteFileOrDirectory(strCachePath);
    	}
    	catch (Exception e)
    	{
    		// The exception is only printed.
    		e.printStackTrace();
    	}
    	
    	// Recreation errors are caught.
    	try
    	{
    		// Recreates the folder.
    		AegisUtility.CreateDirectory ( strCachePath );
    	}
    	catch (Exception e)
    	{
    		// The exception is only printed.
    		e.printStackTrace();
    	}
    }
    
    /**
     * Copies in 1024-byte chunks. FileOutputStream replaces any existing destination file. Returns
     * true only when the whole copy finished. Both streams are closed by try-with-resources even
     * on failure.
     */
    public static boolean copyFile(String srcFileName, String destFileName) {
    	// False unless the copy completes.
    	boolean result = false;
    	
    	// Logs the source.
    	AegisLog.d ( TAG, "copyFile : src: " + srcFileName );
    	        // Logs the destination.
    	        AegisLog.d ( TAG, "copyFile : dst: " + destFileName );

    	try (InputStream in = new FileInputStream(new File(srcFileName));
    			OutputStream out = new FileOutputStream(new File(destFileName))) {
	    	// Chunk size of 1024 bytes.
	    	byte[] buf = new byte[1024];
	    	// Bytes read in the last chunk.
	    	int len;
	    	// read returns -1 at end of file, which ends the loop.
	    	while ((len = in.read(buf)) > 0) {
	    		// Writes only the bytes read, so the last partial chunk is exact.
	    		out.write(buf, 0, len);
	    	}
	    	// Set only after the last chunk.
	    	result = true;
    	}
    	catch (Exception e)
    	{
    		// The exception is only printed; false is returned.
    		e.printStackTrace();
    	}
    	// Whether the copy completed.
    	return result;
    }
    
    
    /**
     * Returns AegisUtility's answer, or false when it throws.
     */
    public static boolean CreateDirectories (String directoryPath)
    {
    	// False unless the call succeeds.
    	boolean result = false;
 
    	// Logs the path.
    	AegisLog.d ( TAG, "directoryPath : " + directoryPath );
    	// Exceptions are caught below.
    	try
    	{
    		// Creates the directories.
    		result = AegisUtility.CreateDirectories ( directoryPath );
    	}
    	catch (Exception e)
    	{
    		// The exception is only printed.
    		e.printStackTrace();
    	}
    	
    	// The result, or false.
    	return result;
    }
    
    /**
     * Raw offset in seconds, without daylight saving. UTC+8 gives 28,800,000 ms / 1000 = 28,800.
     */
    public static int GetTimeZoneOffset()
    {
        // Falls back to 0 when the default time zone is null.
        return (TimeZone.getDefault() != null) ? TimeZone.getDefault().getRawOffset() / 1000 : 0;
    }
    
    /**
     * Each call returns a new random UUID.
     */
    public static String GetUUIDStr( )
    {
        // Random UUID text.
        return UUID.randomUUID().toString();
    }
    
    /**
     * Returns false only when no QQ client exists. Otherwise it returns true before the share
     * starts, and the outcome arrives later as a "qqshare" notification from qqShareListener.
     */
    public boolean ShareToQQ(final Bundle params, final String strNeedRemoveTempFilePath)
    {
    	// Stays true when a client exists.
    	boolean result = true;
    	
    	// Checked before posting.
    	if (mTencent!=null){
        	// Posted to the UI thread.
        	runOnUiThread ( new Runnable ( ) {
        		// Runs on the UI thread.
        		public void run ( )
        		{
                	// The new temp file replaces, and deletes, any file kept from an earlier
                	// share.
                	if (strNeedRemoveTempFilePath!=null&&!strNeedRemoveTempFilePath.isEmpty())
                		qqShareListener.BackupNeedRemoveFilePath(strNeedRemoveTempFilePath);
                	
                	// Set before shareToQQ, so a callback made during that call is still reported.
                	qqShareListener.bListening = true;
                    // Starts the share with qqShareListener.
                    mTencent.shareToQQ(iQoResidentActivity.this, params, qqShareListener);	
                }
        	});    		
    	}
    	else
    		result = false;
    	
    	// True unless no client exists.
    	return result;
    }
    
    public boolean ShareToWeChat(final String scene, final String title, final String desc, final String img, final String url, final String videoUrl, final String customUrl)
    {
    	// Runs on the caller's thread and returns the media manager's answer.
    	return mMediaManager.ShareToWeChat(scene, title, desc, img, url, videoUrl, customUrl);
    	
    }
    
    /**
     * Returns false until SetupSocialKeys has built a valid configuration. The payment result
     * returns through onActivityResult under ACTION_REQUEST_CODE_PAYMENT.
     */
    public boolean doPaypalPayment(PayPalPayment paypalPayment)
    {
    	// No configuration means no payment.
    	if (paypalConfig == null)
    		return false;
    	
    	// PayPal payment screen.
    	Intent intent = new Intent(this, PaymentActivity.class);
    	// Same configuration the PayPal service was started with.
    	intent.putExtra("com.paypal.android.sdk.paypalConfiguration", paypalConfig);
    	// The payment.
    	intent.putExtra("com.paypal.android.sdk.payment", paypalPayment);
    	// Starts the payment with the request code that onActivityResult matches.
    	startActivityForResult(intent, ACTION_REQUEST_CODE_PAYMENT);
    	// True once the payment screen has been started.
    	return true;
    }
	
}
