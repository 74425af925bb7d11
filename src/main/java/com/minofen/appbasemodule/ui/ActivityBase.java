/*
 * Base activity that builds the window, a custom action bar, a translucent status bar and a
 * progress overlay for its subclasses. It runs in one of two modes. In root-fragment mode, a
 * factory creates the root fragment and attaches it. Otherwise, the activity_base layout is set
 * and subclass content is inserted into its activity_base container. onCreate reads
 * supportRootFragment, rootFragmentID, zaFactory and supportNewStatusUI once, so subclasses must
 * set them before calling super.onCreate. Lifecycle calls are forwarded to registered
 * ActivityLifcycle listeners, key and back events go to the last shown fragment, and permission
 * results are routed to PermissionsManager.
 */
package com.minofen.appbasemodule.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minofen.appbasemodule.R;
import com.minofen.appbasemodule.permissions.PermissionListener;
import com.minofen.appbasemodule.permissions.PermissionsManager;
import com.minofen.appbasemodule.ui.widget.MyToast;
import com.minofen.appbasemodule.utils.ActivityManager;
import com.minofen.appbasemodule.utils.Utils;
import com.minofen.appbasemodule.utils.ZALog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The action bar, panels, titles and progress overlay are all found by resource id in the content
 * view. They need the overlay_space, activity_base and progress views to exist there.
 */
public class ActivityBase extends AppCompatActivity{
    /**
     * Only set in root-fragment mode inside onCreate; otherwise it stays null and onNewIntent
     * forwards nothing.
     */
    FragmentBase rootFragment = null;
    IFragmentFactoryBase zaFactory = null;
    /**
     * Passed to zaFactory.initActivity together with the newly created root fragment.
     */
    boolean addTobackStack = false;
    String rootFragmentID = null;
    /**
     * Created once, in setTranslucentStatus, and only when the new status UI is supported; while
     * it is null, setStatusBarDrawable and setStatusBarAlpha return early.
     */
    SystemBarTintManager tintManager = null;
    /**
     * The adapters last installed by setActionBarPanelImpl; backUpActionBarPanel snapshots them,
     * even when one was empty or null.
     */
    ActionBarPanel.BasePanelAdapter actionBarLeftPanelAdapter;
    ActionBarPanel.BasePanelAdapter actionBarRightPanelAdapter;
    /**
     * Container views are looked up only when their adapter has items; removeActionBarPanel
     * empties whatever was looked up last.
     */
    ViewGroup actionBarLeftPanel = null;
    ViewGroup actionBarRightPanel = null;
    ViewGroup customActionBarRootView;
    /**
     * Listeners are notified in registration order, always after the matching super call. A
     * listener added after onCreate has run never receives onCreate.
     */
    List<ActivityLifcycle> activityLifcycleArrayList = new ArrayList<ActivityLifcycle>();
    int imageDownloadGroupID;
    ImageView progressBar;
    ViewGroup progressBarViewGroup;

    /**
     * Set as the first step of onDestroy, so code running during teardown already sees the
     * activity as destroyed.
     */
    boolean isActivityDestroy = false;

    protected boolean isActivityDestroy(){
        return isActivityDestroy;
    }

    /**
     * Callback set mirroring the activity lifecycle; onActivityResult reaches listeners only after
     * PermissionsManager has handled the request code.
     */
    public interface ActivityLifcycle{
        void onCreate(Bundle savedInstanceState);
        void onStart();
        void onPause();
        void onStop();
        void onResume();
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    //是否支持新版的状态栏
    public static final int SUPPORT_NEWUI_UNDEFINED = -1;
    /**
     * FALSE keeps the plain status bar. NORMAL makes the bar translucent and reserves statusHeight
     * above the action bar. OVERLAY makes it translucent with no reserved space, because
     * getActivityBaseViewPaddingTop returns 0 for it. UNDEFINED is resolved to a concrete mode
     * before use.
     */
    public static final int SUPPORT_NEWUI_FALSE = 0;
    public static final int SUPPORT_NEWUI_STATUSBAR_NORMAL = 1;
    public static final int SUPPORT_NEWUI_STATUSBAR_OVERLAY = 2;

    /**
     * Starts as NORMAL, so the UNDEFINED branches in onCreate only take effect when the field is
     * set to UNDEFINED before then.
     */
    int supportNewStatusUI = SUPPORT_NEWUI_STATUSBAR_NORMAL; //default to support
    boolean supportRootFragment = false;
    /**
     * Ignored on systems without new status bar support, and UNDEFINED is mapped to NORMAL. If the
     * action bar already exists and the window is not full screen, its height is recomputed from
     * action_bar_height plus the status padding. For example, a 48px bar with a 24px status bar
     * gives 72 for NORMAL and 48 for OVERLAY. The title view's top margin is left unchanged.
     */
    public void setNewStatusUIState(int state)
    {
        if(!Utils.isSystemSupportNewStatusBar())
            return;

        if(state == SUPPORT_NEWUI_UNDEFINED)
            state = SUPPORT_NEWUI_STATUSBAR_NORMAL;

        supportNewStatusUI = state;
        if(supportNewStatusUI() && !isFullScreen && customActionBarRootView != null)
        {
            ((RelativeLayout.LayoutParams)(customActionBarRootView.getLayoutParams())).height =
                    spaceRawHeight + getActivityBaseViewPaddingTop();
            customActionBarRootView.requestLayout();
        }
    }

