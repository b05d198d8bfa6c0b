package com.talbenia.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

public class PDFReader extends LayoutAd {
	
	// X----------------------------------------------------------------------------X
	//    C L A S S     C O N S T R U C T O R
	// X----------------------------------------------------------------------------X
	
	@SuppressWarnings("UnusedDeclaration") public PDFReader(Context context) { super(context); }
	@SuppressWarnings("UnusedDeclaration") public PDFReader(Context context, @Nullable AttributeSet attrs) { super(context, attrs); }
	@SuppressWarnings("UnusedDeclaration") public PDFReader(Context context, int defStyleAttr) { super(context, defStyleAttr); }
	
	// X----------------------------------------------------------------------------X
	//    O V E R R I D E     K E Y W O R D     S E C T I O N
	// X----------------------------------------------------------------------------X
	
	@Override protected void init(AttributeSet attrs, int defStyleAttr) {
		super.init(attrs, defStyleAttr);
	}
	
	@Override protected void populate() {
		super.setHost(new char[]{}, 4);
		super.populate();
	}
}
