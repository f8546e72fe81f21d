/*
 * VideoView that reports play, pause, resume and playback end to a listener, each tagged with the
 * handle given to setPlayPauseListener. The listener runs after the base call, and without a
 * listener these methods act like plain VideoView. Only the Context-only constructor paints a
 * black background.
 */
package cn.com.zalmevik.iQoKit;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

public class AegisVideoView extends VideoView {
	private static final String TAG = "iQoKit_AegisVideoView";
	
	private PlayPauseListener mListener;
	private long mHandle;
	  
	public AegisVideoView(Context context) {
		super(context);
		this.setBackgroundColor(Color.BLACK);
	}

	public AegisVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public AegisVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setPlayPauseListener(PlayPauseListener listener, long handle) {
		mListener = listener;
		mHandle = handle;
		
	    // Playback end is reported as onStop; this replaces any completion listener set earlier on
	    // the view.
	    setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	        @Override
	        public void onCompletion(MediaPlayer mp) {
	        	if (mListener != null) {
	        		mListener.onStop(mHandle);
	            }
	        }
	    });		
	}	
	
	@Override
	public void pause() {
        super.pause();
        if (mListener != null) {
            mListener.onPause(mHandle);
        }
    }

    @Override
    public void start() {
        super.start();
        if (mListener != null) {
            mListener.onPlay(mHandle);
        }
    }

    public void resume() {
        super.resume();
    	if (mListener != null) {
            mListener.onResume(mHandle);
        }
    }
    
    // define inner interface  
    interface PlayPauseListener {
    	void onPlay(long handle);
        void onPause(long handle);
        void onResume(long handle);
        void onStop(long handle);
    }
}
