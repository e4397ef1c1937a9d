/*
 * Map fragment that reports touches on the map to a listener supplied by the caller. onCreateView
 * lays a transparent, full-size TouchableWrapper over the map view. The wrapper calls the listener
 * on each press and release and then passes the event on unchanged, so the map still pans and
 * zooms.
 */
package com.caltavio.caltavio;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

public class WorkaroundMapFragment extends SupportMapFragment {

    public interface OnTouchListener {
        public abstract void onTouch();
    }

    /**
     * setListener has to be called before the map gets its first touch, because the wrapper calls
     * this listener on every press and release.
     */
    private OnTouchListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, parent, savedInstanceState);
        // Added as the last child of the map's root view, so it is drawn on top and sees touches
        // first; the root has to be a ViewGroup for the cast below.
        TouchableWrapper frameLayout = new TouchableWrapper(getActivity());
        frameLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        ((ViewGroup) layout).addView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    public void setListener(OnTouchListener listener) {
        mListener = listener;
    }

    public class TouchableWrapper extends FrameLayout {

        public TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mListener.onTouch();
                    break;

                case MotionEvent.ACTION_UP:
                    mListener.onTouch();
                    break;
            }
            // Returning the normal dispatch result means the listener only observes events and
            // never consumes them.
            return super.dispatchTouchEvent(event);
        }
    }
}
