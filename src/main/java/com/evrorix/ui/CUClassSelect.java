/*
 * Lets the user pick a product category and returns it to the calling activity as a result.
 * onCreate binds the header and tab titles, builds the pager pages, attaches the adapter and fills
 * the current page with category rows read through DBOperation. Tapping a row either finishes with
 * that category or, when its hint marks subcategories, opens CUClassSubSelect with request code 4
 * and forwards that screen's choice in onActivityResult. Typing a name and pressing submit
 * finishes with the typed name instead. classID, name and CurrView are shared state: tab clicks
 * and page changes set them, and row building and every result read them.
 */
package com.evrorix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrorix.bean.ClassModel;
import com.evrorix.bean.DataInfo;
import com.evrorix.db.DBOperation;
import com.evrorix.unit.StringUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * 类别选择
 */
public class CUClassSelect extends BaseActivity {
    /**
     * Pages shown by the pager. The adapter reads its size and positions, so it holds one page
     * when typeID is 1 and two otherwise.
     */
    private List<View> pageViews;
    private View ViewOne;
    private View ViewTwo;
    private PagerAdapter viewPagerAdapter;
    private ViewPager viewPager;
    private View CurrView;
    private ImageView currentImg;

    private LinearLayout contentbox;
    private EditText class_name;
    private Button btn_submit;
    private DataInfo data = new DataInfo();

    private static final int One = 0;
    private static final int Two = 1;

    private TextView titleTxt;
    private Button sureBtn;
    private ImageButton backBtn;

    /**
     * Position of the page last selected. onPageSelected compares against it to choose the
     * indicator's direction and to reload rows only on a real change.
     */
    private int currIndex = 0;

    private String orderClass;

    // 表示界面返回
    private int isResult = 0;
    /**
     * Category id that rows are loaded for and that every result returns as classID. The title_one
     * click and page 0 set "12"; the title_two click and page 1 set "6".
     */
    private String classID = "12";
    /**
     * Display name returned as name in every result. Only the title clicks change it; page swipes
     * do not.
     */
    private String name = "厨具";
    private String className = "";

    /**
     * Indicator height. setView scales this base value, and onPageSelected later replaces it with
     * the measured title height once that height is above zero.
     */
    private int height = 50;
    private int childWidth = 0;
    private int navCount = 0;
    /**
     * Fixed at 1 here, so initView hides the second title and builds a single page.
     */
    private int typeID = 1;// 1表示只要厨具

