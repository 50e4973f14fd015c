/*
 * List adapter that renders any items extending CommonListItem, which supply a title, an optional
 * extra title, a text colour and two icon resource ids. Each row shows the title and the extra
 * text in the item's colour. The extra text is hidden when it is null or empty, and either icon is
 * hidden when its resource id is zero. By default an item has no left icon and shows go_next_icon
 * on the right.
 */
package com.AlleMex.iAuto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.AlleMex.iAuto.R;

import java.util.List;

public class CommonListAdapter extends BaseAdapter{

	public static abstract class CommonListItem{
		abstract public String getListTitle();
		abstract public String getListTitleExtra();
		abstract public String getListContent();
		abstract public int getListColor();
		/**
		 * Zero means no left icon; override to return a drawable resource id.
		 */
		public int getIconDrawable(){
			return 0;
		}
		/**
		 * Override to return 0 and the right icon is hidden.
		 */
		public int getRightIconDrawable(){
			return R.drawable.go_next_icon;
		}
	}
	static class ViewHolder {
		ImageView icon;
		ImageView rightIcon;
		TextView info;
		TextView info_extra;
	}

	private List<? extends CommonListItem> items;
	private LayoutInflater layoutInflater;

	
    /**
     * A null list gives an adapter with zero rows.
     */
    public CommonListAdapter(Context context, List<? extends CommonListItem> items) {
    	this.layoutInflater = LayoutInflater.from(context);
    	this.items=items;
    }
    

	@Override
	public int getCount() {
		return items!=null?items.size():0;
	}

	@Override
	public CommonListItem getItem(int arg) {
		return items!=null?items.get(arg):null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.common_list_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.common_list_icon);
			holder.rightIcon = (ImageView) convertView.findViewById(R.id.common_list_right_icon);
			holder.info = (TextView) convertView.findViewById(R.id.common_list_info);
			holder.info_extra = (TextView) convertView.findViewById(R.id.common_list_info_extra);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		CommonListItem item=getItem(position);
		// The item is null only when the list is null, and getCount reports zero rows in that
		// case.
		if(item!=null){
			holder.info.setText(item.getListTitle());
			if(item.getListTitleExtra()==null||item.getListTitleExtra().equals("")){
				holder.info_extra.setVisibility(View.GONE);
			}
			else{
				holder.info_extra.setText(item.getListTitleExtra());
				holder.info_extra.setVisibility(View.VISIBLE);
			}
			// The value is passed to setTextColor, so it must be a colour value and not a colour
			// resource id.
			holder.info.setTextColor(item.getListColor());
			holder.info_extra.setTextColor(item.getListColor());
			// Every icon branch sets visibility explicitly so that a recycled row does not keep
			// the previous item's icons.
			if(item.getIconDrawable()!=0){
				holder.icon.setVisibility(View.VISIBLE);
				holder.icon.setImageResource(item.getIconDrawable());
			}
			else{
				holder.icon.setVisibility(View.GONE);
			}
			if(item.getRightIconDrawable()!=0){
				holder.rightIcon.setVisibility(View.VISIBLE);
				holder.rightIcon.setImageResource(item.getRightIconDrawable());
			}
			else{
				holder.rightIcon.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}
	
  
}
