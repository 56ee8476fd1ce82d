/*
 * Lets the user fill up to eight frame slots with designs, preview them as a frame animation, send
 * them to the bulb, or save them as a named animation. Slots live in design_datas, keyed 1 to 8,
 * with null for an empty slot. They can be preloaded in initData from an "AnimationData" element
 * in the application's transfer map. A tapped slot opens AnimationDesignActivity, and
 * onActivityResult stores the returned design in that slot. Preview, play and save all walk the
 * same map and skip empty slots. The thumbnail and drawable caches are static, so they are shared
 * by every instance of this activity and never emptied.
 */
package com.renrelio.aurabulb.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.renrelio.aurabulb.AuroBulbApplication;
import com.renrelio.aurabulb.R;
import com.renrelio.aurabulb.bluetooth.CmdManager;
import com.renrelio.aurabulb.bluetooth.SPPService;
import com.renrelio.aurabulb.sqlite.AnimationDao;
import com.renrelio.aurabulb.sqlite.AnimationData;
import com.renrelio.aurabulb.sqlite.DesignData;
import com.renrelio.aurabulb.sqlite.DesignDao;
import com.renrelio.aurabulb.util.DLog;
import com.renrelio.aurabulb.util.FileUtils;
import com.renrelio.aurabulb.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class AnimationActivity extends BaseActivity implements OnClickListener {
    public static final String TAG = "octopus.AnimationActivity";
    /**
     * Slot number to design. onCreate gives all eight keys a null value, so every slot key exists
     * before any lookup or iteration.
     */
    private Map<Integer, DesignData> design_datas;
    /**
     * Starts empty and is replaced on save. After a save it holds the last row read back from the
     * database.
     */
    private AnimationData animationData;
    /**
     * Rebuilt by initAnimation on each preview, so it always reflects the current slots and speed.
     */
    private AnimationDrawable frameAnim;
    /**
     * Thumbnails keyed by design time stamp. Key 0 holds the "add" placeholder used for empty
     * slots.
     */
    private static Map<Long, Bitmap> bitMapCache = new HashMap<Long, Bitmap>();
    /**
     * Frame drawables keyed by design time stamp. This map is static, like the bitmap cache, so
     * entries outlive the activity.
     */
    private static Map<Long, Drawable> drawableCache = new HashMap<Long, Drawable>();
    ImageView img1, img2, img3, img4, img5, img6, img7, img8, ivAnimation, imagelist;
    SeekBar speedSeekBar;
    TextView tvSlow, tvNormal, tvFast;
    RadioButton rdPreview, rdPlay, rdSave, rdGallery;
    Menu menu;

    private PopupWindow pop;
    /**
     * Starts at 500 ms, the slow stop where the seek bar starts. After that it is always 500, 3000
     * or 8000 ms, and it is sent with each play command.
     */
    private long interval = 500;
    /**
     * The slot (1 to 8) whose editor was opened last. onActivityResult writes the returned design
     * into this slot.
     */
    private int currentDesign;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_animation1);
        design_datas = new HashMap<>();
        design_datas.put(1, null);
        design_datas.put(2, null);
        design_datas.put(3, null);
        design_datas.put(4, null);
        design_datas.put(5, null);
        design_datas.put(6, null);
        design_datas.put(7, null);
        design_datas.put(8, null);
        // The freshly built map is empty, so initAnimation (called inside initView) gives the
        // preview no frames yet. A later tap on reset rebuilds it.
        animationData = new AnimationData();
        initView();
        setListen();
        initData();
    }

    private void initView() {
        img1 = (ImageView) findViewById(R.id.imageView1);
        img2 = (ImageView) findViewById(R.id.imageView2);
        img3 = (ImageView) findViewById(R.id.imageView3);
        img4 = (ImageView) findViewById(R.id.imageView4);
        img5 = (ImageView) findViewById(R.id.ImageView5);
        img6 = (ImageView) findViewById(R.id.ImageView6);
        img7 = (ImageView) findViewById(R.id.ImageView7);
        img8 = (ImageView) findViewById(R.id.ImageView8);
        ivAnimation = (ImageView) this.findViewById(R.id.ivAnimation);


        ViewTreeObserver vto = ivAnimation.getViewTreeObserver();
        // The measured size is only known once layout has run. Hooking the pre-draw pass lets the
        // view be resized before its first frame is shown.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            // 当绘制时回调
            @Override
            public boolean onPreDraw() {
                // 只需执行一次
                ivAnimation.getViewTreeObserver().removeOnPreDrawListener(this);
                // 将ivAnimation设为以较短边为边长的正方形
                int height = ivAnimation.getMeasuredHeight();
                int width = ivAnimation.getMeasuredWidth();
                // Makes the preview square on its shorter side: a 600x900 measurement becomes
                // 600x600. Returning true lets this draw pass go ahead.
                ivAnimation.setLayoutParams(new LinearLayout.LayoutParams(Math.min(height, width), Math.min(height, width)));
                DLog.i(TAG, "height : " + height + " , width : " + width);
                return true;
            }
        });

        speedSeekBar = (SeekBar) findViewById(R.id.seekBar1);
        rdPreview = (RadioButton) findViewById(R.id.reset);
        rdPlay = (RadioButton) findViewById(R.id.play);
        rdSave = (RadioButton) findViewById(R.id.save);
        rdGallery = (RadioButton) findViewById(R.id.gallery);
        menu = new Menu(this);
        imagelist = (ImageView) findViewById(R.id.image_list);
        initAnimation();
        // Only the end of a drag matters. The bar then snaps to one of three stops so that
        // interval and initAnimation agree.
        speedSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int process = seekBar.getProgress();
                // Progress 40 falls in 33..65, snaps to 50 and sets interval to 3000 ms. Progress
                // 70 snaps to 100 and sets 8000 ms.
                if (process >= 0 && process < 33) {
                    seekBar.setProgress(0);
                    interval = 500;
                } else if (process >= 33 && process < 66) {
                    seekBar.setProgress(50);
                    interval = 3000;
                } else if (process >= 66 && process <= 100) {
                    seekBar.setProgress(100);
                    interval = 8000;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });


    }

    private void initData() {
        // A caller hands over a saved animation through the application's transfer map. Without
        // one, every slot stays empty.
        AnimationData animationData = (AnimationData) AuroBulbApplication.getInstance().getTransferMapElement("AnimationData");
        if (animationData != null) {
            Map<Integer, Long> map = animationData.getMap();
            Set<Entry<Integer, Long>> entries = map.entrySet();
            for (Entry<Integer, Long> entry : entries) {
                int key = entry.getKey();
                // The map's values are time stamps, and they are looked up as design names in
                // their string form.
                DesignData value = DesignDao.queryBeanByName("" + entry.getValue());
                design_datas.put(key, value);
            }
            freshViews();
            // The element is removed once read, so it is consumed a single time.
            AuroBulbApplication.getInstance().removeTransferMapElement("AnimationData");
        }
    }

    private void initAnimation() {
        frameAnim = new AnimationDrawable();
        // Reads the snapped seek position: 0, 50 and 100 give 500, 3000 and 8000 ms per frame. Any
        // other value falls back to 500.
        int time = 0;
        int progress = speedSeekBar.getProgress();
        if (progress == 0) {
            time = 500;
        } else if (progress == 50) {
            time = 3000;
        } else if (progress == 100) {
            time = 8000;
        } else {
            time = 500;
        }
        Set<Entry<Integer, DesignData>> entry_set = design_datas.entrySet();
        for (Entry<Integer, DesignData> entry : entry_set) {
            DesignData data = entry.getValue();
            // Empty slots are skipped, so filled slots play back to back with no blank frames
            // between them.
            if (data != null) {
                DLog.i(TAG, "添加图片 : " + data.getTime_stamp());
                Drawable drawable = getDrawable(data.getTime_stamp());
                frameAnim.addFrame(drawable, time);
            }
        }
        // Plays through once and stops on the last frame, instead of looping.
        frameAnim.setOneShot(true);
        ivAnimation.setBackgroundDrawable(frameAnim);
    }


    private void setListen() {
        img1.setOnClickListener(this);
        img2.setOnClickListener(this);
        img3.setOnClickListener(this);
        img4.setOnClickListener(this);
        img5.setOnClickListener(this);
        img6.setOnClickListener(this);
        img7.setOnClickListener(this);
        img8.setOnClickListener(this);
        rdPreview.setOnClickListener(this);
        rdPlay.setOnClickListener(this);
        rdSave.setOnClickListener(this);
        rdGallery.setOnClickListener(this);
        imagelist.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.showMenu();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Rebuilds the animation, then stops any run in progress so that start begins again
            // from the first frame.
            case R.id.reset:
                initAnimation();
                if (frameAnim.isRunning()) {
                    frameAnim.stop();
                }
                frameAnim.start();
                break;
            case R.id.play:
                // seq counts only filled slots. With slots 2 and 5 filled, they are sent as 0 and
                // 1.
                int seq = 0;
                Set<Entry<Integer, DesignData>> entry_set = design_datas.entrySet();
                for (Entry<Integer, DesignData> entry : entry_set) {
                    DesignData data = entry.getValue();
                    if (data != null) {
                        byte[] data1 = data.getData();
                        // Each filled slot becomes one command carrying its design bytes, its
                        // sequence number and the chosen interval. Each command is written
                        // straight to the serial service.
                        byte[] cmd = CmdManager.getAnimationCmd(data1, seq++, interval);
                        SPPService.getInstance().write(cmd);
                    }
                }
                break;
            case R.id.save:
                final View popRoot = getLayoutInflater().inflate(R.layout.pop_save_animation, null);
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int screenWidth = dm.widthPixels;
                int screenHeight = dm.heightPixels;
                // Sizes the dialog from the screen: a 1080x1920 display gives 771x480 pixels.
                int popwindowWidth = (int) (screenWidth * 5.0 / 7.0);
                int popwindowHeight = (int) (screenHeight * 1.0 / 4.0);
                pop = new PopupWindow(popRoot, popwindowWidth, popwindowHeight);
                // Focus is needed so the name field can take keyboard input and the popup can be
                // dismissed from outside.
                pop.setFocusable(true);
                pop.showAtLocation((View) findViewById(R.id.ll_activity_animation), Gravity.CENTER, 0, 0);
                final EditText pop_save_et = (EditText) popRoot.findViewById(R.id.pop_save_et);
                Button pop_cancel = (Button) popRoot.findViewById(R.id.pop_cancel);
                Button pop_done = (Button) popRoot.findViewById(R.id.pop_done);
                pop_cancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pop.dismiss();
                    }
                });
                pop_done.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String name = pop_save_et.getText().toString();
                        // An empty name keeps the dialog open and shows a toast instead of saving.
                        if (name != null && !"".equals(name)) {
                            long time_stamp = System.currentTimeMillis();
                            // Builds the record from the current slot map. The save time stamp
                            // serves as its time stamp.
                            animationData = new AnimationData(design_datas);
                            animationData.setTime_stamp(time_stamp);
                            animationData.setName(name);
                            DLog.i(TAG, animationData.toString());
                            long result = AnimationDao.insert(animationData);
                            DLog.i(TAG, "result : " + result);
                            DLog.i(TAG, "数据库查询结果 : ");
                            // Reads back every stored animation only to log it. The cursor is
                            // closed before the dialog goes away.
                            Cursor cursor = AnimationDao.queryAll();
                            for (int i = 0; i < cursor.getCount(); i++) {
                                animationData = new AnimationData(cursor, i);
                                DLog.i(TAG, animationData.toString());
                            }
                            cursor.close();
                            pop.dismiss();
                        } else {
                            ToastUtils.showLongToast(getResources().getString(R.string.pop_save_name_empty));
                        }
                    }
                });
                break;
            case R.id.gallery:
                Intent intent = new Intent(getApplicationContext(), GalleryActivity.class);
                startActivity(intent);
                // The activity finishes as it opens the gallery, so returning from the gallery
                // does not come back to this screen.
                finish();
                break;
            case R.id.imageView1:
                DesignData data = design_datas.get(1);
                // The slot is recorded before the editor opens, so the result can be routed back
                // to it.
                currentDesign = 1;
                if (data != null) {
                    // A filled slot passes its design bytes to the editor. An empty slot passes
                    // nothing here.
                    AuroBulbApplication.getInstance().putTransferMapElement("color_byte", data.getData());
                }
                goDesignActivity();
                break;
            case R.id.imageView2:
                DesignData data2 = design_datas.get(2);
                currentDesign = 2;
                if (data2 != null) {
                    AuroBulbApplication.getInstance().putTransferMapElement("color_byte", data2.getData());
                }
                goDesignActivity();
                break;
            case R.id.imageView3:
                DesignData data3 = design_datas.get(3);
                currentDesign = 3;
                if (data3 != null) {
                    AuroBulbApplication.getInstance().putTransferMapElement("color_byte", data3.getData());
                }
                goDesignActivity();
                break;
            case R.id.imageView4:
                DesignData data4 = design_datas.get(4);
                currentDesign = 4;
                if (data4 != null) {
                    AuroBulbApplication.getInstance().putTransferMapElement("color_byte", data4.getData());
                }
                goDesignActivity();
                break;
            case R.id.ImageView5:
                DesignData data5 = design_datas.get(5);
                currentDesign = 5;
                if (data5 != null) {
                    AuroBulbApplication.getInstance().putTransferMapElement("color_byte", data5.getData());
                }
                goDesignActivity();
                break;
            case R.id.ImageView6:
                DesignData data6 = design_datas.get(6);
                currentDesign = 6;
                if (data6 != null) {
                    AuroBulbApplication.getInstance().putTransferMapElement("color_byte", data6.getData());
                }
                goDesignActivity();
                break;
            case R.id.ImageView7:
                DesignData data7 = design_datas.get(7);
                currentDesign = 7;
                if (data7 != null) {
                    AuroBulbApplication.getInstance().putTransferMapElement("color_byte", data7.getData());
                }
                goDesignActivity();
                break;
            case R.id.ImageView8:
                DesignData data8 = design_datas.get(8);
                currentDesign = 8;
                if (data8 != null) {
                    AuroBulbApplication.getInstance().putTransferMapElement("color_byte", data8.getData());
                }
                goDesignActivity();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a save dialog that is still showing, so its window does not stay attached
        // after the activity is gone.
        if (pop != null) {
            pop.dismiss();
        }
    }

    private void goDesignActivity() {
        Intent intent = new Intent(getApplicationContext(), AnimationDesignActivity.class);
        // The request code is never checked. onActivityResult acts on the result code alone.
        startActivityForResult(intent, 1989);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The editor sets result 1989 on Done only; then the frame under "design" replaces the
        // remembered slot. Cancel leaves the slot as it was.
        if (resultCode == 1989) {
            DesignData data2 = (DesignData) AuroBulbApplication.getInstance().getTransferMapElement("design");
            // The slot takes whatever value is stored under "design", and every thumbnail is then
            // redrawn.
            design_datas.put(currentDesign, data2);
            freshViews();
        }
    }

    private void freshViews() {
        // Each slot is redrawn, either with its design's thumbnail or with the placeholder for an
        // empty slot.
        img1.setImageBitmap(getBitMap(1));
        img2.setImageBitmap(getBitMap(2));
        img3.setImageBitmap(getBitMap(3));
        img4.setImageBitmap(getBitMap(4));
        img5.setImageBitmap(getBitMap(5));
        img6.setImageBitmap(getBitMap(6));
        img7.setImageBitmap(getBitMap(7));
        img8.setImageBitmap(getBitMap(8));
    }

    public Bitmap getBitMap(int index) {
        DesignData data = design_datas.get(index);
        // An empty slot keeps time stamp 0, which picks the shared placeholder image below.
        long time_stamp = 0;
        if (data != null) {
            time_stamp = data.getTime_stamp();
        }
        Bitmap bitmap = bitMapCache.get(time_stamp);
        if (bitmap == null) {
            // A filled slot loads its image file once and caches it. Later calls with the same
            // time stamp reuse that image.
            if (time_stamp != 0) {
                bitmap = FileUtils.getLocalBitmap(time_stamp);
                bitMapCache.put(time_stamp, bitmap);
            } else if (time_stamp == 0) {
                bitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.animation_img_add);
                // The placeholder is decoded from resources once and shared by every empty slot.
                bitMapCache.put(0L, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Static, so the cache is shared with any other caller. Each design file is turned into a
     * drawable at most once per time stamp.
     */
    public static Drawable getDrawable(long time_stamp) {
        Drawable drawable = drawableCache.get(time_stamp);
        if (drawable == null) {
            drawable = Drawable.createFromPath(FileUtils.getLocalBitmapPath(time_stamp));
            drawableCache.put(time_stamp, drawable);
        }
        return drawable;
    }

}
