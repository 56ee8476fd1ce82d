package com.renrelio.aurabulb.fragment.light;

/**
 * The page of mode FOREST.
 */
public class FiveFragment extends ModeFragment {
    public FiveFragment() {
        super("Forest");
    }
}
