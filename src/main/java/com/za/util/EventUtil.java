/*
 * Builds identifying strings and attributes for Android views. getViewPath climbs parent links
 * into a dotted chain of class names. FilterViewPath cuts a leading part learned from the first
 * path it sees. getViewPathWithIndex adds the row position when the path passes through a
 * RecyclerView or ListView. Static flags here, such as IS_DEBUG, are read by other classes,
 * HttpConnUtil among them.
 */
package com.za.util;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.za.data.ViewPath;
import com.za.deviceinfo.EventManager;
import com.za.zastatistics.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:视图路径与属性相关工具
 */
public class EventUtil {
    public static boolean OPEN_VISUAL;
    public static boolean IS_DEBUG;
    public static boolean OPEN_NET_MONITOR;

    private static final String TAG = "EventUtil";

    public static int RUNNING_STATE;

    /**
     * Recurses up the parent chain until a parent is null or its toString contains ViewRootImpl,
     * then builds the result from the outside in. Each level takes its parent's ViewPath string, a
     * dot and its own simple class name. The second ViewPath value is the view's
     * za_statistics_view_path tag, or 0 when there is no tag. Any exception, such as a tag that is
     * not an Integer, gives null.
     */
    public static ViewPath getViewPath(View v) {
        if (v == null) {
            ZALog.i(TAG,"getViewPath:view == null");
            return null;
        }
        try {
            ZALog.v(TAG, "getViewPath view:" + v.toString());

            ViewPath viewPath = null;
            ViewParent viewParent = v.getParent();
            if(viewParent!=null&&!viewParent.toString().contains(Constant.VIEW_ROOT)){
                ZALog.v(TAG, "getViewPath parent :" + viewParent.toString());
                viewPath  = getViewPath((View) viewParent);
            }


            viewPath = new ViewPath(
                    (viewPath != null ? viewPath.toString() + "." : "") + v.getClass().getSimpleName(),
                    (Integer) (v.getTag(R.string.za_statistics_view_path) == null ? 0 : v
                            .getTag(R.string.za_statistics_view_path)));
            return viewPath;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static JSONObject getViewAttribute(View view){
        JSONObject jsonObject = null;
        if(view==null){
            return null;
        }
        try {
            jsonObject = new JSONObject();
            String viewPath = view.toString();
            if(StringUtil.isNull(viewPath)){
                return null;
            }
            jsonObject.put("", view.getId()+"_"+EventManager.getInstance().getAutoPointInfo().getApp_version());
            String name = view.getClass().getSimpleName();
            jsonObject.put("type", name);
            if(viewPath.equals(Constant.VIEW_TYPE_TEXT)||viewPath.equals(Constant.VIEW_TYPE_BUTTON)){
                jsonObject.put("title", ((TextView)view).getText().toString());
            }
            //viewname
            jsonObject.put("name", getViewName(viewPath));

            String title = null;
            // Matches exact simple names only, so a subclass such as a custom TextView gets no
            // title.
            if(name.equals(Constant.VIEW_TYPE_BUTTON)){
                title = ((Button)view).getText().toString();
            }else if(name.equals(Constant.VIEW_TYPE_TEXT)){
                title = ((TextView)view).getText().toString();
            }
            if(!StringUtil.isNull(title)){
                jsonObject.put("title", title);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static String viewpathHeader ;
    /**
     * 删除 path 的固定头
     * @param path
     * @return
     */
    public static String FilterViewPath(String path){
        ZALog.d(TAG,"FilterViewPath path:"+path);
        if(StringUtil.isNull(viewpathHeader)){
            String viewPathTemp = path;
            viewPathTemp = viewPathTemp.substring(viewPathTemp.indexOf(".", 1)+1);
            for(int i=0;i<2;i++){
                viewPathTemp =  viewPathTemp.substring(viewPathTemp.indexOf(".")+1);
            }
            viewpathHeader = path.replace(viewPathTemp, "");
            ZALog.v(TAG,"viewpathHeader:"+viewpathHeader);
        }
        return path.replace(viewpathHeader, "");
    }

    /**
     * 获得viewname
     */
    public static String getViewName(String viewPath){
        String viewName = "";
        try {
            //按规律获取viewname
            int indexId = viewPath.indexOf("app:id/");
            if(indexId>10){
                viewName = viewPath.substring(indexId+7, viewPath.indexOf("}",indexId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return viewName;
    }

    /**
     * Only changes paths that contain Layout and a RecyclerView or ListView name; RecyclerView
     * wins when both appear. It walks up from v to the list container, keeping the container's
     * direct child in child, and asks the container for that child's position. It then inserts
     * _position after the last container name: with position 3,
     * X.RecyclerView.LinearLayout.TextView becomes X.RecyclerView_3.LinearLayout.TextView. A
     * negative position or any failure, such as stopping at ViewRootImpl or running out of
     * parents, returns the path unchanged.
     */
    public static String getViewPathWithIndex(View v,String path){
        if(StringUtil.isNull(path)){
            return path;
        }
        ZALog.v(TAG,"path:"+path);
        String parentName=null;//布局里包含 recyclerView或者listview
        if(path.contains(Constant.RECYCLER_VIEW)){
            parentName = Constant.RECYCLER_VIEW;
        }else if(path.contains(Constant.LIST_VIEW)){
            parentName = Constant.LIST_VIEW;
        }
        ZALog.v(TAG, "viewType:" + parentName);
        try {
            if(StringUtil.isNull(parentName)||!path.contains(Constant.LAYOUT)){
                return path;
            }
            ViewParent vp = v.getParent();

            View child = v;
            //向上查找列表容器，child 为其直接子view
            for(;vp!=null;vp=vp.getParent()){
                if(vp.toString().contains(parentName)||vp.toString().contains(Constant.VIEW_ROOT)){
                    break;
                }
                child = (View) vp;
            }
            ZALog.v(TAG,"getViewPathWithIndex parent:"+vp.getClass().getSimpleName());
            ZALog.v(TAG,"getViewPathWithIndex view:"+child.getClass().getSimpleName());
            int index = 0;
            if(Constant.RECYCLER_VIEW.equals(parentName)){
                index = ((RecyclerView)vp).getChildAdapterPosition(child);
            }else if(Constant.LIST_VIEW.equals(parentName)){
                index = ((ListView)vp).getPositionForView(child);
            }
            if(index<0){
                return path;
            }
            StringBuilder stringBuilder = new StringBuilder(path);
            stringBuilder.insert(path.lastIndexOf(parentName)+parentName.length(), "_"+index);
            path = stringBuilder.toString();
            ZALog.v(TAG, "insert path:" + path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }
    /**
     * 获得 第几个同类型的child
     * @return
     */
    public static int getChildIndexFromPosition(ViewGroup parent,int position){
        ZALog.v(TAG, "getChildIndexFromPosition:" + parent +"---"+ position + "---" +parent.getChildAt(position));
        if(position==0){
            return 0;
        }
        int index = 0;
        try {
            View view = parent.getChildAt(position);
            String type = view.getClass().getSimpleName();
            ZALog.v(TAG, "getChildIndexFromPosition type:" + view.toString() + "---" + type);
            for(int i=0;i<position;i++){
                if(type.equals(parent.getChildAt(i).getClass().getSimpleName())){
                    index++;
                }
                ZALog.v(TAG, "getChildIndexFromPosition for:" + i + ":"
                        + parent.getChildAt(i).getClass().getSimpleName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ZALog.v(TAG, "getChildIndexFromPosition index:" + index);
        return index;
    }

    public static boolean isNewVersion() {
        // Build.VERSION.SDK is the API level as a string and LOLLIPOP_MR1 is 22, so this holds
        // from API 23 up.
        return Integer.valueOf(Build.VERSION.SDK)>Build.VERSION_CODES.LOLLIPOP_MR1;
    }
}
