/*
 * Feeds a grid or list of Grid items, each giving a label, an icon resource and a background
 * resource. getView binds these into a row inflated from a single layout. Rows are recycled
 * through a ViewHolder kept in the view's tag, so findViewById runs only when a row is first
 * created.
 */
package com.lk.kbl.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lk.kbl.pay.R;
import com.lk.kbl.pay.beans.Grid;

import java.util.ArrayList;
import java.util.List;

public class IMageAdapter extends BaseAdapter {

    private Context mContext;
    private List<Grid> datas = new ArrayList<Grid>();
    private LayoutInflater inflater;

    /**
     * Only swaps the list reference; the caller must call notifyDataSetChanged for the view to
     * redraw. A null list is allowed, because getCount then reports 0.
     */
    public void setDatas(List<Grid> datas) {
        this.datas = datas;
    }

    class ViewHolder {
        LinearLayout griditem;
        ImageView textImage;
        TextView txtView;
        ImageView imagecolor;
    }

    public IMageAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        // Reached only for positions below getCount, so a null list never gets here.
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = inflater.inflate(R.layout.fragment_main_layout_item, null);

            viewHolder.griditem = (LinearLayout) convertView.findViewById(R.id.grid_item);

            viewHolder.textImage = (ImageView) convertView.findViewById(R.id.textImage);

            viewHolder.txtView = (TextView) convertView.findViewById(R.id.textView);

            viewHolder.imagecolor = (ImageView) convertView.findViewById(R.id.colorview);
            // The holder is stored in the tag so that a recycled convertView reuses the looked-up
            // views in the else branch.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Grid info = (Grid) this.getItem(position);

        viewHolder.txtView.setText(info.getTextview());
        viewHolder.textImage.setImageResource(info.getImageview());
        viewHolder.imagecolor.setBackgroundResource(info.getColor());
        return convertView;
    }
}
