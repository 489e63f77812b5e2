/*
 * Floating icon placed in its own application window, with its position held in windowParams;
 * every move writes x and y there and pushes them through updateLayout. Touches drive a small
 * state machine: down stops the timers and restores full opacity, a move past the touch slop
 * becomes a drag, and up or cancel either snaps the icon to an edge or counts as a tap. The two
 * timers chain on one main-looper handler, where timer dims the icon and then schedules
 * secondTimer, so stopping the sequence needs both cancels. isRight and isHide record the edge in
 * use and whether the icon is half off-screen.
 */
package com.mellevia.sdk.moduel.floatview;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mellevia.sdk.local.DataStorage;
import com.mellevia.sdk.utils.ViewUtil;

/**
 * The floating icon. It starts at the saved edge and height, can be dragged, snaps to the nearer
 * side edge when let go, dims after a first timer and slides half off the edge after a second one.
 * A red dot shows until the menu has been opened once.
 */
public class FloatView extends FrameLayout {
    /** Idle time before the icon dims. */
    private static final long TIMER_DELAY = 3000;
    /** Further idle time before the dimmed icon half hides. */
    private static final long SECOND_TIMER_DELAY = 2000;
    /**
     * Opacity set by timer; any touch or showOnEdge restores it to 1.
     */
    private static final float DIM_ALPHA = 0.5f;

    private final Activity activity;
    private final WindowManager.LayoutParams windowParams;
    private final WindowManager windowManager;
    /**
     * Main-looper handler, so both timers run on the UI thread and may change the view and its
     * window.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ImageView redDot;
    /**
     * Icon edge in pixels, 48dp times density, e.g. 144 px at density 3.
     */
    private final int size;
    /**
     * Finger movement below this on both axes still counts as a tap.
     */
    private final int touchSlop;

    /**
     * Edge the icon sits on, set at construction from storage and again on every drag release.
     */
    private boolean isRight;
    /**
     * True while the icon is half off-screen; showOnEdge or the start of a drag clears it.
     */
    private boolean isHide;
    private boolean isDragging;
    /**
     * Raw screen coordinates are used because the view moves under the finger during a drag, which
     * would shift view-local ones.
     */
    private float downRawX, downRawY;
    /**
     * Window position at touch-down; during a drag the new position is this plus the finger's
     * total offset.
     */
    private int downX, downY;

    /**
     * First stage: it dims the icon and then queues the second stage, and it cancels nothing
     * itself.
     */
    private final Runnable timer = new Runnable() {
        @Override
        public void run() {
            setAlpha(DIM_ALPHA);
            handler.postDelayed(secondTimer, SECOND_TIMER_DELAY);
        }
    };

    private final Runnable secondTimer = new Runnable() {
        @Override
        public void run() {
            halfHide();
        }
    };

