/*
 * Builds a selectable list of payment types, where sortArray maps each row position to a payment
 * type code and selectedSort holds the code currently checked. With more than two types, the list
 * starts collapsed to two rows plus an animated footer. Tapping the footer, which sits at position
 * 2 while collapsed, expands the list to all rows and hides the footer. Choosing a row stores its
 * code, refreshes the adapter so the check mark moves, and passes the code to the listener.
 * getTypeView exposes the inflated root for embedding.
 */
package com.mellevia.sdk.moduel.pay;

import android.app.Activity;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.utils.ViewUtil;

/**
 * 
 * @Description: 显示可选支付类型的view
 */
public class PayTypeManager {

	private Activity activity;
	private View typeView;
	private View footView;
	private boolean expanded = false;
	private ListView typeListView;
	private TypeAdapter adapter;
	/**
	 * Keys must be the row positions 0 to size-1, because every lookup uses the position as the
	 * key and SparseIntArray.get returns 0 for a missing key.
	 */
	private SparseIntArray sortArray;
	private int selectedSort;
	private PayTypeSelectedListener listner;
	AnimationSet animationSet;

	public View getTypeView() {
		return typeView;
	}

	public void setTypeView(View typeView) {
		this.typeView = typeView;
	}

	/**
	 * sorts must not be null, because initView reaches setFootViewStatus, which calls
	 * sortArray.size() without a check.
	 */
	public PayTypeManager(Activity act, SparseIntArray sorts, int selectedSort,
			PayTypeSelectedListener lister) {
		this.activity = act;
		this.sortArray = sorts;
		this.selectedSort = selectedSort;
		this.listner = lister;
		typeView = LayoutInflater.from(activity).inflate(
				ViewUtil.getLayoutRs(activity, "cw_dialog_newpay_selecttype"), null);
		initView();
	}

	/**
	 * 
	 * @description 初始化界面
	 * 
	 * @return void
	 * 
	 */
	private void initView() {
		footView = LayoutInflater.from(activity).inflate(
				ViewUtil.getLayoutRs(activity, "cw_dialog_newpay_selecttype_foot"), null);
		footView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				expanded = true;
				adapter.notifyDataSetChanged();
				setFootViewStatus();
			}
		});
		animationSet = (AnimationSet) AnimationUtils.loadAnimation(activity,
				ViewUtil.getAnimRs(activity, "cw_pay_exposed"));
		setFootViewStatus();
		
		typeListView = (ListView) ViewUtil.getView(typeView, getIdForViewUtil("ch_layout_new_pay_select_type_list"));
		// The footer is added before setAdapter, which older ListView versions require for a
		// footer to appear.
		typeListView.addFooterView(footView);
		adapter = new TypeAdapter();
		typeListView.setAdapter(adapter);
		typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				LogUtil.debugLog(position + "..." + expanded);
				// While collapsed, getCount returns 2, so position 2 is the footer row. For
				// example, with sorts {0:27, 1:2, 2:25}, tapping position 2 first expands the list
				// to three rows, and a later tap on position 2 selects code 25.
				if (expanded || position != 2) {
					selectedSort = sortArray.get(position);
					adapter.notifyDataSetChanged();
					if( listner != null ){
						listner.onItemClick(selectedSort);
					}
				} else {
					expanded = true;
					adapter.notifyDataSetChanged();
					setFootViewStatus();
				}
			}
		});
	}

	/**
	 * 
	 * @description 设置更多的展示方式
	 * 
	 * @return void
	 * 
	 */
	private void setFootViewStatus() {
		if (expanded) {
			footView.clearAnimation();
			footView.setVisibility(View.GONE);
		} else {
			// This branch is reached only when the list is collapsed, and the footer is shown only
			// if some types are hidden, meaning more than two.
			if (expanded || sortArray.size() > 2) {
				footView.startAnimation(animationSet);
				footView.setVisibility(View.VISIBLE);
			} else {
				footView.clearAnimation();
				footView.setVisibility(View.GONE);
			}
		}
	}

	class TypeAdapter extends BaseAdapter {

		public int getCount() {
			LogUtil.debugLog((sortArray == null ? 0 : sortArray.size())
					+ ".....");
			if (sortArray == null) {
				return 0;
			}
			// Collapsed mode caps the visible rows at two; for example, four types show two rows
			// until the list is expanded.
			if (sortArray.size() > 2 && !expanded) {
				return 2;
			}
			return sortArray.size();
		}

		public Object getItem(int position) {
			return sortArray.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(
						ViewUtil.getLayoutRs(activity, "cw_dialog_newpay_selecttype_item"),
						null);
				holder.icon = (ImageView) ViewUtil.getView(convertView, getIdForViewUtil("ch_icon_pay_type"));
				holder.selection = (ImageView) ViewUtil.getView(convertView, getIdForViewUtil("ch_dialog_pay_select_type_img"));
				holder.name = (TextView) ViewUtil.getView(convertView, getIdForViewUtil("ch_dialog_pay_select_type_name"));
				holder.des = (TextView) ViewUtil.getView(convertView, getIdForViewUtil("ch_dialog_pay_select_type_des"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			int sort = sortArray.get(position);
			// Codes 2, 25/26 and 27 each set the icon and label, and 27 also shows the remaining
			// balance from the session. Other codes leave a recycled row's previous icon and text
			// in place.
			switch (sort) {
			case 2:
				holder.icon.setImageResource(ViewUtil.getDrawableRs(activity,
						"cw_dialog_pay_alipay_small"));
				holder.name.setText("支付宝");
				holder.des.setVisibility(View.GONE);
				break;
			case 25:
			case 26:
				holder.des.setVisibility(View.GONE);
				holder.name.setText("微信");
				holder.icon.setImageResource(ViewUtil.getDrawableRs(activity,
						"cw_dialog_pay_wechat_small"));
				break;
			case 27:
				holder.des.setVisibility(View.VISIBLE);
				holder.name.setText("玛雅币");
				holder.icon.setImageResource(ViewUtil.getDrawableRs(activity,
						"cw_dialog_pay_myb_small"));
				holder.des.setText("(剩余"
						+ SdkSession.getInstance().getMyb().getMyb() + "个)");
				break;
			default:
				break;
			}
			// INVISIBLE keeps the space for the mark reserved, so rows keep the same layout
			// whether or not they are selected.
			if (selectedSort == sort) {
				holder.selection.setVisibility(View.VISIBLE);
			} else {
				holder.selection.setVisibility(View.INVISIBLE);
			}

			// Each bind attaches a fresh listener that captures this row's position, so a recycled
			// view always selects the row it currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg) {
					LogUtil.debugLog("..setOnClickListener." + position);
					selectedSort = sortArray.get(position);
					adapter.notifyDataSetChanged();
					if( listner != null ){
						listner.onItemClick(selectedSort);
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView name;
			TextView des;
			ImageView selection;
		}

	}

	/**
	 * Layout ids are resolved from resource names at runtime through ViewUtil.
	 */
	private int getIdForViewUtil(String key) {
		return ViewUtil.getIdRs(activity, key);
	}

}
