/*
 * Draws 23 index entries evenly down the view's height and turns touches into a selected entry.
 * onDraw computes the row height that onTouchEvent later uses to map the touch y to an index; each
 * press or drag shows the entry in a centered custom Toast and notifies the listener, and lifting
 * the finger cancels the Toast.
 */
package com.privano.ch.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.privano.ch.R;

/**
 * 索引条,用于城市选择
 */
public class IndexScrollbar extends View {

	public interface ViewIndexSelectedListener {
		void OnSelectedChange(int iIndex, String str);
	}

	private Context mContext;
	/**
	 * Holds 23 entries; this order is both the top-to-bottom drawing order and the index passed to
	 * the listener.
	 */
	private String[] arrayCity={"热","A","B","C","D","E","F","G","H","J","K","L","M","N","P","Q","R","S","T","W","X","Y","Z"};
	
	private ViewIndexSelectedListener mOnViewChangeListener;
	public void setIndexSelectedListener( ViewIndexSelectedListener paramOnViewChangeListener ) {
		mOnViewChangeListener = paramOnViewChangeListener;
	}

	private Paint itemsPaint; // 文本画刷
	private TextView tvText;
	private Toast toastInfo;

	float itemHeight ,textSize;

	public IndexScrollbar(Context paramContext) {
		super(paramContext);
		init(paramContext);
	}
	

	public IndexScrollbar(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		init(paramContext);
	}

	public void init(Context context) {
		mContext = context;
		
		itemsPaint = new Paint();// 创建画笔
		itemsPaint.setAntiAlias(true);// 指定是否使用抗锯齿功能
		itemsPaint.setTextAlign(Paint.Align.CENTER);
		itemsPaint.setColor(0xff888888);

		// The Toast gets a custom inflated layout so its text can be changed through tvText on
		// every touch.
		View layout = ((LayoutInflater) context.getSystemService("layout_inflater") ).inflate(R.layout.mytoast_view, null);
		tvText = (TextView) layout.findViewById(R.id.text);
		toastInfo = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		toastInfo.setGravity(Gravity.CENTER, 0, 0);
		toastInfo.setView(layout);
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int nWidth = getMeasuredWidth();
		int nHeight= getMeasuredHeight();
		// Integer division sets the row height; for a 460-pixel view it is 20, text size is 16 and
		// entry i sits on baseline 20*i + 16.
		itemHeight = nHeight / arrayCity.length;
		textSize = itemHeight - 4.0F;
		itemsPaint.setTextSize( textSize );
		for (int i = 0; i < arrayCity.length; i++) {
			float itemY = itemHeight * i + textSize;
			canvas.drawText(arrayCity[i], nWidth/2, itemY, itemsPaint);
		}

	}


	@Override
	public boolean onTouchEvent(MotionEvent paramMotionEvent) {
		int i;
		switch (paramMotionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// The row index is floor(y / itemHeight) clamped to 0..22, so y = 45 with 20-pixel
			// rows selects index 2, "B", and touches above or below the bar pick the first or last
			// entry.
			i = Math.max( Math.min( (int) (float) Math.floor((paramMotionEvent.getY()/itemHeight)),arrayCity.length - 1), 0);
			tvText.setText(arrayCity[i]);
			toastInfo.show();
			if (this.mOnViewChangeListener != null) 
				mOnViewChangeListener.OnSelectedChange(i,arrayCity[i]);
			
			break;
		case MotionEvent.ACTION_UP:
			toastInfo.cancel();			
			break;
		}
		// Returning true for every event keeps the rest of the gesture, including MOVE and UP,
		// coming to this view.
		return true;
	}


}
