/*
 * Builds a horizontal plate-number input from three child views: a province spinner, a letter
 * spinner and a text field limited to five upper-case characters. getText joins the three values
 * and setText splits a full plate back into them, one character per spinner and the rest in the
 * field. setPlateBound narrows the province list and, through a selection listener, keeps the
 * letter list in step with the chosen province using a province-to-letters map. setEditable
 * switches clicking and typing on or off for all three children together.
 */
package com.AlleMex.iAuto.customcomponent;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.AlleMex.iAuto.R;

import java.util.List;
import java.util.Map;

public class CarPlateEdit extends LinearLayout {
	/**
	 * Province abbreviations offered when no bound list is given; the first entry is the initial
	 * selection.
	 */
	private static final String[] ALL_PROVINCES = { "京", "津", "冀", "晋", "蒙", "辽",
			"吉", "黑", "沪", "苏", "浙", "皖", "闽", "赣", "鲁", "豫", "鄂", "湘", "粤",
			"桂", "琼", "渝", "川", "贵", "云", "藏", "陕", "甘", "青", "宁", "新" };
	/**
	 * Each character becomes one entry of the letter spinner, because MySpinner.setEntry(String)
	 * splits its input per character.
	 */
	private static final String ALL_CITIES = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	/**
	 * Both the input filter and isPlateValid use this length, so only a number of exactly five
	 * characters counts as valid.
	 */
	private static final int MAX_PLATE_NUM_LEN = 5;

	EditText plateNum;
	MySpinner provinceSpinner;
	MySpinner citySpinner;

	public CarPlateEdit(Context context) {
		this(context, null);
	}

	public CarPlateEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {

		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		final int spinnerSize = getResources().getDimensionPixelSize(
				R.dimen.plate_spinner_size);
		final int commonMargin = getResources().getDimensionPixelSize(
				R.dimen.common_margin);
		final int commonPadding = getResources().getDimensionPixelSize(
				R.dimen.common_padding);

		provinceSpinner = new MySpinner(getContext(), null,
				R.style.uic_spinner);
		LayoutParams provinceParams = new LayoutParams(spinnerSize,
				LayoutParams.WRAP_CONTENT);
		provinceSpinner.setLayoutParams(provinceParams);
		provinceSpinner.setClickable(true);

		citySpinner = new MySpinner(getContext(), null, R.style.uic_spinner);
		LayoutParams cityParams = new LayoutParams(spinnerSize,
				LayoutParams.WRAP_CONTENT);
		cityParams.leftMargin = commonMargin;
		cityParams.rightMargin = commonMargin;
		citySpinner.setLayoutParams(cityParams);
		citySpinner.setClickable(true);

		plateNum = new EditText(getContext());
		LayoutParams plateParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		plateNum.setLayoutParams(plateParams);
		plateNum.setSingleLine();
		// AllCaps runs before LengthFilter, so typed text is upper-cased and then cut to five
		// characters.
		plateNum.setFilters(new InputFilter[] {
				// 设置最大5个字符，并且自动转为大写
				new InputFilter.AllCaps(),
				new InputFilter.LengthFilter(MAX_PLATE_NUM_LEN), });
		plateNum.setBackgroundResource(R.drawable.edit_text_bg);
		plateNum.setTextColor(Color.BLACK);
		plateNum.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimension(R.dimen.common_text_size));
		plateNum.setPadding(0, commonPadding, 0, commonPadding);
		plateNum.setGravity(Gravity.CENTER);

		// Entries must be set before setText, because MySpinner.setText does nothing while it has
		// no entries and otherwise only selects values present in its list.
		provinceSpinner.setEntry(ALL_PROVINCES);
		citySpinner.setEntry(ALL_CITIES);
		provinceSpinner.setText(ALL_PROVINCES[0]);
		citySpinner.setText("A");

		// Children are added in display order: province, letter, then number.
		addView(provinceSpinner);
		addView(citySpinner);
		addView(plateNum);
	}

	public String getText() {
		return provinceSpinner.getText() + citySpinner.getText()
				+ plateNum.getText().toString();

	}

	/**
	 * Expects at least two characters: character 0 goes to the province spinner, character 1 to
	 * the letter spinner and the rest to the field, so a seven-character plate puts five
	 * characters in the field. A spinner value missing from its list falls back to that list's
	 * first entry.
	 */
	public void setText(String text) {
		provinceSpinner.setText(text.substring(0, 1));
		citySpinner.setText(text.substring(1, 2));
		plateNum.setText(text.substring(2));
	}

	/**
	 * Looks only at the number field, not at the spinners.
	 */
	public boolean isEmpty() {
		String plate = plateNum.getText().toString();
		if (plate == null || plate.equals("")) {
			return true;
		}
		return false;
	}

	/**
	 * Only the length is checked, not which characters were typed.
	 */
	public boolean isPlateValid() {
		String plate = plateNum.getText().toString();
		if (plate == null || MAX_PLATE_NUM_LEN != plate.length()) {
			return false;
		}
		return true;
	}
	
	public void setEditable (boolean editable) {
		if (!editable) {
			provinceSpinner.setClickable(false);
			citySpinner.setClickable(false);
			plateNum.setCursorVisible(false);
			
			// TYPE_NULL stops keyboard input; together with the hidden cursor and unclickable
			// spinners this makes the whole control read-only.
			plateNum.setInputType(InputType.TYPE_NULL);
		} else {
			provinceSpinner.setClickable(true);
			citySpinner.setClickable(true);
			plateNum.setCursorVisible(true);
			plateNum.setInputType(InputType.TYPE_CLASS_TEXT);
			// Re-applies the same upper-case and five-character filters that initView sets.
			plateNum.setFilters(new InputFilter[] {
					// 设置最大5个字符，并且自动转为大写
					new InputFilter.AllCaps(),
					new InputFilter.LengthFilter(MAX_PLATE_NUM_LEN), });
		}
		
	}

	public void setPlateBound(final List<String> provinces,
			final Map<String, String> cityBounds) {
		// With no province list the full list is restored, and the letter spinner keeps whatever
		// entries it already had.
		if (provinces == null || provinces.size() == 0) {
			provinceSpinner.setEntry(ALL_PROVINCES);
			return;
		}
		provinceSpinner.setEntry(provinces);
		// The listener re-reads the spinner's current text, so each new province pick rebuilds the
		// letter list from cityBounds.
		provinceSpinner
				.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {

					@Override
					public void onItemSelected(String item) {
						setAlphaByProvince(cityBounds,
								provinceSpinner.getText());
					}
				});
		// Selecting the first province already fires the listener set above; the explicit call
		// below applies the same letters again.
		provinceSpinner.setText(provinces.get(0));
		setAlphaByProvince(cityBounds, provinces.get(0));
	}

	/**
	 * A null map, a missing key or an empty string falls back to all 26 letters. Example: a
	 * province mapped to "AB" leaves only A and B, with A selected.
	 */
	private void setAlphaByProvince(Map<String, String> cityBounds,
			String province) {
		String alpha = null;
		if (cityBounds != null) {
			alpha = cityBounds.get(province);
		}
		if (alpha == null || alpha.equals("")) {
			alpha = ALL_CITIES;
		}
		citySpinner.setEntry(alpha);
		citySpinner.setText(alpha.substring(0, 1));
	}
}
