/*
 * Lets the user pick one of four payment methods for a game purchase, then creates an SDK order
 * and opens its payment page in the web activity. When that page's callback runs, the order status
 * is checked and the outcome goes to PayCtrl.payResultCallBack. The path is show, then a row click
 * that sets selecteditem, then submit. Submit runs getOrder, which saves the type, then confirm
 * and getSdkOrder, and finally payOrder. State shared across these steps is the selected index,
 * the chosen payType, the order id in trade_id and the dialog field.
 */
package com.mellevia.sdk.moduel.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.local.DataStorage;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.web.ProxyWebActivity;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.utils.ViewUtil;
import com.mellevia.sdk.widget.CWToast;
import com.mellevia.sdk.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for both submit and close, and tells them apart by comparing view
 * references in onClick.
 */
public class FjdPayDialog implements View.OnClickListener {

    private AlertDialog dialog;
    private TextView tvUid;
    private Button submit;
    private int payType;
    private TextView tvMoney;
    private ListView listView;
    private ImageView close;

    /**
     * The list order fixes each row's position, and selecteditem is an index into this list.
     */
    private List<PayTypeInfo> payTypeInfoList;

    private Activity activity;
    private GameMoneyInfo info;

    public FjdPayDialog(Activity activity, GameMoneyInfo info){
        this.activity=activity;
        this.info=info;
        // The list is built in the constructor, so it is already filled when show() attaches the
        // adapter.
        paySort();
    }

    /**
     * The type codes are 1 Alipay app, 2 Alipay code, 3 WeChat and 4 WeChat code, and payOrder
     * branches on these numbers.
     */
    private void paySort() {
        payTypeInfoList =new ArrayList<PayTypeInfo>();
        PayTypeInfo alipay=new PayTypeInfo();
        alipay.type=1;
        alipay.iconRes= ViewUtil.getDrawableRs(activity,"fjd_icon_pay_alipay");
        alipay.name="支付宝";
        payTypeInfoList.add(alipay);

        PayTypeInfo alipayCode=new PayTypeInfo();
        alipayCode.type=2;
        alipayCode.iconRes= ViewUtil.getDrawableRs(activity,"fjd_icon_pay_alipay_code");
        alipayCode.name="支付宝扫码支付";
        payTypeInfoList.add(alipayCode);

        PayTypeInfo wechat=new PayTypeInfo();
        wechat.type=3;
        wechat.iconRes= ViewUtil.getDrawableRs(activity,"fjd_icon_pay_wechart");
        wechat.name="微信支付";
        payTypeInfoList.add(wechat);

        PayTypeInfo wechatCode=new PayTypeInfo();
        wechatCode.type=4;
        wechatCode.iconRes= ViewUtil.getDrawableRs(activity,"fjd_icon_pay_wechart_code");
        wechatCode.name="微信扫码支付";
        payTypeInfoList.add(wechatCode);
    }

