/*
 * Builds a two-page coupon picker: a tab header showing usable and unavailable counts above a
 * ViewPager. The first page lists usable coupons, and the second lists used and expired coupons
 * merged together. The constructor inflates the root layout, reads the coupon data once from the
 * session, and wires the tabs, pages and list adapters through initView and initChildView. Tapping
 * a tab moves the pager, and a page change recolors the tabs. Tapping a usable coupon stores its
 * index in selectedPosition, which the shared TypeAdapter reads to draw the check mark, and
 * forwards the index to the listener. Tapping an unavailable coupon shows a toast.
 */
package com.mellevia.sdk.moduel.pay;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.utils.ViewUtil;
import com.mellevia.sdk.widget.AdapterViewpager;

import java.util.ArrayList;
import java.util.List;

public class PayCouponManager implements View.OnClickListener {
	private Activity activity;

	private View couponView;
	/**
	 * Coupon data fetched once in the constructor; TypeAdapter compares its list against
	 * getUseful() by reference to tell the usable page from the other.
	 */
	private MYBReturnModel MYBmodel;

	/**
	 * -1 means nothing is picked; otherwise it is an index into the usable list, set only by the
	 * left list's click handler.
	 */
	private int selectedPosition = -1;// 选择的ITEM
	/**
	 * Receives the picked usable index; it may be null, and is then skipped.
	 */
	private PayTypeSelectedListener listner;

	public PayCouponManager(Activity act, PayTypeSelectedListener listener) {
		listner = listener;
		this.activity = act;
		couponView = LayoutInflater.from(activity).inflate(
				ViewUtil.getLayoutRs(activity, "cw_dialog_newpay_coupon"),
				null);
		// Must be read before initView, because both the tab counts and the list adapters come
		// from it.
		MYBmodel = SdkSession.getInstance().getMyb();
		initView();
	}

	public View getCouponView() {
		return couponView;
	}

