package com.renrelio.aurabulb.fragment.light;

/**
 * The page of mode MARQUEEN.
 */
public class SixFragment extends ModeFragment {
    public SixFragment() {
        super("Marquee");
    }
}
