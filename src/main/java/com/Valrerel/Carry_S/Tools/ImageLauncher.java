/*
 * Starts the camera, the in-app photo picker or the cropping screen for a result, from either an
 * Activity or a support Fragment. Each method swaps a request code of 0 for its own default, puts
 * the output Uri and other arguments into Intent extras, and launches through whichever of the two
 * component types it was given, so the result comes back to that component's onActivityResult. Any
 * other ComponentCallbacks launches nothing.
 */
package com.Valrerel.Carry_S.Tools;

import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.Valrerel.Carry_S.Activity.ClipActivity;
import com.Valrerel.Carry_S.Activity.PhotoActivity;

public class ImageLauncher {
    /**启动拍照*/
    public static void startCapture(ComponentCallbacks component, Uri out, int requestCode){
        // A code of 0 becomes 51, so a caller passing 0 must match 51 in onActivityResult; 52 and
        // 53 play the same role in the methods below.
        requestCode = requestCode == 0 ? 51 : requestCode;
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // With EXTRA_OUTPUT the camera app writes the picture to out instead of into the result
        // Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,out);
        intent.putExtra("return-data", false);
        if (component instanceof Activity)
            ((Activity) component).startActivityForResult(intent,requestCode);
        else if (component instanceof Fragment)
            ((Fragment) component).startActivityForResult(intent,requestCode);
    }

    /**启动选择图片界面*/
    public static void startPhotoActivity(ComponentCallbacks component,Uri out,int request){
        request = (request == 0) ? 52 : request;
        Intent intent = new Intent();
        intent.putExtra("out",out);
        if (component instanceof Activity) {
            intent.setClass((Context) component, PhotoActivity.class);
            ((Activity) component).startActivityForResult(intent,request);
        } else if (component instanceof Fragment){
            // A Fragment is not itself a Context, so its getContext() supplies one for the
            // Intent's target class.
            intent.setClass(((Fragment) component).getContext(), PhotoActivity.class);
            ((Fragment) component).startActivityForResult(intent,request);
        }
    }

    /**启动ClipActivity*/
    public static void startClip(ComponentCallbacks component,Uri in, Uri out, int width, int height, int request) {
        request = request == 0 ? 53 : request;
        Intent intent = new Intent();
        intent.putExtra("in",in);
        intent.putExtra("out", out);
        intent.putExtra("width",width);
        intent.putExtra("height",height);
        // The image format travels as a Serializable enum, next to the target size in width and
        // height.
        intent.putExtra("format",Bitmap.CompressFormat.JPEG);

        if (component instanceof Activity) {
            intent.setClass((Context) component, ClipActivity.class);
            ((Activity) component).startActivityForResult(intent,request);
        } else if (component instanceof Fragment){
            intent.setClass(((Fragment) component).getContext(), ClipActivity.class);
            ((Fragment) component).startActivityForResult(intent,request);
        }
    }
}
