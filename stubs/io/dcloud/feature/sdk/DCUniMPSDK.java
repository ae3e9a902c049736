/*
 * Stand-in for the DCloud uni-app mini program SDK (a host program, served by no reachable
 * registry). It keeps mini program packages (.wgt zips) released under its run path, "opens" a
 * mini program as a record that can receive events, and routes what a running mini program does
 * back to the app: its events (sendEventToHost), its native module calls (callModule, through
 * the @UniJSMethod methods of the registered modules), its capsule close button
 * (clickCapsuleCloseButton) and its closing. It runs no JavaScript and shows no page.
 */
package io.dcloud.feature.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.dcloud.common.DHInterface.ICallBack;
import io.dcloud.feature.sdk.Interface.IDCUniMPOnCapsuleCloseButtontCallBack;
import io.dcloud.feature.sdk.Interface.IDCUniMPPreInitCallback;
import io.dcloud.feature.sdk.Interface.IOnUniMPEventCallBack;
import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.sdk.Interface.IUniMPOnCloseCallBack;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.common.UniSDKInstance;
import io.dcloud.feature.unimp.DCUniMPJSCallback;
import io.dcloud.feature.unimp.config.UniMPOpenConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DCUniMPSDK {
    private static final DCUniMPSDK INSTANCE = new DCUniMPSDK();
    private final Map<String, Class<? extends UniModule>> modules = new HashMap<>();
    private final Map<String, UniMP> running = new HashMap<>();
    private Context context;
    private IOnUniMPEventCallBack eventCallBack;
    private IDCUniMPOnCapsuleCloseButtontCallBack capsuleCloseCallBack;
    private IUniMPOnCloseCallBack closeCallBack;

    public static DCUniMPSDK getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, IDCUniMPPreInitCallback callback) {
        this.context = context.getApplicationContext();
        running.clear();
        new Handler(Looper.getMainLooper()).post(() -> callback.onInitFinished(true));
    }

    public void registerUniModule(String name, Class<? extends UniModule> moduleClass) {
        modules.put(name, moduleClass);
    }

    public String getAppBasePath(Context context) {
        return new File(context.getFilesDir(), "unimp/apps").getAbsolutePath() + File.separator;
    }

    public boolean isExistsApp(String appid) {
        return new File(getAppBasePath(context), appid + File.separator + "www").isDirectory();
    }

    /**
     * Unzips the package into {run path}/{appid}/www; answers 1 on success, -1 with the reason.
     */
    public void releaseWgtToRunPathFromePath(String appid, String wgtPath, ICallBack callBack) {
        File www = new File(getAppBasePath(context), appid + File.separator + "www");
        try (ZipFile zip = new ZipFile(wgtPath)) {
            String root = www.getCanonicalPath() + File.separator;
            for (ZipEntry entry : Collections.list(zip.entries())) {
                File out = new File(www, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IllegalArgumentException("bad entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); FileOutputStream os = new FileOutputStream(out)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                }
            }
            callBack.onCallBack(1, null);
        } catch (Exception e) {
            callBack.onCallBack(-1, e.getMessage());
        }
    }

    public IUniMP openUniMP(Context context, String appid, UniMPOpenConfiguration configuration) throws Exception {
        if (!isExistsApp(appid)) {
            throw new Exception("小程序不存在：" + appid);
        }
        UniMP uniMP = new UniMP(appid, configuration);
        running.put(appid, uniMP);
        return uniMP;
    }

    public void setOnUniMPEventCallBack(IOnUniMPEventCallBack callBack) {
        eventCallBack = callBack;
    }

    public void setCapsuleCloseButtonClickCallBack(IDCUniMPOnCapsuleCloseButtontCallBack callBack) {
        capsuleCloseCallBack = callBack;
    }

    public void setUniMPOnCloseCallBack(IUniMPOnCloseCallBack callBack) {
        closeCallBack = callBack;
    }

    /** The running mini program appid, or null. */
    public UniMP getRunningUniMP(String appid) {
        return running.get(appid);
    }

    /** A running mini program sends an event to the host. */
    public void sendEventToHost(String appid, String event, Object data, DCUniMPJSCallback callback) {
        eventCallBack.onUniMPEventReceive(appid, event, data, callback);
    }

    /** The user taps the capsule close button of a mini program. */
    public void clickCapsuleCloseButton(String appid) {
        capsuleCloseCallBack.closeButtonClicked(appid);
    }

    /**
     * A mini program page calls a method of a registered native module, as `uni.requireNativePlugin(module)[method](arg, callback)`.
     */
    public Object callModule(Context pageContext, String module, String method, Object arg, UniJSCallback callback) throws Exception {
        Class<? extends UniModule> moduleClass = modules.get(module);
        if (moduleClass == null) {
            throw new Exception("没有注册的模块：" + module);
        }
        // A new module object is made on every call here, so a field set in one call is gone in
        // the next; uni-app keeps one module object for each page instance.
        UniModule instance = moduleClass.newInstance();
        Field field = UniModule.class.getDeclaredField("mUniSDKInstance");
        field.setAccessible(true);
        field.set(instance, new UniSDKInstance(pageContext));
        for (Method m : moduleClass.getMethods()) {
            if (m.getName().equals(method) && m.isAnnotationPresent(UniJSMethod.class)) {
                List<Object> args = new ArrayList<>();
                args.add(arg);
                if (m.getParameterCount() == 2) {
                    args.add(callback);
                }
                return m.invoke(instance, args.subList(0, m.getParameterCount()).toArray());
            }
        }
        throw new Exception("模块没有方法：" + method);
    }

    /**
     * A mini program opened by openUniMP: it keeps the events sent to it until it closes.
     */
    public class UniMP implements IUniMP {
        private final String appid;
        private final UniMPOpenConfiguration configuration;
        private final List<Object[]> receivedEvents = new ArrayList<>();
        private boolean running = true;

        UniMP(String appid, UniMPOpenConfiguration configuration) {
            this.appid = appid;
            this.configuration = configuration;
        }

        @Override
        public String getAppid() {
            return appid;
        }

        @Override
        public boolean isRuning() {
            return running;
        }

        @Override
        public boolean sendUniMPEvent(String event, Object data) {
            if (!running) {
                return false;
            }
            // The event is only stored and true is returned; in the uni-app SDK the running mini
            // program receives it through its uni.onNativeEventReceive listener.
            receivedEvents.add(new Object[]{event, data});
            return true;
        }

        @Override
        public boolean closeUniMP() {
            if (!running) {
                return false;
            }
            running = false;
            DCUniMPSDK.this.running.remove(appid);
            if (closeCallBack != null) {
                closeCallBack.onClose(appid);
            }
            return true;
        }

        public UniMPOpenConfiguration getConfiguration() {
            return configuration;
        }

        /** Each event sent to this mini program: {name, data}. */
        public List<Object[]> getReceivedEvents() {
            return receivedEvents;
        }
    }
}
