/*
 * Shows a list of Bitmaps as grid cells, one ImageView per cell. A recycled cell is reused through
 * the ViewHolder kept in its tag. The list is held by reference, so changes to it show up once the
 * grid refreshes.
 */
package www.weplat.linjie.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import www.weplat.linjie.android.R;

/**
 * 图片GridView适配器类
 * 
 */
public class Gridadapter extends BaseAdapter {
	Context context;
	private ArrayList<Bitmap> gridStrings;

	public Gridadapter(Context context, ArrayList<Bitmap> gridStrings) {
		super();
		this.context = context;
		this.gridStrings = gridStrings;
	}

	@Override
	public int getCount() {

		return gridStrings.size();
	}

	@Override
	public Bitmap getItem(int position) {
		return gridStrings.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the ID, so a cell's ID changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a new cell is inflated, tagged and logged; the bitmap is set below for every cell.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_published_grida, null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.item_grida_image);
			convertView.setTag(holder);
			System.out.println("position==" + position);
			System.out.println("getItem(position)=" + getItem(position));
			System.out.println("gridStrings===" + gridStrings);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 复用的view也要换成当前位置的图片
		holder.imageView.setImageBitmap(gridStrings.get(position));
		return convertView;
	}

	public class ViewHolder {
		ImageView imageView;
	}

}
