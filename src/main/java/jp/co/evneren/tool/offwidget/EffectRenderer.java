/*
 * Draws a full-screen fade-to-black animation on a SurfaceHolder from its own thread. reloadEffect
 * reads the effect number and cell count from OffWidgetFill, and an init method builds per-cell
 * arrays that the matching draw method advances one step per frame. Each draw call resets
 * pendingCells and subtracts one per finished cell, so 0 means every cell finished on that frame.
 * drawFrame then notifies the handler, run blacks out two frames and the effect turns off. Array
 * rebuilds and drawing share the surfaceHolder lock.
 */
package jp.co.evneren.tool.offwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

/*
 * 画面エフェクトの描画を行うクラス
 */
class EffectRenderer extends Thread {
	final EffectView view;
	private SurfaceHolder surfaceHolder;
	private Handler handler;
	private Paint paint;
	private boolean running;
	/**
	 * A value of -1 means no effect: drawFrame draws nothing, and every per-cell loop stops at its
	 * next cell.
	 */
	private int effectType = -1;
	private int cellCount = 10;
	// エフェクト種類
	private static final int EFFECT_STRIPS = 0;
	private static final int EFFECT_ROWS = 1;
	private static final int EFFECT_GRID = 2;
	private static final int EFFECT_RADIAL = 3;
	private static final int EFFECT_RANDOM_DOTS = 4;
	private static final int EFFECT_PULSE = 5;
	// エフェクト内部変数
	private RectF[] cells;
	private float[] speeds;
	private int[] delays;
	private int[] alphas;
	private float cellSize;
	// 描画が終わっていないセルの数
	private int pendingCells = -1;
	private float width = 1;
	private float height = 1;
	private int startDelay = 0;
	private int flashFrames = 0;
	
	/**
	 * Only stores its arguments and builds the fill paint. run exits at once unless startRunning
	 * was called first, and nothing is drawn until reloadEffect sets an effect.
	 */
	public EffectRenderer(EffectView view, SurfaceHolder surfaceHolder, Context context, int width, int height, Handler handler) {
		super();
		this.view = view;
		
		// エフェクト設定
		this.surfaceHolder = surfaceHolder;
		this.handler = handler;
		// Writes the context into the view's field, which reloadEffect and EffectHandler read
		// later.
		this.view.context = context;
		this.width = width;
		this.height = height;
		
		// 共通ブラシを作っておく
		paint = new Paint();
		// The colors below are alpha << 24 with zero RGB, so each is black at that alpha, e.g. 64
		// << 24 is 0x40000000.
		paint.setColor(Color.TRANSPARENT);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(false);
	}

	// 個別に描画
	private void drawFrame(Canvas canvas) {
		switch (effectType) {
		case EFFECT_STRIPS:
			drawFadeRects(canvas);
			break;
		case EFFECT_ROWS:
			drawRowFade(canvas);
			break;
		case EFFECT_GRID:
			drawGrowSquares(canvas);
			break;
		case EFFECT_RADIAL:
			drawRadialSquares(canvas);
			break;
		case EFFECT_RANDOM_DOTS:
			drawCircles(canvas);
			break;
		case EFFECT_PULSE:
			drawPulse(canvas);
			break;
		}

		if (pendingCells == 0) {
			if (effectType > -1) {
				// エフェクトが無いとき以外はエフェクトがあるとみなす
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
				flashFrames = 2;
			}
			effectType = -1;
		}
	}

	/**
	 * Even strips widen rightward from x = 0 and odd ones leftward from x = width, clamped at the
	 * edge. Each frame keeps 8/9 of the speed, so steps starting at width/8 sum toward 9/8 of the
	 * width: for width 800, the steps 100, 88.9, 79 and so on approach 900, which carries every
	 * strip across.
	 */
	private void drawFadeRects(Canvas canvas) {
		pendingCells = cellCount;
		for(int i = 0; i < cellCount; i ++) {
			if ( effectType < 0 ) break; // エフェクト中断
			if (speeds[i] > 0)
			{
				cells[i].right += speeds[i];
				if (cells[i].right > width)
				{
					cells[i].right = width;
				}
				speeds[i] -= (speeds[i] / stripSpeedDecay);
			}
			else
			{
				cells[i].left += speeds[i];
				if (cells[i].left < 0)
				{
					cells[i].left = 0;
				}
				speeds[i] -= (speeds[i] / stripSpeedDecay);
			}
			// Once a strip spans the full width, its alpha gains 16 per frame. The 11th step
			// passes 160 and clamps to 191, so 64 + 191 gives opaque black, and the strip counts
			// as done on that frame and every later one.
			if (cells[i].left <= 0 && cells[i].right >= width) // 画面いっぱいになったらフェードアウトさせる
			{
				alphas[i] += stripAlphaStep;
				if (alphas[i] > 160) {
					alphas[i] = 160 + 31;
					pendingCells--;
				}
			}

			paint.setColor(((stripBaseAlpha + alphas[i]) << 24));
			try {
				canvas.drawRect(cells[i], paint);
			} catch (NullPointerException e) {
				// 描画できなければ中断
				return;
			}
		}
	}

