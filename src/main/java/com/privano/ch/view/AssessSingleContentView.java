/*
 * Shows one single-choice question as a list of tappable rows, remembers which row is picked and
 * turns that pick into a JSON answer. setQuestion must run before init, because init reads the
 * help text, title and item list that setQuestion stores. A value passed through setValue before
 * init is parsed by setDefualtValue to mark the saved row again. Taps reach onClick, which moves
 * the checked drawable and updates curIndex; getValue and getNextIndex then read curIndex to build
 * the answer and choose the next question, and a pick also calls setCanJump(false) on the owning
 * fragment.
 */
package com.privano.ch.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privano.ch.R;
import com.privano.ch.assess.AssessQuestionFragment;
import com.privano.ch.mode.QuestionInfo;
import com.privano.ch.mode.QuestionItemInfo;

import java.util.List;

import org.json.JSONObject;

public class AssessSingleContentView extends AssessBaseContentView implements View.OnClickListener {

    /**
     * Index of the picked row, both in qItems and among layoutCheck's children; -1 means nothing
     * is picked, which getValue turns into an empty answer and getNextIndex into the skip rule.
     */
    private int curIndex = -1;
    private LinearLayout layoutCheck;
    private TextView tvName;
    public QuestionInfo mInfo;
    /**
     * Holds the JSON answer string: setValue sets it from outside to restore a saved answer, and
     * each getValue call overwrites it.
     */
    public String value;
    private List<QuestionItemInfo> qItems;

    public AssessSingleContentView(Context context, AssessQuestionFragment main) {
        super(context, main);
    }

    @Override
    public void setQuestion(final QuestionInfo mInfo) {
        this.mInfo = mInfo;
        this.qItems = this.mInfo.itemList;
    }

    @Override
    public void init() {
        View mRootView = LayoutInflater.from(getContext()).inflate(R.layout.item_quetion_select, this, true);
        tvName = (TextView) mRootView.findViewById(R.id.tv_qestion_name);
        TextView tvHelp = (TextView) mRootView.findViewById(R.id.tv_qestion_help);
        tvHelp.setText(mInfo.help);
        ((TextView) mRootView.findViewById(R.id.tv_qestion_decs)).setText("单选");
        tvName.setText(mInfo.con);

        layoutCheck = (LinearLayout) mRootView.findViewById(R.id.layout_items);
        // Rows are added in item order; checkItem and onClick rely on child i of layoutCheck
        // standing for qItems.get(i).
        for (int i = 0; i < qItems.size(); i++) {
            createItemAction(layoutCheck, i);
        }
        // Must run after the rows exist, because checkItem looks them up by child index.
        setDefualtValue();
    }

    private void setDefualtValue() {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        try {
            // Expects the shape that getValue writes, for example {"value":"2",...}, and compares
            // the value string with each item's value; a parse error is only printed and leaves
            // every row unchecked.
            JSONObject object = new JSONObject(value);

            String values = object.optString("value");
            if (TextUtils.isEmpty(values)) {
                return;
            }
            // The loop does not stop at a match, so if two items share a value both are checked
            // and the later index stays in curIndex.
            for (int i = 0; i < qItems.size(); i++) {
                if (values.equals(qItems.get(i).value)) {
                    checkItem(i, true);
                    curIndex = i;
                    getMain().setCanJump(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void createItemAction(LinearLayout root, int index) {
        addItemRow(root, qItems, index, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void showHelpWindow() {
        QuestionHelpWindow window = new QuestionHelpWindow(getContext(), mInfo.help);
        window.showAsDropDown(tvName, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_qestion_name:
                showHelpWindow();
                break;
            case R.id.btn_label:
                break;
            // 单选
            default:
                // Clears the mark on the previous pick before the tapped row is marked, so the old
                // and the new pick are not both drawn as checked.
                if (curIndex >= 0) {
                    ((TextView) layoutCheck.getChildAt(curIndex)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_style_1_a,
                            0);
                }
                // The tapped view's id is taken as its row index, so the rows' ids must equal
                // their positions for this value and the getChildAt(curIndex) above to agree.
                int position = v.getId();
                ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_style_1_b, 0);
                curIndex = position;
                System.out.println(curIndex);
                getMain().setCanJump(false);
                break;
        }
    }

    private boolean isCheckItem(int position) {
        return (Boolean) layoutCheck.getChildAt(position).getTag();
    }

    private void checkItem(int position, boolean b) {
        TextView tv = (TextView) layoutCheck.getChildAt(position);
        (tv).setTag(b);
        tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, b ? R.drawable.check_style_1_b : R.drawable.check_style_1_a, 0);
    }

    @Override
    public String getValue() {
        try {
            // Any curIndex outside the list, including -1, gives an empty answer. If building the
            // JSON throws, value keeps whatever it held before.
            if (curIndex < 0 || curIndex >= qItems.size()) {
                value = "";
            } else {
                JSONObject json = new JSONObject();
                json.put("qid", mInfo.vhQid);
                json.put("code", mInfo.showSeq);
                json.put("value", qItems.get(curIndex).value);
                json.put("itemType", mInfo.itemType);
                value = json.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    @Override
    public int getNextIndex() {
        // The picked row's jump wins. With no pick, an optional question (isNeed false) goes to
        // mInfo.goTo and a required one returns -2.
        return curIndex >= 0 ? qItems.get(curIndex).jump : (!mInfo.isNeed ? mInfo.goTo : -2);
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }

}
