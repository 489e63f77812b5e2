/*
 * Static holder that sends one payment result to one of two stored callbacks. Callers set the
 * current type and the matching callback before paying; payResultCallBack then picks the handler
 * by type. After a result is delivered, the callback is cleared, so a later result is dropped
 * until a new one is set. A successful game payment also records a pay count and clears sdkOrder.
 */
package com.mellevia.sdk.moduel.pay;

import com.mellevia.sdk.api.PayCallBack;
import com.mellevia.sdk.local.DataStorage;
import com.mellevia.sdk.local.SdkSession;

public class PayCtrl {
    public static final  int TYPE_CP=0;
    public static final int TYPE_ACT=1;

    /**
     * Order id of the game payment in progress; cleared once its result is delivered.
     */
    private static String sdkOrder;
    /**
     * Defaults to TYPE_CP; a value other than 0 or 1 makes payResultCallBack do nothing.
     */
    private static int type;
    private static PayCallBack cpCallback;

    private static PayCallBack actCallback;


    public static void setCurrentType(int type){
        PayCtrl.type=type;
    }

    public static void setSdkOrder(String order){
        PayCtrl.sdkOrder=order;
    }

    public static String getSdkOrder(){
        return sdkOrder;
    }

    public static void setCpCallBack(PayCallBack callback){
        PayCtrl.cpCallback=callback;
    }

    public static void setActPayCallBack(PayCallBack actPayCallBack){
        actCallback= actPayCallBack;
    }

    public static void payResultCallBack(String msg,boolean payResult){
        if(type==TYPE_CP){
            handleCpPay(msg,payResult);
        }else if(type==TYPE_ACT){
            handleActPay(msg,payResult);
        }
    }

    private static void handleCpPay(String msg,boolean payResult){
        // Without a callback, the result is dropped and sdkOrder is kept.
        if(cpCallback==null)return;
        if(payResult){
            DataStorage.savePayCount(SdkSession.getInstance().getAppContext());
            cpCallback.success(msg);
        }else
            cpCallback.failed(msg);
        cpCallback=null;
        sdkOrder=null;
    }

    private static void handleActPay(String msg,boolean payResult){
        if(actCallback==null)return;
        if(payResult){
            actCallback.success(msg);
        }else
            actCallback.failed(msg);
        actCallback=null;
    }


}
