/*
 * Reads dictionary JSON files from the app's "datadic" assets folder, one file per type named type
 * + ".json". init must run first: it lists the file names, and until it does every lookup finds
 * nothing. getTypeListItem parses a file with Gson into DataDicMain and caches its item list per
 * type. The key/value lookups and getListItemByType build on that cache, while getTypeListData and
 * the occupation loader parse the file again on each call.
 */
package com.minofen.appbasemodule.datadictionary;

import android.content.Context;
import android.content.res.AssetManager;

import com.minofen.appbasemodule.datadictionary.datamodel.HQDataOccuDicMain;
import com.minofen.appbasemodule.datadictionary.datamodel.OccupationInfo;
import com.minofen.appbasemodule.utils.GsonUtil;
import com.minofen.appbasemodule.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 字典管理器，从assets中读取字典数据
 */
public class DataDicManager {
    public static final DataDicManager instance = new DataDicManager();

    private static final String ASSETS_DIC_NAME = "datadic";
    private Context mContext;
    private String[] typeNameList;
    private Map<String, List<DataDicItem>> dataDicMap = new HashMap<>();

    public static final String DIC_TYPE_AREA = "area";
    public static final String DIC_TYPE_MARRIAGE = "marriage";
    public static final String DIC_TYPE_CARDTYPE = "card_type";
    public static final String DIC_TYPE_NATION = "nation";
    public static final String DIC_TYPE_CITIZENSHIP = "citizenship";
    public static final String DIC_TYPE_DEGREE = "degree";
    public static final String DIC_TYPE_COVER = "cover";//保险方案险列表
    public static final String DIC_TYPE_PRESERVE = "preserve";//理赔和保全变更项
    public static final String DIC_TYPE_PAYMENT = "payment";//支付方式
    public static final String DIC_TYPE_RELATION = "relation";//与被保险人关系
    public static final String DIC_TYPE_BANKCODE = "bankcode";//银行码
    public static final String DIC_TYPE_FAMILY_PROPERTY = "family_property";//家庭收入、家庭财产
    public static final String DIC_TYPE_SALES_CHANNEL = "sales_channel"; //销售渠道
    public static final String DIC_TYPE_OCCUPATION = "occupation"; //职业
    public static final String DIC_TYPE_INSURE_STATE = "insure_state"; //增值服务-保单状态
    public static final String DIC_TYPE_REMIND_TIME = "remind_time"; //增值服务-服务开始前提醒时间
    public static final String DIC_TYPE_POLICY_CHANNEL = "policy_channel"; //投保来源渠道
    public static final String DIC_TYPE_CUSTOMER_SOURCE = "customer_channel";//客户信息：客源渠道
    public static final String DIC_TYPE_OCCUPATION_LEVEL = "occupation_level"; //职业等级
    public static final String DIC_TYPE_COVERAGE_STATE = "coverage_state";//保单状态
    public static final String DIC_TYPE_GENDER = "gender";//性别
    public static final String DIC_TYPE_BENEFITTYPE = "benefit_type";//产品责任
    public static final String DIC_TYPE_POSTTYPE = "post_type";//岗位类型

    private DataDicManager() {

    }

    public void init(Context context) {
        // Keeps the application context, which outlives any Activity passed in.
        mContext = context.getApplicationContext();
        AssetManager assetMgr = mContext.getResources().getAssets();
        try {
            // On failure typeNameList stays null, so later lookups return null or empty.
            typeNameList = assetMgr.list(ASSETS_DIC_NAME);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getTypeListAsJson(String type) {
        // Returns null when init has not run or failed, or when the type is null or empty.
        if (typeNameList == null || Utils.isEmpty(type)) return null;

        String typeFileName = type + ".json";
        boolean flag =false;
        // Checking the listing avoids opening a missing asset; type "gender" must appear as
        // "gender.json".
        for (String t : typeNameList) {
            if (t.equals(typeFileName)) {
                flag = true;
                break;
            }
        }

        if (flag == false) {
            return null;
        }

        AssetManager assetMgr = mContext.getAssets();
        try {
            StringBuilder filePath = new StringBuilder(ASSETS_DIC_NAME);
            // For "gender" this gives "datadic/gender.json".
            filePath.append(File.separator).append(typeFileName);
            InputStream is = assetMgr.open(filePath.toString());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            // Copies the stream in 8 KB chunks until read() returns -1.
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            is.close();
            // Decodes the bytes with the platform's default charset.
            return out.toString();
        } catch (IOException e) {
            // On a read error the stack trace is printed and null is returned.
            e.printStackTrace();
        }
        return null;
    }

    public DataDicMain getTypeListData(String type) {
        String json = getTypeListAsJson(type);
        if (json == null) return null;
        // Not cached: each call reads and parses the file again.
        return GsonUtil.gson.fromJson(json, DataDicMain.class);
    }

    /**
     * The first call parses the asset and later calls return the same list instance, so changes
     * made by callers are seen by everyone. A type with no asset (or before init) gives an empty
     * list that is not kept, so a later call after init reads the asset.
     */
    public List<DataDicItem> getTypeListItem(String type) {
        if (dataDicMap.containsKey(type)) {
            return dataDicMap.get(type);
        } else {
            String json = getTypeListAsJson(type);
            // Gson returns null for null input, so a missing file falls through to the empty list
            // below.
            DataDicMain data = GsonUtil.gson.fromJson(json, DataDicMain.class);
            if (data == null) return Collections.emptyList();
            List<DataDicItem> list = data.getItemList();
            dataDicMap.put(type, list);
            return list;
        }
    }

    /**
     * Builds a new list of display values on each call, in dictionary order.
     */
    public List<String> getListItemByType(String typeName) {
        List<String> list = new ArrayList<>();
        List<DataDicItem> dicItems = DataDicManager.instance.getTypeListItem(typeName);
        for (DataDicItem item : dicItems) {
            list.add(item.getValue());
        }
        return list;
    }

    public List<OccupationInfo> getOccupationListItem(String type) {
        String json = getTypeListAsJson(type);
        // Null when the file is missing; otherwise a fresh parse on each call.
        if (json == null) return null;
        HQDataOccuDicMain occuDicMain = GsonUtil.gson.fromJson(json, HQDataOccuDicMain.class);
        return occuDicMain.getItemList();
    }

    public String getDicKeyFromListByValue(String type, String value) {
        // Both a missing value and any exception give "", so callers cannot tell them apart; value
        // "x" not in the list gives "".
        try {
            List<DataDicItem> list = getTypeListItem(type);
            for (DataDicItem l : list) {
                if (l.getValue().equals(value)) {
                    return l.getKey();
                }
            }
        } catch (Exception e) {
            return "";
        }

        return "";
    }

    public String getDicValueFromListByKey(String type, String key) {
        try {
            List<DataDicItem> list = getTypeListItem(type);
            for (DataDicItem l : list) {
                // getKey never returns null, so a null key matches nothing and gives "".
                if (l.getKey().equals(key)) {
                    return l.getValue();
                }
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }



}