	private int stripBaseAlpha = 1 << 6;
	private int rowAlphaStep = 1 << 2;
	private int stripSpeedDecay = 9;
	private int leadRowAlpha = 48;
	private int lagRowAlpha = 32;
	private int maxAlpha = 64;
	private int stripAlphaStep = 1 << 4;
	/**
	 * A row waits until its negative delay counts up to 0. After that, alpha gains 4 and delay
	 * gains 1 per frame, so the drawn value alphas - delays rises by 3. Past 128 the row is drawn
	 * black and set to 255, and it counts as done from the following frame; a row starting at 48
	 * turns black on its 21st active frame.
	 */
	private void drawRowFade(Canvas canvas) {
		pendingCells = cellCount;
		for(int i = 0; i < cellCount; i ++) {
			if ( effectType < 0 ) break;
			if ( delays[i]++ >= 0 ) {
				alphas[i] += rowAlphaStep;
				if (alphas[i] > maxAlpha * 2) {
					if (alphas[i] >= 255) pendingCells --;
					alphas[i] = 255;
					paint.setColor(Color.BLACK);
				} else {
					paint.setColor(((alphas[i] - delays[i]) << 24));
				}
				try {
					canvas.drawRect(cells[i], paint);
				} catch (NullPointerException e) {
					return;
				}
			}
		}
	}
	
	private float radius = 0f;
	private float centerX = 0f;
	private float centerY = 0f;
	private int growAlpha = 1 << 6;
	private int squareAlpha = 80;
	private int growFrames = 20;
	private int gridHoldEnd = 33;
	private int gridBlackEnd = 34;
	/**
	 * Draws squares centred on grid points with a half side of radius × cellSize/2. On a cell's
	 * frames 1 to 20 the square grows at alpha 64 (frame 10 gives cellSize/4). Frames 21 to 32
	 * hold at alpha 80, frame 33 is black, and from frame 34 the cell is done.
	 */
	private void drawGrowSquares(Canvas canvas) {
		pendingCells = cells.length;
		for(int i = 0; i < cells.length; i ++) {
			if ( effectType < 0 ) break;
			if ( delays[i]++ >= 0 ) {
				if ( delays[i] <= growFrames ) {
					radius = delays[i] / ((float)growFrames);
					paint.setColor(growAlpha<<24);
				} else if ( delays[i] < gridHoldEnd ) {
					radius = 1f;
					paint.setColor(squareAlpha<<24);
				} else if ( delays[i] < gridBlackEnd ) {
					radius = 1f;
					paint.setColor(Color.BLACK);
				} else { // 完了
					radius = 1f;
					paint.setColor(Color.BLACK);
					pendingCells --;
				}
				centerX = cells[i].centerX();
				centerY = cells[i].centerY();
				radius *= cellSize / 2;
				try {
					canvas.drawRect(centerX - radius, centerY - radius, centerX + radius, centerY + radius, paint);
				} catch (NullPointerException e) {
					return;
				}
			}
		}
	}
	
