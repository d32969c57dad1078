/*
 * Edits the contact details attached to the feedback agent's stored user info: a free-text contact
 * field plus age and gender chosen from two spinners. onCreateView fills the text, the last-update
 * label and both spinner selections from the stored contact map. The spinner listeners write the
 * chosen strings into the age and gender fields, and the save button reads those fields. Saving
 * merges three keys into the existing contact map, stores it through the agent, and goes back
 * through FragmentMrg.toBack whether or not the store succeeded. The back button leaves without
 * saving.
 */
package com.privano.ch.more;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.privano.ch.BaseFragment;
import com.privano.ch.FragmentMrg;
import com.privano.ch.R;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.UserInfo;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FeedbackContactFragment extends BaseFragment {
    /**
     * This key is used when reading the contact text. The save handler writes the same literal
     * directly, so the two must stay equal or a saved contact will not be shown again.
     */
    private static final String KEY_UMENG_CONTACT_INFO_PLAIN_TEXT = "联系方式";
    private FeedbackAgent agent;
    private EditText contactInfoEdit;
    private TextView lastUpdateAtText;
    private ImageView backBtn;
    private ImageView saveBtn;
    private Spinner ageSpinner;
    private Spinner genderSpinner;
    /**
     * Defaults used until a spinner reports a selection. They must be strings that exist in the
     * spinner arrays, or selectStored cannot match them later.
     */
    private String gender = "男";
    private String age = "20";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so the root layout parameters of this layout are not applied
        // from the container.
        View view = View.inflate(getActivity(), R.layout.umeng_fb_activity_contact, null);

        agent = new FeedbackAgent(getActivity());
        backBtn = (ImageView) view.findViewById(R.id.umeng_fb_back);
        saveBtn = (ImageView) view.findViewById(R.id.umeng_fb_save);
        contactInfoEdit = (EditText) view.findViewById(R.id.umeng_fb_contact_info);
        lastUpdateAtText = (TextView) view.findViewById(R.id.umeng_fb_contact_update_at);

        // initial EditText
        UserInfo storedInfo = agent.getUserInfo();
        // Each null-check feeds the next: no stored info gives a null map, which gives null text
        // and an empty edit field.
        Map<String, String> storedContact = null == storedInfo ? null : storedInfo.getContact();
        try {
            String contact_info = null == storedContact ? null : storedContact.get(KEY_UMENG_CONTACT_INFO_PLAIN_TEXT);
            contactInfoEdit.setText(contact_info);

            long time = agent.getUserInfoLastUpdateAt();
            // A timestamp of 0 or less is treated as "never updated", and the label is removed
            // from the layout.
            if (time > 0) {
                Date date = new Date(time);
                String prefix = getResources().getString(R.string.umeng_fb_contact_update_at);
                lastUpdateAtText.setText(prefix + DateFormat.getDateTimeInstance().format(date));
                lastUpdateAtText.setVisibility(View.VISIBLE);
            } else {
                lastUpdateAtText.setVisibility(View.GONE);
            }

            // Show keyboard
            if (contact_info == null || contact_info.isEmpty()) {
                contactInfoEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                if (null != imm) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentMrg.toBack(FeedbackContactFragment.this);
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the stored UserInfo and contact map when present, so any other keys in
                // the map are kept. Only the contact, gender and age entries are overwritten.
                try {
                    UserInfo info = agent.getUserInfo();
                    if (null == info) {
                        info = new UserInfo();
                    }

                    Map<String, String> contact = info.getContact();
                    if (null == contact) {
                        contact = new HashMap<String, String>();
                    }

                    String contact_info = contactInfoEdit.getEditableText().toString();
                    contact.put("联系方式", contact_info);
                    contact.put("性别", gender);
                    contact.put("年龄", age);

                    info.setContact(contact);
                    agent.setUserInfo(info);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Navigation back happens even if storing threw, so a failed save is not shown to
                // the user.
                FragmentMrg.toBack(FeedbackContactFragment.this);
            }
        });
        ageSpinner = (Spinner) view.findViewById(R.id.umeng_fb_age_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.age_group_list, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ageSpinner.setAdapter(adapter);
        ageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The position indexes the same array resource the adapter was built from, so
                // position 2 maps to the third age string.
                String[] ages = getResources().getStringArray(R.array.age_group_list);

                age = ages[arg2];
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        genderSpinner = (Spinner) view.findViewById(R.id.umeng_fb_gender_spinner);
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getActivity(), R.array.gender_group_list, android.R.layout.simple_spinner_item);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderSpinner.setAdapter(adapter2);
        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                       long arg3) {
                String[] genders = getResources().getStringArray(
                        R.array.gender_group_list);

                gender = genders[arg2];
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // The stored selection is restored after the listeners are attached, so the selection
        // change can update age and gender. Without a stored map, both spinners keep their first
        // item.
        if (null != storedContact) {
            selectStored(ageSpinner, R.array.age_group_list, storedContact.get("年龄"));
            selectStored(genderSpinner, R.array.gender_group_list, storedContact.get("性别"));
        }

        return view;
    }

    /**
     * Linear search for an exact string match. A null or unknown value matches nothing and leaves
     * the current selection unchanged.
     */
    private void selectStored(Spinner spinner, int arrayId, String value) {
        String[] items = getResources().getStringArray(arrayId);
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(value)) {
                spinner.setSelection(i);
                return;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
