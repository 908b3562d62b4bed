/*
 * Gives each subclass gesture callbacks for touches on MainActivity. Once its view exists it
 * builds a GestureDetector with itself as the listener. It then registers a touch listener that
 * feeds each event to that detector. The listener is unregistered in onDestroyView. The callbacks
 * here do nothing and return false, so subclasses override the gestures they need. The cast means
 * the hosting activity must be a MainActivity.
 */
package com.obmevan.simpleaccountbook.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.obmevan.simpleaccountbook.ui.acitvity.MainActivity;

/**
 * Fragment 基类
 * <p>
 * 把主界面的触摸事件交给手势识别器
 */

public class BaseFragment extends Fragment implements GestureDetector.OnGestureListener {

    public Context mContext;
    public GestureDetector detector;
    public MainActivity mainActivity;
    public MainActivity.MyOnTouchListener myOnTouchListener;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContext = getActivity();
        // Throws ClassCastException if the fragment is hosted by any other activity.
        mainActivity = (MainActivity) getActivity();
        detector = new GestureDetector(getActivity(), this);

        // Kept in a field so onDestroyView can unregister this same instance.
        myOnTouchListener = new MainActivity.MyOnTouchListener() {
            @Override
            public boolean onTouch(MotionEvent ev) {
                return detector.onTouchEvent(ev); //将手势传递给手势识别器
            }
        };

        mainActivity.registerMyOnTouchListener(myOnTouchListener);
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the view goes away so the activity stops sending touches to this
        // fragment's detector.
        mainActivity.unregisterMyOnTouchListener(myOnTouchListener);
        super.onDestroyView();
    }

    /**
     * Default no-op; subclasses override this and the other callbacks, such as onFling, to react
     * to a gesture.
     */
    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }
}
