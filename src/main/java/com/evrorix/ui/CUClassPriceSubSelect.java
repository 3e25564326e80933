/*
 * Lists the priced sub-items of one category chosen by the caller and shows an item's details in a
 * dialog when the user taps it. The caller supplies the cid and title extras. onCreate calls
 * setView, which closes the screen at once when cid is missing or not positive, and otherwise
 * titles the header and builds the rows through GenerageView. Each row pairs the item name, with
 * its standard in parentheses when present, against its price and unit.
 */
package com.evrorix.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.evrorix.bean.ClassPriceModel;
import com.evrorix.bean.DataInfo;
import com.evrorix.db.DBOperation;
import com.evrorix.imp.OnMyClickListener;
import com.evrorix.unit.FloatUnit;
import com.evrorix.unit.StringUnit;
import com.evrorix.widget.MyDialogAlert;

import java.util.ArrayList;

public class CUClassPriceSubSelect extends BaseActivity{
	
	private static final int GetInfo = 0;
	
	private ImageButton backBtn;
	private Button sureBtn;
	private TextView titleTxt;
	
	private LinearLayout contentbox;
	
	private DataInfo data = new DataInfo();
	private int currType = GetInfo;
	private int cid = 0;
	private int isResult = 0;
	private String pid="";
	private String className="";
	private int childHeight = 50;
	private int childWidth=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_classprice_select_layout);
		setView();
	}
	
	private void setView() {
		
		backBtn = (ImageButton)findViewById(R.id.top_layout_back);
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		// When the extra is absent, the default 0 is kept, so the check below rejects it.
		cid = getIntent().getIntExtra("cid", cid);
		if (cid <= 0) finish();
		else {
			className = getIntent().getStringExtra("title");
			titleTxt.setText(className);
			contentbox = (LinearLayout) findViewById(R.id.contentbox);
			GenerageView();
		}
	}
	
	private void GenerageView(){
		// All rows are removed before rebuilding so repeated calls do not duplicate them; an empty
		// child list leaves the box empty.
		contentbox.removeViews(0, contentbox.getChildCount());
		// This uses the same query arguments as the parent screen's child lookup, so the rows
		// match the category that was tapped there.
		ArrayList<ClassPriceModel> childlist = DBOperation.getClassPrice(this, cid, -1);
		if(!(childlist.size()>0)) return;
		for(int j=0;j<childlist.size();j++){
			// The model is final so the click listener below can capture it.
			final ClassPriceModel model = childlist.get(j);
			String standard = model.getStandard();
			LinearLayout layout = new LinearLayout(this);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layout.setPadding(10, 10, 10, 10);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			params.gravity=Gravity.CENTER_VERTICAL;
			layout.setLayoutParams(params);
			
			TextView txtlayout = new TextView(this);
			txtlayout.setPadding(0,0,0,0);
			txtlayout.setTextColor(getResources().getColor(R.color.green));
			// A weight of 1 gives the name the leftover width, which pushes the price text to the
			// right edge of the row.
			LinearLayout.LayoutParams txtparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
			txtparams.gravity=Gravity.CENTER_VERTICAL;
			txtlayout.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
			txtlayout.setLayoutParams(txtparams);
			// For example, name "Y" with standard "X" shows as "Y(X)", and an empty or null
			// standard shows just "Y".
			if(StringUnit.isNullOrEmpty(standard)){
			txtlayout.setText(model.getName());
			}else{
				txtlayout.setText(model.getName()+"("+standard+")");
			}
			txtlayout.setTextSize(16);
			layout.addView(txtlayout);
			
			TextView pricelayout = new TextView(this);
			pricelayout.setTextColor(getResources().getColor(R.color.red_make));
			LinearLayout.LayoutParams priceparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			priceparams.gravity=Gravity.CENTER_VERTICAL;
			pricelayout.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
			pricelayout.setLayoutParams(priceparams);
			pricelayout.setTextSize(14);
			// The price is formatted by FloatUnit and the unit text is appended directly, with no
			// separator.
			pricelayout.setText(FloatUnit.toString(model.getSendPrice())+model.getUnit());
			layout.addView(pricelayout);
			layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The five placeholders are filled in this order: standard, name, unit,
					// formatted price and warranty.
					String  info = String.format("%s%s每%s价格%s保修期%s", model.getStandard(),model.getName(),model.getUnit(),FloatUnit.toString(model.getSendPrice()),model.getWarranty());
					
					MyDialogAlert dialog = new MyDialogAlert(
							CUClassPriceSubSelect.this, "详细信息：",info,
							new OnMyClickListener() {
								@Override
								public Boolean onMyClick(String text) {
									// The dialog's listener returns true whatever text it
									// receives.
									return true;
								}
							});
					dialog.show();
				}
			});
			
			contentbox.addView(layout);
			
			View line = new View(this);
			LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,1);
			par.setMargins(5, 0, 5, 0);
			line.setBackgroundColor(getResources().getColor(R.color.e2));
			line.setLayoutParams(par);
			contentbox.addView(line);
		}
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()){
		case R.id.top_layout_back :
			// isResult is 0, the value of Activity.RESULT_CANCELED, so the category screen does
			// not finish on this return.
			setResult(isResult);
			finish();
			break;
		}
		
	}

	@Override
	public void run() {
	}
}