	/**
	 * Rounds up to an even count below 256, e.g. 7 becomes 8 and 10 stays 10, because strips come
	 * in pairs of bands, each height/cellCount tall, stacked from the bottom.
	 */
	private void initStrips() {
		cellCount = (cellCount + 1) & 0xfe;
		cells = new RectF[cellCount];
		speeds = new float[cellCount];
		alphas = new int[cellCount];
		pendingCells = cellCount;
		float cellHeight = (height/cellCount);
		float fadeSpeed = (width/8);
		for(int i = 0; i < cellCount; i += 2) {
			cells[i+0] = new RectF(0, height - (i + 1) * cellHeight, 0, height - i * cellHeight);
			cells[i+1] = new RectF(width, height - (i + 2) * cellHeight, width, height - (i + 1) * cellHeight);
			speeds[i+0] = fadeSpeed;
			speeds[i+1] = -fadeSpeed;
			alphas[i+0] = 0;
			alphas[i+1] = 0;
		}
	}

	/**
	 * Applies the same square ramp to initRadial's delays, at alpha 80 throughout: growth over
	 * frames 1 to 14, full size until frame 25, black at 26, and done from 27.
	 */
	private void drawRadialSquares(Canvas canvas) {
		pendingCells = cells.length;
		for(int i = 0; i < cells.length; i ++) {
			if ( effectType < 0 ) break;
			if ( delays[i]++ >= 0 ) {
				if ( delays[i] <= radialGrowFrames ) {
					radius = delays[i] / ((float)radialGrowFrames);
					paint.setColor(squareAlpha<<24);
				} else if ( delays[i] < holdEnd ) {
					radius = 1f;
					paint.setColor(squareAlpha<<24);
				} else if ( delays[i] < radialBlackEnd ) {
					radius = 1f;
					paint.setColor(Color.BLACK);
				} else { // 完了
					radius = 1f;
					paint.setColor(Color.BLACK);
					pendingCells --;
				}
				centerX = cells[i].centerX();
				centerY = cells[i].centerY();
				radius *= cellSize / 2;
				try {
					canvas.drawRect(centerX - radius, centerY - radius, centerX + radius, centerY + radius, paint);
				} catch (NullPointerException e) {
					return;
				}
			}
		}
	}

	/**
	 * With 10 rows, row 2 waits 1 frame and row 3 waits 10/3 + 1 = 4, so each odd row trails the
	 * even row below it by cellCount/3 frames.
	 */
	private void initRows() {
		cellCount = (cellCount + 1) & 0xfe;
		cells = new RectF[cellCount];
		delays = new int[cellCount];
		alphas = new int[cellCount];
		pendingCells = cellCount;
		float cellHeight = (height/cellCount);
		for(int i = 0; i < cellCount; i += 2) {
			cells[i+0] = new RectF(0, height - (i + 1) * cellHeight, width, height - i * cellHeight);
			cells[i+1] = new RectF(0, height - (i + 2) * cellHeight, width, height - (i + 1) * cellHeight);
			delays[i+0] = -(i/2);
			delays[i+1] = -(cellCount/3) - i / 2;
			alphas[i+0] = leadRowAlpha; // 先発列は少し暗め
			alphas[i+1] = lagRowAlpha; // 後発
		}
	}
	
	private int dotHoldAlpha = 192;
	private int dotGrowFrames = 30;
	private int dotHoldEnd = 34;
	private int dotEnd = 36;
	/**
	 * Circles sit at the random point stored in left and top. The radius grows to cellSize over
	 * frames 1 to 30 at alpha 64, holds at alpha 192 for frames 31 to 33, and is black at 34 and
	 * 35; from frame 36 the dot is skipped and counted done.
	 */
	private void drawCircles(Canvas canvas) {
		pendingCells = cells.length;
		for(int i = 0; i < cells.length; i ++) {
			if ( effectType < 0 ) break;
			if ( delays[i]++ >= 0 ) {
				if ( delays[i] <= dotGrowFrames ) {
					radius = delays[i] / ((float)dotGrowFrames) * cellSize;
					paint.setColor(growAlpha << 24);
				} else if ( delays[i] < dotHoldEnd ) {
					radius = cellSize;
					paint.setColor(dotHoldAlpha<<24);
				} else if ( delays[i] >= dotEnd ) { // 完了
					pendingCells --;
					continue;
				} else {
					radius = cellSize;
					paint.setColor(Color.BLACK);
				}
				try {
					canvas.drawCircle( cells[i].left, cells[i].top, radius, paint );
				} catch (NullPointerException e) {
					return;
				}
			}
		}
	}
	
