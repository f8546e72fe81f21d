/*
 * Shows a grid of media and returns the tapped item to the caller in the "result" extra. The
 * "type" extra chooses photos, videos or both for the adapter. A tap builds the result string from
 * the item and finishes the activity.
 */
package cn.com.zalmevik.iQoKit.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.com.zalmevik.iQoKit.R;

public class PhotoPickerActivity extends Activity {
	
	private static final String TAG = "iQoKit_PhotoPickerActivity";
	
	private GridView gridview;
	/**
	 * 1 means photos, 2 videos and 3 both; an unknown "type" string leaves it at 1.
	 */
	private int nType = 1;

	private void finishWithResult(String fileStr) {
		Bundle conData = new Bundle();
		conData.putString("result", fileStr);
		Intent intent = new Intent();
		intent.putExtras(conData);
		setResult(RESULT_OK, intent);	
		finish();
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iqokit_gridview);
		nType = 1;
		
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null) {
			// A missing "type" extra counts as "photo", giving nType 1.
			String typestr = bundle.getString("type", "photo");
			if(typestr.equals("photo"))
				nType = 1;
			else if(typestr.equals("video"))
				nType = 2;
			else if(typestr.equals("photoAndVideo"))
				nType = 3;
		}
		
        gridview = (GridView) findViewById(R.id.iqokit_gridview);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	MediaItem item = (MediaItem) gridview.getItemAtPosition(position);
            	String result = item.path;
            	// Photos return the bare path; for a video with thumbnail t and path p the result
            	// is "v,t,p".
            	if(item.type == 1)
            		result = item.path;
            	else if(item.type == 2)
            		result = "v,"+ item.thumbnail + "," + item.path;
            	finishWithResult(result);
            }
        });
        gridview.setAdapter(new ImageAdapter(this, nType));
        
    }
}
