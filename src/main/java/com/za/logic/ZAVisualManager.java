/*
 * Puts a draggable floating ball over the current activity and uses it to pick and tag on-screen
 * views. Dragging the ball hit-tests the activity's view tree at the ball's centre and highlights
 * the view found. Releasing it builds a path string for that view, looks up a stored record on a
 * worker thread, then posts to a handler that shows an edit dialog; confirming writes a name and
 * description into the record and saves it through the repository. A quick double tap on the ball
 * opens the SDK log screen. The singleton's fields (activity, focusView, viewPath, data) carry
 * state between these steps, so init must run before any touch.
 */
package com.za.logic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.za.data.ViewPath;
import com.za.data.VisualDataRepository;
import com.za.data.VisualizationData;
import com.za.deviceinfo.AutoPointInfo;
import com.za.deviceinfo.EventManager;
import com.za.util.Constant;
import com.za.util.EventUtil;
import com.za.util.StringUtil;
import com.za.util.ZALog;
import com.za.visual.SDKLogActivity;
import com.za.zastatistics.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class ZAVisualManager {
    private static final String TAG = "ZAVisualManager";
    private static final int VISUAL_SHOW_DIALOG = 100;
    private Activity activity = null;
    /**
     * 悬浮球的布局
     */
    private LinearLayout ballLayout = null;
    private LayoutParams params = null;

    /**
     * 窗口管理器
     */
    private WindowManager manager = null;
    private ImageView view = null;
    private View focusView = null;
    private Drawable oldDrawable = null;
    /**
     * Millisecond timestamps for double-tap detection; firstClick starts at 0, so the first tap
     * always just records its own time.
     */
    private long firstClick, secondClick;
    private EditText etContent = null;
    private Dialog dialog = null;
    private static ZAVisualManager instance;
    private VisualDataRepository repository = null;
    private AutoPointInfo autoPointInfo = null;
    /**
     * Computed on the UI thread in showVisualDialog, then read by VisualThread and by the dialog's
     * confirm button.
     */
    private String viewPath = null;
    /**
     * Written by VisualThread and later filled in and saved by the confirm button.
     */
    private VisualizationData data = null;
    private VisualHanlder mHandler = null;
    private Gson gson = null;

    /**
     * A Handler built with no Looper argument binds to the calling thread's Looper, so the first
     * getInstnace call decides which thread shows the dialog and must happen on a thread that has
     * a Looper.
     */
    private ZAVisualManager() {
        repository = VisualDataRepository.getInstance();
        autoPointInfo = EventManager.getInstance().getAutoPointInfo();
        mHandler = new VisualHanlder();
        gson = new Gson();
    }

    /**
     * Lazily creates the single shared instance on first call and returns it afterwards.
     */
    public static ZAVisualManager getInstnace() {
        if (instance == null) {
            instance = new ZAVisualManager();
        }
        return instance;
    }

    /**
     * Moves the ball to a new activity: any ball left from the previous one is removed before a
     * fresh one is built; if building throws, the error is only printed and no ball is shown.
     */
    public void init(Activity activity) {
        ZALog.i(TAG, "init~");
        this.activity = activity;
        onDestory();
        try {
            createFloatView();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ZALog.i(TAG, "activity:" + this.activity);
    }

    /**
     * 创建悬浮球
     */
    private void createFloatView() {
        manager = (WindowManager) activity.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // An overlay window of type TYPE_PHONE, 160 by 80 pixels, anchored at the top left;
        // FLAG_NOT_FOCUSABLE leaves key input with the activity underneath.
        params = new LayoutParams();
        params.type = LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        params.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = 0;
        params.y = 0;
        params.width = 160;
        params.height = 80;

        LayoutInflater inflater = LayoutInflater.from(activity);
        //获取悬浮球
        ballLayout = (LinearLayout) inflater.inflate(R.layout.layout_ball, null);
        //添加悬浮球布局
        manager.addView(ballLayout, params);
        view = ballLayout.findViewById(R.id.ib_ball);
        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // Centres the ball on the finger, measured in raw screen pixels.
                        params.x = (int) event.getRawX() - view.getWidth() / 2;
                        //减25为状态栏的高度
                        params.y = (int) event.getRawY() - view.getHeight() / 2 - 25;
                        //刷新
                        manager.updateViewLayout(ballLayout, params);
                        // The probe point works back to the raw finger point. For rawX 500, rawY
                        // 800 and an 80 by 80 ball: params is (460, 735) and the probe is (500, 800).
                        View vi = getViewAtActivity(params.x + view.getWidth() / 2,
                                params.y + view.getHeight() / 2 + 25);
                        // The old highlight is cleared on every move before the new hit is looked
                        // up, so at most one view is highlighted, and focusView becomes null while
                        // the finger is over nothing clickable.
                        clearVisualView();
                        if (vi != null) {
                            focusView = vi;
                            ZALog.v(TAG, "focusView:" + focusView.toString());
                            showFocusView();
                        }

                        break;

                    // The dialog opens only if the last move ended over a view; focusView stays
                    // set and highlighted until the next move clears it.
                    case MotionEvent.ACTION_UP:
                        ZALog.d(TAG, "ACTION_UP~");
                        if (focusView != null) {
                            showVisualDialog();
                        }
                        break;
                }
                // Returning false lets the ImageView handle the event itself, which is what
                // produces the click callbacks below.
                return false;
            }
        });
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                secondClick = System.currentTimeMillis();
                ZALog.v(TAG, "onClick 1:" + firstClick + "===" + secondClick);
                // With firstClick 1000 and a tap at 1250 the gap is 250, so the log screen opens;
                // a tap at 1400 gives 400 and just becomes the new firstClick.
                if (secondClick - firstClick > 300) {
                    //两次点击间隔大于300毫秒,不算双击,重新记录
                    firstClick = secondClick;
                    ZALog.v(TAG, "onClick 2:" + firstClick + "===" + secondClick);
                } else {
                    ZALog.v(TAG, "onClick 3:" + firstClick + "===" + secondClick);
                    Toast.makeText(activity, "进入日志界面", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(activity, SDKLogActivity.class);
                    activity.startActivity(intent);
                }
            }
        });
    }

    /**
     * x and y are screen coordinates, compared against getLocationOnScreen, and the search starts
     * at the window's decor view.
     */
    public View getViewAtActivity(int x, int y) {
        //获取顶层视图
        View rootView = activity.getWindow().getDecorView();
        //根据坐标，递归查找视图
        return findViewByXY(rootView, x, y);
    }

    /**
     * 在某个视图下根据坐标查找视图
     */
    public View getViewAtViewGroup(View viewGroup, int x, int y) {
        return findViewByXY(viewGroup, x, y);
    }

    /**
     * Depth-first search: a container is entered only if it contains the point, children are tried
     * in index order and the first non-null hit wins.
     */
    private View findViewByXY(View view, int x, int y) {
        View targetView = null;
        ViewGroup viewGroup;
        boolean inView = false;
        if (view instanceof ViewGroup) {
            //判断view是否是容器
            viewGroup = (ViewGroup) view;
            if (isPointInView(view, x, y)) {
                inView = true;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    targetView = findViewByXY(viewGroup.getChildAt(i), x, y);
                    if (targetView != null) {
                        break;
                    }
                }
            }
        } else {
            targetView = getTouchTarget(view, x, y);
        }
        // When no child matched, a clickable container that holds the point is the result, so taps
        // on padding still resolve to the enclosing clickable layout.
        if (targetView == null && inView && view.isClickable()) {//跟布局
            return view;
        } else {
            return targetView;
        }
    }

    /**
     * 找到点击的视图
     */
    private View getTouchTarget(View view, int x, int y) {
        View targetView = null;
        // For a non-container view this list normally holds at most the view itself; each entry
        // must be clickable and contain the point to match.
        ArrayList<View> TouchableViews = view.getTouchables();//获取所有可点击的view
        for (View v : TouchableViews) {
            if (isTouchPointInView(v, x, y)) {
                targetView = v;
                break;
            }
        }
        return targetView;
    }

    /**
     * 判断点击坐标是否在视图内
     */
    private boolean isPointInView(View view, int xAxis, int yAxis) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);//获取该view在整个屏幕中的位置
        int left = location[0];
        int top = location[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        // Bounds are inclusive on all sides: with left 100 and measured width 50, right is 150 and
        // x = 150 still counts as inside.
        if (yAxis >= top && yAxis <= bottom && xAxis >= left && xAxis <= right) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断点击坐标是否是可以点击的view内
     */
    private boolean isTouchPointInView(View view, int xAxis, int yAxis) {
        if (view.isClickable() && isPointInView(view, xAxis, yAxis)) {
            return true;
        } else {
            return false;
        }
    }

    public void onDestroy() {
        if (ballLayout != null) {
            //移除悬浮球
            manager.removeView(ballLayout);
        }
    }

    /**
     * 显示被选中的view
     */
    private void showFocusView() {
        // The original background is kept so clearVisualView can put it back.
        oldDrawable = focusView.getBackground();
        focusView.setBackground(DrawableUtil.generatePressedSelector(oldDrawable, oldDrawable, oldDrawable));
        // Green at alpha 100 out of 255 tints the view while it is focused.
        focusView.setBackgroundColor(Color.GREEN);
        focusView.getBackground().setAlpha(100);
        focusView.setSelected(true);
    }

    /**
     * 显示可视化场景弹框
     */
    private void showVisualDialog() {
        if (focusView == null) {
            ZALog.i(TAG, "showVisualDialog null == view");
            return;
        }

        if (activity == null) {
            ZALog.i(TAG, "showVisualDialog null == activity");
            return;
        }
        try {
            // The string takes the form filteredPath$attributesJson, with either part left out
            // when EventUtil returns null; getViewPathWithIndex then builds the final path from
            // it.
            StringBuilder sb = new StringBuilder();
            ViewPath path = EventUtil.getViewPath(focusView);
            if (path != null) {
                sb.append(EventUtil.FilterViewPath(path.toString()));
            }

            JSONObject attribute = EventUtil.getViewAttribute(focusView);
            if (attribute != null) {
                sb.append("$");
                sb.append(attribute.toString());
            }
            viewPath = EventUtil.getViewPathWithIndex(focusView, sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The repository query runs off the UI thread; the result comes back through mHandler.
        new VisualThread().start();
    }

    class VisualThread extends Thread {
        @Override
        public void run() {
            // Records are looked up by app key, OS, activity class name and view path.
            data = repository.queryVisualData(autoPointInfo.getApp_key(), autoPointInfo.getOs(),
                    activity.getLocalClassName(), viewPath);
            StringBuilder sb = new StringBuilder();
            sb.append(viewPath);
            // The dialog message is the path, followed by the stored name and page description
            // when a record exists.
            if (data != null) {
                ZALog.d(TAG, "VisualThread data:" + gson.toJson(data));
                sb.append(" ");
                sb.append(data.getView_path_name());
                sb.append(" ");
                sb.append(data.getPage_class_desc());
            } else {
                ZALog.d(TAG, "null == data");
                // An empty record is used when nothing is stored, so confirm has an object to fill
                // in.
                data = new VisualizationData();
            }
            Message msg = new Message();
            msg.what = VISUAL_SHOW_DIALOG;
            msg.obj = sb.toString();
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 清除被选中的view
     */
    private void clearVisualView() {
        if (focusView != null) {
            focusView.setSelected(false);
            // Gray at alpha 0 hides the highlight; when no original background was saved, the view
            // keeps this transparent color.
            focusView.setBackgroundColor(Color.GRAY);
            focusView.getBackground().setAlpha(0);
            if (null != oldDrawable) {
                focusView.setBackground(oldDrawable);
                oldDrawable = null;
            }
            focusView = null;
        }
    }

    private class VisualHanlder extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == VISUAL_SHOW_DIALOG) {
                try {
                    // A fresh EditText per dialog; confirm reads from whichever one was created
                    // last.
                    etContent = new EditText(activity);
                    dialog = new AlertDialog.Builder(activity)
                            .setTitle("控件埋点").setView(etContent)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (data == null) {
                                        data = new VisualizationData();
                                    }
                                    String viewPathName = "";
                                    String pageClassDesc = "";
                                    if (etContent != null) {
                                        String text = etContent.getText().toString().trim();
                                        if (!StringUtil.isNull(text)) {
                                            // Input is split on single spaces: "login_btn
                                            // LoginPage extra" gives name "login_btn" and
                                            // description "LoginPage", and words after the second
                                            // are dropped.
                                            String[] words = text.split(" ");
                                            if (words != null) {
                                                viewPathName = words[0];
                                                if (words.length > 1) {
                                                    pageClassDesc = words[1];
                                                }
                                            }
                                        }
                                    }
                                    // Records with no id are saved with "-1".
                                    if (StringUtil.isNull(data.getId())) {
                                        data.setId("-1");
                                    }
                                    data.setApp_key(autoPointInfo.getApp_key());
                                    data.setSys(autoPointInfo.getOs());
                                    data.setApp_version(autoPointInfo.getApp_version());
                                    data.setSdk_version(Constant.VERSION);
                                    data.setPage_class_name(activity.getLocalClassName());
                                    // The creation time is reset to now on every save, including
                                    // for records that were already stored.
                                    data.setGmt_create(System.currentTimeMillis());
                                    data.setPage_class_desc(pageClassDesc);
                                    data.setView_path(viewPath);
                                    data.setView_path_name(viewPathName);

                                    repository.saveVisualData(data, true);

                                    Toast.makeText(activity, "提交请求", Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Toast.makeText(activity, "取消保存", Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }).setMessage((String) msg.obj).create();
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ZALog.d(TAG, "showVisualDialog~");
            }

        }
    }

    /**
     * Unlike onDestroy, this checks manager and ballLayout for null and catches exceptions from
     * removeView, so it can run before any ball exists.
     */
    public void onDestory() {
        ZALog.i(TAG, "onDestory~" + activity);
        //移除悬浮球
        try {
            if (null != manager && null != ballLayout) {
                manager.removeView(ballLayout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ImageView getView() {
        return view;
    }

}
