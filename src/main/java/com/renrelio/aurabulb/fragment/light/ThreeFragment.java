/*
 * Lets the user pick one of seven fixed colors and sends it to the device at once. onCreateView
 * finds the seven radio buttons and makes the fragment their shared click listener. onClick turns
 * the clicked button into a one-byte color code, wraps it in a command with CmdManager and writes
 * it through the single SPPService instance. No state is kept between clicks beyond the button
 * references.
 */
package com.renrelio.aurabulb.fragment.light;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.renrelio.aurabulb.R;
import com.renrelio.aurabulb.bluetooth.CmdManager;
import com.renrelio.aurabulb.bluetooth.SPPService;
import com.renrelio.aurabulb.bluetooth.SppProc;

public class ThreeFragment extends Fragment implements View.OnClickListener {
    /**
     * References to the seven color buttons; they are used only to attach the click listener.
     */
    RadioButton btColor1, btColor2, btColor3, btColor4, btColor5, btColor6, btColor7;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_three, null);
        btColor1 = (RadioButton) view.findViewById(R.id.color1);
        btColor2 = (RadioButton) view.findViewById(R.id.color2);
        btColor3 = (RadioButton) view.findViewById(R.id.color3);
        btColor4 = (RadioButton) view.findViewById(R.id.color4);
        btColor5 = (RadioButton) view.findViewById(R.id.color5);
        btColor6 = (RadioButton) view.findViewById(R.id.color6);
        btColor7 = (RadioButton) view.findViewById(R.id.color7);

        btColor1.setOnClickListener(this);
        btColor2.setOnClickListener(this);
        btColor3.setOnClickListener(this);
        btColor4.setOnClickListener(this);
        btColor5.setOnClickListener(this);
        btColor6.setOnClickListener(this);
        btColor7.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the seven color buttons have this listener, so the switch always matches one of
        // them and fills this array with exactly one byte from SppProc.BOX_COLOR; for example,
        // tapping color3 gives the byte of COLOR3.
        byte[] cmd_data = null;
        switch (v.getId()) {
            case R.id.color1:
                cmd_data = new byte[]{SppProc.BOX_COLOR.COLOR1.getByte()};
                break;
            case R.id.color2:
                cmd_data = new byte[]{SppProc.BOX_COLOR.COLOR2.getByte()};
                break;
            case R.id.color3:
                cmd_data = new byte[]{SppProc.BOX_COLOR.COLOR3.getByte()};
                break;
            case R.id.color4:
                cmd_data = new byte[]{SppProc.BOX_COLOR.COLOR4.getByte()};
                break;
            case R.id.color5:
                cmd_data = new byte[]{SppProc.BOX_COLOR.COLOR5.getByte()};
                break;
            case R.id.color6:
                cmd_data = new byte[]{SppProc.BOX_COLOR.COLOR6.getByte()};
                break;
            case R.id.color7:
                cmd_data = new byte[]{SppProc.BOX_COLOR.COLOR7.getByte()};
                break;
        }
        // Each tap builds and writes a new command, even when the same color is tapped twice.
        byte[] cmd = CmdManager.getColorCmd(cmd_data);
        SPPService.getInstance().write(cmd);
    }
}
