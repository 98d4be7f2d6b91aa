/*
 * Lists Baidu map search results (PoiInfo) as rows showing each place's name and address, and
 * reports the one the user picks. Rows are created with an explicit full-width layout, bound to
 * the PoiInfo at each index, and a tap sends the holder's current PoiInfo to OnPoiClickListener.
 */
package com.Valrerel.Carry_S.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Valrerel.Carry_S.R;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class PoiAdapter extends RecyclerView.Adapter {

    private String                      tag       = getClass().getName();
    private List<PoiInfo> poiList;
    private OnPoiClickListener listener;

    public PoiAdapter(List<PoiInfo> poiList, OnPoiClickListener listener) {
        this.poiList = poiList;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with no parent gives the view no layout parameters from its XML root. The next
        // two lines therefore set them in code: full width and wrap-content height.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_position_addr_recyclerview_item, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        return new PoiViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PoiViewHolder viewHolder = (PoiViewHolder) holder;
        viewHolder.bind(poiList.get(position));
    }

    @Override
    public int getItemCount() {
        // A null result list yields zero rows.
        return poiList == null ? 0 : poiList.size();
    }

    /**
     * The holder keeps the last PoiInfo passed to bind, so a tap on a recycled row reports the
     * place it now shows, not one it showed before.
     */
    private class PoiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View   itemView;
        private PoiInfo  poi;
        private TextView nameText;
        private TextView addressText;

        private OnPoiClickListener listener;

        public PoiViewHolder(View itemView, OnPoiClickListener listener) {
            super(itemView);
            this.itemView = itemView;
            nameText = (TextView) this.itemView.findViewById(R.id.fragment_position_addr_recycleview_item_name);
            addressText = (TextView) this.itemView.findViewById(R.id.fragment_position_addr_recycleview_item_addr);
            this.itemView.setOnClickListener(this);
            this.listener = listener;
        }

        /**
         * Reads the public name and address fields of the search result straight into the two text
         * views.
         */
        public void bind(PoiInfo poiInfo) {
            this.poi = poiInfo;
            nameText.setText(this.poi.name);
            addressText.setText(this.poi.address);
        }

        @Override
        public void onClick(View v) {
            listener.onPoiSelected(poi);
        }
    }

    /**
     * Implemented by the screen that owns the list; it is called with the PoiInfo of the tapped
     * row.
     */
    public interface OnPoiClickListener {
        void onPoiSelected(PoiInfo poi);
    }
}
