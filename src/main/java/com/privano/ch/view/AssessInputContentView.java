package com.privano.ch.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.privano.ch.R;
import com.privano.ch.assess.AssessQuestionFragment;
import com.privano.ch.mode.QuestionInfo;
import com.privano.ch.mode.QuestionItemInfo;

import java.util.List;

import org.json.JSONObject;

/**
 * Free-text question view (itemType 5): one line typed into tv_value. The answer value is the
 * trimmed text.
 */
public class AssessInputContentView extends AssessBaseContentView implements TextWatcher {

	public QuestionInfo mInfo;
	public String value;
	private List<QuestionItemInfo> qItems;
	private EditText etValue;

	public AssessInputContentView(Context context, AssessQuestionFragment main) {
		super(context, main);
	}

	@Override
	public void setQuestion(QuestionInfo info) {
		mInfo = info;
		qItems = mInfo.itemList;
	}

	@Override
	public void init() {
		View view = View.inflate(getContext(), R.layout.item_quetion_input, this);
		((TextView) view.findViewById(R.id.tv_qestion_name)).setText(mInfo.con);
		((TextView) view.findViewById(R.id.tv_qestion_help)).setText(mInfo.help);
		view.findViewById(R.id.tv_qestion_decs).setVisibility(View.GONE);
		view.findViewById(R.id.tv_label).setVisibility(View.GONE);

		etValue = (EditText) view.findViewById(R.id.tv_value);
		etValue.setSingleLine(true);
		if (!TextUtils.isEmpty(value)) {
			try {
				String text = new JSONObject(value).optString("value");
				if (!TextUtils.isEmpty(text)) {
					etValue.setText(text);
					getMain().setCanJump(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		etValue.addTextChangedListener(this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (!TextUtils.isEmpty(s.toString().trim())) {
			getMain().setCanJump(false);
		}
	}

	@Override
	public String getValue() {
		String text = etValue.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			value = "";
			return value;
		}
		try {
			JSONObject json = new JSONObject();
			json.put("qid", mInfo.vhQid);
			json.put("code", mInfo.showSeq);
			json.put("value", text);
			json.put("itemType", mInfo.itemType);
			value = json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public int getNextIndex() {
		if (!TextUtils.isEmpty(etValue.getText().toString().trim())) {
			// Answered: the first item's jump (the question's goTo when it has no items).
			return qItems.isEmpty() ? mInfo.goTo : qItems.get(0).jump;
		} else if (!mInfo.isNeed) {
			return mInfo.goTo;
		} else {
			return -2;
		}
	}
}
