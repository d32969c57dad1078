/*
 * Builds a reusable title bar by inflating a fixed layout into this RelativeLayout and keeping
 * references to its centre title and two side buttons. Every constructor calls init, so the three
 * views are found before any setter can run. Each setter makes its button visible and enabled,
 * attaches the click listener, and picks a label, a background resource, a side drawable or a mix
 * of these. The hide methods undo only visibility and the enabled flag, so the listener and
 * content stay and a later setter can show the button again.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TitleBarView extends RelativeLayout {

    /**
     * These are the same ids init looks up, so a caller can match a clicked view's getId() against
     * them.
     */
    public static final int ID_RIGHT_BUTTON = R.id.btn_top_right;
    public static final int ID_LEFT_BUTTON = R.id.btn_top_left;

    private TextView tvTitle;

    private TextView btnLeft;
    private TextView btnRight;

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

    /**
     * The layout is inflated with this view as its root, so its children attach straight to the
     * bar; the findViewById calls below depend on that and give null for any id the layout lacks.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_top_bar,
                                                  this);
        tvTitle = (TextView) findViewById(R.id.tv_center);

        btnRight = (TextView) findViewById(R.id.btn_top_right);
        btnLeft = (TextView) findViewById(R.id.btn_top_left);
    }

    /**
     * 设置标题
     */
    public void setTitle(String text) {
        // Text is always set, but the size changes only for non-empty text: 8 or more characters
        // get 18 sp and shorter titles 20 sp, so "Settings" (8 characters) gets 18. Null or empty
        // text keeps whatever size was last applied.
        tvTitle.setText(text);
        if (!TextUtils.isEmpty(text)) {
            if (text.length() >= 8) {
                tvTitle.setTextSize(18);
            } else {
                tvTitle.setTextSize(20);
            }
        }
    }

    public void hideRightButton() {
        hideButton(btnRight);
    }

    public void hideLeftButton() {
        hideButton(btnLeft);
    }

    /**
     * INVISIBLE, not GONE, so the button keeps its layout space; disabling also keeps a stale
     * listener from firing.
     */
    private void hideButton(TextView btn) {
        btn.setVisibility(View.INVISIBLE);
        btn.setEnabled(false);
    }

    /**
     * 根据参数设置按钮
     */
    public void setRightButton(String lable, int bgRes,
                               OnClickListener listener) {
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setEnabled(true);
        btnRight.setText(lable);
        btnRight.setOnClickListener(listener);
        btnRight.setBackgroundResource(bgRes);
    }

    /**
     * Icon-only form: the background resource is cleared with 0 and bgRes is drawn as the right
     * compound drawable. The text is not touched, so a label from an earlier call stays.
     */
    public void setRightButton(int bgRes, OnClickListener listener) {
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setEnabled(true);
        btnRight.setOnClickListener(listener);
        btnRight.setBackgroundResource(0x00000000);
        btnRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, bgRes, 0);
    }

    /**
     * right becomes the right-side compound drawable and bgRes the background.
     */
    public void setRightButton(int right, int bgRes, OnClickListener listener) {
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setEnabled(true);
        btnRight.setOnClickListener(listener);
        btnRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, right, 0);
        btnRight.setBackgroundResource(bgRes);
    }

    /**
     * Background and any icon from earlier calls stay as they are.
     */
    public void setRightButtonText(String str, OnClickListener listener) {
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setEnabled(true);
        btnRight.setText(str);
        btnRight.setOnClickListener(listener);
    }

    public void setLeftButton(String lable, int bgRes,
                              OnClickListener listener) {
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setEnabled(true);
        btnLeft.setText(lable);
        btnLeft.setOnClickListener(listener);
        btnLeft.setBackgroundResource(bgRes);
    }

    /**
     * Mirror of the right-hand icon form, with bgRes drawn on the left side.
     */
    public void setLeftButton(int bgRes, OnClickListener listener) {
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setEnabled(true);
        btnLeft.setOnClickListener(listener);
        btnLeft.setBackgroundResource(0x00000000);
        btnLeft.setCompoundDrawablesWithIntrinsicBounds(bgRes, 0, 0, 0);
    }

    public void setLeftButton(int left, int bgRes, OnClickListener listener) {
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setEnabled(true);
        btnLeft.setOnClickListener(listener);
        btnLeft.setCompoundDrawablesWithIntrinsicBounds(left, 0, 0, 0);
        btnLeft.setBackgroundResource(bgRes);
    }

    /**
     * Unlike setRightButtonText, this also clears the background resource.
     */
    public void setLeftButtonText(String str, OnClickListener listener) {
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setEnabled(true);
        btnLeft.setText(str);
        btnLeft.setOnClickListener(listener);
        btnLeft.setBackgroundResource(0x00000000);
    }

    /**
     * Gives callers the view itself, for changes the setters above do not cover.
     */
    public TextView getRightButton(){
    	return btnRight;
    }
    
    public TextView getLeftButton(){
    	return btnLeft;
    }
}
