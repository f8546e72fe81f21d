/*
 * Lists the device's images, videos or both from MediaStore for the picker grid. The constructor
 * queries the chosen collections once, images before videos, and keeps each row as a MediaItem, so
 * the list is fixed afterwards. getView reuses or creates a square cell and starts a
 * BitmapWorkerTask on every call to fill it, passing the play-marker bitmap and a cache thumbnail
 * path only for videos.
 */
package cn.com.zalmevik.iQoKit.photopicker;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import cn.com.zalmevik.iQoKit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker's grid: the phone's photos (mode 1), videos (mode 2) or both (mode 3), each cell
 * loaded by a BitmapWorkerTask.
 */
public class ImageAdapter extends BaseAdapter {
	private static final String TAG = "iQoKit_ImageAdapter";
	/**
	 * Photos are decoded at 1/4 of their size, enough for a grid cell.
	 */
	private static final int GRID_SAMPLE_SIZE = 4;
	private static final int CELL_SIZE_DP = 100;

	private Context mContext;
	private List<MediaItem> mItems = new ArrayList<MediaItem>();
	private Bitmap mPlayMarker;
	private int mCellSize;

	public ImageAdapter(Context context, int nType) {
		mContext = context;
		// 100 dp scaled by screen density, e.g. 100 × 3.0 = 300 pixels on a density-3 screen.
		mCellSize = (int) (CELL_SIZE_DP * context.getResources().getDisplayMetrics().density);
		mPlayMarker = BitmapFactory.decodeResource(context.getResources(), R.drawable.iqokit_play_marker);
		// An nType other than 1, 2 or 3 leaves the grid empty.
		if (nType == 1 || nType == 3)
			addItems(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
		if (nType == 2 || nType == 3)
			addItems(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 2);
	}

	private void addItems(Uri uri, int type) {
		String[] projection = { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA };
		Cursor cursor = mContext.getContentResolver().query(uri, projection, null, null, null);
		// The content resolver may return null, and then that collection adds nothing.
		if (cursor == null)
			return;
		int idIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
		int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
		while (cursor.moveToNext()) {
			MediaItem item = new MediaItem();
			item.type = type;
			item.path = cursor.getString(dataIndex);
			if (type == 2)
				item.thumbnail = mContext.getCacheDir().toString() + "/video_" + cursor.getLong(idIndex) + ".png";
			mItems.add(item);
		}
		cursor.close();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids since the list does not change after construction.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new GridView.LayoutParams(mCellSize, mCellSize));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			imageView = (ImageView) convertView;
		}
		MediaItem item = mItems.get(position);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = GRID_SAMPLE_SIZE;
		boolean isVideo = item.type == 2;
		// Images pass no marker and an empty thumbnail path; a recycled cell gets a new task for
		// its new position.
		new BitmapWorkerTask(imageView, isVideo ? mPlayMarker : null, item.type, item.path,
				isVideo ? item.thumbnail : "", options).execute();
		return imageView;
	}
}
