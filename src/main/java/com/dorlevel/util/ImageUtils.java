/*
 * Runs the avatar flow through Activity results. selectSingleChoice launches either the camera,
 * which writes to a fixed temporary file, or the gallery picker. startPhotoZoom sends a chosen
 * image to the system crop action for a 200 by 200 square. The caller's onActivityResult tells
 * these apart by the request codes from CzUserDataActivity. createUserHeadFile decides where a
 * user's avatar lives, and getSd loads the current user's avatar from there. The launching methods
 * cast context to Activity, so they need an Activity.
 */
package com.dorlevel.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.me.CzUserDataActivity;
import com.quadalor.R;

import java.io.File;

/**
 * 头像相关：拍照/相册选择、裁剪、保存位置、读取
 */
public class ImageUtils {

	/**
	 * 选择头像来源：拍照 或 相册，结果回到调用的 Activity 的 onActivityResult
	 */
	public static void selectSingleChoice(final Context context) {
		String[] items = { context.getString(R.string.take_photo), context.getString(R.string.select_from_album) };
		new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index into items: 0 is the camera entry, and any other value is the
				// album.
				if (which == 0) {
					// 拍照，照片存到 bxy_temp.jpg
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// EXTRA_OUTPUT makes the camera write the full photo to this file rather than
					// returning it in the result Intent.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/bxy_temp.jpg")));
					((Activity) context).startActivityForResult(intent, CzUserDataActivity.REQUESTCODE_TAKE_A_PICTURE);
				} else {
					// 相册
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, CzUserDataActivity.IMAGE_UNSPECIFIED);
					((Activity) context).startActivityForResult(intent, CzUserDataActivity.REQUESTCODE_GALLERY);
				}
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * 裁剪图片，裁剪后的图片以 "data" 返回
	 */
	public static void startPhotoZoom(Context context, Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, CzUserDataActivity.IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		// A 1:1 aspect with 200x200 output gives a square, and return-data asks for the cropped
		// Bitmap in the result extras instead of a file.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		((Activity) context).startActivityForResult(intent, CzUserDataActivity.REQUEST_CODE_SHOW_IMAGE);
	}

	/**
	 * 用户头像文件路径（目录不存在时创建）
	 */
	public static String createUserHeadFile(Context context, String uid) {
		// Falls back to internal storage when external storage is not mounted; e.g. uid "42" gives
		// head/42.jpg under whichever root is chosen.
		File dir = new File(FileUtils.IsCanUseSdCard() ? FileUtils.getSaveFilePath() : context.getFilesDir().getPath(), "head");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, uid + ".jpg").getPath();
	}

	/**
	 * 读取保存的当前用户头像，没有时返回 null
	 */
	public static Drawable getSd(Context context) {
		// Drawable.createFromPath returns null when the file is absent or cannot be decoded, which
		// is how "no avatar" reaches the caller.
		return Drawable.createFromPath(createUserHeadFile(context, CzUserConfig.getDataString(context, "jkey_user_id", "")));
	}

	public static Bitmap drawableToBitmap(Context context, Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Non-bitmap drawables are drawn at their intrinsic size onto a new ARGB_8888 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}
}
