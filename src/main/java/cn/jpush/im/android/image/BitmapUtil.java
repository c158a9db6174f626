/*
 * Decodes image files at a reduced sample size scaled to a target width given in
 * density-independent units, and writes bitmaps as PNG files under the app's files directory.
 * cacheBitmapFile drives the main path: decodeSampledFile reads the image bounds,
 * calculateInSampleSize picks a power-of-two or multiple-of-eight factor using the screen density,
 * and saveBitmapToCache passes the result to saveBitmapToPath. The static initializer builds the
 * string table, the cache root and the display metrics from AppContextHolder.context, so that
 * context must be set before the class is first used.
 */
package cn.jpush.im.android.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import cn.jpush.im.android.AppContextHolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class BitmapUtil {
	private static final String[] STRINGS;
	private static final String cacheDir;
	/**
	 * Public and reassignable; calculateInSampleSize reads its density on every call, so replacing
	 * it changes later sample sizes.
	 */
	public static DisplayMetrics displayMetrics;
	private static final Object lock = new Object();

	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth) {
		float density = displayMetrics.density;
		Logger.debug(STRINGS[5], STRINGS[1] + density + STRINGS[2] + reqWidth);
		// reqWidth is scaled by density into pixels, e.g. 150 at density 2.0 gives 300.
		int reqWidthDpi = (int) (reqWidth * density);
		int _pixels = (int) Math.pow(reqWidthDpi, 2.0d);
		int _maxSampledSize;
		if (_pixels == -1) {
			_maxSampledSize = 1;
		} else {
			// Smallest factor that keeps the decoded area within reqWidthDpi squared pixels: the
			// square root of the area ratio, rounded up.
			_maxSampledSize = (int) Math.ceil(Math.sqrt(((double) options.outWidth) * ((double) options.outHeight) / ((double) _pixels)));
		}
		int reqSampledSize;
		if (reqWidthDpi == -1) {
			reqSampledSize = 128;
		} else {
			// Largest factor that still leaves both sides at least reqWidthDpi pixels.
			reqSampledSize = (int) Math.min(Math.floor(((double) options.outWidth) / ((double) reqWidthDpi)), Math.floor(((double) options.outHeight) / ((double) reqWidthDpi)));
		}
		// The larger factor wins, so the area limit takes priority. Example: a 4000x3000 image
		// with reqWidthDpi 300 gives 12 from the area (ceil of sqrt(133.3)) and 10 from the sides,
		// so 12 is kept.
		if (reqSampledSize < _maxSampledSize) {
			reqSampledSize = _maxSampledSize;
		} else if (_pixels == -1 && reqWidthDpi == -1) {
			reqSampledSize = 1;
		} else if (reqWidthDpi == -1) {
			reqSampledSize = _maxSampledSize;
		}
		// Round up to a power of two, or to a multiple of 8 for larger sizes
		int roundedSize = 1;
		// Up to 8 the loop doubles to the next power of two, so 5 becomes 8; above 8 it rounds up
		// to a multiple of 8, so 12 becomes 16.
		if (reqSampledSize <= 8) {
			while (roundedSize < reqSampledSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = ((reqSampledSize + 7) / 8) * 8;
		}
        Logger.debug(STRINGS[5], STRINGS[4] + options.outWidth + STRINGS[3] + options.outHeight);
        Logger.debug(STRINGS[5], STRINGS[6] + roundedSize);
        return roundedSize;
    }

    /**
     * Decodes in two passes: bounds only, then the full image at the computed sample size. A null
     * options is replaced by a new one.
     */
    public static synchronized Bitmap decodeSampledFile(String pathName, BitmapFactory.Options options, int reqWidth) {
        Bitmap bitmap;
        synchronized (BitmapUtil.class) {
            if (options == null) {
                options = new BitmapFactory.Options();
            }
            // The caller's options object is changed here and keeps this flag and the filled-in
            // bounds after the call returns.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pathName, options);
            // Only the sample size and bounds carry into the second decode; other fields of the
            // caller's options don't affect it.
            BitmapFactory.Options sampledOptions = new BitmapFactory.Options();
            sampledOptions.inSampleSize = calculateInSampleSize(options, reqWidth);
            sampledOptions.outWidth = options.outWidth;
            sampledOptions.outHeight = options.outHeight;
            sampledOptions.inJustDecodeBounds = false;
            // BitmapFactory returns null if the file can't be decoded, and that null is passed on.
            bitmap = BitmapFactory.decodeFile(pathName, sampledOptions);
        }
        return bitmap;
    }

    public static synchronized String saveBitmap(Bitmap bitmap, String targetFilePath) {
        String path;
        synchronized (BitmapUtil.class) {
            path = saveBitmapToPath(bitmap, STRINGS[0], targetFilePath);
        }
        return path;
    }

    private static synchronized String saveBitmapToPath(Bitmap bitmap, String pathTemp, String targetFilePath) {
        FileOutputStream outputStream = null;
        synchronized (BitmapUtil.class) {
            String pathString = null;
            // A null bitmap yields null without touching the disk.
            if (bitmap == null) {
                pathString = null;
            } else {
                try {
                    File file = new File(cacheDir + pathTemp);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // The target name is appended with no separator, so it must begin with one to
                    // land inside the directory.
                    File f = new File(file.getAbsoluteFile() + targetFilePath);
                    // An existing file is not an error; the stream below truncates and overwrites
                    // it.
                    f.createNewFile();
                    outputStream = new FileOutputStream(f);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 80, outputStream);
                    outputStream.flush();
                    // The path is set only after compress and flush succeed; the IOException
                    // branches leave it null.
                    pathString = f.getAbsolutePath();
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException closeException) {
                            closeException.printStackTrace();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException closeException) {
                            closeException.printStackTrace();
                        }
                    }
                } catch (Throwable t) {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException closeException) {
                            closeException.printStackTrace();
                        }
                    }
                    // Errors other than IOException propagate once the stream is closed.
                    throw t;
                }
            }
            return pathString;
        }
    }

    public static String cacheBitmapFile(String picPath, BitmapFactory.Options options, String fileId) {
        // Cached copies always use a fixed target width of 150.
        Bitmap bitmap = decodeSampledFile(picPath, options, 150);
        if (bitmap != null) {
            String targetPath = saveBitmapToCache(bitmap, fileId);
            // The bitmap is freed once written, since the file now holds the image and the bitmap
            // is not returned.
            bitmap.recycle();
            return targetPath;
        }
        return null;
    }

    private static synchronized String saveBitmapToCache(Bitmap bitmap, String imgUUID) {
        String path;
        synchronized (BitmapUtil.class) {
            path = saveBitmapToPath(bitmap, STRINGS[7], imgUUID);
        }
        return path;
    }

    /** Reverses the XOR encoding of the string table entries. */
    private static String decrypt(String encoded) {
        // Each character is XORed with one of five values chosen by its index modulo 5, and the
        // result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 4;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 52;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        String[] stringTable = new String[8];
        stringTable[0] = decrypt("");
        stringTable[1] = decrypt("");
        stringTable[2] = decrypt("");
        stringTable[3] = decrypt("");
        stringTable[4] = decrypt("");
        stringTable[5] = decrypt("");
        stringTable[6] = decrypt("");
        stringTable[7] = decrypt("");
        STRINGS = stringTable;
        // The subdirectory names passed to saveBitmapToPath are appended directly to this root.
        cacheDir = new StringBuilder().append(AppContextHolder.context.getFilesDir()).append(decrypt("")).toString();
        displayMetrics = AppContextHolder.context.getApplicationContext().getResources().getDisplayMetrics();
    }
}
