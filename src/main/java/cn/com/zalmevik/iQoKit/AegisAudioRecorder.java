/*
 * Records one microphone clip into a new file in the cache folder while a modal dialog is open,
 * then reports the outcome to the engine through the activity's GL view. A non-null mDialog marks
 * a session in progress, so a second open is ignored until OK or a close clears it. OK keeps the
 * file and forwards its path; Cancel, back or an outside close stops the recorder, deletes the
 * file and forwards a cancel.
 */
package cn.com.zalmevik.iQoKit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * Voice record popup: records while its dialog is open; OK hands the file to the engine, Cancel,
 * back or closeVoiceRecordPopup drops it.
 */
public class AegisAudioRecorder {
	private static final String TAG = "iQoKit_AegisAudioRecorder";

	private iQoResidentActivity mActivity;
	private MediaRecorder mRecorder;
	private AlertDialog mDialog;
	private String mFileName;

	public AegisAudioRecorder(iQoResidentActivity activity) {
		mActivity = activity;
	}

	public void openVoiceRecordPopup() {
		if (mDialog != null)
			return;
		// A random UUID per session keeps files apart, e.g. <cache>/<uuid>.m4a.
		mFileName = mActivity.getCacheDir().toString() + "/" + UUID.randomUUID().toString() + ".m4a";
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		// Mono at 8000 samples and 16000 bits per second, about 2000 bytes of audio a second.
		mRecorder.setAudioChannels(1);
		mRecorder.setAudioSamplingRate(8000);
		mRecorder.setAudioEncodingBitRate(16000);
		mRecorder.setOutputFile(mFileName);
		// MediaRecorder needs the encoder set after the output format and before prepare().
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		try {
			mRecorder.prepare();
		} catch (IOException e) {
			AegisLog.e(TAG, "MediaRecorder prepare() failed");
		}
		mRecorder.start();

		mDialog = new AlertDialog.Builder(mActivity)
				.setMessage(R.string.iqokit_voice_record_message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String path = mFileName;
						stopRecorder();
						// The button has already closed the dialog; clearing mDialog lets a new
						// session start and turns a later closeVoiceRecordPopup into a no-op, so
						// the kept file is not deleted.
						mDialog = null;
						mActivity.getAegisGLView().ForwardVoiceRecordPopupOnOk(path);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						closeVoiceRecordPopup();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						closeVoiceRecordPopup();
					}
				})
				.create();
		mDialog.show();
	}

	public void closeVoiceRecordPopup() {
		if (mDialog == null)
			return;
		AlertDialog dialog = mDialog;
		// Cleared before dismissing so any reentrant call returns at the check above and cleanup
		// runs once.
		mDialog = null;
		dialog.dismiss();
		stopRecorder();
		new File(mFileName).delete();
		mActivity.getAegisGLView().ForwardVoiceRecordPopupOnCancel();
	}

	/**
	 * Errors from the recorder are printed, not thrown, and mRecorder is cleared either way, so
	 * each session builds a new MediaRecorder.
	 */
	private void stopRecorder() {
		try {
			mRecorder.stop();
			mRecorder.reset();
			mRecorder.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mRecorder = null;
	}
}
