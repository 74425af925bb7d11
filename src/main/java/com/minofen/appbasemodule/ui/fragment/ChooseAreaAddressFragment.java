/*
 * A three-step picker in which the user chooses a province, then a city in that province, then a
 * district in that city, from the lists held by ChinaAreaList. Each step is a ListView page in a
 * ViewFlipper. Picking an item stores its value and key, builds the next list and flips forward,
 * while currentType records which page is showing. Back presses from the action bar icon or the
 * hardware key go through checkBackEvent, which steps back one page before letting the fragment
 * close. Picking a district writes all six strings into the fragment's result bundle, signals
 * completion and restores the action bar saved at start.
 */
package com.minofen.appbasemodule.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.minofen.appbasemodule.R;
import com.minofen.appbasemodule.datadictionary.ChinaAreaList;
import com.minofen.appbasemodule.datadictionary.DataDicItem;
import com.minofen.appbasemodule.ui.ActionBarPanel;
import com.minofen.appbasemodule.ui.FragmentBase;

import java.util.List;

/**
 * Description: 选择地区
 */
public class ChooseAreaAddressFragment extends FragmentBase {

    /**
     * Keys under which workDone stores the chosen names and codes in the result bundle; readers
     * should use these constants rather than typed strings.
     */
    public static final String KEY_CITY_CODE = "city_code";
    public static final String KEY_PROVINCE_CODE = "provincee_code";
    public static final String KEY_CITY = "city";
    public static final String KEY_PROVINCE = "province";
    public static final String KEY_DISTRICT = "district";
    public static final String KEY_DISTRICT_CODE = "district_code";

    ViewFlipper viewFlipper;

    ListView provinceList;
    ListView cityList;
    ListView districtList;

    ListAdapter provinceAdapter;
    ListAdapter cityAdapter;
    ListAdapter districtAdapter;

    String province;
    String city;
    String district;
    String provinceCode;
    String cityCode;
    String districtCode;

    /**
     * Shared source of the province, city and district lists shown on the three pages.
     */
    ChinaAreaList areaList = ChinaAreaList.instance;

    /**
     * Index from backUpActionBarPanel, handed to restoreActionBarPanel on each way out: the back
     * icon on the province page, the hardware back key, and workDone.
     */
    int actionBarBackupIndex;

    static final int TYPE_PROVINCE = 0;
    static final int TYPE_CITY = 1;
    static final int TYPE_DISTRICT = 2;

