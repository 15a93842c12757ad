/*
 * Shows the label, content pairs passed in through the Intent as a vertical list of rows, using
 * the app bar colours from PreferencesManger. onCreate styles the toolbar, reads the Serializable
 * "rres" list and the title from the extras, then calls createInterface. createInterface builds
 * one row plus one divider per entry in list order. The row's layout depends on the entry's
 * identifier type: text becomes two side-by-side columns, an image is loaded by Picasso and
 * cropped square by MyTransformation, and a colour becomes a label over a pulsing background.
 */
package com.syrezo.opk.tasker;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.syrezo.opk.tasker.model.RemoteRequestExtended;
import com.syrezo.opk.tasker.utils.PreferencesManger;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

public class RemoteRequestActivity extends BaseActivity {

    private LinearLayout root;
    /**
     * The empty list is only a placeholder; onCreate replaces it with the list from the Intent
     * before createInterface runs.
     */
    private ArrayList<RemoteRequestExtended>rres=new ArrayList<>();
    private PreferencesManger preferencesManger;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_request_extended);
        preferencesManger=new PreferencesManger(this);
        root=findViewById(R.id.root);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Color.parseColor throws IllegalArgumentException if the stored colour string is not a
        // valid colour, so the preference values must be parseable.
        toolbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(preferencesManger.getAppbar_background())));
        ((TextView)(findViewById(R.id.title))).setTextColor(Color.parseColor(preferencesManger.getAppbar_foreground()));
        Intent intent=getIntent();
        // Requires the Intent to carry extras with an ArrayList under "rres"; getExtras() returns
        // null when there are none, and the unchecked cast assumes the list holds
        // RemoteRequestExtended items.
        rres= (ArrayList<RemoteRequestExtended>)intent.getExtras().getSerializable("rres");
        ((TextView)(findViewById(R.id.title))).setText(intent.getStringExtra("title"));
        Log.d("", "");
        createInterface();
    }

    public void onBack(View view) {
        onBackPressed();
    }


    /**
     * Must run after onCreate has set root and rres. An entry whose type is not "Text", "Image" or
     * "Color" still produces an empty row followed by a divider.
     */
    public void createInterface(){
        // These params are shared by every text view. Width 0 with weight 1 makes two views split a
        // row equally under weight sum 2.
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT,1);
        textParams.gravity= Gravity.RIGHT;
        textParams.setMargins(15,15,15,15);
        textParams.width=0;
        // imageParams keeps its WRAP_CONTENT width with weight 1, so under a weight sum of 1 the
        // image gets all of the row's spare width.
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT,1);
        imageParams.gravity= Gravity.CENTER;
        imageParams.setMargins(15,15,15,15);
        MyTransformation myTransformation = new MyTransformation();
        for(RemoteRequestExtended rre:rres){
            LinearLayout row=new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setWeightSum(2);
            // The type comparisons are case-sensitive, so "text" falls through to the empty-row
            // case.
            if(rre.getIdentifier_type().equals("Text")){
                TextView label=new TextView(this);
                label.setText(rre.getDse_identifier());
                label.setLayoutParams(textParams);
                row.addView(label);


                TextView content=new TextView(this);
                content.setText(rre.getContent());
                content.setLayoutParams(textParams);
                row.addView(content);
            }
            else if(rre.getIdentifier_type().equals("Image")){
                // An image row has one child, so lowering the weight sum to 1 lets that child take
                // the whole width instead of half.
                row.setWeightSum(1);
                ImageView image=new ImageView(this);
                image.setLayoutParams(imageParams);
                Picasso.with(this).load(rre.getContent()).transform(myTransformation).into(image, new Callback() {
                    @Override
                    public void onSuccess() {
                        Log.d("", "");
                    }

                    @Override
                    public void onError() {
                        Log.d("", "");
                    }
                });
                row.addView(image);
            }
            else if(rre.getIdentifier_type().equals("Color")){
                row.setWeightSum(1);
                TextView label=new TextView(this);
                label.setText(rre.getDse_identifier());
                label.setLayoutParams(textParams);
                label.setGravity(Gravity.CENTER);
                row.addView(label);
                // Animates the row background from white to the entry's colour and back;
                // getContent() must be a string Color.parseColor accepts, or it throws here.
                ObjectAnimator colorAnim=ObjectAnimator.ofInt(row,"backgroundColor",Color.WHITE,Color.parseColor(rre.getContent()),Color.WHITE);
                colorAnim.setDuration(1500);
                colorAnim.setEvaluator(new ArgbEvaluator());
                // REVERSE with INFINITE repeats makes the pulse run back and forth for as long as
                // the row exists, 1500 ms per pass.
                colorAnim.setRepeatMode(ValueAnimator.REVERSE);
                colorAnim.setRepeatCount(ValueAnimator.INFINITE);
                colorAnim.start();
            }

            root.addView(row);
            View divider=new View(this);
            divider.setBackgroundColor(Color.parseColor(preferencesManger.getAppbar_background()));
            LinearLayout.LayoutParams dividerParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Height is set in pixels, so the divider is a 2 px line drawn in the app bar
            // background colour.
            dividerParams.height=2;
            dividerParams.setMargins(15,15,15,15);
            divider.setLayoutParams(dividerParams);
            root.addView(divider);
        }
    }

    /**
     * Picasso transformation that centre-crops a bitmap to a square whose side is the shorter
     * edge.
     */
    public class MyTransformation implements Transformation {
        @Override public Bitmap transform(Bitmap source) {
            int size = Math.min(source.getWidth(), source.getHeight());

            // Centres the crop. For example, a 400x300 image gives size 300, x = (400-300)/2 = 50
            // and y = 0, which keeps the middle 300x300.
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
            // When the crop covers the whole image, as with an already square bitmap, createBitmap
            // can return the source itself, and recycling it would destroy the result.
            if (squaredBitmap != source) {
                source.recycle();
            }



            return squaredBitmap;
        }

        /**
         * Picasso adds this key to its cache key, so it must stay the same for identical output
         * and differ from other transformations.
         */
        @Override public String key() { return "square()"; }
    }
}
