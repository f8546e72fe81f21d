/*
 * Loads a picture off the UI thread and shows it in an ImageView, if that view still exists. The
 * type chooses the path. Type 1 decodes an image file. Type 2 builds a video thumbnail, may save
 * it as a PNG, and may draw an overlay bitmap on top of it. onPostExecute then sets the drawable
 * on the main thread unless the task was cancelled.
 */
package cn.com.zalmevik.iQoKit.photopicker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

public class BitmapWorkerTask extends AsyncTask<Integer, Void, Drawable> {
	
	/**
	 * Held weakly so a pending task does not keep a discarded view alive; onPostExecute checks for
	 * a cleared reference.
	 */
	private final WeakReference<ImageView> imageViewReference;
	public String filepath;
	public String outputpath;
	private int type;
	private BitmapFactory.Options options;
	
	private Bitmap overlayplay;
	
	public BitmapWorkerTask(ImageView imageView, Bitmap bitmap, int type, String path, String outputpath, BitmapFactory.Options options) {
		imageViewReference = new WeakReference<ImageView>(imageView);
		this.filepath = path;
		this.options = options;
		this.type = type;
		this.outputpath = outputpath;
		this.overlayplay = bitmap;
	}

	@Override
	protected Drawable doInBackground(Integer... params) {
		Drawable drawable = null;
		// Any type other than 1 or 2 returns null, so nothing is set on the view.
		if(type == 1) {
			Bitmap bitmap = BitmapFactory
			 .decodeFile(filepath, options);
			drawable=new BitmapDrawable(bitmap);
		} 
		else if(type == 2) {
			Bitmap	bm = ThumbnailUtils.createVideoThumbnail(filepath,
					MediaStore.Images.Thumbnails.MINI_KIND);
			// Writing is skipped when outputpath is empty or no thumbnail was made; a write
			// failure is only printed and the thumbnail is still shown.
			if(outputpath.length() > 0 && bm != null) {
				try {
					FileOutputStream out = new FileOutputStream(outputpath);
					bm.compress(Bitmap.CompressFormat.PNG, 90, out);
					out.close();
				} catch (Exception e) {
				e.printStackTrace();
				} 
			}
			// Later layers of a LayerDrawable draw above earlier ones, so the overlay appears over
			// the thumbnail.
			if(overlayplay != null) {
																				// 将两张图片合起来
				Drawable array[]=new Drawable[2];
				array[0]=new BitmapDrawable(bm);
				array[1]=new BitmapDrawable(overlayplay);
				drawable = new LayerDrawable(array); 
			} else 
				drawable = new BitmapDrawable(bm);
		}
		return drawable;
	}

	// Once complete, see if ImageView is still around and set the drawable.
	@Override
	protected void onPostExecute(Drawable drawable) {
		if (isCancelled()) {
			drawable = null;
		}
		if (imageViewReference != null && drawable != null) {
			final ImageView imageView = imageViewReference.get();
			if (imageView != null) {
				imageView.setImageDrawable(drawable);
			}
		}
	}
	
}
