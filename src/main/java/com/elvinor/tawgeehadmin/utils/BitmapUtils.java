package com.elvinor.tawgeehadmin.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import com.elvinor.tawgeehadmin.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Image helpers that work on the images directory under external storage, resize and rotate
 * photos, and convert bitmaps to and from Base64 text.
 */
public class BitmapUtils {
	
	/**
	 * Create a picture path in the images directory
	 *
	 * @param file 			name of the image, without extension
	 * @return File, or null if external storage is unavailable
	 */
	public static File createImagePath(Context context, String file) {
		File pathFile;
		// external storage must be mounted
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Utils.showLongToast(context, R.string.unplug_mobile_cable_from_computer);
			return null;
		} else {
			// Every image helper here reads and writes this same directory, so the path must stay
			// in step with cleanImagesDirectory.
			pathFile = new File (Environment.getExternalStorageDirectory().getPath() + "/.smart_inspector/images");
				
			// 如果SD卡目录不存在创建
			if (!pathFile.exists() && !pathFile.mkdirs()) {
				return null;
			}
		}
		
		// For example, "123" gives ".../.smart_inspector/images/123.jpg"; an existing file with
		// that name is overwritten when saved.
		return new File(pathFile + String.format("/%s.jpg", file));
	}
	
	/**
	 * Clean images directory
	 */
	public static void cleanImagesDirectory() {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return;
		} else {
			File directory = new File (Environment.getExternalStorageDirectory().getPath() + "/.smart_inspector/images");
			
			if (directory.exists() && directory.isDirectory()) {
				// Only plain files are deleted; subdirectories and their contents stay, and a
				// failed delete is ignored.
				for (File file : directory.listFiles()) {
					if (!file.isDirectory())
						file.delete();	
				}
			}
		}
	}
	
	/**
	 * A method to shrink a image from the given image path
	 *
	 * @param pathName The path of the image
	 * @param maxSize  The maximum value of the image of the long or wide
	 * @return Bitmap Object
	 * return null if it has Throwable e
	 */
	public static Bitmap resizeBitmap(String pathName, int maxSize) {

		try {
			// Catching Throwable means an unreadable file (null bitmap) or an OutOfMemoryError
			// also ends in a null result.
			Bitmap bitmap = BitmapFactory.decodeFile(pathName);
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			int width = w;
			int height = h;

			// Scales the longer side down to maxSize and the other side by the same factor, e.g.
			// 4000x3000 with maxSize 1000 gives 1000x750. Images already within maxSize keep their
			// size.
			if (width > height) {

				if (width > maxSize) {
					float tmp = ((float) maxSize / width);
					width = maxSize;
					height = (int) (height * tmp);
				}
			} else {

				if (height > maxSize) {
					float tmp = ((float) maxSize / height);
					height = maxSize;
					width = (int) (width * tmp);
				}
			}

			return resizeBitmap(pathName, width, height);

		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A method to shrink a image from the given image path, width and height
	 *
	 * @param pathName The path of the image
	 * @param width    The width of the image
	 * @param height   The height of the image
	 * @return Bitmap Object
	 */
	public static Bitmap resizeBitmap(String pathName, int width, int height) {
		
		Bitmap bitmap = BitmapFactory.decodeFile(pathName);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int newWidth = width;
		int newHeight = height;

		Bitmap resizedBitmap = null;

		// Only an image strictly smaller than the target on both sides is kept as decoded;
		// matching a side exactly still goes through scaling.
		if (w < width && h < height) {
			resizedBitmap = bitmap;
		} else {
			// keep the aspect ratio of the source image
			if (h > w) {
				// The longer source side gets its target value and the shorter one follows the
				// source ratio, e.g. 3000x4000 into 1000x1000 gives 750x1000.
				newWidth = (int) (height * ((float) w / h));
			} else if (w > h) {
				newHeight = (int) (width * ((float) h / w));
			} else if (h != w) {
				newWidth = -1;
				newHeight = -1;
			}
			resizedBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
			// The decoded original is released once the scaled copy exists, so only one full
			// bitmap is held.
			bitmap.recycle();
		}

		try {
			// The EXIF tag is read from the source file, so rotation is applied to the already
			// scaled pixels. A failure to read it returns null and discards the scaled bitmap.
			int orientation = new ExifInterface(pathName).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			Utils.logE("Orientation: " + orientation);
			Matrix m = new Matrix();
			Bitmap rotatedBitmap;
		
		// A 90 or 270 turn swaps the output width and height. Mirrored and normal orientations
		// leave the bitmap unrotated.
		switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_180:
				m.postRotate(180);
				rotatedBitmap = Bitmap.createBitmap(resizedBitmap, 0, 0, resizedBitmap.getWidth(), resizedBitmap.getHeight(), m, true);
				break;

			case ExifInterface.ORIENTATION_ROTATE_90:
				m.postRotate(90);
				rotatedBitmap = Bitmap.createBitmap(resizedBitmap, 0, 0, resizedBitmap.getWidth(), resizedBitmap.getHeight(), m, true);
				break;

			case ExifInterface.ORIENTATION_ROTATE_270:
				m.postRotate(270);
				rotatedBitmap = Bitmap.createBitmap(resizedBitmap, 0, 0, resizedBitmap.getWidth(), resizedBitmap.getHeight(), m, true);
				break;
			default:
				rotatedBitmap = null;
				break;
		}
		
		if (rotatedBitmap != null) {
			resizedBitmap.recycle();
			resizedBitmap = rotatedBitmap;
		}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		// The result is written back over the source file, so the file on disk is replaced by the
		// shrunk, upright image.
		saveBitmap(resizedBitmap, pathName, 80);
		return resizedBitmap;
	}

	/**
	 * A method to shrink a image from the given uri, width and height
	 * and save it into the images directory
	 *
	 * @param inspectionId The name of the saved image
	 * @param width    The width of the image
	 * @param height   The height of the image
	 * @return the saved image file, or null
	 */
	public static File resizeBitmap(Context context, Uri uri, String inspectionId, int width, int height) {
		Bitmap bitmap;
		try {
			// The stream is decoded before the file path is resolved, because the path is needed
			// only for the EXIF orientation.
			InputStream input = context.getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(input);
			if (input != null) input.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// Content that is no image decodes to null.
		if (bitmap == null) return null;

		
		String pathName = FileUtils.getPath(context, uri);
		Utils.logE("path: ====== " + pathName);
		// Without a file path the EXIF tag cannot be read, so the whole call gives null.
		if (pathName == null) return null;
		
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int newWidth = width;
		int newHeight = height;

		Bitmap resizedBitmap = null;

		if (w < width && h < height) {
			resizedBitmap = bitmap;
		} else {
			// keep the aspect ratio of the source image
			if (h > w) {
				newWidth = (int) (height * ((float) w / h));
			} else if (w > h) {
				newHeight = (int) (width * ((float) h / w));
			} else if (h != w) {
				newWidth = -1;
				newHeight = -1;
			}
			resizedBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
			bitmap.recycle();
		}

		try {
			int orientation = new ExifInterface(pathName).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			Utils.logE("Orientation: " + orientation);
			Matrix m = new Matrix();
			Bitmap rotatedBitmap;
		
		switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_180:
				m.postRotate(180);
				rotatedBitmap = Bitmap.createBitmap(resizedBitmap, 0, 0, resizedBitmap.getWidth(), resizedBitmap.getHeight(), m, true);
				break;

			case ExifInterface.ORIENTATION_ROTATE_90:
				m.postRotate(90);
				rotatedBitmap = Bitmap.createBitmap(resizedBitmap, 0, 0, resizedBitmap.getWidth(), resizedBitmap.getHeight(), m, true);
				break;

			case ExifInterface.ORIENTATION_ROTATE_270:
				m.postRotate(270);
				rotatedBitmap = Bitmap.createBitmap(resizedBitmap, 0, 0, resizedBitmap.getWidth(), resizedBitmap.getHeight(), m, true);
				break;
			default:
				rotatedBitmap = null;
				break;
		}

		if (rotatedBitmap != null) {
			resizedBitmap.recycle();
			resizedBitmap = rotatedBitmap;
		}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

			
		File file = createImagePath(context, inspectionId);
			if (file != null) {
			// A file that could not be written gives null, as when there is no file.
			if (!saveBitmap(resizedBitmap, file.getAbsolutePath(), 80)) return null;
		}

		return file;
	}
	
	/**
	 * Save bitmap into a specified path
	 * 适当对Bitmap进⾏压缩
	 * @param filename 图片路径
	 * @param compress 压缩参数，100为不压缩，0为 最⾼压缩
	 */
	public static boolean saveBitmap(Bitmap bitmap, String filename, int compress) {
		File file = new File(filename);
		
		try {
			FileOutputStream fout = new FileOutputStream(file);
			// 写⼊⽂件
			Boolean status = bitmap.compress(Bitmap.CompressFormat.JPEG, compress, fout);
			fout.flush();
			fout.close();
			
			// True only when the bitmap was fully written and the stream closed without an
			// exception.
			return status;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Encode the image file as a Base64 PNG string.
	 *
	 * @param file Input image file
	 * @return String represent Bitmap
	 */
	public static String encodeBase64(File file) {
		Bitmap bitMap = BitmapFactory.decodeFile(file.getAbsolutePath());
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// Always PNG output; the encoded text is larger than a JPEG of the same image.
		bitMap.compress(Bitmap.CompressFormat.PNG, 50, byteArrayOutputStream);
		byte[] byteArray = byteArrayOutputStream.toByteArray();
		// Base64.DEFAULT inserts line breaks into the output, so the receiver must accept wrapped
		// Base64.
		return Base64.encodeToString(byteArray, Base64.DEFAULT);
	}
	
	/**
	 * Convert String to Bitmap, return null if the image can't be decoded.
	 *
	 * @param input Input String represent a bitmap
	 * @return Bitmap, or null if the image can't be decoded
	 */
	public static Bitmap decodeBase64(String input) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		// RGB_565 uses two bytes per pixel and drops any transparency.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inDither = true;
		byte[] decodedByte = Base64.decode(input, 0);
		// Malformed Base64 makes Base64.decode throw IllegalArgumentException before this line;
		// undecodable image bytes give null here.
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length, options);
	}
	
	/**
	 * getStringImage
	 *
	 * @param bmp Bitmap
	 * */
	public static String getStringImage(Bitmap bmp) {
		String encodedImage;
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// JPEG drops transparency; quality 100 keeps the largest output.
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		byte[] array = bos.toByteArray();
		
		try {
			// The Base64 string is about 4/3 the size of the JPEG bytes, so memory is requested
			// back before it is built.
			System.gc();
			encodedImage = Base64.encodeToString(array, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
			encodedImage = null;
		}
		
		try {
			bos.flush();
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return encodedImage;
	}

	/**
	 * Draws the text in white at (20, 20) on a black box, on a mutable copy; the passed bitmap is
	 * left unchanged.
	 */
	public static Bitmap drawTextToBitmap(Context gContext,
			Bitmap bitmap,
			String gText) {

		Resources resources = gContext.getResources();
		float scale = resources.getDisplayMetrics().density;

		Bitmap.Config bitmapConfig = bitmap.getConfig();
		// set default bitmap config if none
		if(bitmapConfig == null) {
			bitmapConfig = Bitmap.Config.ARGB_8888;
		}
		// resource bitmaps are imutable,
		// so we need to convert it to mutable one
		bitmap = bitmap.copy(bitmapConfig, true);

		Canvas canvas = new Canvas(bitmap);
		// new antialised Paint
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Paint.FontMetrics fontMetrics = new Paint.FontMetrics();

		// text size in pixels
		paint.setColor(Color.BLACK);
		paint.setTextSize(18);
		paint.getFontMetrics(fontMetrics);
		float xpadding = 5;
		float ypadding = 5;
		float x1 = -xpadding;
		// The box spans the font's top and bottom around the baseline plus 5 px of padding. Text
		// measuring 100 px gives a box from x = -5 to x = 185.
		float y1 = 20 + fontMetrics.top - ypadding;
		float x2 = paint.measureText(gText) + 80 + xpadding;
		float  y2 = 20 + fontMetrics.bottom + ypadding;
		canvas.drawRect(x1, y1, x2, y2, paint);
		paint.setColor(Color.WHITE);

		canvas.drawText(gText, 20, 20, paint);

		return bitmap;
	}

	/**
	 * Rotates about the centre into a new bitmap. For 90 and 270 the sides are swapped, e.g.
	 * 400x300 becomes 300x400.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int rotatedDegrees) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int newWidth ;
		int newHeight ;
		if(rotatedDegrees == 90 || rotatedDegrees == 270){
			newWidth = height;
			newHeight = width;
		}else{
			newWidth = width;
			newHeight = height;
		}
		final Bitmap rotatedBitmap = Bitmap.createBitmap(newWidth, newHeight, bitmap.getConfig());
		final Canvas canvas = new Canvas(rotatedBitmap);
		final Rect rect = new Rect(0, 0, newWidth, newHeight);
		Matrix matrix1 = new Matrix();
		float px = rect.exactCenterX();
		float py = rect.exactCenterY();
		// Moves the source centre to the origin, rotates, then moves it to the target centre.
		// Other angles keep the source size, so corners outside it are cut off.
		matrix1.postTranslate(-bitmap.getWidth() / 2.0f, -bitmap.getHeight() / 2.0f);
		matrix1.postRotate(rotatedDegrees);
		matrix1.postTranslate(px, py);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFilterBitmap(true);
		canvas.drawBitmap(bitmap,matrix1, paint);
		matrix1.reset();

		return rotatedBitmap;
	}
	
}
