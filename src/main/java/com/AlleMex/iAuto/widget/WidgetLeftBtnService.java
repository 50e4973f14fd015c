/*
 * Records the time of a tap on the widget's left button in the saved setup, saves it, and then
 * redraws the widget from the updated setup.
 */
package com.AlleMex.iAuto.widget;

import android.app.IntentService;
import android.content.Intent;

import com.AlleMex.iAuto.bean.iAutoSetup;
import com.AlleMex.iAuto.util.iAutoUtil;

public class WidgetLeftBtnService extends IntentService {

	public WidgetLeftBtnService() {
		super("com.allemex.iauto.service.widgetleftbtnservice");
	}

	@Override
	protected void onHandleIntent(Intent intent) {    
		iAutoSetup setup = iAutoSetup.load();
		setup.setDrvRestrictClickTime(System.currentTimeMillis());
		setup.save();
        iAutoUtil.updateWidget(this);
	}


}
