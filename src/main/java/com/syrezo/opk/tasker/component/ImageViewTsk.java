package com.syrezo.opk.tasker.component;

import android.app.Activity;
import android.net.Uri;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.syrezo.opk.tasker.R;

import java.io.File;

/**
 * Preview of a Picture or Signature field: a frame holding the ImageView R.id.image. value is the
 * stored file path, or the server's media URL once uploaded; with no value the preview is hidden
 * until an image is picked or drawn. The field's file itself is kept in BaseActivity's maps.
 */
public class ImageViewTsk extends FrameLayout {

    public ImageViewTsk(Activity context, String value, boolean isListItem, int fieldId, boolean isSignature) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
        ImageView image = new ImageView(context);
        image.setId(R.id.image);
        image.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        image.setScaleType(isSignature ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
        addView(image);
        if (value == null || value.isEmpty() || value.equals("0") || value.equals("null")) {
            setVisibility(GONE);
        } else if (new File(value).exists()) {
            image.setImageURI(Uri.fromFile(new File(value)));
        } else {
            Picasso.with(context).load(value).into(image);
        }
    }
}
