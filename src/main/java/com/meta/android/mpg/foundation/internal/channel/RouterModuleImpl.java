/*
 * Calls into the host app's own code by reflection. It loads router interfaces through the class
 * loader of a Context taken from the host's views, and gets module instances from the host's
 * ModulesMgr.INSTANCE.get(Class). Every operation depends on getContext, which is null outside a
 * channel or when no suitable view is found, and the operation then returns false, 0 or null.
 * Reflection failures are caught and returned as false. The version code and name are read from a
 * host build-config class on first use and kept in fields.
 */
package com.meta.android.mpg.foundation.internal.channel;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import app.intermodal.context.SdkContext;
import app.intermodal.util.Logger;
import game.sdk.core.lib.foundation.util.ViewHelper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

final class RouterModuleImpl implements HostModule {

    private static final String TAG = "fGa";

    /**
     * Filled by loadBuildConfig; 0 and null mean not loaded yet, so a failed load is tried again
     * on the next getter call.
     */
    private int versionCode;
    private String versionName;

    public static RouterModuleImpl getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final RouterModuleImpl INSTANCE = new RouterModuleImpl();
    }

    /**
     * Weak, so this singleton does not keep the host's Context alive; once it is cleared,
     * getContext searches again.
     */
    private WeakReference<Context> contextRef;

    private RouterModuleImpl() {
    }

    @Override
    public boolean goHome() {
        Context context = getContext();
        if (context == null) {
            return false;
        }

        try {
            Class<?> moduleClass = loadClass("com.meta.router.interfaces.business.home.IHomeModule");
            // The method is looked up on the interface and invoked on the object ModulesMgr
            // returns for that interface.
            Method method = moduleClass.getMethod("goHome", Context.class);
            Object module = getModuleInstance(moduleClass);
            Logger.d(TAG, "goHome", module);
            method.invoke(module, context);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.d(TAG, "invokeGoHome Exception", e.toString());
            return false;
        }
    }

    @Override
    public boolean refreshUserInfo() {
        Context context = getContext();
        if (context == null) {
            return false;
        }

        try {
            // The host's refreshUserInfo takes a Kotlin Function1, so a dynamic proxy for that
            // interface, created in the host class loader, is passed as its callback.
            InvocationHandler handler = new ModuleInvocationHandler();

            Class<?> moduleClass = loadClass("com.meta.router.interfaces.business.login.ILoginModule");
            Class<?> function1Class = loadClass("kotlin.jvm.functions.Function1");
            Object proxyFunction1 = Proxy.newProxyInstance(
                    context.getClassLoader(), new Class[]{function1Class}, handler);

            Method method = moduleClass.getMethod("refreshUserInfo", function1Class);

            Object module = getModuleInstance(moduleClass);
            // True means the call was made, not that the refresh worked; whatever the host passes
            // back reaches only the proxy handler, which logs it.
            method.invoke(module, proxyFunction1);

            Logger.d(TAG, "refreshUserInfo invoke");
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.d(TAG, "invokeMetaRefreshUserInfo Exception", e.toString());
            return false;
        }
    }

    @Override
    public boolean sendBroadcast(Intent metaIntent) {
        Context context = getContext();
        if (context == null) {
            return false;
        }

        try {
            Class<?> moduleClass = loadClass("com.meta.router.interfaces.business.play.IPlayModule");
            Method method = moduleClass.getMethod("sendBroadcast", Intent.class);
            Object module = getModuleInstance(moduleClass);
            Logger.d(TAG, "sendBroadcast", module);
            method.invoke(module, metaIntent);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.d(TAG, "invokeSendBroadcast Exception", e.toString());
            return false;
        }
    }

    @Override
    public int getVersionCode() {
        // Outside a channel there is no host, so 0 is returned without any reflection.
        if (!HostFacadeProvider.getFacade().isInsideChannel()) {
            return 0;
        }

        // Zero means not loaded: the first call reads LibBuildConfig and later calls return the
        // kept value, though a host value of 0 makes every call read it again.
        if (versionCode == 0) {
            loadBuildConfig();
        }
        return versionCode;
    }

    @Override
    public String getVersionName() {
        if (!HostFacadeProvider.getFacade().isInsideChannel()) {
            return null;
        }

        if (versionName == null) {
            loadBuildConfig();
        }
        return versionName;
    }

    @Override
    public boolean gotoLogin() {
        Context context = getContext();
        if (context == null) {
            return false;
        }

        try {
            Class<?> moduleClass = loadClass("com.meta.router.interfaces.business.login.ILoginModule");
            Method method = moduleClass.getMethod("gotoLogin", Context.class, String.class);
            Object module = getModuleInstance(moduleClass);
            Logger.d(TAG, "gotoLogin", module);
            // The SDK's package name is passed as the second argument.
            method.invoke(module, context, SdkContext.getInstance().getPackageName());
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.d(TAG, "invokeLogin Exception", e.toString());
            return false;
        }
    }

    @Override
    public boolean isAvailable() {
        return getContext() != null;
    }

    /**
     * Reads the public static META_VERSION_CODE and META_VERSION_NAME fields; the name goes
     * through String.valueOf, so a null field becomes the text null.
     */
    public boolean loadBuildConfig() {
        Context context = getContext();
        if (context == null) {
            return false;
        }

        try {
            Class<?> buildConfigClass = loadClass("com.meta.config.LibBuildConfig");
            Field versionCodeField = buildConfigClass.getField("META_VERSION_CODE");
            Field versionNameField = buildConfigClass.getField("META_VERSION_NAME");

            versionCode = versionCodeField.getInt(null);
            versionName = String.valueOf(versionNameField.get(null));

            Logger.d(TAG, "versionCode", versionCode, "versionName", versionName);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.d(TAG, "invokeMetaConfig Exception", e.toString());
            return false;
        }
    }

    /**
     * forName with initialize set to false loads the class without running its static
     * initialisers, and it resolves the name in the host Context's class loader.
     */
    private Class<?> loadClass(String className) throws ClassNotFoundException {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        return Class.forName(className, false, context.getClassLoader());
    }

    /**
     * ModulesMgr is reached through its static INSTANCE field and asked, via get(Class), for the
     * object matching moduleClass.
     */
    private Object getModuleInstance(Class<?> moduleClass)
            throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        Class<?> modulesMgrClass = Class.forName("com.meta.router.ModulesMgr", false, context.getClassLoader());
        Method getMethod = modulesMgrClass.getMethod("get", Class.class);
        Object modulesMgr = modulesMgrClass.getField("INSTANCE").get(null);
        return getMethod.invoke(modulesMgr, moduleClass);
    }

    /**
     * Answers calls on the Function1 proxy: invoke returns its first argument, and every other
     * method returns null; exceptions are logged and null returned.
     */
    static class ModuleInvocationHandler implements InvocationHandler {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            try {
                Logger.d(TAG, "InvocationHandler invoke", method.getName(), args[0]);
                if ("invoke".equals(method.getName())) {
                    return args[0];
                }
            } catch (Throwable e) {
                e.printStackTrace();
                Logger.d(TAG, "InvocationHandler Exception", e.toString());
            }

            return null;
        }
    }

    public Context getContext() {
        // A context is only searched for inside a channel.
        if (!HostFacadeProvider.getFacade().isInsideChannel()) {
            return null;
        }
        // A cleared or unset reference triggers a new search; a failed search stores a reference
        // to null, so the next call searches again.
        if (contextRef == null || contextRef.get() == null) {
            contextRef = new WeakReference<>(fetchContext());
        }
        return contextRef.get();
    }

    private Context fetchContext() {
        Context context = null;
        try {
            // Of the views ViewHelper.getViews returns, the first whose toString mentions
            // QuitGameFloatView and that has at least one child supplies the Context of that first
            // child.
            ArrayList<View> views = ViewHelper.getViews();
            if (views == null) {
                Logger.d(TAG + "没有拿到的view列表");
                return null;
            }

            Logger.d(TAG + "拿到的view列表" + views.size());
            for (View child : views) {
                if (child.toString().contains("QuitGameFloatView")) {
                    Logger.d(TAG, "QuitGameFloatView", child.toString());
                    List<View> viewList = collectChildViews(child);
                    if (!viewList.isEmpty()) {
                        context = viewList.get(0).getContext();
                        Logger.d(TAG, "context", context);
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            Logger.d("fetchContext Exception", e.toString());
        }
        return context;
    }

    /**
     * Collects direct children only, not deeper descendants; a view that is not a ViewGroup gives
     * an empty list.
     */
    private List<View> collectChildViews(View parent) {
        List<View> result = new ArrayList<>();
        if (parent instanceof ViewGroup) {
            ViewGroup container = (ViewGroup) parent;
            for (int i = 0; i < container.getChildCount(); i++) {
                View view = container.getChildAt(i);
                result.add(view);
            }
        }

        return result;
    }

}
