/*
 * Turns a TextView into a tap-to-choose spinner: a click opens a single-choice dialog over
 * spinnerData and the picked entry becomes the shown text. selectedItem holds the index of the
 * shown entry and is shared by the dialog, setText and setOnItemSelectedListener. setText accepts
 * only values found in the entry list, falling back to the first entry unless a hint is set. The
 * item-selected listener is called on each successful selection, including programmatic ones and
 * at registration.
 */
package com.AlleMex.iAuto.customcomponent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.AlleMex.iAuto.R;

import java.util.List;

public class MySpinner extends TextView {
	/**
	 * Choice list for the dialog; while it is null or empty, clicks and setText do nothing.
	 */
	CharSequence[] spinnerData;

	OnItemSelectedListener listener;
	/**
	 * Index into spinnerData of the shown entry; it pre-checks the matching row when the dialog
	 * opens.
	 */
	int selectedItem = 0;
	PreCheckListener preCheckListener;
	String prompt;
	/**
	 * Kept apart from TextView's own hint so setText can tell whether leaving the text unmatched
	 * is allowed.
	 */
	String hint;

	public interface OnItemSelectedListener {
		void onItemSelected(String item);
	}

	/**
	 * Lets the owner veto opening the dialog: preCheck returning false cancels the click.
	 */
	public interface PreCheckListener {
		boolean preCheck();
	}

	public MySpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public MySpinner(Context context) {
		this(context, null);
	}

	public MySpinner(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.spinnerStyle);
	}

	private void initView() {
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (preCheckListener != null && !preCheckListener.preCheck()) {
					return;
				}
				if (spinnerData == null || spinnerData.length == 0) {
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getContext());
				builder.setSingleChoiceItems(spinnerData, selectedItem,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// spinnerData holds CharSequence values, so this calls TextView's
								// setText directly and skips the list lookup in this class's
								// setText(String).
								selectedItem = which;
								setText(spinnerData[which]);
								if (listener != null) {
									listener.onItemSelected(spinnerData[which]
											.toString());
								}
								dialog.dismiss();
							}
						});
				builder.setTitle(prompt);
				builder.create().show();
			}
		});

		setGravity(Gravity.CENTER);
		setBackgroundResource(R.drawable.edit_text_bg);

		setTextColor(Color.BLACK);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
				R.dimen.common_text_size));
	}

	public void setPreCheckListener(PreCheckListener listener) {
		this.preCheckListener = listener;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.listener = listener;
		// Without a hint, the new listener is called at once with the current entry so the caller
		// starts in sync; this expects entries to be set already.
		if ((hint == null || hint.equals("")) && listener != null) {
			listener.onItemSelected(spinnerData[selectedItem].toString());
		}
	}

	/**
	 * Splits the string one character per entry, so "ABC" gives entries A, B and C; a null string
	 * clears the entries.
	 */
	public void setEntry(String str) {
		if (str != null) {
			String[] data = new String[str.length()];
			for (int iCnt = 0; iCnt < str.length(); iCnt++) {
				data[iCnt] = str.substring(iCnt, iCnt + 1);
			}
			setEntry(data);
		} else {
			spinnerData = null;
		}
	}

	public void setEntry(List<String> data) {
		setEntry(data.toArray(new String[0]));
	}

	public void setEntry(String[] data) {
		if (data != null) {
			spinnerData = new CharSequence[data.length];
			for (int iCnt = 0; iCnt < data.length; iCnt++) {
				spinnerData[iCnt] = data[iCnt];
			}

			// Re-applies the current text to the new list: a value still present stays selected,
			// otherwise the first entry is chosen unless a hint is set.
			String text = super.getText().toString();
			setText(text, false);
		} else {
			spinnerData = null;
		}
	}

	@Override
	public String getText() {
		return super.getText().toString();
	}

	public void setText(String text) {
		setText(text, false);
	}

	/**
	 * Selects the first entry equal to text and notifies the listener. With no match, a set hint
	 * leaves the text as it is unless isSetFirst is true; otherwise the first entry is selected.
	 * Example: entries A and B, text "C", no hint shows A with selectedItem 0.
	 */
	public void setText(String text, boolean isSetFirst) {
		if (spinnerData == null || spinnerData.length == 0) {
			return;
		}

		for (int iCnt = 0; iCnt < spinnerData.length; iCnt++) {
			if (spinnerData[iCnt].equals(text)) {
				super.setText(spinnerData[iCnt]);
				selectedItem = iCnt;
				if (listener != null) {
					listener.onItemSelected(spinnerData[selectedItem]
							.toString());
				}
				return;
			}
		}
		if (!isSetFirst && (hint != null && !hint.equals(""))) {
			return;
		}

		super.setText(spinnerData[0]);
		selectedItem = 0;
		if (listener != null) {
			listener.onItemSelected(spinnerData[selectedItem].toString());
		}
	}

	/**
	 * Shows any text without checking the list, changing selectedItem or calling the listener.
	 */
	public void setTextForce(String text) {
		super.setText(text);
	}

	public void setPrompt(int id) {
		setPrompt(getResources().getString(id));
	}

	public void setPrompt(String text) {
		this.prompt = text;
	}

	/**
	 * Clears the shown text and resets the index so the hint stays visible until a value is
	 * chosen.
	 */
	public void setHint(String hint) {
		super.setHint(hint);
		this.hint = hint;
		selectedItem = 0;
		super.setText("");
	}
}
