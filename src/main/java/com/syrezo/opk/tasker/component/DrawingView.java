/*
 * Turns touches into strokes. Each finger-down starts a new Path with its own Paint in the current
 * colour, and moves and the lift extend it with straight segments. onDraw draws the strokes over
 * whatever the superclass draws, pairing each path with its paint by index. persistImage flattens
 * the result onto white and writes it to a JPEG file from ImagePicker.
 */
package com.syrezo.opk.tasker.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.syrezo.opk.tasker.utils.ImagePicker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Finger drawing over the view's background (the photo on the drawing screen, plain white for a
 * signature). Each stroke keeps the colour chosen when it was drawn.
 */
public class DrawingView extends AppCompatImageView {
    /**
     * Item i of paths is drawn with item i of paints, so the two are always added and cleared
     * together.
     */
    private final ArrayList<Path> paths = new ArrayList<>();
    private final ArrayList<Paint> paints = new ArrayList<>();
    /**
     * Only strokes started after a change use the new colour; earlier strokes keep their own
     * Paint.
     */
    private int color = Color.BLACK;

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void changeColor(int color) {
        this.color = color;
    }

    public void clearCanvas() {
        paths.clear();
        paints.clear();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(color);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                // The stroke is 4 dp wide, e.g. 12 px on a screen of density 3.
                paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
                Path path = new Path();
                path.moveTo(event.getX(), event.getY());
                paths.add(path);
                paints.add(paint);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // This guards against a move or lift that arrives with no stroke started.
                if (!paths.isEmpty()) {
                    paths.get(paths.size() - 1).lineTo(event.getX(), event.getY());
                }
                break;
            default:
                // Other actions, such as cancel, are not consumed and cause no redraw.
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < paths.size(); i++) {
            canvas.drawPath(paths.get(i), paints.get(i));
        }
    }

    /**
     * Renders the view, background included, into a new JPEG file and returns it.
     */
    public File persistImage(Context context) {
        // The bitmap is at least 1 by 1, because a bitmap cannot have zero size and the view may
        // not be laid out yet.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // JPEG has no transparency: strokes without a background go on white
        canvas.drawColor(Color.WHITE);
        // draw renders the background, the image and the strokes into the bitmap.
        draw(canvas);
        File file = ImagePicker.getFile(context);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
}
