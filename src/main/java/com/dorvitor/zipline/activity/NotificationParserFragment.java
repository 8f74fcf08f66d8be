package com.dorvitor.zipline.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvitor.zipline.R;

/**
 * Shown for a type 1 notification. Such a notification carries no details, so the fragment takes
 * no arguments and only shows its layout.
 */
public class NotificationParserFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.notification_parser_fragment_layout, container, false);
    }
}
