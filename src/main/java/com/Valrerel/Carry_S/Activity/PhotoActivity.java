/*
 * Lets the user pick one photo from a grid and returns it to the caller. The grid first shows up
 * to 100 recent images, and switches to a single folder once one is chosen in AlbumActivity, which
 * is launched with request code 1. PhotoAdapter holds the same photoPaths list as the activity, so
 * loadPhotos refills that list in place and then notifies the adapter. Tapping a thumbnail returns
 * its path as the result Uri with RESULT_OK. The cancel button, or leaving the album picker
 * without a choice, finishes with RESULT_CANCELED.
 */
package com.Valrerel.Carry_S.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.Tools.MediaQuery;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PhotoActivity extends AppCompatActivity {
    private String tag = getClass().getName();

    private TextView titleView;// 标题文本
    private GridView gridView;// 照片列表
    private PhotoAdapter adapter;// 照片适配器
    /**
     * The adapter keeps a reference to this exact list, so it must be changed in place and never
     * reassigned, or the grid would keep showing the old list.
     */
    private List<String> photoPaths = new ArrayList<>();// 照片路径

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        initToolbar();
        initViews();
        initListeners();
        // A null directory selects the recent-images query rather than a folder query.
        loadPhotos(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is used by both the album button and the back key, so both paths end up
        // here.
        switch(requestCode){
            case 1:
                if(resultCode == Activity.RESULT_OK){
                    // The chosen folder arrives as a serialized MediaQuery.ImageAlbum under
                    // "album". Its dirPath drives the reload and its name becomes the title.
                    MediaQuery.ImageAlbum album = (MediaQuery.ImageAlbum) data.getSerializableExtra("album");
                    loadPhotos(album.dirPath);
                    titleView.setText(album.name);
                }else{
                    // Any result other than RESULT_OK from the album picker also closes this
                    // screen. That is how the user leaves after pressing back, because back opens
                    // the picker.
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks the key as handled, so the default back behaviour never runs for
        // KEYCODE_BACK.
        boolean status = true;

        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                // Back does not finish this activity; it reopens the album picker, and the exit
                // then happens in onActivityResult.
                Intent intent = new Intent(this, AlbumActivity.class);
                startActivityForResult(intent, 1);
                break;
            default:
                status = super.onKeyDown(keyCode, event);
        }

        return status;
    }

    private void initToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_photo_toolbar);
        setSupportActionBar(toolbar);
    }

    private void initViews(){
        titleView = (TextView) findViewById(R.id.activity_photo_title);
        gridView = (GridView) findViewById(R.id.activity_photo_gridview);
        // This must run before loadPhotos, which calls adapter.notifyDataSetChanged.
        adapter = new PhotoAdapter(this, photoPaths, selectListener);
        gridView.setAdapter(adapter);
    }

    private void initListeners(){
        findViewById(R.id.activity_photo_album).setOnClickListener(clickListener);
        findViewById(R.id.activity_photo_cancel).setOnClickListener(clickListener);
    }

    /**
     * A null or empty dirPath loads the 100 most recent images; any other value loads only that
     * folder's images.
     */
    private void loadPhotos(String dirPath){
        List<String> paths;

        if(dirPath == null || dirPath.isEmpty()){
            paths = MediaQuery.getRecentImages(this, 100);
        }else{
            paths = MediaQuery.getImagesInFolder(this, dirPath);
        }

        // Clearing and re-adding keeps the same list object that the adapter is holding.
        photoPaths.clear();
        for(String path : paths){
            photoPaths.add(path);
        }
        adapter.notifyDataSetChanged();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.activity_photo_album:
                    Intent intent = new Intent(PhotoActivity.this, AlbumActivity.class);
                    startActivityForResult(intent, 1);
                    break;
                case R.id.activity_photo_cancel:
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                    break;
            }
        }
    };

    /**
     * This field is initialised while the activity is constructed, so it is already non-null when
     * initViews hands it to the adapter.
     */
    private PhotoAdapter.PhotoSelectListener selectListener = new PhotoAdapter.PhotoSelectListener() {
        @Override
        public void onPhotoSelected(Uri uri) {
            Intent intent = new Intent();
            intent.setData(uri);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

    /**
     * Declared static, so it has no hidden reference to the activity; the context and the listener
     * are passed in explicitly.
     */
    private static class PhotoAdapter extends BaseAdapter {
        private Context context;
        private List<String> paths;
        private PhotoSelectListener listener;
        private DisplayImageOptions options;// 图片加载配置

        public PhotoAdapter(Context context, List<String> paths, PhotoSelectListener listener){
            this.context = context;
            this.paths = paths;
            this.listener = listener;

            // Thumbnails are cached in memory, and a placeholder drawable is shown until each one
            // has loaded.
            this.options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .showImageOnLoading(R.drawable.general_empty_photo)
                    .build();
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the grid shows nothing instead of failing.
            return paths == null ? 0 : paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            String path = (String) getItem(position);

            if(convertView == null){
                // A new view is inflated only when there is no recycled one. The click listener is
                // attached once, here, per item view.
                convertView = LayoutInflater.from(context).inflate(R.layout.view_photo_gridview_item, null);
                vh = new ViewHolder();

                vh.imageView = (ImageView) convertView.findViewById(R.id.view_photo_gridview_imageview);
                vh.imageView.setOnClickListener(itemClickListener);
                convertView.setTag(vh);
            }else{
                vh = (ViewHolder) convertView.getTag();
            }

            // 设置相应数据
            vh.imageView.setTag(R.id.activity_photo_tag, path);
            ImageLoader.getInstance().displayImage("file://" + path, vh.imageView, options);

            return convertView;
        }

        private static class ViewHolder{
            ImageView imageView;
        }

        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tint is set while the view is pressed and cleared otherwise, just before the
                // selection finishes the activity.
                if(view.isPressed()) {
                    ((ImageView) view).setColorFilter(Color.parseColor("#66000000"));
                }else{
                    ((ImageView) view).setColorFilter(null);
                }

                // The path comes from the view's tag rather than from a position, which keeps it
                // correct for recycled views.
                listener.onPhotoSelected(Uri.parse((String) view.getTag(R.id.activity_photo_tag)));
            }
        };

        /**
         * The activity implements this interface to receive the chosen photo and finish.
         */
        public interface PhotoSelectListener {
            void onPhotoSelected(Uri uri);
        }
    }
}