    public void show() {
        // show() is called before setContentView because an AlertDialog installs its own layout
        // when first shown, which would replace a view set earlier.
        dialog = new AlertDialog.Builder(activity, ViewUtil.getStyleRs(activity,"ch_base_style")).create();
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        int layoutId = ViewUtil.getLayoutRs(activity, "fjd_dialog_pay_total");
        View view = LayoutInflater.from(activity).inflate(layoutId, null);
        // With both outside touches and the back key disabled, the close icon or the payment flow
        // are the only ways to leave.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(view);
        initView(view);
        setOnClick();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void initView(View view) {
        close = (ImageView) ViewUtil.getView(view, getIdForViewUtil("ch_dialog_info_goback"));
        tvUid = (TextView) ViewUtil.getView(view, getIdForViewUtil("fjd_pay_uid"));
        tvMoney = (TextView) ViewUtil.getView(view, getIdForViewUtil("fjd_pay_amount"));
        submit = (Button) ViewUtil.getView(view, getIdForViewUtil("ch_dialog_bound_btn_ok"));
        listView = (ListView) ViewUtil.getView(view, getIdForViewUtil("fjd_pay_item"));
        listView.setAdapter(new TypeAdapter());
        // The amount is in cents. For example, 648 gives 648/100.0 = 6.48, formatted as "6.48" in
        // the default locale.
        setMoneyValue(String.format("%.2f", (double) info.money / 100));
        tvUid.setText("UID：" + SdkSession.getInstance().getCurrentUserId());
    }

    private void setOnClick() {
        submit.setOnClickListener(this);
        close.setOnClickListener(this);
    }

    private void setMoneyValue(String  num) {
        tvMoney.setText(num);
    }

    /**
     * Starts at 0, so the first row (Alipay) is preselected. Only row clicks in the adapter change
     * it.
     */
    private int selecteditem=0;

    private void getOrder(){//选择支付方式

        payType=payTypeInfoList.get(selecteditem).type;

        // The type is saved before the order request, so it is stored even if order creation later
        // fails.
        DataStorage.saveLastPayType(activity,payType);

        confirm();
    }

    @Override
    public void onClick(View v) {
        if(v == submit){
            getOrder();
        }else if(v == close){
            dismiss();
            // Closing reports a cancelled payment ("支付取消") with false, so the caller always gets a
            // result on this path.
            PayCtrl.payResultCallBack("支付取消",false);
        }
    }

    private void confirm(){
        getSdkOrder(payType,info);
    }


    private void getSdkOrder(final int type, GameMoneyInfo info) {
        // This local is also named dialog and hides the field inside this method, so both
        // callbacks dismiss the loading dialog, not the pay dialog.
        final LoadingDialog dialog = new LoadingDialog(activity, "正在生成订单号");
        dialog.show();
        PayRequestApi.getOrder(info, new IRequestListener<OrderInfo>() {
            @Override
            public void success(OrderInfo result) {
                dialog.dismiss();
                // A null reply or an empty sdkOrder is treated as failure. Only a toast is shown,
                // no result is sent to PayCtrl, and the pay dialog stays open so the user can try
                // again.
                if(result==null|| TextUtils.isEmpty(result.sdkOrder)){
                    CWToast.show(activity,"支付失败：获取结果错误");
                    return;
                }
                payOrder(type,result);
            }

            @Override
            public void failed(int code, String errorMsg) {
                dialog.dismiss();
                CWToast.show(activity,errorMsg);
            }
        });
    }

    /**
     * Returns true when any installed activity can handle the "alipays" scheme.
     */
    public boolean isAliPayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    //验证微信是否安装
    private boolean isWxInstalled(Context ctx) {
        // Scans every installed package for the WeChat package name, and returns false if the list
        // is null.
        PackageManager pkManager = ctx.getPackageManager();
        List<PackageInfo> pinfo = pkManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * Set in payOrder and read later by checkOrder when the web page's callback runs, so a newer
     * order overwrites it.
     */
    private String trade_id;

    private void payOrder(final int type, OrderInfo result) {

        trade_id=result.sdkOrder;

        // Only type 1 checks that the Alipay app is present. Type 2 uses the Alipay-code opener,
        // and type 3, type 4 and any other value open the page the same way.
        if (type == 1) {
            if (isAliPayInstalled(activity)) {
                ProxyWebActivity.openWebView(activity, result.payUrl, new Runnable() {
                    @Override
                    public void run() {
                        checkOrder();
                    }
                });
                // The pay dialog is hidden, not dismissed, while the web page is open, and
                // dismiss() stays available to callers.
                dialog.hide();
            } else {
                // With no Alipay app, the result is reported as failure and the pay dialog is
                // dismissed, so another method cannot be chosen in this instance.
                activity.runOnUiThread(() -> {
                    Toast.makeText(activity, "请先安装支付宝", Toast.LENGTH_SHORT).show();
                    PayCtrl.payResultCallBack("未安装支付宝",false);
                    dialog.dismiss();
                });
            }
        } else if (type == 3) {
            ProxyWebActivity.openWebView(activity, result.payUrl, new Runnable() {
                @Override
                public void run() {
                    checkOrder();
                }
            });
            dialog.hide();
        }else if (type == 2) {
            ProxyWebActivity.openWebViewIsAlipayCode(activity, result.payUrl, new Runnable() {
                @Override
                public void run() {
                    checkOrder();
                }
            });
            dialog.hide();
        } else {
            ProxyWebActivity.openWebView(activity, result.payUrl, new Runnable() {
                @Override
                public void run() {
                    checkOrder();
                }
            });
            dialog.hide();
        }
    }

    /**
     * Only payStatus 1 counts as paid and reports trade_id with true. Any other value, such as 0,
     * reports "payStatuc=0" with false.
     */
    private void checkOrder() {//检查订单是否支付
        PayRequestApi.checkOrder(trade_id, new IRequestListener<OrderInfo>() {
            @Override
            public void success(OrderInfo data) {
                if(data.payStatus !=1){
                    PayCtrl.payResultCallBack("payStatuc=" + data.payStatus,false);
                }else {
                    PayCtrl.payResultCallBack(trade_id,true);
                }
            }

            @Override
            public void failed(int code, String error) {
                PayCtrl.payResultCallBack(error,false);
            }
        });
    }


    private int getIdForViewUtil(String resName) {
        return ViewUtil.getIdRs(activity, resName);
    }


    /**
     * Each row is drawn from payTypeInfoList, and the item id is simply the position.
     */
    class TypeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return payTypeInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return payTypeInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // New rows are inflated and their views cached in a ViewHolder tag. Recycled rows
            // reuse that holder instead of looking the views up again.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(ViewUtil.getLayoutRs(activity, "cw_dialog_pay_item"), null);
                viewHolder.icon = (ImageView) ViewUtil.getView(convertView, getIdForViewUtil("fjd_dialog_pay_icon"));
                viewHolder.selection = (ImageView) ViewUtil.getView(convertView, getIdForViewUtil("fjd_dialog_pay_check"));
                viewHolder.name = (TextView) ViewUtil.getView(convertView, getIdForViewUtil("fjd_dialog_pay_name"));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            PayTypeInfo info = payTypeInfoList.get(position);


            // The checked icon depends only on selecteditem, so exactly one row shows as checked
            // after each redraw.
            if (selecteditem == position) {
                viewHolder.selection.setImageResource(ViewUtil.getDrawableRs(activity, "fjd_icon_pay_checkbox_check"));
            } else {
                viewHolder.selection.setImageResource(ViewUtil.getDrawableRs(activity, "fjd_icon_pay_checkbox_uncheck"));
            }

            viewHolder.icon.setImageResource(info.iconRes);
            viewHolder.name.setText(info.name);

            // The listener is set again on every bind because a recycled view may now hold a
            // different position. notifyDataSetChanged redraws the rows so the check mark moves.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogUtil.debugLog("..setOnClickListener." + position);
                    selecteditem = position;
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView icon, selection;
            TextView name;
        }

    }

    /**
     * iconRes is a drawable resource id, and type is the code that payOrder branches on.
     */
    private class PayTypeInfo {
        int iconRes;
        int type;
        String name;
    }
}
