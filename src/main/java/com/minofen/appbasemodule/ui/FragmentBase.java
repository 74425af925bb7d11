/*
 * Serves as a base fragment for ActivityBase hosts: onAttach caches the host, and action bar,
 * status bar, progress, toast and permission requests are forwarded to it. Most forwarding happens
 * only after onActivityCreated sets isActivityCreated; before that, setters either store values
 * for later or drop the request. Lifecycle callbacks report page start and end to
 * ZAStatisticsManager and register the fragment as the host's last shown fragment between onStart
 * and onStop. A caller can receive results by registering a FragmentWorkFinishListener with a
 * request id, and the fragment delivers its result bundle through notifyFragmentWorkFinish.
 */
package com.minofen.appbasemodule.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.za.zastatistics.ZAStatisticsManager;
import com.minofen.appbasemodule.permissions.PermissionListener;
import com.minofen.appbasemodule.ui.widget.MyToast;
import com.minofen.appbasemodule.utils.Utils;
import com.minofen.appbasemodule.utils.ZALog;

public class FragmentBase extends Fragment implements KeyEvent.Callback {
    /**
     * -1 means no layout was set, and onCreateView then falls back to the default Fragment
     * behaviour.
     */
    protected int layoutid = -1;
    protected ActivityBase activityBase;
    /**
     * Static and therefore shared by all instances; incremented once per constructed FragmentBase.
     */
    static int	fragmentTagCount;

    /**
     * Remembered so setStatusBarShowState can hide the action bar again after changing the status
     * bar state.
     */
    boolean isActionbarShow = true;
    boolean isShowProgress = false;
    boolean isModalProgress = false;
    /**
     * Stays SUPPORT_NEWUI_UNDEFINED until setStatusBarShowState stores a state.
     */
    int supportStatusBarState = ActivityBase.SUPPORT_NEWUI_UNDEFINED;

    Bundle fragmentOrignalData;
    /**
     * Created in the constructor, so it is never null; subclasses fill it through
     * getFragmentResultData.
     */
    Bundle fragmentResultData;
    int fragmentRequestID;
    FragmentWorkFinishListener	fragmentWorkFinishListener;
    String logPageChildItemName;
    String appLogPageName;
    boolean isFragmentDestroyed = false;


    public FragmentBase() {
        fragmentResultData = new Bundle();
        // Counts every construction across the whole class, including subclasses.
        fragmentTagCount++;
    }

    public static interface FragmentWorkFinishListener {
        void onFrgamentWorkFinish(int requestID, Bundle resultData);
    }

    /**
     * Hands the request id and the result bundle field itself to the listener; does nothing when
     * no listener is set.
     */
    protected void notifyFragmentWorkFinish() {
        if (fragmentWorkFinishListener != null)
            fragmentWorkFinishListener.onFrgamentWorkFinish(fragmentRequestID, fragmentResultData);
    }
    protected boolean isFragmentDestroyed() { return isFragmentDestroyed; }

    /**
     * The flag is set before super.onDestroy and nothing in the class resets it to false.
     */
    @Override
    public void onDestroy() {
        isFragmentDestroyed = true;
        super.onDestroy();
    }

    public void setOriginalData(Bundle data) {
        fragmentOrignalData = data;
    }
    /**
     * Links the request id, the input bundle and the listener that notifyFragmentWorkFinish will
     * call.
     */
    public void setFragmentWorkFinishListener(int requestID, Bundle orignalData, FragmentWorkFinishListener listener) {
        setOriginalData(orignalData);
        fragmentRequestID = requestID;
        fragmentWorkFinishListener = listener;
    }
    protected Bundle getFragmentOrignalData() {
        return fragmentOrignalData;
    }
    protected Bundle getFragmentResultData() {
        return fragmentResultData;
    }

    /**
     * Returns the class-wide counter, not a value fixed per instance. Example: once three
     * FragmentBase objects have been constructed, every instance returns "3".
     */
    public String getFragmentTag() {
        return "" + fragmentTagCount;
    }

