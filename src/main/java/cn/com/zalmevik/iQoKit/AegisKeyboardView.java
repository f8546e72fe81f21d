/*
 * Builds an on-screen text-entry bar that overlays the activity's relative layout and passes typed
 * text to the GL view. The layout is inflated once in the constructor and reused. openKeyboard
 * attaches it, sets up the edit text, the optional image button and the done button from its
 * arguments, and shows the soft keyboard. closeKeyboard hides the soft keyboard, detaches the
 * layout and drops the text watcher. Text reaches the GL view through ForwardKeyboardText on every
 * edit (final flag false), on an editor action or a done click (final flag true), and on an
 * image-button click (tag "R1", final flag false).
 */
package cn.com.zalmevik.iQoKit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

public class AegisKeyboardView implements View.OnClickListener {
	private static final String TAG = "iQoKit_AegisKeyboardView";
    
    /**
     * Inflated without a parent so it can be added to and removed from the activity's layout on
     * each open and close.
     */
    RelativeLayout keyboardLayout;
    /**
     * Widths read once from the inflated layout params; openKeyboard collapses a hidden button to
     * width 0, and these values restore it.
     */
    int nR1ImageBtnOriWidth = 0;
    int nDoneButtonOriWidth = 0;
    
    private iQoResidentActivity mActivity;
    private EditText edittext;
    private TextWatcher mTextWatcher;
    /**
     * True from openKeyboard until closeKeyboard; callers read it through isKeyboardShowing.
     */
    private boolean bKeyboardShowing;
    
    public AegisKeyboardView (iQoResidentActivity activity)
   	{
       	mActivity = activity;   
       	
       	LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Views are found here, before the layout is attached; the other methods look them up
		// through the activity, which finds them only while the layout is attached.
		keyboardLayout = (RelativeLayout)inflater.inflate(R.layout.iqokit_keyboard, null);
		
		// Save imageButton width
		ImageButton R1ImgButton = (ImageButton)keyboardLayout.findViewById(R.id.iqokit_R1_button);
		if (R1ImgButton != null) {
			ViewGroup.LayoutParams params = R1ImgButton.getLayoutParams();
			nR1ImageBtnOriWidth = params.width;
		}
		
		// Save done button width		
		Button doneButton = (Button)keyboardLayout.findViewById(R.id.iqokit_done_button);
		if (doneButton != null) {
			ViewGroup.LayoutParams params = doneButton.getLayoutParams();
			nDoneButtonOriWidth = params.width;
		}
		
		bKeyboardShowing = false;
		edittext = null;
		mTextWatcher = null;
   	}
    
	/**
	 * Matches the clicked view against the done button and the image button by id. Done sends the
	 * current text as final with an empty tag. The image button sends it as non-final with tag
	 * "R1". Both then close the keyboard; a view matching neither id falls through both branches.
	 */
	@Override
	public void onClick (View v)
	{
		Button doneButton = (Button)mActivity.findViewById(R.id.iqokit_done_button);
		if (doneButton != null && doneButton.getId() == v.getId())
		{
		    EditText edittext = (EditText)mActivity.findViewById(R.id.iqokit_edittext);
		    if (edittext != null) {
		        mActivity.getAegisGLView().ForwardKeyboardText(edittext.getText().toString(), "", true);
		    }
			closeKeyboard();
		}
		else
		{
			ImageButton R1ImgButton = (ImageButton)mActivity.findViewById(R.id.iqokit_R1_button);
			if (R1ImgButton != null && R1ImgButton.getId() == v.getId()) {
			    EditText edittext = (EditText)mActivity.findViewById(R.id.iqokit_edittext);
                if (edittext != null) {
                    mActivity.getAegisGLView().ForwardKeyboardText(edittext.getText().toString(), "R1", false);
                }
				closeKeyboard();
			}
		}
	}
	
