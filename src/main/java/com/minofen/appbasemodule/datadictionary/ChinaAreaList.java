/*
 * Singleton view over the "area" dictionary: top-level items are provinces, their children cities
 * and the cities' children districts. Lookups walk that tree by display value or by key, and give
 * an empty list when nothing matches. Data is read when the instance is created, so if
 * DataDicManager is not initialised by then the list stays empty until initData runs again.
 */
package com.minofen.appbasemodule.datadictionary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChinaAreaList {
    public static final ChinaAreaList instance = new ChinaAreaList();

    List<DataDicItem> provinceList = new ArrayList<>();

    private ChinaAreaList() {
        initData();
    }

    public void initData() {
        // Repeat calls after the first successful load get the same list that DataDicManager
        // cached.
        provinceList = DataDicManager.instance.getTypeListItem(DataDicManager.DIC_TYPE_AREA);
    }

    public List<DataDicItem> getProvinceList() {
        return provinceList;
    }

    public List<DataDicItem> getCitysOfProvince(String province) {
        for (DataDicItem item: provinceList) {
            // getValue never returns null, so a null argument simply matches nothing and gives an
            // empty list.
            if (item.getValue().equals(province)) {
                return item.getItemList();
            }
        }
        return Collections.emptyList();
    }

    public List<DataDicItem> getCitysOfProvince_key(String province) {
        for (DataDicItem item: provinceList) {
            if (item.getKey().equals(province)) {
                return item.getItemList();
            }
        }
        return Collections.emptyList();
    }

    public List<DataDicItem> getDistrictsOfCity(String province, String city) {
        List<DataDicItem> data = getCitysOfProvince(province);
        // The empty city list is returned as is, with no loop.
        if (data.size() == 0) return data;
        for (DataDicItem item: data) {
            if (item.getValue().equals(city)) {
                return item.getItemList();
            }
        }
        return Collections.emptyList();
    }

    public List<DataDicItem> getDistrictsOfCity_key(String province, String city) {
        List<DataDicItem> data = getCitysOfProvince_key(province);
        // Same walk as getDistrictsOfCity but matching keys at both levels.
        if (data.size() == 0) return data;
        for (DataDicItem item: data) {
            if (item.getKey().equals(city)) {
                return item.getItemList();
            }
        }
        return Collections.emptyList();
    }
}
