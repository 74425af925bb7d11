/*
 * Attaches the tracking hooks through reflection on framework internals. attachContext swaps the
 * process's Instrumentation for a PointInstrumentation, and that class calls attachActivity on
 * each create. attachActivity and attachFragment find a root view and hand it to traversal.
 * traversal tags every child with its index and wraps the click listener of each matching leaf
 * view in a HookHandler proxy. hookWebView replaces the WebView factory's provider instance with a
 * ProxyHandle proxy.
 */
package com.za.hook;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.za.util.EventUtil;
import com.za.util.ZALog;
import com.za.zastatistics.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class HookUtil {

    private final static String TAG = "HookUtil";
    private final static String WINDOW = "window";
    private static HookUtil instance = null;

    /**
     * Created on first call with no locking, then the same instance is returned.
     */
    public static HookUtil getInstance() {
        if (instance == null) {
            instance = new HookUtil();
        }
        return instance;
    }

    /**
     * Reads the static current ActivityThread, then writes its mInstrumentation field. The new
     * PointInstrumentation keeps the old one, so every later activity lifecycle call passes
     * through it. Any reflection failure is thrown to the caller.
     */
    public void attachContext() throws  Exception{
        Class<?> activityThread = Class.forName("android.app.ActivityThread");
        Field field = activityThread.getDeclaredField("sCurrentActivityThread");
        field.setAccessible(true);
        Object activityObject = field.get(null);

        Field insField = activityThread.getDeclaredField("mInstrumentation");
        insField.setAccessible(true);
        Instrumentation mInstrumentation = (Instrumentation)insField.get(activityObject);
        PointInstrumentation call = new PointInstrumentation(mInstrumentation);
        insField.set(activityObject,call);
    }

    public void attachActivity(Activity activity) {
        ZALog.v(TAG,"activity:" + activity);
        if (activity == null) {
            ZALog.e(TAG,"attachActivity: null == activity");
            return;
        }

        try{
            // mWindow is declared on Activity, not on the app's subclass, so the lookup walks up
            // the class chain.
            Field windowField = getSuperField(activity,"mWindow");
            windowField.setAccessible(true);
            Window window = (Window)windowField.get(activity);

            ViewGroup group = window.getDecorView().findViewById(android.R.id.content);

            int count = group.getChildCount();
            ZALog.v(TAG,"count:" + count);
            // Only the first child of the content frame is walked; it holds the activity's
            // inflated layout.
            if (count > 0) {
                View child = group.getChildAt(0);
                traversal(child);
            } else {
                ZALog.i(TAG,"activity: count <= 0");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the support Fragment's own view field; on failure nothing is hooked.
     */
    public void attachFragment(Fragment fragment) {
        View group = null;
        try {
            Class aClass = Class.forName("android.support.v4.app.Fragment");
            Field mView = aClass.getDeclaredField("mView");
            mView.setAccessible(true);
            group = (View) mView.get(fragment);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        traversal(group);
    }

    /**
     * Returns the first declaration found, starting at the object's class and moving to each
     * superclass in turn.
     */
    private  Field getSuperField(Object obj, String fieldName) {

        Field field = null;
        Class cls = obj.getClass();
        for(;cls != Class.class;cls = cls.getSuperclass()) {
            try {
                field = cls.getDeclaredField(fieldName);
                if(field != null) {
                    return  field;
                }
            } catch (NoSuchFieldException e) {
                // Not declared here; keep looking in the superclass.
            }
        }
        return field;
    }

    public void traversal(View view) {
        if (view == null) {
            ZALog.d(TAG,"Traversal: null == view");
            return;
        }

        try {
            // A group with children is never hooked itself. Each child gets its index tag before
            // it is descended into, and the method returns after the loop. Only leaves and empty
            // groups reach the click hook below.
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                int count = group.getChildCount();
                if (count > 0) {
                    for (int index = 0; index < count; index++) {
                        View child = group.getChildAt(index);
                        int childIndex = EventUtil.getChildIndexFromPosition(group,index);
                        setViewTag(child,childIndex);
                        traversal(child);
                    }

                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String type = view.toString();

        // Matches on the toString text, which starts with the class name. For example, an
        // AppCompatTextView passes through "TextView", while a plain LinearLayout leaf is skipped.
        if (!(type.contains("Button") || type.contains("TextView")
                || type.contains("ImageView") || type.contains("ImageButton"))) {
            return;
        }

        //Hook click
        try{
            Class cls = Class.forName("android.view.View");
            Method method = cls.getDeclaredMethod("getListenerInfo");
            method.setAccessible(true);
            Object obj = method.invoke(view);

            Class viewCls = Class.forName("android.view.View$ListenerInfo");
            Field field = viewCls.getDeclaredField("mOnClickListener");
            field.setAccessible(true);

            View.OnClickListener listener = (View.OnClickListener) field.get(obj);
            if (listener == null) {
                return;
            }

            // The tag marks a listener already wrapped. A second traversal of the same view, such
            // as after a fragment attaches, then leaves its proxy alone and does not nest proxies.
            Object temp =  view.getTag(R.string.za_statistics_click);
            if (temp != null) {
                return;
            }

            view.setTag(R.string.za_statistics_click,true);


            // The proxy keeps the original listener, so its click still runs after HookHandler
            // reports it.
            field.set(obj,Proxy.newProxyInstance(
                    View.OnClickListener.class.getClassLoader(),
                    new Class[]{View.OnClickListener.class},new HookHandler(listener)));

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing is hooked below API 19.
     */
    public void hookWebView() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        try {
            Class<?> factoryClass = Class.forName("android.webkit.WebViewFactory");
            Method method = factoryClass.getDeclaredMethod("getProvider");
            if(!method.isAccessible()) {
                method.setAccessible(true);
            }
            Object provider = method.invoke(null);

            // sProviderInstance is static, so the object passed to set is ignored. The field then
            // holds a proxy around the real provider, and calls go through ProxyHandle.
            Field field = factoryClass.getDeclaredField("sProviderInstance");
            field.setAccessible(true);

            Class<?> interfaces = Class.forName("android.webkit.WebViewFactoryProvider");
            if(interfaces == null) {
                ZALog.e(TAG,"interfaces is null");
            } else {
                InvocationHandler handler = new ProxyHandle(provider);
                Object interfaceObj = Proxy.newProxyInstance(
                        factoryClass.getClassLoader(),
                        new Class[]{interfaces}, handler);
                field.set(provider,interfaceObj);
            }


        } catch(Exception e) {
            ZALog.e(TAG,"hookWebView failed!");
            e.printStackTrace();
            return;
        }
    }

    /**
     * The index is stored under its own resource-id key, so the view's plain tag is left for the
     * app.
     */
    private void setViewTag(View view, int index) {
        try {
            view.setTag(R.string.za_statistics_view_path,index);
        } catch (Exception e) {
            ZALog.e(TAG,"setViewTag:" + e.getMessage());
            e.printStackTrace();
        }
    }


}
