package com.alipay.sdk.app;

import android.app.Activity;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Tests only: stands in front of Alipay's PayTask, which Robolectric can't instrument (so no shadow can
 * take payV2). Each call goes to the SDK's own PayTask, loaded apart from this class, which answers
 * unpaid here; while a test has set paid, payV2 answers the paid status 9000 instead.
 */
public class PayTask {
    public static boolean paid;
    private static ClassLoader sdk;
    private final Object task;

    public PayTask(Activity activity) {
        try {
            task = sdk().loadClass(PayTask.class.getName()).getConstructor(Activity.class).newInstance(activity);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized Map<String, String> payV2(String orderInfo, boolean showLoading) {
        if (paid) {
            Map<String, String> answer = new HashMap<>();
            answer.put("resultStatus", "9000");
            answer.put("result", orderInfo);
            return answer;
        }
        try {
            return (Map<String, String>) task.getClass().getMethod("payV2", String.class, boolean.class).invoke(task, orderInfo, showLoading);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Loads the SDK's classes (com.alipay.*) from where the build put them, everything else from the test's loader. */
    private static synchronized ClassLoader sdk() throws Exception {
        if (sdk == null) {
            String own = PayTask.class.getResource("PayTask.class").toString();
            String base = null;
            for (URL found : Collections.list(PayTask.class.getClassLoader().getResources("com/alipay/sdk/app/PayTask.class"))) {
                if (!found.toString().equals(own)) {
                    base = found.toString().replace("com/alipay/sdk/app/PayTask.class", "");
                }
            }
            String root = base;
            sdk = new ClassLoader(PayTask.class.getClassLoader()) {
                @Override
                protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                    if (!name.startsWith("com.alipay.")) {
                        return super.loadClass(name, resolve);
                    }
                    synchronized (getClassLoadingLock(name)) {
                        Class<?> loaded = findLoadedClass(name);
                        if (loaded == null) {
                            try (InputStream in = new URL(root + name.replace('.', '/') + ".class").openStream()) {
                                byte[] bytes = in.readAllBytes();
                                loaded = defineClass(name, bytes, 0, bytes.length);
                            } catch (java.io.IOException e) {
                                throw new ClassNotFoundException(name, e);
                            }
                        }
                        return loaded;
                    }
                }
            };
        }
        return sdk;
    }
}