	/**
	 * cellSize splits the shorter side into cellCount parts, and the extra column and row carry
	 * cell centres out to the far edges. For example, 480×800 with 10 gives cellSize 48, 11
	 * columns and 18 rows, or 198 cells, with row y delayed by 2y frames.
	 */
	private void initGrid() {
		if (width < height) {
			cellSize = width/cellCount;
		} else {
			cellSize = height/cellCount;
		}
		int colCount = (int)((width + cellSize - 1) / cellSize) + 1;
		int rowCount = (int)((height + cellSize -1) / cellSize) + 1;
		int offset = 0;
		cells = new RectF[colCount * rowCount];
		delays = new int[cells.length];
		pendingCells = cells.length;
		float halfCell = cellSize / 2;
		float cellY = 0;
		for (int y = 0; y < rowCount; y ++) {
			for (int x = 0; x < colCount; x ++) {
				cells[offset+x] = new RectF(
					x * cellSize - halfCell,
					cellY - halfCell,
					x * cellSize + halfCell,
					cellY + halfCell
				);
				delays[offset+x] = -(y*2);
			}
			cellY += cellSize;
			offset += colCount;
		}
	}
	
	private int radialGrowFrames = 14;
	private int holdEnd = 26;
	private int radialBlackEnd = 27;
	private int frameCounter = 0;
	/**
	 * One frameCounter serves every cell: growth over 20 frames at alpha 64, alpha 96 up to frame
	 * 25, black at 26 and 27, and pendingCells forced to 0 from frame 28. growFrames and holdEnd
	 * are shared with the square effects.
	 */
	private void drawPulse(Canvas canvas) {
		pendingCells = cells.length;
		frameCounter++;
		if (frameCounter <= growFrames) {
			radius = frameCounter / ((float)growFrames) * cellSize;
			paint.setColor(growAlpha<<24);
		} else if (frameCounter < holdEnd) {
			radius = cellSize;
			paint.setColor(pulseHoldAlpha<<24);
		} else if (frameCounter < pulseBlackEnd) {
			radius = cellSize;
			paint.setColor(Color.BLACK);
		} else {
			radius = cellSize;
			paint.setColor(Color.BLACK);
			pendingCells = 0;
		}
		for(int i = 0; i < cells.length; i ++) {
			if (effectType < 0) break;
			try {
				canvas.drawCircle( cells[i].left, cells[i].top, radius, paint );
			} catch (NullPointerException e) {
				return;
			}
		}
	}

	private int pulseHoldAlpha = 96;
	private int pulseBlackEnd = 28;
	/**
	 * Delays grow by 4 frames per cell of distance from the centre. With 10 columns and 17 rows
	 * before the increments, the centre is (5, 8) and starts at once, while (0, 0), about 9.43
	 * away, waits 37 frames.
	 */
	private void initRadial() {
		if (width < height) {
			cellSize = width/cellCount;
		} else {
			cellSize = height/cellCount;
		}
		int colCount = (int)((width + cellSize - 1)/cellSize);
		int rowCount = (int)((height + cellSize -1)/cellSize);
		float centerX = (colCount/2);
		float centerY = (rowCount/2);
		int offset = 0;
		colCount ++;
		rowCount ++;
		cells = new RectF[colCount * rowCount];
		delays = new int[cells.length];
		pendingCells = cells.length;
		float halfCell = cellSize / 2;
		float cellY = 0;
		for (int y = 0; y < rowCount; y ++) {
			for (int x = 0; x < colCount; x ++) {
				cells[offset+x] = new RectF(
					x * cellSize - halfCell,
					cellY - halfCell,
					x * cellSize + halfCell,
					cellY + halfCell
				);
				delays[offset+x] = (int)(-(Math.sqrt(Math.pow(x - centerX, 2) + Math.pow(y - centerY, 2)) * 4));
			}
			cellY += cellSize;
			offset += colCount;
		}
	}
	
