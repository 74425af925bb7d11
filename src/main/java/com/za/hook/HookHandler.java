/*
 * Stands in front of a wrapped object (a click listener or a WebView-related object) as a dynamic
 * proxy handler. Every call is logged and finally passed to the wrapped object with its own
 * arguments. Calls whose name contains onClick first report a click event built from the view's
 * path and attributes. A loadUrl call first reports the URL as a page event. It then registers a
 * JavaScriptInterface under "AndroidFunction" and loads a script whose hash-change handler calls
 * back into showToast. showToast reports each new page location.
 */
package com.za.hook;

import android.view.View;
import android.webkit.JavascriptInterface;

import com.za.data.ViewPath;
import com.za.deviceinfo.EventManager;
import com.za.util.Constant;
import com.za.util.EventUtil;
import com.za.util.ZALog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class HookHandler implements InvocationHandler {

    private final static String TAG = "HookHandler";
    private final static String ONCLICK = "onClick";
    private final static String LOADURL = "loadUrl";
    private Object mBase = null;
    /**
     * Page script that sets window.onhashchange to hashDidChanged, which passes the current
     * location to AndroidFunction.showToast. It keeps any earlier handler in
     * orignalHashChangedFunc. It only works once the interface named AndroidFunction has been
     * added.
     */
    private String js = "var orignalHashChangedFunc = null;\n" +
            "function hashDidChanged() {\n" +
            "AndroidFunction.showToast(document.location.toString());};\n" +
            "if( (\"onhashchange\" in window) && ((typeof document.documentMode===\"undefined\") || document.documentMode==8)) {\n" +
            "    if (null != window.onhashchange) {\n" +
            "        orignalHashChangedFunc = window.onhashchange\n" +
            "    }\n" +
            "    window.onhashchange = hashDidChanged;\n" +
            "} else {\n" +
            "}";

    private EventManager manager = null;

    public HookHandler(Object base) {
        mBase = base;
        manager = EventManager.getInstance();
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // With nothing to forward to, the call is dropped and returns null, even for methods that
        // return a value.
        if (mBase == null) {
            return null;
        }

        String methodName = method.getName();
        ZALog.d(TAG, "method:" + methodName);
        // A substring test, so any method whose name includes onClick takes this path, and args[0]
        // must be the clicked View.
        if (methodName.contains(ONCLICK)) {
            try {
                View view = (View) args[0];

                String viewId = null;
                if (view != null && view.getTag() instanceof String) {
                    // Only a String tag is taken as the id; other tags (e.g. a view holder) are
                    // left out and the click is still uploaded.
                    viewId = (String)view.getTag();
                }

                // Key sent for the click: the filtered view path, then "$" and the attribute JSON
                // when there is one, such as "path$json".
                StringBuilder builder = new StringBuilder();
                ViewPath path = EventUtil.getViewPath(view);
                if (path != null) {
                    builder.append(EventUtil.FilterViewPath(path.toString()));
                }

                JSONObject json = EventUtil.getViewAttribute(view);
                if (json != null) {
                    builder.append("$");
                    builder.append(json.toString());
                }

                // Only logged; the upload uses the path without the index.
                String indexedPath = EventUtil.getViewPathWithIndex(view, builder.toString());
                ZALog.d(TAG, "ONCLICK:" + view.toString() + "---" + indexedPath + "---" + viewId);

                manager.uploadAutoPointEvent(Constant.EVENT_CLICK, builder.toString(), viewId);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (methodName.equals(LOADURL)) {
            try {
                String url = (String)args[0];
                // A javascript: load runs script in the page on screen; it is no page of its own.
                if (!url.startsWith("javascript:")) {
                    manager.uploadAutoPointH5(Constant.EVENT_PAGE,url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                Class clazz = mBase.getClass();
                if (clazz != null) {
                    int length = args.length;
                    ZALog.d(TAG,"length:" + length);
                    for (int index = 0;index<length;index++) {
                        ZALog.v(TAG,index + "---args:" + args[index] + "---" + args[index].toString());
                    }

                    // Looked up with getDeclaredMethod on the wrapped object's exact class, so the
                    // method must be declared there; otherwise the exception is caught and only
                    // the original call runs.
                    Object[] temp = new Object[2];
                    Method m = clazz.getDeclaredMethod("addJavascriptInterface", Object.class, String.class);
                    if(!m.isAccessible()) {
                        m.setAccessible(true);
                    }

                    JavaScriptInterface jsInterface = new JavaScriptInterface();
                    temp[0] = jsInterface;
                    temp[1] = "AndroidFunction";
                    m.invoke(mBase, temp);

                    // The script call reuses the original argument count. With two arguments (URL
                    // and headers) it becomes loadUrl(script, null), because temp[1] is never set.
                    // With zero or one it becomes loadUrl(script). With three, temp has three
                    // slots and is passed as the argument array.
                    if (length > 0 && 1 != length) {
                        temp = new Object[length];
                    } else {
                        temp = new Object[1];
                    }

                    temp[0] = "javascript:" + js;

                    if (2 == length) {
                        method.invoke(mBase,temp[0],temp[1]);
                    } else {
                        method.invoke(mBase,temp);
                    }
                } else {
                    ZALog.e(TAG,"null == cls");
                }
            } catch (Exception e) {
                e.printStackTrace();
                ZALog.e(TAG,"(WebView)mBase");
            }

        }

        // Always reached unless mBase is null, so the wrapped object gets its real call after any
        // reporting or script injection.
        return method.invoke(mBase,args);
    }


    public class JavaScriptInterface {

        /**
         * Called from page script on hash changes, off the main thread; each location is sent as a
         * page event.
         */
        @JavascriptInterface
        public void showToast(String url) {
            ZALog.d(TAG,"JavaScriptInterface:" + url);
            manager.uploadAutoPointH5(Constant.EVENT_PAGE,url);
        }
    }

}
