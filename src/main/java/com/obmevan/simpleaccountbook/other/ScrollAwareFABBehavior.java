package com.obmevan.simpleaccountbook.other;

import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Shows and hides the add button while the record list scrolls. Hidden means INVISIBLE, which
 * ShowFragment checks for.
 */
public class ScrollAwareFABBehavior {

    public static void show(FloatingActionButton button) {
        button.setVisibility(View.VISIBLE);
    }

    public static void hide(FloatingActionButton button) {
        button.setVisibility(View.INVISIBLE);
    }
}
