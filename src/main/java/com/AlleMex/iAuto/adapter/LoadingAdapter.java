/*
 * Single-row adapter that shows a loading placeholder with optional text and a progress bar. The
 * one- and two-argument constructors default to no text and a visible bar. The three-argument
 * constructor also lets the bar be hidden.
 */
package com.AlleMex.iAuto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.AlleMex.iAuto.R;

public class LoadingAdapter extends BaseAdapter{
    
	private boolean bLoading;
	private String loadingInfo;
	private LayoutInflater layoutInflater;

    public LoadingAdapter(Context context) {
    	this(context,null);
    }
    
    public LoadingAdapter(Context context, String loadingInfo) {
    	this(context,loadingInfo,true);
    }
    
    public LoadingAdapter(Context context, String loadingInfo, boolean bLoading) {
    	this.layoutInflater = LayoutInflater.from(context);
	this.loadingInfo=loadingInfo;
	this.bLoading=bLoading;
    }

    public int getCount() {
        return 1;
    }

    /**
     * No data item stands behind the placeholder row.
     */
    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        if(view==null){
        		view=layoutInflater.inflate(R.layout.list_loading_item, null);
        }
        // With null text, the layout's own text is left in place.
        if(loadingInfo!=null){
		TextView textview=(TextView) view.findViewById(R.id.loading_info);
		textview.setText(loadingInfo);
        }
	
	ProgressBar progress=(ProgressBar) view.findViewById(R.id.loading_progress);
	// Visibility is set on every call, so a reused view follows the current flag.
	if(bLoading){
		progress.setVisibility(View.VISIBLE);
	}
	else{
		progress.setVisibility(View.GONE);
	}
        
        return view;
    }
}
