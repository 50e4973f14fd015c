/*
 * Shows every resource id in drawable_array as an image in a horizontal gallery, starting at the
 * background stored in iAutoSetup. A tap stores the tapped id in iAutoSetup, saves it and calls
 * setCurWindowBg so that this window repaints at once. The back button only finishes the activity.
 */
package com.AlleMex.iAuto.window.setting;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;

import com.AlleMex.iAuto.R;
import com.AlleMex.iAuto.base.BaseActivity;
import com.AlleMex.iAuto.bean.iAutoSetup;

/**
 * Wallpaper chooser: a gallery of the backgrounds; a tap saves the pick and shows it at once.
 */
public class ChangeBackground extends BaseActivity {

	private Gallery mBgGallery;
	private Button mBackBtn;

	@Override
	protected void setLayout() {
		setContentView(R.layout.setting_changebg);
	}

	@Override
	protected void findViews() {
		mBgGallery = (Gallery) findViewById(R.id.setting_bg_gallery);
		mBackBtn = (Button) findViewById(R.id.setting_back_btn);

		mBgGallery.setAdapter(new BgAdapter());
		// 定位到当前壁纸
		int cur = iAutoSetup.load().getCurBackground();
		// The loop has no break: if drawable_array lists the current id twice, the last match
		// wins, and if the id is not listed, the gallery keeps its default selection.
		for (int i = 0; i < drawable_array.length; i++) {
			if (drawable_array[i] == cur) {
				mBgGallery.setSelection(i);
			}
		}
		mBgGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The setup is loaded again on each tap, and it is saved before setCurWindowBg
				// runs, so the pick is already stored when the window is repainted.
				iAutoSetup setup = iAutoSetup.load();
				setup.setCurBackground(drawable_array[position]);
				setup.save();
				setCurWindowBg();
			}
		});

		mBackBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Items are the drawable resource ids themselves, and the item ids are just their positions.
	 */
	private class BgAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return drawable_array.length;
		}

		@Override
		public Object getItem(int position) {
			return drawable_array[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views are reused as ImageViews; new ones get a size of 120 by 200 dp, for
			// example 240 by 400 px at density 2.
			ImageView image = (ImageView) convertView;
			if (image == null) {
				float density = getResources().getDisplayMetrics().density;
				image = new ImageView(ChangeBackground.this);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setLayoutParams(new Gallery.LayoutParams((int) (120 * density), (int) (200 * density)));
			}
			// Set on reused views too, because a recycled view would otherwise still show the
			// image of its previous position.
			image.setImageResource(drawable_array[position]);
			return image;
		}
	}
}
