/*
 * Connects the app to Android views and services. It creates and tracks web views, video players,
 * music players, image buttons and sensors, and gives each one a long handle. All handles come
 * from one shared counter, and the objects are stored in one map per kind. Callers create an
 * object, keep its handle, and then steer it through the matching move, visibility, play or
 * destroy method; for an unknown handle these methods do nothing or return a default. User actions
 * flow back as events posted through the activity or as messages forwarded to its GL view, and the
 * activity must call onActivityPause and onActivityResume so video positions survive a pause.
 */
package cn.com.zalmevik.iQoKit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import cn.com.zalmevik.iQoKit.photopicker.PhotoPickerActivity;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXFileObject;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

public class AegisMediaManager {
	private static final String TAG = "iQoKit_AegisMediaManager";

	/**
	 * Last handle issued. It starts at 0 and is pre-incremented, so the first handle is 1 and 0
	 * never names a live object.
	 */
	private long autoIncHandleId = 0;
	private iQoResidentActivity mActivity;
	/**
	 * Size in pixels of the Back button placed at the top-left corner over full-screen browsers
	 * and video players.
	 */
	public static final int back_button_width = 200;
	public static final int back_button_height = 100;

	/**
	 * Edge in pixels of the square thumbnail attached to WeChat shares; images are scaled to
	 * exactly this square without keeping their aspect ratio.
	 */
	private static final int THUMB_SIZE = 90;

	/**
	 * Each map holds the live objects of one kind, keyed by handle. An entry is added when its
	 * object is created and removed only by that kind's destroy method.
	 */
	private Map<Long, CustomWebView> mWebViewMap;
	private Map<Long, CustomVideoView> mVideoViewMap;
	/**
	 * The keyboard and voice recorder exist once per manager, so callers reach them without a
	 * handle.
	 */
	private AegisKeyboardView mKeyboardView;
	private AegisAudioRecorder mAudioRecorderView;
	private Map<Long, AegisMusicPlayer> mMusicPlayerMap;
	private Map<Long, CustomExternalImageView> mExternalImageMap;
	private Map<Long, AegisSensor> mSensorMap;

	/**
	 * Directory for camera output and copied share images. File names are appended with no
	 * separator added, so the path must already end with one.
	 */
	private String mStrExternalCachePath;

	/**
	 * Synchronized so that two callers never receive the same handle. Every kind of object draws
	 * from this one sequence, so a handle is unique across all maps.
	 */
	public long getNewHandleId() {
		synchronized (this) {
			return ++autoIncHandleId;
		}
	}

	public AegisMediaManager(iQoResidentActivity activity) {
		mActivity = activity;
		mWebViewMap = new HashMap<Long, CustomWebView>();
		mVideoViewMap = new HashMap<Long, CustomVideoView>();
		mKeyboardView = new AegisKeyboardView(activity);
		mAudioRecorderView = new AegisAudioRecorder(activity);
		mMusicPlayerMap = new HashMap<Long, AegisMusicPlayer>();
		mExternalImageMap = new HashMap<Long, CustomExternalImageView>();
		mSensorMap = new HashMap<Long, AegisSensor>();
		// Read once here; the camera and share paths built later reuse it.
		mStrExternalCachePath = mActivity.GetExternalCachePath();
	}

