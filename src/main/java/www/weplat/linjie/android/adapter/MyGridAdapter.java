/*
 * Reuses NoteGridAdapter's grid but stores full image URLs, so getImageUrl returns them without
 * the base prefix.
 */
package www.weplat.linjie.android.adapter;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

import www.weplat.linjie.android.entity.UserImgs;

/**
 * 朋友圈说说的图片九宫格，UserImgs里是完整地址，列表可为null
 */
public class MyGridAdapter extends NoteGridAdapter {

	public MyGridAdapter(List<UserImgs> imgs, Context context) {
		// super must run first, so an empty list is passed and then filled; a null imgs list
		// leaves zero cells.
		super(new ArrayList<String>(), context);
		if (imgs != null) {
			for (UserImgs img : imgs) {
				mUrls.add(img.getUrls());
			}
		}
	}

	@Override
	protected String getImageUrl(int position) {
		return mUrls.get(position);
	}
}