    /**
     * Page the flipper shows (TYPE_PROVINCE, TYPE_CITY or TYPE_DISTRICT); checkBackEvent reads it
     * to decide whether back flips a page or leaves.
     */
    int currentType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.address_choose_main, null);
        viewFlipper = view.findViewById(R.id.viewflipper);
        provinceList = view.findViewById(R.id.province_list);
        cityList = view.findViewById(R.id.city_list);
        districtList = view.findViewById(R.id.district_list);
        // Only the province list is filled here, after the list views are found; the city and
        // district lists are built once a parent item is picked.
        initListData();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Hides any soft keyboard still open for this window.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

        // Saves the current action bar before setActionBarPanel below replaces it, so it can be
        // restored when the fragment ends.
        actionBarBackupIndex = activityBase.backUpActionBarPanel();

        // Action Bar
        ActionBarPanel.BasePanelAdapter panelAdapter = new ActionBarPanel.BasePanelAdapter(getActivity(), ActionBarPanel.PanelType.LEFT);
        panelAdapter.addPanelItem(getResources().getDrawable(R.mipmap.icon_back), null);

        setActionBarPanel(panelAdapter, null, new ActionBarPanel.BasePanelAdapter.onItemClickListener() {
            @Override
            public void onItemClick(ActionBarPanel.PanelType panelType, ActionBarPanel.BasePanelAdapter adapter, View v, int position) {
                // On the city or district page the back icon only flips back one page.
                if (checkBackEvent()) {
                    return;
                }

                // On the province page it leaves the fragment and brings back the saved action
                // bar.
                getActivity().onBackPressed();
                activityBase.restoreActionBarPanel(actionBarBackupIndex);
            }
        });

        setActionBarBackground(getResources().getDrawable(R.drawable.bg_white));

        setActionBarTitle(R.string.module_user_address);
    }


    private void initListData() {

        provinceAdapter = new ListAdapter(getActivity(), areaList.getProvinceList());
        provinceList.setAdapter(provinceAdapter);
        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Each item's value is the display name and its key is the code.
                DataDicItem d = (DataDicItem) provinceAdapter.getItem(i);
                province = d.getValue();
                provinceCode = d.getKey();
                // The city adapter is built before showNext, so the page is already filled when it
                // appears; picking another province later replaces it.
                initCity();
                viewFlipper.showNext();
            }
        });
        currentType = TYPE_PROVINCE;
    }


    private void initCity() {
        // Cities are looked up by the province name, not its code.
        cityAdapter = new ListAdapter(getActivity(), areaList.getCitysOfProvince(province));
        cityList.setAdapter(cityAdapter);
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                DataDicItem d = (DataDicItem) cityAdapter.getItem(i);
                city = d.getValue();
                cityCode = d.getKey();
                initDistrict();
                viewFlipper.showNext();
            }
        });
        currentType = TYPE_CITY;
    }

    private void initDistrict() {
        // Districts are looked up by the province and city names chosen on the earlier pages.
        districtAdapter = new ListAdapter(getActivity(), areaList.getDistrictsOfCity(province, city));
        districtList.setAdapter(districtAdapter);
        districtList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                DataDicItem d = (DataDicItem) districtAdapter.getItem(i);
                district = d.getValue();
                districtCode = d.getKey();
                // No flip here, because the district is the last step.
                workDone();
            }
        });
        currentType = TYPE_DISTRICT;
    }

    /**
     * Fills the bundle from getFragmentResultData with the six values set by the three clicks,
     * then reports the work finished.
     */
    private void workDone() {
        Bundle r = getFragmentResultData();
        r.putString(KEY_PROVINCE, province);
        r.putString(KEY_CITY, city);
        r.putString(KEY_DISTRICT, district);

        r.putString(KEY_PROVINCE_CODE, provinceCode);
        r.putString(KEY_CITY_CODE, cityCode);
        r.putString(KEY_DISTRICT_CODE, districtCode);
        notifyFragmentWorkFinish();
        activityBase.restoreActionBarPanel(actionBarBackupIndex);
    }

    @Override
    protected void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each new instance starts on the province page.
        currentType = TYPE_PROVINCE;
    }


    /**
     * Returns true when it handled back by flipping. For example, from the district page it flips
     * to the city page and returns true, a second call flips to the province page and returns
     * true, and a third returns false so the caller leaves.
     */
    private boolean checkBackEvent() {
        if (currentType == TYPE_DISTRICT) {
            viewFlipper.showPrevious();
            currentType = TYPE_CITY;
            return true;
        }

        if (currentType == TYPE_CITY) {
            viewFlipper.showPrevious();
            currentType = TYPE_PROVINCE;
            return true;
        }

        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only ACTION_DOWN can step back a page; any other back event, or a back press on the
        // province page, restores the action bar and passes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && checkBackEvent()) {
                return true;
            }

            activityBase.restoreActionBarPanel(actionBarBackupIndex);
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Adapter over a DataDicItem list that shows each item's value in an address_list_item row and
     * uses the position as the item id.
     */
    class ListAdapter extends BaseAdapter {

        List<DataDicItem> dataList;
        Context mContext;
        LayoutInflater layoutInflater;


        public ListAdapter(Context context, List<DataDicItem> list) {
            mContext = context;
            dataList = list;
            layoutInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        public List<DataDicItem> getDataList() {
            return dataList;
        }

        @Override
        public Object getItem(int i) {
            return dataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled rows are reused, and only their text is reset.
            if (view == null) {
                view = layoutInflater.inflate(R.layout.address_list_item, null);
            }

            ((TextView) view.findViewById(R.id.address_name)).setText(dataList.get(i).getValue());
            return view;
        }
    }
}