    /**
     * False for FALSE and UNDEFINED, and on any system without support, regardless of the stored
     * mode.
     */
    public boolean supportNewStatusUI()
    {
        return Utils.isSystemSupportNewStatusBar() &&
                (supportNewStatusUI == SUPPORT_NEWUI_STATUSBAR_NORMAL ||
                supportNewStatusUI == SUPPORT_NEWUI_STATUSBAR_OVERLAY);
    }

    /**
     * Switches to OVERLAY mode because a full-screen window has no status bar to reserve space
     * for. While isFullScreen is set, setStatusBarDrawable does nothing and showActionBar(true)
     * zeroes the base view's top margin.
     */
    protected void setActivityFullScreen()
    {
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        isFullScreen = true;
        supportNewStatusUI = SUPPORT_NEWUI_STATUSBAR_OVERLAY;
    }

    /**
     * Same as the three-argument form with the root fragment kept off the back stack.
     */
    protected void initActivity(IFragmentFactoryBase zaFactory, String rootFragmentID) {
        this.zaFactory = zaFactory;
        initActivity(zaFactory, rootFragmentID, false);
    }

    protected void initActivity(IFragmentFactoryBase zaFactory, String rootFragmentID, boolean addTobackStack) { //if true, put root fragment to backstack
        this.zaFactory = zaFactory;
        this.rootFragmentID = rootFragmentID;
        this.addTobackStack = addTobackStack;
    }

    /**
     * Enables root-fragment mode. onCreate then requires a root fragment id, and the
     * setContentView overrides pass content straight to the framework instead of nesting it in
     * activity_base.
     */
    protected void supportRootFragment(boolean support)
    {
        supportRootFragment = support;
    }

    /**
     * Null is ignored, but duplicates are not; a listener added twice is notified twice, and one
     * remove call removes only one of the entries.
     */
    public void addActivityLifeCycleMonitor(ActivityLifcycle lifcycle){
        if(lifcycle != null)
            activityLifcycleArrayList.add(lifcycle);
    }

    public void removeActivityLifeCycleMonitor(ActivityLifcycle lifcycle){
        if(lifcycle != null)
            activityLifcycleArrayList.remove(lifcycle);
    }

    /**
     * Order matters here: register the activity, validate the mode, measure the status bar,
     * resolve the status mode, configure the window before any content exists, set content, then
     * build the action bar and notify listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ZALog.d("ZAActivityBase onCreate 1111111111111 this = " + this + " supportNewStatusUI = " + supportNewStatusUI);
        super.onCreate(savedInstanceState);
        // Paired with ActivityManager.finishActivity in onDestroy.
        ActivityManager.getAppManager().addActivity(this);
        // Fails fast before any window work if root-fragment mode was requested without a fragment
        // id.
        if(Utils.isEmpty(rootFragmentID) && supportRootFragment)
            throw new Error("don't u forget to set root fragment for this activity?");

        ZALog.d("ZAActivityBase onCreate " + isActivityInited());
        // Measured before the action bar is built, because getActivityBaseViewPaddingTop returns
        // this value when sizing the action bar.
        statusHeight = getStatusHeight();
        if(supportRootFragment) {

            // Unlike the non-root path, root-fragment mode resolves UNDEFINED to NORMAL whenever
            // the system supports it.
            if(supportNewStatusUI == SUPPORT_NEWUI_UNDEFINED)
                supportNewStatusUI = Utils.isSystemSupportNewStatusBar()? SUPPORT_NEWUI_STATUSBAR_NORMAL : SUPPORT_NEWUI_FALSE;

            setTranslucentStatus(); //这里需要在setcontentview的时候设置， 否则会没有效果

            //通过框架下起的activity， 反复销毁， Inactive状态的Fragment实例 还会存在，这里需要把这些Fragment重置
            clearFragments();
            // initTitleBarLayout below dereferences overlay_space and its title views without
            // checks, so in this mode the content attached through the factory must contain them.
            rootFragment = zaFactory.createFragment(rootFragmentID);
            zaFactory.initActivity(this, rootFragment, addTobackStack);
        }
        else{
            // In the plain layout mode, UNDEFINED falls back to FALSE rather than being detected
            // from the system.
            if(supportNewStatusUI == SUPPORT_NEWUI_UNDEFINED)
                supportNewStatusUI = SUPPORT_NEWUI_FALSE;

            setTranslucentStatus(); //这里需要在setcontentview的时候设置， 否则会没有效果
            // Calls the framework directly; the overridden setContentView would look for
            // activity_base, which does not exist until this layout is set.
            super.setContentView(R.layout.activity_base);
        }

        // Must follow setContentView, since it looks up the custom action bar views in the
        // content.
        initTitleBarLayout();
        showActionBar(true);

        // The helper paints customActionBarRootView when it is set, so the framework action bar is
        // only a fallback target. The white background is mutated before alpha is applied to it.
        fadingActionBarHelper = new FadingActionBarHelper(getActionBar(), getResources()
                .getDrawable(R.drawable.bg_white));

        ZALog.d("ZAActivityBase onCreate finish " + isActivityInited() );

        // Notified last, so listeners see a fully built view tree.
        for (ActivityLifcycle monitor : activityLifcycleArrayList){
            monitor.onCreate(savedInstanceState);
        }
    }

    /**
     * Only valid once activity_base is in the content, which the plain layout mode guarantees
     * after onCreate; otherwise an Error is thrown.
     */
    protected void setActivityBaseBackground(Drawable background)
    {
        ViewGroup baseBg = findViewById(R.id.activity_base);
        if(baseBg == null) {
            throw new Error("u must set contentview after onCreate");
        }
        baseBg.setBackgroundDrawable(background);
    }

