/*
 * Wraps one menu row's view and fetches four child views on first use: a selection view, a menu
 * image, a full image and a label. Each getter caches its result in a field, so only the first
 * call per view searches the row.
 */
package com.elvelia.tv.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelia.tv.view.R;

public class ItemViewHolder {
    private View itemView;
    
    private ImageView menuView = null;
    private ImageView fullImageView = null;
    private TextView menuText = null;
    private View selView = null;
    
    
    
    public ItemViewHolder(View itemView){
        this.itemView = itemView;
    }
    
    /**
     * No cast is applied, so callers get whatever view type the layout declares for this id.
     */
    public View getSelView(){
        if(selView==null)
        	selView = itemView.findViewById(R.id.selView);
        return selView;
    }
    
    public ImageView getMenuView(){
        if(menuView==null)
            menuView = (ImageView)itemView.findViewById(R.id.menuView);
        return menuView;
    }
    
    public ImageView getFullImageView(){
        if(fullImageView==null)
            fullImageView = (ImageView)itemView.findViewById(R.id.fullImgView);
        return fullImageView;
    }
    
    public TextView getMenuText(){
        if(menuText==null)
            menuText = (TextView)itemView.findViewById(R.id.menuText);
        return menuText;
    }
}
