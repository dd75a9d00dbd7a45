/*
 * Supplies the sound grid with one cell per Icon: count and items come straight from the list
 * given to the constructor, and getView fills a cell layout with that Icon's drawable and title.
 * Cells are recycled through a ViewHolder stored in the view's tag, so the two child lookups run
 * only when a new cell is inflated.
 */
package com.mibelix.lebledart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class IconAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private List<Icon> iconList;
 
	public IconAdapter(Context context,List<Icon> iconList) {

		inflater = LayoutInflater.from(context);
        this.iconList=iconList;
	}
    
	@Override	
	public int getCount() {
		
		return this.iconList.size();
	}
    
	@Override
	public Object getItem(int position) {
		
		return this.iconList.get(position);
	}
    
	@Override
	public long getItemId(int item) {
		
		// The position itself serves as the id.
		return item;
	}
	
    @Override
	public View getView(int position, View inView, ViewGroup vg) {
        ViewHolder holder;
        // A null inView means no recycled cell is available; inflating with attachToRoot false
        // lets the GridView attach the cell itself.
        if (inView == null) {
            holder = new ViewHolder();
            inView = inflater.inflate(R.layout.soundboxgrid_item, vg,false);
            holder.imgList = (ImageView) inView.findViewById(R.id.soundbox_item_image);
            holder.titleList = (TextView) inView.findViewById(R.id.soundbox_item_text);
            inView.setTag(holder);
        } else {
            holder = (ViewHolder) inView.getTag();
        }

        // Both views are set on every call, because a recycled cell still shows the icon and title
        // of the position it last held.
        holder.imgList.setImageDrawable(iconList.get(position).getImg());
        holder.titleList.setText(iconList.get(position).getTitle());

        return (inView);
    }
	
	//classe ViewHolder pour réutiliser les vues de la grille
	private class ViewHolder {
		
        ImageView imgList;
        TextView titleList;
    }
}
