/*
 * Static wrappers for pay-related HTTP calls. Each builds Params with a path and key-value fields,
 * posts it through HttpClient, and adapts the reply for the caller's IRequestListener, which may
 * be null. The card-info calls log every returned pair and pass the map through. checkOrder and
 * getOrder need a non-empty trade_id in the reply to build an OrderInfo; otherwise they report
 * failure with code 0. chPay ignores the reply body and reports success with null.
 */
package com.mellevia.sdk.moduel.pay;

import android.text.TextUtils;

import com.mellevia.sdk.http.HttpClient;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.http.Params;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.utils.LogUtil;

import java.util.Map;

import org.json.JSONObject;

public class PayRequestApi {
    public static final int CH_MONEY_RATE=10;

    /**
     * Same request as the two-argument overload, plus the amount as field "oa".
     */
    public static void getCertificationInfo(int scene,float money,final IRequestListener<Map<String,String>> listener){
		Params params=new Params();
		params.setPassportUrl("user/checkCardInfo");
        params.setUserId();
        params.setKV("scene",scene);
        // The amount is sent multiplied by 100 and cast to int, so 6.5 is sent as 650.
        params.setKV("oa",(int)(money*100));
		HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> result) {
				if (result != null) {
					// Every returned pair is written to the error log before the map is handed on.
					for (String key : result.keySet()) {
						String value = result.get(key);
						LogUtil.errorLog("return" + key + ":" + value);
					}
				}
            	if(listener!=null) listener.success(result);
            }

            @Override
            public void failed(int code, String msg) {
            	if(listener!=null) listener.failed(code,msg);
            }
        });
    }
    	
    
    
    
    /**
     * Card-info check for a scene, without an amount field.
     */
    public static void getCertificationInfo(int scene,final IRequestListener<Map<String,String>> listener){
		Params params=new Params();
		params.setPassportUrl("user/checkCardInfo");
        params.setUserId();
        params.setKV("scene",scene);
		HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> result) {
				if (result != null) {
					for (String key : result.keySet()) {
						String value = result.get(key);
						LogUtil.errorLog("return" + key + ":" + value);
					}
				}
            	if(listener!=null) listener.success(result);
            }

            @Override
            public void failed(int code, String msg) {
            	if(listener!=null) listener.failed(code,msg);
            }
        });
    }
    /**
     * Looks up a trade by id for the current user and returns its pay status.
     */
    public static void checkOrder(String orderNum,final IRequestListener<OrderInfo> listener){
        Params params=new Params();
        params.setPassportUrl("trade/search");
        params.setKV("uid", SdkSession.getInstance().getCurrentUserId());
        params.setKV("trade_id",orderNum);
        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> result) {
                String tradeId=null;
                if(result!=null){
                    tradeId=result.get("trade_id");
                    if (!TextUtils.isEmpty(tradeId)){
                        OrderInfo info=new OrderInfo();
                        // A missing or non-numeric pay_status makes Integer.valueOf throw here,
                        // before the listener is reached.
                        info.payStatus=Integer.valueOf(result.get("pay_status"));
                        info.sdkOrder=tradeId;
                        if(listener!=null) listener.success(info);
                        return;
                    }
                }
                // Calls this wrapper's own failed method, so the caller gets code 0 and this
                // message.
                failed(0,"未知错误,接收参数失败(120)");
            }

            @Override
            public void failed(int code, String msg) {
                if(listener!=null) listener.failed(code,msg);
            }
        });
    }
    /**
     * Creates a trade for the current user from the game's product, amount, role and order data,
     * and returns the trade id and payment URL.
     */
    public static void getOrder(GameMoneyInfo info, final IRequestListener<OrderInfo> listener){
        Params params=new Params();
        params.setPassportUrl("ly/trade");
        params.setKV("uid", SdkSession.getInstance().getCurrentUserId());
        params.setKV("product_name",info.productName);
        params.setKV("product_id",info.productId);
        params.setKV("amount",(int)info.money);
        params.setKV("ext",info.gamePayExtra);
        params.setKV("role_id",info.roleId);
        params.setKV("cp_data",info.gameOrderNo);
        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> result) {
                String tradeId=null;
                if(result!=null){
                    tradeId=result.get("trade_id");
                    if (!TextUtils.isEmpty(tradeId)){
                        OrderInfo info=new OrderInfo();
                        // pay_url is passed on as received, even when it is absent.
                        info.payUrl=result.get("pay_url");
                        info.sdkOrder=tradeId;
                        if(listener!=null) listener.success(info);
                        return;
                    }
                }
                failed(0,"未知错误,接收参数失败(120)");
            }

            @Override
            public void failed(int code, String msg) {
                if(listener!=null) listener.failed(code,msg);
            }
        });
    }

	/**
	 * 充值银币或者积分
	 * @param isChB 是否充值积分
	 * @param orderNum 订单号
	 * @param count 充值的数量
	 */
	public static void chPay(boolean isChB,String orderNum,int count,final IRequestListener<String> listener){
		Params params=new Params();
		// isChB chooses both the path and the count key: true sends chb/payment with "nc", false
		// sends silver/payment with "ns". This is the only call here that uses setPayUrl instead
		// of setPassportUrl.
		params.setPayUrl(isChB?"chb/payment":"silver/payment");
		params.setUserId();
		params.setKV("so",orderNum);
		if(isChB){
			params.setKV("nc",count);
		}else{
			params.setKV("ns",count);
		}
		HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject result) {
				// The JSON body is not read; reaching success is taken as the whole result.
				if(listener!=null) listener.success(null);
            }

            @Override
            public void failed(int errorNo, String desc) {
            	if(listener!=null) listener.failed(errorNo,desc);
            }
        });
	}

}
