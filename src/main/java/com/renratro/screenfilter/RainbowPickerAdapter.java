/*
 * Backs the colour grid with a fixed table of eight opaque ARGB colours, indexed by position.
 * getItem boxes a colour as an Integer, while getItemColor returns it as an int for callers that
 * save or apply it. getView paints one plain View per cell and reuses convertView when the grid
 * offers one.
 */
package com.renratro.screenfilter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * The colours of gridViewColors, each shown as a cell painted in it.
 */
public class RainbowPickerAdapter extends BaseAdapter {
	private static final int[] colors = { 0xFF000000, 0xFF5C3A1E, 0xFFB71C1C,
			0xFFE65100, 0xFFF9A825, 0xFF2E7D32, 0xFF1565C0, 0xFF4A148C };
	private Context mContext;

	public RainbowPickerAdapter(Context context) {
		mContext = context;
	}

	public int getItemColor(int position) {
		return colors[position];
	}

	@Override
	public int getCount() {
		return colors.length;
	}

	@Override
	public Object getItem(int position) {
		return colors[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = convertView;
		if (cell == null) {
			cell = new View(mContext);
			// 48 dp in pixels: at density 2.0 a cell is 96 px tall.
			int height = (int) (48 * mContext.getResources().getDisplayMetrics().density);
			cell.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, height));
		}
		cell.setBackgroundColor(colors[position]);
		return cell;
	}
}
