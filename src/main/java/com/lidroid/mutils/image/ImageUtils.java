package com.lidroid.mutils.image;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.lidroid.mutils.MUtils;
import com.lidroid.mutils.utils.LimitConfig;
import com.lidroid.mutils.utils.Log;
import com.lidroid.mutils.utils.Utils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ImageUtils extends BitmapUtils {

	/******************************************** 功能变量 *********************************************/

	private static String imgPath = "";
	/**
	 * Status per url found by getUrlStatus; entries are never removed here, so a result stays for
	 * the life of the process.
	 */
	private static Map<String, Integer> map404 = new ConcurrentHashMap<String, Integer>();
	/**
	 * Urls with a download in progress, mapped to their target file; downloadFile uses it to make
	 * concurrent calls for one url wait instead of downloading twice.
	 */
	private static ConcurrentHashMap<String, String> mapDownload = new ConcurrentHashMap<String, String>();
	/**
	 * Rounded bitmaps keyed by local file path, made once per path and reused by every later round
	 * display of that file.
	 */
	private static Map<String, Bitmap> mapBitmap = new HashMap<String, Bitmap>();

	/**
	 * "img/" is appended directly, so the given path should end with a separator: "/sdcard/app/"
	 * gives "/sdcard/app/img/".
	 */
	public static void setImgPath(String path) {
		imgPath = path + "img/";
		File dfile = new File(imgPath);
		if (!dfile.exists()) {
			dfile.mkdirs();
		}
	}

	/**
	 * Calls the boolean form directly, so unlike the other public methods a rejected url gets no
	 * fallback display.
	 */
	public void displayRound(ImageView iv, String url) {
		displayIU(iv, url, null, Bitmap.Config.RGB_565, 0, 0, true, true);
	}

	private void displayDefault(ImageView iv, String url, int image) {
		displayIU(iv, url, null, Bitmap.Config.RGB_565, 0, image, true);
	}

	public void displayIU(ImageView iv, String url) {
		displayIU(iv, url, null, Bitmap.Config.RGB_565, 0, 0, true);
	}

	private void displayIU(ImageView iv, String url, boolean isCache) {
		displayIU(iv, url, null, Bitmap.Config.RGB_565, 0, 0, isCache);
	}

	private void displayIU(ImageView iv, String url, int inSampleSize) {
		displayIU(iv, url, null, Bitmap.Config.RGB_565, inSampleSize, 0, true);
	}

	private void displayIU(ImageView iv, String url, Bitmap.Config bitmapConfig) {
		displayIU(iv, url, null, bitmapConfig, 0, 0, true);
	}

	public void displayIU(ImageView iv, String url, ImageCallBack imageCallBack) {
		displayIU(iv, url, imageCallBack, Bitmap.Config.RGB_565, 0, 0, true);
	}

	/**
	 * A false result means the url was rejected or the limit is off; the raw url then goes to the
	 * base display, which skips the local file copy.
	 */
	private void displayIU(ImageView iv, String url, ImageCallBack imageCallBack, Bitmap.Config bitmapConfig, int inSampleSize, int image, boolean isCache) {
		if (!displayIU(iv, url, imageCallBack, bitmapConfig, inSampleSize, image, isCache, false)) {
			display(iv, url);
		}
	}

	private boolean displayIU(final ImageView iv, final String url, final ImageCallBack imageCallBack, final Bitmap.Config bitmapConfig, final int inSampleSize,
			int image, final boolean isCache, final boolean isRound) {
		// All checks and local copying apply only while this config reports a limit; otherwise the
		// caller falls back.
		if (LimitConfig.getLimitConfig().isLimit()) {
			if (iv == null) {
				Log.e("ImageView null");
				return false;
			} else if (TextUtils.isEmpty(url)) {
				Log.e("图片URL为空");
				return false;
			} else if (url.lastIndexOf("/") == -1) {
				Log.e("图片URL错误" + url);
				return false;
			} else if (url.indexOf("://") == -1) {
				Log.e("图片URL错误" + url);
				return false;
			} else if (url.indexOf("://") != url.lastIndexOf("://")) {
				Log.e("图片URL错误" + url);
				return false;
			} else if (url.indexOf("_") != -1) {
				String buf = url.substring(url.indexOf("://") + 3);
				if (buf.substring(0, buf.indexOf("/")).indexOf("_") != -1) {
					Log.e("图片URL错误有下划线" + url);
					return false;
				}
			}

			// Local cache file name is the url's hash in hex, then the last path segment with
			// everything but word characters and dots removed, plus a trailing "x"; for example
			// ".../a/b-c.png" becomes a name such as "1f2e3d4cbc.pngx". Different urls with the
			// same last segment get different files.
			final String path = imgPath + Integer.toHexString(url.hashCode()) + url.substring(url.lastIndexOf("/")).replaceAll("[^\\w.]", "") + "x";

			if (url.lastIndexOf("file:///") == 0) {
				start(iv, url, url.substring("file:///".length()), imageCallBack, bitmapConfig, inSampleSize, image, isCache, isRound);
			} else {
				start(iv, url, path, imageCallBack, bitmapConfig, inSampleSize, image, isCache, isRound);
			}
			// True tells the seven-argument caller the request was handled, so it does not fall
			// back.
			return true;
		} else {
			return false;
		}
	}

	@SuppressLint("HandlerLeak")
	private void start(final ImageView iv, final String url, final String path, final ImageCallBack imageCallBack,
			final Bitmap.Config bitmapConfig, final int inSampleSize, int image, final boolean isCache, final boolean isRound) {
		// With a sample size, the limit comes from the image's own bounds, so the view's size is
		// not needed.
		if (inSampleSize != 0) {
			info(iv, url, path, imageCallBack, bitmapConfig, inSampleSize, isCache, isRound);
		} else if (iv.getWidth() != 0 && iv.getHeight() != 0) {
			info(iv, url, path, imageCallBack, bitmapConfig, inSampleSize, isCache, isRound);
		} else {
			try {
				// The view has not been laid out yet; the load waits for the first layout pass,
				// and the listener then removes itself so it runs only once.
				iv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						info(iv, url, path, imageCallBack, bitmapConfig, inSampleSize, isCache, isRound);
						try {
							iv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						} catch (Exception e) {

						}
					}
				});
			} catch (Exception e) {
				// If the listener cannot be added, the load goes ahead without a view size, and no
				// size limit is set.
				info(iv, url, path, imageCallBack, bitmapConfig, inSampleSize, isCache, isRound);
			}
		}
	}

	private void info(final ImageView iv, final String url, final String path, final ImageCallBack imageCallBack,
			final Bitmap.Config bitmapConfig, final int inSampleSize, boolean isCache, final boolean isRound) {
		// Each request gets its own thread, so the status probe, the download and the bounds
		// decode stay off the caller's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(path);
				if (!file.exists()) {
					try {
						// On 404 the thread ends here: nothing is displayed and the callback is
						// not called.
						if (getUrlStatus(url) == 404) {
							Log.e(url + "    404");
							return;
						}
						downloadFile(path, url);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// Reads only the image size, not the pixels; for example, 800x600 with
				// inSampleSize 2 gives a maximum size of 400x300 below.
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, opts);

				final BitmapDisplayConfig bc = new BitmapDisplayConfig();
				if (inSampleSize != 0) {
					BitmapSize bs = new BitmapSize(opts.outWidth / inSampleSize, opts.outHeight / inSampleSize);
					bc.setBitmapMaxSize(bs);
				} else {
					// With neither a sample size nor a view size, no maximum is set, so the base
					// class's default applies.
					if (iv.getWidth() != 0 && iv.getHeight() != 0) {
						BitmapSize bs = new BitmapSize(iv.getWidth(), iv.getHeight());
						bc.setBitmapMaxSize(bs);
					}
				}
				// The view is updated through the MUtils handler, not on this worker thread.
				MUtils.getMUtils().getHandler().post(new Runnable() {
					@Override
					public void run() {
						// The local file is always displayed, so BitmapUtils loads from disk and
						// never from the network.
						display(iv, "file:///" + path, bc, new BitmapLoadCallBack<ImageView>() {
							@Override
							public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
								// Overriding the callback replaces the base behaviour, so the
								// bitmap and any configured animation are applied here.
								setBitmap(container, bitmap);
								Animation animation = config.getAnimation();
								if (animation != null) {
									animationDisplay(container, animation);
								}
								// The rounded copy is made once per path and then replaces the
								// bitmap just set; the callback gets the rounded bitmap instead of
								// the plain one.
								if (isRound) {
									if (mapBitmap.get(path) == null) {
										mapBitmap.put(path, Utils.getUtils().toRoundCorner(bitmap));
									}
									iv.setImageBitmap(mapBitmap.get(path));
									if (imageCallBack != null) {
										imageCallBack.onImageCallBack(mapBitmap.get(path));
									}
								} else {
									if (imageCallBack != null) {
										imageCallBack.onImageCallBack(bitmap);
									}
								}
							}

							@Override
							public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
								setDrawable(container, drawable);
							}

							private void animationDisplay(ImageView container, Animation animation) {
								Animation animationClone = null;
								try {
									// Animation.clone is called by reflection so each view runs
									// its own copy; on any error the shared instance is started
									// instead.
									Method cloneMethod = Animation.class.getDeclaredMethod("clone");
									cloneMethod.setAccessible(true);
									animationClone = (Animation) cloneMethod.invoke(animation);
									container.startAnimation(animationClone);
								} catch (Throwable e) {
									container.startAnimation(animation);
								}
							}
						});
					}
				});
			}
		}).start();
	}

	/**
	 * 下载网络图片到本地
	 * 
	 * @param url
	 *            网络图片路径
	 * @throws IOException
	 *             操作文件异常
	 */
	@SuppressWarnings("deprecation")
	private void downloadFile(final String path, String url) throws IOException {
		// Stays false only when another call already owns this url, which sends this call to the
		// wait loop.
		boolean done = false;
		// mapDownload holds the urls being downloaded; a call for a url already in it waits in the
		// loop below, and the url leaves it when its download ends, however it ends.
		if (mapDownload.putIfAbsent(url, path) == null) {
			HttpClient httpClient = null;
			BufferedOutputStream dos = null;
			try {
				httpClient = new DefaultHttpClient();
				// 获取内容
				HttpGet httpGet = new HttpGet(url);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				// 如果状态码为200,就是正常返回
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// The whole body is read into memory before the file is written.
					byte[] result = EntityUtils.toByteArray(httpResponse.getEntity());
					try {
						File f = new File(path);
						if (!f.getParentFile().exists()) {
							f.getParentFile().mkdirs();
						}
						dos = new BufferedOutputStream(new FileOutputStream(path));
						dos.write(result);
					} catch (Exception e) {
						Log.e("保存文件错误,path=" + path + ",url=" + url);
					} finally {
						if (dos != null) {
							try {
								dos.close();
							} catch (Exception e) {
								Log.e("finally BufferedOutputStream shutdown close");
							}
						}
					}
				} else {
					StringBuffer errorMsg = new StringBuffer();
					errorMsg.append("httpStatus:");
					errorMsg.append(httpResponse.getStatusLine().getStatusCode());
					errorMsg.append(httpResponse.getStatusLine().getReasonPhrase());
					errorMsg.append(", Header: ");
					Header[] allHeaders = httpResponse.getAllHeaders();
					for (Header header : allHeaders) {
						errorMsg.append(header.getName());
						errorMsg.append(":");
						errorMsg.append(header.getValue());
					}
					Log.e("HttpResonse Error:" + errorMsg);
				}
			} catch (ClientProtocolException e) {
				Log.e("下载文件保存到本地,http连接异常,path=" + path + ",url=" + url);
				// Both protocol and I/O errors are rethrown to info, which prints them.
				throw e;
			} catch (IOException e) {
				Log.e("下载文件保存到本地,文件操作异常,path=" + path + ",url=" + url);
				throw e;
			} finally {
				try {
					// Shutdown errors are logged rather than thrown, so the removal below still
					// runs.
					httpClient.getConnectionManager().shutdown();
				} catch (Exception e) {
					Log.e("finally HttpClient shutdown error");
				}
				// Removing the url in finally releases any callers waiting in the loop below, even
				// when the download failed.
				mapDownload.remove(url);
			}
			done = true;
		}
		// Reached only when another call already registered this url in mapDownload; it waits,
		// polling every 500 ms, until that call's download ends, whether or not it wrote the file.
		while (!done) {
			try {
				if (!mapDownload.containsKey(url)) {
					done = true;
					break;
				}
				Thread.sleep(500);
			} catch (Exception e) {
				// An interrupted sleep keeps the loop waiting; only the url leaving the map ends
				// it.
				done = false;
			}
		}
	}

	private int getUrlStatus(final String url) {
		// Results the server gave are kept for the life of the process, so a url that answered 404
		// once is reported as 404 on every later call without being probed again.
		if (map404.get(url) != null) {
			return map404.get(url);
		}
		// The one-element array lets the probe thread write a result that this thread polls; -1
		// means no answer yet.
		final int[] re = new int[] { -1 };
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Any successful open counts as 200, and FileNotFoundException, which the URL
					// connection raises for a missing resource, counts as 404.
					new URL(url).openStream();
					re[0] = 200;
				} catch (FileNotFoundException e) {
					re[0] = 404;
				} catch (Exception e) {
					// A network error fails this call only; it is not kept, so the next call probes again.
					re[0] = 404;
					return;
				}
				map404.put(url, re[0]);
			}
		}).start();
		// The calling thread blocks, checking every 100 ms, until the probe thread sets a result.
		while (re[0] == -1) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
		}
		return re[0];
	}
}
