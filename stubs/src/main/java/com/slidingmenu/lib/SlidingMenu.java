/*
 * Small working replacement for SlidingMenu (com.slidingmenu.lib, an outside library that no registry
 * serves): a left menu (behind) and a right one (secondary) laid under the activity's content. Showing a
 * menu slides the content aside by the menu's width (the screen less the behind offset), with the shadow
 * at the content's edge and the menu fading in. While a menu shows, a touch on the content closes it;
 * with the content showing, a sideways drag opens one as the above touch mode allows.
 * Only the members the app calls.
 */
package com.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** Only the left menu (until setMode). */
	private static final int LEFT = 0;
	/** The left menu and the secondary menu on the right. */
	public static final int LEFT_RIGHT = 2;

	/** A drag that starts near the left or right edge opens a menu (any other mode: drags do not). */
	private static final int TOUCHMODE_MARGIN = 0;

	private static final int SHOWING_CONTENT = 0;
	private static final int SHOWING_MENU = 1;
	private static final int SHOWING_SECONDARY = 2;
	private static final int ANIM_MS = 250;

	private final FrameLayout mBehind;
	private final FrameLayout mSecondaryBehind;
	private final View mShadow;
	private final View mSecondaryShadow;
	private final FrameLayout mAbove;
	private final ColorDrawable mFade = new ColorDrawable(Color.BLACK);
	private final ColorDrawable mSecondaryFade = new ColorDrawable(Color.BLACK);

	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mBehindOffset;
	private int mShadowWidth;
	private float mFadeDegree;
	private final int mTouchSlop;
	private final int mMargin;

	/** What the user asked for last; isMenuShowing and isSecondaryMenuShowing read it. */
	private int mShowing = SHOWING_CONTENT;
	/** The menu being drawn (SHOWING_MENU or SHOWING_SECONDARY) and how far it is open, 0..1. */
	private int mSide = SHOWING_MENU;
	private float mOpen;
	private ValueAnimator mAnimator;

	private float mDownX, mDownY;
	private boolean mCloseOnUp;
	private boolean mSwallow;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMargin = (int) (48 * context.getResources().getDisplayMetrics().density);

		mBehind = new FrameLayout(context);
		mBehind.setForeground(mFade);
		mSecondaryBehind = new FrameLayout(context);
		mSecondaryBehind.setForeground(mSecondaryFade);
		mShadow = new View(context);
		mSecondaryShadow = new View(context);
		mAbove = new FrameLayout(context);

		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
		addView(mSecondaryBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		addView(mShadow, new LayoutParams(0, LayoutParams.MATCH_PARENT, Gravity.LEFT));
		addView(mSecondaryShadow, new LayoutParams(0, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		applyOpen(0f);
	}

	/** Puts the activity's content in the sliding layer, in place of any earlier content. */
	public void setContent(View view, ViewGroup.LayoutParams params) {
		mAbove.removeAllViews();
		mAbove.addView(view, params);
	}

	/** Inflates the left menu's layout, in place of any earlier one. */
	public void setMenu(int layoutRes) {
		mBehind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutRes, mBehind, true);
	}

	/** Inflates the right menu's layout, in place of any earlier one. */
	public void setSecondaryMenu(int layoutRes) {
		mSecondaryBehind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutRes, mSecondaryBehind, true);
	}

	/** LEFT_RIGHT: the secondary (right) menu can be shown too. */
	public void setMode(int mode) {
		mMode = mode;
	}

	/** 0 (the default): a drag from near an edge opens a menu; the app passes 2: drags do not. */
	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	public void setShadowDrawable(int resId) {
		mShadow.setBackgroundResource(resId);
	}

	public void setSecondaryShadowDrawable(int resId) {
		mSecondaryShadow.setBackgroundResource(resId);
	}

	public void setShadowWidth(int pixels) {
		mShadowWidth = pixels;
		((LayoutParams) mShadow.getLayoutParams()).width = pixels;
		((LayoutParams) mSecondaryShadow.getLayoutParams()).width = pixels;
		requestLayout();
		applyOpen(mOpen);
	}

	public void setShadowWidthRes(int resId) {
		setShadowWidth(getResources().getDimensionPixelSize(resId));
	}

	/** How much of the menu is dimmed when it starts to open (0 none, 1 black). */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
		applyOpen(mOpen);
	}

	/** How much of the content stays in view while a menu shows. */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	/** True while either menu shows. */
	public boolean isMenuShowing() {
		return mShowing != SHOWING_CONTENT;
	}

	/** True while the right menu shows. */
	public boolean isSecondaryMenuShowing() {
		return mShowing == SHOWING_SECONDARY;
	}

	/** Closes the menu that shows, or opens the left one. */
	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		moveTo(SHOWING_MENU);
	}

	public void showSecondaryMenu() {
		if (mMode == LEFT_RIGHT) {
			moveTo(SHOWING_SECONDARY);
		}
	}

	public void showContent() {
		moveTo(SHOWING_CONTENT);
	}

	private void moveTo(int showing) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mShowing = showing;
		if (showing != SHOWING_CONTENT && showing != mSide) {
			// The other menu was drawn: it goes at once and this one opens from closed.
			mSide = showing;
			applyOpen(0f);
		}
		float target = showing == SHOWING_CONTENT ? 0f : 1f;
		if (mOpen == target) {
			applyOpen(target);
			return;
		}
		mAnimator = ValueAnimator.ofFloat(mOpen, target);
		mAnimator.setDuration(ANIM_MS);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				applyOpen((Float) animation.getAnimatedValue());
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				applyOpen(mOpen);
			}
		});
		mAnimator.start();
	}

	private int menuWidth() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	/** Places the content, shadows and fade for the menu mSide open by the fraction open. */
	private void applyOpen(float open) {
		mOpen = open;
		boolean left = mSide == SHOWING_MENU;
		float tx = (left ? 1 : -1) * menuWidth() * open;
		mAbove.setTranslationX(tx);
		boolean drawn = open > 0f || mShowing != SHOWING_CONTENT;
		mBehind.setVisibility(drawn && left ? VISIBLE : INVISIBLE);
		mSecondaryBehind.setVisibility(drawn && !left ? VISIBLE : INVISIBLE);
		mShadow.setVisibility(drawn && left ? VISIBLE : INVISIBLE);
		mSecondaryShadow.setVisibility(drawn && !left ? VISIBLE : INVISIBLE);
		mShadow.setTranslationX(tx - mShadowWidth);
		mSecondaryShadow.setTranslationX(tx + mShadowWidth);
		int alpha = (int) (255 * mFadeDegree * (1f - open));
		(left ? mFade : mSecondaryFade).setAlpha(alpha);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int menuWidth = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - mBehindOffset);
		mBehind.getLayoutParams().width = menuWidth;
		mSecondaryBehind.getLayoutParams().width = menuWidth;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		applyOpen(mOpen);
	}

	private boolean onContent(float x) {
		float tx = mAbove.getTranslationX();
		return x >= tx && x <= getWidth() + tx;
	}

	private boolean canDragFrom(float x) {
		return mTouchModeAbove == TOUCHMODE_MARGIN && (x <= mMargin || x >= getWidth() - mMargin);
	}

	/** Follows a gesture; true once it belongs to the menu rather than to the views under the touch. */
	private boolean track(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwallow = false;
			mCloseOnUp = isMenuShowing() && onContent(mDownX);
			if (mCloseOnUp) {
				mSwallow = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mSwallow && !isMenuShowing() && canDragFrom(mDownX)) {
				float dx = ev.getX() - mDownX;
				float dy = ev.getY() - mDownY;
				if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
					if (dx > 0) {
						showMenu();
						mSwallow = true;
					} else if (mMode == LEFT_RIGHT) {
						showSecondaryMenu();
						mSwallow = true;
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mCloseOnUp) {
				mCloseOnUp = false;
				showContent();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mCloseOnUp = false;
			break;
		}
		return mSwallow;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return track(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Reached when this view took the gesture, or when nothing under the touch wanted it:
		// keep following it while a drag could still open a menu.
		boolean mine = track(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			return mine || (!isMenuShowing() && canDragFrom(mDownX));
		}
		return true;
	}
}
