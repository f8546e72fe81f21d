/*
 * Records mono AAC audio from the microphone into one cache file per instance and reports each
 * event to the owning activity's GL view. StartRecord configures a MediaRecorder and a one-second
 * Timer that counts elapsed seconds and calls StopRecord at the limit. StopRecord copies the file
 * to a new unique name and reports it, while CancelRecord deletes it. The public methods are
 * synchronized because StopRecord also runs on the timer thread.
 */
package cn.com.zalmevik.iQoKit;

import android.media.MediaRecorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class CAudioRecorder {
	private final static String TAG = "iQoKit_CAudioRecorder"; 
	private iQoResidentActivity mActivity; 
	private MediaRecorder mRecorder = null; 
	private String mFileName;
	
	public CAudioRecorder(iQoResidentActivity context) { 
		mActivity = context;
        // Fixed target path reused by every recording of this instance; the random UUID keeps
        // separate instances apart.
        mFileName = mActivity.getCacheDir().toString() + "/"; 
        mFileName = mFileName + UUID.randomUUID().toString();
        mFileName = mFileName + ".m4a";
        
        nCurrentDuration = 0;
        nMaxDuration = 15;
    } 

	/**
	 * Streams src into dst in 1024-byte chunks until read returns -1; try-with-resources closes
	 * both streams even on error.
	 */
	private void copy(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src);
                OutputStream out = new FileOutputStream(dst)) {
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }

	/**
	 * Gives the finished recording its own UUID-named file, so the next recording can overwrite
	 * mFileName safely. Returns an empty string on failure.
	 */
	private String makeCopy(){
		String newFileName = mActivity.getCacheDir().toString() + "/"; 
        newFileName = newFileName + UUID.randomUUID().toString();
        newFileName = newFileName + ".m4a";
		
        File srcFile = new File(mFileName);
        File dstFile = new File(newFileName);
        try {
        	copy(srcFile, dstFile);
        }
        catch (Exception e){
        	AegisLog.e(TAG, "copy failed.");
        	newFileName = "";
        }
        return newFileName;
	}
	
    private int nCurrentDuration;
    private int nMaxDuration;
	private Timer mTimer;
	
    public synchronized void StartRecord(int duration){
		// A recording already in progress is cancelled, so its file is deleted rather than
		// delivered.
		if (mRecorder != null) {
			//cancel current record
			CancelRecord();
		}
		
		// A zero or negative duration falls back to the 15-second default.
		if ( duration <= 0) {
			nMaxDuration = 15;
		} else {
			nMaxDuration = duration;
		}
		
		AegisLog.d(TAG, "StartRecord");
        mRecorder = new MediaRecorder(); 
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC); 
        // MediaRecorder requires setOutputFormat before setAudioEncoder, and the output file must
        // be set before prepare.
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setAudioChannels(1);
        mRecorder.setAudioSamplingRate(8000);
        mRecorder.setAudioEncodingBitRate(16000);
        mRecorder.setOutputFile(mFileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        
        // Reset here because StopRecord reports this count as the recording's length in seconds.
        nCurrentDuration = 0;
        
        // start record time, every1sec update, if reach the limit, stop
        mTimer = new Timer();
        // The first tick comes a second after start and sets the count to 1. With a limit of 15,
        // StopRecord runs on the tick 15 seconds after start. This runs on the Timer thread, not
        // the caller's thread.
        mTimer.schedule(new TimerTask() {
        	   @Override
        	   public void run() {
        		nCurrentDuration++;
       			mActivity.getAegisGLView().ForwardOnRecordTimeChange( nCurrentDuration );
       			if (nCurrentDuration >= nMaxDuration) {
       				StopRecord();
       			}
        	   }
        	}, 1000, 1000);
        
        // turn on, begin the actual recording
        try { 
            // On failure CancelRecord stops the timer just scheduled, tries to delete the file and
            // reports a cancel, so no start event follows.
            mRecorder.prepare(); 
        } catch (IOException e) { 
        	AegisLog.e(TAG, "MediaRecorder prepare() failed"); 
        	CancelRecord();
        	return;
        } 

        mRecorder.start(); 
			
        mActivity.getAegisGLView().ForwardOnStartRecord();
	}
	
	public synchronized void CancelRecord(){
        AegisLog.d(TAG, "CancelRecord");
		if (mRecorder != null) {
			mTimer.cancel();
			mTimer = null;
			
			mRecorder.setOnErrorListener(null);
			// Errors here are only printed; the reference is still cleared so later calls see no
			// recording.
			try{
				mRecorder.stop();
				mRecorder.reset();
				mRecorder.release();
			}
			catch(Exception e)
	        {
				e.printStackTrace();
	        }
			mRecorder=null;
			
			//delete file
			File file = new File(mFileName);
			boolean deleted = file.delete();
			if (!deleted) {
				AegisLog.d(TAG, "Can't delete: "+mFileName);
			}
			
			
			mActivity.getAegisGLView().ForwardOnCancelRecord();
		}
	}
	
	public synchronized void StopRecord(){
        AegisLog.d(TAG, "StopRecord");
		// Also reached from the timer thread at the limit; the null check makes a later manual
		// stop a no-op.
		if (mRecorder != null) {
			mTimer.cancel();
			mTimer = null;
			
			mRecorder.setOnErrorListener(null);
			try{
				mRecorder.stop();
				mRecorder.reset();
				mRecorder.release();
			}
			catch(Exception e)
	        {
				e.printStackTrace();
	        }
			mRecorder=null;
			
			String filename = makeCopy();
			// On copy failure the view receives an empty path, zero duration and "fail".
			if (filename.length() >0) {
				mActivity.getAegisGLView().ForwardOnStopRecord(filename, nCurrentDuration, "success", "aac");
			}
			else {
				mActivity.getAegisGLView().ForwardOnStopRecord("", 0, "fail", "aac");
			}
			
            AegisLog.d(TAG, "recorded : " +  mFileName);
            AegisLog.d(TAG, "new path : " +  filename);
		}
	}
}
