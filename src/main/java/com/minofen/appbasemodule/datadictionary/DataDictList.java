/*
 * Holds in-memory copies of several dictionaries taken from DataDicManager and answers lookups by
 * key, by display value, by area path and by occupation code. initData must run after
 * DataDicManager.init and before any lookup. It loads each dictionary once, records it in attrMap
 * and, for some types, appends display values to public string lists. get(type) maps a type to one
 * of those lists. The find methods return null for empty input and a blank item when nothing
 * matches.
 */
package com.minofen.appbasemodule.datadictionary;

import android.content.Context;

import com.minofen.appbasemodule.datadictionary.datamodel.OccupationInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataDictList {

    public static final DataDictList instance = new DataDictList();

    /**
     * Lookups with this type search the cities of every province.
     */
    public static final String DIC_TYPE_CITY = "province";
    public static final String DIC_TYPE_DISTRICTS = "districts";


    private Context mContext;
    private static DataDictList dictMgr;
    //存放字典中的字典属性的Map
    Map<String, Object> attrMap = new HashMap<String, Object>();
    //证件类型
    List<DataDicItem> certType;
    //国籍列表
    List<DataDicItem> citizenship;
    //婚姻
    List<DataDicItem> marriage;
    //学历
    List<DataDicItem> degree;
    //客户来源
    List<DataDicItem> customer_source;
    //省市区
    List<DataDicItem> area;
    /**
     * Area lookups by key go through this shared singleton, not through the area field.
     */
    ChinaAreaList areaList = ChinaAreaList.instance;
    //职业
    List<OccupationInfo> occupation;
    /**
     * Filled by initData with the display values of the card-type dictionary, in order; the lists
     * below are filled the same way for their types.
     */
    public List<String> carttype_list = new ArrayList<String>();

    public List<String> citizenship_list = new ArrayList<String>();

    public List<String> marrige_list = new ArrayList<String>();

    public List<String> degree_list = new ArrayList<String>();

    public List<String> customer_source_list = new ArrayList<String>();
    private static final String CACHE_KEY = "com.minofen.appbasemodule.datadictionary.DataDictList";


    public void init(Context context) {
    }




    public void initData() {
        DataDicManager mng = DataDicManager.instance;
        //证件类型字典初始化
        if (certType == null) {
            // Runs only while certType is null. An empty list stored before DataDicManager is
            // ready is therefore kept, and later calls do not reload it; the blocks below behave
            // the same way.
            certType = mng.getTypeListItem(DataDicManager.DIC_TYPE_CARDTYPE);
            attrMap.put(DataDicManager.DIC_TYPE_CARDTYPE, certType);
            for (DataDicItem item : certType) {
                carttype_list.add(item.getValue());
            }
        }
        //国籍字典初始化
        if (citizenship == null) {
            citizenship = mng.getTypeListItem(DataDicManager.DIC_TYPE_CITIZENSHIP);
            attrMap.put(DataDicManager.DIC_TYPE_CITIZENSHIP, citizenship);
            for (DataDicItem item : citizenship) {
                citizenship_list.add(item.getValue());
            }
        }

        //婚姻字典初始化
        if (marriage == null) {
            marriage = mng.getTypeListItem(DataDicManager.DIC_TYPE_MARRIAGE);
            attrMap.put(DataDicManager.DIC_TYPE_MARRIAGE, marriage);
            for (DataDicItem item : marriage) {
                marrige_list.add(item.getValue());
            }
        }

        //学历字典初始化
        if (degree == null) {
            degree = mng.getTypeListItem(DataDicManager.DIC_TYPE_DEGREE);
            attrMap.put(DataDicManager.DIC_TYPE_DEGREE, degree);
            for (DataDicItem item : degree) {
                degree_list.add(item.getValue());
            }
        }

        if (area == null) {
            // Stored for get(DIC_TYPE_AREA); no display-value list is built for areas.
            area = mng.getTypeListItem(DataDicManager.DIC_TYPE_AREA);
            attrMap.put(DataDicManager.DIC_TYPE_AREA, area);
        }

        if (occupation == null) {
            // Loaded through the uncached occupation loader.
            occupation = mng.getOccupationListItem(DataDicManager.DIC_TYPE_OCCUPATION);
            // Null here when the occupation file is missing.
            attrMap.put(DataDicManager.DIC_TYPE_OCCUPATION, occupation);
        }

        //根据客户来源的字典表数据
        if (customer_source == null) {
            customer_source = mng.getTypeListItem(DataDicManager.DIC_TYPE_CUSTOMER_SOURCE);
            attrMap.put(DataDicManager.DIC_TYPE_CUSTOMER_SOURCE, customer_source);
            for (DataDicItem item : customer_source) {
                customer_source_list.add(item.getValue());
            }
        }

    }

    public DataDicItem findData(String key, String dic_type) {
        // A null or empty key returns null. An unmatched key returns a new blank item whose
        // getters give "", for example key "01" not in the list.
        if (key == null || "".equals(key)) {
            return null;
        }
        DataDicItem item = new DataDicItem();
        List<DataDicItem> dicList = get(dic_type);
        for (DataDicItem tmp : dicList) {
            if (tmp.getKey().equals(key)) {
                item = tmp;
                break;
            }
        }
        return item;
    }

    /**
     * Despite its name, searches by display value and returns the whole matching item.
     */
    public DataDicItem getKey(String value, String dic_type) {
        if (value == null || "".equals(value)) {
            return null;
        }
        DataDicItem item = new DataDicItem();
        List<DataDicItem> dicList = get(dic_type);
        for (DataDicItem tmp : dicList) {
            if (tmp.getValue().equals(value)) {
                item = tmp;
                break;
            }
        }
        return item;
    }

    public List<DataDicItem> get(String dic_type) {
        // Unknown types return this new empty list, so get("unknown") yields an empty result.
        List<DataDicItem> dicList = new ArrayList<DataDicItem>();
        if (dic_type.equals(DataDicManager.DIC_TYPE_CARDTYPE)) {
            dicList = certType;
        } else if (dic_type.equals(DataDicManager.DIC_TYPE_CITIZENSHIP)) {
            dicList = citizenship;
        } else if (dic_type.equals(DataDicManager.DIC_TYPE_MARRIAGE)) {
            dicList = marriage;
        } else if (dic_type.equals(DataDicManager.DIC_TYPE_DEGREE)) {
            dicList = degree;
        } else if (dic_type.equals(DataDicManager.DIC_TYPE_AREA)) {
            dicList = area;
        } else if (dic_type.equals(DIC_TYPE_CITY)) {
            // No province key here: the cities of every province.
            for (DataDicItem province : areaList.getProvinceList()) {
                // Merges the cities of all provinces into the new list; provinces with 3 and 2
                // cities give 5 items.
                dicList.addAll(province.getItemList());
            }
        } else if (dic_type.equals(DataDicManager.DIC_TYPE_CUSTOMER_SOURCE)) {
            dicList = customer_source;
        }
        return dicList;
    }

    public List<DataDicItem> getArea(String province, String city) {
        // With no city, returns the province's cities; otherwise the city's districts. Both levels
        // are matched by key.
        if (city == null) {
            return areaList.getCitysOfProvince_key(province);
        }
        return areaList.getDistrictsOfCity_key(province, city);
    }

    public DataDicItem findAreaData(String province, String city, String areaCode) {
        if (areaCode == null || "".equals(areaCode) || province == null || "".equals(province)) {
            return null;
        }
        DataDicItem item = new DataDicItem();
        List<DataDicItem> dicList = null;
        // An empty city is treated like null, so the code is searched among the province's cities.
        if (city == null || "".equals(city)) {
            dicList = getArea(province, null);
        } else {
            dicList = getArea(province, city);
        }
        for (DataDicItem tmp : dicList) {
            if (tmp.getKey().equals(areaCode)) {
                item = tmp;
                break;
            }
        }
        return item;
    }

    public OccupationInfo findOccupationData(String code) {
        if (code == null || "".equals(code)) {
            return null;
        }
        // Returned blank when no occupation has the given code.
        OccupationInfo item = new OccupationInfo();

        List<OccupationInfo> dicList = occupation;
        for (OccupationInfo tmp : dicList) {
            if (tmp.getCode().equals(code)) {
                item = tmp;
                break;
            }
        }
        return item;
    }
}
