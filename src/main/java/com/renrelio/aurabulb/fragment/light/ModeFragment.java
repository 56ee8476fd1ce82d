package com.renrelio.aurabulb.fragment.light;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A light page that shows only the name of its mode; LightActivity sends the mode when the page
 * is selected.
 */
public abstract class ModeFragment extends Fragment {
    private final String mode;

    protected ModeFragment(String mode) {
        this.mode = mode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getActivity());
        view.setGravity(Gravity.CENTER);
        view.setTextSize(24);
        view.setText(mode);
        return view;
    }
}
