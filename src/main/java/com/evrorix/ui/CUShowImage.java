/*
 * Shows a single image given as a drawable resource id in the "drawable" intent extra; a missing,
 * zero or negative id leaves the view without an image.
 */
package com.evrorix.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.evrorix.ui.R;

public class CUShowImage extends BaseActivity{
	private ImageView imgobj;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_showimage_layout);
		setView();
		initData();
	}
	private void setView() {
		imgobj=((ImageView) findViewById(R.id.imgobj));
	}
	private void initData() {
		int drawable=getIntent().getIntExtra("drawable",0);
		if(drawable>0){
			imgobj.setImageResource(drawable);
		}
	}
	@Override
	public void run() {
		
	}
	@Override
	public void onClick(View v) {
		
	}
	
}