	/**
	 * Each cell keeps a random point inside its square in left and top. Rows start 4 frames apart
	 * from the bottom up, plus 0 to 2 random frames. cellSize then becomes the square's diagonal,
	 * e.g. 48 becomes about 67.9, so a full circle around any point covers its whole square.
	 */
	private void initRandomDots() {
		if (width < height) {
			cellSize = width/cellCount;
		} else {
			cellSize = height/cellCount;
		}
		int colCount = (int)((width + cellSize - 1) / cellSize) + 1;
		int rowCount = (int)((height + cellSize - 1) / cellSize) + 1;
		int offset = 0;
		cells = new RectF[colCount * rowCount];
		delays = new int[cells.length];
		pendingCells = cells.length;
		for (int y = 0; y < rowCount; y ++) {
			float y1 = y * cellSize;
			for (int x = 0; x < colCount; x ++) {
				cells[offset+x] = new RectF(
					x * cellSize + (float)Math.random() * cellSize,
					y1 + (float)Math.random() * cellSize,
					0,
					0
				);
				delays[offset+x] = ((y - rowCount + 1) * 4) - (int)(Math.random() * 3);
			}
			offset += colCount;
		}
		cellSize = (float)Math.sqrt(Math.pow(cellSize,2) + Math.pow(cellSize,2));
	}
	
	/**
	 * Rows alternate a half-cell shift, starting with the shift on row 0, and the final radius is
	 * half the diagonal, about 33.9 for a 48 cell.
	 */
	private void initPulse() {
		if (width < height) {
			cellSize = width/cellCount;
		} else {
			cellSize = height/cellCount;
		}
		int colCount = (int)((width + cellSize - 1) / cellSize) + 1;
		int rowCount = (int)((height + cellSize -1) / cellSize) + 1;
		int offset = 0;
		cells = new RectF[colCount * rowCount];
		pendingCells = cells.length;
		frameCounter = 0;
		float cellY = 0;
		float offsetX = 0;
		float halfCell = cellSize/2;
		for (int y = 0; y < rowCount; y ++) {
			if (offsetX == 0) offsetX = halfCell;
			else offsetX = 0;
			for (int x = 0; x < colCount; x ++) {
				cells[offset+x] = new RectF(
					x * cellSize + offsetX,
					cellY,
					0,
					0
				);
			}
			offset += colCount;
			cellY += cellSize;
		}
		
		cellSize = (float)Math.sqrt(Math.pow(halfCell,2) + Math.pow(halfCell,2));
	}

	public void startRunning() {
		running = true;
	}
	
	/**
	 * Unknown values leave the previous arrays in place.
	 */
	public void setEffect(int effectType) {
		switch (effectType) {
		case EffectRenderer.EFFECT_STRIPS:
			initStrips();
			break;
		case EffectRenderer.EFFECT_ROWS:
			initRows();
			break;
		case EffectRenderer.EFFECT_GRID:
			initGrid();
			break;
		case EffectRenderer.EFFECT_RADIAL:
			initRadial();
			break;
		case EffectRenderer.EFFECT_RANDOM_DOTS:
			initRandomDots();
			break;
		case EffectRenderer.EFFECT_PULSE:
			initPulse();
			break;
		}
	}
	
	public void setSize(int width, int height) {
		synchronized (surfaceHolder) {
			this.width = width;
			this.height = height;
		}
		reloadEffect();
	}
	
	public void stopRunning() {
		// This is set without the lock, so a frame being drawn stops at its next cell.
		effectType = -1;
		running = false;
	}
	
	public void reloadEffect() {
		// The lock is held so that run never draws from half-built arrays.
		synchronized (surfaceHolder) {
			this.cellCount = OffWidgetFill.getEffectValue ( view.context );
			setEffect(OffWidgetFill.currentEffect);
			this.effectType = OffWidgetFill.currentEffect;
		}
	}
	
	/**
	 * Drops the effect and makes run clear the surface to transparent for 4 frames before drawing
	 * resumes.
	 */
	public void clearEffect() { // エフェクトを消す
		this.effectType = -1;
		this.startDelay = 4;
	}
	
	@Override
	public void run() {
		Canvas c;
		while(running) {
			c = null;
			try {
				// lockCanvas returns null when the surface is unavailable, and that pass draws
				// nothing; the finally block posts any locked canvas even if drawing throws.
				c = surfaceHolder.lockCanvas(null);
				if (c != null) {
					synchronized (surfaceHolder) {
						if (this.startDelay == 0) {
							drawFrame(c);
							if (flashFrames > 0) {
								c.drawColor(Color.BLACK);
								flashFrames--;
							}
						} else { // クリア後の数フレームは透明で塗る
							c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
							startDelay--;
						}
					}
				}
			} finally {
				if (c != null) {
					surfaceHolder.unlockCanvasAndPost(c);
				}
			}
		}
	}
}
