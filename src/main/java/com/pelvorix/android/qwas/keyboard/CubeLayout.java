/*
 * Builds a two-row keyboard of CubeView cubes in a left and a right column, and keeps handles to
 * the enter, shift and clipboard cubes so their look can change later. Every constructor ends in
 * the three-argument one, which adds background panels through buildKeyboardLayout. The listener
 * constructor then runs loadLayout, which creates a cube for each cube tag and fills it from the
 * key tags that follow. resetCubes, setShiftState and onSizeChanged walk the cubes list, while
 * setActionLabel, setShiftState and setClipboardState act on the handles recorded by assignKey.
 */
package com.pelvorix.android.qwas.keyboard;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelvorix.android.qwas.R;
import com.pelvorix.android.qwas.CubeView;
import com.pelvorix.android.qwas.CubeListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CubeLayout extends RelativeLayout {
	/**
	 * The listener constructor sets this before loadLayout so each parsed cube receives it;
	 * onSizeChanged calls it without a null check once any cube exists.
	 */
	protected CubeListener cubeListener;
	
	protected CubeView enterKey;
	private CubeView shiftKey;
	private CubeView clipboardKey;
	
	/**
	 * Holds cubes in creation order; loadLayout uses its size to place each new cube, and
	 * getCubeHeight and getCubeWidth read element 0.
	 */
	protected List<CubeView> cubes = new ArrayList<CubeView>();
	
	public boolean capsEnabled = false;
	
	private String locale;
	public CubeLayout linkedView;

	public boolean singleUse = false;

	public CubeLayout(Context context) {
		this(context, null);
	}
	
	public CubeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public CubeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Keeps onDraw running and lets cubes draw outside their own bounds.
		setWillNotDraw(false);
		setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setClipChildren(false);
		// Runs during construction, so a subclass override runs before the subclass's own fields
		// are assigned; the panels it adds come first in child order and are drawn beneath views
		// added later.
		buildKeyboardLayout();
	}
	
	public CubeLayout(Context context, CubeListener listener, int layoutId) {
		this(context);

		this.cubeListener = listener;
		// Parse errors are only printed, which leaves whatever cubes were added before the error.
		try {
			loadLayout(layoutId);
		} catch(XmlPullParserException e) {
			e.printStackTrace();
		} catch(IOException e) {
			e.printStackTrace();
		}
	}
	
	protected void buildKeyboardLayout() {
		// In landscape there are two panels, each half the shorter screen side minus the flange,
		// pinned to opposite edges; on a 1080 by 1920 display that is 540 px less the flange. In
		// portrait there is one full-width panel, pushed down by the flange and shortened by the
		// same amount.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			final WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			int width = Math.min(wm.getDefaultDisplay().getHeight(), wm.getDefaultDisplay().getWidth()) / 2;
			{
				FrameLayout cubeContainer = new FrameLayout(getContext());
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width - getResources().getDimensionPixelSize(R.dimen.topstripe_flange), getResources().getDimensionPixelSize(R.dimen.key_height) * 2);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				cubeContainer.setLayoutParams(params);
				cubeContainer.setBackgroundColor(getResources().getColor(R.color.keys_background));
				addView(cubeContainer);
			}

			{
				FrameLayout cubeContainer = new FrameLayout(getContext());
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width - getResources().getDimensionPixelSize(R.dimen.topstripe_flange), getResources().getDimensionPixelSize(R.dimen.key_height) * 2);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				cubeContainer.setLayoutParams(params);
				cubeContainer.setBackgroundColor(getResources().getColor(R.color.keys_background));
				addView(cubeContainer);
			}
		} else {
			FrameLayout cubeContainer = new FrameLayout(getContext());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.key_height) * 2 - getResources().getDimensionPixelSize(R.dimen.topstripe_flange));
			params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.topstripe_flange), 0, 0);
			cubeContainer.setLayoutParams(params);
			cubeContainer.setBackgroundColor(getResources().getColor(R.color.keys_background));
			addView(cubeContainer);
		}
	}
	
	protected void loadLayout(final int keyboardId) throws IOException, XmlPullParserException {
	
		XmlResourceParser parser;
		
		final WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		// Each column is half the shorter screen side, so in portrait the two columns fill the
		// width and in landscape they sit at the edges with a gap between them.
		int width = Math.min(wm.getDefaultDisplay().getHeight(), wm.getDefaultDisplay().getWidth()) / 2;
		
		//Initialize layout
		//--------------------------------------------------------------------
		//Initialize left column
		LinearLayout leftCubeColumn;
		{
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			leftCubeColumn = new LinearLayout(getContext());
			leftCubeColumn.setLayoutParams(params);
			leftCubeColumn.setOrientation(LinearLayout.VERTICAL);
			leftCubeColumn.setBaselineAligned(false);
			addView(leftCubeColumn);
		}
		
		//Initialize right column
		LinearLayout rightCubeColumn;
		{
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rightCubeColumn = new LinearLayout(getContext());
			rightCubeColumn.setLayoutParams(params);
			rightCubeColumn.setOrientation(LinearLayout.VERTICAL);
			rightCubeColumn.setBaselineAligned(false);
			addView(rightCubeColumn);
		}
		
		//Create rows for cube columns
		{
			LinearLayout.LayoutParams cubeRowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.key_height));
			// Rows 0 and 1 go to the left column and rows 2 and 3 to the right, so getChildAt(0)
			// and getChildAt(1) pick a column's top and bottom row.
			for(int rowIndex = 0; rowIndex < 4; rowIndex++) {
				LinearLayout cubeRow = new LinearLayout(getContext());
				cubeRow.setLayoutParams(cubeRowParams);
				cubeRow.setBaselineAligned(false);
				cubeRow.setGravity(Gravity.CENTER_VERTICAL);
				if(rowIndex < 2) {
					leftCubeColumn.addView(cubeRow);
				} else {
					rightCubeColumn.addView(cubeRow);
				}
			}
		}
				
		//Create cubes
		//--------------------------------------------------------------------
		CubeView currentCube = null;
		// A zero width with weight 1 splits a row equally among its cubes; every cube gets this
		// same params object.
		LinearLayout.LayoutParams cubeParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		
		int cubeMargin = getResources().getDimensionPixelSize(R.dimen.cube_margin);
		cubeParams.setMargins(cubeMargin, cubeMargin, cubeMargin, cubeMargin);
		
		parser = getResources().getXml(keyboardId);
	    int eventType = parser.getEventType();
		// Events come in document order, so a key tag belongs to the last cube tag before it; the
		// currentCube check skips key tags that come before the first cube.
		while (eventType != XmlPullParser.END_DOCUMENT){
			if(eventType == XmlPullParser.START_TAG) {
				if(parser.getName().equalsIgnoreCase("cube")) {

					//Initialize cube
					currentCube = new CubeView(getContext());
					currentCube.setLayoutParams(cubeParams);
					currentCube.setCubeListener(cubeListener);
					
					String buffer;
					
					buffer = parser.getAttributeValue(null, "bg_color");
					if(buffer != null) {
						currentCube.setBackgroundColorName(buffer);
					}
					buffer = parser.getAttributeValue(null, "color");
					if(buffer != null) {
						currentCube.setColorName(buffer);
					}
					buffer = parser.getAttributeValue(null, "center_color");
					if(buffer != null) {
						currentCube.setCenterColorName(buffer);
					}
					
					// Placement uses the count that includes this cube: 1 to 3 go to the left top
					// row, 4 to 6 to the right top row, 7 to 9 to the left bottom row, and 10
					// onward to the right bottom row. The fifth cube, for example, is the middle
					// of the right top row.
					cubes.add(currentCube);
					
					//Add cube to layout
					if(cubes.size() < 4) {
						((ViewGroup)leftCubeColumn.getChildAt(0)).addView(currentCube);
					} else if(cubes.size() < 7) {
						((ViewGroup)rightCubeColumn.getChildAt(0)).addView(currentCube);
					} else if(cubes.size() < 10) {
						((ViewGroup)leftCubeColumn.getChildAt(1)).addView(currentCube);
					} else {
						((ViewGroup)rightCubeColumn.getChildAt(1)).addView(currentCube);
					}
				} else if(parser.getName().equalsIgnoreCase("key") && currentCube != null) {
					String label = parser.getAttributeValue(null, "label");
					// A missing code reads as 0, which selects the one-argument addKey and matches
					// no case in assignKey.
					int code = parser.getAttributeIntValue(null, "code", 0);
					String icon = parser.getAttributeValue(null, "icon");
					
					if(label != null) {
						// A label longer than one character becomes text; a single character
						// becomes a key, and the code is passed only when it is nonzero. An icon
						// is used only when there is no label.
						if(label.length() > 1) {
							currentCube.addText(label, code);
						} else {
							if(code != 0) {
								currentCube.addKey(label.charAt(0), code);
							} else {
								currentCube.addKey(label.charAt(0));
							}
						}
					} else if(icon != null) {
						currentCube.addIcon(icon, code);
					}
					
					// Runs for every key tag, even one with no label or icon, so a bare key with a
					// special code still becomes a handle.
					assignKey(currentCube, code);
				}
			}
			eventType = parser.next();
		 }
		parser.close();
		
	}
	
	/**
	 * The mask keeps the no-enter-action flag, so DONE combined with IME_FLAG_NO_ENTER_ACTION
	 * matches no action case and falls to the return icon, while plain DONE shows the done label.
	 * Without a recorded enter cube the method does nothing.
	 */
	public void setActionLabel(Resources res, int actionId) {
		if(enterKey != null) {
			switch((EditorInfo.IME_FLAG_NO_ENTER_ACTION | EditorInfo.IME_MASK_ACTION) & actionId) {
				case EditorInfo.IME_ACTION_NEXT:
					enterKey.setCenterText((String)res.getText(R.string.label_next_key));
					break;
				case EditorInfo.IME_ACTION_DONE:
					enterKey.setCenterText((String)res.getText(R.string.label_done_key));
					break;
				case EditorInfo.IME_ACTION_GO:
					enterKey.setCenterText((String)res.getText((R.string.label_go_key)));
					break;
				case EditorInfo.IME_ACTION_SEND:
					enterKey.setCenterText((String)res.getText(R.string.label_send_key));
					break;
				case EditorInfo.IME_ACTION_SEARCH:
					enterKey.setIcon(0, "sym_keyboard_search");
					break;
				case EditorInfo.IME_ACTION_PREVIOUS:
				case EditorInfo.IME_ACTION_UNSPECIFIED:
				case EditorInfo.IME_ACTION_NONE:
				default:
					enterKey.setIcon(0, "sym_keyboard_return");
			}
		}
	}
	
	//Assigns key as having a special purpose, by keycode, for the purposes of both settings keyboard layout
	//and statefully modifying it.
	protected void assignKey(CubeView key, int code) {
		// Code 10 marks enter, KEYCODE_SHIFT marks shift and -101 marks clipboard; a later key
		// with the same code replaces the earlier handle, and any other code is ignored.
		switch(code) {
		case 10:
			this.enterKey = key;
			break;
		case Keyboard.KEYCODE_SHIFT:
			this.shiftKey = key;
			break;
		case -101:
			this.clipboardKey = key;
			break;
		}
	}
	
	public void resetCubes() {
		for(CubeView cube : cubes) {
			cube.reset();
		}
	}
	
	/**
	 * Both sizes come from the first cube, so at least one cube must exist or the list throws
	 * IndexOutOfBoundsException; before layout both values are 0.
	 */
	public int getCubeHeight() {
		return cubes.get(0).getHeight();
	}
	
	public int getCubeWidth() {
		return cubes.get(0).getWidth();
	}
	
	public String getLocale() {
		return locale;
	}
	
	public int getRowCount() {
		return 2;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Makes one listener call per cube with that cube's measured size; when there are no
		// cubes, the listener is not called.
		for(CubeView cube : cubes) {
			cubeListener.onPosition(cube.getMeasuredWidth(), cube.getMeasuredHeight());
		}
	}
	
	public void setClipboardState(boolean active) {
		if(clipboardKey != null) clipboardKey.setCenterColorName(active ? "key_clipboard_active" : "key_clipboard_disactive");
	}
	
	protected void setCubeListener(CubeListener listener) {
		this.cubeListener = listener;
	}
	
	public void setLocale(String locale) {
		this.locale = locale;
	}
	
	//Sets the shift state of the keyboard
	//--------------------------------------------------------------------
	//0 is shift off
	//1 is shift on, shown with a blinking shift icon
	//2 is shift locked on
	public void setShiftState(int value) {
		// The case change happens only when capsEnabled is set; values 1 and 2 both give upper
		// case.
		if(capsEnabled) {
			for(CubeView cube : cubes) {
				if(value > 0) {
					cube.setUpperCase();
				} else {
					cube.setLowerCase();
				}
			}
		}
		if(shiftKey != null) {
			// A value other than 0, 1 or 2 leaves the shift icon unchanged.
			switch(value) {
				case 0:
					shiftKey.setIcon(0, "key_shift");
					break;
				case 1:
					shiftKey.setIcon(0, "key_shift_blink");
					break;
				case 2:
					shiftKey.setIcon(0, "key_shift_on");
					break;
			}
		}
		// postInvalidate queues the redraw for a later pass of the UI event loop instead of
		// drawing at once.
		postInvalidate();
	}
}
