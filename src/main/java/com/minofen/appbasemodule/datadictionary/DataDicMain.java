/*
 * Root of a data dictionary file; getItemList returns an empty list instead of null when "item" is
 * absent.
 */
package com.minofen.appbasemodule.datadictionary;

import java.util.Collections;
import java.util.List;

/**
 * 字典文件根节点：assets/datadic/<type>.json 的 {"item": [...]}
 */
public class DataDicMain {
    private List<DataDicItem> item;

    public List<DataDicItem> getItemList() {
        return item == null ? Collections.<DataDicItem>emptyList() : item;
    }
}
