package com.syrezo.opk.tasker.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;

import com.syrezo.opk.tasker.R;

/**
 * Rounded form button. The colours come in the order DetailModuleActivity names them: text colour,
 * then background. Either drawable may be null; start is the action icon, end the navigation arrow.
 */
public class ButtonTsk extends AppCompatButton {
    public ButtonTsk(Context context, String text, String textColor, String background, Drawable drawableStart, Drawable drawableEnd) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The appearance goes first so that its colour does not replace the one set below.
        setTextAppearance(context, R.style.componentsText);
        setText(text);
        setAllCaps(false);
        setTextColor(Color.parseColor(textColor));
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.parseColor(background));
        // A radius far larger than the button gives it fully rounded ends, as on LocationTsk.
        shape.setCornerRadius(2.1311657E09F);
        setBackground(shape);
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        setPadding(2 * padding, padding, 2 * padding, padding);
        setCompoundDrawablePadding(padding);
        setCompoundDrawablesWithIntrinsicBounds(drawableStart, null, drawableEnd, null);
    }
}
