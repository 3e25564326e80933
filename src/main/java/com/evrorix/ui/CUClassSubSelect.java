/*
 * Lists the child categories of one parent category and hands the chosen one back to the caller.
 * setView reads the parent id and title from the launching intent and closes at once when the id
 * is not above 0. It then binds manual entry and calls GenerageView to build one row per child. A
 * row tap or a submitted name sets RESULT_OK with className and pcid and finishes. The row path
 * also reports how many children the chosen entry has.
 */
package com.evrorix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrorix.bean.ClassModel;
import com.evrorix.bean.DataInfo;
import com.evrorix.db.DBOperation;
import com.evrorix.unit.StringUnit;

import java.util.ArrayList;

/**
 * 类别选择
 */
public class CUClassSubSelect extends BaseActivity {

    private LinearLayout contentbox;
    private EditText class_name;
    private Button btn_submit;
    private DataInfo data = new DataInfo();

    private TextView titleTxt;
    private Button sureBtn;
    private ImageButton backBtn;

    private static final int GetInfo = 0;

    private int currType = GetInfo;

    private int cid = 0;

    // 表示界面返回
    private int isResult = 0;

    private String pid = "";
    private String className = "";

    private int childHeight = 50;
    private int childWidth = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.cu_class_select_layout);
        this.setView();

    }

    private void setView() {
        this.backBtn = (ImageButton) findViewById(R.id.top_layout_back);
        this.sureBtn = (Button) findViewById(R.id.top_layout_sure);
        this.titleTxt = (TextView) findViewById(R.id.top_layout_title);

        // A missing cid keeps the default 0, so the screen finishes before touching the list
        // views.
        cid = this.getIntent().getIntExtra("cid", cid);
        if (cid <= 0) {
            this.finish();
            return;
        }

        className = this.getIntent().getStringExtra("title");
        this.titleTxt.setText(className);

        contentbox = (LinearLayout) findViewById(R.id.contentbox);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        class_name = (EditText) findViewById(R.id.class_name);
        // A typed name returns the parent cid as pcid and no subcount, so a caller reading
        // subcount with a default of 0 gets 0.
        btn_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String name = class_name.getText().toString();
                if (StringUnit.isNullOrEmpty(name)) {
                    showText("请输入类别名称！");
                    return;
                }

                isResult = RESULT_OK;
                Intent intent = new Intent();
                intent.putExtra("className", name);
                intent.putExtra("pcid", cid + "");
                CUClassSubSelect.this.setResult(RESULT_OK, intent);
                CUClassSubSelect.this.finish();
            }
        });

        GenerageView();

    }

    /**
     * Rebuilds the list from scratch. Existing rows are removed, then each child of cid gets a
     * green row, 50 scaled by pxFromDp/100 high, plus a 1-pixel divider. Children are listed
     * whether or not they have children of their own.
     */
    private void GenerageView() {
        contentbox.removeViews(0, contentbox.getChildCount());
        ArrayList<ClassModel> childlist = DBOperation.getClass(this, cid, -1);
        if (childlist.size() > 0) {
            for (int j = 0; j < childlist.size(); j++) {
                ClassModel model = childlist.get(j);
                TextView txtlayout = new TextView(this);
                txtlayout.setPadding(0, 0, 0, 0);
                txtlayout.setTextColor(getResources().getColor(R.color.green));
                LinearLayout.LayoutParams txtparams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, pxFromDp * 50 / 100);
                txtparams.gravity = Gravity.CENTER_VERTICAL;
                txtlayout.setGravity(Gravity.LEFT | Gravity.CENTER);
                txtlayout.setLayoutParams(txtparams);
                txtlayout.setTextSize(16);

                txtlayout.setText(model.getName());
                // 提示文本保存“类别ID|是否有子类”
                txtlayout.setHint(model.getId() + "|" + model.getHasSub());
                txtlayout.setOnClickListener(new btnOnClickListener());
                contentbox.addView(txtlayout);

                View line = new View(this);
                LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 1);
                par.setMargins(0, 0, 0, 0);
                line.setBackgroundColor(getResources().getColor(R.color.e2));
                line.setLayoutParams(par);
                contentbox.addView(line);

            }
        }

    }

    // 类别项点击事件
    private class btnOnClickListener implements View.OnClickListener {

        /**
         * Parses the hint the same way as the first screen but never opens a deeper level. For
         * hint "21|1" it counts the children of 21 and returns that count as subcount, with "21"
         * as pcid. For "21|0", subcount stays 0. Non-numeric ids are ignored.
         */
        @Override
        public void onClick(View v) {
            TextView tView = (TextView) v;
            String[] arr = tView.getHint().toString().split("\\|");
            String cid = arr[0];
            String hasSub = "0";
            if (arr.length > 1) {
                hasSub = arr[1];
            }

            if (StringUnit.isNumeric(cid)) {
                int _cid = Integer.parseInt(cid);

                int listCount = 0;
                if (hasSub.equals("1")) {
                    ArrayList<ClassModel> list = DBOperation.getClass(CUClassSubSelect.this, _cid,
                            -1);
                    if (list.size() > 0) {
                        listCount = list.size();
                    }
                }

                className = tView.getText().toString();

                isResult = RESULT_OK;
                Intent intent = new Intent();
                intent.putExtra("className", className);
                intent.putExtra("pcid", cid);
                intent.putExtra("subcount", listCount);
                CUClassSubSelect.this.setResult(RESULT_OK, intent);
                CUClassSubSelect.this.finish();

            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.top_layout_back:
                // Returns isResult, which is 0 unless a selection path set RESULT_OK first.
                this.setResult(isResult);
                this.finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void run() {

    }

}
