/*
 * Launches the system gallery picker, the camera and the app's crop screen for a result. The
 * caller's onActivityResult tells them apart by request code. For the camera, the caller must keep
 * the returned path, since the picture is written to that file.
 */
package www.weplat.linjie.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

import www.weplat.linjie.android.activity.ImageFactoryActivity;

/**
 * 相册(请求码0)、拍照(1)、裁剪(2，结果为extra "path")
 */
public class PhotoUtils {
	/** 宽或高超过此值需裁剪，裁剪结果即为此边长 */
	public static final int MAX_SIZE = 480;

	public static void selectPhoto(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, 0);
	}

	/** 启动相机，返回照片将写入的路径 */
	public static String takePicture(Activity activity) {
		File file = newPhotoFile(activity);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the full picture to this file instead of returning
		// it in the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, 1);
		return file.getPath();
	}

	public static void cropPhoto(Context context, Activity activity, String path) {
		// context builds the explicit intent, while activity receives the result under code 2.
		Intent intent = new Intent(context, ImageFactoryActivity.class);
		intent.putExtra("path", path);
		activity.startActivityForResult(intent, 2);
	}

	public static boolean bitmapIsLarge(Bitmap bitmap) {
		// Example: a 640x360 bitmap counts as large, while 480x480 does not.
		return bitmap.getWidth() > MAX_SIZE || bitmap.getHeight() > MAX_SIZE;
	}

	/** 应用图片目录下的新文件 */
	public static File newPhotoFile(Context context) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		// The name comes from the current millisecond, so two calls within the same millisecond
		// get the same file.
		return new File(dir, System.currentTimeMillis() + ".jpg");
	}
}
