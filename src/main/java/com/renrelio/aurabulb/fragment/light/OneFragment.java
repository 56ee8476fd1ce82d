package com.renrelio.aurabulb.fragment.light;

/**
 * The page of mode CLOCK.
 */
public class OneFragment extends ModeFragment {
    public OneFragment() {
        super("Clock");
    }
}
