package com.privano.ch.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.privano.ch.R;
import com.privano.ch.assess.AssessQuestionFragment;
import com.privano.ch.mode.QuestionInfo;
import com.privano.ch.mode.QuestionItemInfo;

/** AssessQuestionFragment goes where the shown question's view says, and submits the answer it gives. */
@RunWith(RobolectricTestRunner.class)
public class AssessContentViewTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private boolean canJump = true;
	/** The questionnaire (not on screen): it only hears whether "skip" gives way to "next". */
	private final AssessQuestionFragment main = new AssessQuestionFragment() {
		@Override
		public void setCanJump(boolean jump) {
			canJump = jump;
		}
	};

	/** Question shown as number 3; item i has the value given and jumps to question 10 + i. */
	private static QuestionInfo question(int itemType, boolean isNeed, int goTo, String... values) {
		QuestionInfo q = new QuestionInfo();
		q.qid = q.vhQid = "2014031810000" + itemType;
		q.showSeq = 3;
		q.itemType = itemType;
		q.isNeed = isNeed;
		q.goTo = goTo;
		q.tie = -1;
		q.itemList = new ArrayList<QuestionItemInfo>();
		for (int i = 0; i < values.length; i++) {
			QuestionItemInfo item = new QuestionItemInfo();
			item.item = item.value = values[i];
			item.jump = 10 + i;
			q.itemList.add(item);
		}
		return q;
	}

	/** In the fragment's order: question, earlier answer, then init. */
	private static <V extends AssessBaseContentView> V show(V view, QuestionInfo q, String value) {
		view.setQuestion(q);
		view.setValue(value);
		view.init();
		return view;
	}

	private static String answer(AssessBaseContentView view) throws Exception {
		return new JSONObject(view.getValue()).getString("value");
	}

	private static void tap(AssessBaseContentView view, int row) {
		((ViewGroup) view.findViewById(R.id.layout_items)).getChildAt(row).performClick();
	}

	@Test
	public void nextQuestionAndAnswerFollowWhatWasGiven() throws Exception {
		// single choice: unanswered, a required question holds (-2) and an optional one goes to goTo
		AssessSingleContentView single = show(new AssessSingleContentView(app, main), question(2, true, 4, "1", "2"), null);
		assertEquals(-2, single.getNextIndex());
		assertEquals(4, show(new AssessSingleContentView(app, main), question(2, false, 4, "1", "2"), null).getNextIndex());
		tap(single, 1); // a choice leads to its item's jump
		assertFalse(canJump);
		assertEquals(11, single.getNextIndex());
		JSONObject given = new JSONObject(single.getValue());
		assertEquals("2", given.getString("value"));
		assertEquals(3, given.getInt("code"));
		assertEquals(2, given.getInt("itemType"));
		// going back to it shows the answer given
		assertEquals(11, show(new AssessSingleContentView(app, main), question(2, true, 4, "1", "2"), single.getValue()).getNextIndex());

		// multiple choice: values joined in item order; the exclusive item ("none") and the others clear each other
		QuestionInfo q = question(3, true, 4, "a", "b", "none");
		q.tie = 2;
		AssessMultiContentView multi = show(new AssessMultiContentView(app, main), q, null);
		tap(multi, 1);
		tap(multi, 0);
		assertEquals("a,b", answer(multi));
		assertEquals(10, multi.getNextIndex());
		tap(multi, 2);
		assertEquals("none", answer(multi));
		tap(multi, 0);
		assertEquals("a", answer(multi));

		// date: a future day is refused; a past one is answered as yyyy-MM-dd and leads to the item's jump
		AssessDateContentView date = show(new AssessDateContentView(app, main), question(1, true, 4, "d"), null);
		date.onChange(null, 2999, 1, 1);
		assertEquals(-2, date.getNextIndex());
		date.onChange(null, 1980, 3, 5);
		assertEquals("1980-03-05", answer(date));
		assertEquals(10, date.getNextIndex());

		// typed text: trimmed; with no items an answered question goes to goTo
		AssessInputContentView input = show(new AssessInputContentView(app, main), question(5, true, 7), null);
		assertEquals(-2, input.getNextIndex());
		((EditText) input.findViewById(R.id.tv_value)).setText("  教师 ");
		assertEquals("教师", answer(input));
		assertEquals(7, input.getNextIndex());
	}
}
