package cn.com.zalmevik.iQoKit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Config(shadows = { OverlayTest.HeaderShadow.class, OverlayTest.WritingRecorder.class })
public class OverlayTest extends EngineTestBase {

	/** The host's player: keeps the headers it was given. */
	@Implements(MediaPlayer.class)
	public static class HeaderShadow extends ShadowMediaPlayer {
		/**
		 * Static, so tests can reach the player the activity created. Each setDataSource with
		 * headers overwrites both, so they reflect the most recent player.
		 */
		static Map<String, String> headers;
		static HeaderShadow last;

		@Implementation
		protected void setDataSource(Context context, Uri uri, Map<String, String> h) throws IOException {
			headers = h;
			last = this;
			super.setDataSource(context, uri, h);
		}
	}

	/** The host's recorder: makes its output file on start. */
	@Implements(MediaRecorder.class)
	public static class WritingRecorder extends ShadowMediaRecorder {
		static String output;

		@Implementation
		protected void start() {
			// Records the output path and creates an empty file there, so the popup tests can
			// check whether it is kept or deleted; a failed create fails the test.
			super.start();
			output = getOutputPath();
			try {
				new File(output).createNewFile();
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		}
	}

	@After
	public void resetShadows() {
		// The shadow fields are static and outlive a test, so clearing them keeps one test's
		// player or file out of the next.
		HeaderShadow.headers = null;
		HeaderShadow.last = null;
		WritingRecorder.output = null;
	}

	// Checks only direct children of the activity's relative layout, in child order; deeper views
	// are not found.
	private <T extends View> List<T> findAll(Class<T> type) {
		List<T> found = new ArrayList<T>();
		RelativeLayout layout = activity.getRelativeLayout();
		for (int i = 0; i < layout.getChildCount(); i++)
			if (type.isInstance(layout.getChildAt(i)))
				found.add(type.cast(layout.getChildAt(i)));
		return found;
	}

	private <T extends View> T find(Class<T> type) {
		List<T> found = findAll(type);
		// The first match, or null, so assertNull means no such child exists.
		return found.isEmpty() ? null : found.get(0);
	}

	// Left margin, top margin, width and height, in the order the create and move calls take them.
	private static List<Integer> frame(View view) {
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) view.getLayoutParams();
		return Arrays.asList(p.leftMargin, p.topMargin, p.width, p.height);
	}

