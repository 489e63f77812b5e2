/*
 * Gets the OAID through MdidSdkHelper and gives it to an OaidCallback. requestOaid starts the SDK
 * with this object as listener, and OnSupport passes on the OAID, or "" when no supplier is given.
 * A timer thread started at the same time reports "" if OnSupport has not run within a second. A
 * late OnSupport then calls onResult a second time.
 */
package com.mellevia.sdk.utils;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * 获取OAID
 */
public class OaidHelper implements IIdentifierListener {
    /**
     * Volatile so the timer thread sees the write from OnSupport. It is set to false in the
     * constructor, so unboxing it never meets null.
     */
    private volatile Boolean  supported;
    private OaidCallback callback;
    public OaidHelper(OaidCallback callback){
        this.callback = callback;
        supported = false;
    }

    private int initSdk(Context context){
        // The status code that InitSdk returns is only logged in requestOaid and does not change
        // the flow.
        return MdidSdkHelper.InitSdk(context, true, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        // Set before the supplier check, so a null supplier also stops the "" fallback from the
        // timer thread.
        supported = true;
        Log.d("cwmitthelper","cwmitthelper_supplier==null");
        if (supplier == null) {
            if (callback != null)
                callback.onResult("");
            return;
        }

        // Only the OAID is passed to the callback; VAID and AAID are only written to the log.
        String oaid = supplier.getOAID();
        String vaid = supplier.getVAID();
        String aaid = supplier.getAAID();

        String idStr =  "cwmitthelper" +"support:" + (isSupport ? "true" : "false") + "\n"
                + "OAID: " + oaid + "\n"
                + "VAID: " + vaid + "\n"
                + "AAID: " + aaid + "\n";
        Log.d("cwmitthelper",idStr);


        if (callback != null)
            callback.onResult(oaid);
    }

    public void requestOaid(Context context){
        long time = System.currentTimeMillis();
        int result = initSdk(context);
        long offset = System.currentTimeMillis() - time;
        Log.d(getClass().getSimpleName(),"offset:"+offset);
        Log.d(getClass().getSimpleName(),"return value:"+String.valueOf(result));

        // 1秒内未收到OnSupport回调时，返回空OAID
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    // The flag is checked once after the sleep; if OnSupport ran earlier, the
                    // callback has already been called there.
                    if(!supported && callback != null) {
                        callback.onResult("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    public interface  OaidCallback{
        /**
         * 获取OAID后回调
         * @param oaid 结果
         */
        void onResult(String oaid);
    }
}
