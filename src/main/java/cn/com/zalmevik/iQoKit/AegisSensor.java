/*
 * Listens to the accelerometer or the gyroscope, as chosen by the type string, and forwards
 * readings to the GL view. Each reading goes with the current screen orientation and two caller
 * handles, at most once per caller-given interval. Start registers only when the interval changes
 * to a nonzero value; Stop unregisters and clears the handles and the interval. A type other than
 * "Accelerometer" or "Gyroscope" registers no sensor.
 */
package cn.com.zalmevik.iQoKit;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class AegisSensor implements SensorEventListener {

	private static final String TAG = "iQoKit_AegisSensor";
	private iQoResidentActivity mActivity;
	private SensorManager sensorManager;
	/**
	 * Zero means no listener is registered; it also sets the minimum gap between forwarded events.
	 */
	private int m_nUpdateIntervalMs;
	/**
	 * These two values are stored and echoed back in every forwarded event, never read here.
	 */
	private long m_pCallback;
	private long m_pUserData;
	private long m_lastFiredTime;
	private String mSensorType;
	
	public AegisSensor (Context ctx, String type) {
		this.mActivity = (iQoResidentActivity)ctx;
		this.sensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);		
    	this.m_nUpdateIntervalMs = 0;	
    	this.m_lastFiredTime = 0;
    	this.mSensorType = type;
	}

	public void Start (int nUpdateIntervalMs, long pCallback, long pUserData) {
		// Calling with the current interval does nothing, so Start(100, a, b) then Start(100, c,
		// d) keeps handles a and b.
		if(this.m_nUpdateIntervalMs != nUpdateIntervalMs){
			this.sensorManager.unregisterListener(this);
			m_nUpdateIntervalMs = nUpdateIntervalMs;
			if(m_nUpdateIntervalMs < 0){
				m_nUpdateIntervalMs = 0;
			}
			if (nUpdateIntervalMs != 0) {
				m_pCallback = pCallback;
				m_pUserData = pUserData;
				m_lastFiredTime = 0;
				if(mSensorType.equals ("Accelerometer")){
					// The sensor runs at SENSOR_DELAY_NORMAL; the forward rate is limited by the
					// interval check in onSensorChanged.
					sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
				}
				else if(mSensorType.equals("Gyroscope")){
					sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_NORMAL);
				}
			}
		}
	}
	
	/**
	 * Resetting the interval to 0 makes the next Start with any nonzero interval register again.
	 */
	public void Stop () {
		sensorManager.unregisterListener(this);
		m_pCallback = 0;
		m_pUserData = 0;
		m_nUpdateIntervalMs = 0;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		
		if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];

			AegisSensorEvent message = new AegisSensorEvent();
			// converts values from meters/second/second(m/s^2) to x GForce(1.0x)
			message.x = -x / SensorManager.GRAVITY_EARTH;
			message.y = -y / SensorManager.GRAVITY_EARTH;
			message.z = -z / SensorManager.GRAVITY_EARTH;

			int nOrientation = mActivity.getScreenOrientationV1();

			// Orientation values not listed keep the empty string set by the AegisSensorEvent
			// constructor.
			switch (nOrientation) {
			case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:

				message.orientation = "portrait";
				break;
			case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
				message.orientation = "leftLandscape";
				break;
			case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
				message.orientation = "rightLandscape";
				break;
			case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
				message.orientation = "reversePortrait";
				break;
			}
			message.pCallback = this.m_pCallback;
			message.pUserData = this.m_pUserData;

			// Throttle to the requested update interval
			long currTime = System.currentTimeMillis();
			// The message is built before this check and discarded when throttled. Example:
			// interval 100 and last fire at 1000 drops an event at 1100 and forwards one at 1101.
			// The first event after Start always fires, since the last-fired time was reset to 0.
			if (currTime > m_lastFiredTime + this.m_nUpdateIntervalMs) {
				m_lastFiredTime = currTime;
				AegisLog.d(TAG, "-----onAccelerometerSensorChanged Start----");
				AegisLog.d(TAG, "x :" + x + " y: " + y + " z : " + z);
				AegisLog.d(TAG, "message.x :" + message.x + " message.y: " + message.y + " message.z : " + message.z);
				AegisLog.d(TAG, "orientation :" + message.orientation);
				AegisLog.d(TAG, "pCallback :" + message.pCallback);
				AegisLog.d(TAG, "pUserData :" + message.pUserData);
				AegisLog.d(TAG, "-----onAccelerometerSensorChanged Ended----");

				mActivity.getAegisGLView().ForwardSensorEvent (message);
			}
		}
		else if(event.sensor.getType() == Sensor.TYPE_GYROSCOPE){
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			
			AegisSensorEvent message = new AegisSensorEvent();
			// Gyroscope values pass through unscaled and unflipped, in Android's rad/s.
			message.x = x;
			message.y = y;
			message.z = z;
			
			int nOrientation = mActivity.getScreenOrientationV1();

			switch (nOrientation) {
			case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:

				message.orientation = "portrait";
				break;
			case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
				message.orientation = "leftLandscape";
				break;
			case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
				message.orientation = "rightLandscape";
				break;
			case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
				message.orientation = "reversePortrait";
				break;
			}
			
			message.pCallback = this.m_pCallback;
			message.pUserData = this.m_pUserData;
			
			// Throttle to the requested update interval
			long currTime = System.currentTimeMillis();
			if (currTime > m_lastFiredTime + this.m_nUpdateIntervalMs) {
				m_lastFiredTime = currTime;
				AegisLog.d(TAG, "-----onGyroscopeSensorChanged Start----");
				AegisLog.d(TAG, "x :" + x + " y: " + y + " z : " + z);
				AegisLog.d(TAG, "message.x :" + message.x + " message.y: " + message.y + " message.z : " + message.z);
				AegisLog.d(TAG, "orientation :" + message.orientation);
				AegisLog.d(TAG, "pCallback :" + message.pCallback);
				AegisLog.d(TAG, "pUserData :" + message.pUserData);
				AegisLog.d(TAG, "-----onGyroscopeSensorChanged Ended----");

				mActivity.getAegisGLView().ForwardSensorEvent (message);
			}
		}
	}
}