    /**
     * In plain layout mode the subclass layout is inflated as a child of activity_base, keeping
     * the base action bar and progress overlay around it. In root-fragment mode it replaces the
     * whole content.
     */
    @Override
    public void setContentView(int layoutResID) {
        ZALog.d("harish","setContentView = " + layoutResID + " this = " + this);
        if(supportRootFragment)
            super.setContentView(layoutResID);
        else {
            ViewGroup baseBg = findViewById(R.id.activity_base);
            if(baseBg == null) {
                throw new Error("u must set contentview after onCreate");
            }

            getLayoutInflater().inflate(layoutResID, baseBg);
        }
    }

    /**
     * Routes a bare view through the three-argument overload with MATCH_PARENT in both directions.
     */
    @Override
    public void setContentView(View view) {
        if(supportRootFragment)
            super.setContentView(view);
        else
            setContentView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Same nesting rule as the layout-id overload: the view is added to activity_base unless
     * root-fragment mode is on.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if(supportRootFragment)
            super.setContentView(view, params);
        else {
            ViewGroup baseBg = findViewById(R.id.activity_base);
            if(baseBg == null) {
                throw new Error("u must set contentview after onCreate");
            }

            baseBg.addView(view, params);
        }
    }

    /**
     * Counts the activity as initialized once the window's decor view exists; peekDecorView only
     * reads it and never creates it.
     */
    public boolean isActivityInited() {
        return getWindow().peekDecorView() != null;
    }

