/*
 * Feeds a list of strings to an adapter-driven view, showing each entry as a CheckBox inflated
 * from the tag item layout. The constructor rejects a null context or list and stores the list
 * reference, so getCount, getItem and getView read its current contents.
 */
package com.galvolor.FlowLayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.List;

/** 
 * flowlayout适配器
 */
public class TagAdapter extends BaseAdapter{
	   private Context context;
	   private LayoutInflater inflater;
       private List items;
       @Override
       public Object getItem(int position) {
            return getItemString(position);
       }
       
       /**
        * 适配器的构造方法，初始化数据
        * @param context
        * @param itemList
        */
       public TagAdapter(Context context, List itemList){
    	   if (context == null) {
    		   throw new RuntimeException("context is null");
    	   }
    	   if (itemList == null) {
    		   throw new RuntimeException("list is null");
    	   }
    	   items = itemList;
           this.context = context;
           inflater = LayoutInflater.from(this.context);
       }

       @Override
       public int getCount() {
            return items.size();
       }

       public String getItemString(int position) {
            // Each element must be a String, or this cast throws ClassCastException.
            return (String) items.get(position);
       }

       @Override
       public long getItemId(int position) {
            return position;
       }

       @Override
       public View getView(int position, View convertView,ViewGroup parent) {
    	    CheckBox button;
            if (convertView == null) {
                 // With a null root the inflated CheckBox gets no parent layout params; recycled
                 // views skip inflation.
                 button = (CheckBox) inflater.inflate(ResourceIds.Layout.item_tag,null);
            } else {
                 button = (CheckBox) convertView;
            }
            // Text is always reset, since a recycled view still shows its earlier item.
            button.setText(getItemString(position));
                return button;
       }
}