    private TextView title_one;
    private TextView title_two;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters. setView must bind the title views before initView hides one of them.
        // initView must set CurrView and pageViews before the adapter and initViewData use them.
        this.setContentView(R.layout.cu_class_layout);
        this.setView();
        initView();
        setPageChange();
        initViewData();
    }

    private void setView() {
        this.backBtn = (ImageButton) findViewById(R.id.top_layout_back);
        this.sureBtn = (Button) findViewById(R.id.top_layout_sure);
        this.titleTxt = (TextView) findViewById(R.id.top_layout_title);

        this.titleTxt.setText("产品选择");
        this.backBtn.setOnClickListener(this);
        orderClass = this.getIntent().getStringExtra("orderClass");
        viewPager = (ViewPager) findViewById(R.id.viewpager_layout);

        title_one = (TextView) findViewById(R.id.title_one);
        title_two = (TextView) findViewById(R.id.title_two);
        title_one.setOnClickListener(this);
        title_two.setOnClickListener(this);

        currentImg = (ImageView) findViewById(R.id.title_img);

        // Scales the base height by pxFromDp/100; for example, 50 with pxFromDp 300 gives 150. The
        // indicator is then sized 2 wide by that height.
        height = (height * pxFromDp) / 100;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(2, height);
        currentImg.setLayoutParams(params);

        title_one.setText("商用厨具");
        title_two.setText("家具");

        btn_submit = (Button) findViewById(R.id.btn_submit);
        class_name = (EditText) findViewById(R.id.class_name);
        // Manual entry finishes with the typed text as className, the current name and classID,
        // and pcid "0". An empty field only shows a prompt and keeps the screen open.
        btn_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String _name = class_name.getText().toString();
                if (StringUnit.isNullOrEmpty(_name)) {
                    showText("请输入类别名称！");
                    return;
                }
                className = _name;

                isResult = RESULT_OK;
                Intent intent = new Intent();
                intent.putExtra("name", name);
                intent.putExtra("className", className);
                intent.putExtra("classID", classID);
                intent.putExtra("pcid", "0");
                CUClassSelect.this.setResult(RESULT_OK, intent);
                CUClassSelect.this.finish();

            }
        });

    }

    private void initView() {
        // navCount counts the visible tabs; onPageSelected does nothing unless it is above 1.
        navCount = 2;
        // 只有厨具
        if (typeID == 1) {
            title_two.setVisibility(View.GONE);
            navCount = 1;
        }
        // Both pages inflate the same layout, so each holds its own contentbox, which initViewData
        // finds through CurrView.
        ViewOne = this.getLayoutInflater().inflate(R.layout.public_linearlayout,
                null);
        ViewTwo = this.getLayoutInflater().inflate(R.layout.public_linearlayout,
                null);
        CurrView = ViewOne;

        pageViews = new ArrayList<View>();
        pageViews.add(0, ViewOne);

        // ViewTwo is always inflated but is only added as a page when the second tab is shown.
        // Otherwise the adapter reports a count of 1.
        if (typeID != 1) {
            pageViews.add(1, ViewTwo);
        }

        setPageChange();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_layout_back:
                // Returns isResult, which stays 0 unless a result path has already set RESULT_OK.
                this.setResult(isResult);
                this.finish();
                break;
            case R.id.title_one:
                classID = "12";
                name = "厨具";
                // Changing the pager position triggers onPageSelected, which recolours the titles
                // and reloads rows when the page actually differs.
                viewPager.setCurrentItem(0);
                break;
            case R.id.title_two:
                classID = "6";
                name = "家具";
                viewPager.setCurrentItem(1);
                break;

            default:
                break;
        }
    }

    private void setPageChange() {
        viewPagerAdapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself, so a view matches a key only when
                // they are the same object.
                return view == object;
            }

            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public void destroyItem(View view, int position, Object object) {
                ((ViewPager) view).removeView(pageViews.get(position));
            }

            // Adds the stored page view to the pager and uses that same view as the item key.
            @Override
            public Object instantiateItem(View view, int position) {
                ((ViewPager) view).addView(pageViews.get(position));
                return pageViews.get(position);
            }
        };
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (navCount > 1) {
                    Animation animation = null;

                    // Uses the laid-out title height so the indicator moves exactly one title
                    // height. Before layout the measured height is 0, so the earlier value is
                    // kept.
                    int titleHeight = title_one.getMeasuredHeight();
                    if (titleHeight > 0) {
                        height = titleHeight;
                    }

                    int one = height * 1;

                    // Page 0 slides the indicator from one title height back to 0. Page 1 slides
                    // it from 0 down by one title height. Each move is only built when leaving the
                    // other page.
                    switch (position) {
                        case 0:
                            title_one.setTextColor(getResources().getColor(
                                    R.color.green));
                            title_two.setTextColor(getResources().getColor(
                                    R.color.text_normal));

                            if (currIndex == 1) {
                                animation = new TranslateAnimation(0, 0, one, 0);
                            }
                            CurrView = ViewOne;

                            classID = "12";
                            break;
                        case 1:
                            title_one.setTextColor(getResources().getColor(
                                    R.color.text_normal));
                            title_two.setTextColor(getResources().getColor(
                                    R.color.green));
                            if (currIndex == 0) {
                                animation = new TranslateAnimation(0, 0, 0, one);
                            }
                            CurrView = ViewTwo;

                            classID = "6";
                            break;
                    }

                    // Fill-after keeps the indicator at its end position after the 300 ms move
                    // instead of snapping back.
                    animation.setFillAfter(true);
                    animation.setDuration(300);
                    currentImg.startAnimation(animation);
                    // Rows are rebuilt before currIndex is updated, and only when the position
                    // changed. This way the CurrView and classID set above decide which page and
                    // category are loaded.
                    if (currIndex != position) {
                        initViewData();
                        currIndex = position;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void run() {

    }

    /**
     * Fills the current page with one tappable row per category returned by
     * DBOperation.getClass(this, 0, cid), each row followed by a 1-pixel divider. A non-numeric
     * classID or an empty list leaves the page untouched.
     */
    private void initViewData() {
        if (StringUnit.isNumeric(classID)) {
            int cid = Integer.parseInt(classID);
            ArrayList<ClassModel> list = DBOperation.getClass(this, 0, cid);
            if (list.size() > 0) {
                contentbox = (LinearLayout) CurrView.findViewById(R.id.contentbox);
                // Clears earlier rows so that returning to a page does not duplicate them.
                contentbox.removeViews(0, contentbox.getChildCount());
                contentbox.getWidth();
                // Each category is queried again for its children, with its id as parent and -1.
                // Categories with no children get no row.
                for (int i = 0; i < list.size(); i++) {
                    ArrayList<ClassModel> childlist = DBOperation.getClass(this,
                            list.get(i).getId(), -1);
                    if (childlist.size() <= 0) {
                        continue;
                    }

                    TextView txtlayout = new TextView(this);
                    txtlayout.setPadding(30, 10, 10, 10);
                    txtlayout.setTextColor(getResources().getColor(
                            R.color.text_normal));
                    LinearLayout.LayoutParams txtparams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, pxFromDp * 50 / 100);
                    txtparams.gravity = Gravity.CENTER_VERTICAL;
                    txtlayout.setGravity(Gravity.LEFT | Gravity.CENTER);
                    txtlayout.setLayoutParams(txtparams);
                    txtlayout.setText(list.get(i).getName());
                    txtlayout.setTextSize(16);
                    // 提示文本保存“类别ID|是否有子类”
                    txtlayout.setHint(list.get(i).getId() + "|"
                            + list.get(i).getHasSub());
                    // The shared listener reads the row's id and flag back from this hint rather
                    // than from a separate lookup.
                    txtlayout.setOnClickListener(new btnOnClickListener());
                    contentbox.addView(txtlayout);

                    View line = new View(this);
                    LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    par.setMargins(5, 0, 5, 0);
                    line.setBackgroundColor(getResources().getColor(R.color.e2));
                    line.setLayoutParams(par);
                    contentbox.addView(line);

                }

            }
        }

    }

    // 类别项点击事件
    private class btnOnClickListener implements View.OnClickListener {

        /**
         * Splits the hint on a literal pipe, escaped because split takes a regex; a hint with no
         * pipe leaves hasSub "0". For hint "15|1" it opens CUClassSubSelect with cid 15 and the
         * row text as title, under request code 4. For "15|0" it finishes at once with the row
         * text as className and "15" as pcid. Non-numeric ids do nothing.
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

                if (hasSub.equals("1")) {
                    Intent intent = new Intent(CUClassSelect.this, CUClassSubSelect.class);
                    intent.putExtra("cid", _cid);
                    intent.putExtra("title", tView.getText().toString());
                    CUClassSelect.this.startActivityForResult(intent, 4);

                } else {
                    className = tView.getText().toString();

                    isResult = RESULT_OK;
                    Intent intent = new Intent();
                    intent.putExtra("name", name);
                    intent.putExtra("className", className);
                    intent.putExtra("classID", classID);
                    intent.putExtra("pcid", cid);
                    CUClassSelect.this.setResult(RESULT_OK, intent);
                    CUClassSelect.this.finish();
                }

            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 4, used for CUClassSubSelect, is handled. A result other than
        // RESULT_OK keeps this screen open.
        switch (requestCode) {
            case 4:
                if (resultCode == RESULT_OK) {
                    // Forwards the sub screen's className and pcid together with this screen's
                    // name and classID. It adds subcount, which is 0 when the sub screen did not
                    // set it.
                    className = data.getStringExtra("className");
                    String pcid = data.getStringExtra("pcid");

                    Intent intent = new Intent();
                    intent.putExtra("name", name);
                    intent.putExtra("className", className);
                    intent.putExtra("classID", classID);
                    intent.putExtra("pcid", pcid);
                    intent.putExtra("subcount", data.getIntExtra("subcount", 0));
                    setResult(RESULT_OK, intent);
                    this.finish();
                }

                break;
        }
    }
}
