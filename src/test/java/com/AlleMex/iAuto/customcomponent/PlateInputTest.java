/*
 * Robolectric tests for two input widgets: CarPlateEdit, which joins a province, a letter and a
 * number into one plate text and can be limited to given provinces and letters, and MySpinner,
 * which snaps a text to one of its entry characters and reports selections to a listener.
 */
package com.AlleMex.iAuto.customcomponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlateInputTest {
	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void plateIsSplitJoinedAndCheckedByLength() {
		CarPlateEdit edit = new CarPlateEdit(mContext);
		// For 沪B1234x9, the number 1234x9 becomes 1234X9 and is cut to 1234X, and five number
		// characters pass the check.
		edit.setText("沪B1234x9");
		// The number part is upper-cased and cut to five characters.
		assertEquals("沪B1234X", edit.getText());
		assertTrue(edit.isPlateValid());
		// Only three number characters, so the length check fails.
		edit.setText("京A12");
		assertFalse(edit.isPlateValid());
		// A province and a letter with no number count as empty.
		edit.setText("京A");
		assertTrue(edit.isEmpty());
	}

	@Test
	public void boundsLimitProvincesAndLettersPerProvince() {
		CarPlateEdit edit = new CarPlateEdit(mContext);
		Map<String, String> bounds = new HashMap<String, String>();
		bounds.put("京", "AB");
		bounds.put("津", null);
		// The allowed provinces are 京 and 津, in that order; 京 takes only A or B, while 津's bound
		// is null.
		edit.setPlateBound(Arrays.asList("京", "津"), bounds);
		edit.setText("粤Z12345");
		// An unlisted province and letter fall back to the first allowed ones.
		assertEquals("京A12345", edit.getText());
		// C is outside 京's AB, so only the letter falls back to A and the number is kept.
		edit.setText("京C12345");
		assertEquals("京A12345", edit.getText());
		edit.setText("京B12345");
		assertEquals("京B12345", edit.getText());
		// A province without a bound allows every letter.
		edit.setText("津Z12345");
		assertEquals("津Z12345", edit.getText());
	}

	@Test
	public void spinnerMatchesEntriesAndKeepsHint() {
		MySpinner spinner = new MySpinner(mContext);
		final String[] picked = new String[1];
		// The entries are the single characters X, Y and Z.
		spinner.setEntry("XYZ");
		spinner.setText("Y");
		spinner.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(String item) {
				picked[0] = item;
			}
		});
		// Without a hint the listener fires at once for the current item.
		assertEquals("Y", picked[0]);
		// Q is not an entry, so the text falls back to the first entry, X.
		spinner.setText("Q");
		assertEquals("X", spinner.getText());

		// With a hint set, an unknown text clears the spinner instead, unless setText is also
		// passed true, which falls back to X as before.
		spinner.setHint("请选择");
		spinner.setText("Q");
		assertEquals("", spinner.getText());
		spinner.setText("Q", true);
		assertEquals("X", spinner.getText());
		// The listener still fires on a matching text after the hint is set.
		spinner.setText("Z");
		assertEquals("Z", picked[0]);
	}
}
