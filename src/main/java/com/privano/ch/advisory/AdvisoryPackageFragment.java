/*
 * Offers a choice between a free and a VIP consultation package, each shown as a row holding a
 * CheckBox, with a back button in the title bar. Tapping either row checks its box and unchecks
 * the other, so through row taps at most one package is checked.
 */
package com.privano.ch.advisory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privano.ch.BaseFragment;
import com.privano.ch.FragmentMrg;
import com.privano.ch.R;
import com.privano.ch.widget.TitleBarView;

public class AdvisoryPackageFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * The two rows act as the tap targets, and the CheckBoxes show which package is chosen.
	 */
	private LinearLayout vipPackage, freePackage;
	private CheckBox freeBtn, vipPackageBtn;
	private TextView counsel_instruction, free_description, vip_description;

	public static AdvisoryPackageFragment newsInstance() {
		AdvisoryPackageFragment fragment = new AdvisoryPackageFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.fragment_advisory_package, container,
				false);
		init();
		return mRoot;
	}

	private void init() {
		TitleBarView title = (TitleBarView) findViewById(R.id.title);
		title.setTitle(getString(R.string.counsel_way_setting));
		title.setLeftButtonText(getString(R.string.btn_back), this);
		vipPackage = (LinearLayout) findViewById(R.id.vip_package);
		freePackage = (LinearLayout) findViewById(R.id.free_counsel);
		freeBtn = (CheckBox) findViewById(R.id.img_check);
		vipPackageBtn = (CheckBox) findViewById(R.id.img_check2);
		counsel_instruction = (TextView) findViewById(R.id.counsel_instruction);
		free_description = (TextView) findViewById(R.id.free_num);
		vip_description = (TextView) findViewById(R.id.free_less);
		vipPackage.setOnClickListener(this);
		freePackage.setOnClickListener(this);
		counsel_instruction.setOnClickListener(this);

	}

	private void packageChose() {
		if (freeBtn.isChecked()) {
			freeBtn.setClickable(false);
			vipPackageBtn.setChecked(false);
		} else {
			vipPackageBtn.setClickable(false);
			freeBtn.setChecked(false);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_top_left:
			FragmentMrg.toBack(this);
			break;
		case R.id.free_counsel:
			// Setting both boxes on every tap keeps the two choices exclusive, whatever state they
			// were in before.
			freeBtn.setChecked(true);
			vipPackageBtn.setChecked(false);
			break;
		case R.id.vip_package:
			vipPackageBtn.setChecked(true);
			freeBtn.setChecked(false);
			break;
		default:
			break;
		}
	}

}
