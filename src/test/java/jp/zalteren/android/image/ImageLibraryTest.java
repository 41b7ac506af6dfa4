/*
 * Runs under Robolectric with native graphics so that a real PNG file can be written and decoded.
 * The first test drives ImageLoader through a file URI. The first call returns null and the
 * drawable arrives later through the callback on the main looper. A repeat call returns the cached
 * drawable with no callback, and a missing file yields neither. The other tests check the asset
 * URI helpers and ZalterenUtils' hashing, stream reading, orientation names, banner sizes, query
 * building and density.
 */
package jp.zalteren.android.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The bundled library's image loading, asset URIs and utilities. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLibraryTest {
	/**
	 * Each callback records the drawable, the URL and the looper it ran on, so a test can check
	 * which thread delivered the result.
	 */
	final List<Object[]> loaded = new ArrayList<Object[]>();
	final ImageCallback callback = new ImageCallback() {
		public void onImageLoaded(Drawable drawable, String url) {
			loaded.add(new Object[] { drawable, url, Looper.myLooper() });
		}
	};

	/**
	 * Polls up to 100 times at 20 ms, about two seconds, until a callback arrives. Each pass idles
	 * the main looper so that posted deliveries run. On timeout it returns without failing,
	 * leaving the size assertion after it to fail.
	 */
	void waitForFetches() throws InterruptedException {
		for (int i = 0; i < 100 && loaded.isEmpty(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void imageLoadsOffThreadReachesTheCallerAndIsCached() throws Exception {
		File file = File.createTempFile("image", ".png");
		Bitmap bitmap = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		String url = Uri.fromFile(file).toString();
		ImageLoader loader = new ImageLoader();
		assertNull(loader.loadImage(url, callback));
		// Nothing has arrived yet because the result is posted to the main looper, which has not
		// been idled.
		assertTrue("delivered on the caller's looper only", loaded.isEmpty());
		waitForFetches();
		assertEquals(1, loaded.size());
		Drawable drawable = (Drawable) loaded.get(0)[0];
		assertEquals(7, drawable.getIntrinsicWidth());
		assertEquals(url, loaded.get(0)[1]);
		assertSame(Looper.getMainLooper(), loaded.get(0)[2]);

		// A second load hits the cache and returns the same drawable at once; idling the looper
		// afterwards shows that no extra callback was posted.
		assertSame(drawable, loader.loadImage(url, callback));
		ShadowLooper.idleMainLooper();
		assertEquals(1, loaded.size());

		// A load that fails calls nothing back and caches nothing.
		String missing = Uri.fromFile(new File(file.getPath() + ".gone")).toString();
		assertNull(loader.loadImage(missing, callback));
		// Uses a fixed wait instead of waitForFetches, because a failed load never adds to loaded
		// and polling would simply run to its limit.
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		assertEquals(1, loaded.size());
		// A null callback is accepted, and the failed URL still returns null.
		assertNull(loader.loadImage(missing, null));
	}

	@Test
	public void assetUris() throws Exception {
		Uri asset = Uri.parse("file:///android_asset/a/b.png");
		assertTrue(AssetUris.isAssetUri(asset));
		assertEquals("a/b.png", AssetUris.getAssetPath(asset));
		// The path must begin with /android_asset/ under the file scheme; that segment later in
		// the path, or under another scheme, is rejected.
		assertFalse(AssetUris.isAssetUri(Uri.parse("file:///sdcard/android_asset/b.png")));
		assertFalse(AssetUris.isAssetUriString("http://example.com/android_asset/b.png"));
		assertFalse(AssetUris.isAssetUriString(null));
		assertNull(AssetUris.getAssetPath(Uri.parse("content://x/android_asset/b.png")));
		assertNull(AssetUris.openAsset(null, asset));
	}

	@Test
	public void utils() {
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", ZalterenUtils.md5(""));
		assertEquals("0cc175b9c0f1b6a831c399e269772661", ZalterenUtils.md5("a"));
		// A line break is written after every line, so the CRLF becomes a plain newline and the
		// unterminated last line gains one.
		assertEquals("a\nb\n", ZalterenUtils.readAll(new ByteArrayInputStream("a\r\nb".getBytes())));
		assertEquals("landscape", ZalterenUtils.orientationName(Configuration.ORIENTATION_LANDSCAPE));
		// An undefined orientation falls back to the portrait name.
		assertEquals("portrait", ZalterenUtils.orientationName(Configuration.ORIENTATION_UNDEFINED));
		// Landscape gets a 480x32 banner and portrait gets 320x50.
		assertEquals(new Rect(0, 0, 480, 32), ZalterenUtils.getBannerSize(Configuration.ORIENTATION_LANDSCAPE));
		assertEquals(new Rect(0, 0, 320, 50), ZalterenUtils.getBannerSize(Configuration.ORIENTATION_PORTRAIT));

		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("z", "1");
		params.put("a", "x y");
		Uri.Builder builder = Uri.parse("http://example.com/ad").buildUpon();
		ZalterenUtils.appendQueryParams(builder, params);
		ZalterenUtils.appendQueryParams(builder, null);
		// Parameters keep their insertion order, a space is encoded as %20, and the null map
		// appends nothing.
		assertEquals("http://example.com/ad?z=1&a=x%20y", builder.build().toString());

		Context context = RuntimeEnvironment.getApplication();
		// Robolectric's default qualifiers give a density of 1, which is not high density; the
		// hdpi test below covers the opposite case.
		assertFalse(ZalterenUtils.isHighDensity(context));
		assertEquals(1f, ZalterenUtils.getDensity(context), 0f);
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void highDensity() {
		assertTrue(ZalterenUtils.isHighDensity(RuntimeEnvironment.getApplication()));
	}
}
