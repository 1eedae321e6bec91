package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.Locale;

/**
 * Stand-in for the Google Maps view (a renderer, not rebuilt here): hands out its one map and
 * draws it plainly: a solid background, the camera's place and zoom, and each marker as a dot
 * with its title, placed around the camera by the Mercator projection.
 */
public class MapView extends View {
    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    /** Hands the map to the callback on the main thread, after the current work, as the real view does. */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    /**
     * These lifecycle calls do nothing here; the real MapView needs them forwarded to show its
     * map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        paint.setColor(0xFFDDE6D5);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        LatLng camera = map.getCameraTarget();
        paint.setColor(0xFF333333);
        canvas.drawText(String.format(Locale.US, "%.4f, %.4f  zoom %.0f", camera.latitude, camera.longitude,
                map.getCameraZoom()), 4 * density, getHeight() - 4 * density, paint);
        double scale = 256 * Math.pow(2, map.getCameraZoom()) * density;
        for (MarkerOptions marker : map.getMarkers()) {
            float x = getWidth() / 2f + (float) ((x(marker.getPosition()) - x(camera)) * scale);
            float y = getHeight() / 2f + (float) ((y(marker.getPosition()) - y(camera)) * scale);
            paint.setColor(0xFFD32F2F);
            canvas.drawCircle(x, y, 6 * density, paint);
            if (marker.getTitle() != null) {
                paint.setColor(0xFF111111);
                canvas.drawText(marker.getTitle(), x + 9 * density, y + 4 * density, paint);
            }
        }
    }

    private static double x(LatLng place) {
        return (place.longitude + 180) / 360;
    }

    private static double y(LatLng place) {
        double lat = Math.toRadians(place.latitude);
        return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2;
    }
}
