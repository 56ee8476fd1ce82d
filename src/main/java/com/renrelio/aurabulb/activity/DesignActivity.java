/*
 * A 10-by-10 grid painter: touching cells paints them with the chosen swatch and records one 4-bit
 * colour code per cell in color_byte. A pattern handed over through the application's transfer map
 * as 50 bytes is unpacked into the grid at start. Play packs the 100 codes into 50 bytes, two per
 * byte, and writes them to the Bluetooth connection behind a four-byte header. Save packs the same
 * way, stores the bytes under a name and gallery type, and writes a one-fifth-scale snapshot of
 * the grid under the same time stamp. Gallery opens GalleryActivity and closes this screen.
 */
package com.renrelio.aurabulb.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.renrelio.aurabulb.AuroBulbApplication;
import com.renrelio.aurabulb.R;
import com.renrelio.aurabulb.bluetooth.CmdManager;
import com.renrelio.aurabulb.bluetooth.SPPService;
import com.renrelio.aurabulb.bluetooth.SppProc;
import com.renrelio.aurabulb.sqlite.DesignData;
import com.renrelio.aurabulb.sqlite.DesignData.GALLERY_TYPE;
import com.renrelio.aurabulb.sqlite.DesignDao;
import com.renrelio.aurabulb.util.ColorUtils;
import com.renrelio.aurabulb.util.DLog;
import com.renrelio.aurabulb.util.FileUtils;
import com.renrelio.aurabulb.util.StringUtils;
import com.renrelio.aurabulb.util.ToastUtils;

public class DesignActivity extends BaseActivity {

    public static final String TAG = "octopus.DesignActivity";
    ImageView imageList;
    Menu menu;
    GridView gv;
    int screenWidth;
    ImageView img;
    /**
     * ARGB value painted onto touched cells until a swatch is picked in doClick; it affects only
     * the on-screen background, while current_color holds the code that is stored.
     */
    int color = 0xff87b828;

