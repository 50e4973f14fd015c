/*
 * Shows a dialog-sized, two-step car picker: first a brand list, then that brand's models grouped
 * by factory. Brands and models are read from CarmodelProvider each time a list is built.
 * mCurSelectType records which step is shown. Back moves from the model step to the brand step and
 * from the brand step closes the screen. Picking a model returns it as
 * CARMODEL_CHOOSER_SELECTED_MODEL with RESULT_OK.
 */
package com.AlleMex.iAuto.window;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.AlleMex.iAuto.R;
import com.AlleMex.iAuto.adapter.CarBrandAdapter;
import com.AlleMex.iAuto.base.BaseActivity;
import com.AlleMex.iAuto.db.CarmodelProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 用来选择车型的界面
 */
public class CarmodelActivity extends BaseActivity {
	private static final int CAR_BRAND_SELETE = 0;
	private static final int CAR_MODEL_SELETE = 1;
	
	TextView mTip;
	ListView modelList;
	int mCurSelectType = CAR_BRAND_SELETE;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();

		// Sizes the window to a fraction of the display; for example, a 1080x1920 display gives a
		// 972x1632 window.
		lp.width = (int) (display.getWidth() * 0.9);
		lp.height = (int) (display.getHeight() * 0.85);
		
		getWindow().setAttributes(lp);
		isDialog = true;
	}

	@Override
	protected void setLayout() {
		setContentView(R.layout.carmodel);
	}

	@Override
	protected void initParams() {
		mCurSelectType = CAR_BRAND_SELETE;
	}

	@Override
	protected void findViews() {
		mTip = (TextView)findViewById(R.id.model_select_tip);
		modelList = (ListView)findViewById(R.id.car_model_list);
		mTip.setText("请选择您的爱车品牌");
		modelList.setAdapter(makeBrandAdapter());
	}
	
	@Override
	public void onBackPressed() {
		// Back from the brand list closes the screen with no result set; from the model list it
		// rebuilds the brand list instead.
		if(mCurSelectType == CAR_BRAND_SELETE){
			finish();
		} 
		else{
			mCurSelectType = CAR_BRAND_SELETE;
			mTip.setText("请选择您的爱车品牌");
			modelList.setAdapter(makeBrandAdapter());
		}
	}

	/**
	 * Builds two sections: common brands with no heading, then all brands under a "more brands"
	 * heading. A brand in both queries can therefore appear twice.
	 */
	private CarBrandAdapter makeBrandAdapter(){
		List<String> commonBrandList = new CarmodelProvider(this).queryBrands(true);
		List<String> allBrandList = new CarmodelProvider(this).queryBrands(false);
		List<CarBrandAdapter.BrandArray> brandInfoList = new ArrayList<CarBrandAdapter.BrandArray>();
				
		brandInfoList.add(new CarBrandAdapter.BrandArray(null, commonBrandList));
		brandInfoList.add(new CarBrandAdapter.BrandArray("更多品牌", allBrandList));
		
		CarBrandAdapter adapter = new CarBrandAdapter(this, brandInfoList, 
				new CarBrandAdapter.OnModelClickListener() {
					@Override
					public void onClick(String brand) {
						onBrandSelected(brand);
					}
					
				});
		
		return adapter;
	}
	
	/**
	 * Builds one section per factory of the chosen brand, each holding that factory's models. The
	 * provider is queried once for factories and once per factory for models.
	 */
	private void onBrandSelected(String brand){
		mCurSelectType = CAR_MODEL_SELETE;
		mTip.setText("请选择车型，点击返回按钮返回品牌选择");
		
		List<String> factoryList = new CarmodelProvider(this).queryFactorys(brand);
		List<CarBrandAdapter.BrandArray> brandInfoList = new ArrayList<CarBrandAdapter.BrandArray>();
		for(int iCnt=0; iCnt<factoryList.size(); ++iCnt){
			String factory = factoryList.get(iCnt);

			List<String> models = new CarmodelProvider(this).queryModels(brand, factory);
			brandInfoList.add(new CarBrandAdapter.BrandArray(factory, models));
		}
		
		CarBrandAdapter adapter = new CarBrandAdapter(this, brandInfoList,
				new CarBrandAdapter.OnModelClickListener() {
					@Override
					public void onClick(String carmodel) {
						onModelSelected(carmodel);
					}
				}
		);
		// Model sections use one entry per row and a blue heading background, unlike the brand
		// list's defaults.
		adapter.setRowSize(1);
		adapter.setCatalogBG(R.drawable.intel_blue);
		
		modelList.setAdapter(adapter);
	}
	
	private void onModelSelected(String carmodel){
		Intent intent = new Intent();
		intent.putExtra(CARMODEL_CHOOSER_SELECTED_MODEL, carmodel);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

}
