package com.talbenia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

public abstract class Layout extends RelativeLayout {
	
	// X----------------------------------------------------------------------------X
	//    C L A S S     C O N S T R U C T O R
	// X----------------------------------------------------------------------------X
	
	@SuppressWarnings("UnusedDeclaration") public Layout(Context context) {
		super(context);
		init(null, 0);
	}
	
	@SuppressWarnings("UnusedDeclaration") public Layout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}
	
	@SuppressWarnings("UnusedDeclaration") public Layout(Context context, int defStyleAttr) {
		super(context);
		init(null, defStyleAttr);
	}
	
	// X----------------------------------------------------------------------------X
	//    O V E R R I D E     K E Y W O R D     S E C T I O N
	// X----------------------------------------------------------------------------X
	
	protected abstract void init(AttributeSet attrs, int defStyleAttr);
	
	@Override protected final void onAttachedToWindow() {
		super.onAttachedToWindow();
		populate();
	}
	
	@Override public final void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if(hasWindowFocus) onWindowGainedFocus();
		else onWindowLostFocus();
	}
	
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		return (keyCode == KeyEvent.KEYCODE_BACK && onBackPressed()) || super.onKeyDown(keyCode, event);
	}
	
	@Override protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		release();
	}
	
	// X----------------------------------------------------------------------------X
	//    V I R T U A L     M E T H O D     S E C T I O N
	// X----------------------------------------------------------------------------X
	
	protected void populate(){}
	protected void onWindowGainedFocus(){}
	protected void onWindowLostFocus(){}
	protected void release(){}
	
	public boolean onBackPressed(){ return false; }
}
