/*
 * Shows the about screen: it hides the top confirm button, sets the title, prints the app version
 * and, when a city ID is known, the stored location fields. Only the back button is handled, and
 * the background task is empty.
 */
package com.evrorix.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evrorix.unit.CommonUnit;
import com.evrorix.unit.MyApplication;

public class AboutAppActivity extends BaseActivity {

	private Button sureBtn;
	private TextView titleTxt,version;
    private TextView cityInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_app_layout);
		setView();
	}
	
	
	
	private void setView(){
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt= (TextView)findViewById(R.id.top_layout_title);
		sureBtn.setVisibility(View.GONE);
		titleTxt.setText(R.string.about_app);
		version=(TextView)findViewById(R.id.version_number);
		version.setText(CommonUnit.getCurrentVersion(this)+"版");

        cityInfo=(TextView)findViewById(R.id.cityInfo);
        // The location block is built only when cityID is positive; otherwise cityInfo keeps
        // whatever its layout gives it.
        if(MyApplication.cityID>0){
            String info=String.format("\t\t经度：%s\n",MyApplication.lng);
            info+=String.format("\t\t纬度：%s\n",MyApplication.lat);
            info+=String.format("\t\t省市区：%s%s%s%s\n",MyApplication.province,MyApplication.city,MyApplication.district,MyApplication.street);
            // cityID and address are joined with no separator, so cityID 310 and address "X" print
            // as "310X".
            info+=String.format("\t\t地址：%s%s",MyApplication.cityID,MyApplication.address);
            cityInfo.setText(info);
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.top_layout_back:
			finish();
			break;
	    }
	}

	/**
	 * Empty because this screen never calls loadData, so no background thread ever runs it.
	 */
	@Override
	public void run() {
		
	}
}