	/**
	 * Works in pairs with onActivityPause: it seeks each player back to the position saved there.
	 * It does not restart playback, and a saved position of 0 causes no seek.
	 */
	void onActivityResume() {
		Iterator<Entry<Long, CustomVideoView>> iter = mVideoViewMap
				.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Long, CustomVideoView> mapEntry = iter.next();
			CustomVideoView value = mapEntry.getValue();
			if (value != null && value.videoView != null
					&& value.mediaController != null && value.position > 0) {
				value.videoView.seekTo(value.position);
			}
		}
	}

	/**
	 * Pauses each video and records where it stopped, so that onActivityResume can seek back; each
	 * pause overwrites the saved position.
	 */
	void onActivityPause() {
		Iterator<Entry<Long, CustomVideoView>> iter = mVideoViewMap
				.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Long, CustomVideoView> mapEntry = iter.next();
			CustomVideoView value = mapEntry.getValue();
			if (value != null && value.videoView != null
					&& value.mediaController != null) {
				value.videoView.pause();
				value.position = value.videoView.getCurrentPosition();
			}
		}
	}

	/**
	 * Browser entry. servicetype holds whatever the caller passed, often -1; it decides both which
	 * URL-watching client is used and what the Back button reports.
	 */
	public class CustomWebView {
		public WebView webView = null;
		public Button btnBack = null;
		public int servicetype = -1;
	}

	public long createBrowser(String url, int x, int y, int w, int h,
			int servicetype) {
		RelativeLayout.LayoutParams params = null;
		boolean fullscreen = false;

		// A zero width or height means full screen: the view fills the layout, x and y are
		// ignored, and a Back button is added. For example, (0, 0, 0, 300) gives full screen,
		// while (10, 20, 300, 400) places a 300 by 400 view at 10, 20.
		if (w == 0 || h == 0) {
			fullscreen = true;
			params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
		} else {
			params = new RelativeLayout.LayoutParams(w, h);
			params.leftMargin = x;
			params.topMargin = y;
		}
		// The entry records servicetype so the Back listener and the redirect client can look it
		// up by view later.
		final CustomWebView customWebView = new CustomWebView();
		customWebView.webView = new WebView(mActivity);
		customWebView.servicetype = servicetype;
		// Types 0 through 4 get the client that watches redirects for an authorization result; any
		// other type loads pages with a plain client.
		if (servicetype == 0 || servicetype == 1 || servicetype == 2
				|| servicetype == 3 || servicetype == 4) {
			customWebView.webView.setWebViewClient(new AuthorizeWebViewClient());
		} else {
			customWebView.webView.setWebViewClient(new WebViewClient());
		}

		WebSettings webSettings = customWebView.webView.getSettings();
		// JavaScript, geolocation and DOM storage are switched on together; the chrome client set
		// below answers location requests with a dialog.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setDomStorageEnabled(true);
		customWebView.webView.setWebChromeClient(new GeoWebChromeClient());
		customWebView.webView.loadUrl(url);

		// The handle is taken before the Back listener is built so the listener can capture it.
		final long handle = getNewHandleId();
		mActivity.getRelativeLayout().addView(customWebView.webView, params);
		if (fullscreen) {
			customWebView.btnBack = new Button(mActivity);
			customWebView.btnBack.setText("Back");
			customWebView.btnBack.setTextSize(12);
			RelativeLayout.LayoutParams paramsBtn = new RelativeLayout.LayoutParams(
					back_button_width, back_button_height);
			paramsBtn.leftMargin = 0;
			paramsBtn.topMargin = 0;
			mActivity.getRelativeLayout().addView(customWebView.btnBack,
					paramsBtn);
			customWebView.btnBack.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					// The listener finds its entry by scanning the map for the clicked button
					// rather than by the captured handle. An entry holding -1 posts a BackEvent,
					// while any other type forwards an authorization cancel. In both cases the
					// browser is then destroyed.
					int servicetype = -1;
					Iterator<Entry<Long, CustomWebView>> iter = mWebViewMap
							.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<Long, CustomWebView> entry = iter.next();
						CustomWebView val = entry.getValue();
						if (val.btnBack == view) {
							AegisLog.d(TAG, "servicetype : " + val.servicetype);
							servicetype = val.servicetype;
							break;
						}

					}
					if (servicetype != -1) {
						AuthorizeMessage message = new AuthorizeMessage();
						message.type = "authorize";
						message.message = "cancel";
						message.result = "";
						message.servicetype = servicetype;
						mActivity.getAegisGLView().ForwardAuthorizeMessage(
								message);
					} else {
						AegisBrowserEvent event = new AegisBrowserEvent();
						event.type = 2;
						event.eventName = "BackEvent";
						event.handle = handle;
						mActivity.PostEvent(event);
					}
					destroyBrowser(handle);
				}
			});
		}
		// Stored last, after every view is attached; the Back listener and the redirect client
		// find the entry here by scanning.
		mWebViewMap.put(handle, customWebView);
		return handle;
	}

	public void destroyBrowser(long handle) {

		// Unknown handles are ignored. The WebView is detached from the layout before destroy() is
		// called. The Back button exists only for full-screen browsers and is removed when
		// present.
		CustomWebView customWebView = mWebViewMap.get(handle);
		if (customWebView != null) {
			if (customWebView.webView != null) {
				mActivity.getRelativeLayout().removeView(customWebView.webView);
				customWebView.webView.removeAllViews();
				customWebView.webView.destroy();
			}
			if (customWebView.btnBack != null) {
				mActivity.getRelativeLayout().removeView(customWebView.btnBack);
			}
			mWebViewMap.remove(handle);
		}
	}

	public void setBrowserVisibility(long handle, int visibility) {
		CustomWebView customWebView = mWebViewMap.get(handle);
		if (customWebView != null) {
			if (customWebView.webView != null) {
				// Only 1 shows the view. Any other value makes it INVISIBLE, which hides it but
				// keeps its place in the layout.
				customWebView.webView.setVisibility((visibility == 1) ? View.VISIBLE
						: View.INVISIBLE);
			}
			if (customWebView.btnBack != null) {
				customWebView.btnBack
						.setVisibility((visibility == 1) ? View.VISIBLE
								: View.INVISIBLE);
			}
		}
	}

	public void moveBrowser(long handle, int x, int y, int w, int h) {
		CustomWebView customWebView = mWebViewMap.get(handle);
		if (customWebView != null && customWebView.webView != null) {
			// The cast holds because createBrowser adds the view with RelativeLayout params.
			// Unlike moveVideoPlayer, a zero width or height is applied as given rather than kept,
			// and the Back button does not move.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) customWebView.webView
					.getLayoutParams();
			params.leftMargin = x;
			params.topMargin = y;
			params.width = w;
			params.height = h;
			customWebView.webView.setLayoutParams(params);
		}
	}

	/**
	 * Video entry. position is the playback time saved when the activity pauses. frame is the
	 * layout saved when the player goes full screen, restored when it leaves full screen.
	 */
	public class CustomVideoView {
		public boolean fullscreen = false;
		public AegisVideoView videoView = null;
		public MediaController mediaController = null;
		public Button btnBack = null;
		public int position = 0;
		public String url;
		public RelativeLayout.LayoutParams frame = null;
	}

	public long createVideoPlayer(String url, int x, int y, int w, int h) {
		RelativeLayout.LayoutParams params = null;
		boolean fullscreen = false;
		// A zero width or height means full screen with a Back button, as in createBrowser; both
		// layouts also add a rule to center the view in its parent.
		if (w == 0 || h == 0) {
			fullscreen = true;
			params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
		} else {
			params = new RelativeLayout.LayoutParams(w, h);
			params.leftMargin = x;
			params.topMargin = y;
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
		}

		// The handle is taken first because the play/pause listener below is registered together
		// with it.
		final long handle = getNewHandleId();

		CustomVideoView customVideoView = new CustomVideoView();
		customVideoView.videoView = new AegisVideoView(mActivity);
		customVideoView.mediaController = new MediaController(
				customVideoView.videoView.getContext());
		customVideoView.videoView
				.setMediaController(customVideoView.mediaController);
		// Asks for the video surface to be drawn above the window's other content.
		customVideoView.videoView.setZOrderOnTop(true);
		// A string starting with "/" is played as a local file path; anything else, such as an
		// http URL, is parsed as a URI.
		if (url.startsWith("/")) {
			customVideoView.videoView.setVideoPath(url);
		} else {
			Uri uri = Uri.parse(url);
			customVideoView.videoView.setVideoURI(uri);
		}

		// Each callback posts an event of type 4 named after the state change. The event carries
		// the handle the callback receives, which is the handle registered with the listener.
		customVideoView.videoView.setPlayPauseListener(
				new AegisVideoView.PlayPauseListener() {
					@Override
					public void onPlay(long handle) {
						AegisVideoPlayerEvent event = new AegisVideoPlayerEvent();
						event.type = 4;
						event.eventName = "OnPlay";
						event.handle = handle;
						mActivity.PostEvent(event);
					}

					@Override
					public void onPause(long handle) {
						AegisVideoPlayerEvent event = new AegisVideoPlayerEvent();
						event.type = 4;
						event.eventName = "OnPause";
						event.handle = handle;
						mActivity.PostEvent(event);
					}

					@Override
					public void onResume(long handle) {
						AegisVideoPlayerEvent event = new AegisVideoPlayerEvent();
						event.type = 4;
						event.eventName = "OnResume";
						event.handle = handle;
						mActivity.PostEvent(event);
					}

					@Override
					public void onStop(long handle) {
						AegisVideoPlayerEvent event = new AegisVideoPlayerEvent();
						event.type = 4;
						event.eventName = "OnStop";
						event.handle = handle;
						mActivity.PostEvent(event);
					}

				}, handle);

		mActivity.getRelativeLayout()
				.addView(customVideoView.videoView, params);
		// Playback begins immediately, before the entry is stored in the map.
		customVideoView.videoView.start();

		if (fullscreen) {
			customVideoView.fullscreen = true;
			customVideoView.btnBack = new Button(mActivity);
			customVideoView.btnBack.setText("Back");
			RelativeLayout.LayoutParams paramsBtn = new RelativeLayout.LayoutParams(
					back_button_width, back_button_height);
			paramsBtn.leftMargin = 0;
			paramsBtn.topMargin = 0;
			mActivity.getRelativeLayout().addView(customVideoView.btnBack,
					paramsBtn);
			// This Back button only destroys the player; unlike the browser's Back button, it
			// posts no event.
			customVideoView.btnBack.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					destroyVideoPlayer(handle);
				}
			});
		}

		mVideoViewMap.put(handle, customVideoView);
		return handle;
	}

	public void destroyVideoPlayer(long handle) {

		// Unknown handles are ignored. Playback is stopped before the view leaves the layout, and
		// the Back button is removed when one was created.
		CustomVideoView customVideoView = mVideoViewMap.get(handle);

		if (customVideoView != null) {
			if (customVideoView.videoView != null) {
				customVideoView.videoView.stopPlayback();
				mActivity.getRelativeLayout().removeView(
						customVideoView.videoView);
			}
			if (customVideoView.btnBack != null) {
				mActivity.getRelativeLayout().removeView(
						customVideoView.btnBack);
			}
			mVideoViewMap.remove(handle);
		}
	}

	public void setVideoPlayerVisibility(long handle, int visibility) {
		// As with browsers, 1 shows the view and any other value hides it while keeping its layout
		// slot.
		CustomVideoView customVideoView = mVideoViewMap.get(handle);
		if (customVideoView != null) {
			if (customVideoView.videoView != null) {
				customVideoView.videoView.setVisibility((visibility == 1) ? View.VISIBLE
						: View.INVISIBLE);
			}
			if (customVideoView.btnBack != null) {
				customVideoView.btnBack
						.setVisibility((visibility == 1) ? View.VISIBLE
								: View.INVISIBLE);
			}
		}
	}

	public void moveVideoPlayer(long handle, int x, int y, int w, int h) {
		CustomVideoView customVideoView = mVideoViewMap.get(handle);
		if (customVideoView != null && customVideoView.videoView != null) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) customVideoView.videoView
					.getLayoutParams();
			// A zero width or height keeps the current size, so (10, 20, 0, 0) only moves the view
			// to 10, 20; the centering rule added at creation stays in the params.
			AegisLog.d(TAG, "x: " + x + " y : " + y + " w : " + w + " h : " + h);
			params.leftMargin = x;
			params.topMargin = y;
			if (w != 0 && h != 0) {
				params.width = w;
				params.height = h;
			}
			customVideoView.videoView.setLayoutParams(params);
		}
	}

	public void setVideoPlayerPlayItem(long handle, String url) {
		CustomVideoView customVideoView = mVideoViewMap.get(handle);
		if (customVideoView != null && customVideoView.videoView != null) {

			// Uses the same path-or-URI rule as createVideoPlayer; the new source starts playing
			// at once.
			if (url.startsWith("/")) {
				customVideoView.videoView.setVideoPath(url);
			} else {
				Uri uri = Uri.parse(url);
				customVideoView.videoView.setVideoURI(uri);
			}
			customVideoView.videoView.start();
		}
	}

	public void playVideoPlayer(long handle) {
		CustomVideoView customVideoView = mVideoViewMap.get(handle);
		if (customVideoView != null && customVideoView.videoView != null) {
			customVideoView.videoView.start();
		}

	}

	/**
	 * Calls resume() on the view, whereas playVideoPlayer calls start().
	 */
	public void resumeVideoPlayer(long handle) {
		CustomVideoView customVideoView = mVideoViewMap.get(handle);
		if (customVideoView != null && customVideoView.videoView != null) {
			customVideoView.videoView.resume();
		}

	}

	public void pauseVideoPlayer(long handle) {
		CustomVideoView customVideoView = mVideoViewMap.get(handle);
		if (customVideoView != null && customVideoView.videoView != null) {
			customVideoView.videoView.pause();
		}
	}

	public void stopVideoPlayer(long handle) {
		CustomVideoView customVideoView = mVideoViewMap.get(handle);
		if (customVideoView != null && customVideoView.videoView != null) {
			// The entry and its views stay in place; only destroyVideoPlayer removes them.
			customVideoView.videoView.stopPlayback();
		}
	}

	/**
	 * 1 turns the player full screen and keeps its frame; 0 puts it back in that frame.
	 */
	public void toggleVideoPlayer(long handle, int fullscreen) {
		CustomVideoView customVideoView = mVideoViewMap.get(handle);
		if (customVideoView == null || customVideoView.videoView == null) {
			return;
		}
		// A request that matches the current state is ignored, so calling with 1 twice keeps the
		// first saved frame. The saved frame is the view's own params object, and it is reused
		// when the frame is restored.
		if (fullscreen == 1 && !customVideoView.fullscreen) {
			customVideoView.frame = (RelativeLayout.LayoutParams) customVideoView.videoView
					.getLayoutParams();
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			customVideoView.videoView.setLayoutParams(params);
			customVideoView.fullscreen = true;
		} else if (fullscreen == 0 && customVideoView.fullscreen
				&& customVideoView.frame != null) {
			// A player created full screen never saved a frame, so asking it for 0 leaves it full
			// screen.
			customVideoView.videoView.setLayoutParams(customVideoView.frame);
			customVideoView.fullscreen = false;
		}
	}

	public long openKeyboard(String hintText, String defaultText,
			String R1ImageNetPath, String R1ImageCachePath,
			String enterKeyType, int multiLine, int password) {
		mKeyboardView.openKeyboard(hintText, defaultText, R1ImageNetPath,
				R1ImageCachePath, enterKeyType, multiLine, password);
		// Always returns 0, not a handle from getNewHandleId; there is only one keyboard.
		return 0;
	}

	public void closeKeyboard() {
		mKeyboardView.closeKeyboard();
	}

	public boolean isKeyboardShowing() {
		return mKeyboardView.isKeyboardShowing();
	}

	public long openVoiceRecordPopup() {
		mAudioRecorderView.openVoiceRecordPopup();
		// Returns 0 as openKeyboard does, since the single recorder needs no handle.
		return 0;
	}

	public void closeVoiceRecordPopup() {
		mAudioRecorderView.closeVoiceRecordPopup();
	}

	public long createMusicPlayer(String url, String httpHeader) {
		long handle = getNewHandleId();
		AegisLog.d(TAG, httpHeader);
		// The header string alternates names and values separated by "|": "A|1|B|2" gives {A=1,
		// B=2}. The ++i inside the loop makes it step by two. An unpaired last name, as in
		// "A|1|B", is dropped, and an empty string yields no headers.
		String[] separated = httpHeader.split("\\|");
		Map<String, String> httpHeaders = new HashMap<String, String>();
		for (int i = 0; i < separated.length; i++) {
			int keyIndex = i;
			int valueIndex = ++i;
			if (valueIndex < separated.length) {
				AegisLog.d(TAG, separated[keyIndex]);
				AegisLog.d(TAG, separated[valueIndex]);
				httpHeaders.put(separated[keyIndex], separated[valueIndex]);
			}
		}

		AegisMusicPlayer musicPlayer = new AegisMusicPlayer(mActivity, handle);
		if (musicPlayer != null) {
			// The player is stored before its source is set, so a valid handle comes back even
			// when setting the source or preparing fails.
			mMusicPlayerMap.put(handle, musicPlayer);
			try {
				Uri uri = Uri.parse(url);
				musicPlayer.setDataSource(mActivity, uri, httpHeaders);
				musicPlayer.prepare();
			} catch (Exception e) {
				e.printStackTrace();
				// An unprepared player cannot start: its status tells the failure.
				musicPlayer.onError(musicPlayer, AegisMusicPlayer.MEDIA_ERROR_UNKNOWN, 0);
				return handle;
			}

			// After a successful prepare, playback starts at once.
			if (!musicPlayer.isPlaying()) {
				musicPlayer.start();
			}
		}
		return handle;
	}

	public void destroyMusicPlayer(long handle) {
		AegisMusicPlayer musicPlayer = mMusicPlayerMap.get(handle);
		if (musicPlayer != null) {
			// A player in error, such as one whose source failed, cannot be stopped.
			if (musicPlayer.getStatus() != AegisMusicPlayer.PLAYER_STOPPED_ERROR)
				musicPlayer.stop();
			// Release happens whether or not stop ran, so the handle cannot be used afterwards.
			musicPlayer.release();
			mMusicPlayerMap.remove(handle);
		}
	}

	public void playMusicPlayer(long handle) {
		AegisMusicPlayer musicPlayer = mMusicPlayerMap.get(handle);
		if (musicPlayer != null) {
			musicPlayer.start();
		}
	}

	/**
	 * resume and play both call start(), so the two methods behave the same.
	 */
	public void resumeMusicPlayer(long handle) {
		AegisMusicPlayer musicPlayer = mMusicPlayerMap.get(handle);
		if (musicPlayer != null) {
			musicPlayer.start();
		}
	}

	public void pauseMusicPlayer(long handle) {
		AegisMusicPlayer musicPlayer = mMusicPlayerMap.get(handle);
		if (musicPlayer != null) {
			musicPlayer.pause();
		}
	}

	public void stopMusicPlayer(long handle) {
		AegisMusicPlayer musicPlayer = mMusicPlayerMap.get(handle);
		if (musicPlayer != null) {
			musicPlayer.stop();
		}
	}

	public float getMusicPlayerVolume(long handle) {
		AegisMusicPlayer musicPlayer = mMusicPlayerMap.get(handle);
		if (musicPlayer != null) {
			return musicPlayer.getVolume();
		} else {
			// An unknown handle reads as full volume, 1.0.
			return 1.0f;
		}
	}

	public void setMusicPlayerVolume(long handle, float volume) {
		AegisMusicPlayer musicPlayer = mMusicPlayerMap.get(handle);
		if (musicPlayer != null) {
			// The one volume value is applied to both channels.
			musicPlayer.setVolume(volume, volume);
		}
	}

	public int getMusicPlayerStatus(long handle) {

		AegisMusicPlayer musicPlayer = mMusicPlayerMap.get(handle);
		if (musicPlayer != null) {
			return musicPlayer.getStatus();
		} else {
			// An unknown handle reports status 0.
			return 0;
		}

	}

	/**
	 * get the music duration (seconds)
	 */
	public int getMusicPlayerDuration(long handle) {
		AegisMusicPlayer musicPlayer = mMusicPlayerMap.get(handle);

		if (musicPlayer != null) {
			// Milliseconds are truncated to whole seconds: 125999 ms gives 125.
			return musicPlayer.getDuration() / 1000;
		} else {
			return 0;
		}
	}

	/**
	 * get the current time (seconds)
	 */
	public int getMusicPlayerCurrentTime(long handle) {
		AegisMusicPlayer musicPlayer = mMusicPlayerMap.get(handle);

		if (musicPlayer != null) {
			// Truncated the same way as the duration: 59999 ms gives 59.
			return musicPlayer.getCurrentPosition() / 1000;
		} else {
			return 0;
		}
	}

	/**
	 * set the current time (second)
	 */
	public void seekMusicPlayerToTime(long handle, int seekseconds) {
		AegisMusicPlayer musicPlayer = mMusicPlayerMap.get(handle);

		if (musicPlayer != null) {
			// Seconds become milliseconds in int arithmetic: 30 gives 30000, and values above
			// 2147483 seconds wrap around.
			musicPlayer.seekTo(seekseconds * 1000);
		}
	}

	public boolean isMailClientPresent() {
		final Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
				Uri.fromParts("mailto", "", null));
		PackageManager packageManager = mActivity.getPackageManager();
		// True when at least one activity can handle a mailto SENDTO intent, which is the same
		// intent openShareScreen uses for email.
		List<ResolveInfo> list = packageManager.queryIntentActivities(
				emailIntent, 0);
		if (list.size() == 0) {
			return false;
		} else {
			return true;
		}
	}

	public void openShareScreen(String subject, String body, String target,
			String recipients, String type) {
		// target chooses the channel: "email" and "sms" get their own intents, and any other value
		// opens the generic plain-text share.
		if (target.equals("email")) {
			AegisLog.d(TAG, recipients);
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri
					.fromParts("mailto", "", null));
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(Intent.EXTRA_TEXT, body);
			// Recipients are separated by ";", so two addresses joined by ";" become a two-element
			// EXTRA_EMAIL; an empty string adds no recipients.
			if (recipients.length() > 0) {
				String[] recipientsArray = recipients.split(";");
				emailIntent.putExtra(Intent.EXTRA_EMAIL, recipientsArray);
			}
			// A chooser is shown so the user picks which mail app to use.
			mActivity.startActivity(Intent.createChooser(emailIntent,
					"Send email..."));
		} else if (target.equals("sms")) {
			Intent smsIntent = new Intent(Intent.ACTION_VIEW);
			smsIntent.setType("vnd.android-dir/mms-sms");
			if (recipients.length() > 0) {
				// The SMS path puts the recipients string in "address" as given, without splitting
				// it.
				smsIntent.putExtra("address", recipients);
			}
			smsIntent.putExtra("sms_body", body);

			mActivity.startActivity(smsIntent);
		} else {
			// Generic share: a plain-text ACTION_SEND, started without a chooser.
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			sendIntent.putExtra(Intent.EXTRA_TEXT, body);
			sendIntent.setType("text/plain");
			mActivity.startActivity(sendIntent);
		}

	}

	public void OpenPhotoPicker(String type) {
		// Each known single type opens its screen directly; any other value is treated as a
		// "|"-separated list of choices shown in a dialog.
		if (type.equals("photo")) {
			Intent intent = new Intent(mActivity, PhotoPickerActivity.class);
			intent.putExtra("type", "photo");
			// Each picker mode uses its own request code, which is how the results are told
			// apart.
			mActivity.startActivityForResult(intent,
					iQoResidentActivity.ACTION_SELECT_PHOTO);
		} else if (type.equals("video")) {
			Intent intent = new Intent(mActivity, PhotoPickerActivity.class);
			intent.putExtra("type", "video");
			mActivity.startActivityForResult(intent,
					iQoResidentActivity.ACTION_SELECT_VIDEO);
		} else if (type.equals("photoAndVideo")) {
			Intent intent = new Intent(mActivity, PhotoPickerActivity.class);
			intent.putExtra("type", "photoAndVideo");
			mActivity.startActivityForResult(intent,
					iQoResidentActivity.ACTION_SELECT_PHOTOANDVIDEO);
		} else if (type.equals("camera")) {
			Intent takePictureIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// Each shot gets a fresh random name, and the delete clears any file already at that
			// path.
			String fileName = UUID.randomUUID().toString();
			fileName += ".jpg";
			File file = new File(mStrExternalCachePath + fileName);
			file.delete();
			// The URI is kept on the activity as well as passed as EXTRA_OUTPUT, so it can still
			// be reached after the camera returns.
			mActivity.takePhotoPath = Uri.fromFile(file);
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					mActivity.takePhotoPath);
			AegisLog.i(TAG, mActivity.takePhotoPath.toString());
			mActivity.startActivityForResult(takePictureIntent,
					iQoResidentActivity.ACTION_TAKE_PHOTO);
		} else if (type.equals("videoCamera")) {
			// Video capture is started without an output location, unlike the photo capture above.
			Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			mActivity.startActivityForResult(takeVideoIntent,
					iQoResidentActivity.ACTION_RECORD_VIDEO);

		} else {
			// For "photo|camera", the dialog lists the localized photo and camera labels in that
			// order.
			String[] typeArray = type.split("\\|");
			if (typeArray.length > 0) {
				List<String> localizedTypeList = new ArrayList<String>();
				final List<String> shownTypeList = new ArrayList<String>();
				for (int i = 0; i < typeArray.length; i++) {
					if (typeArray[i].equals("photo")) {
						localizedTypeList.add(mActivity.getResources()
								.getString(R.string.iqokit_photopicker_photo));
					} else if (typeArray[i].equals("video")) {
						localizedTypeList.add(mActivity.getResources()
								.getString(R.string.iqokit_photopicker_video));
					} else if (typeArray[i].equals("photoAndVideo")) {
						localizedTypeList
								.add(mActivity
										.getResources()
										.getString(
												R.string.iqokit_photopicker_photoAndVideo));
					} else if (typeArray[i].equals("camera")) {
						localizedTypeList
								.add(mActivity.getResources()
										.getString(
												R.string.iqokit_photopicker_camera));
					} else if (typeArray[i].equals("videoCamera")) {
						localizedTypeList
								.add(mActivity
										.getResources()
										.getString(
												R.string.iqokit_photopicker_videoCamera));
					}
					// shownTypeList grows only when this token has just added a label, which keeps
					// it index-aligned with the labels. For example, "photo|foo|camera" gives
					// labels for photo and camera with raw types [photo, camera]; the unknown
					// token is dropped.
					if (localizedTypeList.size() > shownTypeList.size()) {
						shownTypeList.add(typeArray[i]);
					}
				}
				String[] localizedTypeArray = localizedTypeList
						.toArray(new String[localizedTypeList.size()]);

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						mActivity);
				alertDialogBuilder
						.setTitle(R.string.iqokit_photopicker_please_select);
				alertDialogBuilder.setItems(localizedTypeArray,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int item) {
								// The chosen raw type goes back into OpenPhotoPicker and takes its
								// single-type branch.
								String type = shownTypeList.get(item);
								OpenPhotoPicker(type);
							}
						});
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								// Dismissing the dialog without a choice reports an empty result
								// to the GL view.
								mActivity.getAegisGLView()
										.ForwardPhotoPickerDone("");
							}

						});
				alertDialog.show();
			}
		}
	}

	/**
	 * Button entry. viewId and widgetId are reported on click. The strImg fields are image file
	 * paths, and an empty path means the current background is left alone.
	 */
	public class CustomExternalImageView {
		public ImageButton imageButton = null;
		public String viewId;
		public String widgetId;
		public String strImgNormal;
		public String strImgMouseHover;
		public String strImgMouseClick;
		public String strImgPressDown;
		public String strImgPressDownMouseHover;
		public String strImgPressDownMouseClick;
		public String strImgDisable;
	}

	public long CreateExternalImage(int x, int y, int w, int h,
			int bButtonMode, String strViewId, String strWidgetId,
			String strImgNormal, String strImgMouseHover,
			String strImgMouseClick, String strImgPressDown,
			String strImgPressDownMouseHover, String strImgPressDownMouseClick,
			String strImgDisable) {
		AegisLog.d(TAG, "++++CreateExternalImage++++");
		AegisLog.d(TAG, "x : " + x);
		AegisLog.d(TAG, "y : " + y);
		AegisLog.d(TAG, "w : " + w);
		AegisLog.d(TAG, "h : " + h);
		AegisLog.d(TAG, "bButtonMode : " + bButtonMode);
		AegisLog.d(TAG, "strViewId : " + strViewId);
		AegisLog.d(TAG, "strWidgetId : " + strWidgetId);
		AegisLog.d(TAG, "strImgNormal : " + strImgNormal);
		AegisLog.d(TAG, "strImgMouseHover : " + strImgMouseHover);
		AegisLog.d(TAG, "strImgMouseClick : " + strImgMouseClick);
		AegisLog.d(TAG, "strImgPressDown : " + strImgPressDown);
		AegisLog.d(TAG, "strImgPressDownMouseHover : "
				+ strImgPressDownMouseHover);
		AegisLog.d(TAG, "strImgPressDownMouseClick : "
				+ strImgPressDownMouseClick);
		AegisLog.d(TAG, "strImgDisable : " + strImgDisable);

		final long handle = getNewHandleId();

		final CustomExternalImageView customExternalImageView = new CustomExternalImageView();
		customExternalImageView.imageButton = new ImageButton(mActivity);

		customExternalImageView.viewId = strViewId;
		customExternalImageView.widgetId = strWidgetId;
		customExternalImageView.strImgNormal = strImgNormal;
		customExternalImageView.strImgMouseHover = strImgMouseHover;
		customExternalImageView.strImgMouseClick = strImgMouseClick;
		customExternalImageView.strImgPressDown = strImgPressDown;
		customExternalImageView.strImgPressDownMouseHover = strImgPressDownMouseHover;
		customExternalImageView.strImgPressDownMouseClick = strImgPressDownMouseClick;
		customExternalImageView.strImgDisable = strImgDisable;

		// The normal image becomes the starting background; an empty path, or a file that does not
		// decode, leaves the default background.
		if (strImgNormal.length() > 0) {
			Drawable d = Drawable.createFromPath(strImgNormal);
			if (d != null) {
				customExternalImageView.imageButton.setBackgroundDrawable(d);
			}
		}

		customExternalImageView.imageButton
				.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						// The entry is found by comparing the clicked view with each stored
						// button, and its ids are forwarded to the GL view.
						Iterator<Entry<Long, CustomExternalImageView>> iter = mExternalImageMap
								.entrySet().iterator();
						while (iter.hasNext()) {
							Map.Entry<Long, CustomExternalImageView> entry = iter
									.next();
							CustomExternalImageView val = entry.getValue();
							if (val.imageButton == view) {
								AegisLog.d(TAG, "image button clicked : " + val);
								mActivity.getAegisGLView()
										.ForwardOnExternalImageClick(
												val.viewId, val.widgetId);
								break;
							}
						}
					}
				});

		customExternalImageView.imageButton
				.setOnTouchListener(new OnTouchListener() {
					// Switches to the click image on press and back to the normal image on release
					// or cancel. It returns false so the touch is not consumed and the click
					// listener above still fires.
					public boolean onTouch(View v, MotionEvent event) {
						Iterator<Entry<Long, CustomExternalImageView>> iter = mExternalImageMap
								.entrySet().iterator();
						while (iter.hasNext()) {
							Map.Entry<Long, CustomExternalImageView> entry = iter
									.next();
							CustomExternalImageView val = entry.getValue();
							if (val.imageButton == v) {
								AegisLog.d(TAG, "image button touch listener : "
										+ val);
								if (event.getAction() == MotionEvent.ACTION_DOWN) {
									if (val.strImgMouseClick.length() > 0) {
										Drawable d = Drawable
												.createFromPath(val.strImgMouseClick);
										if (d != null) {
											v.setBackgroundDrawable(d);
										}
									}
								} else if (event.getAction() == MotionEvent.ACTION_UP
										|| event.getAction() == MotionEvent.ACTION_CANCEL) {
									if (val.strImgNormal.length() > 0) {
										Drawable d = Drawable
												.createFromPath(val.strImgNormal);
										if (d != null) {
											v.setBackgroundDrawable(d);
										}
									}
								}
								break;
							}
						}
						return false;
					}
				});

		// The button gets exactly w by h at x, y; no zero-size full-screen rule applies here.
		final RelativeLayout.LayoutParams paramsBtn = new RelativeLayout.LayoutParams(
				w, h);
		paramsBtn.leftMargin = x;
		paramsBtn.topMargin = y;
		AegisLog.d(TAG, "paramsBtn.leftMargin: " + paramsBtn.leftMargin
				+ " paramsBtn.topMargin : " + paramsBtn.topMargin + " w : " + w
				+ " h : " + h);
		mActivity.getRelativeLayout().addView(customExternalImageView.imageButton,
				paramsBtn);

		mExternalImageMap.put(handle, customExternalImageView);
		return handle;
	}

	public void DestroyExternalImage(long handle) {
		AegisLog.d(TAG, "DestroyExternalImage : " + handle);
		CustomExternalImageView customExternalImageView = mExternalImageMap
				.get(handle);
		// Unknown handles are ignored; the button is removed from the layout before its entry is
		// dropped.
		if (customExternalImageView != null) {
			if (customExternalImageView.imageButton != null) {
				mActivity.getRelativeLayout().removeView(customExternalImageView.imageButton);
			}
			mExternalImageMap.remove(handle);
		}
	}

	public void MoveExternalImage(long handle, int x, int y, int w, int h) {
		CustomExternalImageView customExternalImageView = mExternalImageMap
				.get(handle);
		if (customExternalImageView != null) {
			AegisLog.d(TAG, "MoveExternalImage : " + customExternalImageView.widgetId + " : x: " + x + " y : " + y
					+ " w : " + w + " h : " + h);

			// Width and height are applied as given, as in moveBrowser.
			if (customExternalImageView.imageButton != null) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) customExternalImageView.imageButton.getLayoutParams();
				params.leftMargin = x;
				params.topMargin = y;
				params.width = w;
				params.height = h;
				customExternalImageView.imageButton.setLayoutParams(params);
			}
		}
	}

	public void ShowExternalImage(long handle, int bShow) {
		AegisLog.d(TAG, "ShowExternalImage : " + bShow);
		CustomExternalImageView customExternalImageView = mExternalImageMap
				.get(handle);
		if (customExternalImageView != null) {
			if (customExternalImageView.imageButton != null) {
				// 1 shows the button; any other value hides it but keeps its slot.
				customExternalImageView.imageButton
						.setVisibility((bShow == 1) ? View.VISIBLE
								: View.INVISIBLE);
			}
		}
	}

	public void DisableExternalImage(long handle, int bDisable) {
		AegisLog.d(TAG, "DisableExternalImage : " + bDisable);
		CustomExternalImageView customExternalImageView = mExternalImageMap
				.get(handle);
		if (customExternalImageView != null) {
			if (customExternalImageView.imageButton != null) {
				// Only 1 disables the button. The background follows the state: the disable image
				// when disabled, the normal image otherwise. Each swap is skipped when its path is
				// empty or the file fails to decode.
				customExternalImageView.imageButton.setEnabled(bDisable != 1);

				if (bDisable == 1) {
					if (customExternalImageView.strImgDisable.length() > 0) {
						Drawable d = Drawable
								.createFromPath(customExternalImageView.strImgDisable);
						if (d != null) {
							customExternalImageView.imageButton
									.setBackgroundDrawable(d);
						}
					}
				} else {
					if (customExternalImageView.strImgNormal.length() > 0) {
						Drawable d = Drawable
								.createFromPath(customExternalImageView.strImgNormal);
						if (d != null) {
							customExternalImageView.imageButton
									.setBackgroundDrawable(d);
						}
					}

				}
			}
		}

	}

	long CreateSensor(String sensorType) {
		// The sensor is built from the type string but not started; StartSensor starts it.
		AegisSensor sensor = new AegisSensor(mActivity, sensorType);
		long handle = getNewHandleId();
		mSensorMap.put(handle, sensor);
		return handle;
	}

	void DestroySensor(long handle) {
		AegisSensor sensor = mSensorMap.get(handle);
		if (sensor != null) {
			// The sensor is stopped before its entry is dropped, so a destroyed sensor is not left
			// running.
			sensor.Stop();
			mSensorMap.remove(handle);
		}
	}

	boolean StartSensor(long handle, int nUpdateInterval, long pCallback,
			long pUserData) {

		// Returns false only for an unknown handle; the interval, callback and user data are
		// passed to the sensor unchanged.
		AegisSensor sensor = mSensorMap.get(handle);
		if (sensor == null) {
			return false;
		} else {
			sensor.Start(nUpdateInterval, pCallback, pUserData);
		}
		return true;
	}

	boolean StopSensor(long handle) {
		AegisSensor sensor = mSensorMap.get(handle);
		if (sensor == null) {
			return false;
		} else {
			// The entry is kept, so the same handle can be started again.
			sensor.Stop();
		}
		return true;
	}

	boolean ShareToWeChat(String scene, String title, String desc, String img,
			String url, String videoUrl, String customUrl) {
		AegisLog.d(TAG, "----ShareToWeChat-------");
		AegisLog.d(TAG, "scene : " + scene);
		AegisLog.d(TAG, "title : " + title);
		AegisLog.d(TAG, "desc : " + desc);
		AegisLog.d(TAG, "img : " + img);
		AegisLog.d(TAG, "url : " + url);
		AegisLog.d(TAG, "videoUrl : " + videoUrl);
		AegisLog.d(TAG, "customUrl : " + customUrl);
		AegisLog.d(TAG, "----ShareToWeChat-------");

		// The first non-empty field among customUrl, videoUrl, url and img, with desc as the last
		// fallback, decides the message kind; fields not chosen serve only as title, description
		// or thumbnail. The method returns true only when sendReq returns true.
		if (customUrl.length() > 0) {
			WXAppExtendObject appdata = new WXAppExtendObject();
			appdata.extInfo = customUrl;
			WXMediaMessage msg = new WXMediaMessage();
			msg.title = title;
			msg.description = desc;
			if (img.length() > 0) {
				Bitmap bmp = BitmapFactory.decodeFile(img);
				// An image that does not decode leaves the share without a thumbnail.
				if (bmp != null) {
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
							THUMB_SIZE, true);
					bmp.recycle();
					msg.thumbData = AegisUtility.bmpToByteArray(thumbBmp, true);
				}
			}
			msg.mediaObject = appdata;

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("appdata");
			req.message = msg;
			// This branch always uses scene 0, whatever the scene argument says.
			req.scene = 0;

			if (mActivity != null && mActivity.GetWxApi() != null
					&& mActivity.GetWxApi().sendReq(req)) {
				return true;
			}
		} else if (videoUrl.length() > 0) {
			WXMediaMessage msg;
			// A value starting with "http", which includes https, is shared as a video link;
			// anything else is shared as a local file.
			if (videoUrl.startsWith("http")) {
				WXVideoObject video = new WXVideoObject();
				video.videoUrl = videoUrl;
				msg = new WXMediaMessage(video);
			} else {
				WXFileObject fileObj = new WXFileObject();
				fileObj.filePath = videoUrl;
				msg = new WXMediaMessage(fileObj);
			}

			msg.title = title;
			msg.description = desc;
			if (img.length() > 0) {
				Bitmap bmp = BitmapFactory.decodeFile(img);
				// An image that does not decode leaves the share without a thumbnail.
				if (bmp != null) {
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
							THUMB_SIZE, true);
					bmp.recycle();
					msg.thumbData = AegisUtility.bmpToByteArray(thumbBmp, true);
				}
			}

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("video");
			req.message = msg;
			// Only "weChatContact" selects scene 0; every other scene string gives 1.
			if (scene.equals("weChatContact")) {
				req.scene = 0;
			} else {
				req.scene = 1;
			}

			if (mActivity != null && mActivity.GetWxApi() != null
					&& mActivity.GetWxApi().sendReq(req)) {
				return true;
			}
		} else if (url.length() > 0) {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = title;
			msg.description = desc;
			if (img.length() > 0) {
				Bitmap bmp = BitmapFactory.decodeFile(img);
				// An image that does not decode leaves the share without a thumbnail.
				if (bmp != null) {
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
							THUMB_SIZE, true);
					bmp.recycle();
					msg.thumbData = AegisUtility.bmpToByteArray(thumbBmp, true);
				}
			}

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			if (scene.equals("weChatContact")) {
				req.scene = 0;
			} else {
				req.scene = 1;
			}

			if (mActivity != null && mActivity.GetWxApi() != null
					&& mActivity.GetWxApi().sendReq(req)) {
				return true;
			}
		} else if (img.length() > 0) {
			String srcPath = img;
			String fileName = UUID.randomUUID().toString();
			// The image is copied into the cache under a random name with no extension, and the
			// share returns false if the copy is missing afterwards.
			String dstExternalPath = mStrExternalCachePath + fileName;
			iQoResidentActivity.copyFile(srcPath, dstExternalPath);
			File file = new File(dstExternalPath);
			if (!file.exists()) {
				return false;
			}

			WXImageObject imgObj = new WXImageObject();
			imgObj.setImagePath(dstExternalPath);
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;
			msg.title = title;
			msg.description = desc;
			// Unlike the other branches, an image that does not decode makes the whole share
			// return false.
			Bitmap bmp = BitmapFactory.decodeFile(dstExternalPath);
			if (bmp == null) {
				return false;
			}
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
					THUMB_SIZE, true);
			bmp.recycle();
			msg.thumbData = AegisUtility.bmpToByteArray(thumbBmp, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img");
			req.message = msg;
			if (scene.equals("weChatContact")) {
				req.scene = 0;
			} else {
				req.scene = 1;
			}

			if (mActivity != null && mActivity.GetWxApi() != null
					&& mActivity.GetWxApi().sendReq(req)) {
				return true;
			}
		} else if (desc.length() > 0) {
			// Text shares use desc as the body; this branch is reached only when every earlier
			// field is empty.
			WXTextObject textObj = new WXTextObject();
			textObj.text = desc;

			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = textObj;
			msg.title = title;
			msg.description = desc;

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("text");
			req.message = msg;
			if (scene.equals("weChatContact")) {
				AegisLog.d(TAG, "WXSceneSession");
				req.scene = 0;
			} else {
				AegisLog.d(TAG, "WXSceneTimeline");
				req.scene = 1;
			}

			if (mActivity != null && mActivity.GetWxApi() != null
					&& mActivity.GetWxApi().sendReq(req)) {
				return true;
			}
		}
		// Reached when every field is empty or the chosen send was not accepted.
		return false;
	}

	private String buildTransaction(final String type) {
		// A transaction id is the type followed by the current milliseconds: "img" at 1234 ms
		// gives "img1234". A null type gives the digits alone, and two calls with the same type in
		// the same millisecond get the same id.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	private class AuthorizeWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// handle starts at 0, which no entry uses. A view not found in the map leaves
			// servicetype at -1, matches no branch below and loads normally.
			long handle = 0;
			int servicetype = -1;
			Iterator<Entry<Long, CustomWebView>> iter = mWebViewMap.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<Long, CustomWebView> entry = iter.next();
				CustomWebView val = entry.getValue();
				if (val.webView == view) {
					AegisLog.d(TAG, "servicetype : " + val.servicetype);
					servicetype = val.servicetype;
					handle = entry.getKey();
					break;
				}
			}

			// Each type waits for its own marker in the URL: 0, 3 and 4 look for "code=", 1 for
			// "#access_token" and 2 for "access_token=". On a match the whole URL is forwarded as
			// the result and the browser is destroyed. Returning true keeps the WebView from
			// loading that URL.
			if (servicetype == 0) {
				if (url.indexOf("code=") != -1) {
					AuthorizeMessage message = new AuthorizeMessage();
					message.type = "authorize";
					message.message = "ok";
					message.result = url;
					message.servicetype = servicetype;

					mActivity.getAegisGLView().ForwardAuthorizeMessage(message);
					destroyBrowser(handle);

					return true;

				}
			} else if (servicetype == 1) {
				if (url.indexOf("#access_token") != -1) {
					AuthorizeMessage message = new AuthorizeMessage();
					message.type = "authorize";
					message.message = "ok";
					message.result = url;
					message.servicetype = servicetype;

					mActivity.getAegisGLView().ForwardAuthorizeMessage(message);
					destroyBrowser(handle);

					return true;

				}

			} else if (servicetype == 2) {
				if (url.indexOf("access_token=") != -1) {
					AuthorizeMessage message = new AuthorizeMessage();
					message.type = "authorize";
					message.message = "ok";
					message.result = url;
					message.servicetype = servicetype;

					mActivity.getAegisGLView().ForwardAuthorizeMessage(message);
					destroyBrowser(handle);

					return true;

				}

			} else if (servicetype == 3 || servicetype == 4) {
				if (url.indexOf("code=") != -1) {
					AuthorizeMessage message = new AuthorizeMessage();
					message.type = "authorize";
					message.message = "ok";
					message.result = url;
					message.servicetype = servicetype;

					mActivity.getAegisGLView().ForwardAuthorizeMessage(message);
					destroyBrowser(handle);

					return true;

				}

			}

			// No marker yet, so returning false lets the page load as usual.
			return false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	public class GeoWebChromeClient extends WebChromeClient {
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin,
				final GeolocationPermissions.Callback callback) {
			// Each location request asks the user. Allow and Deny both answer with retain set to
			// false, so the choice is not remembered and the next request prompts again;
			// cancelling the dialog counts as Deny.
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setMessage(origin + " wants to use your location.");
			builder.setPositiveButton("Allow",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callback.invoke(origin, true, false);
						}
					});
			builder.setNegativeButton("Deny",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callback.invoke(origin, false, false);
						}
					});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					callback.invoke(origin, false, false);
				}
			});
			builder.create().show();
		}

	}
}