    /**
     * One view per grid cell, index i matching color_byte[i]; the adapter hands out these same
     * views instead of inflating new ones.
     */
    ImageView[] images = new ImageView[100];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_design);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Screen width is needed before the grid lays out, because both the adapter and the touch
        // test size cells from it.
        screenWidth = wm.getDefaultDisplay().getWidth();
        img = (ImageView) findViewById(R.id.imageView1);
        initView();
        setListen();
        // Runs after initView, so the default code is COLOR2 whether or not a pattern was loaded.
        current_color = SppProc.BOX_COLOR.COLOR2.getByte();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the menu and any save popup still showing, so neither keeps a window attached to
        // a destroyed activity.
        menu.close();
        if (pop != null) {
            pop.dismiss();
        }
        finish();
    }


    private void setListen() {
        imageList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.showMenu();
            }
        });

        // Tests the touch point against every cell on each touch event, including moves, so
        // dragging paints each cell the finger passes over.
        gv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x = event.getRawX();
                float y = event.getRawY();
                for (int i = 0; i < images.length; i++) {
                    int[] location2 = new int[2];
                    images[i].getLocationInWindow(location2);
                    Rect r = new Rect();
                    images[i].getLocalVisibleRect(r);
                    // Cell side in pixels, e.g. screen width 1080 gives (1080 − 32) / 10 = 104;
                    // the division is on ints, so the fraction is dropped before it becomes a
                    // float.
                    float width = (screenWidth - 32) / 10;
                    float height = width;
                    // Strict bounds on both axes: a point exactly on a cell's edge paints no cell.
                    if ((x > location2[0] && x < location2[0] + width) && (y > location2[1] && y < location2[1] + height)) {
                        images[i].setBackgroundColor(color);
                        color_byte[i] = current_color;
                    }
                }
                // Returns false so the GridView still handles the event itself.
                return false;
            }
        });
    }


    /**
     * Cell views must exist before the adapter is set, because getView only configures and returns
     * images[position].
     */
    private void initView() {

        for (int i = 0; i < images.length; i++) {
            images[i] = new ImageView(this);
        }


        byte[] tmp = (byte[]) AuroBulbApplication.getInstance().getTransferMapElement("color_byte");
        // Removed right after reading, so a later opening of this screen does not load the same
        // pattern again.
        AuroBulbApplication.getInstance().removeTransferMapElement("color_byte");
        color_byte = new byte[100];
        if (tmp != null) {
            DLog.i(TAG, "tmp : " + tmp.length);
        }
        // Only an array of exactly 50 bytes is loaded; otherwise the grid starts with all 100
        // codes at 0. The low nibble goes to the even cell and the high nibble to the odd cell,
        // e.g. 0x35 gives cell 2i = 5 and cell 2i+1 = 3.
        if (tmp != null && tmp.length == 50) {
            for (int i = 0; i < 50; i++) {
                color_byte[i * 2] = (byte) (tmp[i] & 0x0f);
                color_byte[(i * 2 + 1)] = (byte) ((tmp[i] & 0xf0) >> 4);
            }
            DLog.i(TAG, "===================================================");
            DLog.i(TAG, StringUtils.getHex(color_byte));
            DLog.i(TAG, "===================================================");
        }

        gv = (GridView) findViewById(R.id.gridView1);
        gv.setAdapter(new ImageAdapter());
        imageList = (ImageView) findViewById(R.id.image_list);
        menu = new Menu(this);
    }


    /**
     * Per-cell colour codes, 100 entries; only the low four bits of each survive packing.
     */
    private byte[] color_byte;
    private byte current_color;

    /**
     * Each swatch button must have a plain colour background, because it is cast to ColorDrawable
     * before the id is checked. An unknown id leaves both the colour and the code unchanged.
     */
    public void doClick(View v) {
        Drawable bg = v.getBackground();
        ColorDrawable c = (ColorDrawable) bg;
        switch (v.getId()) {
            case R.id.color1:
                color = c.getColor();
                current_color = SppProc.BOX_COLOR.COLOR1.getByte();
                break;
            case R.id.color2:
                color = c.getColor();
                current_color = SppProc.BOX_COLOR.COLOR2.getByte();
                break;
            case R.id.color3:
                color = c.getColor();
                current_color = SppProc.BOX_COLOR.COLOR3.getByte();
                break;
            case R.id.color4:
                color = c.getColor();
                current_color = SppProc.BOX_COLOR.COLOR4.getByte();
                break;
            case R.id.color5:
                color = c.getColor();
                current_color = SppProc.BOX_COLOR.COLOR5.getByte();
                break;
            case R.id.color6:
                color = c.getColor();
                current_color = SppProc.BOX_COLOR.COLOR6.getByte();
                break;
            case R.id.color7:
                color = c.getColor();
                current_color = SppProc.BOX_COLOR.COLOR7.getByte();
                break;
            case R.id.color8:
                color = c.getColor();
                current_color = SppProc.BOX_COLOR.COLOR8.getByte();
                break;
        }
    }



    public void modelClick(View v) {

        switch (v.getId()) {
            case R.id.reset:
                // Blacks out every view and replaces color_byte with 100 zero codes; the
                // allocation repeats on each pass, so the array ends up all zero either way.
                for (int i = 0; i < images.length; i++) {
                    images[i].setBackgroundColor(Color.BLACK);
                    color_byte = new byte[100];
                }
                break;
            case R.id.play:
                byte[] data = new byte[50];
                for (int i = 0; i < 50; i++) {
                    // Packs two cells per byte, the reverse of the unpacking in initView: codes 5
                    // at 2i and 3 at 2i+1 give (3 << 4) + 5 = 0x35.
                    data[i] = (byte) (((color_byte[(i * 2 + 1)] & 0xf) << 4) + (color_byte[(i * 2)] & 0x0f));
                }
                DLog.i(TAG, "50字节数组 : " + StringUtils.getHex(data));
                sendData(data);
                break;
            case R.id.save:
                DLog.i(TAG, "保存");
                // Opens a focusable popup with a name field and one button per gallery type; each
                // type button runs the same save steps with its own GALLERY_TYPE.
                View popRoot = getLayoutInflater().inflate(R.layout.pop_save_design, null);

                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int screenWidth = dm.widthPixels;
                int screenHeight = dm.heightPixels;
                // Popup size from the display, e.g. 1080 × 1920 gives 771 × 960.
                int popwindowWidth = (int) (screenWidth * 5.0 / 7.0);
                int popwindowHeight = (int) (screenHeight * 1.0 / 2.0);
                pop = new PopupWindow(popRoot, popwindowWidth, popwindowHeight);
                pop.setFocusable(true);
                pop.showAtLocation((View) findViewById(R.id.rl_activity_design), Gravity.CENTER, 0, 0);

                final EditText pop_save_et = (EditText) popRoot.findViewById(R.id.pop_save_et);
                final Button pop_local = (Button) popRoot.findViewById(R.id.pop_local);
                final Button pop_popular = (Button) popRoot.findViewById(R.id.pop_popular);
                final Button pop_flag = (Button) popRoot.findViewById(R.id.pop_flag);
                final Button pop_no = (Button) popRoot.findViewById(R.id.pop_no);
                Button pop_cancel = (Button) popRoot.findViewById(R.id.pop_cancel);

                // The grid is packed when the popup opens, so the saved bytes are the grid as it
                // was at that moment.
                data_50 = new byte[50];
                for (int i = 0; i < 50; i++) {
                    data_50[i] = (byte) (((color_byte[(i * 2 + 1)] & 0xf) << 4) + (color_byte[(i * 2)] & 0x0f));
                }
                // One DesignData object is reused for every save; each button overwrites its time
                // stamp, name and type before inserting it.
                design_data.setData(data_50);
                design_data.setWidth(10);
                design_data.setHeight(10);
                pop_local.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DLog.i(TAG, "本地");
                        String name = pop_save_et.getText().toString();
                        // An empty name only shows a toast and keeps the popup open for another
                        // try.
                        if (null == name || "".equals(name)) {
                            ToastUtils.showLongToast(getResources().getString(R.string.pop_save_name_empty));
                        } else {
                            long time_stamp = System.currentTimeMillis();

                            // The same time stamp goes into the stored record and becomes the
                            // bitmap file name, which links the two.
                            design_data.setTime_stamp(time_stamp);
                            design_data.setName(name);
                            design_data.setGallery_type(GALLERY_TYPE.LOCAL);
                            DesignDao.insert(design_data);

                            Bitmap bitMap = convertViewToBitmap(gv);
                            FileUtils.saveMyBitmap("" + time_stamp, bitMap);
                            pop.dismiss();
                        }
                    }
                });
                pop_popular.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DLog.i(TAG, "本地");
                        String name = pop_save_et.getText().toString();
                        if (null == name || "".equals(name)) {
                            ToastUtils.showLongToast(getResources().getString(R.string.pop_save_name_empty));
                        } else {
                            long time_stamp = System.currentTimeMillis();

                            design_data.setTime_stamp(time_stamp);
                            design_data.setName(name);
                            // Same steps as the local save, only stored under the POPULAR gallery
                            // type.
                            design_data.setGallery_type(GALLERY_TYPE.POPULAR);
                            DesignDao.insert(design_data);

                            Bitmap bitMap = convertViewToBitmap(gv);
                            FileUtils.saveMyBitmap("" + time_stamp, bitMap);
                            pop.dismiss();

                        }
                    }
                });
                pop_flag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DLog.i(TAG, "本地");
                        String name = pop_save_et.getText().toString();
                        if (null == name || "".equals(name)) {
                            ToastUtils.showLongToast(getResources().getString(R.string.pop_save_name_empty));
                        } else {
                            long time_stamp = System.currentTimeMillis();

                            design_data.setTime_stamp(time_stamp);
                            design_data.setName(name);
                            // Same steps again, stored under the FLAGS gallery type.
                            design_data.setGallery_type(GALLERY_TYPE.FLAGS);
                            DesignDao.insert(design_data);

                            Bitmap bitMap = convertViewToBitmap(gv);
                            FileUtils.saveMyBitmap("" + time_stamp, bitMap);
                            pop.dismiss();
                        }
                    }
                });
                pop_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DLog.i(TAG, "本地");
                        String name = pop_save_et.getText().toString();
                        if (null == name || "".equals(name)) {
                            ToastUtils.showLongToast(getResources().getString(R.string.pop_save_name_empty));
                        } else {
                            long time_stamp = System.currentTimeMillis();

                            design_data.setTime_stamp(time_stamp);
                            design_data.setName(name);
                            // Same steps again, stored under the NOLETTER gallery type.
                            design_data.setGallery_type(GALLERY_TYPE.NOLETTER);
                            DesignDao.insert(design_data);

                            Bitmap bitMap = convertViewToBitmap(gv);
                            FileUtils.saveMyBitmap("" + time_stamp, bitMap);
                            pop.dismiss();
                        }
                    }
                });
                pop_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DLog.i(TAG, "取消");
                        // Closes the popup without storing anything.
                        pop.dismiss();
                    }
                });
                break;
            case R.id.gallery:
                Intent intent = new Intent(this, GalleryActivity.class);
                startActivity(intent);
                // Finishes this screen after starting the gallery, so the design screen is not
                // left on the back stack.
                finish();
                break;
        }
    }

    private byte[] data_50;
    private PopupWindow pop;

    private final DesignData design_data = new DesignData();


    private void sendData(byte[] data) {
        // 54 bytes in all: four fixed header bytes, then the 50 packed bytes copied to indices 4
        // to 53; data must hold at least 50 bytes.
        byte[] cmd_data = new byte[54];
        cmd_data[0] = 0x00;
        cmd_data[1] = 10;
        cmd_data[2] = 10;
        cmd_data[3] = 4;
        for (int i = 4; i < 54; i++) {
            cmd_data[i] = data[i - 4];
        }
        // CmdManager wraps the payload into a command, which is written to the shared SPPService
        // connection.
        byte[] cmd = CmdManager.getSetBoxColorCmd(cmd_data);
        SPPService.getInstance().write(cmd);
    }


    /**
     * Always reports 100 items, one per cell view in images.
     */
    class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public Object getItem(int position) {
            return images[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Sets each cell to a square of the computed side and takes its background from the
            // stored code, so a redraw shows color_byte rather than the touch colour.
            images[position].setLayoutParams(new AbsListView.LayoutParams((screenWidth - 32) / 10, (screenWidth - 32) / 10));
            int color = ColorUtils.getColorByData(color_byte[position]);
            images[position].setBackgroundResource(color);
            return images[position];
        }
    }


    /**
     * Draws the view at its current size into an ARGB_8888 bitmap, then scales it to one fifth on
     * each side, e.g. 1048 × 1048 becomes 209 × 209. A view that has not been laid out has width
     * 0, and Bitmap.createBitmap throws for a zero size.
     */
    public Bitmap convertViewToBitmap(View view) {

        DLog.i(TAG, "view : width : " + view.getWidth() + " , height : " + view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        Bitmap bitmap_new = FileUtils.scaleBitmap(bitmap, view.getWidth() / 5, view.getHeight() / 5);
        return bitmap_new;
    }
}
