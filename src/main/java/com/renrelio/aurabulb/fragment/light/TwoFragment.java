package com.renrelio.aurabulb.fragment.light;

/**
 * The page of mode TEMPRETURE.
 */
public class TwoFragment extends ModeFragment {
    public TwoFragment() {
        super("Temperature");
    }
}
