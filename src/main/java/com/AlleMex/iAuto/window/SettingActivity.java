/*
 * Shows a settings menu as a list of SettingItem rows and sends each tap to the screen for that
 * row, keyed by the item's id rather than its position. refreshList builds every row afresh each
 * time it runs. The startup-sound row reads the saved iAutoSetup when it is built, so toggling it
 * means saving the setup first and then rebuilding the list to show the new on or off icon.
 * SplashWindow reads the same flag to decide whether its launch clip is heard.
 */
package com.AlleMex.iAuto.window;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.AlleMex.iAuto.R;
import com.AlleMex.iAuto.adapter.CommonListAdapter;
import com.AlleMex.iAuto.base.BaseActivity;
import com.AlleMex.iAuto.bean.iAutoSetup;
import com.AlleMex.iAuto.window.setting.ChangeBackground;
import com.AlleMex.iAuto.window.setting.Feedback;
import com.AlleMex.iAuto.window.setting.MyCar;
import com.AlleMex.iAuto.window.setting.NotifySetting;
import com.AlleMex.iAuto.window.setting.OnlineUpdate;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BaseActivity {
	/**
	 * Set in findViews; refreshList puts a new adapter on it each time it runs.
	 */
	ListView settingList;
	
	@Override
	protected void setLayout() {
		setContentView(R.layout.message_list);
	}

	@Override
	protected void findViews() {
		settingList = (ListView) this.findViewById(R.id.msg_list);
		TextView title = (TextView) this.findViewById(R.id.window_title);
		title.setText("设置");
		title.setVisibility(View.VISIBLE);
		refreshList();
		settingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int postion, long arg3) {
				// The cast relies on the adapter handing back the SettingItem objects that
				// refreshList put in it. Dispatch goes by id, so reordering the rows does not
				// change where a tap leads.
				SettingItem item = (SettingItem)adapter.getItemAtPosition(postion);
				if (item.getId() == SettingItem.SETTING_MY_CAR) {
					jumpToActivity(MyCar.class);
				} else if (SettingItem.SETTING_MY_NOTIFY == item.getId()) {
					jumpToActivity(NotifySetting.class);
				} else if (SettingItem.SETTING_CHANGE_BACKGROUND == item.getId()) {
					jumpToActivity(ChangeBackground.class);
				} else if (SettingItem.SETTING_ONLINE_UPDATE == item.getId()) {
					jumpToActivity(OnlineUpdate.class);
				} else if (SettingItem.SETTING_FEEDBACK == item.getId()) {
					jumpToActivity(Feedback.class);
				} else if (SettingItem.SETTING_ABOUT == item.getId()) {
				} else if (SettingItem.SETTING_SOUND == item.getId()) {
					// Saved before refreshList because each new SettingItem reloads the setup to
					// pick its toggle icon. Without the save, the rebuilt row would show the old
					// state. For example, with the flag true a tap flips it to false, saves it,
					// and the row is rebuilt with choice_off.
					iAutoSetup setup = iAutoSetup.load();
					setup.setStartupSoundEnable(!setup.isStartupSoundEnable());
					setup.save();
					refreshList();
				}
			}
		});
	}
	
	/**
	 * Builds six new rows and a new adapter on each call. The order here is the on-screen order
	 * and need not follow the id numbers: the sound row, id 6, is fourth.
	 */
	private void refreshList() {
		List<SettingItem> settings = new ArrayList<SettingItem>();
		settings.add(new SettingItem(SettingItem.SETTING_MY_CAR));
		settings.add(new SettingItem(SettingItem.SETTING_MY_NOTIFY));
		settings.add(new SettingItem(SettingItem.SETTING_CHANGE_BACKGROUND));
		settings.add(new SettingItem(SettingItem.SETTING_SOUND));
		settings.add(new SettingItem(SettingItem.SETTING_ONLINE_UPDATE));
		settings.add(new SettingItem(SettingItem.SETTING_FEEDBACK));
		settingList.setAdapter(new CommonListAdapter(this, settings));
	}
	
	/**
	 * One menu row. Everything it shows is fixed in the constructor from its id and read back
	 * through the adapter getters.
	 */
	private class SettingItem extends CommonListAdapter.CommonListItem {
		private int itemId;
		private String itemTitle;
		private int iconId;
		/**
		 * Right-side icon: go_next_icon for rows that open a screen, and choice_on or choice_off
		 * for the sound toggle.
		 */
		private int rightIconId;
		
		/**
		 * Ids compared in both the constructor and the click listener, so they must stay distinct.
		 */
		public final static int SETTING_MY_CAR = 0;
		public final static int SETTING_MY_NOTIFY = 1;
		public final static int SETTING_CHANGE_BACKGROUND = 2;
		public final static int SETTING_ONLINE_UPDATE = 3;
		public final static int SETTING_FEEDBACK = 4;
		public final static int SETTING_ABOUT = 5;
		public final static int SETTING_SOUND = 6;
		
		/**
		 * An id not matched below keeps iconId 0, the go_next right icon and a null title. The
		 * sound row reads iAutoSetup only here, so its icon shows the flag as it was saved when
		 * the row was built.
		 */
		public SettingItem(int id) {
			itemId = id;
			iconId = 0;
			rightIconId = R.drawable.go_next_icon;
			if (id == SETTING_MY_CAR) {
				itemTitle = "我的车辆";
				iconId = R.drawable.setting_mycar;
			} else if (SETTING_MY_NOTIFY == id) {
				itemTitle = "提醒设置";
				iconId = R.drawable.setting_drvrestrict;
			} else if (SETTING_CHANGE_BACKGROUND == id) {
				itemTitle = "选择壁纸";
				iconId = R.drawable.setting_changebg;
			} else if (SETTING_ONLINE_UPDATE == id) {
				itemTitle = "在线升级";
				iconId = R.drawable.setting_update;
			} else if (SETTING_FEEDBACK == id) {
				itemTitle = "意见反馈";
				iconId = R.drawable.setting_feedback;
			} else if (SETTING_ABOUT == id) {
				itemTitle = "关于";
			} else if (SETTING_SOUND == id) {
				itemTitle = "启动音效";
				iconId = R.drawable.setting_sound;
				if (iAutoSetup.load().isStartupSoundEnable()) {
					rightIconId = R.drawable.choice_on;
				} else {
					rightIconId = R.drawable.choice_off;
				}
			}
		}
		
		public int getId() {
			return itemId;
		}

		@Override
		public int getIconDrawable() {
			return iconId;
		}

		@Override
		public int getListColor() {
			return Color.WHITE;
		}

		@Override
		public String getListContent() {
			return null;
		}

		@Override
		public String getListTitle() {
			return itemTitle;
		}

		@Override
		public String getListTitleExtra() {
			return null;
		}

		@Override
		public int getRightIconDrawable() {
			return rightIconId;
		}
		
	}
}
