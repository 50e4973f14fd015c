/*
 * Shows a three-page tutorial in a ViewFlipper, paged by fling gestures or by each page's Next
 * image. curPage mirrors the flipper's visible child and bounds paging. Moving past the last page
 * finishes the activity, opens VerifyActivity and saves the first-run flag as false.
 */
package com.AlleMex.iAuto.window;

import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.AlleMex.iAuto.R;
import com.AlleMex.iAuto.base.BaseActivity;
import com.AlleMex.iAuto.bean.iAutoSetup;
import com.AlleMex.iAuto.util.FlipListener;

/**
 * Tutorial Activity
 * 
 */
public class TutorialWindow extends BaseActivity {
	/**
	 * Pages are numbered 1 to 3, and each number picks the drawable named tutorial_ plus that
	 * number.
	 */
	private static final int PAGE_START = 1;
	private static final int PAGE_END = 3;

	ViewFlipper viewFlipper;

	ImageView tutorialImg;
	ImageView nextBtn;

	// 手势动作探测器
	private GestureDetector mGestureDetector;
	// 设置当前页为第一页
	private int curPage = PAGE_START;

	@Override
	protected void setLayout() {
		setContentView(R.layout.tutorial);
	}

	@Override
	protected void findViews() {

		viewFlipper = (ViewFlipper) findViewById(R.id.tutorial_flipper);
		// 把布图全部布局进去
		viewFlipper.addView(generateViews(PAGE_START));
		viewFlipper.addView(generateViews(PAGE_START + 1));
		// Children are added in page order, so showNext and showPrevious step through the pages in
		// order.
		viewFlipper.addView(generateViews(PAGE_END));

		// 使View对应手指的滑动归动
		FlipListener.onFlingListener listener = new FlipListener.onFlingListener() {
			// flingLeft goes back a page and flingRight goes forward.
			@Override
			public void flingLeft() {
				prePage();
			}

			@Override
			public void flingRight() {
				nextPage();
			}
		};

		// One detector is shared by all pages through each page's touch listener.
		mGestureDetector = new GestureDetector(new FlipListener(listener));
	}

	// 生成每页画面的view，具体画面在drawable中
	private View generateViews(int pageNum) {
		View newView = LayoutInflater.from(this).inflate(R.layout.tutorial_img,
				null);
		// Looks up the drawable by name at run time. getIdentifier returns 0 when no such drawable
		// exists.
		int id = this.getResources().getIdentifier("tutorial_" + pageNum,
				"drawable", this.getPackageName());
		ImageView img = (ImageView) (newView.findViewById(R.id.tutorial_img));
		img.setImageResource(id);

		// 设置Next按钮的动作，翻到下一页
		ImageView next = (ImageView) (newView.findViewById(R.id.tutorial_next));
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextPage();
			}
		});

		// 设置画面对应的手势动作 ...
		newView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns the detector's result, which tells the view whether the touch was
				// consumed.
				return mGestureDetector.onTouchEvent(event);
			}
		});

		return newView;
	}

	/**
	 * 向前翻页动画
	 */
	private void prePage() {
		// Blocks paging back from the first page, so curPage stays within 1 to 3.
		if (PAGE_START != curPage) {
			// 设置View Flipper的翻页动画
			viewFlipper.setInAnimation(this, R.anim.view_transition_in_right);
			viewFlipper.setOutAnimation(this, R.anim.view_transition_out_right);
			viewFlipper.showPrevious();
			--curPage;
		}
	}

	/**
	 * 向后翻页动画
	 */
	private void nextPage() {
		// On the last page, Next or a forward fling leaves the tutorial instead of flipping.
		if (PAGE_END == curPage) {
			// 不允许向后翻页，直接进入下一个Activity并结束当前Activity
			this.finish();
			jumpToActivity(VerifyActivity.class);
			// 当应用程序从第一次运行变为非第一次运行时，IsFirstRun(第一次运行)标志变成false
			iAutoSetup setup = iAutoSetup.load();
			// Saves first-run as false through iAutoSetup after the tutorial has been passed.
			setup.setFirstRun(false);
			setup.save();
		} else {
			viewFlipper.setInAnimation(this, R.anim.view_transition_in_left);
			viewFlipper.setOutAnimation(this, R.anim.view_transition_out_left);
			viewFlipper.showNext();
			// Incremented only after showNext, so it keeps matching the visible page.
			++curPage;
		}
	}
}
