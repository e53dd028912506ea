/*
 * Provides image lookup by URL through three levels: a process-wide map of soft references, a file
 * in the app's cache directory named after the last URL segment, and a network download. getBitmap
 * returns a bitmap synchronously from the first two levels. On a miss it starts an AsycImage task
 * and returns null. The download stores the image in both caches and then shows it on the
 * ImageView given to the constructor. The map is static and shared by every instance.
 */
package www.weplat.linjie.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LoadImage {
	/**
	 * Keyed by the full URL. It is wrapped as synchronized because background tasks put entries
	 * while the UI thread reads them.
	 */
	static Map<String, SoftReference<Bitmap>> cache = null;// 创建一个 集合缓存图片
	static {
		cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	}
	Context context;
	ImageView img;

	/**
	 * context locates the cache directory; img is updated only by network loads.
	 */
	public LoadImage(Context context, ImageView img) {
		super();
		this.context = context;
		this.img = img;
	}

	/**
	 * 返回一个图片对象
	 * 
	 * @param urlPath
	 * @return
	 */
	public Bitmap getBitmap(String urlPath) {
		// 先从软引用获取图片
		Bitmap bitmap = getBitmapFromSoft(urlPath);
		if (bitmap == null) {

			// 如果软引用没有获取到，则从文件读取
			bitmap = getBitmapFromCacheFile(urlPath);
			// When neither cache hits, null is returned here and the image arrives later on img.
			if (bitmap == null) {
				// 如果文件没有读到，则从网络获取
				getBitmapFromNet(urlPath);
			}
		}

		return bitmap;
	}

	/**
	 * 从软引用获取图片
	 * 
	 * @param urlPath
	 * @return
	 */
	public Bitmap getBitmapFromSoft(String urlPath) {
		Bitmap bitmap = null;
		// An entry stays in the map after its bitmap has been cleared by the garbage collector; in
		// that case null is returned and lookup falls through to the file.
		if (cache.containsKey(urlPath)) {
			// 如果软引用没有被回收，则获取软引用的bitmap对象
			if (cache.get(urlPath).get() != null) {
				Log.d("getBitmapFromSoft", "从软引用获取");
				bitmap = cache.get(urlPath).get();
			}
		}

		return bitmap;
	}

	/**
	 * 向软引用中保存bitmap 对象
	 * 
	 * @param bitmap
	 */
	public void saveBitmapToSoft(String urlPath, Bitmap bitmap) {
		cache.put(urlPath, new SoftReference<Bitmap>(bitmap));
	}

	/**
	 * 从文件中读取到 Bitmap 对象
	 * 
	 * @param urlPath
	 */
	public Bitmap getBitmapFromCacheFile(String urlPath) {
		Bitmap bitmap = null;
		// 缓存文件的文件名称
		String fileName = urlPath.substring(urlPath.lastIndexOf("/") + 1);
		File cachefile = context.getCacheDir();// 获取此应用程序的内部缓存区。
		// Creates the cache directory if it is missing so that listFiles has a directory to list.
		if (!cachefile.exists()) {
			cachefile.mkdirs();
		}
		// 列出指定目录中的文件。
		File[] listFile = cachefile.listFiles();

		// 声明一个文件对象
		File cacheFile = null;

		// 遍历缓存文件中的文件
		for (File f : listFile) {
			// Scans every file in the directory; if more than one matches, the last match is kept.
			if (fileName.equals(f.getName())) {
				cacheFile = f;
			}
		}

		// 如果文件不为空，则读取
		if (cacheFile != null) {
			Log.d("getBitmapFromSoft", "从缓存文件获取");
			// decodeFile gives null for a file it cannot decode, which sends getBitmap on to the
			// network.
			bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
		}

		return bitmap;
	}

	/**
	 * 将bitmap 对象保存到文件中
	 * 
	 * @param urlPath
	 * @param bitmap
	 */
	public void saveBitmapToCacheFile(String urlPath, Bitmap bitmap) {

		// 缓存文件的文件名称
		String fileName = urlPath.substring(urlPath.lastIndexOf("/") + 1);

		// 获取此应用程序的内部缓存区。
		File cacheFile = context.getCacheDir();
		// 获得一个缓存文件
		File filePath = new File(cacheFile.getAbsoluteFile(), fileName);
		FileOutputStream os = null;
		try {
			// Written as PNG whatever the source format was; the name is derived exactly as in
			// getBitmapFromCacheFile so that later reads find the file.
			os = new FileOutputStream(filePath);
			// 将bitmap 压缩到文件os中
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 从网络异步获取图片，完成后显示到 img 上
	 * 
	 * @param path
	 */
	public void getBitmapFromNet(String path) {
		Log.d("getBitmapFromSoft", "从网络获取");
		// Every cache miss starts its own task, even when a download for the same URL is already
		// running.
		AsycImage asynTask = new AsycImage();
		asynTask.execute(path);
	}

	class AsycImage extends AsyncTask<String, Integer, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			HttpURLConnection connection = null;
			try {
				URL url = new URL(params[0]);
				connection = (HttpURLConnection) url
						.openConnection();
				connection.setConnectTimeout(5000);
				// Only a 200 response is decoded; any other status returns null.
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream is = connection.getInputStream();
					try {
						// If decoding yields null, compress throws in saveBitmapToCacheFile, the
						// outer catch logs it, and null is returned.
						bitmap = BitmapFactory.decodeStream(is);
						// 保存图片一份到缓存中
						saveBitmapToSoft(params[0], bitmap);
						saveBitmapToCacheFile(params[0], bitmap);
					} finally {
						is.close();
					}
				}
			}

			catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// Runs on the UI thread and sets the result even when it is null, which clears the
			// view.
			img.setImageBitmap(result);
		}

	}

}
