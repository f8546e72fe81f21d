/*
 * Reports single-sign-on outcomes through the resident activity in two ways. It can send a
 * broadcast Intent with the SSO_ACTION action, or pass a notification map to the activity. Both
 * methods log first and carry the same service type, action and error text.
 */
package cn.com.zalmevik.iQoKit.sso;

import android.content.Intent;

import cn.com.zalmevik.iQoKit.AegisLog;
import cn.com.zalmevik.iQoKit.iQoResidentActivity;

import java.util.HashMap;
import java.util.Map;

public class SSOHelper {
	
	private final static String TAG="iQoKit_SSOHelper";

	protected iQoResidentActivity activity;
	
	public SSOHelper(iQoResidentActivity anActivity) {
		this.activity = anActivity;
	}

    // Broadcasts the SSO result as an intent
    public void sendSSOBroadcast(String serviceType,String action , String errorDesc) {
        AegisLog.d(TAG, "sendSSOBroadcast::"+serviceType+","+action+","+errorDesc);
        Intent msgIntent = new Intent(iQoResidentActivity.SSO_ACTION);
        msgIntent.putExtra("serviceType", serviceType);
        msgIntent.putExtra("action", action);
        msgIntent.putExtra("errorDesc", errorDesc);
        // Sent through the stored activity, so the helper needs a non-null activity before either
        // method is called.
        activity.sendBroadcast(msgIntent);
    }

	public void sendSSONotification(String serviceType, String action, String errorDesc) {
		AegisLog.d(TAG, "sendSSONotification::"+serviceType+","+action+","+errorDesc);
		Map<String, String> notifyData = new HashMap<String, String>();
		notifyData.put("type", "sso");
		notifyData.put("serviceType", serviceType);
		notifyData.put("action", action);
		notifyData.put("errorDesc", errorDesc);
		activity.sendNotificaiton(notifyData);
	}
	
}
