/*
 * List adapter in which each row shows an optional group caption above a table of brand names,
 * placed a fixed number per table row. getView rebuilds the table on every call, inflating one
 * table row per chunk of brands and wiring each name so that a click passes its text to the
 * listener given at construction. setRowSize caps the per-row count at three, and the row layout
 * must have at least three child cells.
 */
package com.AlleMex.iAuto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.AlleMex.iAuto.R;

import java.util.List;

public class CarBrandAdapter extends BaseAdapter {
	
	private int ROW_MAX_DISPLAY_NUM=3;
	
	private int row_display_num=ROW_MAX_DISPLAY_NUM;
	
	static class ViewHolder {
		TextView arrayDesc;
		TableLayout brandTable;
	}
	
	private List<BrandArray> brandArrays;
	
	private LayoutInflater layoutInflater;
	
	OnModelClickListener listener;
	
	private int desc_bg=0;

    public CarBrandAdapter(Context context, List<BrandArray> list,OnModelClickListener onModelClickListener) {
            this.layoutInflater = LayoutInflater.from(context);
            this.brandArrays=list;
            this.listener=onModelClickListener;
    }
    
	public void setCatalogBG(int background){
    	desc_bg=background;
    }
	
	/**
	 * Values above three are clamped to three, and any other value is stored unchanged; the next
	 * getView builds rows from it.
	 */
	public void setRowSize(int rowSize){
		if(ROW_MAX_DISPLAY_NUM<rowSize){
			row_display_num=ROW_MAX_DISPLAY_NUM;
		}
		else{
			row_display_num=rowSize;
		}
	}
    

	@Override
	public int getCount() {
		return brandArrays.size();
	}

	@Override
	public BrandArray getItem(int arg0) {
		return brandArrays.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		final BrandArray brandArray=getItem(position);
		
		if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.car_brand_item, null);
				holder = new ViewHolder();
				holder.arrayDesc = (TextView) convertView.findViewById(R.id.brand_array_desc);
				
				holder.brandTable = (TableLayout) convertView.findViewById(R.id.brand_table);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A recycled row may hold another group's brands.
			holder.brandTable.removeAllViews();
			TableRow rowView=null;
			
			for(int iCnt=0;iCnt<brandArray.brands.size();iCnt++){
				//每n个车型新的一行
				if(iCnt%row_display_num==0){
					rowView = (TableRow) layoutInflater.inflate(R.layout.car_brand_row, null);
					
					//隐藏空的文本框
					for(int viewCnt=row_display_num;viewCnt<ROW_MAX_DISPLAY_NUM;viewCnt++){
						// With two per row only cell index 2 is hidden; with three per row none
						// are hidden.
						rowView.getChildAt(viewCnt).setVisibility(View.GONE);
					}
					
					holder.brandTable.addView(rowView);
				}
				
				// rowView is set before this line on the first pass, because 0 % n is 0.
				final TextView brand=(TextView) rowView.getChildAt(iCnt % row_display_num);
				
				brand.setText(brandArray.brands.get(iCnt));
				
				brand.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// Reads the cell text at click time, so the listener receives exactly the
						// name that is shown.
						listener.onClick(brand.getText().toString());
					}
					
				});
			}
		
			if(brandArray.arrayDesc==null||brandArray.arrayDesc.equals("")){
				holder.arrayDesc.setVisibility(View.GONE);
			}
			else{
				holder.arrayDesc.setVisibility(View.VISIBLE);
				holder.arrayDesc.setText(brandArray.arrayDesc);
				// A zero background leaves the caption's current background unchanged.
				if(desc_bg!=0){
					holder.arrayDesc.setBackgroundResource(desc_bg);
				}
			}
		return convertView;
	}
	
	public interface OnModelClickListener {
		void onClick(String brand);
    }
	
	
	public static class BrandArray{
		public String arrayDesc;
		public List<String> brands;
		public BrandArray(String arrayDesc, List<String> brands) {
			this.arrayDesc = arrayDesc;
			this.brands = brands;
		}
	}
}
