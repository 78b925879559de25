/*
 * List adapter that keeps recent decode results in arrival order and shows each as a two-line
 * Android row. addItem appends under the adapter's lock, drops the oldest entry once the list
 * reaches 100 and notifies the list. getCount and getItem read the same list under that lock.
 * getView reuses or inflates simple_list_item_2 and fills it through bindView, with colours chosen
 * from the result's mode.
 */
package com.ZENDAVEL.BarCodeReader.Activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class ScanHistoryAdapter extends BaseAdapter {
    private Context   context  = null;
    private LayoutInflater inflater = null;
    private ArrayList      items    = null;
    final BarCodeReaderActivity activity;
    
    public ScanHistoryAdapter(BarCodeReaderActivity activity, Context context) {
    	super();
    	this.activity = activity;
        this.context  = context;
        inflater      = LayoutInflater.from(context);
        items         = new ArrayList();
    }
    
    /**
     * A null item, or a null list, returns without change or notification.
     */
    public void addItem(DecodeResult item) {
        synchronized(this) {
            if(items != null && item != null) {
                items.add(item);
                
                // The check runs after the add, so the list tops out at 99 entries: adding the
                // 100th pushes out the oldest.
                if(items.size() >= 100) {
                    items.remove(0);
                }
            } else {
                return;
            }
        }
        
        // Runs outside the synchronized block, and only when an item was actually added.
        notifyDataSetChanged(); 
    }
    
    public int getCount() {
        synchronized(this) {
            return (items == null) ? 0 : items.size();
        }
    }

    public Object getItem(int index) {
        // Out-of-range indexes return null instead of throwing.
        if(index < 0 || index >= getCount()) {
            return null;
        }
        
        Object item = null;
        
        synchronized(this) {
            if(items != null) {
                item = items.get(index);
            }
        }
        
        return item;
    }

    public long getItemId(int index) {
        // The id is just the position, so every id shifts by one when the oldest item is dropped.
        return index;
    }

    public View getView(int index, View view, ViewGroup parent) {
        if(index < 0 || index >= getCount()) {
            return null;
        }
        
        if(view == null) {
            // A recycled view is reused as it is. A new row is inflated from the platform's
            // two-line layout without attaching it to parent.
            view = inflater.inflate(android.R.layout.simple_list_item_2, null);
        }  
        
        bindView(index, view);        
        
        return view;
    }
    
    private void bindView(int index, View view) {
        if(view != null) {
            // getItem checks the range again. If it returns null, the recycled view keeps whatever
            // text it showed before.
            DecodeResult item = (DecodeResult)getItem(index);
            
            if(item != null) {
                int typeColor;
                int textColor;
                
                // pick the row colours by result type
                switch(item.mode) {
                // Mode 2 draws green, mode 3 blue, and modes 5 to 10 red. Any other mode draws
                // grey text with a white time.
                case 2:
                    typeColor     = 0xff55ff55;
                    textColor     = 0xff23ff23;
                    break;
                    
                case 3:
                    typeColor     = 0xff5555ff;
                    textColor     = 0xff2323ff;
                    break;
                    
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    typeColor     = 0xffff5555;
                    textColor     = 0xffff2323;
                    break;
                    
                default:
                    typeColor     = 0xffffffff;
                    textColor     = 0xff7f7f7f;
                    break;
                }
                
                // text1 shows the result text in textColor. text2 shows the time in typeColor, or
                // empty when time is null.
                TextView tvText = (TextView)view.findViewById(android.R.id.text1);
                
                if(tvText != null) {              	
                	tvText.setText(item.text);
                    tvText.setTextColor(textColor);                                      
                }
                
                TextView tvType = (TextView)view.findViewById(android.R.id.text2);
                
                if(tvType != null) {
                	tvType.setText((item.time == null) ? "" : item.time);
                    tvType.setTextColor(typeColor);
                }
            }
        }
    }
}
