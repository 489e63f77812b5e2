/*
 * Adapter for the list of saved accounts. Each row shows a user name, which is drawn green when it
 * matches the selected name, and has a delete control. Deleting removes the entry from the same
 * list object that was passed in, so the caller's list changes too. It also removes the entry from
 * UserDatabase, refreshes the view and tells the DeleteListener whether any accounts remain.
 */
package com.mellevia.sdk.moduel.login;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellevia.sdk.local.UserDatabase;
import com.mellevia.sdk.utils.ViewUtil;

import java.util.List;

public class UserListAdapter extends BaseAdapter {

    private Activity activity;
    private List<LoginUserInfo> accounts;
    private DeleteListener listener;
    private LayoutInflater inflater;
    /**
     * Name to highlight; null or empty highlights no row.
     */
    private String selectedName;

    public UserListAdapter(Activity activity, List<LoginUserInfo> accounts, DeleteListener listener) {
        this.activity = activity;
        this.accounts = accounts;
        this.listener = listener;
        this.inflater = LayoutInflater.from(activity);
    }

    public void setSelected(String selectedName) {
        this.selectedName = selectedName;
    }

    @Override
    public int getCount() {
        // A null list shows zero rows instead of throwing.
        return accounts == null ? 0 : accounts.size();
    }

    @Override
    public LoginUserInfo getItem(int i) {
        return accounts == null ? null : accounts.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    private int getResId(String resName) {
        return ViewUtil.getIdRs(activity, resName);
    }

    @Override
    public View getView(int i, View conView, ViewGroup viewGroup) {
        ViewHolder holder;
        // Recycled rows reuse the ViewHolder stored in the tag, so view lookups happen only when a
        // row is first inflated.
        if (conView == null) {
            holder = new ViewHolder();
            conView = inflater.inflate(ViewUtil.getLayoutRs(activity, "cw_dialog_login_pop_item"), null);
            holder.delete = conView.findViewById(getResId("ch_list_delete"));
            holder.nameView = conView.findViewById(getResId("ch_list_username"));
            holder.dot = conView.findViewById(getResId("ch_list_dot"));
            conView.setTag(holder);

        } else {
            holder = (ViewHolder) conView.getTag();
        }
        final String name = getItem(i).userName;
        // Only an exact name match turns green; every other row is reset to black, because
        // recycled rows may still carry the highlight color.
        if (!TextUtils.isEmpty(selectedName) && selectedName.equals(name)) {
            holder.nameView.setTextColor(Color.parseColor("#26bc5b"));
        } else {
            holder.nameView.setTextColor(Color.parseColor("#000000"));
        }
        holder.nameView.setText(name);
        // 删除保存的账号：移出列表和数据库后通知弹框
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the row's object from the list before notifyDataSetChanged, so the
                // refreshed list no longer contains it.
                accounts.remove(getItem(i));
                UserDatabase.deleteUser(activity, name);
                notifyDataSetChanged();
                // noMoreUser is true after the last saved account has been deleted.
                if (listener != null) listener.delete(name, accounts.isEmpty());
            }
        });
        return conView;
    }

    private class ViewHolder {

        ImageView delete;
        TextView nameView;
        ImageView dot;
    }


    public interface DeleteListener {
        void delete(String userName, boolean noMoreUser);
    }
}
