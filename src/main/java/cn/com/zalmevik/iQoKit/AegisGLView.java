/*
 * Hosts the engine's rendering surface: it installs an AegisRenderer and moves touches and module
 * results from the UI thread to the GL thread. onTouchEvent and each Forward method wrap one
 * native call of the activity in a Runnable passed to queueEvent, so these calls reach the engine
 * in the order they were queued. Between startShakeGesture and stopShakeGesture it also reads the
 * accelerometer and turns strong shakes into a "shakegesture" notification sent through the
 * activity's sendNotificaiton.
 */
package cn.com.zalmevik.iQoKit;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * The engine's GL view: drives AegisRenderer and hands every result to the engine on the GL
 * thread.
 */
public class AegisGLView extends GLSurfaceView implements SensorEventListener {
	private static final String TAG = "iQoKit_AegisGLView";
	/**
	 * A shake is an acceleration of this many g or more, reported once a second at most.
	 */
	private static final float SHAKE_THRESHOLD_GRAVITY = 2.5f;
	private static final long SHAKE_INTERVAL_MS = 1000;

	private iQoResidentActivity mActivity;
	private AegisRenderer mRenderer;
	private SensorManager mSensorManager;
	private long mLastShakeTime;

	public AegisGLView(iQoResidentActivity activity) {
		super(activity);
		mActivity = activity;
		mRenderer = new AegisRenderer(activity);
		// GLSurfaceView allows setRenderer only once; it starts the GL thread on which every
		// queued Runnable below runs.
		setRenderer(mRenderer);
	}

	public AegisRenderer getAegisRenderer() {
		return mRenderer;
	}

	public void setLaunchParams(Map<String, String> params) {
		mRenderer.setLaunchParams(params);
	}

	public void setRendererQuittingStopOnDrawAction() {
		mRenderer.setQuittingStopOnDrawAction();
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// Fields are copied now on the UI thread because the framework may recycle the MotionEvent
		// after this method returns, while the Runnable runs later.
		final AegisEvent e = new AegisEvent();
		e.action = event.getActionMasked();
		// getActionIndex names the pointer that went down or up; for a move it is 0, the first
		// pointer.
		e.x = event.getX(event.getActionIndex());
		e.y = event.getY(event.getActionIndex());
		queueEvent(new Runnable() {
			public void run() {
				mActivity.nativeOnTouchEvent(e);
			}
		});
		// Returning true claims the gesture, so its later move and up events also arrive here.
		return true;
	}

	public void ForwardTapHandler(final AegisEvent e) {
		queueEvent(new Runnable() {
			public void run() {
				mActivity.nativeTapHandler(e);
			}
		});
	}

	public void ForwardAuthorizeMessage(final AuthorizeMessage message) {
		queueEvent(new Runnable() {
			public void run() {
				mActivity.nativeAuthorizeMessage(message);
			}
		});
	}

	public void ForwardKeyboardText(final String text, final String key, final boolean isFinal) {
		queueEvent(new Runnable() {
			public void run() {
				// isFinal reaches the engine as the text "true" or "false".
				mActivity.nativeKeyboardSendText(text, key, String.valueOf(isFinal));
			}
		});
	}

	public void ForwardOnStartRecord() {
		queueEvent(new Runnable() {
			public void run() {
				mActivity.nativeOnStartRecord();
			}
		});
	}

	public void ForwardOnCancelRecord() {
		queueEvent(new Runnable() {
			public void run() {
				mActivity.nativeOnCancelRecord();
			}
		});
	}

	public void ForwardOnRecordTimeChange(final int second) {
		queueEvent(new Runnable() {
			public void run() {
				mActivity.nativeOnRecordTimeChange(second);
			}
		});
	}

	public void ForwardOnStopRecord(final String path, final int duration, final String status, final String format) {
		queueEvent(new Runnable() {
			public void run() {
				mActivity.nativeOnStopRecord(path, duration, status, format);
			}
		});
	}

	public void ForwardVoiceRecordPopupOnOk(final String path) {
		queueEvent(new Runnable() {
			public void run() {
				mActivity.nativeVoiceRecordPopupOnOk(path);
			}
		});
	}

	public void ForwardVoiceRecordPopupOnCancel() {
		queueEvent(new Runnable() {
			public void run() {
				mActivity.nativeVoiceRecordPopupOnCancel();
			}
		});
	}

	public void ForwardSensorEvent(final AegisSensorEvent event) {
		queueEvent(new Runnable() {
			public void run() {
				mActivity.nativeSensorEvent(event);
			}
		});
	}

	public void ForwardPhotoPickerDone(final String result) {
		queueEvent(new Runnable() {
			public void run() {
				mActivity.nativePhotoPickerDone(result);
			}
		});
	}

	public void ForwardPopulateContactListDone(final Long handle, final String result) {
		queueEvent(new Runnable() {
			public void run() {
				mActivity.nativeContactListPopulated(handle, result);
			}
		});
	}

	public void ForwardPopulatePhotoAlbumDone(final Long handle, final String result) {
		queueEvent(new Runnable() {
			public void run() {
				mActivity.nativePhotoAlbumPopulated(handle, result);
			}
		});
	}

	public void ForwardOnExternalImageClick(final String viewId, final String widgetId) {
		queueEvent(new Runnable() {
			public void run() {
				mActivity.nativeOnExternalImageClick(viewId, widgetId);
			}
		});
	}

	/**
	 * The sensor manager is fetched on first use and kept; SENSOR_DELAY_UI samples at the rate
	 * meant for UI updates.
	 */
	public void startShakeGesture() {
		if (mSensorManager == null)
			mSensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
	}

	public void stopShakeGesture() {
		if (mSensorManager != null)
			mSensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Each axis is divided by standard gravity, so a phone at rest totals about 1 g; about
		// 24.5 m/s² on one axis alone gives 2.5 g, the weakest reported shake.
		float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
		float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
		float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
		double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
		long now = System.currentTimeMillis();
		// Both the force and a full second since the last report are required, so a shake spanning
		// many samples sends one notification; mLastShakeTime starts at 0, so the first strong
		// reading passes.
		if (gForce >= SHAKE_THRESHOLD_GRAVITY && now - mLastShakeTime >= SHAKE_INTERVAL_MS) {
			mLastShakeTime = now;
			AegisLog.d(TAG, "shake: " + gForce);
			Map<String, String> params = new HashMap<String, String>();
			params.put("type", "shakegesture");
			mActivity.sendNotificaiton(params);
		}
	}

	/**
	 * Accuracy does not enter the force test, so changes are ignored.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
