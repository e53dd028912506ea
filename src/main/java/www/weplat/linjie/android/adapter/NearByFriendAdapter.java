/*
 * Keeps the parent's rows and adds a file cache for avatars: a cached file is decoded at once,
 * otherwise ImageLoader loads the URL and the listener writes the bitmap to the cache for the next
 * time the same name is shown.
 */
package www.weplat.linjie.android.adapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import www.weplat.linjie.android.entity.Friend;

/**
 * 附近的人列表：行同NearByHaoyouAdapter，头像另存在缓存目录里
 */
public class NearByFriendAdapter extends NearByHaoyouAdapter {
	private File mCacheDir;

	public NearByFriendAdapter(Context context, List<Friend> friends, File cacheDir) {
		super(context, friends);
		mCacheDir = cacheDir;
	}

	@Override
	protected void showAvatar(String url, ImageView imageView) {
		// The file name is the text after the last '/', e.g. a URL ending in /head/a1.png gives
		// a1.png; a URL with no '/' uses the whole string.
		final File file = new File(mCacheDir, url.substring(url.lastIndexOf('/') + 1));
		if (file.exists()) {
			// Cancelling first stops an earlier load still bound to this recycled view from
			// replacing the cached image afterwards.
			ImageLoader.getInstance().cancelDisplayTask(imageView);
			imageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
			return;
		}
		ImageLoader.getInstance().displayImage(url, imageView, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				try {
					FileOutputStream out = new FileOutputStream(file);
					loadedImage.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
				} catch (IOException e) {
					System.out.println("头像缓存失败" + e);
				}
			}
		});
	}
}
