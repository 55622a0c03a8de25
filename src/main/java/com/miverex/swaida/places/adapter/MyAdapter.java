/*
 * Supplies a grid of link types, one cell per LinkTypesClass item, each showing the item's display
 * name and an icon. getView inflates the row_grid layout only when no recycled cell is offered,
 * then picks a bundled drawable named after the lowercased type, falling back to the default logo
 * when none exists.
 */
package com.miverex.swaida.places.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miverex.swaida.places.R;
import com.miverex.swaida.places.app.SwaidaPlaces;
import com.miverex.swaida.places.model.LinkTypesClass;

import java.util.List;

public class MyAdapter extends BaseAdapter {

    private FragmentActivity ctx;
    private LayoutInflater inflater;
    private List<LinkTypesClass> linkTypes;
    private FragmentActivity activity;

    /**
     * The list is kept by reference, so getCount and getItem follow later changes to it; a null
     * list makes getCount throw.
     */
    public MyAdapter(FragmentActivity _ctx, List<LinkTypesClass> _linkTypes) {
        ctx = _ctx;
        linkTypes = _linkTypes;
    }
    @Override
    public int getCount() {
        return linkTypes.size();
    }

    @Override
    public Object getItem(int location) {
        return linkTypes.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning false makes the list view ask isEnabled for each row, which here accepts every
     * position.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return (true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is fetched on the first bind and reused for every later row.
        if(inflater==null){
            inflater=(LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        if(convertView==null){
            // Recycled cells skip inflation and are only rebound below.
            convertView=inflater.inflate(R.layout.row_grid, null);
        }
        TextView itemText=(TextView)convertView.findViewById(R.id.item_text);
        ImageView itemImage= (ImageView)convertView.findViewById(R.id.item_image);

        itemText.setText(this.linkTypes.get(position).getDisplayName());

        String imgURI = SwaidaPlaces.API_RESOURCE_URL+"/"+this.linkTypes.get(position).getType().toLowerCase()+".png";
        // Use a bundled drawable named after the link type, or the default logo
        int resId = ctx.getResources().getIdentifier("com.miverex.swaida.places:drawable/"+this.linkTypes.get(position).getType().toLowerCase(), null, null);
        int placeHolder = 0;
        // getIdentifier returns 0 when no resource matches, so a type "Web" resolves only if
        // drawable/web is bundled; otherwise the logo is shown.
        if(resId > 0) {
            placeHolder = resId;
        }else{
            placeHolder = R.drawable.ayna_logo_qm_57;
        }

        itemImage.setImageResource(placeHolder);
        return convertView;
    }
}
