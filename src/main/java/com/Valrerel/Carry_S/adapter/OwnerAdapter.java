/*
 * Shows VehicleSchedule entries as rows in a RecyclerView. Each row has the owner's avatar, the
 * vehicle's licence and description, a remark, an unread marker and a badge. Taps on the row, the
 * avatar, the call button and the operation button are forwarded to an OnOwnerActionListener. The
 * int type given to the constructor is copied into every holder. Mode 0 shows the begin and end
 * places and one operation label. Mode 1 hides the place section and uses a different label.
 * Vehicle length and type names come from the LengthTypeDao and VehicleTypeDao singletons, and
 * read state comes from OwnerDao.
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
import com.Valrerel.Carry_S.dao.LengthTypeDao;
import com.Valrerel.Carry_S.dao.OwnerDao;
import com.Valrerel.Carry_S.dao.VehicleTypeDao;
import com.Valrerel.Carry_S.model.DateLabel;
import com.Valrerel.Carry_S.model.VehicleSchedule;
import com.Valrerel.Library.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;

public class OwnerAdapter extends RecyclerView.Adapter {
    private String         tag           = getClass().getName();
    private DisplayImageOptions imageOptions;
    private List<VehicleSchedule> owners;
    private OnOwnerActionListener listener;
    /**
     * Layout mode passed on to every holder: 0 or 1 choose the place section and button label in
     * bind.
     */
    private int type;

    public OwnerAdapter(List<VehicleSchedule> owners,
                        OnOwnerActionListener listener,
                        int type) {
        this.owners = owners;
        this.listener = listener;
        this.type = type;
        // One placeholder drawable serves for loading, an empty URL and a failed load, so the
        // avatar never shows as blank while an image is pending.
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_owner_recyclerview_item, parent, false);
        return new OwnerViewHolder(view, listener, type);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OwnerViewHolder viewHolder = (OwnerViewHolder) holder;
        viewHolder.bind(owners.get(position));
    }

    @Override
    public int getItemCount() {
        return owners == null ? 0 : owners.size();
    }

    private class OwnerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View itemView;
        private TextView               beginText;
        private TextView               endText;
        private TextView               dateText;
        private TextView               licenceText;
        private TextView               vehicleText;
        private TextView               remakeText;
        private CircleImageView        headerImage;
        private ImageView              signatureItem1;
        private ImageView              signatureItem2;
        private LinearLayout whereLayout;
        private LinearLayout noreadLayout;
        private LinearLayout buttonLayout;
        private Button                 callButton;
        private Button                 operationButton;
        private VehicleSchedule        owner;
        private OnOwnerActionListener listener;
        private int type;


        /**
         * Each child view is looked up once here. The holder is registered as the click handler
         * for the row and for three child views, so onClick must tell them apart.
         */
        public OwnerViewHolder(View itemView, OnOwnerActionListener listener, int type) {
            super(itemView);
            this.itemView = itemView;
            beginText = (TextView) itemView.findViewById(R.id.fragment_owner_recyclerview_item_begin_text);
            endText = (TextView) itemView.findViewById(R.id.fragment_owner_recyclerview_item_end_text);
            dateText = (TextView) itemView.findViewById(R.id.fragment_owner_recyclerview_item_date_text);
            licenceText = (TextView) itemView.findViewById(R.id.fragment_owner_recyclerview_item_licence_text);
            vehicleText = (TextView) itemView.findViewById(R.id.fragment_owner_recyclerview_item_vehicle_text);
            remakeText = (TextView) itemView.findViewById(R.id.fragment_owner_recyclerview_item_remake_text);
            headerImage = (CircleImageView) itemView.findViewById(R.id.fragment_owner_recyclerview_item_header);
            signatureItem1 = (ImageView) itemView.findViewById(R.id.fragment_owner_recyclerview_item_signature_item1);
            signatureItem2 = (ImageView) itemView.findViewById(R.id.fragment_owner_recyclerview_item_signature_item2);
            whereLayout = (LinearLayout) itemView.findViewById(R.id.fragment_owner_recyclerview_where);
            noreadLayout = (LinearLayout) itemView.findViewById(R.id.fragment_owner_recyclerview_item_noread);
            buttonLayout = (LinearLayout) itemView.findViewById(R.id.fragment_owner_recyclerview_item_button);
            callButton = (Button) itemView.findViewById(R.id.fragment_owner_recyclerview_item_call);
            operationButton = (Button) itemView.findViewById(R.id.fragment_owner_recyclerview_item_operation);

            this.itemView.setOnClickListener(this);
            headerImage.setOnClickListener(this);
            callButton.setOnClickListener(this);
            operationButton.setOnClickListener(this);

            this.listener = listener;
            this.type = type;
        }

        public void bind(VehicleSchedule owner) {
            this.owner = owner;

            // The tag holds the avatar URL so the image is only reloaded when it changes
            if (headerImage.getTag() == null) {
                headerImage.setTag("");
            }
            if (!headerImage.getTag().equals(owner.getHeadPicUrl())) {
                // Resetting to the placeholder before the asynchronous load stops a recycled row
                // from showing the previous owner's avatar until the new one arrives.
                headerImage.setImageResource(R.drawable.fragment_centre_header_normal);
                ImageLoader.getInstance().displayImage(owner.getHeadPicUrl(), headerImage, imageOptions);
                headerImage.setTag(owner.getHeadPicUrl());
            }
            // The date label is built from the current time at the moment of binding, not from any
            // field of the schedule.
            dateText.setText(new DateLabel()
                    .setDate(new Date())
                    .formatLabel()
                    .getText());

            licenceText.setText(owner.getVehicle().getLicence());
            // Length and type codes on the vehicle are turned into names through the DAO
            // singletons, then joined with the weight, for example "<length name> <type name> 20
            // 吨".
            vehicleText.setText(LengthTypeDao.getInstance().getLengthType(owner.getVehicle().getLength()).getName()
                    + " " +
                    VehicleTypeDao.getInstance().getVehicleType(owner.getVehicle().getType()).getName()
                    + " " + owner.getVehicle().getWeight() + " 吨");
            // Only a null remark is replaced by the placeholder text; any other string, including
            // blank ones, is shown unchanged.
            remakeText.setText(owner.getReleaseRemark() == null ? "无备注信息" : owner.getReleaseRemark());
            // The unread marker is shown unless OwnerDao reports this schedule as already read.
            noreadLayout.setVisibility(OwnerDao.getInstance().isRead(owner) ? View.GONE:View.VISIBLE);
            // Only protect state 1 shows the first badge; every other value hides it.
            signatureItem1.setVisibility(owner.getProtectState() == 1 ? View.VISIBLE : View.GONE);
            // Mode 0 shows the place section and fills in the begin and end names. Mode 1 hides
            // it. For any other mode, the place visibility and button text stay as the recycled
            // row last had them.
            switch (type) {
                case 0:
                    whereLayout.setVisibility(View.VISIBLE);
                    operationButton.setText("推送货单");
                    beginText.setText(owner.getReleaseBegin().getName());
                    endText.setText(owner.getReleaseEnd().getName());
                    break;
                case 1:
                    whereLayout.setVisibility(View.GONE);
                    operationButton.setText("选择此车");
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // With no listener set, taps are silently dropped.
            if (listener != null) {
                // The tapped view's id decides which callback runs, and each callback receives the
                // schedule this holder is bound to now.
                if (v.getId() == itemView.getId()) {
                    listener.onItemClick(owner);
                } else if (v.getId() == headerImage.getId()) {
                    listener.onHeaderClick(owner);
                } else if (v.getId() == callButton.getId()) {
                    listener.onCallClick(owner);
                } else if (v.getId() == operationButton.getId()) {
                    listener.onOperationClick(owner);
                }
            }
        }
    }

    /**
     * Receives the bound schedule for each of the four tappable areas of a row: the whole row, the
     * avatar, the call button and the operation button.
     */
    public interface OnOwnerActionListener {
        void onItemClick(VehicleSchedule owner);

        void onHeaderClick(VehicleSchedule owner);

        void onCallClick(VehicleSchedule owner);

        void onOperationClick(VehicleSchedule owner);
    }
}
