/*
 * One dictionary node holding type, key, display value, extension value and child items. Getters
 * give "" when Utils.isEmpty reports a field empty, and an empty list when there are no children,
 * so callers can compare and iterate without null checks.
 */
package com.minofen.appbasemodule.datadictionary;

import com.minofen.appbasemodule.utils.Utils;

import java.util.Collections;
import java.util.List;

/**
 * 字典数据单条
 */
public class DataDicItem {
    private String type; //字典类型
    private String key; //字典数据对应的key
    private String value; //字典数据中文描述
    private String extValue; //字典数据扩展二级描述
    /**
     * No setter exists for the children.
     */
    private List<DataDicItem> item; //字典数据项内容子节点的内容，根据不同的字典会略有差异

    public String getType() {
        return Utils.isEmpty(type)?"":type;
    }

    public String getKey() {
        return Utils.isEmpty(key)?"":key;
    }

    public String getValue() {
        return Utils.isEmpty(value)?"":value;
    }

    public String getExtValue() {
        return Utils.isEmpty(extValue)?"":extValue;
    }

    public void setType(String type){
        this.type=type;
    }

    public void setKey(String key){
        this.key=key;
    }

    public void setValue(String value){
        this.value=value;
    }

    public void setExtValue(String extValue){
        this.extValue=extValue;
    }

    public  List<DataDicItem> getItemList() {
        // Collections.emptyList() is immutable, so callers must not add to the result.
        if(item==null){
            return Collections.emptyList();
        }else{
            return item;
        }
    }
}
