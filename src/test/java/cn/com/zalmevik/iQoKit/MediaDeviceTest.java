package cn.com.zalmevik.iQoKit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.GridView;

import cn.com.zalmevik.iQoKit.photopicker.PhotoPickerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class MediaDeviceTest extends EngineTestBase {

	/**
	 * Minimal content provider that serves canned tables keyed by URI path. query builds a cursor
	 * whose columns are the first row and whose data are the remaining rows, ignoring projection,
	 * selection and order. A path that was never put has no table to build from. Inserts, updates
	 * and deletes change nothing.
	 */
	public static class Rows extends ContentProvider {
		final Map<String, Object[][]> tables = new HashMap<String, Object[][]>();

		/**
		 * Stores the rows for one path, replacing any earlier table, and returns the provider so
		 * puts chain after setupContentProvider. Example: put("/contacts", {"_id","display_name"},
		 * {3,"Li Lei"}) gives a one-row cursor with those two columns.
		 */
		Rows put(String path, Object[]... rows) {
			tables.put(path, rows);
			return this;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			Object[][] rows = tables.get(uri.getPath());
			MatrixCursor cursor = new MatrixCursor((String[]) rows[0]);
			for (int i = 1; i < rows.length; i++)
				cursor.addRow(rows[i]);
			return cursor;
		}

		/**
		 * Answers any provider call with a bundle whose EXTRA_STREAM is a file URI built from the
		 * arg path.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return scanned;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Columns for the MediaStore image and video tables: the row id first, then the file path.
	 */
	private static final String[] MEDIA = { "_id", "_data" };

	private static Map<String, String> map(String key, String value) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(key, value);
		return params;
	}

	/**
	 * Polls up to 300 times, settling and sleeping 10 ms each time (about three seconds at most),
	 * until the named call has been recorded count times. It then asserts the exact count, so one
	 * call too many also fails, and returns the arguments of the last such call.
	 */
	private List<Object> await(String name, int count) throws InterruptedException {
		for (int i = 0; i < 300 && calls(name).size() < count; i++) {
			settle();
			Thread.sleep(10);
		}
		assertEquals(count, calls(name).size());
		return last(name);
	}

	/**
	 * Creates a shadow sensor of the given type and registers it with the sensor manager; the
	 * tests call it before start.
	 */
	private static Sensor sensor(int type) {
		Sensor sensor = ShadowSensor.newInstance(type);
		shadowOf(sensors()).addSensor(sensor);
		return sensor;
	}

	private static SensorManager sensors() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * Delivers one event with these values to every listener registered on that sensor.
	 */
	private static void send(Sensor sensor, float... values) {
		shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
				.setValues(values).build(), sensor);
	}

	/**
	 * Reads the activity's recorder through the private mRecorder field of CAudioRecorder and
	 * asserts that it is recording. When bytes is not null, it writes them to the output file so a
	 * later stop has content to forward. Returns the output path.
	 */
	private String recording(String bytes) throws Exception {
		Field field = CAudioRecorder.class.getDeclaredField("mRecorder");
		field.setAccessible(true);
		ShadowMediaRecorder recorder = shadowOf((MediaRecorder) field.get(activity.mAudioRecorder));
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		if (bytes != null)
			Files.write(new File(recorder.getOutputPath()).toPath(), bytes.getBytes());
		return recorder.getOutputPath();
	}

	// StartRecord records into a file; StopRecord forwards a copy of it, CancelRecord deletes the take.
	@Test
	public void recordStopForwardsCopyCancelDeletes() throws Exception {
		start();
		// A limit of 30 is not reached here, so only StopRecord ends this take.
		activity.StartRecord(30);
		String take = recording("take");
		await("nativeOnRecordTimeChange", 1);
		activity.StopRecord();
		// The arguments are the forwarded path, then time, result and format; after one time
		// change the time is 1. The forwarded path differs from the take yet holds its bytes, so
		// the engine receives a copy.
		List<Object> stop = await("nativeOnStopRecord", 1);
		assertEquals(Arrays.asList(1, "success", "aac"), stop.subList(1, 4));
		assertFalse(take.equals(stop.get(0)));
		assertEquals("take", new String(Files.readAllBytes(new File((String) stop.get(0)).toPath())));
		assertEquals(1, calls("nativeOnStartRecord").size());

		activity.StartRecord(30);
		take = recording("take");
		// Cancel deletes the take's file rather than forwarding it.
		activity.CancelRecord();
		await("nativeOnCancelRecord", 1);
		assertFalse(new File(take).exists());
	}

	// The timer stops the take at the limit; a new start cancels a running take; no file gives "fail".
	@Test
	public void recordStopsAtLimitAndFailsWithoutFile() throws Exception {
		start();
		// A limit of 2 lets the timer end the take by itself: the stop reports time 2, and the
		// last time change was also 2.
		activity.StartRecord(2);
		recording("x");
		List<Object> stop = await("nativeOnStopRecord", 1);
		assertEquals(Arrays.asList(2, "success", "aac"), stop.subList(1, 4));
		assertEquals(2, last("nativeOnRecordTimeChange").get(0));

		// The second start cancels the take the first one began.
		activity.StartRecord(0);
		activity.StartRecord(0);
		await("nativeOnCancelRecord", 1);
		// null writes no file, so the stop reports an empty path, time 0 and "fail".
		recording(null);
		activity.StopRecord();
		assertEquals(Arrays.asList("", 0, "fail", "aac"), await("nativeOnStopRecord", 2));
	}

	/** A phone whose microphone cannot be had: prepare fails, and start before it throws as on a device. */
	@Implements(MediaRecorder.class)
	public static class NoMicrophone extends ShadowMediaRecorder {
		@Implementation
		protected void prepare() {
			// fail is typed here to throw RuntimeException, so the call compiles in a method that
			// declares no checked exception, while the IOException itself is thrown at run time.
			NoMicrophone.<RuntimeException>fail(new IOException("no microphone"));
		}

		/** Throws the checked exception that the real prepare declares and the shadow's does not. */
		@SuppressWarnings("unchecked")
		private static <E extends Exception> void fail(Exception e) throws E {
			// The cast to E is unchecked and erased, so it never fails, and the original exception
			// propagates unchanged.
			throw (E) e;
		}

		@Implementation
		protected void start() {
			// Without a successful prepare, start throws like a real recorder in the wrong state.
			throw new IllegalStateException("not prepared");
		}
	}

	// A take that cannot be prepared is cancelled, and its timer with it.
	@Test
	@Config(shadows = NoMicrophone.class)
	public void recordWithoutMicrophoneCancels() throws Exception {
		start();
		// Prepare fails, so the take is cancelled at once. Waiting past one second then shows that
		// the timer never fired and that start was never reported.
		activity.StartRecord(1);
		await("nativeOnCancelRecord", 1);
		Thread.sleep(1200);
		settle();
		assertNull(last("nativeOnRecordTimeChange"));
		assertNull(last("nativeOnStartRecord"));
	}

	/**
	 * Takes the activity's next result request and checks its request code. It opens the picker
	 * with that intent, checks how many items the grid shows, and taps one. It then feeds the
	 * picker's result code and intent back to the activity and returns the string the engine
	 * received.
	 */
	private String pick(int requestCode, int count, int position) {
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, started.intent).setup().get();
		GridView grid = picker.findViewById(R.id.iqokit_gridview);
		assertEquals(count, grid.getCount());
		grid.performItemClick(null, position, position);
		shadowOf(activity).receiveResult(started.intent, shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
		settle();
		return (String) last("nativePhotoPickerDone").get(0);
	}

	// The picker grid lists MediaStore photos then videos; a tap returns the path or "v,thumb,path"; no type means photos.
	@Test
	public void photoPickerReturnsTappedItem() {
		// Each table has one row; the video row's id 7 appears in the thumbnail name.
		Robolectric.setupContentProvider(Rows.class, "media")
				.put("/external/images/media", MEDIA, new Object[] { 1, "/sdcard/a.jpg" })
				.put("/external/video/media", MEDIA, new Object[] { 7, "/sdcard/v.mp4" });
		start();
		activity.OpenPhotoPicker("photoAndVideo");
		// With both photos and videos, the image comes first, so position 1 is the video. Its
		// result is "v," then the cache-dir thumbnail video_7.png, then the video's path. Request
		// codes differ by type: 10004 here, 10001 for photos.
		assertEquals("v," + activity.getCacheDir() + "/video_7.png,/sdcard/v.mp4", pick(10004, 2, 1));
		activity.OpenPhotoPicker("photo");
		assertEquals("/sdcard/a.jpg", pick(10001, 1, 0));
		// A picker opened with only the "from" extra and no type lists the single photo and not
		// the video.
		PhotoPickerActivity untyped = Robolectric.buildActivity(PhotoPickerActivity.class,
				new Intent().putExtra("from", "engine")).setup().get();
		assertEquals(1, ((GridView) untyped.findViewById(R.id.iqokit_gridview)).getCount());
	}

	// Camera returns its output file, the video camera "v,thumb,path", "a|b" asks which, cancels give "".
	@Test
	public void photoPickerCameraChoiceAndCancel() {
		// The row for the video that the camera result points at, id 5 in the returned content
		// URI.
		Robolectric.setupContentProvider(Rows.class, "media").put("/external/video/media/5", MEDIA,
				new Object[] { 5, "/sdcard/rec.mp4" });
		start();
		activity.OpenPhotoPicker("camera");
		IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera is given an output URI, and that URI's path is what the engine receives on
		// RESULT_OK even without a result intent.
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		settle();
		assertEquals(output.getPath(), last("nativePhotoPickerDone").get(0));

		activity.OpenPhotoPicker("videoCamera");
		IntentForResult video = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.intent.getAction());
		shadowOf(activity).receiveResult(video.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/video/media/5")));
		settle();
		String result = (String) last("nativePhotoPickerDone").get(0);
		// The video result carries a generated .png thumbnail name in the cache directory, so only
		// its prefix and suffix are checked.
		assertTrue(result, result.startsWith("v," + activity.getCacheDir() + "/") && result.endsWith(".png,/sdcard/rec.mp4"));

		// A "|"-separated type opens a choice dialog; choosing item 1, Camera, starts request
		// 10002.
		activity.OpenPhotoPicker("photo|camera");
		ShadowAlertDialog choice = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertArrayEquals(new CharSequence[] { "Photo", "Camera" }, choice.getItems());
		choice.clickOnItem(1);
		assertEquals(10002, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		activity.OpenPhotoPicker("video|photo");
		// Cancelling the dialog reports "". A photo request that comes back RESULT_CANCELED also
		// reports "". That makes four results: camera, video, dialog cancel and cancelled pick;
		// the camera started from the dialog never returns one.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		settle();
		assertEquals("", last("nativePhotoPickerDone").get(0));
		activity.OpenPhotoPicker("photo");
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		settle();
		assertEquals(4, calls("nativePhotoPickerDone").size());
		assertEquals("", last("nativePhotoPickerDone").get(0));
	}

	// Picker choice rule: a name the choice dialog does not know is left out, and a tap picks from the names shown.
	@Test
	public void photoPickerChoiceSkipsUnknownNames() {
		Robolectric.setupContentProvider(Rows.class, "media");
		start();
		// "gif" is not a choice name, so only Photo and Camera are listed, and item 1 maps to
		// Camera rather than to the third name given.
		activity.OpenPhotoPicker("photo|gif|camera");
		ShadowAlertDialog choice = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertArrayEquals(new CharSequence[] { "Photo", "Camera" }, choice.getItems());
		choice.clickOnItem(1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
	}

	// Email goes through a chooser to ';'-split recipients, sms carries address and body, others plain text.
	@Test
	public void shareScreenByTarget() {
		start();
		activity.openShareScreen("Hi", "Body", "email", "a@x.cn;b@y.cn", "");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("mailto", email.getData().getScheme());
		assertArrayEquals(new String[] { "a@x.cn", "b@y.cn" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Hi", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Body", email.getStringExtra(Intent.EXTRA_TEXT));

		// For sms the recipients pass unsplit as "address", and the body as "sms_body".
		activity.openShareScreen("Hi", "Body", "sms", "123;456", "");
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("123;456", sms.getStringExtra("address"));
		assertEquals("Body", sms.getStringExtra("sms_body"));

		// Any other target gives a plain-text ACTION_SEND carrying only the body.
		activity.openShareScreen("Hi", "Body", "other", "", "");
		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Body", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	// Contacts become Users XML with names, typed phones and typed emails.
	@Test
	public void contactListXml() throws Exception {
		// Phone and email rows share two columns: data1 holds the number or address, and data2 the
		// type code.
		String[] typed = { "data1", "data2" };
		// The name row gives Lei as first name and Li as last name. In the expected XML, phone
		// types 2, 3 and 7 become MOBILE, OFFICES and OTHERS, and email types 1 and 2 become HOME
		// and OFFICES.
		Robolectric.setupContentProvider(Rows.class, "com.android.contacts")
				.put("/contacts", new String[] { "_id", "display_name" }, new Object[] { 3, "Li Lei" })
				.put("/data", new String[] { "data2", "data3" }, new Object[] { "Lei", "Li" })
				.put("/data/phones", typed, new Object[] { "138", 2 }, new Object[] { "010", 3 }, new Object[] { "9", 7 })
				.put("/data/emails", typed, new Object[] { "l@x.cn", 1 }, new Object[] { "w@x.cn", 2 });
		start();
		activity.StartPopulateContactList(42);
		List<Object> done = await("nativeContactListPopulated", 1);
		// The int request id 42 comes back as a long, and only the tail of the XML is compared.
		assertEquals(42L, done.get(0));
		assertTrue((String) done.get(1), ((String) done.get(1)).endsWith("<Users><User><FirstName>Lei</FirstName>"
				+ "<LastName>Li</LastName><Phones><Phone><Title>MOBILE</Title><Number>138</Number></Phone>"
				+ "<Phone><Title>OFFICES</Title><Number>010</Number></Phone><Phone><Title>OTHERS</Title>"
				+ "<Number>9</Number></Phone></Phones><Emails><Email><Title>HOME</Title><Address>l@x.cn</Address>"
				+ "</Email><Email><Title>OFFICES</Title><Address>w@x.cn</Address></Email></Emails></User></Users>"));
	}

	// The photo album lists every MediaStore image path as XML.
	@Test
	public void photoAlbumXml() throws Exception {
		Robolectric.setupContentProvider(Rows.class, "media").put("/external/images/media", MEDIA,
				new Object[] { 1, "/sdcard/a.jpg" }, new Object[] { 2, "/sdcard/b.png" });
		start();
		activity.StartPopulatePhotoAlbum(9);
		List<Object> done = await("nativePhotoAlbumPopulated", 1);
		assertEquals(9L, done.get(0));
		// Images appear in the provider's row order, one Item per path.
		assertTrue(((String) done.get(1)).endsWith("<Root><Photos><All><Item><ImageUrl>/sdcard/a.jpg</ImageUrl></Item>"
				+ "<Item><ImageUrl>/sdcard/b.png</ImageUrl></Item></All></Photos></Root>"));
	}

	/**
	 * Writes a blank w by h image to a temp file in the cache dir and returns its path. An exif of
	 * 0 gives a PNG. A positive exif gives a JPEG with a fixed segment spliced in after its first
	 * 20 bytes, with the exif value written into it as two hex digits, so 6 becomes "06".
	 */
	private String image(int w, int h, int exif) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, exif > 0 ? "jpg" : "png", out);
		byte[] bytes = out.toByteArray();
		File file = File.createTempFile("img", null, activity.getCacheDir());
		if (exif > 0) {
			byte[] app1 = java.util.HexFormat.of().parseHex("ffe10022457869660000" + "4d4d002a00000008"
					+ "0001011200030000000100" + String.format("%02x", exif) + "000000000000");
			out = new ByteArrayOutputStream();
			out.write(bytes, 0, 20);
			out.write(app1);
			out.write(bytes, 20, bytes.length - 20);
			bytes = out.toByteArray();
		}
		Files.write(file.toPath(), bytes);
		return file.getPath();
	}

	/**
	 * Decodes through the activity with the given sample size and power-of-two flag and compares
	 * "WxH"; a null bitmap throws instead of comparing.
	 */
	private void assertSize(String size, String path, int inSampleSize, int resizeToPOT) {
		Bitmap bitmap = activity.decodeImage(path, inSampleSize, resizeToPOT);
		assertEquals(size, bitmap.getWidth() + "x" + bitmap.getHeight());
	}

	// Bounds and decoding of an image file (EXIF-rotated); a decoder task for the engine.
	@Test
	public void imagesDecodeRotatedAndDecoderTask() throws Exception {
		start();
		String jpg = image(300, 200, 6);
		// Bounds report the stored 300x200, while the bitmap decoded for exif 6, and likewise for
		// 8, is 200x300. A missing file gives bounds width 0 and a null bitmap.
		iQoResidentActivity.DecodeBoundsResult bounds = (iQoResidentActivity.DecodeBoundsResult) activity.decodeImageBounds(jpg);
		assertEquals(300 + "x" + 200, bounds.width + "x" + bounds.height);
		assertSize("200x300", jpg, 1, 0);
		assertSize("200x300", image(300, 200, 8), 1, 0);
		assertEquals(0, ((iQoResidentActivity.DecodeBoundsResult) activity.decodeImageBounds("/no/file")).width);
		assertNull(activity.decodeImage("/no/file", 1, 0));

		// The decoder task handle 77 comes back to the engine as a long.
		activity.CreateImageDecoderTask(77);
		assertEquals(77L, await("nativeCreateImageDecoderTask", 1).get(0));
	}

	// inSampleSize != 1 halves the longer side below 1024, resizeToPOT gives powers of two, non-POT > 128 shrinks.
	@Test
	public void decodeImageSizeRules() throws Exception {
		start();
		String wide = image(1200, 900, 0), tall = image(900, 1200, 0);
		// At sample 2, 1200x900 halves to 600x450 in either orientation; with resizeToPOT it
		// becomes 512x256.
		assertSize("600x450", wide, 2, 0);
		assertSize("450x600", tall, 2, 0);
		assertSize("512x256", wide, 2, 1);
		String small = image(300, 200, 0), upright = image(200, 300, 0);
		// 300x200 at sample 1 stays as is. At sample 2 its longer side becomes 256 and the other
		// side 170 (200*256/300 = 170.67, cut to 170). With resizeToPOT at sample 1 it becomes
		// 256x128.
		assertSize("300x200", small, 1, 0);
		assertSize("256x170", small, 2, 0);
		assertSize("170x256", upright, 2, 0);
		assertSize("256x128", small, 1, 1);
		assertSize("128x256", upright, 1, 1);
		// At sample 2, 300x100 and 256x200 are left unchanged; 2500x1000 with resizeToPOT becomes
		// 1024x256.
		assertSize("300x100", image(300, 100, 0), 2, 0);
		assertSize("256x200", image(256, 200, 0), 2, 0);
		assertSize("1024x256", image(2500, 1000, 0), 1, 1);
	}

	/**
	 * Collects the AegisSensorEvent argument of every recorded nativeSensorEvent call, in order.
	 */
	private static List<AegisSensorEvent> sensorEvents() {
		List<AegisSensorEvent> events = new ArrayList<AegisSensorEvent>();
		for (EngineStandIn.Call call : calls("nativeSensorEvent"))
			events.add((AegisSensorEvent) call.args.get(0));
		return events;
	}

	// Accelerometer (negated, in g) and gyroscope (unscaled) events reach the engine until stopped.
	@Test
	public void sensorsForwardScaledEventsUntilStopped() {
		Sensor acc = sensor(Sensor.TYPE_ACCELEROMETER), gyro = sensor(Sensor.TYPE_GYROSCOPE);
		start();
		// CreateSensor returns a handle. StartSensor takes the handle, an interval, and two values
		// that the events echo as pCallback and pUserData.
		long a = activity.CreateSensor("Accelerometer"), g = activity.CreateSensor("Gyroscope");
		activity.StartSensor(a, 10, 5, 6);
		activity.StartSensor(g, 10, 7, 8);
		// Accelerometer values are divided by gravity and negated, so g, -g/2 and 2g arrive as
		// -1.0, 0.5 and -2.0. Gyroscope values 0.5, -1 and 2 arrive unchanged. Both events report
		// rightLandscape.
		send(acc, SensorManager.GRAVITY_EARTH, -SensorManager.GRAVITY_EARTH / 2, 2 * SensorManager.GRAVITY_EARTH);
		send(gyro, 0.5f, -1, 2);
		settle();
		List<AegisSensorEvent> events = sensorEvents();
		assertEquals(2, events.size());
		AegisSensorEvent e = events.get(0);
		assertEquals("-1.0,0.5,-2.0,rightLandscape,5,6", e.x + "," + e.y + "," + e.z + "," + e.orientation + ","
				+ e.pCallback + "," + e.pUserData);
		e = events.get(1);
		assertEquals("0.5,-1.0,2.0,rightLandscape,7,8", e.x + "," + e.y + "," + e.z + "," + e.orientation + ","
				+ e.pCallback + "," + e.pUserData);

		// After StopSensor neither sensor posts, so the count stays at 2.
		activity.StopSensor(a);
		activity.StopSensor(g);
		send(acc, 1, 1, 1);
		send(gyro, 1, 1, 1);
		settle();
		assertEquals(2, calls("nativeSensorEvent").size());
	}

	// Events within the update interval are dropped, also after a Start with the same interval.
	@Test
	public void sensorThrottledByInterval() throws Exception {
		Sensor acc = sensor(Sensor.TYPE_ACCELEROMETER);
		start();
		long a = activity.CreateSensor("Accelerometer");
		// The first event passes, and the second, sent at once, is dropped. After 600 ms the third
		// passes. Restarting with the same 500 does not let the fourth through. The second kept
		// event is therefore the third send, with x = -3/g.
		activity.StartSensor(a, 500, 1, 2);
		send(acc, 1, 1, 1);
		send(acc, 2, 2, 2);
		Thread.sleep(600);
		send(acc, 3, 3, 3);
		activity.StartSensor(a, 500, 1, 2);
		send(acc, 4, 4, 4);
		settle();
		List<AegisSensorEvent> events = sensorEvents();
		assertEquals(2, events.size());
		assertEquals(-3 / SensorManager.GRAVITY_EARTH, events.get(1).x, 1e-6);
	}

	// Unknown handles and types do nothing; a destroyed sensor no longer reaches the engine.
	@Test
	public void sensorUnknownAndDestroyedHandles() {
		Sensor acc = sensor(Sensor.TYPE_ACCELEROMETER);
		start();
		// Handle 999 was never created, so start, stop and destroy on it neither post nor throw.
		activity.StartSensor(999, 10, 1, 2);
		activity.StopSensor(999);
		activity.DestroySensor(999);
		// "Compass" gives a handle whose start posts nothing. Destroying the started accelerometer
		// stops its events, so nothing is recorded.
		long a = activity.CreateSensor("Accelerometer"), other = activity.CreateSensor("Compass");
		activity.StartSensor(other, 10, 3, 4);
		activity.StartSensor(a, 10, 1, 2);
		activity.DestroySensor(a);
		send(acc, 1, 1, 1);
		settle();
		assertTrue(calls("nativeSensorEvent").isEmpty());
	}

	// After ShakeGesture start, shakes of 2.5 g or more notify the engine once a second at most.
	@Test
	public void shakeGestureNotifiesOncePerSecond() throws Exception {
		Sensor acc = sensor(Sensor.TYPE_ACCELEROMETER);
		start();
		// The threshold of 2.5 g is about 24.52 m/s². The push of 30 before start is ignored.
		// After start, 24 falls short and 30 counts. The 0,30,0 push within the same second is
		// dropped. After one second, 25 counts again, giving two notifications.
		send(acc, 30, 0, 0);
		activity.handleJNICommand("ShakeGesture", map("action", "start"));
		send(acc, 24, 0, 0);
		send(acc, 30, 0, 0);
		send(acc, 0, 30, 0);
		Thread.sleep(1000);
		send(acc, 0, 0, 25);
		settle();
		assertEquals(2, notifications("shakegesture").size());
		activity.handleJNICommand("ShakeGesture", map("action", "stop"));
		// Stopping leaves the GL view no longer registered as a sensor listener.
		assertFalse(shadowOf(sensors()).hasListener(activity.getAegisGLView()));
	}

	// SetOrientation requests the orientation and resizes the engine; device turns post OrientationChange.
	@Test
	public void orientationSetAndDeviceTurns() {
		Sensor acc = sensor(Sensor.TYPE_ACCELEROMETER);
		start();
		activity.SetOrientation("portrait");
		// Portrait requests SENSOR_PORTRAIT and resizes the engine to 320x470. The repeated
		// portrait call adds no resize, and landscape through handleJNICommand gives 470x320, for
		// two resizes in all.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
		assertEquals(Arrays.asList(320, 470), last("nativeResize"));
		activity.SetOrientation("portrait");
		activity.handleJNICommand("SetOrientation", map("orientation", "landscape"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
		assertEquals(Arrays.asList(470, 320), last("nativeResize"));
		assertEquals(2, calls("nativeResize").size());

		// Five readings give three posts, per the expected list. 9.8 on x gives rightLandscape.
		// The diagonal 6.9,6.9 posts nothing. 9.8 on y gives portrait. The tilted -0.85,9.76 stays
		// portrait without a repeat. -9.8 on x gives leftLandscape.
		send(acc, 9.8f, 0, 0);
		send(acc, 6.9f, 6.9f, 0);
		send(acc, 0, 9.8f, 0);
		send(acc, -0.85f, 9.76f, 0);
		send(acc, -9.8f, 0, 0);
		settle();
		List<String> turns = new ArrayList<String>();
		for (EngineStandIn.Call call : calls("nativePostEvent"))
			if (call.args.get(0) instanceof AegisOrientationChangeEvent) {
				AegisOrientationChangeEvent event = (AegisOrientationChangeEvent) call.args.get(0);
				assertEquals(12, event.type);
				turns.add(event.eventName + ":" + event.orientation);
			}
		assertEquals(Arrays.asList("OrientationChange:rightLandscape", "OrientationChange:portrait",
				"OrientationChange:leftLandscape"), turns);
	}

	// A touch on the GL view reaches nativeOnTouchEvent with its action and position.
	@Test
	public void touchReachesEngine() {
		start();
		// A down at 12,34 reaches the engine with its action and coordinates unchanged.
		activity.getAegisGLView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 12f, 34f, 0));
		settle();
		AegisEvent event = (AegisEvent) last("nativeOnTouchEvent").get(0);
		assertEquals(MotionEvent.ACTION_DOWN + "@12.0,34.0", event.action + "@" + event.x + "," + event.y);
	}

	// Touch rule: a second finger's down and up come with the masked action at that finger's position.
	@Test
	public void secondFingerAtItsOwnPosition() {
		start();
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		ids[1].id = 1;
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		at[0].x = 140; at[0].y = 80; at[1].x = 300; at[1].y = 200;
		// Pointer index 1 shifted into the action bits. The engine event's action is the masked
		// pointer action, and its position is that pointer's 300,200, not the first finger's
		// 140,80.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		for (int action : new int[] { MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_POINTER_UP })
			activity.getAegisGLView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action | second, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		settle();
		List<String> seen = new ArrayList<String>();
		for (EngineStandIn.Call call : calls("nativeOnTouchEvent")) {
			AegisEvent event = (AegisEvent) call.args.get(0);
			seen.add(event.action + "@" + event.x + "," + event.y);
		}
		assertEquals(Arrays.asList(MotionEvent.ACTION_POINTER_DOWN + "@300.0,200.0", MotionEvent.ACTION_POINTER_UP + "@300.0,200.0"), seen);
	}
}