	private void initView() {
		leftView = (TextView) ViewUtil.getView(couponView,
				getIdForViewUtil("ch_layout_coupon_tv_available"));
		RightView = (TextView) ViewUtil.getView(couponView,
				getIdForViewUtil("ch_layout_coupon_tv_unavailable"));
		// A null list counts as zero, so three usable coupons show "可使用(3)".
		leftView.setText("可使用(" + (MYBmodel.getUseful()==null?0:MYBmodel.getUseful().size())
				+ ")");
		// Used and expired counts are added, with null as zero: used null and expired 4 gives 4;
		// used 2 and expired 3 gives 5.
		int unavailableCount = 0;
		if(MYBmodel.getUsed()==null){
			unavailableCount = MYBmodel.getExpired()==null?0:MYBmodel.getExpired().size();
		}else{
			unavailableCount = MYBmodel.getUsed().size() + (MYBmodel.getExpired()==null?0:MYBmodel.getExpired().size());
		}
		RightView.setText("不可使用(" + unavailableCount + ")");
		leftView.setOnClickListener(this);
		RightView.setOnClickListener(this);
		viewPager = (ViewPager) ViewUtil.getView(couponView,
				getIdForViewUtil("ch_layout_coupon_pager"));
		View leftLayout = LayoutInflater.from(activity).inflate(
				ViewUtil.getLayoutRs(activity,
						"cw_dialog_newpay_coupon_pageleft"), null);
		View rightLayout = LayoutInflater.from(activity).inflate(
				ViewUtil.getLayoutRs(activity,
						"cw_dialog_newpay_coupon_pageright"), null);
		initChildView(leftLayout, rightLayout);
		List<View> list = new ArrayList<View>();
		list.add(leftLayout);
		list.add(rightLayout);
		// Page 0 must be the usable page and page 1 the other, because onClick and onPageSelected
		// map index 0 to the left tab.
		viewPager.setAdapter(new AdapterViewpager(list));
		viewPager.setCurrentItem(0);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The selected tab gets the dark color and the other tab gets grey.
				if (position == 0) {
					leftView.setTextColor(Color.parseColor("#ff303030"));
					RightView.setTextColor(Color.parseColor("#ffb4b4b4"));
				} else {
					leftView.setTextColor(Color.parseColor("#ffb4b4b4"));
					RightView.setTextColor(Color.parseColor("#ff303030"));
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * These fields are assigned in initView and initChildView, which the constructor runs before
	 * getCouponView can be called.
	 */
	private TextView leftView;
	private TextView RightView;
	private ViewPager viewPager;
	private ListView leftListView;
	private ListView rightListView;

	private void initChildView(View leftLayout,View rightLayout) {
		// 左边
		leftListView = (ListView) ViewUtil
				.getView(leftLayout, getIdForViewUtil("ch_layout_pay_coupon_item_list"));
		// The adapter keeps the very list returned by getUseful(), and getView relies on that
		// reference to allow check marks only here.
		leftListView.setAdapter(new TypeAdapter(MYBmodel.getUseful()));
		ImageView footView = new ImageView(activity);
		footView.setImageResource(ViewUtil.getDrawableRs(activity, "cw_pay_coupon_empty"));
		// The empty-state image is added only when there is nothing usable; the ImageView is
		// created either way.
		if(MYBmodel.getUseful()==null||MYBmodel.getUseful().size()==0){
			leftListView.addFooterView(footView);
		}
		// 右边
		rightListView = (ListView) ViewUtil.getView(rightLayout,
				getIdForViewUtil("ch_layout_pay_coupon_item_list"));
		// A fresh list with used coupons first, then expired ones; being a new object, it never
		// matches getUseful(), so rows here show no check mark.
		List<CouponModel> total = new ArrayList<CouponModel>();
		if(MYBmodel.getUsed()!=null){
			total.addAll(MYBmodel.getUsed());
		}
		if(MYBmodel.getExpired()!=null){
			total.addAll(MYBmodel.getExpired());
		}
		rightListView.setAdapter(new TypeAdapter(total));
		if(total.isEmpty()){
			// A view has one parent, so this page gets its own empty-state image.
			footView = new ImageView(activity);
			footView.setImageResource(ViewUtil.getDrawableRs(activity, "cw_pay_coupon_empty"));
			rightListView.addFooterView(footView);
		}
		leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The position is reported as an index into the usable list. selectedPosition drives
				// the check mark, and notifyDataSetChanged redraws the rows so the mark moves. An
				// empty list has only the footer image, which picks nothing.
				if(MYBmodel.getUseful()==null||MYBmodel.getUseful().size()==0)return;
				selectedPosition = position;
				((BaseAdapter) leftListView.getAdapter())
						.notifyDataSetChanged();
				if (listner != null) {
					listner.onItemClick(position);
				}
			}
		});
		rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// A tap on the empty-state footer yields no coupon item, which the null check
				// below turns into a no-op.
				CouponModel model = (CouponModel) (rightListView.getAdapter().getItem(position));
				if(model==null)return;
				// Type 1 marks a used coupon; any other type on this page is reported as expired.
				if(model.getType()==1){
					Toast.makeText(activity, "该券已使用", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(activity, "该券已过期", Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	private TypeAdapter adapter;

	/**
	 * One adapter class serves both pages. It shows the given list as is, and a null list shows
	 * zero rows.
	 */
	class TypeAdapter extends BaseAdapter {
		private List<CouponModel> list;

		public TypeAdapter(List<CouponModel> coupons) {
			list = coupons;
		}

		@Override
		public int getCount() {
			LogUtil.debugLog((list==null?0:list.size())+".coupon....");
			return list==null?0:list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The row layout is inflated and its views looked up only for a new row; recycled rows
			// get their holder back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(
						ViewUtil.getLayoutRs(activity,
								"cw_dialog_newpay_coupon_item"), null);
				holder.value = (TextView) ViewUtil.getView(convertView,
						getIdForViewUtil("ch_dialog_coupon_list_item_value"));
				holder.form = (TextView) ViewUtil.getView(convertView,
						getIdForViewUtil("ch_dialog_coupon_list_item_form"));
				holder.des = (TextView) ViewUtil.getView(convertView,
						getIdForViewUtil("ch_dialog_coupon_list_item_name"));
				holder.time = (TextView) ViewUtil.getView(convertView,
						getIdForViewUtil("ch_dialog_coupon_list_item_time"));
				holder.check = (ImageView) ViewUtil.getView(convertView, getIdForViewUtil("ch_dialog_coupon_list_item_cbox"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CouponModel model = list.get(position);
			holder.value.setText(model.getValue());
			// Form 1 shows the value as a discount rate (折); any other form shows it in yuan (元).
			holder.form.setText(model.getForm() == 1 ? "折" : "元");
			holder.des.setText(model.getDesc());
			// Type 0 is usable and shows its expiry date in purple; type 1 shows "used" and any
			// other type shows "expired", both in orange.
			if(model.getType()==0){
				holder.time.setText("有效期至："+model.getExpire_time());
				holder.time.setTextColor(Color.parseColor("#a79ee6"));
			}else if(model.getType()==1){
				holder.time.setTextColor(Color.parseColor("#ff5f00"));
				holder.time.setText("已使用");
			}else{
				holder.time.setTextColor(Color.parseColor("#ff5f00"));
				holder.time.setText("已过期");
			}
			// Both branches are needed, because a recycled row may still show the previous row's
			// check mark. Only the usable page's rows can be selected.
			if (selectedPosition == position && list == MYBmodel.getUseful()) {
				holder.check.setVisibility(View.VISIBLE);
			} else {
				holder.check.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		class ViewHolder {
			TextView value;
			TextView form;
			TextView des;
			TextView time;
			ImageView check;
		}
	}

	/**
	 * View ids are looked up by resource name at runtime through ViewUtil.
	 */
	private int getIdForViewUtil(String resName) {
		return ViewUtil.getIdRs(activity, resName);
	}

	@Override
	public void onClick(View v) {
		// Matches the tapped view by reference to one of the two tabs and scrolls the pager to
		// that page with animation.
		if(v==leftView){
			viewPager.setCurrentItem(0, true);
		}else if(v==RightView){
			viewPager.setCurrentItem(1, true);
		}

	}

}
