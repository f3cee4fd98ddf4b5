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

    private int versionCode;
    private String versionName;

    public static RouterModuleImpl getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final RouterModuleImpl INSTANCE = new RouterModuleImpl();
    }

    private WeakReference<Context> contextRef;

    private RouterModuleImpl() {
    }

    @Override
    public boolean goHome() {
        Context context = getContext2();
        if (context == null) {
            return false;
        }

        try {
            Class<?> moduleClass = loadClass("com.meta.router.interfaces.business.home.IHomeModule");
            Method method = moduleClass.getMethod("goHome", Context.class);
            Object o = getModuleInstance(moduleClass);
            Logger.d(TAG, "goHome", o);
            method.invoke(o, context);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.d(TAG, "invokeGoHome Exception", e.toString());
            return false;
        }
    }

    @Override
    public boolean refreshUserInfo() {
        Context context = getContext2();
        if (context == null) {
            return false;
        }

        try {
            InvocationHandler it = new ModuleInvocationHandler();

            Class<?> moduleClass = loadClass("com.meta.router.interfaces.business.login.ILoginModule");
            Class<?> func1class = loadClass("kotlin.jvm.functions.Function1");
            Object proxyFunc1 = Proxy.newProxyInstance(
                    context.getClassLoader(), new Class[]{func1class}, it);

            Method method = moduleClass.getMethod("refreshUserInfo", func1class);

            Object o = getModuleInstance(moduleClass);
            method.invoke(o, proxyFunc1);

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
        Context context = getContext2();
        if (context == null) {
            return false;
        }

        try {
            Class<?> moduleClass = loadClass("com.meta.router.interfaces.business.play.IPlayModule");
            Method method = moduleClass.getMethod("sendBroadcast", Intent.class);
            Object o = getModuleInstance(moduleClass);
            Logger.d(TAG, "sendBroadcast", o);
            method.invoke(o, metaIntent);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.d(TAG, "invokeSendBroadcast Exception", e.toString());
            return false;
        }
    }

    @Override
    public int getVersionCode() {
        if (!HostFacadeProvider.getFacade().isInsideChannel()) {
            return 0;
        }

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
        Context context = getContext2();
        if (context == null) {
            return false;
        }

        try {
            Class<?> moduleClass = loadClass("com.meta.router.interfaces.business.login.ILoginModule");
            Method method = moduleClass.getMethod("gotoLogin", Context.class, String.class);
            Object o = getModuleInstance(moduleClass);
            Logger.d(TAG, "gotoLogin", o);
            method.invoke(o, context, SdkContext.getInstance().getPackageName());
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.d(TAG, "invokeLogin Exception", e.toString());
            return false;
        }
    }

    @Override
    public boolean isAvailable() {
        return getContext2() != null;
    }

    public boolean loadBuildConfig() {
        Context context = getContext2();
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

    private Class<?> loadClass(String className) throws ClassNotFoundException {
        Context context = getContext2();
        if (context == null) {
            return null;
        }
        return Class.forName(className, false, context.getClassLoader());
    }

    private Object getModuleInstance(Class<?> moduleClass)
            throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        Context context = getContext2();
        if (context == null) {
            return null;
        }
        Class<?> MMgr = Class.forName("com.meta.router.ModulesMgr", false, context.getClassLoader());
        Method getMethod = MMgr.getMethod("get", Class.class);
        Object INSTANCE = MMgr.getField("INSTANCE").get(null);
        return getMethod.invoke(INSTANCE, moduleClass);
    }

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

    public Context getContext2() {
        if (!HostFacadeProvider.getFacade().isInsideChannel()) {
            return null;
        }
        if (contextRef == null || contextRef.get() == null) {
            contextRef = new WeakReference<>(fetchContext());
        }
        Context context = contextRef.get();
        return context;
    }

    private Context fetchContext() {
        Context context = null;
        try {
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

    private List<View> collectChildViews(View pContainer) {
        List<View> result = new ArrayList<>();
        if (pContainer instanceof ViewGroup) {
            ViewGroup container = ((ViewGroup) pContainer);
            for (int i = 0; i < container.getChildCount(); i++) {
                View view = container.getChildAt(i);
                result.add(view);
            }
        }

        return result;
    }

}
