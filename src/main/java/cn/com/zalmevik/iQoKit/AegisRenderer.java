/*
 * Runs the native GL code from the GLSurfaceView render callbacks. onSurfaceCreated initializes it
 * with any pending launch params and the activity's key, and onSurfaceChanged forwards sizes that
 * fit the requested orientation. onDrawFrame runs one native iteration, posts pending launch
 * params, then reads status into the shared AegisStatus and hands quitting to the activity. Launch
 * params are cleared after use, which clears the map object the caller passed to setLaunchParams.
 */
package cn.com.zalmevik.iQoKit;

import android.content.pm.ActivityInfo;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class AegisRenderer implements GLSurfaceView.Renderer {
	
	private static final String TAG = "iQoKit_AegisRenderer";
	
	private iQoResidentActivity mActivity;
	private AegisStatus mStatus;
	private Map<String, String> mLaunchParams;
	private int landscapeHeight;
	private int landscapeWidth;
	private int portraitHeight;
	private int portraitWidth;
	
    public AegisRenderer(iQoResidentActivity activity){
		mActivity = activity;
		mStatus = new AegisStatus();
		mStatus.mQuit = false;
		mStatus.mBoolQuittingStopOnDrawAction = false;
		mLaunchParams = new HashMap<String, String>();
		landscapeHeight = 0;
		landscapeWidth = 0;
		portraitHeight = 0;
		portraitWidth = 0;
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		AegisLog.d(TAG, "onSurfaceCreated:");
		
        if (mLaunchParams.size() > 0) {
    		AegisLog.d(TAG, "onSurfaceCreated: mLaunchParams not empty");
        }
        
		mActivity.nativeInitGL(mLaunchParams, mActivity.mStrApiKey);
		
		mLaunchParams.clear();
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
    	AegisLog.d(TAG, "onSurfaceChanged: " + width + " x " + height);
    	
    	// Ignore sizes that don't match the requested sensor orientation
    	if (
    			!((mActivity.currentOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE && width < height)
    			|| (mActivity.currentOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT && width > height)
    			)
    		){
    		// Reached unless the size contradicts a sensor-locked orientation. Example: with
    		// sensor landscape requested, 1080x1920 is ignored and 1920x1080 is recorded and
    		// resized.
    		if (width > height){
    			// Only the first landscape and first portrait sizes are stored; later sizes still
    			// reach nativeResize but leave the getters unchanged. A square size counts as
    			// portrait.
    			if (landscapeWidth == 0){
    				landscapeWidth = width;
    				landscapeHeight = height;
    			}
    		}
    		else{
    			if (portraitWidth == 0){
    				portraitWidth = width;
    				portraitHeight = height;
    			}
    		}
    		
    		mActivity.nativeResize(width, height);
    	}
    }
    
    public int getLandscapeWidth() {
    	return landscapeWidth;
    }
    
    public int getLandscapeHeight() {
    	return landscapeHeight;
    }
    
    public int getPortraitWidth() {
    	return portraitWidth;
    }
    
    public int getPortraitHeight() {
    	return portraitHeight;
    }
    
    public void onDrawFrame(GL10 gl) {
    	// Once setQuittingStopOnDrawAction runs, every later frame skips native work entirely.
    	if(mStatus.mBoolQuittingStopOnDrawAction){
    		return;
    	}

    	mActivity.nativeDrawIteration();
    	
        // Hand pending launch params to the activity
        if (mLaunchParams.size() > 0) {
        	mActivity.postNotification(mLaunchParams);
        	mLaunchParams.clear();
        }
        
        // nativeGetStatus fills mStatus in place; while mQuit stays true, every frame calls
        // handleQuitByInternalModules again.
        mActivity.nativeGetStatus(mStatus);
        if(mStatus.mQuit == true){
        	Log.e("MESSAGE","QUIT");
        	mActivity.handleQuitByInternalModules();
        	
        	return;
        }
        
    }
    
    public void setLaunchParams(Map <String, String> params) {
    	mLaunchParams = params;
    }
    
    public void setQuittingStopOnDrawAction() {
    	mStatus.mBoolQuittingStopOnDrawAction = true;
    }
}
