/*
 * Pairs a fixed string ID with a value of any type, which can be replaced at any time and stays
 * null until it is set.
 */
package com.minofen.appbasemodule.utils;

public class ZABroadcastItem {
    private final String itemID;
    private Object itemValue;

    public ZABroadcastItem(String itemID) {
        this.itemID = itemID;
    }

    public Object getItemValue() {
        return itemValue;
    }

    public void setItemValue(Object itemValue) {
        this.itemValue = itemValue;
    }

    public String getItemID() {
        return itemID;
    }
}
