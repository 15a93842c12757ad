/*
 * Compound view for a location field: an editable text holding "latitude,longitude", a styled
 * button and an osmdroid map. The constructor configures osmdroid and inflates the layout. It then
 * centres the map on the given text, or hides the map when the text is empty. doLocation reads the
 * device position through GPSTracker, writes it into the text and redraws the map; getText returns
 * the current text to the caller.
 */
package com.syrezo.opk.tasker.component;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;
import com.syrezo.opk.tasker.BaseActivity;
import com.syrezo.opk.tasker.R;
import com.syrezo.opk.tasker.utils.GPSTracker;

import java.io.File;

import org.osmdroid.api.IMapController;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

public class LocationTsk extends RelativeLayout {
    private EditText locationText;
    private Activity context;
    private final MapView map;
    private final Drawable icon;


    public LocationTsk(Activity context,String text,String buttonText,String buttonColor,String buttonTextColor) {
        super(context);
        this.context = context;
        // osmdroid is configured before the layout is inflated, because the MapView inside reads
        // these settings when it is created; tiles are cached in a "tiles2" folder under
        // osmdroid's base path.
        File file = new File(Configuration.getInstance().getOsmdroidBasePath().getAbsoluteFile(), "tiles2");
        Configuration.getInstance().setOsmdroidTileCache(file);
        Configuration.getInstance().load(context, PreferenceManager.getDefaultSharedPreferences(context));
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.location_tsk, this, true);
        locationText = findViewById(R.id.text);
        MaterialButton materialButton = findViewById(R.id.locationbtn);
        locationText.setText(text);
        map = findViewById(R.id.map);
        icon = getResources().getDrawable(R.mipmap.location_white);
        // Empty text means no location yet. Otherwise the text must be two numbers split by a
        // comma: "12.5,-3.25" gives latitude 12.5 and longitude -3.25.
        if (text.length()==0){
            map.setVisibility(View.GONE);
        }else {
            mapConfig(Double.valueOf(text.split(",")[0]),Double.valueOf(text.split(",")[1]));
        }
        materialButton.setText(buttonText);
        materialButton.setTextColor(Color.parseColor(buttonTextColor));
        materialButton.setTextAppearance(context,R.style.componentsText);
        materialButton.setAllCaps(false);
        materialButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(buttonColor)));
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(2.1311657E09F);
        materialButton.setBackground(shape);
        materialButton.setPadding(5,5,5,5);
        materialButton.setIcon(icon);
        materialButton.setOnClickListener(v -> {
            // The click passes this view and the activity to BaseActivity.getLocation.
            BaseActivity.getLocation(this,context);
        });

    }

    public String getText() {
        return locationText.getText().toString();
    }

    public void doLocation() {
        GPSTracker gpsTracker = new GPSTracker(context);
        if (gpsTracker.canGetLocation()) {
            // A reading of exactly 0,0 is treated as no fix, and the text and map stay as they
            // were.
            if(gpsTracker.getLatitude()==0&&gpsTracker.getLongitude()==0){
                Toast.makeText(context, "Please try again", Toast.LENGTH_LONG).show();

            }else {
                // Written in the same comma form that the constructor parses.
                String location = gpsTracker.getLatitude() + "," + gpsTracker.getLongitude();
                locationText.setText(location);
                mapConfig(gpsTracker.getLatitude(),gpsTracker.getLongitude());
            }
        } else {
            // When location cannot be read, GPSTracker's settings alert is shown instead.
            gpsTracker.showSettingsAlert();
        }
    }

    /**
     * Each call replaces the marker of the call before.
     */
    private void mapConfig(double latitude,double longitude) {
        // Also makes the map visible again after the constructor hid it for empty text, and shows
        // MAPNIK tiles at a fixed zoom of 9.5, centred on the point.
        Marker startMarker = new Marker(map);
        startMarker.setIcon(getResources().getDrawable(R.mipmap.pin));
        map.setVisibility(View.VISIBLE);
        map.setTileSource(TileSourceFactory.MAPNIK);
        IMapController mapController = map.getController();
        mapController.setZoom(9.5);
        GeoPoint startPoint = new GeoPoint(latitude, longitude);
        mapController.setCenter(startPoint);
        startMarker.setPosition(startPoint);
        map.getOverlays().clear();
        map.getOverlays().add(startMarker);
    }
}
