/*
 * Builds a fresh ImageView for one image source and keeps it together with that source, the
 * Context used, an id and a url. Each show method records the context and source, creates the view
 * through createImageView and puts the image in it. show picks among them by the runtime type of
 * its argument.
 */
package com.Valrerel.Carry_S.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.Serializable;

/**
 * 图片请求实体
 */


public class ImageRequest implements Serializable {
    private int id;
    private String url;
    private Object source;
    private View view;
    private Context context;
    /**
     * One params object, match parent in both directions, is shared by every view this request
     * creates.
     */
    private ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);

    public int getId() {
        return id;
    }

    public ImageRequest setId(int id) {
        this.id = id;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public ImageRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * Null until a show method has run; each later show call replaces it with a new view.
     */
    public View getView() {
        return view;
    }

    public ImageRequest showBitmap(Context context, Bitmap bitmap) {
        this.context = context;
        this.source = bitmap;
        // createImageView returns an ImageView, which is why the next line can cast view.
        this.view = createImageView(context);
        ((ImageView) view).setImageBitmap(bitmap);
        return this;
    }

    public ImageRequest showDrawable(Context context, Drawable drawable) {
        this.context = context;
        this.source = drawable;
        this.view = createImageView(context);
        ((ImageView) view).setImageDrawable(drawable);
        return this;
    }

    public ImageRequest showUri(Context context, Uri uri) {
        this.context = context;
        this.source = uri;
        this.view = createImageView(context);
        ((ImageView) view).setImageURI(uri);
        return this;
    }

    /**
     * resource is unboxed for setImageResource, so a null Integer would throw
     * NullPointerException; show never passes null here, because instanceof fails on null.
     */
    public ImageRequest showResource(Context context, Integer resource) {
        this.context = context;
        this.source = resource;
        this.view = createImageView(context);
        ((ImageView) view).setImageResource(resource);
        return this;
    }

    /**
     * Any object other than Integer, Uri, Drawable or Bitmap, including null, matches no branch.
     * In that case nothing changes, and the previous view and source stay.
     */
    public ImageRequest show(Context context, Object source) {
        if (source instanceof Integer) {
            showResource(context, (Integer) source);
        } else if (source instanceof Uri) {
            showUri(context, (Uri) source);
        } else if (source instanceof Drawable) {
            showDrawable(context, (Drawable) source);
        } else if (source instanceof Bitmap) {
            showBitmap(context, (Bitmap) source);
        }

        return this;
    }

    public Context getContext() {
        return context;
    }

    public Object getSource() {
        return source;
    }

    private View createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        // FIT_XY stretches the image to fill the view on both axes without keeping its aspect
        // ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setVisibility(View.VISIBLE);
        imageView.setLayoutParams(layoutParams);
        return imageView;
    }
}
