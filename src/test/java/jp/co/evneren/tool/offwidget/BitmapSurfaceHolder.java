package jp.co.evneren.tool.offwidget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;

/** The host's surface for EffectRenderer: each frame draws into one Bitmap; one frame is kept. */
class BitmapSurfaceHolder implements SurfaceHolder {
	final Bitmap bitmap;
	final int keptFrame;
	/**
	 * Written by the renderer thread in unlockCanvasAndPost and read by play's loop on the test
	 * thread.
	 */
	volatile int frames;
	volatile Bitmap kept;

	BitmapSurfaceHolder(int width, int height, int keptFrame) {
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		this.keptFrame = keptFrame;
	}

	/**
	 * Plays the current effect on this surface, as EffectView joins its renderer and handler, until
	 * the end message has been handled and the kept frame drawn; true when the effect ended.
	 */
	boolean play(EffectView view) throws InterruptedException {
		// An array so the handler can set it; the handler runs only when this thread idles the
		// main looper.
		final boolean[] ended = { false };
		EffectRenderer renderer = new EffectRenderer(view, this, view.getContext(), 1, 1, new EffectHandler(view) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Message 2 is taken as the end message; the or keeps it true once seen.
				ended[0] |= msg.what == 2;
			}
		});
		renderer.setSize(bitmap.getWidth(), bitmap.getHeight());
		renderer.startRunning();
		renderer.start();
		// Gives up after 20 seconds and returns whether the end was seen by then.
		long until = System.currentTimeMillis() + 20000;
		while ((!ended[0] || frames < keptFrame) && System.currentTimeMillis() < until) {
			Thread.sleep(5);
			// The renderer's messages queue on the main looper, which runs only when idled here.
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
		}
		renderer.stopRunning();
		renderer.join();
		return ended[0];
	}

	public Canvas lockCanvas() {
		return new Canvas(bitmap);
	}

	public Canvas lockCanvas(Rect dirty) {
		return lockCanvas();
	}

	public void unlockCanvasAndPost(Canvas canvas) {
		// Counts from 1, so keptFrame 12 copies the twelfth frame; a copy is needed because later
		// frames draw into the same bitmap.
		if (++frames == keptFrame) {
			kept = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
	}

	public void addCallback(Callback callback) {}
	public void removeCallback(Callback callback) {}
	public boolean isCreating() { return false; }
	public void setType(int type) {}
	public void setFixedSize(int width, int height) {}
	public void setSizeFromLayout() {}
	public void setFormat(int format) {}
	public void setKeepScreenOn(boolean screenOn) {}
	public Rect getSurfaceFrame() { return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); }
	public Surface getSurface() { return null; }
}