    /**
     * multiLine and password are integer flags: any multiLine above 0 means multi-line, and only a
     * password value of exactly 1 masks the text. Example: multiLine 2 and password 2 give a
     * three-line field with visible text. The string arguments are read with equals, length or
     * startsWith, so none may be null.
     */
    public void openKeyboard (String hintText, String defaultText, 
            String R1ImageNetPath, String R1ImageCachePath, String enterKeyType, int multiLine, int password) {
    	boolean bMultiLine = false;
    	
    	if (multiLine > 0)
    		bMultiLine = true;
    	
        if (keyboardLayout != null) {
            // Detach first, because Android throws IllegalStateException when adding a view that
            // still has a parent.
            ViewGroup parent = (ViewGroup) keyboardLayout.getParent();
            if (parent != null)
                parent.removeView(keyboardLayout);
            mActivity.getRelativeLayout().addView(keyboardLayout);
            
            // EditText
            edittext = (EditText)mActivity.findViewById(R.id.iqokit_edittext);
            if (edittext != null) {
            	// Single-line fields get the IME action mapped from enterKeyType and no
            	// full-screen extract editor. Multi-line fields wrap up to three visible lines and
            	// keep their existing IME options.
            	if (false == bMultiLine) {
                	edittext.setSingleLine(true);
                	edittext.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | getImeOption(enterKeyType));
            	}
            	else {
                	edittext.setSingleLine(false);
                	edittext.setMaxLines(3); 
            	}

                edittext.setText(defaultText);
                edittext.setHint(hintText);
                
                if(1 == password){
                	edittext.setTransformationMethod(new PasswordTransformationMethod());
                }else{
                	edittext.setTransformationMethod(null);
                }
                
            	// Puts the cursor after the default text.
            	edittext.setSelection(edittext.getText().length()); 

            	// The watcher is added only when none is registered; closeKeyboard removes it and
            	// nulls the field, so each open after a close adds exactly one. On such an open,
            	// setText above runs before the watcher exists, so the default text is not
            	// forwarded as an edit.
            	if (null == mTextWatcher) {
            		mTextWatcher = new TextWatcher() {
					    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					    }
					 
					    public void onTextChanged(CharSequence s, int start, int before, int count) {
					    }
					 
					    // Each change forwards the whole current text, not just the changed part.
					    public void afterTextChanged(Editable s) {
					        if (edittext != null) {
					            mActivity.getAegisGLView().ForwardKeyboardText(edittext.getText().toString(), "", false);
							}
					    }
					 };
					 edittext.addTextChangedListener(mTextWatcher);
            	}

            	final boolean finalMultiLine = bMultiLine;
 				// Replaces the editor-action listener on every open.
 				edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			       public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					    AegisLog.d(TAG, "hahaha");
					    boolean handled = false;
			            // In multi-line mode, an action that came with a key event is left
			            // unhandled and returns false, so the field keeps the key. An action with
			            // a null event, and every single-line action, forwards the text as final
			            // and closes through the activity.
			            if (finalMultiLine && event != null) {
			            	// Multi-line input keeps key events for itself
			            }
			            else {
					        mActivity.getAegisGLView().ForwardKeyboardText(edittext.getText().toString(), "", true);
					   	 	mActivity.closeKeyboard();
					   	 	handled = true;
			            }
			
					    return handled;
					}
				});

                edittext.requestFocus();
                InputMethodManager inputManager = (InputMethodManager)mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(edittext, 0);
            }
            
            // Image button
            ImageButton R1ImgButton = (ImageButton)mActivity.findViewById(R.id.iqokit_R1_button);
            if (R1ImgButton != null) {
            	// Image source order: a cached file that decodes, else a URL starting with "http"
            	// (https passes too) downloaded in the background with the button hidden until it
            	// arrives, else the button is collapsed to width 0, hidden and made unclickable.
            	boolean bImgSet = false;
           		if (R1ImageCachePath.length() > 0) {
           			Bitmap bm = BitmapFactory.decodeFile(R1ImageCachePath);
           			if (bm != null) {
           				R1ImgButton.setImageBitmap(bm);
           				R1ImgButton.setVisibility(View.VISIBLE);
           				R1ImgButton.setOnClickListener(this);
           				bImgSet = true;
					}
           		}
           		if (!bImgSet && R1ImageNetPath.length() > 0 && R1ImageNetPath.startsWith("http")) {
            		new DownloadImageTask(R1ImgButton).execute(R1ImageNetPath);
            		R1ImgButton.setVisibility(View.INVISIBLE);
   					R1ImgButton.setOnClickListener(this);
           			bImgSet = true;
           		}
           		AegisLog.d(TAG, "nR1ImageBtnOriWidth :" + nR1ImageBtnOriWidth);
           		if (!bImgSet) {
           			ViewGroup.LayoutParams params = R1ImgButton.getLayoutParams();
           			params.width = 0;
           			R1ImgButton.setLayoutParams(params);
           			R1ImgButton.setVisibility(View.INVISIBLE);
           			R1ImgButton.setOnClickListener(null);
            	}
            	else {
           			// Restores the width saved at inflation, undoing any collapse from an earlier
           			// open.
           			ViewGroup.LayoutParams params = R1ImgButton.getLayoutParams();
           			params.width = nR1ImageBtnOriWidth;
           			R1ImgButton.setLayoutParams(params);
            	}
            }
            
            Button doneButton = (Button)mActivity.findViewById(R.id.iqokit_done_button);
            
           	if (doneButton != null) {
           		// Set done button.
           		if (bMultiLine) {
        			ViewGroup.LayoutParams params = doneButton.getLayoutParams();
        			params.width = nDoneButtonOriWidth;
        			doneButton.setLayoutParams(params);
            		doneButton.setVisibility(View.VISIBLE);
           		}
           		else {
        			ViewGroup.LayoutParams params = doneButton.getLayoutParams();
        			params.width = 0;
        			doneButton.setLayoutParams(params);
            		doneButton.setVisibility(View.INVISIBLE);
           		}
           		
            	doneButton.setOnClickListener(this);
            	doneButton.setText(getEnterKeyLabel(enterKeyType, bMultiLine));
            }
           	
            ImageView bgImgView = (ImageView)mActivity.findViewById(R.id.iqokit_background_image);
            if (bgImgView != null) {
            	bgImgView.setOnClickListener(this);
            }
            
            bKeyboardShowing = true;
        }
    }
    
    /**
     * Hides the soft keyboard using the window token of the currently focused view, clears the
     * done listener, detaches the layout and removes the watcher from the edit text that
     * openKeyboard found. It depends on openKeyboard having run, since edittext and the focused
     * view come from there.
     */
    public void closeKeyboard () {
        if (keyboardLayout != null) {
            InputMethodManager inputManager = (InputMethodManager)mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), 0);        
            
            // Done button
            Button doneButton = (Button)mActivity.findViewById(R.id.iqokit_done_button);
            if (doneButton != null) {
            	doneButton.setOnClickListener(null);
            }
            
            // Remove keyboard layout from relative layout
            mActivity.getRelativeLayout().removeView(keyboardLayout);
            bKeyboardShowing = false;
            
            // Resetting mTextWatcher makes the next openKeyboard create and attach a fresh
            // watcher.
            edittext.removeTextChangedListener(mTextWatcher);
            mTextWatcher = null;
        }
    }    

    public boolean isKeyboardShowing () {
    	return bKeyboardShowing;
    }
    
    /**
     * Maps enterKeyType to a localized label. "go", "done", "next", "search" and "send" each get
     * their own string. Any other value, including an empty one, gets the done label in multi-line
     * mode and the return label otherwise. Example: "enter" on a single-line field gives the
     * return label. Matching is case-sensitive.
     */
    private String getEnterKeyLabel (String enterKeyType, boolean bMultiLine) {
       	String contGO = mActivity.getResources().getString(R.string.iqokit_keyboard_go);
      	String contDONE = mActivity.getResources().getString(R.string.iqokit_keyboard_done);       	
      	String contNEXT = mActivity.getResources().getString(R.string.iqokit_keyboard_next);       	
      	String contSEARCH = mActivity.getResources().getString(R.string.iqokit_keyboard_search);     
      	String contSEND = mActivity.getResources().getString(R.string.iqokit_keyboard_send);       	
      	String contRETURN = mActivity.getResources().getString(R.string.iqokit_keyboard_return);       	

      	String enterKeyLabel = "";
    	
        if (enterKeyType.equals("go")) {
            enterKeyLabel = contGO;
        } 
        else if (enterKeyType.equals("done")) {
            enterKeyLabel = contDONE;
        } 
        else if (enterKeyType.equals("next")) {
            enterKeyLabel = contNEXT;
        } 
        else if (enterKeyType.equals("search")) {
            enterKeyLabel = contSEARCH;
        } 
        else if (enterKeyType.equals("send")) {
            enterKeyLabel = contSEND;
        } 
        else {
        	if (bMultiLine) {
        		enterKeyLabel = contDONE;
        	}
        	else {
        		enterKeyLabel = contRETURN;
        	}
        }
 
        return enterKeyLabel;
    }
    
    /**
     * Maps the same five case-sensitive types to IME action constants; any other value, such as
     * "Go" or "", keeps IME_ACTION_DONE.
     */
    private int getImeOption (String enterKeyType) {
        int imeOption = EditorInfo.IME_ACTION_DONE;
      	
        if (enterKeyType.equals("go")) {
            imeOption = EditorInfo.IME_ACTION_GO;
        } 
        else if (enterKeyType.equals("done")) {
            imeOption = EditorInfo.IME_ACTION_DONE;
        } 
        else if (enterKeyType.equals("next")) {
            imeOption = EditorInfo.IME_ACTION_NEXT;
        } 
        else if (enterKeyType.equals("search")) {
            imeOption = EditorInfo.IME_ACTION_SEARCH;
        } 
        else if (enterKeyType.equals("send")) {
            imeOption = EditorInfo.IME_ACTION_SEND;
        }
 
        return imeOption;        		
    }
    
	/**
	 * Fetches the image off the UI thread in doInBackground, then sets it and shows the button on
	 * the UI thread in onPostExecute.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageButton imageButton;

		public DownloadImageTask(ImageButton imageButton) {
		    this.imageButton = imageButton;
		    // Clears the old image at once, so the previous bitmap does not stay on the button
		    // while the download runs.
		    this.imageButton.setImageBitmap(null);
		}

		protected Bitmap doInBackground(String... urls) {
		    String urldisplay = urls[0];
		    Bitmap icon = null;
		    // try-with-resources closes the stream. Any exception is logged and null is returned,
		    // which onPostExecute still sets before making the button visible.
		    try (InputStream in = new URL(urldisplay).openStream()) {
		        icon = BitmapFactory.decodeStream(in);
		    } catch (Exception e) {
		        AegisLog.d("Error", e.getMessage());
		        e.printStackTrace();
		    }
		    return icon;
		}

		protected void onPostExecute(Bitmap result) {
		    imageButton.setImageBitmap(result);
		    imageButton.setVisibility(View.VISIBLE);
		}
	}
}
