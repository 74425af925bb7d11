/*
 * Root of the occupation dictionary; getItemList gives an immutable empty list when "item" is
 * missing, so callers can loop without checking for null.
 */
package com.minofen.appbasemodule.datadictionary.datamodel;

import java.util.Collections;
import java.util.List;

/**
 * 职业字典文件根节点：assets/datadic/occupation.json 的 {"item": [...]}
 */
public class HQDataOccuDicMain {
    private List<OccupationInfo> item;

    public List<OccupationInfo> getItemList() {
        return item == null ? Collections.<OccupationInfo>emptyList() : item;
    }
}
