/*
 * One occupation entry; both getters return "" whenever Utils.isEmpty holds for the stored value,
 * and the value itself otherwise.
 */
package com.minofen.appbasemodule.datadictionary.datamodel;

import com.minofen.appbasemodule.utils.Utils;

/**
 * 职业字典单条
 */
public class OccupationInfo {
    private String code; //职业代码
    private String name; //职业名称

    public String getCode() {
        return Utils.isEmpty(code) ? "" : code;
    }

    public String getName() {
        return Utils.isEmpty(name) ? "" : name;
    }
}
