/*
 * Shows that an ActivityBase subclass can hand its whole screen to a root fragment. Before
 * super.onCreate, the activity turns on root-fragment support and names a key from its factory.
 * The base then creates that fragment and places it in the shell's content container. The factory
 * maps "home" to HomeFragment through the fragmentMap it inherits, and the fragment can still
 * drive the shell's title.
 */
package com.minofen.appbasemodule.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minofen.appbasemodule.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J16: an activity whose whole screen is a root fragment made by a fragment factory. */
@RunWith(RobolectricTestRunner.class)
public class RootFragmentActivityTest {
    public static class HomeFragment extends FragmentBase {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView view = new TextView(getActivity());
            view.setText("home");
            return view;
        }
    }

    public static class Factory extends AbstractFragmentFactory {
        public Factory() {
            fragmentMap.put("home", HomeFragment.class);
        }
    }

    public static class RootActivity extends ActivityBase {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            supportRootFragment(true);
            initActivity(new Factory(), "home");
            super.onCreate(savedInstanceState);
        }
    }

    @Test
    public void factoryFragmentFillsTheActivity() {
        RootActivity activity = Robolectric.buildActivity(RootActivity.class).setup().get();

        FragmentBase root = activity.getRootFragment();
        assertTrue(root instanceof HomeFragment);
        // setup() takes the activity to resumed, and the root fragment must reach resumed along
        // with it.
        assertTrue(root.isResumed());
        ViewGroup container = activity.findViewById(R.id.activity_base);
        // The fragment's view is a direct child of the shell's activity_base container.
        assertSame(container, root.getView().getParent());
        // With a root fragment the action bar overlay stays visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.overlay_space).getVisibility());

        root.setActionBarTitle("Home");
        assertEquals("Home", ((TextView) activity.findViewById(R.id.za_title_txt)).getText().toString());
    }
}
