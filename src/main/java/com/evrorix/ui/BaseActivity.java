/*
 * Abstract base for the app's screens. onCreate loads the user, location and account records from
 * the database, registers the activity with ManagerActivity, builds a reusable custom toast and
 * reads the screen metrics. Subclasses supply onClick and run: loadData shows an optional loading
 * dialog and runs the subclass's run on a new thread, but only when a network connection exists.
 * showText has several overloads, for a toast message and for a titled alert dialog.
 */
package com.evrorix.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evrorix.bean.UserAmount;
import com.evrorix.bean.UserInfo;
import com.evrorix.bean.UserLocation;
import com.evrorix.db.DBOperation;
import com.evrorix.imp.OnMyClickListener;
import com.evrorix.unit.ManagerActivity;
import com.evrorix.unit.MyApplication;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.NetWork;
import com.evrorix.widget.LoadingDialog;
import com.evrorix.widget.MyDialogAlert;

public abstract class BaseActivity extends Activity implements View.OnClickListener,Runnable{
    /**
     * pxFromDp holds the space_size100 dimension converted to pixels, not a conversion factor.
     */
    public int pxFromDp = 0,  mScreenWidth, mScreenHeight;
    /**
     * Assigned only by loadData, so it is null until a dialog has been shown and may still point
     * to an older dialog afterwards.
     */
    public LoadingDialog loading;
    public MyApplication application;
    public UserInfo userInfo;
    public UserLocation userLocation;
    public UserAmount userAmount;
    public float density = 0;
    public TextView tv;
    /**
     * toast and tv are built in setToast during onCreate, so showText can be used only after
     * super.onCreate has run.
     */
    public Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userInfo = DBOperation.getUserInfo(this); // 获取个人信息
        userLocation=DBOperation.getUserLocation(this);//位置信息
        userAmount = DBOperation.getUserAmount(this); // 账户信息
        application = (MyApplication)getApplicationContext();
        // Registered here and removed again in onDestroy, keeping the manager's list in step with
        // live screens.
        ManagerActivity.getAppManager().addActivity(this);
        setToast();
        setDisplay();
    }

    /**
     * 显示提示信息
     *
     * @param msg
     */
    public final void showText(String msg) {
        showText(msg, true);
    }

    /**
     * 显示提示信息
     *
     * @param rid
     */
    public final void showText(int rid) {
        showText(getString(rid));
    }

    public final void showText(String msg, boolean tt) {
        // Null or empty text is ignored, and no toast is shown.
        if (!StringUnit.isNullOrEmpty(msg)) {
            tv.setText(msg);
            // The toast is reused, so with tt false it keeps its last duration: LONG from setToast
            // until any short message has been shown, and SHORT after that.
            if (tt) {
                toast.setDuration(Toast.LENGTH_SHORT);
            }
            toast.show();
        }
    }

    /**
     * Both values of tt end up as SHORT, because the one-argument showText it calls always passes
     * true.
     */
    public final void showText(int rid, boolean tt)
    {
        if (tt) {
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        showText(getString(rid));
    }

    private void setToast() {
        View toastview = getLayoutInflater().inflate(R.layout.toast, null);
        toast = new Toast(getApplicationContext());
        toast.setView(toastview);
        toast.setDuration(Toast.LENGTH_LONG);
        // Centered, offset 30 pixels on the y axis; each activity gets its own Toast with this
        // setup.
        toast.setGravity(Gravity.CENTER, 0, 30);
        tv = (TextView)toastview.findViewById(R.id.mytoast_text);
    }

    /**
     * Shows a titled message in MyDialogAlert; the listener returns null and does nothing with the
     * click.
     */
    public void showText(String title, String message){
        MyDialogAlert dialog = new MyDialogAlert(BaseActivity.this,title,message, new OnMyClickListener() {

            @Override
            public Boolean onMyClick(String msg) {
                return null;
            }
        });
        dialog.show();
    }
    public void messageBoxShow(String title,String message){
        showText(title, message);
    }

    private void setDisplay() {
        DisplayMetrics metric = getResources().getDisplayMetrics();
        mScreenWidth = metric.widthPixels;  // 屏幕宽度（像素）
        mScreenHeight = metric.heightPixels;  // 屏幕高度（像素）
        density = metric.density;  // 屏幕密度（0.75 / 1.0 / 1.5）
        // getDimension returns pixels for the current density, and the cast truncates, so 150.75
        // becomes 150.
        pxFromDp = (int)getResources().getDimension(R.dimen.space_size100);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ManagerActivity.getAppManager().finishActivity(this);
    }

    /**
     * A positive loadResId shows a dialog with that text; 0 starts the thread with no dialog,
     * leaving loading unchanged for a run that later dismisses it. An exception while showing the
     * dialog is swallowed, and the thread still starts.
     */
    public void loadData(int loadResId)
    {
        if (NetWork.haveNetworkConnection(getApplicationContext()))
        {
            try
            {
                if (loadResId > 0)
                {
                    loading = new LoadingDialog(this);
                    loading.setLoadText(loadResId);
                    loading.show();
                }
            }
            catch (Exception e)
            {
            }
            new Thread(this).start();
        }
        else
        {
            // With no connection, run is never called, so the subclass's loading work does not
            // happen.
            showText(R.string.open_net);
        }
    }

    /**
     * Same as the int version, except a dialog is always created, with the given text.
     */
    public void loadData(String msg)
    {
        if (NetWork.haveNetworkConnection(getApplicationContext()))
        {
            try
            {
                loading = new LoadingDialog(this);
                loading.setLoadText(msg);
                loading.show();
            }
            catch (Exception e)
            {
            }
            new Thread(this).start();
        }
        else
        {
            showText(R.string.open_net);
        }
    }


}
