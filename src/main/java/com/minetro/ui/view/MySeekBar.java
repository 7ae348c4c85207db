/*
 * A SeekBar that, when constructed, inflates a small popup layout holding a time label and wraps
 * it in a focusable PopupWindow. The popup view, its label and a two-int location array are kept
 * in fields. The class adds no methods of its own.
 */
package com.minetro.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.minetro.applib.R;

public class MySeekBar extends SeekBar {

    private PopupWindow popupWindow;
    private View popupView;
    private final int defaultOffset = 25;
    private int[] location;
    private TextView timeText;

    public MySeekBar(Context context) {
        // Passes null attributes to the two-argument constructor, so both construction paths build
        // the popup.
        this(context, null);
    }

    public MySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        popupView = inflater.inflate(R.layout.seek_popu, null);
        timeText = (TextView) popupView.findViewById(R.id.dialogSeekTime);
        // The view has just been inflated and not yet measured, so getWidth and getHeight both
        // return 0 here.
        popupWindow = new PopupWindow(popupView, popupView.getWidth(), popupView.getHeight(), true);
        location = new int[2];
    }


}
