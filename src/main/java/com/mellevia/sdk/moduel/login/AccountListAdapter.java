/*
 * Backs a drop-down list of saved login accounts: getView inflates or recycles a row, highlights
 * the name that matches selectedName and wires up a delete icon. Deleting removes the entry from
 * the list passed in and from UserDatabase, redraws the list, then tells the AccountSelectListener
 * with delete set to true. The adapter keeps the caller's list rather than a copy of its own, so
 * the caller sees the removal too.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellevia.sdk.local.UserDatabase;
import com.mellevia.sdk.utils.ViewUtil;

import java.util.List;

public class AccountListAdapter extends BaseAdapter {
    private Activity activity;
    private List<LoginUserInfo> accounts;
    private LayoutInflater inflater;
    private AccountSelectListener listener;
    /**
     * Compared with each row's userName using equals, so a null or empty value means no row is
     * highlighted.
     */
    private String selectedName;//选中用户名

    public AccountListAdapter(Activity activity, List<LoginUserInfo> users,
                              AccountSelectListener listener) {
        this.activity = activity;
        this.accounts = users;
        this.listener = listener;
        this.inflater = LayoutInflater.from(activity);
    }

    private int getResId(String name) {
        return ViewUtil.getIdRs(activity, name);
    }

    @Override
    public LoginUserInfo getItem(int position) {
        // A null list counts as empty, which matches getCount returning 0.
        if (accounts == null) {
            return null;
        }
        return accounts.get(position);
    }

    public void setSelectedName(String name) {
        this.selectedName = name;
    }

    @Override
    public int getCount() {
        if (accounts == null) {
            return 0;
        }
        return accounts.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when there is no view to recycle, and the ViewHolder is stored as
        // its tag so later binds skip the lookups by resource name.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(ViewUtil.getLayoutRs(activity, "cw_dialog_login_pop_item"), null);
            LinearLayout view = (LinearLayout) convertView;
            holder.deleteView = (ImageView) view.findViewById(getResId("ch_list_delete"));
            holder.nameView = (TextView) view.findViewById(getResId("ch_list_username"));
            holder.dotView = (ImageView) view.findViewById(getResId("ch_list_dot"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final String accountName = getItem(position).userName;
        // Only an exact, non-empty match gets the highlight color. Every other row is set back to
        // black, because a recycled row may still carry the highlight from the position it showed
        // before.
        if (!TextUtils.isEmpty(selectedName) && selectedName.equals(accountName)) {
            holder.nameView.setTextColor(Color.parseColor("#26bc5b"));
        } else {
            holder.nameView.setTextColor(Color.parseColor("#000000"));
        }
        holder.nameView.setText(accountName);
        // 删除保存的账号：移出列表和数据库后通知
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry leaves the in-memory list first so that notifyDataSetChanged redraws
                // without it; the stored record is then deleted by user name.
                accounts.remove(getItem(position));
                UserDatabase.deleteUser(activity, accountName);
                notifyDataSetChanged();
                if (listener != null) listener.onAccountSelected(accountName, true);
            }
        });
        return convertView;
    }

    public interface AccountSelectListener {
        void onAccountSelected(String name, boolean delete);
    }

    public class ViewHolder {
        public ImageView dotView;
        public ImageView deleteView;
        public TextView nameView;

        private ViewHolder() {}
    }
}
