/*
 * Checks the screen shell that ActivityBase wraps around a subclass's own content view, used both
 * directly and from a hosted FragmentBase. It covers the action bar title and panels, status bar
 * tint, progress overlay and toasts. Each test gets a fresh ShellActivity from setUp. Panel clicks
 * land in the clicks list as "TYPE:position", so a whole click sequence is compared as one string.
 * Views are looked up by the shell's resource ids, so those views must still exist after the
 * subclass calls setContentView.
 */
package com.minofen.appbasemodule.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minofen.appbasemodule.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** J15: the activity and fragment shell, as the app's screens use it. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBaseTest {
    /** A screen as the app writes one: super.onCreate, then its content. */
    public static class ShellActivity extends ActivityBase {
        /**
         * Kept so pressContent can aim touches at the middle of this view.
         */
        View content;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            content = new View(this);
            setContentView(content);
        }
    }

    /**
     * A fragment with an empty view, used to check that FragmentBase forwards title, panel,
     * progress, action bar and toast calls to its host activity.
     */
    public static class ShellFragment extends FragmentBase {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new View(getActivity());
        }
    }

    private ShellActivity activity;
    private final List<String> clicks = new ArrayList<>();
    private final ActionBarPanel.BasePanelAdapter.onItemClickListener listener =
            (type, adapter, view, position) -> clicks.add(type + ":" + position);

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(ShellActivity.class).setup().get();
    }

    private TextView title() {
        return activity.findViewById(R.id.za_title_txt);
    }

    /**
     * Builds an adapter for one side with one item per text, each with a green drawable; the order
     * of the texts is the position later reported on click.
     */
    private ActionBarPanel.BasePanelAdapter panel(ActionBarPanel.PanelType type, String... texts) {
        ActionBarPanel.BasePanelAdapter adapter = new ActionBarPanel.BasePanelAdapter(activity, type);
        for (String text : texts)
            adapter.addPanelItem(new ColorDrawable(0xFF00FF00), text);
        return adapter;
    }

    /**
     * Children of the panel group match adapter items one to one, so index is the position the
     * listener receives.
     */
    private void click(int panelId, int index) {
        ViewGroup panel = activity.findViewById(panelId);
        panel.getChildAt(index).findViewById(R.id.pannel_base).performClick();
    }

    @Test
    public void titleTextOrImage() {
        activity.setActionBarTitle("Policies");
        assertEquals("Policies", title().getText().toString());
        assertEquals(View.VISIBLE, title().getVisibility());

        // Passing a resource id instead of text hides the text title and shows the image title.
        activity.setActionBarTitle(R.mipmap.icon_back);
        assertEquals(View.GONE, title().getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.za_title_img).getVisibility());
    }

    @Test
    public void statusBarTintPaintsBehindTheStatusBar() {
        activity.setStatusBarDrawable(new ColorDrawable(Color.RED));
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int painted = 0;
        // Exactly one direct child of the decor view must carry the red background, so painting
        // two children would also fail.
        for (int i = 0; i < decor.getChildCount(); i++) {
            Drawable bg = decor.getChildAt(i).getBackground();
            if (bg instanceof ColorDrawable && ((ColorDrawable) bg).getColor() == Color.RED)
                painted++;
        }
        assertEquals(1, painted);
    }

    @Test
    public void panelItemsReachTheListener() {
        activity.setActionBarPanel(panel(ActionBarPanel.PanelType.LEFT, "back"),
                panel(ActionBarPanel.PanelType.RIGHT, "a", "b"), listener);
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.actionbar_left_panel)).getChildCount());
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.actionbar_right_panel)).getChildCount());

        click(R.id.actionbar_left_panel, 0);
        click(R.id.actionbar_right_panel, 1);
        assertEquals("[LEFT:0, RIGHT:1]", clicks.toString());
    }

    @Test
    public void backUpAndRestorePanels() {
        ActionBarPanel.BasePanelAdapter left = panel(ActionBarPanel.PanelType.LEFT, "back");
        activity.setActionBarTitle("Page one");
        activity.setActionBarPanel(left, null, listener);
        // The returned int is a handle; restoreActionBarPanel with it brings back the title, the
        // adapter's views and the listener saved here.
        int saved = activity.backUpActionBarPanel();

        activity.setActionBarTitle("Page two");
        // This listener does nothing, so a later click that reaches clicks proves the saved
        // listener came back.
        activity.setActionBarPanel(panel(ActionBarPanel.PanelType.LEFT, "x", "y"), null, (t, a, v, p) -> { });
        activity.restoreActionBarPanel(saved);

        assertEquals("Page one", title().getText().toString());
        ViewGroup leftPanel = activity.findViewById(R.id.actionbar_left_panel);
        assertEquals(1, leftPanel.getChildCount());
        // The restored row is the very view instance the adapter returns, not a newly built copy.
        assertSame(left.getView(0, null, null), leftPanel.getChildAt(0));
        click(R.id.actionbar_left_panel, 0);
        assertEquals("[LEFT:0]", clicks.toString());
    }

    /** Sends a press to the window at the middle of the screen content; true if the content got it. */
    private boolean pressContent() {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); // lets the overlay be laid out
        List<Integer> got = new ArrayList<>();
        activity.content.setOnTouchListener((v, e) -> got.add(e.getAction()));
        int[] at = new int[2];
        activity.content.getLocationInWindow(at);
        float x = at[0] + activity.content.getWidth() / 2f, y = at[1] + activity.content.getHeight() / 2f;
        // Only an ACTION_DOWN is sent; any event that reaches the content's touch listener counts
        // as a hit.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(down);
        return !got.isEmpty();
    }

    @Test
    public void progressOverlayShownHiddenAndModal() {
        View group = activity.findViewById(R.id.activity_base_progress_group);
        TextView prompt = activity.findViewById(R.id.activity_base_progress_prompt);

        // With a prompt and the last flag true, the overlay shows the prompt and keeps the press
        // from reaching the content.
        assertTrue(activity.showProgressDialog(true, "Loading", true));
        assertEquals(View.VISIBLE, group.getVisibility());
        assertEquals("Loading", prompt.getText().toString());
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertFalse(pressContent());

        // The two-argument form hides the prompt, and with false the content underneath gets
        // touches again.
        assertTrue(activity.showProgressDialog(true, false));
        assertEquals(View.GONE, prompt.getVisibility());
        assertTrue(pressContent());

        // Hiding also returns true, so the return value does not tell shown from hidden.
        assertTrue(activity.showProgressDialog(false));
        assertEquals(View.GONE, group.getVisibility());
        assertTrue(pressContent());
    }

    @Test
    public void sameToastSuppressedWithinThreeSeconds() {
        // The repeated identical message is dropped, while a different message is shown at once.
        activity.showResultInfo("Saved");
        activity.showResultInfo("Saved");
        assertEquals(1, ShadowToast.shownToastCount());
        activity.showResultInfo("Failed");
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fragmentDrivesTheShell() {
        ShellFragment fragment = new ShellFragment();
        // commitNow attaches the fragment at once into the shell's activity_base container; idling
        // the main looper then drains what was queued meanwhile.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.activity_base, fragment).commitNow();
        ShadowLooper.idleMainLooper();

        fragment.setActionBarTitle("From fragment");
        assertEquals("From fragment", title().getText().toString());
        fragment.setActionBarPanel(null, panel(ActionBarPanel.PanelType.RIGHT, "menu"), listener);
        click(R.id.actionbar_right_panel, 0);
        assertEquals("[RIGHT:0]", clicks.toString());

        fragment.showProgress(true, "Wait", true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_base_progress_group).getVisibility());
        fragment.showProgress(false);
        assertEquals(View.GONE, activity.findViewById(R.id.activity_base_progress_group).getVisibility());

        // Hiding the action bar from the fragment sets overlay_space to GONE.
        fragment.showActionBar(false);
        assertEquals(View.GONE, activity.findViewById(R.id.overlay_space).getVisibility());

        fragment.showResultInfo("Hello");
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());

        // keys go to the shown fragment first
        assertSame(fragment, activity.lastShowFragment);
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        // Removing the fragment clears lastShowFragment, so keys no longer go to a detached
        // fragment.
        assertNull(activity.lastShowFragment);
    }
}
