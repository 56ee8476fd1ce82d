package com.renrelio.aurabulb.fragment.light;

/**
 * The page of mode COUNT_DOWN.
 */
public class EightFragment extends ModeFragment {
    public EightFragment() {
        super("Count down");
    }
}
