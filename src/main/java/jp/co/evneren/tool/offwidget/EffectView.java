/*
 * Hosts an EffectRenderer thread on this view's surface and ties the thread's life to that
 * surface. The renderer is built in each constructor with a 1x1 size, resized in surfaceChanged,
 * started in surfaceCreated, and stopped and dropped in surfaceDestroyed or release. onPause
 * clears the effect, and onResume clears it and then reloads it. Every path except stopRenderer
 * dereferences renderer without a null check, so those calls need a renderer that still exists.
 */
package jp.co.evneren.tool.offwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class EffectView extends SurfaceView implements SurfaceHolder.Callback 
{
  private EffectRenderer renderer;
  private final int style = 2;
  
  
  Context context;


	public EffectView(Context context) {
		super(context);
		if (!isInEditMode()) {
			initRenderer(context, 1, 1);
		}
	}

	public EffectView(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (!isInEditMode()) {
			initRenderer(context, 1, 1);
		}
	}

	/**
	 * The holder gets a 32-bit RGBA format and this view as its callback before the renderer
	 * exists, so the later surface events can reach the renderer.
	 */
	private void initRenderer(Context context, int width, int height) {
		SurfaceHolder holder = getHolder();
		holder.setFormat(PixelFormat.RGBA_8888);
		holder.addCallback(this);
		renderer = new EffectRenderer(this, holder, context, width,
				height, new EffectHandler(this));
	}

	  /**
	   * Returns only after the render thread has ended, then clears the reference, so a second
	   * call does nothing.
	   */
	  private void stopRenderer() {
	    if (renderer != null) {
	      renderer.stopRunning(); 
	      // busy-wait until the render thread has finished
	      while (renderer.isAlive()) {
	      }
	      renderer = null;
	    }
	  }


  public void onResume() {
    renderer.clearEffect();
    renderer.reloadEffect();
  }

  public void onPause() {
    renderer.clearEffect();
  }
  public void release() {
    this.stopRenderer();
  }
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    renderer.setSize(width, height);
  }
  /**
   * One canvas is locked and posted under the holder's lock before the thread starts, and
   * startRunning is called before start launches the thread.
   */
  public void surfaceCreated(SurfaceHolder holder) {
    synchronized(holder) {
      Canvas canvas = null;
      try {
        canvas = holder.lockCanvas(null);
      } finally { 
        if(canvas != null)
          holder.unlockCanvasAndPost(canvas);
      }
    }
    renderer.startRunning();
    renderer.start();
  }
  public void surfaceDestroyed(SurfaceHolder holder) {
    // The callback is removed first so that no later surface event reaches this view once the
    // renderer is gone.
    holder.removeCallback(this);
    stopRenderer();    
  }




}