	// Writes a blank w by h PNG into the cache directory and returns its path; the widths tell the
	// images apart later.
	private String png(String name, int w, int h) throws IOException {
		File file = new File(activity.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	/** What Activity.getCurrentFocus answers on a device (Robolectric's shadow answers null). */
	private void focus() {
		// Sets the shadow's current focus to whichever view in the decor holds focus, so code
		// asking for the focused view gets it.
		shadowOf(activity).setCurrentFocus(activity.getWindow().getDecorView().findFocus());
	}

	// Every nativePostEvent argument of the given class, in posting order.
	private static <T> List<T> events(Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (EngineStandIn.Call call : calls("nativePostEvent"))
			if (type.isInstance(call.args.get(0)))
				found.add(type.cast(call.args.get(0)));
		return found;
	}

	// The argument lists of every nativeKeyboardSendText call, in order.
	private List<List<Object>> sent() {
		List<List<Object>> found = new ArrayList<List<Object>>();
		for (EngineStandIn.Call call : calls("nativeKeyboardSendText"))
			found.add(call.args);
		return found;
	}

	// A windowed browser moves, hides and goes; a full-screen one gets Back -> BackEvent (type 2), browser gone.
	@Test
	public void browserOverlay() {
		start();
		// A non-zero frame makes a windowed browser, which comes without a Button; visibility 0
		// hides it as INVISIBLE.
		long h = activity.createBrowser("https://localhost/a", 10, 20, 200, 100);
		WebView web = find(WebView.class);
		assertEquals("https://localhost/a", shadowOf(web).getLastLoadedUrl());
		assertNull(find(Button.class));
		activity.moveBrowser(h, 5, 6, 150, 90);
		assertEquals(Arrays.asList(5, 6, 150, 90), frame(web));
		activity.setBrowserVisibility(h, 0);
		assertEquals(View.INVISIBLE, web.getVisibility());
		activity.destroyBrowser(h);
		assertNull(find(WebView.class));

		// A zero frame makes a full-screen browser with a Button. Clicking it posts BackEvent type
		// 2 with the browser's handle and removes both views.
		long full = activity.createBrowser("https://localhost/b", 0, 0, 0, 0);
		find(Button.class).performClick();
		settle();
		AegisBrowserEvent e = events(AegisBrowserEvent.class).get(0);
		assertEquals(Arrays.asList(2, "BackEvent", full), Arrays.<Object>asList(e.type, e.eventName, e.handle));
		assertNull(find(WebView.class));
		assertNull(find(Button.class));
	}

	// The redirect with the service's marker -> "ok" with the URL, screen closed.
	@Test
	public void authorizeScreen() {
		start();
		// Service type 0 takes the "?code=" redirect. shouldOverrideUrlLoading returns true, the
		// full URL goes to the engine as an "ok" authorize message, and the WebView and its button
		// are removed.
		activity.OpenAuthorizeScreen("https://localhost/auth", 0);
		WebView web = find(WebView.class);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://localhost/cb?code=42"));
		settle();
		AuthorizeMessage m = (AuthorizeMessage) last("nativeAuthorizeMessage").get(0);
		assertEquals(Arrays.<Object>asList("authorize", "ok", "https://localhost/cb?code=42", 0),
				Arrays.<Object>asList(m.type, m.message, m.result, m.servicetype));
		assertNull(find(WebView.class));
		assertNull(find(Button.class));
	}

	// Each service type 0..4 takes only its own marker; a URL without it is loaded normally.
	@Test
	public void authorizeMarkersPerServiceType() {
		start();
		// Markers by service type: 0, 3 and 4 use "?code=", 1 uses "#access_token=", and 2 uses
		// "?access_token=". Each "other" entry is a marker of another type, so that screen loads
		// it normally and stays open.
		String[] marker = { "?code=1", "#access_token=1", "?access_token=1", "?code=1", "?code=1" };
		String[] other = { "?access_token=1", "?access_token=1", "?code=1", "#access_token=1", "#access_token=1" };
		for (int type = 0; type < 5; type++) {
			activity.OpenAuthorizeScreen("https://localhost/auth", type);
			WebView web = find(WebView.class);
			WebViewClient client = shadowOf(web).getWebViewClient();
			// false leaves the load to the WebView and keeps the same view. true closes it, so
			// each round starts with only the new screen.
			assertFalse(client.shouldOverrideUrlLoading(web, "https://localhost/cb" + other[type]));
			assertSame(web, find(WebView.class));
			assertTrue(client.shouldOverrideUrlLoading(web, "https://localhost/cb" + marker[type]));
			assertNull(find(WebView.class));
		}
		settle();
		List<EngineStandIn.Call> msgs = calls("nativeAuthorizeMessage");
		assertEquals(5, msgs.size());
		for (int type = 0; type < 5; type++) {
			AuthorizeMessage m = (AuthorizeMessage) msgs.get(type).args.get(0);
			assertEquals(type, m.servicetype);
			assertEquals("https://localhost/cb" + marker[type], m.result);
		}
	}

	// Back on an authorize screen reports "cancel" for its service, not a BackEvent; the other browser stays.
	@Test
	public void backOnAuthorizeScreenCancels() {
		start();
		// The full-screen browser is added first, so the authorize screen's button is the second
		// Button child.
		activity.createBrowser("https://localhost/a", 0, 0, 0, 0);
		activity.OpenAuthorizeScreen("https://localhost/auth", 3);
		findAll(Button.class).get(1).performClick();
		settle();
		AuthorizeMessage m = (AuthorizeMessage) last("nativeAuthorizeMessage").get(0);
		assertEquals(Arrays.<Object>asList("authorize", "cancel", "", 3),
				Arrays.<Object>asList(m.type, m.message, m.result, m.servicetype));
		// Back on the authorize screen posts no browser event. It sends "cancel" with an empty
		// result and service type 3, and the earlier browser keeps its WebView and button.
		assertTrue(events(AegisBrowserEvent.class).isEmpty());
		assertEquals(1, findAll(WebView.class).size());
		assertEquals(1, findAll(Button.class).size());
	}

	// A video plays, reports OnPlay/OnPause/OnResume/OnStop (type 4), takes a new item, hides and goes.
	@Test
	public void videoPlayer() {
		start();
		long h = activity.createVideoPlayer("/sdcard/v.mp4", 10, 20, 200, 100);
		AegisVideoView video = find(AegisVideoView.class);
		ShadowVideoView sv = shadowOf(video);
		assertEquals("/sdcard/v.mp4", sv.getVideoPath());
		activity.pauseVideoPlayer(h);
		activity.resumeVideoPlayer(h);
		// Pause and resume post OnPause and OnResume, completion posts OnStop, and the new item
		// posts OnPlay. The expected list has nothing after that OnPlay, so stopVideoPlayer posts
		// no event and only leaves the view in STOP.
		sv.getOnCompletionListener().onCompletion(null);
		activity.setVideoPlayerPlayItem(h, "http://localhost/w.mp4");
		assertEquals("http://localhost/w.mp4", sv.getVideoURIString());
		activity.stopVideoPlayer(h);
		assertEquals(ShadowVideoView.STOP, sv.getCurrentVideoState());
		activity.setVideoPlayerVisibility(h, 0);
		assertEquals(View.INVISIBLE, video.getVisibility());
		settle();
		List<String> names = new ArrayList<String>();
		for (AegisVideoPlayerEvent e : events(AegisVideoPlayerEvent.class)) {
			assertEquals(4, e.type);
			assertEquals(h, e.handle);
			names.add(e.eventName);
		}
		assertEquals(Arrays.asList("OnPlay", "OnPause", "OnResume", "OnStop", "OnPlay"), names);
		activity.destroyVideoPlayer(h);
		assertNull(find(AegisVideoView.class));
	}

	// toggleVideoPlayer 1 fills the screen (twice is still one toggle), 0 puts it back in its frame.
	@Test
	public void toggleVideoPlayerFullScreenAndBack() {
		start();
		long h = activity.createVideoPlayer("/sdcard/v.mp4", 10, 20, 200, 100);
		AegisVideoView video = find(AegisVideoView.class);
		// A second toggle to 1 keeps the full-screen frame 0,0 at -1 by -1 (MATCH_PARENT); toggle
		// 0 restores the frame given at creation.
		activity.toggleVideoPlayer(h, 1);
		activity.toggleVideoPlayer(h, 1);
		assertEquals(Arrays.asList(0, 0, -1, -1), frame(video));
		activity.toggleVideoPlayer(h, 0);
		assertEquals(Arrays.asList(10, 20, 200, 100), frame(video));
	}

	// The video position is kept over an activity pause and sought back on resume.
	@Test
	public void videoPositionKeptOverPause() {
		start();
		activity.createVideoPlayer("/sdcard/v.mp4", 10, 20, 200, 100);
		AegisVideoView video = find(AegisVideoView.class);
		// Pausing the activity saves 4200 and pauses the video. The seek to 0 while paused is
		// undone by the resume, which seeks back to 4200.
		video.seekTo(4200);
		controller.pause();
		assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
		video.seekTo(0);
		controller.resume();
		assertEquals(4200, video.getCurrentPosition());
	}

	// Music plays, pauses, seeks, resumes; status, duration and time in seconds, volume; destroy releases it; a failed source is an error.
	@Test
	public void musicPlayer() {
		start();
		Uri uri = Uri.parse("http://localhost/a.mp3");
		// Registers media of 125900 ms so the shadow can prepare it; the duration reads as 125
		// seconds, truncated.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, uri), new ShadowMediaPlayer.MediaInfo(125900, 0));
		long h = activity.createMusicPlayer(uri.toString(), "");
		assertEquals(AegisMusicPlayer.PLAYER_PLAYING, activity.getMusicPlayerStatus(h));
		assertEquals(125, activity.getMusicPlayerDuration(h));
		activity.pauseMusicPlayer(h);
		assertEquals(AegisMusicPlayer.PLAYER_PAUSED, activity.getMusicPlayerStatus(h));
		// Seeks are in seconds; settle runs before the current time is read back as 30.
		activity.seekMusicPlayerToTime(h, 30);
		settle();
		assertEquals(30, activity.getMusicPlayerCurrentTime(h));
		activity.resumeMusicPlayer(h);
		assertEquals(AegisMusicPlayer.PLAYER_PLAYING, activity.getMusicPlayerStatus(h));
		activity.setMusicPlayerVolume(h, 0.5f);
		assertEquals(0.5f, activity.getMusicPlayerVolume(h), 0);
		activity.destroyMusicPlayer(h);
		// After destroy the handle answers the default volume 1.0, and the shadow player is in
		// END.
		assertEquals(1.0f, activity.getMusicPlayerVolume(h), 0);
		assertEquals(ShadowMediaPlayer.State.END, HeaderShadow.last.getState());
		Uri gone = Uri.parse("http://localhost/gone.mp3");
		// A source that throws on set leaves the player at PLAYER_STOPPED_ERROR. With ASSERT
		// behaviour any call invalid in the player's state fails the test, so destroy must reach
		// END without one.
		ShadowMediaPlayer.addException(DataSource.toDataSource(activity, gone), new IOException("unreachable"));
		h = activity.createMusicPlayer(gone.toString(), "");
		assertEquals(AegisMusicPlayer.PLAYER_STOPPED_ERROR, activity.getMusicPlayerStatus(h));
		HeaderShadow.last.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		activity.destroyMusicPlayer(h);
		assertEquals(ShadowMediaPlayer.State.END, HeaderShadow.last.getState());
	}

	// "k|v|k|v" headers reach the player in pairs; an odd count drops the last name.
	@Test
	public void musicHeaders() {
		start();
		Uri uri = Uri.parse("http://localhost/a.mp3");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Headers come as name|value pairs separated by "|".
		activity.createMusicPlayer(uri.toString(), "Cookie|c=1|Referer|http://r/");
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("Cookie", "c=1");
		expected.put("Referer", "http://r/");
		assertEquals(expected, HeaderShadow.headers);
		// With an odd count the trailing "Referer" has no value and is dropped, leaving only
		// Cookie.
		activity.createMusicPlayer(uri.toString(), "Cookie|c=1|Referer");
		expected.remove("Referer");
		assertEquals(expected, HeaderShadow.headers);
	}

	// Edits and the enter key reach the engine; the back key closes the keyboard.
	@Test
	public void keyboard() {
		start();
		// Opens a keyboard showing "ab" with a "go" enter key; focus is called after every open.
		activity.openKeyboard("Name", "ab", "", "", "go", 0, 0);
		focus();
		EditText edit = (EditText) activity.findViewById(R.id.iqokit_edittext);
		assertEquals("ab", edit.getText().toString());
		edit.append("c");
		// The go action sends "abc" with an empty key and "false" and closes the keyboard. The
		// back key on the second keyboard also closes it, sending with "true". Neither reports a
		// tap.
		edit.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertNull(activity.findViewById(R.id.iqokit_edittext));
		activity.openKeyboard("", "x", "", "", "done", 0, 0);
		focus();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(activity.findViewById(R.id.iqokit_edittext));
		settle();
		assertEquals(Arrays.asList(Arrays.asList("abc", "", "false"), Arrays.asList("abc", "", "true")), sent());
		assertTrue(calls("nativeTapHandler").isEmpty());
	}

	// Enter key label and IME action per type; multi-line shows Done, keeps the enter key and submits by the button.
	@Test
	public void keyboardEnterKeyLabelsAndImeActions() {
		start();
		// Enter types and the label and IME action each gives; the empty and unknown types fall
		// back to Return with IME_ACTION_DONE.
		String[] types = { "go", "done", "next", "search", "send", "", "other" };
		String[] labels = { "Go", "Done", "Next", "Search", "Send", "Return", "Return" };
		int[] actions = { EditorInfo.IME_ACTION_GO, EditorInfo.IME_ACTION_DONE, EditorInfo.IME_ACTION_NEXT,
				EditorInfo.IME_ACTION_SEARCH, EditorInfo.IME_ACTION_SEND, EditorInfo.IME_ACTION_DONE,
				EditorInfo.IME_ACTION_DONE };
		for (int i = 0; i < types.length; i++) {
			activity.openKeyboard("", "", "", "", types[i], 0, 0);
			focus();
			EditText edit = (EditText) activity.findViewById(R.id.iqokit_edittext);
			Button done = (Button) activity.findViewById(R.id.iqokit_done_button);
			assertEquals(labels[i], done.getText().toString());
			assertEquals(EditorInfo.IME_FLAG_NO_EXTRACT_UI | actions[i], edit.getImeOptions());
			// Single-line keyboards keep the done button hidden, with width 0.
			assertEquals(View.INVISIBLE, done.getVisibility());
			assertEquals(0, done.getLayoutParams().width);
			activity.closeKeyboard();
		}
		// A sixth argument of 1 makes the field multi-line. The button then reads Done and is
		// shown, and the enter key no longer closes the keyboard.
		activity.openKeyboard("", "ab", "", "", "other", 1, 0);
		focus();
		EditText edit = (EditText) activity.findViewById(R.id.iqokit_edittext);
		Button done = (Button) activity.findViewById(R.id.iqokit_done_button);
		assertEquals("Done", done.getText().toString());
		assertEquals(View.VISIBLE, done.getVisibility());
		assertTrue(done.getLayoutParams().width > 0);
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertSame(edit, activity.findViewById(R.id.iqokit_edittext));
		edit.setText("abc");
		done.performClick();
		assertNull(activity.findViewById(R.id.iqokit_edittext));
		settle();
		List<List<Object>> sent = sent();
		// Only the done button's send carries "true"; any earlier send carries "false".
		assertEquals(Arrays.asList("abc", "", "true"), sent.remove(sent.size() - 1));
		for (List<Object> args : sent)
			assertEquals("false", args.get(2));
	}

	// Password masks only at 1, the hint shows, an R1 image from a cache file shows R1, whose tap sends "R1".
	@Test
	public void keyboardPasswordHintAndR1Image() throws Exception {
		start();
		// A seventh argument of 1 masks the text. The first argument shows as the hint, and the
		// fourth is a cache PNG used as the R1 image.
		activity.openKeyboard("Your PIN", "12", "", png("r1.png", 8, 8), "done", 0, 1);
		focus();
		EditText edit = (EditText) activity.findViewById(R.id.iqokit_edittext);
		ImageButton r1 = (ImageButton) activity.findViewById(R.id.iqokit_R1_button);
		assertEquals("Your PIN", edit.getHint().toString());
		assertTrue(edit.getTransformationMethod() instanceof PasswordTransformationMethod);
		assertEquals(View.VISIBLE, r1.getVisibility());
		assertTrue(r1.getLayoutParams().width > 0);
		// Tapping R1 sends "12" with key "R1" and "false", and closes the keyboard.
		r1.performClick();
		assertNull(activity.findViewById(R.id.iqokit_edittext));
		settle();
		assertEquals(Arrays.asList("12", "R1", "false"), last("nativeKeyboardSendText"));

		// With invalid image data refused, the missing file gives no R1 image, so R1 is hidden
		// with width 0. A password value of 2 leaves no transformation. These checks reuse the
		// views found for the first keyboard.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		activity.openKeyboard("", "", "ftp://localhost/r1.png", activity.getCacheDir() + "/none.png", "done", 0, 2);
		assertNull(edit.getTransformationMethod());
		assertEquals(View.INVISIBLE, r1.getVisibility());
		assertEquals(0, r1.getLayoutParams().width);
	}

	// The voice popup records; OK hands its file to the engine, Cancel reports cancel.
	@Test
	public void voiceRecordPopup() {
		start();
		activity.openVoiceRecordPopup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// OK dismisses the popup and sends the recorder's output path, and that file still exists
		// afterwards.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertFalse(dialog.isShowing());
		assertEquals(Arrays.<Object>asList(WritingRecorder.output), last("nativeVoiceRecordPopupOnOk"));
		assertTrue(new File(WritingRecorder.output).exists());
		activity.openVoiceRecordPopup();
		// Cancel adds one cancel report and no further OK.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals(1, calls("nativeVoiceRecordPopupOnCancel").size());
		assertEquals(1, calls("nativeVoiceRecordPopupOnOk").size());
	}

	// Closing the voice popup deletes its file and reports cancel once; an open while shown starts nothing new.
	@Test
	public void closeVoicePopupDeletesItsFile() {
		start();
		activity.openVoiceRecordPopup();
		String file = WritingRecorder.output;
		// Opening again while the popup is shown starts no new recording, so the output path is
		// unchanged.
		activity.openVoiceRecordPopup();
		assertEquals(file, WritingRecorder.output);
		assertTrue(new File(file).exists());
		activity.closeVoiceRecordPopup();
		// The second close adds nothing: there is one cancel report, the file is deleted and the
		// dialog is dismissed.
		activity.closeVoiceRecordPopup();
		settle();
		assertFalse(new File(file).exists());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(1, calls("nativeVoiceRecordPopupOnCancel").size());
	}

	// Width of the background bitmap, which tells the 4, 6 and 8 pixel images apart.
	private static int bgWidth(View view) {
		return ((BitmapDrawable) view.getBackground()).getBitmap().getWidth();
	}

	// An image button shows its normal/pressed/disabled images, forwards clicks with its ids, moves, hides, goes.
	@Test
	public void externalImageButton() throws Exception {
		start();
		// Arguments: frame 10,20,64,32, a flag 1, ids "view1" and "w1", then the normal, pressed
		// and disabled images, with the empty strings between them left empty.
		long h = activity.CreateExternalImage(10, 20, 64, 32, 1, "view1", "w1", png("n.png", 4, 4), "",
				png("c.png", 6, 6), "", "", "", png("d.png", 8, 8));
		ImageButton b = find(ImageButton.class);
		assertEquals(Arrays.asList(10, 20, 64, 32), frame(b));
		assertEquals(4, bgWidth(b));
		// Down shows the pressed image. Up restores the normal one and forwards one click with
		// both ids.
		b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(6, bgWidth(b));
		b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals(4, bgWidth(b));
		settle();
		assertEquals(1, calls("nativeOnExternalImageClick").size());
		assertEquals(Arrays.asList("view1", "w1"), last("nativeOnExternalImageClick"));
		activity.MoveExternalImage(h, 5, 6, 70, 40);
		assertEquals(Arrays.asList(5, 6, 70, 40), frame(b));
		// Disabling shows the disabled image, and enabling restores the normal one. Visibility 0
		// hides the button, and destroy removes it.
		activity.DisableExternalImage(h, 1);
		assertFalse(b.isEnabled());
		assertEquals(8, bgWidth(b));
		activity.DisableExternalImage(h, 0);
		assertTrue(b.isEnabled());
		assertEquals(4, bgWidth(b));
		activity.ShowExternalImage(h, 0);
		assertEquals(View.INVISIBLE, b.getVisibility());
		activity.DestroyExternalImage(h);
		assertNull(find(ImageButton.class));
	}
}
