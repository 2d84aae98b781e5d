/*
 * Supplies spinner rows showing a text label and, when icon ids are given, an icon from a second
 * layout. The constructor used decides which layout every row gets.
 */
package com.dalvetec.infinitestudio.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetec.infinitestudio.R;

public class SpinnerIconAdapter extends BaseAdapter {
	
	LayoutInflater inflator;
 
    String textItems[];
    /**
     * Parallel to textItems: each position's icon is taken from the same index.
     */
    int[] iconIds;
 
    public SpinnerIconAdapter(Context context, String[] arry) {
    	inflator = LayoutInflater.from(context);
    	this.textItems = arry;
    }
    public SpinnerIconAdapter(Context context, String[] arry, int[] iconIds) {
    	inflator = LayoutInflater.from(context);
    	this.textItems = arry;
    	this.iconIds = iconIds;
    }
    
    @Override
    public int getCount() {
        // The count comes from the text array alone.
        return textItems.length;
    }
 
    @Override
    public Object getItem(int position) {
        return null;
    }
 
    @Override
    public long getItemId(int position) {
        return 0;
    }
 
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is not reused.
        View itemView = null;
        if(iconIds == null)
        	itemView = inflator.inflate(R.layout.spinner_item, null);
        else
        	itemView = inflator.inflate(R.layout.spinner_icon_item, null);
        
        TextView text = (TextView)itemView.findViewById(R.id.text);
        text.setText(textItems[position]);
        
        if(iconIds != null){
        	ImageView icon = (ImageView)itemView.findViewById(R.id.icon);
        	// The icon is tinted with the label's current text color so both match.
        	icon.setColorFilter(text.getCurrentTextColor());
        	icon.setImageResource(iconIds[position]);
        }
 
        return itemView;
    }
 
}
