/*
 * Builds a title bar by inflating layout_top_bar into itself and driving three child TextViews: a
 * centered title, plus left and right views used as buttons. Every constructor calls init, which
 * caches the three children, so the setters work right after construction. Each button setter
 * first makes its view visible and enabled and sets the listener, then changes its text,
 * background or side drawable. hideButton undoes the visible and enabled state, and the getters
 * return the same views for changes the setters don't cover.
 */
package com.privano.ch.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privano.ch.R;

public class TitleBarView extends RelativeLayout {

    /**
     * These equal the ids of the two buttons in the inflated layout, so a listener can compare a
     * clicked view's id against them.
     */
    public static final int ID_RIGHT_BUTTON = R.id.btn_top_right;
    public static final int ID_LEFT_BUTTON = R.id.btn_top_left;
    private TextView tvTitle;
    private TextView btnRight;
   	private	TextView btnLeft;

    public TitleBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TitleBarView(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_top_bar, this);
        tvTitle = (TextView) findViewById(R.id.tv_center);
        btnRight = (TextView) findViewById(R.id.btn_top_right);
        btnLeft = (TextView) findViewById(R.id.btn_top_left);
    }

    public void setTitle(String text) {
        tvTitle.setText(text);
        // Null or empty text leaves the previous size in place. Otherwise the size is in sp:
        // "Settings" has 8 characters and gets 18, while "Home" gets 20.
        if (!TextUtils.isEmpty(text)) {
            if(text.length() >= 8){
                tvTitle.setTextSize(18);
            }else{
                tvTitle.setTextSize(20);
            }
        }
    }

    /**
     * 隐藏TitleBar右边图标
     */
    public void hideRightButton() {
        hideButton(btnRight);
    }

    /**
     * 隐藏TitleBar左边图标
     */
    public void hideLeftButton() {
       hideButton(btnLeft);
    }

    /**
     * INVISIBLE, unlike GONE, keeps the view's space in the layout. Disabling it also stops the
     * view from firing its click listener.
     */
    private void hideButton(TextView btn) {
        btn.setVisibility(View.INVISIBLE);
        btn.setEnabled(false);
    }

    /**
     * 设置Title右边的button
     *
     * @param lable      显示的文字
     * @param bgRes      背景
     */
    public void setRightButton(String lable, int bgRes, View.OnClickListener listener) {
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setEnabled(true);
        btnRight.setText(lable);
        btnRight.setOnClickListener(listener);
        btnRight.setBackgroundResource(bgRes);
    }

    /**
     * bgRes is shown as an icon on the right side. The background is cleared first, so an earlier
     * background call does not stay behind the icon.
     */
    public void setRightButton(int bgRes, View.OnClickListener listener) {
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setEnabled(true);
        btnRight.setOnClickListener(listener);
        btnRight.setBackgroundResource(0);
        btnRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, bgRes, 0);
    }

    /**
     * right is the right-side icon and bgRes the real background. Any existing text is left as it
     * is.
     */
    public void setRightButton(int right, int bgRes, View.OnClickListener listener) {
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setEnabled(true);
        btnRight.setOnClickListener(listener);
        btnRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, right, 0);
        btnRight.setBackgroundResource(bgRes);
    }
    
    /**
     * Only the text and listener change here, so any earlier background or icon stays.
     * setLeftButtonText, by contrast, also clears the background.
     */
    public void setRightButtonText( String str, View.OnClickListener listener) {
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setEnabled(true);
        btnRight.setText(str);
        btnRight.setOnClickListener(listener);
    }

    public void setLeftButton(String lable, int bgRes, View.OnClickListener listener) {
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setEnabled(true);
        btnLeft.setText(lable);
        btnLeft.setOnClickListener(listener);
        btnLeft.setBackgroundResource(bgRes);
    }

    /**
     * Mirrors the single-resource right variant: the background is cleared and bgRes becomes the
     * left-side icon.
     */
    public void setLeftButton(int bgRes, View.OnClickListener listener) {
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setEnabled(true);
        btnLeft.setOnClickListener(listener);
        btnLeft.setBackgroundResource(0);
        btnLeft.setCompoundDrawablesWithIntrinsicBounds(bgRes, 0, 0, 0);
    }

    public void setLeftButton(int left, int bgRes, View.OnClickListener listener) {
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setEnabled(true);
        btnLeft.setOnClickListener(listener);
        btnLeft.setCompoundDrawablesWithIntrinsicBounds(left, 0, 0, 0);
        btnLeft.setBackgroundResource(bgRes);
    }
    
    public void setLeftButtonText( String str, View.OnClickListener listener) {
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setEnabled(true);
        btnLeft.setText(str);
        btnLeft.setOnClickListener(listener);
        btnLeft.setBackgroundResource(0);
    }

    /**
     * Returns the live child view, so changes to it show on the bar.
     */
    public TextView getRightButton() {
        return btnRight;
    }

    public TextView getLeftButton() {
        return btnLeft;
    }
}
