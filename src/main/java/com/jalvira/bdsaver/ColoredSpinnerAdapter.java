package com.jalvira.bdsaver;

import android.widget.ArrayAdapter;

import com.tguru.pingpong.R;

import util.helper;

/**
 * The tweak list: the server map's names (helper.domains), shown and dropped down on the colored
 * color_spinner_layout row.
 */
class ColoredSpinnerAdapter extends ArrayAdapter<String> {

    ColoredSpinnerAdapter(MainActivity activity) {
        super(activity, R.layout.color_spinner_layout, helper.domains);
        setDropDownViewResource(R.layout.color_spinner_layout);
    }
}