    /**
     * Removes every fragment the support manager still holds, one committed transaction per
     * fragment. executePendingTransactions then runs them all at once, so the new root fragment
     * starts from an empty manager. Null entries in the list are skipped.
     */
    private void clearFragments() {
        List<Fragment> fragments = this.getSupportFragmentManager().getFragments();
        if(fragments == null || fragments.size() == 0)
            return;

        ZALog.d("ZAActivityBase clearFragments");

        for (Fragment fragment : fragments){
            if(fragment == null)
                continue;

            FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
            ft.remove(fragment);
            ft.commit();
        }

        // Without this flush the removals would still be queued when the factory adds the new root
        // fragment.
        this.getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Works in two stages. It first requests FEATURE_NO_TITLE, which has to happen before the
     * decor view exists, and skips this if the window is already translucent or untitled. It then
     * enables translucency once, using tintManager as the run-once guard. From Lollipop onward,
     * the translucent flag is cleared again and replaced by fullscreen layout flags and a
     * transparent status bar colour, so content is drawn under the bar. KitKat keeps the
     * translucent flag.
     */
    public void setTranslucentStatus() {
        ZALog.d("setTranslucentStatus supportNewStatusUI() = " + supportNewStatusUI() + " " + supportNewStatusUI);
        //在这里需要先设置一些fearture， 否则在有些手机上不会有效果
        if(supportNewStatusUI() && !isActivityInited() && (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == 0 && !getWindow().hasFeature(Window.FEATURE_NO_TITLE)) {
            // Requesting a feature after the decor view exists throws, which is why the
            // isActivityInited check guards this line.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        if (supportNewStatusUI() && tintManager == null) {
            // 透明状态栏
            Window win = getWindow();
            // The translucent flag is set before the tint manager is created, and the tint manager
            // is used only after that.
            WindowManager.LayoutParams winParams = win.getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            win.setAttributes(winParams);
            // 创建状态栏的管理实例
            tintManager = new SystemBarTintManager(this);
            // 激活状态栏设置
            tintManager.setStatusBarTintEnabled(true);
            // 激活导航栏设置
            tintManager.setStatusBarTintResource(0);
            tintManager.setNavigationBarTintEnabled(true);

            Window window = getWindow();
            // 透明状态栏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Replaces the KitKat-style flag with the Lollipop mechanism: stable fullscreen
                // layout plus a transparent bar drawn by the window.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ZALog.d("onConfigurationChanged");
    }
    /**
     * On Marshmallow and above this sets the system UI visibility to exactly these two flags,
     * asking for dark status bar icons. It replaces any flags set earlier, such as LAYOUT_STABLE
     * from setTranslucentStatus.
     */
    public void setStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        for (ActivityLifcycle monitor : activityLifcycleArrayList){
            monitor.onResume();
        }
    }

    public FragmentBase getRootFragment()
    {
        return rootFragment;
    }

    /**
     * Shows or hides overlay_space, which holds the custom action bar, and adjusts the top margin
     * of activity_base so content lines up with what is visible.
     */
    public void showActionBar(boolean show)
    {
        ZALog.d("show action bar = " + show);
        View spaceView = findViewById(R.id.overlay_space);
        if(show) {
            if (spaceView != null)
                spaceView.setVisibility(View.VISIBLE);

            if (customActionBarRootView != null)
                customActionBarRootView.setVisibility(View.VISIBLE);

            // With the action bar visible, content sits directly under it, so the base view needs
            // no extra top margin in root mode with the new status UI, or in full screen.
            if((supportRootFragment && supportNewStatusUI()) || isFullScreen){
                ViewGroup baseBg = findViewById(R.id.activity_base);
                if(baseBg != null)
                {
                    ((RelativeLayout.LayoutParams)baseBg.getLayoutParams()).topMargin = 0;
                    baseBg.requestLayout();
                }
            }
        }
        else
        {
            if (spaceView != null)
                spaceView.setVisibility(View.GONE);

            if (customActionBarRootView != null)
                customActionBarRootView.setVisibility(View.GONE);

            // With the action bar hidden, NORMAL mode keeps content below the status bar. For
            // example, statusHeight 24 gives a top margin of 24. OVERLAY mode lets content start
            // at the top of the window.
            if(supportRootFragment && supportNewStatusUI() && !isFullScreen){
                ViewGroup baseBg = findViewById(R.id.activity_base);
                if(baseBg != null)
                {
                    RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams)baseBg.getLayoutParams();
                    if(supportNewStatusUI == SUPPORT_NEWUI_STATUSBAR_NORMAL)
                        para.topMargin = getActivityBaseViewPaddingTop();
                    else
                        para.topMargin = 0;
                    baseBg.requestLayout();
                }
            }
        }

        // Only the inner title view is forced visible; hiding is done on its parent
        // customActionBarRootView above.
        updateCustomActionBarView();
    }

    /**
     * Gates setStatusBarAlpha; it starts false.
     */
    boolean isActionBarOverlay = false;
    /**
     * Clears and hides the framework action bar, when there is one, so that only the custom bar
     * built in initMyActionBarCustomView is shown.
     */
    private void initTitleBarLayout() {
        ActionBar ab = getActionBar();
        if (ab != null){
            ab.setDisplayShowHomeEnabled(false);
            ab.setDisplayShowCustomEnabled(true);
            ab.setTitle("");

            ab.setBackgroundDrawable(null);

            getActionBar().hide();
        }

        initMyActionBarCustomView();
    }

    /**
     * Cached result of the last getStatusHeight call; getActivityBaseViewPaddingTop reads this
     * cached value instead of measuring again.
     */
    int statusHeight = 0;
    /**
     * Each call recomputes the value and stores it in statusHeight, preferring the measured window
     * frame over the platform dimen.
     */
    public int getStatusHeight() {
        Rect frame = new Rect();
        // Inside onCreate the window is usually not laid out yet and frame.top is 0, so the value
        // then comes from the reflected internal status_bar_height dimen. If that lookup throws
        // one of the caught exceptions, the result stays 0. The decor view is only peeked at, so
        // this does not create it before the window features are requested.
        View decorView = getWindow().peekDecorView();
        if (decorView != null)
            decorView.getWindowVisibleDisplayFrame(frame);
        /**
         * 状态栏高度
         */
        statusHeight = frame.top;
        // A non-zero frame top means the window has been laid out, and that measured value wins.
        if (statusHeight != 0) {
            return statusHeight;
        }
        // Reads the platform's internal status_bar_height dimen id by reflection and resolves it
        // to pixels for this configuration.
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            statusHeight = getResources().getDimensionPixelSize(x);
            return statusHeight;
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        catch (InstantiationException e) {
            e.printStackTrace();
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        catch (SecurityException e) {
            e.printStackTrace();
        }
        catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        // Returns 0 after any caught reflection failure, because frame.top was 0 to reach this
        // point.
        return statusHeight;
    }

    TextView titleTextView;
    ImageView titleImage;
    public View customActionBarView;
    int spaceRawHeight;
    /**
     * Top padding for the action bar: statusHeight in NORMAL and FALSE modes, and 0 in OVERLAY and
     * UNDEFINED.
     */
    private int getActivityBaseViewPaddingTop()
    {
        if(supportNewStatusUI != SUPPORT_NEWUI_STATUSBAR_NORMAL &&
                supportNewStatusUI != SUPPORT_NEWUI_FALSE)
            return 0;

        return statusHeight;
    }

    /**
     * These three fields are shared with the layout listener below. The flag makes the listener
     * skip the layout pass caused by its own resize, and -1 marks a baseline that has not been
     * recorded yet.
     */
    boolean customActionBarLayoutChangedRequestBySelf;
    int customActionBarDefaultTopPostionOnScreen;
    int customActionBarDefaultHeight;
    Handler mHandler = new Handler();

    /**
     * Dereferences overlay_space, custom_actionbar_title_view, za_title_txt and za_title_img
     * without checks, so all of them must be present in the content.
     */
    private void initMyActionBarCustomView(){

        ZALog.d("initMyActionBarCustomView = " + isActionBarOverlay);
        customActionBarRootView = findViewById(R.id.overlay_space);
        RelativeLayout.LayoutParams para =
                (RelativeLayout.LayoutParams)customActionBarRootView.getLayoutParams();
        customActionBarView = customActionBarRootView.findViewById(R.id.custom_actionbar_title_view);

        // Base action bar height in pixels; status padding is added on top of it.
        spaceRawHeight = getResources().getDimensionPixelSize(R.dimen.action_bar_height);
        titleTextView = customActionBarView.findViewById(R.id.za_title_txt);
        titleImage = customActionBarView.findViewById(R.id.za_title_img);

        if(supportNewStatusUI()) {
            int extraHeight = getActivityBaseViewPaddingTop();
            // Reset before the listener is attached so that the first layout pass records a fresh
            // baseline.
            customActionBarLayoutChangedRequestBySelf = false;
            customActionBarDefaultTopPostionOnScreen = -1;
            ZALog.d("space rew height = " + spaceRawHeight);
            // For example, with a 48px action_bar_height and a 24px status bar in NORMAL mode, the
            // space becomes 72px and the title is pushed down 24px, so it sits below the status
            // bar.
            para.height = spaceRawHeight + extraHeight;
            FrameLayout.LayoutParams para1 = (FrameLayout.LayoutParams) (customActionBarView.getLayoutParams());
            para1.topMargin += extraHeight;
            // Keeps the reserved status space in step with where the bar actually lands on screen.
            // The first layout pass records its top position and height. If the bar later moves
            // down while keeping that height, the status space is removed; if it returns to the
            // recorded top with a smaller height, the space is added back. For example, with a
            // baseline of top 0 and height 72: top 24 with height 72 shrinks the bar to 48, and
            // top 0 with height 48 restores it to 72.
            customActionBarRootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    int[] location = new int[2];
                    customActionBarRootView.getLocationOnScreen(location);

                    // Ignores exactly one pass after a self-made change, so the resize is not
                    // mistaken for an external move.
                    if(customActionBarLayoutChangedRequestBySelf) {
                        customActionBarLayoutChangedRequestBySelf = false;
                        return;
                    }

                    if(customActionBarDefaultTopPostionOnScreen == -1) {
                        customActionBarDefaultTopPostionOnScreen = location[1];
                        customActionBarDefaultHeight = bottom - top;
                        return;
                    }

                    int curHeight = bottom - top;
                    // Changes are posted so that they run after the current layout pass instead of
                    // inside it.
                    if(location[1] > customActionBarDefaultTopPostionOnScreen && curHeight == customActionBarDefaultHeight) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                //把状态栏压缩掉
                                int statusHeight = getActivityBaseViewPaddingTop();
                                RelativeLayout.LayoutParams para =
                                        (RelativeLayout.LayoutParams) customActionBarRootView.getLayoutParams();
                                FrameLayout.LayoutParams para1 = (FrameLayout.LayoutParams) (customActionBarView.getLayoutParams());
                                para.height -= statusHeight;
                                para1.topMargin -= statusHeight;
                                customActionBarLayoutChangedRequestBySelf = true;
                                customActionBarRootView.requestLayout();
                            }
                        });
                    }
                    else if(location[1] == customActionBarDefaultTopPostionOnScreen &&
                            curHeight < customActionBarDefaultHeight){
                        // Both adjustments use getActivityBaseViewPaddingTop, so the amount
                        // removed and the amount restored are the same.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                //恢复状态栏的高度
                                int statusHeight = getActivityBaseViewPaddingTop();
                                RelativeLayout.LayoutParams para =
                                        (RelativeLayout.LayoutParams) customActionBarRootView.getLayoutParams();
                                FrameLayout.LayoutParams para1 = (FrameLayout.LayoutParams) (customActionBarView.getLayoutParams());
                                para.height += statusHeight;
                                para1.topMargin += statusHeight;
                                customActionBarLayoutChangedRequestBySelf = true;
                                customActionBarRootView.requestLayout();
                            }
                        });
                    }
                }
            });

            ZALog.d("space height = " + para.height + " status bar height = " + getStatusHeight());
        }

        updateCustomActionBarView();
    }

    /**
     * Only makes the title view visible; its parent's visibility controls whether anything
     * actually shows.
     */
    private void updateCustomActionBarView()
    {
        if(customActionBarView == null)
            return;

        customActionBarView.setVisibility(View.VISIBLE);
    }

    /**
     * Snapshot of one action bar state: both panel adapters, the click listener and the title
     * text.
     */
    private class PanelBackUpItem{
        ActionBarPanel.BasePanelAdapter leftPanelBackUp;
        ActionBarPanel.BasePanelAdapter rightPanelBackUp;
        ActionBarPanel.BasePanelAdapter.onItemClickListener itemListenerBAckup;
        String title;
    }

    /**
     * Stack of snapshots. The index returned by backUpActionBarPanel names a level, and restoring
     * it discards that level and every level above it.
     */
    List<PanelBackUpItem> backUpItemList = new ArrayList<PanelBackUpItem>();

    /**
     * Rebuilds both panels from their adapters after clearing the previous views. Each adapter
     * position becomes one view from getView with no recycled view or parent. A side's container
     * is looked up and made visible only when its adapter has items. Both sides receive the same
     * click listener.
     */
    private void setActionBarPanelImpl(View customView,
                                       ActionBarPanel.BasePanelAdapter leftPanel,
                                       ActionBarPanel.BasePanelAdapter rightPanel,
                                       ActionBarPanel.BasePanelAdapter.onItemClickListener listener ){
        ZALog.d("setActionBarPanelImpl = " + customView + " " );
        if(customView == null)
            return;

        // Clears the containers found on an earlier call before any new views are added.
        removeActionBarPanel();
        actionBarLeftPanelAdapter = leftPanel;
        actionBarRightPanelAdapter = rightPanel;
        if(leftPanel != null && leftPanel.getCount() > 0){
            actionBarLeftPanel = customView.findViewById(R.id.actionbar_left_panel);
            actionBarLeftPanel.setVisibility(View.VISIBLE);

            for (int i = 0; i < leftPanel.getCount(); i++){
                // A fresh view is created for every position, because null is passed as the view
                // to reuse.
                View view = leftPanel.getView(i, null, null);
                actionBarLeftPanel.addView(view);
            }

            actionBarLeftPanelAdapter.setItemClickListener(listener);
        }

        if(rightPanel != null && rightPanel.getCount() > 0){
            actionBarRightPanel = customView.findViewById(R.id.actionbar_right_panel);
            actionBarRightPanel.setVisibility(View.VISIBLE);

            for (int i = 0; i < rightPanel.getCount(); i++){
                View view = rightPanel.getView(i,  null, null);
                actionBarRightPanel.addView(view);
            }

            actionBarRightPanelAdapter.setItemClickListener(listener);
        }
    }

    /**
     * Targets customActionBarView and does nothing before initMyActionBarCustomView has run, since
     * the view is still null then.
     */
    public void setActionBarPanel(ActionBarPanel.BasePanelAdapter leftPanel,
                                   ActionBarPanel.BasePanelAdapter rightPanel,
                                   ActionBarPanel.BasePanelAdapter.onItemClickListener listener ){

        setActionBarPanelImpl(customActionBarView, leftPanel, rightPanel, listener);
    }

    /**
     * Only removes child views; the containers keep their visibility and the adapter fields stay
     * as they were.
     */
    public void removeActionBarPanel(){
        if(actionBarLeftPanel != null)
            actionBarLeftPanel.removeAllViews();

        if(actionBarRightPanel != null)
            actionBarRightPanel.removeAllViews();
    }

    Drawable statusBarDrawable;
    /**
     * Has no effect without the new status UI, without a tint manager, or in full screen. A null
     * drawable resets the tint to resource 0. Otherwise a new instance is built from the
     * drawable's constant state, and that instance is the one setStatusBarAlpha later changes.
     */
    public void setStatusBarDrawable(Drawable drawable) {
        ZALog.d("setActionBarBackground = " + drawable + " tintManager = " + tintManager + " " + isActionBarOverlay);
        if(!supportNewStatusUI())
            return;

        if (tintManager == null || isFullScreen)
            return;

        if(drawable == null)
            tintManager.setStatusBarTintResource(0);
        else {
            statusBarDrawable = drawable.getConstantState().newDrawable();
            tintManager.setStatusBarTintDrawable(statusBarDrawable);
        }
    }

    /**
     * Alpha uses the Drawable range 0 to 255, and the change is drawn only after
     * updateStatusBarTintView runs.
     */
    public void setStatusBarAlpha(int alpha) {
        ZALog.d("setActionBarAlpha = " + statusBarDrawable + " isActionBarOverlay = " + isActionBarOverlay);
        if(!isActionBarOverlay)
            return;

        if(statusBarDrawable != null && tintManager != null) {
            statusBarDrawable.setAlpha(alpha);
            tintManager.updateStatusBarTintView();
        }
    }

    Drawable actionBarDrawable;
    FadingActionBarHelper fadingActionBarHelper;
    /**
     * Before onCreate creates the helper, the drawable is only stored in actionBarDrawable.
     */
    public void setActionBarBackground(Drawable drawable) {
        actionBarDrawable = drawable;
        if(fadingActionBarHelper != null) {
            fadingActionBarHelper.setActionBarBackgroundDrawable(actionBarDrawable);
        }
    }

    public void setActionBarAlpha(int alpha) {
        if(fadingActionBarHelper != null) {
            fadingActionBarHelper.setActionBarAlpha(alpha);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (ActivityLifcycle monitor : activityLifcycleArrayList){
            monitor.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        for (ActivityLifcycle monitor : activityLifcycleArrayList){
            monitor.onStop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        for (ActivityLifcycle monitor : activityLifcycleArrayList){
            monitor.onPause();
        }
    }

    /**
     * The flag is set first, and the progress overlay is stopped before the framework tears the
     * views down. showProgressDialog returns false without touching views if the decor view never
     * existed.
     */
    @Override
    protected void onDestroy() {
        isActivityDestroy = true;
        showProgressDialog(false);
        ActivityManager.getAppManager().finishActivity(this);
        super.onDestroy();
        ZALog.d("ZAActivityBase onDestroy");
    }

    public void setActionBarTitle(CharSequence title, int color) {
        setActionBarTitleImpl(title, color);
    }

    /**
     * Defaults the title colour to black.
     */
    public void setActionBarTitle(CharSequence title) {
        setActionBarTitle(title, Color.parseColor("#000000"));
    }

    /**
     * A null titleTextView means the custom action bar was never built, so the call does nothing.
     */
    private void setActionBarTitleImpl(CharSequence title, int color) {
        if(titleTextView == null){
            return;
        }

        titleTextView.setVisibility(View.VISIBLE);
        titleImage.setVisibility(View.GONE);
        if (titleTextView != null) {
            titleTextView.setText(title);
            titleTextView.setTextColor(color);
        }

        // These lookups use the same ids in the same view that initMyActionBarCustomView used, so
        // they resolve to the same text and image views set above.
        TextView customTitleTV = customActionBarView.findViewById(R.id.za_title_txt);
        ImageView customTitleImage = customActionBarView.findViewById(R.id.za_title_img);
        customTitleTV.setVisibility(View.VISIBLE);
        customTitleImage.setVisibility(View.GONE);
        if (customTitleTV != null) {
            customTitleTV.setText(title);
            customTitleTV.setTextColor(color);
        }
    }

    /**
     * Switches the title from text to an image. Unlike the text variant it has no null guard, so
     * it must only be called after onCreate has built the custom action bar.
     */
    public void setActionBarTitle(int resourceid) {
        titleTextView.setVisibility(View.GONE);
        titleImage.setVisibility(View.VISIBLE);
        if (titleImage != null) {
            titleImage.setImageResource(resourceid);
        }

        TextView customTitleTV = customActionBarView.findViewById(R.id.za_title_txt);
        ImageView customTitleImage = customActionBarView.findViewById(R.id.za_title_img);
        customTitleTV.setVisibility(View.GONE);
        customTitleImage.setVisibility(View.VISIBLE);
        if (customTitleImage != null) {
            customTitleImage.setImageResource(resourceid);
        }
    }

    public FadingActionBarHelper getFadingActionBarHelper() {
        return fadingActionBarHelper;
    }

    /**
     * The last shown fragment gets the first chance at the key; returning true consumes the event
     * before the activity sees it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(lastShowFragment != null && lastShowFragment.onKeyDown(keyCode, event)){
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(lastShowFragment != null && lastShowFragment.onKeyUp(keyCode, event)){
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * The framework back handling runs first and the fragment is only notified afterwards, so the
     * fragment cannot stop the activity's own back behaviour.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(lastShowFragment != null){
            lastShowFragment.onBackPressed();
        }
    }

    /**
     * Whoever calls setLastShowFragment decides which fragment receives key and back events; null
     * turns the forwarding off.
     */
    FragmentBase lastShowFragment;
    public void setLastShowFragment(FragmentBase fragment)
    {
        lastShowFragment = fragment;
    }

    /**
     * Set by setActivityFullScreen; it changes action bar margins and disables status bar tinting.
     */
    protected boolean isFullScreen = false;
    /**
     * Read by the overlay's touch listener; it is updated only when showing and is reset to false
     * when hiding.
     */
    boolean ismodal = false;
    /**
     * Binds the overlay views on the first call. The overlay's drawable is loading_animation,
     * which is cast to AnimationDrawable to start and stop it. While the overlay is visible and
     * modal, the touch listener consumes ACTION_DOWN, so taps do not reach the views underneath.
     */
    private boolean showProgressDialogImpl(boolean show, boolean isModal) {

        if(show)
            ismodal = isModal;

        if(progressBar == null)
        {
            progressBarViewGroup = findViewById(R.id.activity_base_progress_group);
            progressBar = findViewById(R.id.activity_base_progress);
            progressBar.setImageResource(R.drawable.loading_animation);
            // Returning true only for ACTION_DOWN is enough to block a tap, because a view that
            // refuses the down event receives none of the gesture's later events.
            findViewById(R.id.progress_main_view).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        return ismodal;
                    }
                    return false;
                }
            });
        }

        if(progressBar == null)
            return false;

        if (show) {
            progressBarViewGroup.setVisibility(View.VISIBLE);
            ((AnimationDrawable) progressBar.getDrawable()).start();
        }
        else {
            // Hiding always clears the modal state, so a later non-modal show does not inherit it.
            ismodal = false;
            ((AnimationDrawable) progressBar.getDrawable()).stop();
            progressBarViewGroup.setVisibility(View.GONE);
        }

        return true;
    }

    /**
     * Non-modal, with no prompt.
     */
    public boolean showProgressDialog(boolean show) {

        return showProgressDialog(show, false);
    }

    /**
     * show progress icon
     * @param show
     * @param isModal can't click anything when progress is dispaling
     */
    public boolean showProgressDialog(boolean show, boolean isModal) {

        // No prompt text; the prompt view is hidden.
        return showProgressDialog(show, null, isModal);

    }

    /**
     * show progress icon
     * @param show
     * @param prompt prompt message
     * @param isModal can't click anything when progress is dispaling
     */
    public boolean showProgressDialog(boolean show, String prompt, boolean isModal) {

        // Before the decor view exists no overlay views can be found, so it returns false without
        // touching anything.
        if(!isActivityInited()){
            ZALog.d("activity base, activity is not initialzed");
            return false;
        }

        // The prompt view is hidden first and shown only when showing with a non-empty prompt, so
        // a prompt never stays visible from an earlier call.
        boolean ret = showProgressDialogImpl(show,isModal);

        TextView textView = progressBarViewGroup.findViewById(R.id.activity_base_progress_prompt);
        textView.setVisibility(View.GONE);

        if(show && !Utils.isEmpty(prompt)){
            textView.setText(prompt);
            textView.setVisibility(View.VISIBLE);
        }
        return ret;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(rootFragment != null) {
            rootFragment.onNewIntent(intent);
        }
    }

    /**
     * State shared by showResultMessage to suppress repeated toasts: the last toast, its time and
     * its text.
     */
    protected Toast toast = null;
    protected long lastShowTime = 0;
    private String oldMsg;

    /**
     * Null or empty messages are ignored. A message is shown when forced, when it differs from the
     * previous one, or when at least 3000 ms have passed. For example, with "Saved" shown at t=0,
     * "Saved" at t=1000 is dropped, "Saved" at t=3000 is shown, and "Error" at t=1000 is shown.
     */
    protected void showResultMessage(String msg, boolean isForeceShow) {
        if(Utils.isEmpty(msg))
            return;

        if(isForeceShow || !msg.equals(oldMsg) || System.currentTimeMillis() - lastShowTime >= 3000) {

            oldMsg = msg;
            toast = MyToast.makeText(this, msg);
            toast.show();

            lastShowTime = System.currentTimeMillis();
        }
    }

    public void showResultInfo(int strResourceID) {
        showResultMessage(getResources().getString(strResourceID), false);
    }

    public void showResultInfo(String msg) {
        showResultMessage(msg, false);
    }

    private void forceShowResultInfo(String msg) {
        showResultMessage(msg, true);
    }

    /**
     * Pushes the current panels, listener and title onto the stack and returns the new level's
     * index, starting at 0. The title is copied as a String, so later edits to the TextView do not
     * change the snapshot. The listener is read from the left adapter if there is one, otherwise
     * from the right.
     */
    public int backUpActionBarPanel(){
        PanelBackUpItem item = new PanelBackUpItem();
        item.leftPanelBackUp = actionBarLeftPanelAdapter;
        item.rightPanelBackUp = actionBarRightPanelAdapter;
        // Requires the custom action bar to exist, because titleTextView is dereferenced.
        item.title = "" + titleTextView.getText();
        if(item.leftPanelBackUp != null){
            item.itemListenerBAckup = item.leftPanelBackUp.getItemClickListener();
        }else if(item.rightPanelBackUp != null){
            item.itemListenerBAckup = item.rightPanelBackUp.getItemClickListener();
        }
        backUpItemList.add(item);
        return backUpItemList.size() - 1;
    }

    /**
     * An index past the end is ignored. Otherwise the entry at that index and every entry above it
     * are removed, so restoring index 1 out of three entries leaves only entry 0. The title is
     * restored in the default black. When both saved adapters are null, the current panels are
     * left untouched rather than cleared.
     */
    public void restoreActionBarPanel(int index) {
        if(index >= backUpItemList.size())
            return;

        PanelBackUpItem item = backUpItemList.get(index);
        for (int i = backUpItemList.size() - 1; i >= index ; i--)
            backUpItemList.remove(i);

        if(!Utils.isEmpty(item.title))
            setActionBarTitle(item.title);

        if(item.leftPanelBackUp == null &&
                item.rightPanelBackUp == null)
            return;

        setActionBarPanel(item.leftPanelBackUp, item.rightPanelBackUp, item.itemListenerBAckup);
    }

    /**
     * Delegates to PermissionsManager; its results come back through onRequestPermissionsResult
     * and onActivityResult below.
     */
    public void checkPermission(String[] permissions, final PermissionListener listener) {
        PermissionsManager.getInstance().requestPermission(this, permissions, listener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        PermissionsManager.getInstance().onRequestPermissionsResult(this, requestCode, permissions,
                grantResults);
    }

    /**
     * PermissionsManager sees the request code before the lifecycle listeners do.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        PermissionsManager.getInstance().handleOnActivityResult(this, requestCode);

        for (ActivityLifcycle monitor : activityLifcycleArrayList){
            monitor.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Holds one background drawable for the custom action bar, or the framework action bar when
     * there is no custom view, and keeps its alpha across drawable swaps. Locking freezes the
     * visible alpha while still recording requested values, so that unlocking applies the latest
     * one.
     */
    class FadingActionBarHelper {
        private static final String TAG = "FadingActionBarHelper";
        private final ActionBar mActionBar;
        private Drawable mDrawable;
        private boolean isAlphaLocked;
        /**
         * Starts fully opaque; a value of 255 also tells setActionBarBackgroundDrawable to read
         * the alpha from the new drawable.
         */
        private int mAlpha = 0xFF;

        public FadingActionBarHelper(ActionBar ab) {
            mActionBar = ab;
        }

        public FadingActionBarHelper(ActionBar ab, Drawable cd) {
            mActionBar = ab;
            setActionBarBackgroundDrawable(cd);
        }

        public void setActionBarBackgroundDrawable(Drawable cd) {
            setActionBarBackgroundDrawable(cd, true);
        }

        /**
         * A null drawable is stored and clears the current background, but nothing is painted.
         */
        @SuppressLint("NewApi")
        public void setActionBarBackgroundDrawable(Drawable cd, boolean mutate) {
            // Mutating keeps alpha changes from spreading to other users of the same drawable
            // resource. With mutate false the drawable is used as given.
            mDrawable = (mutate && cd != null) ? cd.mutate() : cd;
            if (mDrawable == null) {
                return;
            }

            // The same drawable instance backs both the root view and the title view, so one alpha
            // change affects both.
            if(customActionBarRootView != null) {
                customActionBarRootView.setBackgroundDrawable(mDrawable);

                if(customActionBarView != null)
                    customActionBarView.setBackgroundDrawable(mDrawable);
            }else {
                mActionBar.setBackgroundDrawable(mDrawable);
            }

            // Re-sync internal state
            if(mAlpha == 255) {
                // At full opacity the drawable's own alpha is adopted, read with getAlpha from
                // KitKat on. Any other stored alpha is reapplied to the new drawable; for example,
                // after setActionBarAlpha(100), a new background is also drawn at 100.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    mAlpha = mDrawable.getAlpha();
            }else {
                setActionBarAlpha(mAlpha);
            }
        }

        public Drawable getActionBarBackgroundDrawable() {
            return mDrawable;
        }

        /**
         * Requires a background to have been set first. The requested alpha is recorded even while
         * locked, so that unlocking can apply it.
         */
        public void setActionBarAlpha(int alpha) {
            if (mDrawable == null) {
                ZALog.d("Set action bar background before setting the alpha level!");
                return;
            }
            if (!isAlphaLocked) {
                mDrawable.setAlpha(alpha);
            }
            mAlpha = alpha;
            // Only the framework action bar's custom view is invalidated here.
            if (mActionBar != null) {
                // Invalidate the custom view so the new alpha is drawn
                View customView = mActionBar.getCustomView();
                if (customView != null) {
                    customView.invalidate();
                }
            }
        }

        public int getActionBarAlpha() {
            return mAlpha;
        }

        /**
         * Locking takes effect without touching the drawable; unlocking reapplies the last
         * requested alpha.
         */
        public void setActionBarAlphaLocked(boolean locked) {
            boolean previous = isAlphaLocked;
            isAlphaLocked = locked;
            if (previous != locked && !isAlphaLocked) {
                setActionBarAlpha(mAlpha);
            }
        }

        public boolean isActionBarAlphaLocked() {
            return isAlphaLocked;
        }

    }
}
