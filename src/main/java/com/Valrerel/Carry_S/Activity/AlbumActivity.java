/*
 * Lets the user pick an image album and returns it to the caller. The list is filled once in
 * onCreate from MediaQuery.getAlbums. Tapping a row returns that album under the "album" extra
 * with RESULT_OK and finishes; cancel finishes without setting a result, so the caller gets
 * RESULT_CANCELED. AlbumAdapter holds the very list object the activity fills, so loading only
 * refills it and calls notifyDataSetChanged. Each row keeps its album in a keyed view tag, which
 * the shared row click listener reads back to report the choice.
 */
package com.Valrerel.Carry_S.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.Tools.MediaQuery;
import com.Valrerel.Carry_S.Tools.MediaQuery.ImageAlbum;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends AppCompatActivity {
    @SuppressWarnings("FieldCanBeLocal") private String _className = getClass().getName();

    // 用户界面组件
    private AlbumAdapter adapter;
    private ListView listView;

    // 数据源
    private List<ImageAlbum> albums = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);

        // 初始化组件
        initToolbar();
        // Must run before loadAlbums, which calls notifyDataSetChanged on the adapter created
        // here.
        initListView();

        // 绑定侦听器
        bindListeners();

        // 加载数据
        loadAlbums();
    }

    /** 初始化工具条 */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_album_toolbar);
        setSupportActionBar(toolbar);
    }

    /** 初始化列表视图 */
    private void initListView() {
        listView = (ListView) findViewById(R.id.activity_album_listView);
        // The adapter gets the albums list itself, and it reads that list on every getCount and
        // getView.
        adapter = new AlbumAdapter(this, albums, itemListener);
        listView.setAdapter(adapter);
    }

    /** 绑定事件监听器 */
    private void bindListeners() {
        findViewById(R.id.activity_album_cancel).setOnClickListener(cancelListener);
    }

    /** 载入相册 */
    private void loadAlbums() {
        List<ImageAlbum> items = MediaQuery.getAlbums(this);
        // Refilling in place instead of reassigning the field keeps the adapter's reference valid;
        // an empty query leaves an empty list.
        albums.clear();
        for (ImageAlbum item: items) {
            albums.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    // 取消按钮点击侦听器
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_album_cancel:
                    // 关闭窗口
                    AlbumActivity.this.finish();
                    break;
            }
        }
    };

    // 相册项目选择改变事件监听器
    private AlbumAdapter.OnAlbumSelectedListener itemListener
        = new AlbumAdapter.OnAlbumSelectedListener() {
        @Override
        public void onAlbumSelected(ImageAlbum item) {
            Intent intent = new Intent();
            intent.putExtra("album", item);
            // The result is set before finish so it is delivered to the caller.
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    public static class AlbumAdapter extends BaseAdapter {

        // 数据源
        private List<ImageAlbum> albums;
        private Context context;
        private OnAlbumSelectedListener listener;

        // 图像选项
        private DisplayImageOptions imageOptions;

        /**
         * 构造函数
         *
         * @param arrayOfAlbums 相册列表
         */
        public AlbumAdapter(Context context, List<ImageAlbum> arrayOfAlbums, OnAlbumSelectedListener
            listener) {
            this.context = context;
            albums = arrayOfAlbums;
            this.listener = listener;

            // 加载占位符图像
            imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.general_empty_photo)
                .build();
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return albums == null ? 0 : albums.size();
        }

        @Override
        public Object getItem(int position) {
            return albums.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // 获取指定位置项目
            final ImageAlbum item = (ImageAlbum)getItem(position);
            ViewHolder viewHolder; // 缓存视图保持器

            // 作为Adapter的UI,常常需要通过inflate来获得Item单元的View,
            // 但是通常一个问题就是如果循环使用inflate,
            // 则会创建非常非常多item对象,这样会浪费很多的资源.

            if (convertView == null) {

                convertView = LayoutInflater.from(context).inflate(R.layout
                    .view_album_listview_item, null);

                // 创建缓存持有器
                viewHolder = new ViewHolder();
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id
                    .view_album_listview_imgageview);
                viewHolder.textView = (TextView) convertView.findViewById(R.id
                    .view_album_listview_textview);

                //将viewHolder和convertView关联
                convertView.setTag(viewHolder);

                // The listener is attached once per newly inflated row; recycled rows keep it, and
                // only the album tag changes.
                convertView.setOnClickListener(itemClickListener);
            } else {
                // 如果convertView不为null,则通过其获取缓存持有器,还可以通过getId()来区分是哪种类型的View
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // This keyed tag is separate from the ViewHolder stored by setTag(Object), and it is
            // rewritten on every bind so a recycled row reports the album it now shows.
            convertView.setTag(R.id.activity_album_tag, item);

            // 设置相册名称和数量
            viewHolder.textView.setText(String.format("%s (%d)" , item.name, item.count));

            // 显示封面
            String uri = "file://" + item.coverPath;
            ImageLoader.getInstance().displayImage(uri, viewHolder.imageView, imageOptions);

            // 返回视图
            return convertView;
        }

        //  创建临时的View地址簿
        private class ViewHolder {
            TextView textView;
            ImageView imageView;
        }

        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the album that getView last stored on this row.
                listener.onAlbumSelected((ImageAlbum) view.getTag(R.id.activity_album_tag));
            }
        };

        /** 相册改变事件监听器 */
        public interface OnAlbumSelectedListener {
            void onAlbumSelected(ImageAlbum item);
        }

    }
}
