/*
 * Walks ChooseAreaAddressFragment from province to city to district inside a host activity that
 * has its own title, then checks the bundle passed to the finish listener. The dictionary manager
 * is initialised first, since the lists hold DataDicItem rows. While open, the fragment shows its
 * own action bar title and puts the host's back after the last pick. One back key steps the
 * flipper from the district list to the city list without finishing, so the listener stays silent
 * until a district is chosen.
 */
package com.minofen.appbasemodule.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.minofen.appbasemodule.R;
import com.minofen.appbasemodule.datadictionary.DataDicItem;
import com.minofen.appbasemodule.datadictionary.DataDicManager;
import com.minofen.appbasemodule.ui.ActivityBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J19: the area chooser, province to city to district, into the result bundle. */
@RunWith(RobolectricTestRunner.class)
public class ChooseAreaAddressFragmentTest {
    public static class HostActivity extends ActivityBase {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(new FrameLayout(this));
            // Set so the test can confirm that the fragment restores this title when it finishes.
            setActionBarTitle("我的");
        }
    }

    @Test
    public void picksProvinceCityDistrictIntoResultBundle() {
        DataDicManager.instance.init(RuntimeEnvironment.getApplication());
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        ChooseAreaAddressFragment fragment = new ChooseAreaAddressFragment();
        Bundle[] result = new Bundle[1];
        // The callback keeps the bundle only when it arrives with request id 7; any other id
        // leaves null.
        fragment.setFragmentWorkFinishListener(7, null, (id, data) -> result[0] = id == 7 ? data : null);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.activity_base, fragment).commitNow();
        View root = fragment.getView();
        TextView title = activity.findViewById(R.id.za_title_txt);
        assertEquals(activity.getString(R.string.module_user_address), title.getText().toString());
        ViewFlipper flipper = root.findViewById(R.id.viewflipper);

        pick(root, R.id.province_list, "浙江省");
        pick(root, R.id.city_list, "杭州市");
        // Child 2 of the flipper is the district list, reached after two picks.
        assertEquals(2, flipper.getDisplayedChild());
        // back steps up one list, then the city is chosen again
        assertTrue(fragment.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, flipper.getDisplayedChild());
        // Stepping back must not report a result.
        assertNull(result[0]);
        pick(root, R.id.city_list, "宁波市");
        pick(root, R.id.district_list, "江北区");

        assertEquals("浙江省", result[0].getString(ChooseAreaAddressFragment.KEY_PROVINCE));
        assertEquals("宁波市", result[0].getString(ChooseAreaAddressFragment.KEY_CITY));
        assertEquals("江北区", result[0].getString(ChooseAreaAddressFragment.KEY_DISTRICT));
        assertEquals("330000", result[0].getString(ChooseAreaAddressFragment.KEY_PROVINCE_CODE));
        assertEquals("330200", result[0].getString(ChooseAreaAddressFragment.KEY_CITY_CODE));
        assertEquals("330205", result[0].getString(ChooseAreaAddressFragment.KEY_DISTRICT_CODE));
        assertEquals("我的", title.getText().toString()); // the host's bar is back
    }

    /**
     * Finds the row whose DataDicItem value equals name and clicks it through the list's
     * item-click path, taking the row view from the adapter; the test fails if no row matches.
     */
    private static void pick(View root, int listId, String name) {
        ListView list = root.findViewById(listId);
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(((DataDicItem) list.getItemAtPosition(i)).getValue())) {
                // The position also serves as the item id here.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        fail("no " + name);
    }
}
