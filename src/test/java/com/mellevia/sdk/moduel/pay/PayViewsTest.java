/*
 * Checks the coupon panel from PayCouponManager, the pay-type list from PayTypeManager, and
 * PayItemView's selected icon; both lists are filled from the MYBReturnModel stored in SdkSession.
 * Models are built with PayTestSupport.model, and views are found by resource name through
 * ViewUtil.getIdRs. attach lays a panel out at 480 by 800 so its ViewPager creates both pages
 * before they are read. Row views come straight from the list adapters, and clicks go through
 * performItemClick so the managers' callbacks and toasts can be checked.
 */
package com.mellevia.sdk.moduel.pay;

import static com.mellevia.sdk.moduel.pay.PayTestSupport.model;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.utils.ViewUtil;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The coupon panel and the pay-type list, built from the session's MYB data, and PayItemView. */
@RunWith(RobolectricTestRunner.class)
public class PayViewsTest {

    private Activity activity;

    @Before
    public void setUp() {
        // The session is cleared and initialised again on each new activity, so MYB data from one
        // test cannot reach the next.
        SdkSession.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkSession.init(activity);
    }

    private <T extends View> T find(View parent, String id) {
        // Ids are looked up by name at runtime. A renamed layout id makes find return null, and
        // the cast or call that follows then fails.
        return parent.findViewById(ViewUtil.getIdRs(activity, id));
    }

    private String text(View parent, String id) {
        return ((TextView) find(parent, id)).getText().toString();
    }

    /** Lays the view out in the activity, so the pager builds both pages. */
    private void attach(View view) {
        // The explicit measure and layout passes make the pager create its pages, so that
        // getChildAt(0) and getChildAt(1) both exist.
        activity.setContentView(view);
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /** The coupon list on page 0 (usable) or 1 (used and expired). */
    private ListView page(ViewPager pager, int index) {
        // Takes the pager's child index as the page index: 0 is the usable list and 1 the
        // used-and-expired list.
        return find(pager.getChildAt(index), "ch_layout_pay_coupon_item_list");
    }

    @Test
    public void couponPanelSplitsTheSessionsCoupons() {
        // One usable coupon plus one used (type 1) and one expired (type 2), so the tabs should
        // read 1 and 2. Form 1 renders as "折".
        CouponModel valid = model(CouponModel.class, "value", "8.5", "form", 1, "desc", "全场八五折",
                "type", 0, "expire_time", "2030-01-01");
        CouponModel used = model(CouponModel.class, "value", "5", "form", 2, "desc", "满50减5", "type", 1);
        CouponModel expired = model(CouponModel.class, "value", "10", "form", 2, "desc", "满100减10", "type", 2);
        SdkSession.getInstance().setMyb(model(MYBReturnModel.class, "myb", 120,
                "useful", Collections.singletonList(valid), "used", Collections.singletonList(used),
                "expired", Collections.singletonList(expired)));
        final int[] picked = {-1};
        // The callback records the position picked in the usable list; -1 means nothing was
        // picked.
        PayCouponManager manager = new PayCouponManager(activity, position -> picked[0] = position);
        View panel = manager.getCouponView();
        attach(panel);

        assertEquals("可使用(1)", text(panel, "ch_layout_coupon_tv_available"));
        assertEquals("不可使用(2)", text(panel, "ch_layout_coupon_tv_unavailable"));
        ViewPager pager = find(panel, "ch_layout_coupon_pager");
        ListView usable = page(pager, 0);
        ListView unusable = page(pager, 1);
        View row = usable.getAdapter().getView(0, null, usable);
        assertEquals("折", text(row, "ch_dialog_coupon_list_item_form"));
        assertEquals("有效期至：2030-01-01", text(row, "ch_dialog_coupon_list_item_time"));
        // The check mark starts hidden. It only becomes visible after the row is clicked and the
        // adapter draws the row again.
        assertEquals(View.INVISIBLE, find(row, "ch_dialog_coupon_list_item_cbox").getVisibility());
        usable.performItemClick(row, 0, 0);
        assertEquals(0, picked[0]);
        // Passing row as convertView redraws the same position with the new selection.
        assertEquals(View.VISIBLE, find(usable.getAdapter().getView(0, row, usable),
                "ch_dialog_coupon_list_item_cbox").getVisibility());
        // The mark is the usable page's alone: the used coupon at the same position shows none.
        assertEquals(View.INVISIBLE, find(unusable.getAdapter().getView(0, null, unusable),
                "ch_dialog_coupon_list_item_cbox").getVisibility());

        assertEquals("已过期", text(unusable.getAdapter().getView(1, null, unusable), "ch_dialog_coupon_list_item_time"));
        // Clicks on the unusable page show a toast for the coupon's state instead of picking it.
        // Position 0 is the used coupon and position 1 the expired one, which follows the
        // used-then-expired order.
        unusable.performItemClick(null, 0, 0);
        assertEquals("该券已使用", ShadowToast.getTextOfLatestToast());
        unusable.performItemClick(null, 1, 1);
        assertEquals("该券已过期", ShadowToast.getTextOfLatestToast());

        // Tapping the unavailable tab moves the pager to page 1 and recolours that tab's text.
        find(panel, "ch_layout_coupon_tv_unavailable").performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Color.parseColor("#ff303030"),
                ((TextView) find(panel, "ch_layout_coupon_tv_unavailable")).getCurrentTextColor());
    }

