/*
 * Holds one crash report that toJSONObject turns into the element AppPerData places under
 * "Custom".
 */
package com.za.data;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashData {
    public String name = "";
    public String description = "";
    public long logtime = -1;

    public JSONObject object = null;


    @Override
    public String toString() {
        return "CrashReport{" +
                "name='" + name + '\'' +
                ", description='" + description + '\'' +
                '}';
    }

    /**
     * Rebuilds and caches the object on every call; on a JSONException the partly filled object is
     * still returned, not null.
     */
    public JSONObject toJSONObject() {
        object = new JSONObject();
        try {
            object.put("name", name);
            object.put("description", description);
            object.put("logtime", logtime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }
}
