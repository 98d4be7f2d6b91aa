/*
 * Shows Order entries as waybill rows in a RecyclerView. Each row has the shipper's avatar, the
 * route, the date, a cargo and freight line, the required vehicle and a remark. Taps on the row,
 * the avatar, the call button and the operation button are forwarded to an
 * OnWaybillActionListener. The int type from the constructor is read by every holder, since
 * WaybillViewHolder is an inner class. Type 10 enables unread markers, and types 10, 11 and 1
 * choose the buttons for orders in state 0. The order's state picks which buttons are shown and
 * what they say. Cargo, length and vehicle type names are looked up by code in DAO singletons.
 */
package com.Valrerel.Carry_S.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.dao.CargoTypeDao;
import com.Valrerel.Carry_S.dao.LengthTypeDao;
import com.Valrerel.Carry_S.dao.VehicleTypeDao;
import com.Valrerel.Carry_S.dao.WaybillDao;
import com.Valrerel.Carry_S.model.Order;
import com.Valrerel.Library.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class WaybillAdapter extends RecyclerView.Adapter {
    private String         tag           = getClass().getName();
    private DisplayImageOptions imageOptions;
    private List<Order>          waybills;
    private OnWaybillActionListener listener;
    /**
     * List mode read by bind: 10 shows unread markers, and 10, 11 and 1 each give orders in state
     * 0 a different button set.
     */
    private int type;

    public WaybillAdapter(List<Order> waybills,
                          OnWaybillActionListener listener,
                          int type) {
        this.waybills = waybills;
        this.listener = listener;
        this.type = type;
        // The same placeholder drawable covers loading, an empty URL and failure, so the avatar is
        // never blank.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.fragment_centre_header_normal)
                .showImageForEmptyUri(R.drawable.fragment_centre_header_normal)
                .showImageOnFail(R.drawable.fragment_centre_header_normal)
                .build();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false keeps the row's XML layout
        // parameters, and RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_waybill_recyclerview_item, parent, false);
        return new WaybillViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WaybillViewHolder viewHolder = (WaybillViewHolder) holder;
        viewHolder.bind(waybills.get(position));
    }

    @Override
    public int getItemCount() {
        return waybills == null ? 0 : waybills.size();
    }

    private class WaybillViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View                 itemView;
        private TextView             beginText;
        private TextView             endText;
        private TextView             dateText;
        private TextView             cargoText;
        private TextView             goodsText;
        private TextView             remakeText;
        private CircleImageView      headerImage;
        private ImageView            signatureItem1;
        private ImageView            signatureItem2;
        private LinearLayout noreadLayout;
        private LinearLayout buttonLayout;
        private Button               callButton;
        private View                 lineView;
        private Button               operationButton;
        private Order                waybill;
        private OnWaybillActionListener listener;


        /**
         * Child views are looked up once. The holder listens to the row and three child views, and
         * onClick separates them by id.
         */
        public WaybillViewHolder(View itemView, OnWaybillActionListener listener) {
            super(itemView);
            this.itemView = itemView;
            beginText = (TextView) itemView.findViewById(R.id.fragment_waybill_recyclerview_item_begin_text);
            endText = (TextView) itemView.findViewById(R.id.fragment_waybill_recyclerview_item_end_text);
            dateText = (TextView) itemView.findViewById(R.id.fragment_waybill_recyclerview_item_date_text);
            cargoText = (TextView) itemView.findViewById(R.id.fragment_waybill_recyclerview_item_cargo_text);
            goodsText = (TextView) itemView.findViewById(R.id.fragment_waybill_recyclerview_item_get_text);
            remakeText = (TextView) itemView.findViewById(R.id.fragment_waybill_recyclerview_item_remake_text);
            headerImage = (CircleImageView) itemView.findViewById(R.id.fragment_waybill_recyclerview_item_header);
            signatureItem1 = (ImageView) itemView.findViewById(R.id.fragment_waybill_recyclerview_item_signature_item1);
            signatureItem2 = (ImageView) itemView.findViewById(R.id.fragment_waybill_recyclerview_item_signature_item2);
            noreadLayout = (LinearLayout) itemView.findViewById(R.id.fragment_waybill_recyclerview_item_noread);
            buttonLayout = (LinearLayout) itemView.findViewById(R.id.fragment_waybill_recyclerview_item_button);
            callButton = (Button) itemView.findViewById(R.id.fragment_waybill_recyclerview_item_call);
            lineView = itemView.findViewById(R.id.fragment_waybill_recyclerview_item_line);
            operationButton = (Button) itemView.findViewById(R.id.fragment_waybill_recyclerview_item_operation);

            this.itemView.setOnClickListener(this);
            headerImage.setOnClickListener(this);
            callButton.setOnClickListener(this);
            operationButton.setOnClickListener(this);

            this.listener = listener;
        }

        public void bind(Order waybill) {
            this.waybill = waybill;

            // The tag holds the avatar URL so the image is only reloaded when it changes
            if (headerImage.getTag() == null) {
                headerImage.setTag("");
            }
            if (!headerImage.getTag().equals(waybill.getShipper().getHeadPicUrl())) {
                // Resetting to the placeholder before the asynchronous load stops a recycled row
                // from briefly showing the previous shipper's avatar.
                headerImage.setImageResource(R.drawable.fragment_centre_header_normal);
                ImageLoader.getInstance().displayImage(waybill.getShipper().getHeadPicUrl(), headerImage, imageOptions);
                headerImage.setTag(waybill.getShipper().getHeadPicUrl());
            }
            beginText.setText(waybill.getBegin().getName());
            endText.setText(waybill.getEnd().getName());
            dateText.setText(waybill.getDate().getText());
            // The line is built from the cargo type name, the count, and a unit chosen by cmode: 0
            // gives "吨", any other value gives "方". Then comes the freight. A zero amount shows
            // the negotiable label; otherwise the amount is cast to int, so 1234.7 would print as
            // 1234.
            cargoText.setText(CargoTypeDao
                    .getInstance()
                    .getCargoType(
                            waybill.getCtype()
                    )
                    .getName() +
                    " " +
                    waybill.getCount() +
                    (waybill.getCmode() == 0 ? "吨" : "方") +
                    " 运费 " +
                    (waybill.getMoney() == 0 ? "面议" : String.valueOf((int) waybill.getMoney()))
            );
            // The required vehicle comes from the order's length and type codes, resolved to names
            // through the DAO singletons.
            goodsText.setText(
                    "需 " +
                    LengthTypeDao
                            .getInstance()
                            .getLengthType(waybill.getVlength())
                            .getName() +
                    " " +
                    VehicleTypeDao
                            .getInstance()
                            .getVehicleType(waybill.getVtype())
                            .getName()
            );
            // A null or whitespace-only remark is replaced by the placeholder. Any other remark is
            // shown untrimmed.
            remakeText.setText(waybill.getRemark() == null || waybill.getRemark().trim().equals("") ? "无备注信息" :waybill.getRemark());

            // Only mode 10 asks WaybillDao about read state; every other mode hides the unread
            // marker.
            if (type == 10) {
                noreadLayout.setVisibility(WaybillDao.getInstance().isRead(waybill) ? View.GONE : View.VISIBLE);
            }else {
                noreadLayout.setVisibility(View.GONE);
            }

            // Only protect state 1 on the shipper shows the first badge.
            signatureItem1.setVisibility(waybill.getShipper().getProtectState() == 1 ? View.VISIBLE : View.GONE);
            // The call button's text is reset on every bind because state 0 in mode 1 changes it.
            // Without the reset, a recycled row could keep that text under a different state.
            callButton.setText(R.string.fragment_waybill_recycleview_item_call);
            // States 0, 4, 6, 7 and 8 set the buttons, and any other state hides them. State 0 with
            // a type other than 10, 11 or 1 keeps the visibility and texts from the row's previous
            // bind.
            switch (waybill.getState()) {
                case 0 :
                    // Mode 10 shows only the operation button, with a view-details label.
                    if (type == 10) {
                        callButton.setVisibility(View.GONE);
                        lineView.setVisibility(View.GONE);
                        operationButton.setVisibility(View.VISIBLE);
                        operationButton.setText("查看详情");
                    }else if (type == 11) {
                        callButton.setVisibility(View.GONE);
                        lineView.setVisibility(View.GONE);
                        operationButton.setVisibility(View.VISIBLE);
                        operationButton.setText("推送运单");
                    }else if (type == 1) {
                        callButton.setVisibility(View.VISIBLE);
                        callButton.setText("取消运单");
                        lineView.setVisibility(View.VISIBLE);
                        operationButton.setVisibility(View.VISIBLE);
                        operationButton.setText("选择车辆");
                    }
                    break;
                // States 4 and 6 produce the same row: both buttons and the divider, with a
                // complete-waybill label.
                case 4 :
                        callButton.setVisibility(View.VISIBLE);
                        lineView.setVisibility(View.VISIBLE);
                        operationButton.setVisibility(View.VISIBLE);
                        operationButton.setText("完成运单");
                    break;
                case 6 :
                        callButton.setVisibility(View.VISIBLE);
                        lineView.setVisibility(View.VISIBLE);
                        operationButton.setVisibility(View.VISIBLE);
                        operationButton.setText("完成运单");
                    break;
                case 7 :
                        callButton.setVisibility(View.VISIBLE);
                        lineView.setVisibility(View.VISIBLE);
                        operationButton.setVisibility(View.VISIBLE);
                        operationButton.setText("互相评价");
                    break;
                // A cancelled order keeps only the operation button, labelled as cancelled. Its
                // tap still reaches onOperationClick.
                case 8 :
                        callButton.setVisibility(View.GONE);
                        lineView.setVisibility(View.GONE);
                        operationButton.setVisibility(View.VISIBLE);
                        operationButton.setText("已被取消");
                    break;
                default:
                        callButton.setVisibility(View.GONE);
                        lineView.setVisibility(View.GONE);
                        operationButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Without a listener, taps are dropped.
            if (listener != null) {
                // The tapped view's id picks the single callback to run, and each callback gets
                // the order this holder is bound to now.
                if (v.getId() == itemView.getId()) {
                    listener.onItemClick(waybill);
                } else if (v.getId() == headerImage.getId()) {
                    listener.onHeaderClick(waybill);
                } else if (v.getId() == callButton.getId()) {
                    listener.onCallClick(waybill);
                } else if (v.getId() == operationButton.getId()) {
                    listener.onOperationClick(waybill);
                }
            }
        }
    }

    /**
     * Receives the bound order for each tappable area of a row. What the call and operation
     * buttons mean depends on the state and mode shown by bind.
     */
    public interface OnWaybillActionListener {
        void onItemClick(Order waybill);

        void onHeaderClick(Order waybill);

        void onCallClick(Order waybill);

        void onOperationClick(Order waybill);
    }
}
