/*
 * Runs a 10×10 cell editor for a design with four bits per cell. It reads a packed 50-byte array
 * that the application left in its transfer map under "color_byte" and unpacks it into 100 cell
 * codes. Touches on the grid paint cells with the chosen palette colour and store that colour's
 * code. "Done" packs the codes back into 50 bytes, stores a DesignData record through DesignDao
 * and saves a scaled snapshot of the grid. It then returns the record to the caller under the
 * transfer key "design" with result code 1989.
 */
package com.renrelio.aurabulb.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.renrelio.aurabulb.AuroBulbApplication;
import com.renrelio.aurabulb.R;
import com.renrelio.aurabulb.bluetooth.CmdManager;
import com.renrelio.aurabulb.bluetooth.SPPService;
import com.renrelio.aurabulb.bluetooth.SppProc;
import com.renrelio.aurabulb.sqlite.DesignData;
import com.renrelio.aurabulb.sqlite.DesignDao;
import com.renrelio.aurabulb.util.ColorUtils;
import com.renrelio.aurabulb.util.DLog;
import com.renrelio.aurabulb.util.DisPlayUtils;
import com.renrelio.aurabulb.util.FileUtils;
import com.renrelio.aurabulb.util.StringUtils;

public class AnimationDesignActivity extends BaseActivity {

	public static final String TAG = "octopus.DesignActivity";

	/**
	 * ARGB value painted on touched cells; current_color holds the code saved for the same choice,
	 * and doClick sets the two together.
	 */
	int color = 0xff87b828;

	int screenWidth;

	Menu menu;

	ImageView imageList;

	GridView gv;

	/**
	 * Cell i in the grid is shown by images[i] and its code is color_byte[i].
	 */
	ImageView[] images = new ImageView[100];

	ImageView img;

	private byte current_color;

	/**
	 * Holds 100 codes, one per cell, each in the low nibble only.
	 */
	private byte[] color_byte;

	private final DesignData design_data = new DesignData();// 设计项

	private byte[] data_50;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_animation_design);
		screenWidth = DisPlayUtils.getScreenWidth();
		img = (ImageView) this.findViewById(R.id.imageView1);
		initView();
		setListen();
		current_color = SppProc.BOX_COLOR.COLOR2.getByte();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		menu.close();
		this.finish();

	}

	private void setListen() {
		imageList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AnimationDesignActivity.this.finish();
			}
		});
		gv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Raw screen coordinates are compared with each cell's window position, so every
				// move event in a drag also paints the cells it crosses; returning false leaves
				// the event to the grid.
				float x = arg1.getRawX();
				float y = arg1.getRawY();
				for (int i = 0; i < images.length; i++) {
					int[] location = new int[2];
					images[i].getLocationInWindow(location); // 获取在窗口中的位置
					Rect r = new Rect();
					images[i].getLocalVisibleRect(r); // 获取可视区域
					// The division is done in integers before the result becomes a float, e.g.
					// width 1080 gives (1080-32)/10 = 104, the same size that getView gives each
					// cell.
					float width = (screenWidth - 32) / 10;
					float height = width;
					// 判断x坐标，y坐标 是不是 给定的ImageView 中
					if (x > location[0] && x < (location[0] + width) && y > location[1] && y < (location[1] + height)) {
						images[i].setBackgroundColor(color);
						color_byte[i] = current_color;

					}
				}
				return false;
			}
		});

	}

	private void initView() {

		for (int i = 0; i < 100; i++) {
			images[i] = new ImageView(this);
		}

		// The entry is removed after reading, so a later open with nothing stored starts from all
		// zeros.
		byte[] tmp = (byte[]) AuroBulbApplication.getInstance().getTransferMapElement("color_byte");
		AuroBulbApplication.getInstance().removeTransferMapElement("color_byte");
		color_byte = new byte[100];
		if (null != tmp) {
			DLog.i(TAG, "tmp : " + tmp.length);
		}
		// The low nibble goes to the even cell and the high nibble to the next one, e.g.
		// tmp[0]=0x3A gives cell 0 = 0x0A and cell 1 = 0x03; any length other than 50 leaves every
		// cell 0.
		if (null != tmp && tmp.length == 50) {
			for (int i = 0; i < 50; i++) {
				color_byte[i * 2] = (byte) (tmp[i] & 0x0f);
				color_byte[i * 2 + 1] = (byte) ((tmp[i] & 0xf0) >> 4);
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
	 * The cast runs before the switch, so every view wired to this handler must have a
	 * ColorDrawable background.
	 */
	public void doClick(View v) {
		Drawable bg = v.getBackground();
		ColorDrawable c = ((ColorDrawable) bg);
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
		case R.id.image_list:
		case R.id.cancel:
			this.finish();
			break;
		case R.id.reset:
			for (int i = 0; i < images.length; i++) {
				images[i].setBackgroundColor(0xff000000);
				color_byte = new byte[100];
			}
			break;
		case R.id.done:
			DLog.i(TAG, "保存");
			// This packs the codes the inverse way from initView: cell 2i goes in the low nibble
			// and cell 2i+1 in the high one, e.g. 0x0A and 0x03 give 0x3A.
			data_50 = new byte[50];
			for (int i = 0; i < 50; i++) {
				data_50[i] = (byte) (((color_byte[i * 2 + 1] & 0x0f) << 4) + (color_byte[i * 2] & 0x0f));
			}
			design_data.setData(data_50);
			// One timestamp serves as the record's time and name and as the bitmap file name,
			// which ties the record to its snapshot.
			long time_stamp = System.currentTimeMillis();
			design_data.setTime_stamp(time_stamp);
			design_data.setName(time_stamp + "");
			design_data.setWidth(10);
			design_data.setHeight(10);
			design_data.setGallery_type(DesignData.GALLERY_TYPE.ANIMATION);
			DesignDao.insert(design_data);
			Bitmap bitMap = convertViewToBitmap(gv);
			FileUtils.saveMyBitmap(time_stamp + "", bitMap);
			AuroBulbApplication.getInstance().putTransferMapElement("design", design_data);
			this.setResult(1989);
			this.finish();
			break;
		}

	}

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
			// Each cell is a square whose side is one tenth of the screen width minus 32 px.
			images[position].setLayoutParams(new AbsListView.LayoutParams((screenWidth - 32) / 10, (screenWidth - 32) / 10));
			int color = ColorUtils.getColorByData(color_byte[position]);
			images[position].setBackgroundResource(color);
			return images[position];
		}

	}

	private void sendData(byte[] data) {

		// Builds 54 bytes: a 4-byte header (0, width 10, height 10, 4 bits per cell) followed by
		// 50 packed bytes, so data must hold at least 50 bytes.
		byte[] cmd_data = new byte[10 * 10 * 4 / 8 + 4];
		cmd_data[0] = 0x00;
		cmd_data[1] = 10;
		cmd_data[2] = 10;
		cmd_data[3] = 4;
		for (int i = 4; i < cmd_data.length; i++) {
			cmd_data[i] = data[i - 4];
		}
		byte[] cmd = CmdManager.getSetBoxColorCmd(cmd_data);
		SPPService.getInstance().write(cmd);
	}

	// View 转 BitMap
	public Bitmap convertViewToBitmap(View view) {
		// The view must already be laid out with a non-zero size, because createBitmap rejects
		// zero dimensions; the capture is then shrunk to one fifth per side.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		bitmap = FileUtils.scaleBitmap(bitmap, view.getWidth() / 5, view.getHeight() / 5);
		return bitmap;
	}
}