    public FloatView(Activity activity, WindowManager.LayoutParams windowParams, WindowManager windowManager) {
        super(activity);
        this.activity = activity;
        this.windowParams = windowParams;
        this.windowManager = windowManager;
        size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();

        ImageView logo = new ImageView(activity);
        logo.setImageResource(ViewUtil.getDrawableRs(activity, "cw_dialog_floating_logo"));
        logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(logo, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        redDot = new ImageView(activity);
        redDot.setImageResource(ViewUtil.getDrawableRs(activity, "cw_float_red_dot"));
        // The red dot is a quarter of the icon's size, pinned to the top-right corner.
        addView(redDot, new LayoutParams(size / 4, size / 4, Gravity.TOP | Gravity.RIGHT));

        // An application window rather than a system overlay, so no overlay permission is
        // involved.
        windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        windowParams.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE leaves key input with the game, NOT_TOUCH_MODAL passes touches outside the
        // icon to the windows behind, and LAYOUT_NO_LIMITS allows the off-screen x that halfHide
        // uses.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        // LEFT|TOP makes x and y plain pixel offsets from the top-left corner, which every
        // position calculation below assumes.
        windowParams.gravity = Gravity.LEFT | Gravity.TOP;
        windowParams.width = size;
        windowParams.height = size;

        // The saved side decides the edge; the saved height is kept inside the screen.
        isRight = !DataStorage.isFloatLeft(activity);
        // On the right edge x is the screen width minus the icon size, e.g. 1080 - 144 = 936.
        windowParams.x = isRight ? screenWidth() - size : 0;
        windowParams.y = clampY(DataStorage.getFloatY(activity));

        // The timers start at once, so an untouched icon dims after 3 s and half hides 2 s after
        // that.
        refreshRedDot();
        startTimerCount();
    }

    public void setNoDuplicateClickListener(NoDuplicateClickListener listener) {
        setOnClickListener(listener);
    }

    public void refreshRedDot() {
        // The dot shows until the stored tip flag is set, and a tap on the visible icon sets that
        // flag.
        redDot.setVisibility(DataStorage.hasShownFloatTip(activity) ? View.GONE : View.VISIBLE);
    }

    public boolean isRight() {
        return isRight;
    }

    public boolean isHide() {
        return isHide;
    }

    public float getFloatX() {
        // While the icon is half hidden this is negative or lies past the right edge.
        return windowParams.x;
    }

    public float getFloatY() {
        return windowParams.y;
    }

    /** Dims after TIMER_DELAY, then half hides after SECOND_TIMER_DELAY more. */
    public void startTimerCount() {
        // Clearing both stages first makes the call restartable; otherwise a pending stage from an
        // earlier cycle could still fire early.
        cancelTimerCount();
        cancelSecondTimerCount();
        handler.postDelayed(timer, TIMER_DELAY);
    }

    public void cancelTimerCount() {
        handler.removeCallbacks(timer);
    }

    public void cancelSecondTimerCount() {
        handler.removeCallbacks(secondTimer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stopping both timers at touch-down keeps the icon from dimming or hiding under
                // the finger.
                cancelTimerCount();
                cancelSecondTimerCount();
                setAlpha(1f);
                isDragging = false;
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = windowParams.x;
                downY = windowParams.y;
                // Returning true claims the gesture, so the move, up and cancel events arrive
                // here.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // Below the slop on both axes the gesture may still be a tap, so nothing moves;
                // once isDragging is set, the gesture stays a drag even if the finger returns
                // inside the slop.
                if (!isDragging && Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                    return true;
                }
                isDragging = true;
                isHide = false;
                // Absolute placement: a down x of 0 with dx 200.6 gives x 200; y is not clamped
                // until release.
                windowParams.x = (int) (downX + dx);
                windowParams.y = (int) (downY + dy);
                updateLayout();
                return true;
            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    // Snaps to the side the icon's centre is on.
                    isRight = windowParams.x + size / 2 > screenWidth() / 2;
                    // isRight was just set from the icon's centre: with width 1080 and size 144, x
                    // 400 gives centre 472 and the left edge, while x 470 gives 542 and the right
                    // edge. Only y needs clamping, because showOnEdge replaces x.
                    windowParams.y = clampY(windowParams.y);
                    showOnEdge();
                } else {
                    // A tap on a half-hidden icon only brings it back; the click listener ignores it.
                    if (!isHide) {
                        // Tapping the visible icon marks the tip as seen, which hides the red dot
                        // from then on.
                        DataStorage.setFloatTipShowStatus(activity, true);
                        refreshRedDot();
                    }
                    // isHide is still true during performClick when the icon was half hidden,
                    // which lets the listener tell the two cases apart, so the reveal has to come
                    // afterwards.
                    performClick();
                    if (isHide) {
                        showOnEdge();
                    }
                }
                // Any release restarts the whole dim-then-hide cycle from its start.
                startTimerCount();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag still snaps to an edge; a cancelled tap neither clicks nor
                // clears the red dot.
                if (isDragging) {
                    isRight = windowParams.x + size / 2 > screenWidth() / 2;
                    windowParams.y = clampY(windowParams.y);
                    showOnEdge();
                }
                startTimerCount();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void showOnEdge() {
        // The caller chooses isRight first; this method only makes the icon opaque and places it
        // flush with that edge.
        isHide = false;
        setAlpha(1f);
        windowParams.x = isRight ? screenWidth() - size : 0;
        updateLayout();
    }

    private void halfHide() {
        isHide = true;
        // Pushes half the icon past the edge: with width 1080 and size 144, the right edge gives x
        // 1008 and the left gives -72.
        windowParams.x = isRight ? screenWidth() - size / 2 : -size / 2;
        updateLayout();
    }

    private int clampY(int y) {
        // Keeps the whole icon on screen vertically: with height 1920 and size 144, y 1900 becomes
        // 1776 and -30 becomes 0.
        return Math.max(0, Math.min(y, screenHeight() - size));
    }

    private int screenWidth() {
        // The display size is read on every call, so a rotation takes effect at the next snap or
        // hide.
        return windowManager.getDefaultDisplay().getWidth();
    }

    private int screenHeight() {
        return windowManager.getDefaultDisplay().getHeight();
    }

    private void updateLayout() {
        try {
            windowManager.updateViewLayout(this, windowParams);
        } catch (Exception e) {
        }
    }
}
