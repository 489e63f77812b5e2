/*
 * A clickable row that shows a payment method's icon and label, inflated from a named layout into
 * itself. Icons are resolved by drawable name built from the key given to setIcon:
 * "cw_dialog_pay_" + key + "_icon", or the "_icon_s" variant when selected. setIcon must be called
 * before setSelected, or the name is built with "null" as the key.
 */
package com.mellevia.sdk.moduel.pay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellevia.sdk.utils.ViewUtil;

public class PayItemView extends RelativeLayout{
	private View layout; 
	private TextView tv;
	private ImageView imgIcon;
	private ImageView imgSelect;
	/**
	 * Key kept by setIcon so setSelected can rebuild the drawable names; key k gives
	 * cw_dialog_pay_k_icon and cw_dialog_pay_k_icon_s.
	 */
	private String resId;

	public PayItemView(Context context) {
		// All constructors chain to the three-argument one, so loadXml runs however the view is
		// created.
		this(context,null);
	}
	
	public PayItemView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	
	public PayItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadXml();
	}
	
	private void loadXml() {
	    this.setClickable(true);
		int layoutId = ViewUtil.getLayoutRs(getContext(), "cw_layout_pay_item");
		// attachToRoot is true, so the layout's views become children of this view and the
		// findViewById calls below search them.
		LayoutInflater.from(getContext()).inflate(layoutId, this, true);
		layout = findViewById(ViewUtil.getIdRs(getContext(), "ch_layout_pay_top"));
		tv = (TextView)findViewById(ViewUtil.getIdRs(getContext(), "ch_layout_pay_tv"));
		imgIcon = (ImageView)findViewById(ViewUtil.getIdRs(getContext(), "ch_layout_pay_img"));
		imgSelect = (ImageView)findViewById(ViewUtil.getIdRs(getContext(), "ch_layout_pay_select"));
	}
	
	public void setIcon(String resId) {
		this.resId = resId;
		int id = ViewUtil.getDrawableRs(getContext(), "cw_dialog_pay_"+resId+"_icon");
		imgIcon.setImageResource(id);
	}
	
	public void setText(String text) {
		tv.setText(text);
	}
	
	/**
	 * Only swaps the icon drawable; super.setSelected is not called, so the view's own selected
	 * state is left as it was.
	 */
	@Override
	public void setSelected(boolean select) {
		if(!select) {
			int id = ViewUtil.getDrawableRs(getContext(), "cw_dialog_pay_"+resId+"_icon");
			imgIcon.setImageResource(id);
		} else {
			int id = ViewUtil.getDrawableRs(getContext(), "cw_dialog_pay_"+resId+"_icon_s");
			imgIcon.setImageResource(id);
		}
	}
}
