package cn.com.zalmevik.iQoKit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class ConnectivityChangeReceiver extends BroadcastReceiver
{
	protected iQoResidentActivity m_activity;          //activity handle
	private final static String TAG = "iQoKit_ConnectivityChangeReceiver";

	/**
	 * m_strLastNetworkStatus stays null until the first broadcast that carries network info.
	 */
	protected boolean m_isConnected;
	protected String m_strLastNetworkStatus;
	
	public ConnectivityChangeReceiver(iQoResidentActivity activity) {
		this.m_activity = activity;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		monitorNetworkStatus(intent, TAG);
	}
	
	// monitor network status changes
	private void monitorNetworkStatus(Intent intent, String tag) {
		Bundle extras = intent.getExtras();
		if (extras != null) {
			NetworkInfo ni = (NetworkInfo) extras.get(ConnectivityManager.EXTRA_NETWORK_INFO);

			if (ni != null) {
				// report the status only if the network info is present
				boolean bNotify = false;

				// The first broadcast always notifies, which sets the baseline state.
				if (m_strLastNetworkStatus == null) {
					bNotify = true;

					m_isConnected = ni.isConnected();
					if (m_isConnected) {
						m_strLastNetworkStatus = ni.getTypeName();
					}
					else
					{
						// "NoConnection" is the status string sent on disconnect.
						m_strLastNetworkStatus = "NoConnection";
					}					
				} else {
					// is internet connect changed?
					if (m_isConnected != ni.isConnected()) {
						// NoConnection to connected is also a valid status
						// we should notify it
						// a disconnect is only reported for the network type
						// that was last connected
						if ((false == ni.isConnected() && m_strLastNetworkStatus
								.equals(ni.getTypeName()))
								|| (true == ni.isConnected())) {
							bNotify = true;

							m_isConnected = ni.isConnected();
							if (m_isConnected) {
								m_strLastNetworkStatus = ni.getTypeName();
							}
							else
							{
								m_strLastNetworkStatus = "NoConnection";
							}								
						}
					} else {
						// status not change, we still need to check the
						// getTypeName
						if (true == m_isConnected
								&& !m_strLastNetworkStatus.equals(ni
										.getTypeName())) {
							// The network is still connected but its type changed, for example
							// WIFI to MOBILE. Report the new type.
							bNotify = true;
							m_strLastNetworkStatus = ni.getTypeName();
						}
					}
				}

				if (bNotify) {
					// The payload always has type "networkstatus" and the latest status string.
					Map<String, String> map = new HashMap<String, String>();
					map.put("type", "networkstatus");
					map.put("status", m_strLastNetworkStatus);

					m_activity.sendNotificaiton(map);
				}
			}
		} else {
			AegisLog.d("iQoKit_ConnectLog", "no extras");
		}
	}
}
