/*
 * Holds one Chaine row's view and looks up its image and name children on first request, keeping
 * each result so later calls reuse it instead of searching the row again.
 */
package com.elvelia.tv.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelia.tv.view.R;

public class ChaineViewHolder {
    private View itemView;
    
    private ImageView chaineImage = null;
    private TextView chaineName = null;
    
    
    public ChaineViewHolder(View itemView){
        this.itemView = itemView;
    }
    
    public ImageView getChaineImage(){
        // A null from findViewById leaves the field unset, so the search repeats on the next call.
        if(chaineImage==null)
            chaineImage = (ImageView)itemView.findViewById(R.id.chaine);
        return chaineImage;
    }
    
    public TextView getChaineName(){
        if(chaineName==null)
        	chaineName = (TextView)itemView.findViewById(R.id.chaineNom);
        return chaineName;
    }
}
