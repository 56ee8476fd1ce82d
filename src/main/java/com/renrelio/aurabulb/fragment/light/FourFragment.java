package com.renrelio.aurabulb.fragment.light;

/**
 * The page of mode SOUND_LIGHT.
 */
public class FourFragment extends ModeFragment {
    public FourFragment() {
        super("Sound light");
    }
}