    @Test
    public void emptyCouponListsShowTheEmptyImage() {
        // Only myb is set, so the three coupon lists stay unset. Each page still has exactly one
        // footer, and a click at position 0 neither picks nor shows a toast.
        SdkSession.getInstance().setMyb(model(MYBReturnModel.class, "myb", 0));
        View panel = new PayCouponManager(activity, null).getCouponView();
        attach(panel);
        assertEquals("可使用(0)", text(panel, "ch_layout_coupon_tv_available"));
        assertEquals("不可使用(0)", text(panel, "ch_layout_coupon_tv_unavailable"));
        ViewPager pager = find(panel, "ch_layout_coupon_pager");
        for (int i = 0; i < 2; i++) {
            ListView list = page(pager, i);
            assertEquals(1, list.getFooterViewsCount());
            list.performItemClick(null, 0, 0);
            assertNull(ShadowToast.getTextOfLatestToast());
        }

        // Empty lists (not null): each page lays out its own empty image, and a tap on it picks nothing.
        SdkSession.getInstance().setMyb(model(MYBReturnModel.class, "myb", 0, "useful", Collections.emptyList(),
                "used", Collections.emptyList(), "expired", Collections.emptyList()));
        final int[] picked = {-1};
        panel = new PayCouponManager(activity, position -> picked[0] = position).getCouponView();
        attach(panel);
        pager = find(panel, "ch_layout_coupon_pager");
        for (int i = 0; i < 2; i++) {
            // With empty lists, the first child of each list is laid out inside that same list. A
            // click at position 0 then leaves picked at -1.
            assertEquals(page(pager, i), page(pager, i).getChildAt(0).getParent());
        }
        page(pager, 0).performItemClick(null, 0, 0);
        assertEquals(-1, picked[0]);
    }

    @Test
    public void payTypeListShowsTwoUntilExpandedAndReportsTheChosenType() {
        SdkSession.getInstance().setMyb(model(MYBReturnModel.class, "myb", 120));
        // Keys are display positions and values are pay type codes: 2, 25 and 27.
        SparseIntArray sorts = new SparseIntArray();
        sorts.put(0, 2);
        sorts.put(1, 25);
        sorts.put(2, 27);
        final int[] picked = {-1};
        PayTypeManager manager = new PayTypeManager(activity, sorts, 2, type -> picked[0] = type);
        ListView list = find(manager.getTypeView(), "ch_layout_new_pay_select_type_list");

        // Collapsed: Alipay, WeChat and the "more" footer, which expands the list.
        assertEquals(3, list.getAdapter().getCount());
        View alipay = list.getAdapter().getView(0, null, list);
        assertEquals("支付宝", text(alipay, "ch_dialog_pay_select_type_name"));
        // The row for type 2 starts with its selection image visible; 2 is also the value passed
        // to the manager.
        assertEquals(View.VISIBLE, find(alipay, "ch_dialog_pay_select_type_img").getVisibility());
        View foot = list.getAdapter().getView(2, null, list);
        assertEquals(View.VISIBLE, foot.getVisibility());
        // Clicking the footer reports no type and hides the footer. It also grows the adapter from
        // 3 to 4 entries, the three types plus the now hidden footer.
        list.performItemClick(foot, 2, 2);
        assertEquals(-1, picked[0]);
        assertEquals(View.GONE, foot.getVisibility());
        assertEquals(4, list.getAdapter().getCount());

        View myb = list.getAdapter().getView(2, null, list);
        assertEquals("玛雅币", text(myb, "ch_dialog_pay_select_type_name"));
        // The row's description carries the myb count of 120 from the session model.
        assertEquals("(剩余120个)", text(myb, "ch_dialog_pay_select_type_des"));
        // Clicking the row view reports its type, 27. Redrawing row 0 then shows its image hidden,
        // so only one type is marked at a time.
        myb.performClick();
        assertEquals(27, picked[0]);
        assertEquals(View.INVISIBLE, find(list.getAdapter().getView(0, alipay, list),
                "ch_dialog_pay_select_type_img").getVisibility());

        // PayItemView switches its icon to the "_s" variant when selected.
        PayItemView item = new PayItemView(activity);
        // setIcon takes a base name. Once the view is selected, the drawable is the resource whose
        // name ends in _s.
        item.setIcon("wechat");
        item.setSelected(true);
        ImageView icon = find(item, "ch_layout_pay_img");
        assertEquals(ViewUtil.getDrawableRs(activity, "cw_dialog_pay_wechat_icon_s"),
                shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
