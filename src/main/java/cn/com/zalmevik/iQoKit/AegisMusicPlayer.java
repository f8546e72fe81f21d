/*
 * Extends MediaPlayer and registers itself as its own completion, buffering and error listener,
 * keeping a status code for callers. getStatus reports playing whenever the player is playing;
 * otherwise it returns the last status recorded by pause, completion or error, which starts as
 * trying-to-play. It also stores the last left volume, because MediaPlayer has no volume getter.
 */
package cn.com.zalmevik.iQoKit;

import android.media.MediaPlayer;

public class AegisMusicPlayer extends MediaPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener {
	public static final int PLAYER_TRYING_TO_PLAY = 0;
    public static final int PLAYER_PLAYING = 1;
    public static final int PLAYER_PAUSED = 2;
    public static final int PLAYER_STOPPED = 3;
    public static final int PLAYER_STOPPED_ERROR = 4;
    
    private static final String TAG = "iQoKit_AegisMusicPlayer";
    
    private float currentVol = 1.0F;
	private int mPlayerStatus;
	private long mHandle;
	iQoResidentActivity mActivity;
	
	public AegisMusicPlayer (iQoResidentActivity activity, long handle) {
		mActivity = activity;
		mHandle = handle;
		setOnBufferingUpdateListener(this);  
		setOnCompletionListener(this); 
		setOnErrorListener(this);
		mPlayerStatus = PLAYER_TRYING_TO_PLAY;
	}
	
	public int getStatus () {
		if (isPlaying()) {
			return PLAYER_PLAYING;
		}
		else {
			return mPlayerStatus;
		}
	}
	 
    @Override
    public void pause() {
    	super.pause();
        mPlayerStatus = PLAYER_PAUSED;
    }
    
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		
	}

	public void onCompletion(MediaPlayer mp) {
		mPlayerStatus = PLAYER_STOPPED;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mPlayerStatus = PLAYER_STOPPED_ERROR;
		// Returning true stops MediaPlayer from also calling onCompletion after the error, so the
		// error status is not overwritten with stopped.
		return true;  //True if the method handled the error, false if it didn't.  
	}  
	
	public void setVolume(float leftVol, float rightVol) {
		// Only the left channel is kept; getVolume returns it even when the right volume differs.
		this.currentVol = leftVol;
		super.setVolume(leftVol, rightVol);
	}

    public float getVolume() {
    	return currentVol;
    }
}