    public void setLayout(int id) {
        layoutid = id;
    }
    public int getLayout() {
        return layoutid;
    }

    /**
     * A set layout is inflated with attachToRoot false, because the fragment manager attaches the
     * returned view to the container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (layoutid == -1)
            return super.onCreateView(inflater, container, savedInstanceState);
        else
            return inflater.inflate(layoutid, container, false);
    }

    /**
     * Gates every call into activityBase that needs the host ready; onAttach clears it and
     * onActivityCreated sets it.
     */
    protected boolean isActivityCreated = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ZALog.d("onActivityCreated this = " + this );
        isActivityCreated = true;
    }

    Drawable statusBarDrawable;

    /**
     * The drawable is stored even before the activity is created, so setStatusBarShowState can
     * apply it later.
     */
    public void setStatusBarDrawable(Drawable drawable) {
        statusBarDrawable = drawable;
        if (isActivityCreated) {
            activityBase.setStatusBarDrawable(statusBarDrawable);
        }
    }

    public void setFragmentActionBar() {
        if (isActivityCreated) {
            activityBase.removeActionBarPanel();
        }
    }


    protected void setLogPageChildItemName(String name) { logPageChildItemName = name; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns without storing the state when the fragment is not attached. The host's UI state is
     * updated even before isActivityCreated becomes true.
     */
    protected void setStatusBarShowState(int state) {
        if (getActivity() == null) {
            return;
        }
        supportStatusBarState = state;
        activityBase.setNewStatusUIState(state);
        if (isActivityCreated) {
            if (!isActionbarShow) {
                activityBase.showActionBar(false);
            }
            // OVERLAY clears the status bar drawable; any other state re-applies the stored one.
            if (state == ActivityBase.SUPPORT_NEWUI_STATUSBAR_OVERLAY) {
                activityBase.setStatusBarDrawable(null);
            } else {
                // Pushes the stored drawable back to the host, which is null if none has been set.
                setStatusBarDrawable(statusBarDrawable);
            }
        }
    }

    public void setActionBarTitle(int id) {
        setActionBarTitle(getString(id));
    }

    public void setActionBarTitle(int id, int alpha) {
        setActionBarTitle(getString(id), alpha);
    }

    CharSequence title;

    /**
     * Dropped, not stored, when the fragment is detached, the activity is not yet created, or the
     * host is null.
     */
    public void setActionBarTitle(CharSequence title) {
        if (getActivity() == null) {
            return;
        }
        if (isActivityCreated) {
            if (activityBase != null) {
                activityBase.setActionBarTitle(title);
            }
        }
    }

    public void setActionBarTitle(CharSequence title, int alpha) {
        // Unlike the single-argument overload, this does not check getActivity.
        if (isActivityCreated) { if (activityBase != null) { activityBase.setActionBarTitle(title, alpha); } }
    }

    /**
     * Set by setActionBarPanel even when the host is not ready yet.
     */
    ActionBarPanel.BasePanelAdapter.onItemClickListener panelListener;


    protected void onBackPressed() { }

    @Override
    public void onResume() {
        super.onResume();
        ZALog.d("this " + this + " onResume = ");
        // Paired with pageEnd in onPause.
        ZAStatisticsManager.getInstance().pageStart(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStop sets this back to null.
        activityBase.setLastShowFragment(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reset on every pause; onHiddenChanged sets it to true again, and the field starts as
        // true.
        isHiddenChangedCalled = false;
        ZAStatisticsManager.getInstance().pageEnd(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        activityBase.setLastShowFragment(null);
    }

    public void showActionBar(boolean isShow) {
        // Stored so that setStatusBarShowState can re-apply a hidden action bar.
        isActionbarShow = isShow;
        if (isActivityCreated) {
            activityBase.showActionBar(isShow);
        }
    }
    public void gotoUrl(String url) { }
    /**
     * The adapters are not kept, so the panels reach the host only if the activity is already
     * created.
     */
    public void setActionBarPanel(ActionBarPanel.BasePanelAdapter leftPanelAdapter,
                                  ActionBarPanel.BasePanelAdapter rightPanelAdapter,
                                  ActionBarPanel.BasePanelAdapter.onItemClickListener listener) {
        panelListener = listener;
        ZALog.d("jdoe", "setActionBarPanel this = " + this + " isActivityCreated = " + isActivityCreated);
        if (isActivityCreated) {
            activityBase.setActionBarPanel(leftPanelAdapter, rightPanelAdapter, listener);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) { }

    /**
     * Key callbacks return false, so by default the fragment reports every key event as unhandled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { return false; }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) { return false; }

    @Override
    public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) { return false; }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) { return false; }

    public  void onNewIntent(Intent intent) { }

    public void setActionBarBackground(Drawable drawable) {
        if (drawable == null) {
            // A null drawable becomes fully transparent black (alpha 0).
            drawable = new ColorDrawable(Color.BLACK);
            drawable.setAlpha(0);
        }
        if (isActivityCreated)
            activityBase.setActionBarBackground(drawable);
    }

    private void setActionBarAlpha(int alpha) {
        if (isActivityCreated)
            activityBase.setActionBarAlpha(alpha);
    }

    boolean isHiddenChangedCalled = true;
    public boolean isHiddenChangedCalled() { return isHiddenChangedCalled; }
    /**
     * Marks that a hide or show change was seen since the last pause.
     */
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        ZALog.d("this " + this + " hidden = " + hidden );
        isHiddenChangedCalled = true;
        if (activityBase == null || getActivity() == null) {
            return;
        }
    }


    /**
     * Nothing is shown when the fragment is detached or when Utils.isEmpty rejects the text.
     */
    protected void showResultInfo(String info) {
        if (getActivity() == null) {
            return;
        }
        if (Utils.isEmpty(info))
            return;
        MyToast.makeText(getActivity(), info).show();
    }
    /**
     * The resource string is shown without an emptiness check.
     */
    protected void showResultInfo(int resid) {
        if (getActivity() == null) {
            return;
        }

        MyToast.makeText(getActivity(), getResources().getString(resid)).show();
    }

    /**
     * Progress defaults to non-modal.
     */
    protected void showProgress(boolean show) { showProgress(show, false); }
    protected void showProgress(boolean show, String infotext) { showProgress(show, infotext, false); }
    /**
     * Showing reaches the host only when the fragment is visible, its view has been laid out and
     * the activity is created; otherwise only the flags are recorded. Hiding always calls the
     * host, and the modal flag is cleared only when that call returns true.
     */
    protected void showProgress(boolean show, boolean modal) {
        isShowProgress = show;
        if (show) {
            isModalProgress = modal;
            if (isVisible() && checkViewInflate() && isActivityCreated)
                activityBase.showProgressDialog(show, modal);
        } else {
            if (activityBase.showProgressDialog(false, modal))
                isModalProgress = false;
        }
    }

    /**
     * The call needs either visibility or a laid-out view, plus a created activity. The modal flag
     * is updated only when the call reaches the host.
     */
    protected void showProgress(boolean show, String infotext, boolean modal) {
        isShowProgress = show;
        if (isVisible() || checkViewInflate()) {
            if (isActivityCreated) {
                activityBase.showProgressDialog(show, infotext, modal);
                isModalProgress = modal;
            }
        }
    }



    /**
     * True only when the view exists and has a measured width greater than 0, meaning it has been
     * laid out.
     */
    private boolean checkViewInflate() {
        if (getView() != null && getView().getWidth() > 0)
            return true;
        else
            return false;
    }

    public int getStatusHeight() { return activityBase.getStatusHeight(); }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ZALog.d("this " + this + " = onAttach ");
        isActivityCreated = false;
        // Assumes the host is an ActivityBase; any other activity causes a ClassCastException
        // here.
        activityBase = (ActivityBase) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ZALog.d("this " + this + " = onDetach ");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void checkPermission(String[] permissions, PermissionListener listener){
        // Permission checks and their results are handled entirely by the host activity.
        activityBase.checkPermission(permissions,listener);
    }
}
