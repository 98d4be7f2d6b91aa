/*
 * Binds a list of User friends to recycler rows that show an avatar, verified name, phone and
 * points. onCreateViewHolder inflates a row and wraps it in a holder that looks up its views once.
 * onBindViewHolder passes each holder the user at that position, and bind fills the views and
 * starts an avatar load through the shared Universal Image Loader instance. A tap on a row hands
 * the last bound user to the OnFriendClickListener.
 */
package com.Valrerel.Carry_S.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.model.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FriendAdapter extends RecyclerView.Adapter {
    private String tag = getClass().getName();
    private OnFriendClickListener listener;
    private List<User> friends;
    private DisplayImageOptions imageOptions;

    public FriendAdapter(List<User> friends,OnFriendClickListener listener){
        this.friends = friends;
        this.listener = listener;
        // Loading, empty-URI and failed loads all show the same default header drawable; these
        // options are built once and shared by every row.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.fragment_centre_header_normal)
                .showImageForEmptyUri(R.drawable.fragment_centre_header_normal)
                .showImageOnFail(R.drawable.fragment_centre_header_normal)
                .build();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without a parent, so its root params are dropped and full-width
        // params are set here instead.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_friend_recyclerview_item,null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        return new FriendViewHolder(view,listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FriendViewHolder h = (FriendViewHolder) holder;
        h.bind(friends.get(position));
    }

    @Override
    public int getItemCount() {return friends == null ? 0 : friends.size();}


    private class FriendViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private ImageView headerView;
        private TextView nameView,phoneView,integralView;
        private View itemView;
        private User friend;
        private OnFriendClickListener listener;

        public FriendViewHolder(View itemView,OnFriendClickListener listener){
            super(itemView);
            this.itemView = itemView;
            headerView = (ImageView) itemView.findViewById(R.id.friend_recyclerview_item_header);
            nameView = (TextView) itemView.findViewById(R.id.friend_recyclerview_item_name);
            phoneView = (TextView) itemView.findViewById(R.id.friend_recyclerview_item_phone);
            integralView = (TextView) itemView.findViewById(R.id.friend_recyclerview_item_integral);
            this.itemView.setOnClickListener(this);
            this.listener = listener;
        }

        public void bind(User friend){
            this.friend = friend;

            // An untagged view gets an empty-string tag, so the equals call below always has a
            // receiver.
            if (headerView.getTag() == null)
                headerView.setTag("");
            // The tag is compared with the avatar URL. On a mismatch the default header is shown
            // at once, so a recycled row does not keep the previous friend's picture while the new
            // one loads; on a match the image is left as it is.
            if (!headerView.getTag().equals(this.friend.getHeadPicUrl())){
                headerView.setImageResource(R.drawable.fragment_centre_header_normal);
                ImageLoader.getInstance().displayImage(this.friend.getHeadPicUrl(), headerView, imageOptions);
            }
            // A null or empty verified name is shown as not yet verified.
            nameView.setText(this.friend.getVerifyName() == null || this.friend.getVerifyName().length() == 0 ? "尚未认证" : this.friend.getVerifyName());
            phoneView.setText(this.friend.getPhone());
            // Points are turned into text first, because setText with an int would be read as a
            // string resource id.
            integralView.setText(String.valueOf(this.friend.getIntegral()));
        }

        @Override
        public void onClick(View v) {
            if (listener != null)
                listener.onFriendClicked(friend);
        }
    }

    public interface OnFriendClickListener{
        void onFriendClicked(User friend);
    }
}
