/*
 * Routes named commands that arrive from native code, each with a map of string parameters, to
 * activity features: screen orientation, cache purging, opening a URL, shake detection, QQ
 * sharing, and WeChat, Alipay and PayPal payments. The iQoResidentActivity passed to the
 * constructor carries out most of these actions. It also receives result notifications, sent as
 * maps with type and result keys. Alipay runs on a worker thread and posts its raw result to
 * mHandler, which turns the status code into a notification. A background cache purge reports back
 * through PurgeCacheTask.onPostExecute in the same way.
 */
package cn.com.zalmevik.iQoKit;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.paypal.android.sdk.payments.PayPalItem;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalPaymentDetails;
import com.paypal.android.sdk.payments.ShippingAddress;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class JNIHelper {
	private static final String TAG = "iQoKit_JNIHelper";

	private iQoResidentActivity mActivity = null;
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
	
	/**
	 * Created with no explicit Looper, so it binds to the looper of the thread that constructs
	 * this helper, and handleMessage runs there rather than on the Alipay worker thread. Only
	 * SDK_PAY_FLAG is acted on; any other what code, SDK_CHECK_FLAG included, falls to default and
	 * is ignored.
	 */
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the raw string that PayTask.pay returned on the worker thread;
                    // PayResult is built from it to pull out the status.
                    PayResult payResult = new PayResult((String) msg.obj);

                    String resultStatus = payResult.getResultStatus();
                    // Starts as error, so any status other than 9000 or 6001, including an
                    // unrecognized or missing one, is reported as error.
                    String status = "error";

                    // resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        status = "success";
                    } else {
                        // “8000”保持 error 状态
                        if (TextUtils.equals(resultStatus, "8000")) {

                        } else {
                            // “6001”代表用户中途取消
                            if (TextUtils.equals(resultStatus, "6001")) {
                                status = "userAbort";
                            }

                        }
                    }
                    // The activity receives, for example, type=alipay_payment and
                    // result=userAbort; if mActivity is null the result is dropped.
                    Map<String, String> notification = new HashMap<String, String>();
                    notification.put("type", "alipay_payment");
                    notification.put("result", status);
                    if (mActivity != null) {
                        mActivity.sendNotificaiton(notification);
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };
	
	public JNIHelper(iQoResidentActivity activity) {
		mActivity = activity;		
	}
	
	/**
	 * Returns false only when a CustomUrl launch throws, when a QQ share is invalid or ShareToQQ
	 * fails, or when Paypal returns false. The results of WeChatPay and Alipay are discarded, and
	 * unknown commands fall through to true. Keys must match exactly, and a missing key skips its
	 * step, so SetOrientation without orientation does nothing and still returns true.
	 */
	public boolean handleJNICommand(String command, Map<String, String> commandParams) {
		
		dump(command, commandParams);
		
		if (command.equals("SetOrientation")) {
			if (commandParams.containsKey("orientation")) {
				String orientation = commandParams.get("orientation");
				AegisLog.d(TAG, "---> orientation = " + orientation);
				mActivity.SetOrientation(orientation);
			}
		} else if (command.equals("PurgeCache")) {
			// RunInBackground "yes" purges the cache in a background task
			// and sends a "purgecache" notification when done; other values
			// purge it synchronously without a notification.
			boolean bRunInBackground = false;
			if (commandParams.containsKey("RunInBackground")) {
				String runInBackground = commandParams.get("RunInBackground");
				// The comparison is case sensitive, so a value such as YES still purges
				// synchronously.
				if (runInBackground.equals("yes")) {
					bRunInBackground = true;
				}
			}

			if (commandParams.containsKey("CachePath")) {
				final String cachePath = commandParams.get("CachePath");
				if (bRunInBackground) {
					// AsyncTask has to be created and executed on the UI thread, so the task is
					// posted there; the purge itself then runs on a background thread.
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							PurgeCacheTask purgeCache = new PurgeCacheTask();
							purgeCache.execute(cachePath);
						}
					});
				} else {
					// Runs on the calling thread and blocks it until the folder has been purged.
					iQoResidentActivity.PurgeCacheFolder(cachePath);
				}
			}
		} else if (command.equals("weChatPay")) {
			WeChatPay(commandParams);
		} else if (command.equals("alipay")) {
			Alipay(commandParams);
		} else if (command.equals("paypal")) {
			return Paypal(commandParams);
		}else if(command.equals("CustomUrl")){
			if(commandParams.containsKey("customurl")){
				try {
					String strCustomUrl = commandParams.get("customurl");
	                Uri uri = Uri.parse(strCustomUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					// NEW_TASK lets the view intent start outside the activity's own task. Any
					// exception, such as no installed app able to handle the URI, is caught and
					// reported as false.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AegisLog.d(TAG, "abcd" +strCustomUrl);
					if(mActivity!=null) {
						mActivity.startActivity(intent);
					}

				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
		}
		else if(command.equals("ShakeGesture")) {
            if (commandParams.containsKey("action")) {
                String strAction = commandParams.get("action");
                // Any action other than exactly start, including stop or a misspelling, stops
                // shake detection.
                if (strAction.equals("start")) {
                    if(mActivity != null)
                        mActivity.startShakeGesture();
                } else {
                    if (mActivity != null)
                        mActivity.stopShakeGesture();
                }
            }
        }
        else if(command.equals("QQShare")) {
            // Each of these stays null when its key is absent; the branches below treat null and
            // empty the same way.
            String strSocial = null;
            String strTitle = null;
            String strDesc = null;
            String strPreviewImg = null;
            String strImg = null;
            String strUrl = null;
            if (commandParams.containsKey("social")){
                strSocial = commandParams.get("social");
            }

            if(commandParams.containsKey("title")) {
                strTitle = commandParams.get("title");
            }
            
            if(commandParams.containsKey("desc")){
                strDesc = commandParams.get("desc");
            }

            if(commandParams.containsKey("previewImg")){
                strPreviewImg = commandParams.get("previewImg");
            }
            
            if(commandParams.containsKey("img")){
                strImg  = commandParams.get("img");
            }
            
            if(commandParams.containsKey("url")) {
                strUrl = commandParams.get("url");
            }

            Bundle sharePar = new Bundle();
            boolean bValidParam = false;
            String strTempImgFile = null;
            // A non-empty url builds a link share, which is valid only with a non-empty title and
            // social set to qq or qqZone. Without a url the image-share form is built, which is
            // valid for qq even when img is missing.
            if( strUrl != null && !strUrl.isEmpty() ) {
                sharePar.putString("targetUrl", strUrl);
                if( strTitle != null  && !strTitle.isEmpty() ) {
                    sharePar.putString("title", strTitle);
                    sharePar.putInt("req_type", 1);
                    if (strDesc != null && !strDesc.isEmpty()) {
                        sharePar.putString("summary", strDesc);
                    }
                    if (strPreviewImg != null && !strPreviewImg.isEmpty()) {
                        sharePar.putString("imageUrl", strPreviewImg);
                    }
                    if ("qq".equals(strSocial)) {
                        sharePar.putInt("cflag", 2);
                        bValidParam = true;
                    } else if ("qqZone".equals(strSocial)) {
                        sharePar.putInt("cflag", 1);
                        bValidParam = true;
                    }
                }
            } else {
                sharePar.putInt("req_type", 5);
                if( strImg != null && !strImg.isEmpty() ) {
                    // 位于应用内部目录的图片先复制到外部存储的临时文件再分享
                    String strAppInternalDir = AegisUtility.GetAppDir(mActivity);
                    // This is a plain prefix test on the path string. An image under the app's
                    // internal directory is copied to a file named by a random UUID, with no
                    // extension, in the app's external Pictures directory. That temporary path is
                    // then handed to ShareToQQ along with the bundle.
                    if(strImg.startsWith(strAppInternalDir)) {
                        String strExternalPath = mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString();
                        String  strRandom = UUID.randomUUID().toString();
                        strTempImgFile = strExternalPath + "/" + strRandom;
                        iQoResidentActivity.copyFile(strImg, strTempImgFile);
                        sharePar.putString("imageLocalUrl", strTempImgFile);
                    } else {
                        sharePar.putString("imageLocalUrl", strImg);
                    }
                }

                if ("qq".equals(strSocial)) {
                    sharePar.putInt("cflag", 2);
                    bValidParam = true;
                }
            }

            // strTempImgFile is null unless a copy was made. An invalid combination returns false
            // without calling ShareToQQ at all.
            return bValidParam ? mActivity.ShareToQQ(sharePar, strTempImgFile) : false;
        }

		return true;
	}
	
	
	/**
	 * Returns false at once if GetWxApi gives null or any required field is absent or empty. Only
	 * appId may be missing from the map, in which case the value stored at WeChat registration is
	 * used. The request goes out only when the WeChat app is installed and supports the API, and
	 * the method returns what sendReq returns.
	 */
	private boolean WeChatPay(Map<String, String> commandParams) {
		boolean ret = false;

		IWXAPI msgApi = mActivity.GetWxApi();
		if (msgApi != null) {
			PayReq request = new PayReq();

			String appId = "";
			if (commandParams.containsKey("appId")) {
				appId = commandParams.get("appId");
			} else {
				// use the appId from previous registration
				appId = iQoResidentActivity.GetWeChatAppId(mActivity);
			}
			if(appId == null || appId.isEmpty())
				return ret;

			String partnerId = "";
			if (commandParams.containsKey("partnerId")) {
				partnerId = commandParams.get("partnerId");
			}
			if(partnerId.isEmpty())
				return ret;

			String prepayId = "";
			if (commandParams.containsKey("prepayId")) {
				prepayId = commandParams.get("prepayId");
			}
			if(prepayId.isEmpty())
				return ret;
			
			// The orderString parameter fills PayReq.packageValue, and random fills nonceStr.
			String packageValue = "";
			if (commandParams.containsKey("orderString")) {
				packageValue = commandParams.get("orderString");
			}
			if(packageValue.isEmpty())
				return ret;
			
			String nonceStr = "";
			if (commandParams.containsKey("random")) {
				nonceStr = commandParams.get("random");
			}
			if(nonceStr.isEmpty())
				return ret;
			
			String timeStamp = "";
			if (commandParams.containsKey("timestamp")) {
				timeStamp = commandParams.get("timestamp");
			}
			if(timeStamp.isEmpty())
				return ret;

			String sign = "";
			if (commandParams.containsKey("sign")) {
				sign = commandParams.get("sign");
			}
			if(sign.isEmpty())
				return ret;

			request.appId = appId;
			request.partnerId = partnerId;
			request.prepayId = prepayId;
			request.packageValue = packageValue;
			request.nonceStr = nonceStr;
			request.timeStamp = timeStamp;
			request.sign = sign;

			if (msgApi.isWXAppInstalled() && msgApi.isWXAppSupportAPI()) {
				ret = msgApi.sendReq(request);
			}
		}

		return ret;
	}

	/**
	 * Always returns true at once; the real outcome arrives later through mHandler as an
	 * alipay_payment notification. A missing orderString is passed to pay as an empty string.
	 */
	private boolean Alipay(Map<String, String> commandParams)
	{


		String orderString = "";
		if (commandParams.containsKey("orderString")) {
			orderString = commandParams.get("orderString");
		}
		final String strOrderString = orderString;
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(mActivity);
				String result = alipay.pay(strOrderString);
				// The result string reaches mHandler's thread as msg.obj.
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 在工作线程中发起支付
		Thread payThread = new Thread(payRunnable);
		payThread.start();

		return true;
	}

	/**
	 * Requires orderNo, currency and totalAmount to be present and non-empty, and shortDesc to be
	 * present, though it may be empty. Every other field defaults to an empty string. Returns
	 * false at the first unmet requirement; otherwise it returns doPaypalPayment's result.
	 */
	private boolean Paypal(Map<String, String> commandParams)
	{
		if(mActivity == null) {
			return false;
		}

		String orderNo;
		if (commandParams.containsKey("orderNo")) {
			orderNo = commandParams.get("orderNo");
		}
		else {
			return false;
		}
		if(orderNo.isEmpty()){
			return false;
		}

		String shortDesc;
		if (commandParams.containsKey("shortDesc")) {
			shortDesc = commandParams.get("shortDesc");
		}
		else {
			return false;
		}

		String currency;
		if (commandParams.containsKey("currency")) {
			currency = commandParams.get("currency");
		}
		else {
			return false;
		}
		if(currency.isEmpty()){
			return false;
		}

		// totalAmount is must.
		String totalAmount;
		if (commandParams.containsKey("totalAmount")) {
			totalAmount = commandParams.get("totalAmount");
		}
		else {
			return false;
		}
		if(totalAmount.isEmpty()){
			return false;
		}

		String shippingRecipient;
		if (commandParams.containsKey("shippingRecipient")) {
			shippingRecipient = commandParams.get("shippingRecipient");
		}
		else {
			shippingRecipient = "";
		}

		String shippingLine1;
		if(commandParams.containsKey("shippingLine1")) {
			shippingLine1 = commandParams.get("shippingLine1");
		}
		else {
			shippingLine1 = "";
		}

		String shippingLine2;
		if(commandParams.containsKey("shippingLine2")) {
			shippingLine2 = commandParams.get("shippingLine2");
		}
		else {
			shippingLine2 = "";
		}

		String shippingCity;
		if(commandParams.containsKey("shippingCity")) {
			shippingCity = commandParams.get("shippingCity");
		}
		else {
			shippingCity = "";
		}

		String shippingState;
		if(commandParams.containsKey("shippingState")) {
			shippingState = commandParams.get("shippingState");
		}
		else {
			shippingState = "";
		}

		String shippingCountryCode;
		if(commandParams.containsKey("shippingCountryCode")) {
			shippingCountryCode = commandParams.get("shippingCountryCode");
		}
		else {
			shippingCountryCode = "";
		}

		String shippingPostalCode;
		if(commandParams.containsKey("shippingPostalCode")) {
			shippingPostalCode = commandParams.get("shippingPostalCode");
		}
		else {
			shippingPostalCode = "";
		}

		String subtotalAmount;
		if(commandParams.containsKey("subtotalAmount")){
			subtotalAmount = commandParams.get("subtotalAmount");
		}
		else {
			subtotalAmount = "";
		}

		String shippingCharge;
		if(commandParams.containsKey("shippingCharge")){
			shippingCharge = commandParams.get("shippingCharge");
		}
		else {
			shippingCharge = "";
		}

		String tax;
		if(commandParams.containsKey("tax")){
			tax = commandParams.get("tax");
		}
		else {
			tax = "";
		}

		// Absent shipping fields become empty strings in the address rather than being left out.
		ShippingAddress shippingAddress =
				new ShippingAddress().recipientName(shippingRecipient).line1(shippingLine1)
						.line2(shippingLine2).city(shippingCity).state(shippingState)
						.postalCode(shippingPostalCode).countryCode(shippingCountryCode);

		List<PayPalItem> paypalItemList = new ArrayList<PayPalItem>();
		// Items are read from keys item0Name, item0Quantity, item0Price, item0Currency, item0SKU,
		// then item1Name and so on. Indexes run from 0 to one less than the number of parameters,
		// so with 12 parameters, indexes 0 to 11 are tried. An index becomes an item only when all
		// five of its keys exist, and a gap is skipped rather than ending the scan.
		for(int i = 0; i < commandParams.size(); i++) {
			String strKeyItemName, strKeyItemQuantity, strKeyItemPrice, strKeyItemCurrency, strKeyItemSKU;
			strKeyItemName = String.format("item%dName", i);
			strKeyItemQuantity = String.format("item%dQuantity", i);
			strKeyItemPrice = String.format("item%dPrice", i);
			strKeyItemCurrency = String.format("item%dCurrency", i);
			strKeyItemSKU = String.format("item%dSKU",i);

			String strItemName = null;
			if(commandParams.containsKey(strKeyItemName)) {
				strItemName = commandParams.get(strKeyItemName);
			}
			String strItemQuantity = null;
			if(commandParams.containsKey(strKeyItemQuantity)) {
				strItemQuantity = commandParams.get(strKeyItemQuantity);
			}
			String strItemPrice = null;
			if(commandParams.containsKey(strKeyItemPrice)) {
				strItemPrice = commandParams.get(strKeyItemPrice);
			}
			String strItemCurrency = null;
			if(commandParams.containsKey(strKeyItemCurrency)) {
				strItemCurrency = commandParams.get(strKeyItemCurrency);
			}
			String strItemSKU = null;
			if( commandParams.containsKey(strKeyItemSKU) ){
				strItemSKU = commandParams.get(strKeyItemSKU);
			}

			if(strItemName != null && strItemQuantity != null && strItemPrice != null && strItemCurrency != null && strItemSKU != null ) {
				// The quantity must parse as an int and the price as a decimal, or the exception
				// propagates out of handleJNICommand. The price is rounded half-up to two places,
				// so 1.005 becomes 1.01.
				PayPalItem paypalItem = new PayPalItem(
						strItemName,
						Integer.valueOf(strItemQuantity),
						new BigDecimal(strItemPrice).setScale(2, BigDecimal.ROUND_HALF_UP),
						strItemCurrency,
						strItemSKU);
				paypalItemList.add(paypalItem);
			}
		}

		PayPalItem[] items = null;
		// When at least one item exists, the subtotal is the items' computed total and
		// subtotalAmount is ignored. Otherwise subtotalAmount is used, defaulting to 0.00.
		BigDecimal subtotal = new BigDecimal("0").setScale(2, BigDecimal.ROUND_HALF_UP);
		if(paypalItemList.size() > 0) {
			items = paypalItemList.toArray(new PayPalItem[paypalItemList.size()]);
			subtotal = PayPalItem.getItemTotal(items);
		} else {
			if(!subtotalAmount.isEmpty()) {
				subtotal = new BigDecimal(subtotalAmount).setScale(2, BigDecimal.ROUND_HALF_UP);
			}
		}

		// Shipping and tax default to 0.00 when their parameters are absent; every amount uses
		// two-place half-up rounding.
		BigDecimal shipping = new BigDecimal("0").setScale(2, BigDecimal.ROUND_HALF_UP);
		if(!shippingCharge.isEmpty()){
			shipping = new BigDecimal(shippingCharge).setScale(2, BigDecimal.ROUND_HALF_UP);
		}
		BigDecimal taxamount = new BigDecimal("0").setScale(2, BigDecimal.ROUND_HALF_UP);
		if(!tax.isEmpty()){
			taxamount = new BigDecimal(tax).setScale(2, BigDecimal.ROUND_HALF_UP);
		}
		PayPalPaymentDetails payPalPaymentDetails = new PayPalPaymentDetails(shipping, subtotal, taxamount );


		// totalAmount is used as given, not summed from the subtotal, shipping and tax above.
		BigDecimal total = new BigDecimal(totalAmount).setScale(2, BigDecimal.ROUND_HALF_UP);
		PayPalPayment payment = new PayPalPayment(total, currency ,shortDesc, PayPalPayment.PAYMENT_INTENT_SALE);
		if(items != null)
			payment.items(items);
		payment.paymentDetails(payPalPaymentDetails);
		payment.custom("");
		if( shippingAddress != null ) {
			payment.providedShippingAddress(shippingAddress);
		}
		// Also lets the buyer choose a shipping address stored in their PayPal account, in
		// addition to the provided one.
		payment.enablePayPalShippingAddressesRetrieval(true);
		return mActivity.doPaypalPayment(payment);
	}

	private void dump(String command, Map<String, String> commandParams) {
		// ShakeGesture commands are not logged. Every other command logs all of its key/value
		// pairs, payment parameters included.
		if (!command.equals("ShakeGesture")) {
			AegisLog.d(TAG, "----------handleJNICommand Start------");

			AegisLog.d(TAG, "---> command = " + command);

			Iterator<Map.Entry<String, String>> iter = commandParams.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				String key = entry.getKey();
				String value = entry.getValue();
				AegisLog.d(TAG, "---> key-value : " + key + "==>" + value);
			}

			AegisLog.d(TAG, "----------handleJNICommand End------");
		}
	}
	
	/**
	 * Purges the first given path on a background thread, then sends a purgecache notification
	 * from onPostExecute on the UI thread. doInBackground always returns true.
	 */
	private class PurgeCacheTask extends AsyncTask<String, Void, Boolean> {
		
		protected String strCachePath;
		
		@Override
		protected Boolean doInBackground(String... paths) {
			strCachePath = paths[0];
			AegisLog.d(TAG, "PurgeCacheTask::doInBackground::" + strCachePath);
			iQoResidentActivity.PurgeCacheFolder(strCachePath);
			
			return true;
		}
		
		@Override
        protected void onPostExecute(Boolean result) {
			AegisLog.d(TAG, "PurgeCacheTask::onPostExecute");
			Map<String, String> notification = new HashMap<String, String>();
			notification.put("type", "purgecache");
			mActivity.sendNotificaiton(notification);
		}
	}
}
