/*
 * Shows the gift list: initView requests "gift/list" for the current user, parses each JSON entry
 * into a GiftModel and binds the list to a ListView through an adapter built on first use. Each
 * row's button opens a GiftInfoDialog for that gift and hides this dialog; the callback handed to
 * it reloads the list and shows this dialog again. The back button dismisses this dialog and shows
 * the parent dialog given at construction.
 */
package com.mellevia.sdk.moduel.floatview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.sdk.base.BaseDialog;
import com.mellevia.sdk.http.HttpClient;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.http.Params;
import com.mellevia.sdk.utils.ClickUtil;
import com.mellevia.sdk.utils.ViewUtil;
import com.mellevia.sdk.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftDialog extends BaseDialog {


    ListView listView;
    BaseAdapter mAdapter;
    List<GiftModel> giftModelList;
    /**
     * Dialog reopened when the back button is pressed.
     */
    BaseDialog showParent;
    public GiftDialog(Activity activity,BaseDialog showParent) {
        super(activity);
        this.showParent = showParent;
    }

    @Override
    public String getLayoutId() {
        return "fjd_dialog_gift";
    }

    @Override
    public void initView() {
        listView = (ListView) findView("fjd_dialog_gift_listview");
        findView("ch_dialog_info_goback").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
                showParent.showDialog();
            }
        });
        initData();

    }

    private void setAdapter(){
        // Later loads only notify, and the adapter reads the giftModelList field each time, so it
        // sees the list that success replaced.
        if (mAdapter !=null){
            mAdapter.notifyDataSetChanged();
            return;
        }
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return giftModelList.size();
            }

            @Override
            public Object getItem(int i) {
                return giftModelList.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {

                ViewHolder viewHolder = null;
                // A recycled row reuses the TextViews stored in its tag instead of looking them up
                // again.
                if (view == null) {
                    viewHolder = new ViewHolder();
                    view = LayoutInflater.from(activity).inflate(ViewUtil.getLayoutRs(activity, "fjd_dialog_gift_item"), null);
                    viewHolder.titleView = (TextView) ViewUtil.getView(view, getIdForViewUtil("fjd_dialog_gift_name"));
                    viewHolder.summaryView = (TextView) ViewUtil.getView(view, getIdForViewUtil("fjd_dialog_gift_code"));
                    viewHolder.statusView = (TextView) ViewUtil.getView(view, getIdForViewUtil("fjd_dialog_gift_button"));
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }

                final GiftModel model = giftModelList.get(i);
                viewHolder.titleView.setText(model.getTitle());
                // A nonzero is_got shows "已领取" (already claimed); zero shows "立即领取" (claim now).
                viewHolder.statusView.setText( model.getIsGot() != 0 ? "已领取" : "立即领取");
                viewHolder.summaryView.setText(model.getSummary());
                // The listener is set on every bind because a recycled row may now show a
                // different gift.
                viewHolder.statusView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tap is ignored unless ClickUtil.isOnceClick() returns true.
                        if (!ClickUtil.isOnceClick())
                            return;

                        new GiftInfoDialog(activity,new Runnable() {
                            @Override
                            public void run() {
                                // Reloading before showing again lets a claimed gift appear with
                                // its new status.
                                initData();
                                showDialog();
                            }
                        },model).showDialog();
                        // This dialog is hidden while the info dialog is up; the callback above
                        // shows it again.
                        dialog.hide();
                    }
                });
                return view;
            }
        };
        listView.setAdapter(mAdapter);
    }

    /**
     * Resolves a view id name to its resource id for ViewUtil.getView.
     */
    private int getIdForViewUtil(String idStr) {
        return ViewUtil.getIdRs(activity, idStr);
    }

    private void initData(){
        final Params params = new Params();
        // The loading indicator is stopped on both the success and failure paths.
        params.setPassportUrl("gift/list");
        params.setUserId();

        HttpClient.postGetJsonArray(params, new IRequestListener<JSONArray>() {
            @Override
            public void success(JSONArray data) {
                LoadingDialog.stop();
                // Each response builds a new list; a null or empty array leaves it empty, so the
                // ListView shows no rows.
                giftModelList = new ArrayList<GiftModel>();
                JSONObject object = null;
                try {
                    if (data != null && data.length() > 0) {
                        for (int i = 0; i < data.length(); i++) {

                            object = data.getJSONObject(i);
                            GiftModel giftModel = new GiftModel();
                            // getString and getInt throw JSONException when a key is missing,
                            // which ends parsing; entries added before stay in the list.
                            giftModel.setId(object.getString("id"));
                            giftModel.setTitle(object.getString("title"));
                            giftModel.setSummary(object.getString("summary"));
                            giftModel.setIsGot(object.getInt("is_got"));
                            // code is optional and is set only when the entry has it.
                            if (object.has("code")) {
                                giftModel.setCode(object.getString("code"));
                            }
                            giftModelList.add(giftModel);
                        }
                    }

                    setAdapter();
                }catch (JSONException ex){
                    ex.printStackTrace();
                }
                setAdapter();
            }

            @Override
            public void failed(int errorCode, String errorMsg) {
                LoadingDialog.stop();
                // On failure the server message is shown and the current list stays.
                Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Row view cache stored in each row's tag.
     */
    class ViewHolder {
        TextView titleView;
        TextView summaryView;
        TextView statusView;
    }
}
