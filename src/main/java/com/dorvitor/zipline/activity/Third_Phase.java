/*
 * A fragment with no behaviour of its own: the host creates it, and the fragment manager attaches
 * the inflated view.
 */
package com.dorvitor.zipline.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvitor.zipline.R;
import com.dorvitor.zipline.interfaces.HackthonState;

/**
 * The hackathon's third phase, shown for state 1. It only shows its layout.
 */
public class Third_Phase extends Fragment {
    public HackthonState delegation = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // False keeps the inflater from adding the view to container, which the fragment manager
        // does itself; container still supplies the layout parameters.
        return inflater.inflate(R.layout.third_phase_layout, container, false);
    }
}
