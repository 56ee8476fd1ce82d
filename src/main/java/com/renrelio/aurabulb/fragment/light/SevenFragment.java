package com.renrelio.aurabulb.fragment.light;

/**
 * The page of mode COLOR_PIECE.
 */
public class SevenFragment extends ModeFragment {
    public SevenFragment() {
        super("Colour piece");
    }
}
