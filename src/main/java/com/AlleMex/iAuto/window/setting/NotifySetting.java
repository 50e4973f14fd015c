/*
 * Shows a toggle list for the notification kinds stored in iAutoSetup. Each NotifyItem reads the
 * setup when it is built to pick its title and checkbox icon, so refreshList rebuilds the whole
 * list after every toggle to show the new state. A click loads the setup, flips the flag that
 * matches the item's id, saves it and refreshes. The list holds only the drive-restriction and
 * traffic-info rows, so here the master flag only changes how their icons are drawn.
 */
package com.AlleMex.iAuto.window.setting;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.AlleMex.iAuto.R;
import com.AlleMex.iAuto.adapter.CommonListAdapter;
import com.AlleMex.iAuto.base.BaseActivity;
import com.AlleMex.iAuto.bean.iAutoSetup;

import java.util.ArrayList;
import java.util.List;

public class NotifySetting extends BaseActivity {

	ListView notifies;
	
	@Override
	protected void setLayout() {
		setContentView(R.layout.setting_notify);
	}
    
    @Override
    protected void findViews() {
    	notifies = (ListView)findViewById(R.id.notify_list);
    	
    	TextView notify_title = (TextView) findViewById(R.id.notify_setting_title);
    	notify_title.setText("提醒推送");
    	
    	refreshList();
    	
    	notifies.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int postion,
					long id) {
				// The setup is loaded fresh on each click so the toggle works on stored values; an
				// id that matches no branch still saves the setup unchanged.
				NotifyItem item = (NotifyItem) adapter.getItemAtPosition(postion);
				iAutoSetup setup = iAutoSetup.load();
				if (item.getId() == NotifyItem.NOTIFY_ALL) {
					setup.setNotifyEnable(!setup.isNotifyEnable());
				} else if (NotifyItem.NOTIFY_DRIVE_RESTRICT == item.getId()) {
					setup.setDrvRestrictEnable(!setup.isDrvRestrictEnable());
				} else if (NotifyItem.NOTIFY_TRAFFIC_INFO == item.getId()) {
					setup.setTrafficInfoEnable(!setup.isTrafficInfoEnable());
				}
				setup.save();
				refreshList();
			}
    	});
    }
    
    private void refreshList() {
    	// Builds a new list and adapter on every call, always in the order drive restriction, then
    	// traffic info.
    	List<NotifyItem> notifyList = new ArrayList<NotifyItem>();
    	notifyList.add(new NotifyItem(NotifyItem.NOTIFY_DRIVE_RESTRICT));
    	notifyList.add(new NotifyItem(NotifyItem.NOTIFY_TRAFFIC_INFO));
    	
    	notifies.setAdapter(new CommonListAdapter(this, notifyList));
    }
    
    private class NotifyItem extends CommonListAdapter.CommonListItem {
    	
    	/**
    	 * These ids are matched both in the constructor, to choose title and icon, and in the
    	 * click handler, to choose which flag to flip.
    	 */
    	public static final int NOTIFY_ALL = 0;
    	public static final int NOTIFY_DRIVE_RESTRICT = 1;
    	public static final int NOTIFY_TRAFFIC_INFO = 2;
    	
    	private int itemId;
    	private int rightIconId;
    	private String itemTitle;
    	
    	public int getId() {
			return itemId;
		}
    	
    	public NotifyItem(int itemId) {
    		this.itemId = itemId;
    		
    		// Each item loads the setup itself, so one refresh loads it once per row.
    		iAutoSetup setup = iAutoSetup.load();
    		boolean isNotifyEnable = setup.isNotifyEnable();
    		boolean isDrvRestrictEnable = setup.isDrvRestrictEnable();
    		boolean isTrafficInfoEnable = setup.isTrafficInfoEnable();
    		
    		// An id outside the three constants leaves the title null and the icon id 0.
    		if (itemId == NOTIFY_ALL) {
    			itemTitle = "全部推送";
    			if (isNotifyEnable) rightIconId = R.drawable.choice_on;
    			else rightIconId = R.drawable.choice_off;
    		} else if (NOTIFY_DRIVE_RESTRICT == itemId) {
    			itemTitle = "限行提醒";
    			rightIconId = getCheckBoxIcon(isNotifyEnable, isDrvRestrictEnable);
    		} else if (NOTIFY_TRAFFIC_INFO == itemId) {
    			itemTitle = "交通管制信息";
    			rightIconId = getCheckBoxIcon(isNotifyEnable, isTrafficInfoEnable);
    		}
    	}
    	
    	/**
    	 * Maps the master and per-item flags to one of four icons; for example master off with
    	 * item on gives choice_on_disabled, which shows the item's own choice in disabled form.
    	 * The four branches cover every pair, so 0 is never returned.
    	 */
    	private int getCheckBoxIcon(boolean isAllEnable, boolean isPartEnable) {
    		int enableIcon = 0;
    		
    		if (isAllEnable && isPartEnable) enableIcon = R.drawable.choice_on;
			else if (isAllEnable && !isPartEnable) enableIcon = R.drawable.choice_off;
			else if (!isAllEnable && isPartEnable) enableIcon = R.drawable.choice_on_disabled;
			else if (!isAllEnable && !isPartEnable) enableIcon = R.drawable.choice_off_disabled;
			
    		return enableIcon;
    	}
    	
		@Override
		public String getListContent() {
			// Rows show only a title and icon on white; content and extra text are null.
			return null;
		}

		@Override
		public int getListColor() {
			return Color.WHITE;
		}

		@Override
		public int getRightIconDrawable() {
			return rightIconId;
		}

		@Override
		public String getListTitle() {
			return itemTitle;
		}

		@Override
		public String getListTitleExtra() {
			return null;
		}
    }
}
