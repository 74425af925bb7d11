/*
 * Checks that the dictionary manager and the dictionary list, both reached through their shared
 * instance fields, map codes to display values and back. The manager needs init with the
 * application before any lookup, and the list needs initData; each assertion then probes one
 * direction of one dictionary type.
 */
package com.minofen.appbasemodule.datadictionary;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** J19: dictionary lookups read from assets/datadic, both ways. */
@RunWith(RobolectricTestRunner.class)
public class DataDictionaryTest {
    @Test
    public void looksUpKeysAndValuesBothWays() {
        DataDicManager manager = DataDicManager.instance;
        manager.init(RuntimeEnvironment.getApplication());
        // Reverse lookup: the display value is given and its key comes back.
        assertEquals("P", manager.getDicKeyFromListByValue(DataDicManager.DIC_TYPE_CARDTYPE, "护照"));
        assertEquals("已婚", manager.getDicValueFromListByKey(DataDicManager.DIC_TYPE_MARRIAGE, "2"));
        // A key that the type does not contain yields an empty string, not null.
        assertEquals("", manager.getDicValueFromListByKey(DataDicManager.DIC_TYPE_MARRIAGE, "9"));
        // a type whose asset is not shipped has no items
        assertEquals(Collections.emptyList(), manager.getListItemByType(DataDicManager.DIC_TYPE_NATION));

        DataDictList list = DataDictList.instance;
        list.initData();
        assertEquals("中国", list.findData("CHN", DataDicManager.DIC_TYPE_CITIZENSHIP).getValue());
        assertEquals("3", list.getKey("本科", DataDicManager.DIC_TYPE_DEGREE).getKey());
        // a city is found by its name among the cities of every province
        assertEquals("330200", list.getKey("宁波市", DataDictList.DIC_TYPE_CITY).getKey());
        assertEquals("宁波市", list.findData("330200", DataDictList.DIC_TYPE_CITY).getValue());
        // Districts are found by the whole chain of province, city and district codes.
        assertEquals("西湖区", list.findAreaData("330000", "330100", "330106").getValue());
        assertEquals("教师", list.findOccupationData("0702001").getName());
    }
}
