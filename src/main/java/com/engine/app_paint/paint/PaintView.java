/*
 * A finger-drawing Android view that keeps strokes as groups, each with a brush number and a list
 * of paints, and bakes finished strokes into an offscreen layer bitmap drawn over an optional
 * background image. In stroke mode, touch_start, touch_move and touch_up build a smoothed path.
 * Lifting the finger paints that path into the layer and appends a new group copying the paints,
 * so each stroke becomes its own unit of undo. Undo and redo move whole groups between magicPathes
 * and redoMagicPathes, then drop the layer so the next draw rebuilds it by replaying every group.
 * Multi-line and pattern brushes are replayed by sampling points along each path with fixed random
 * seeds, so a rebuild looks the same as the first drawing.
 */
package com.engine.app_paint.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.zenvonia.kids.drawing.game.girls.R;
import com.engine.core.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class PaintView extends View {

	private static final int ALPHA_TRESHOLD = 224;
	/**
	 * onTouchEvent chooses by mode: in fill mode a press goes to paint(); in stroke mode touches
	 * build paths. The default is stroke.
	 */
	public static final int MODE_FILL = 0;
	public static final int MODE_STROKE = 1;

	private String imagePath;
	private Matrix matrix;
	/**
	 * Layer holding committed strokes at view size. Null means the next draw recreates it, and
	 * with needRedraw set it replays all groups into it.
	 */
	private Bitmap bmpLayer;
	/**
	 * Background image decoded from imagePath, drawn with matrix beneath the layer.
	 */
	private Bitmap bmp;
	private Matrix loadMatrix = new Matrix();
	private float loadScale = 1f;
	private float sx, sy;
	private int mode = MODE_STROKE;
	/**
	 * A move shorter than this on both axes is ignored by touch_move. Example: from (10,10) to
	 * (12,13), dx is 2 and dy is 3, so no segment is added.
	 */
	private static final float TOUCH_TOLERANCE = 4;
	/**
	 * Last accepted touch point. touch_move uses it as the quadratic control point, and touch_up
	 * ends the path there.
	 */
	private float mX, mY;
	private int brushNumber = 0;
	private Canvas canvasLayer;

	/**
	 * Template group whose paints undo and redo copy into the fresh trailing group. setPaintColor
	 * and setStrokeWidth update it along with the last group.
	 */
	private MagicPathes current = new MagicPathes();
	/**
	 * Groups in drawing order. The last entry is the group the next stroke goes into, and it is
	 * usually empty.
	 */
	private List<MagicPathes> magicPathes = new ArrayList<MagicPathes>();
	/**
	 * Groups removed by undo, most recent last. A new stroke or any brush change clears it.
	 */
	private List<MagicPathes> redoMagicPathes = new ArrayList<MagicPathes>();
	private int bgColor = Color.TRANSPARENT;
	/**
	 * Last random colour chosen. generatePencilColor never returns the colour it is given, so
	 * consecutive random strokes differ.
	 */
	private int neonColor = -1;
	private int[] brushColors;
	private int[] bgColors;
	/**
	 * When set, the next drawArt replays every group into the layer and then clears the flag.
	 */
	private boolean needRedraw = false;
	private boolean needLoadBitmap = false;
	private boolean enableDraw = true;
	private boolean isPreview = false;
	private boolean randomColorMode = false;
	private OnPaintViewListener onPaintViewListener;
	private OnFrameworkListener onFrameworkListener;

	/**
	 * Point sampled along a path by getPoints, kept as floats until the drawers truncate it.
	 */
	class FloatPoint {
		float x, y;

		public FloatPoint(float x, float y) {
			this.x = x;
			this.y = y;
		}

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}
	}

	public boolean isPreview() {
		return isPreview;
	}

	public void setPreview(boolean isPreview) {
		this.isPreview = isPreview;
	}

	public void setOnPaintViewListener(
			OnPaintViewListener onPaintViewListener) {
		this.onPaintViewListener = onPaintViewListener;
	}

	public void setOnFrameworkListener(OnFrameworkListener onFrameworkListener) {
		this.onFrameworkListener = onFrameworkListener;
	}

	public void setEnableDraw(boolean enableDraw) {
		this.enableDraw = enableDraw;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
		// The layer is dropped so the next draw recreates it, reloads the image and redraws the
		// strokes.
		if (bmpLayer != null) {
			if (!bmpLayer.isRecycled())
				bmpLayer.recycle();
			bmpLayer = null;
		}
		needLoadBitmap = true;
		needRedraw = true;
		invalidate();
	}

	/**
	 * Paths of the last group. Through getLastMagicPathes, a default group is created first when
	 * there is none.
	 */
	public List<Path> getLastPathes() {
		return getLastMagicPathes().pathes;
	}

	public void setBGColor(int color) {
		if (bmpLayer != null) {
			if (!bmpLayer.isRecycled())
				bmpLayer.recycle();
			bmpLayer = null;
		}
		this.bgColor = color;
		needRedraw = true;
		invalidate();
	}

	public int getBGColor() {
		return bgColor;
	}

	/**
	 * When there are no groups, initDefaultPaint adds one with a single blue 8px stroke paint, so
	 * this never indexes an empty list.
	 */
	public MagicPathes getLastMagicPathes() {
		if (magicPathes.size() == 0) {
			initDefaultPaint();
		}
		return magicPathes.get(magicPathes.size() - 1);
	}

	/**
	 * One empty group counts as clear. Example: after undoing the only stroke, the list holds just
	 * the fresh empty copy, so this returns true.
	 */
	public boolean isClear() {
		if (magicPathes == null)
			return true;
		if (magicPathes.size() == 0)
			return true;
		if (magicPathes.size() == 1 && magicPathes.get(0).pathes.size() == 0)
			return true;
		return false;
	}

	public void clearMagicPathes() {
		magicPathes.clear();
		redoMagicPathes.clear();
		// The strokes are baked into the layer, so it goes with them, as in undo.
		if (bmpLayer != null) {
			if (!bmpLayer.isRecycled())
				bmpLayer.recycle();
			bmpLayer = null;
		}
		if (onPaintViewListener != null)
			onPaintViewListener.onRedoClear();
		invalidate();
	}

	/**
	 * Trailing empty groups are skipped first. The result is the highest priority among the rest,
	 * or -1 if none remain. Example: priorities [3, 7] plus an empty last group gives maxNumber 1
	 * and returns 7.
	 */
	public long getMaxPriorityUndo() {
		if (magicPathes.size() == 0)
			return -1;
		int maxNumber = magicPathes.size() - 1;
		while (true) {
			if (maxNumber == -1)
				break;
			if (magicPathes.get(maxNumber).pathes.size() == 0)
				maxNumber--;
			else
				break;
		}
		long priority = -1;
		for (int i = 0; i <= maxNumber; i++)
			if (priority < magicPathes.get(i).priority)
				priority = magicPathes.get(i).priority;
		return priority;
	}

	/**
	 * Smallest priority among undone groups. An empty list gives Long.MAX_VALUE, which no real
	 * priority exceeds.
	 */
	public long getMinPriorityRedo() {
		if (redoMagicPathes.size() == 0)
			return Long.MAX_VALUE;
		long priority = Long.MAX_VALUE;
		for (int i = 0; i < redoMagicPathes.size(); i++)
			if (priority > redoMagicPathes.get(i).priority)
				priority = redoMagicPathes.get(i).priority;
		return priority;
	}

	/**
	 * Trailing empty groups are removed first so the undone group is the last real stroke, not the
	 * placeholder. Example: [A, B, empty] becomes [A, copy] and redo holds [B]. The layer is
	 * dropped and needRedraw set so only the remaining groups are replayed.
	 */
	public void undoMagicPath() {
		if (magicPathes.size() == 0)
			return;
		while (magicPathes.size() != 0
				&& magicPathes.get(magicPathes.size() - 1).pathes.size() == 0)
			magicPathes.remove(magicPathes.size() - 1);
		if (magicPathes.size() != 0)
			redoMagicPathes.add(magicPathes.remove(magicPathes.size() - 1));
		magicPathes.add(current.createPaintCopy());
		if (bmpLayer != null) {
			if (!bmpLayer.isRecycled())
				bmpLayer.recycle();
			bmpLayer = null;
		}
		needRedraw = true;
		invalidate();
	}

	/**
	 * Restores the most recently undone group. Example: groups [A, empty] and redo [B] become [A,
	 * B, copy]. A copy of current's paints follows so the next stroke has its own group.
	 */
	public void redoMagicPath() {
		if (redoMagicPathes.size() == 0)
			return;
		while (magicPathes.size() != 0
				&& magicPathes.get(magicPathes.size() - 1).pathes.size() == 0)
			magicPathes.remove(magicPathes.size() - 1);
		magicPathes.add(redoMagicPathes.remove(redoMagicPathes.size() - 1));
		magicPathes.add(current.createPaintCopy());
		if (bmpLayer != null) {
			if (!bmpLayer.isRecycled())
				bmpLayer.recycle();
			bmpLayer = null;
		}
		needRedraw = true;
		invalidate();
	}

	/**
	 * Delegates with null attributes.
	 */
	public PaintView(Context context) {
		this(context, null);
		initMagicPaint();
	}

	/**
	 * The new group is both current and the last group, the same object, so later colour and width
	 * changes reach it through both references.
	 */
	public void setMagicPaint(List<Paint> paint) {
		current = new MagicPathes();
		magicPathes.add(current);
		magicPathes.get(magicPathes.size() - 1).paint = paint;
		redoMagicPathes.clear();
		if (onPaintViewListener != null)
			onPaintViewListener.onRedoClear();
	}

	/**
	 * getLastMagicPathes may create a default group before the brush number is set on it.
	 */
	public void setBrushNumber(int brushNumber) {
		this.brushNumber = brushNumber;
		current.brushNumber = brushNumber;
		getLastMagicPathes().brushNumber = brushNumber;
		redoMagicPathes.clear();
		if (onPaintViewListener != null)
			onPaintViewListener.onRedoClear();

	}

	public int getBrushNumber() {
		return brushNumber;
	}

	/**
	 * Only turning the mode on recolours: the last group gets a new palette colour unlike the
	 * previous one. With the neon brush only the first paint changes. Turning it off leaves
	 * colours as they are.
	 */
	public void setRandomColorMode(boolean randomColorMode) {
		this.randomColorMode = randomColorMode;
		if (this.randomColorMode) {
			neonColor = generatePencilColor(neonColor);
			if (current.brushNumber == BrushesGenerator.BRUSH_NEON)
				getLastMagicPathes().paint.get(0).setColor(neonColor);
			else
				for (int i = 0; i < getLastMagicPathes().paint.size(); i++)
					getLastMagicPathes().paint.get(i).setColor(neonColor);
		}
	}

	/**
	 * Both current and the last group are updated. The next stroke draws with the last group, and
	 * undo or redo rebuild the trailing group from current.
	 */
	public synchronized void setPaintColor(int paintColor) {
		// The drop-shadow brush carries its colour in a shadow layer, with blur 15 and offset 5,5, as
		// well as in its paint colour.
		if (current.brushNumber == BrushesGenerator.BRUSH_DROPSHADOW)
			current.paint.get(0).setShadowLayer(15, 5, 5, paintColor);
		if (getLastMagicPathes().brushNumber == BrushesGenerator.BRUSH_DROPSHADOW)
			for (int i = 0; i < getLastMagicPathes().paint.size(); i++)
				getLastMagicPathes().paint.get(i).setShadowLayer(15, 5, 5,
						paintColor);

		if (current.brushNumber == BrushesGenerator.BRUSH_NEON)
			current.paint.get(0).setColor(paintColor);
		else
			for (int i = 0; i < current.paint.size(); i++)
				current.paint.get(i).setColor(paintColor);

		if (getLastMagicPathes().brushNumber == BrushesGenerator.BRUSH_NEON)
			getLastMagicPathes().paint.get(0).setColor(paintColor);
		else
			for (int i = 0; i < getLastMagicPathes().paint.size(); i++)
				getLastMagicPathes().paint.get(i).setColor(paintColor);
		redoMagicPathes.clear();
		if (onPaintViewListener != null)
			onPaintViewListener.onRedoClear();
	}

	public synchronized void setStrokeWidth(int strokeWidth) {
		// The neon brush uses a wide first paint and thin others. Example: width 5 gives 10 and 2,
		// since the halving is integer division.
		if (current.brushNumber == BrushesGenerator.BRUSH_NEON) {
			for (int i = 0; i < current.paint.size(); i++)
				if (i == 0)
					current.paint.get(0).setStrokeWidth(strokeWidth * 2);
				else
					current.paint.get(i).setStrokeWidth(strokeWidth / 2);
		} else
			for (int i = 0; i < current.paint.size(); i++)
				current.paint.get(i).setStrokeWidth(strokeWidth);

		// The last group may have a different brush than current, so it is checked on its own.
		if (getLastMagicPathes().brushNumber == BrushesGenerator.BRUSH_NEON) {
			for (int i = 0; i < getLastMagicPathes().paint.size(); i++)
				if (i == 0)
					getLastMagicPathes().paint.get(i).setStrokeWidth(
							strokeWidth * 2);
				else
					getLastMagicPathes().paint.get(i).setStrokeWidth(
							strokeWidth / 2);
		} else
			for (int i = 0; i < getLastMagicPathes().paint.size(); i++)
				getLastMagicPathes().paint.get(i).setStrokeWidth(strokeWidth);

		redoMagicPathes.clear();
		if (onPaintViewListener != null)
			onPaintViewListener.onRedoClear();
	}

	public PaintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initMagicPaint();
	}

	public PaintView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initMagicPaint();
	}

	public void clearRedoViews() {
		redoMagicPathes.clear();
		if (onPaintViewListener != null)
			onPaintViewListener.onRedoClear();
	}

	/**
	 * A group is added only when there is none, but a paint is always appended to the last group.
	 */
	private void initDefaultPaint() {
		if (magicPathes.size() == 0)
			magicPathes.add(new MagicPathes());
		Paint paint = new Paint();
		paint.setStrokeWidth(8f);
		paint.setColor(Color.parseColor("#68B7FF"));
		paint.setStyle(Paint.Style.STROKE);
		magicPathes.get(magicPathes.size() - 1).paint.add(paint);
		redoMagicPathes.clear();
		if (onPaintViewListener != null)
			onPaintViewListener.onRedoClear();
	}

	private void initMagicPaint() {
		// Software rendering is used so the drop-shadow brush's shadow layer is drawn on these paths.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		brushColors = getResources().getIntArray(R.array.brush_colors);
		bgColors = getResources().getIntArray(R.array.bg_colors);
		neonColors = getResources().getIntArray(R.array.neon_colors);
		// Each entry is two colours joined by "->". Spaces are removed before splitting, and the
		// first colour maps to the second, which drawMultiLine alternates with.
		String transitions[] = getResources().getStringArray(
				R.array.multiline_transitions);
		for (int i = 0; i < transitions.length; i++) {
			String transitionsChild[] = transitions[i].replaceAll(" ", "")
					.split("->");
			transitionMap.put(Color.parseColor(transitionsChild[0]),
					Color.parseColor(transitionsChild[1]));
		}
	}

	private Context context;
	/**
	 * Maps a paint colour to the colour drawMultiLine alternates it with. Colours without an entry
	 * get random neon segments.
	 */
	private Map<Integer, Integer> transitionMap = new HashMap<Integer, Integer>();
	/**
	 * Palette for random colours in generatePencilColor. It is loaded at construction.
	 */
	private int[] neonColors;

	/**
	 * Returns whether the file was written.
	 */
	public synchronized boolean saveToFile(final File filename) {
		// Renders the same layers onDraw would show, at view size, into a fresh bitmap that is
		// recycled after saving.
		final Bitmap bmp = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);
		filename.getParentFile().mkdirs();
		if (bmp != null) {
			Canvas c = new Canvas(bmp);
			drawArt(c);
			boolean saved = saveFile(filename, bmp);
			bmp.recycle();
			return saved;
		}
		return false;
	}

	/**
	 * PNG is lossless, so the quality value 90 does not change the output. The result is
	 * compress's own success flag, and an IOException yields false.
	 */
	public boolean saveFile(File filename, Bitmap bmp) {
		OutputStream os;
		try {
			filename.getParentFile().mkdirs();
			os = new FileOutputStream(filename);
			boolean saved = bmp.compress(Bitmap.CompressFormat.PNG, 90, os);
			os.close();
			return saved;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Flood-fill buffers. paintMask is the base mask copied into workingMask before each fill, and
	 * pixels is written into paintedBitmap. Width and height are set in onSizeChanged.
	 */
	private static class State {
		private byte[] paintMask;
		private byte[] workingMask;
		private Bitmap paintedBitmap;
		private Bitmap outlineBitmap;
		private int[] pixels;
		private int color;
		private int width;
		private int height;
	}

	private State state = new State();
	private Paint paint = new Paint();

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		synchronized (this) {
			// Only the first non-zero size is recorded, and the lifecycle listener is told once
			// that loading can start. Later resizes keep the first values.
			if (state.width == 0 || state.height == 0) {
				state.width = w;
				state.height = h;
				Log.d("ColoringBook", "state.width = " + state.width
						+ " state.height = " + state.height);
				if (lifecycleListener != null)
					lifecycleListener.onPreparedToLoad();
			}
		}
	}

	public static interface OnPaintViewListener {
		void onRedoClear();
	}

	public static interface OnFrameworkListener {
		void onNeedFramework(float x, float y);
	}

	public static interface LifecycleListener {
		public void onPreparedToLoad();
	}

	/**
	 * The previous image is recycled first. The file path is tried as a thumbnail at view size,
	 * then as an asset with the same name. If both fail, bmp stays null and only the layer is
	 * drawn.
	 */
	private void loadBitmap() {
		if (imagePath != null) {
			if (bmp != null) {
				if (!bmp.isRecycled())
					bmp.recycle();
				bmp = null;
			}
			bmp = Utils.getThumbnailFromPath(imagePath, getWidth(), getHeight());
			if (bmp == null) {
				try (InputStream is = context.getAssets().open(imagePath)) {
					bmp = BitmapFactory.decodeStream(is);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Draw order is background colour, image, layer, then the stroke in progress. The image
	 * placement is computed only when the layer is recreated, so the matrix persists between
	 * frames.
	 */
	public void drawArt(Canvas canvas) {
		canvas.drawColor(bgColor);
		if (bmpLayer == null) {
			bmpLayer = Bitmap.createBitmap(getWidth(), getHeight(),
					Bitmap.Config.ARGB_8888);
			canvasLayer = new Canvas(bmpLayer);
			if (imagePath != null) {
				if (needLoadBitmap) {
					loadBitmap();
					needLoadBitmap = false;
				}
				if (bmp != null) {
					matrix = new Matrix();
					// Fit scale keeps the whole image visible, then the clamp never enlarges a
					// wider image and never shrinks a narrower one. Example: view 1080x1920 and
					// image 540x540 give min(2, 3.55) = 2, so 1080x1080 with dx 0 and dy 420.
					float lscale = (float) Math.min((getWidth() * 1.0)
							/ bmp.getWidth(), (getHeight() * 1.0)
							/ bmp.getHeight());
					if (bmp.getWidth() > getWidth())
						lscale = Math.min(lscale, 1f);
					else
						lscale = Math.max(lscale, 1f);
					// Offsets centre the scaled image and are truncated to whole pixels.
					float dx = (int) ((getWidth() - bmp.getWidth() * lscale) / 2.f);
					float dy = (int) ((getHeight() - bmp.getHeight() * lscale) / 2.f);
					// Scale is applied before the translation, so dx and dy are in view pixels.
					matrix.preScale(lscale, lscale);
					matrix.postTranslate(dx, dy);
				}
			}
		}
		if (bmp != null)
			canvas.drawBitmap(bmp, matrix, null);
		// Each path is drawn once per paint of its group. Multi-line and pattern brushes need
		// their own drawers, and other brushes draw the path directly.
		if (needRedraw) {
			Paint paint;
			Path path;
			MagicPathes pathes;
			for (int s = 0; s < magicPathes.size(); s++) {
				pathes = magicPathes.get(s);
				if (pathes.brushNumber == BrushesGenerator.BRUSH_MULTI_LINE) {
					for (int pathIndex = 0; pathIndex < pathes.pathes.size(); pathIndex++)
						for (int paintIndex = 0; paintIndex < pathes.paint
								.size(); paintIndex++) {
							path = pathes.pathes.get(pathIndex);
							paint = pathes.paint.get(paintIndex);
							drawMultiLine(canvasLayer, path, paint);
						}
				} else if (pathes.brushNumber > BrushesGenerator.BRUSH_CIRCLE) {
					for (int pathIndex = 0; pathIndex < pathes.pathes.size(); pathIndex++)
						for (int paintIndex = 0; paintIndex < pathes.paint
								.size(); paintIndex++) {
							path = pathes.pathes.get(pathIndex);
							paint = pathes.paint.get(paintIndex);
							drawPicture(canvasLayer, path, paint,
									pathes.brushNumber);
						}
				} else {
					for (int pathIndex = 0; pathIndex < pathes.pathes.size(); pathIndex++)
						for (int paintIndex = 0; paintIndex < pathes.paint
								.size(); paintIndex++) {
							path = pathes.pathes.get(pathIndex);
							paint = pathes.paint.get(paintIndex);
							canvasLayer.drawPath(path, paint);
						}
				}
			}
			needRedraw = false;
		}
		// The layer matches the view size, so it is drawn without transform.
		canvas.drawBitmap(bmpLayer, new Matrix(), null);
		MagicPathes pathes;
		// The stroke in progress is drawn on the view canvas and only reaches the layer in
		// touch_up. With the erase brush it goes straight into the layer so it acts on the layer's
		// pixels. The check uses the view's brushNumber, not the group's.
		if (magicPathes.size() != 0) {
			pathes = magicPathes.get(magicPathes.size() - 1);
			if (currentPath == null)
				return;
			if (pathes.brushNumber == BrushesGenerator.BRUSH_MULTI_LINE) {
				for (int paintIndex = 0; paintIndex < pathes.paint.size(); paintIndex++) {
					drawMultiLine(canvas, currentPath,
							pathes.paint.get(paintIndex));
				}
			} else if (pathes.brushNumber > BrushesGenerator.BRUSH_CIRCLE) {
				for (int paintIndex = 0; paintIndex < pathes.paint.size(); paintIndex++) {
					drawPicture(canvas, currentPath,
							pathes.paint.get(paintIndex), pathes.brushNumber);
				}
			} else {
				for (int paintIndex = 0; paintIndex < pathes.paint.size(); paintIndex++)
					if (brushNumber != BrushesGenerator.BRUSH_ERASE)
						canvas.drawPath(currentPath, pathes.paint
								.get(paintIndex));
					else
						canvasLayer.drawPath(currentPath,
								pathes.paint.get(paintIndex));
			}
		}
	}

	/**
	 * Stroke being drawn. touch_start sets it and touch_up clears it, so between strokes drawArt
	 * returns before the live-stroke step.
	 */
	private Path currentPath;

	/**
	 * Same as drawArt except the scale takes the larger ratio, so the image covers the view and is
	 * cropped. Example: view 1080x1920 and image 540x540 give 3.55, about 1920x1920 with dx near
	 * -420.
	 */
	public void drawBitmapOnlyArt(Canvas canvas) {
		canvas.drawColor(bgColor);
		if (bmpLayer == null) {
			bmpLayer = Bitmap.createBitmap(getWidth(), getHeight(),
					Bitmap.Config.ARGB_8888);
			canvasLayer = new Canvas(bmpLayer);
			if (imagePath != null) {
				if (needLoadBitmap) {
					loadBitmap();
					needLoadBitmap = false;
				}
				if (bmp != null) {
					matrix = new Matrix();
					float lscale = (float) Math.max((getWidth() * 1.0)
							/ bmp.getWidth(), (getHeight() * 1.0)
							/ bmp.getHeight());
					if (bmp.getWidth() > getWidth())
						lscale = Math.min(lscale, 1f);
					else
						lscale = Math.max(lscale, 1f);
					float dx = (int) ((getWidth() - bmp.getWidth() * lscale) / 2.f);
					float dy = (int) ((getHeight() - bmp.getHeight() * lscale) / 2.f);
					matrix.preScale(lscale, lscale);
					matrix.postTranslate(dx, dy);
				}
			}
		}
		if (bmp != null)
			canvas.drawBitmap(bmp, matrix, null);
		if (needRedraw) {
			Paint paint;
			Path path;
			MagicPathes pathes;
			for (int s = 0; s < magicPathes.size(); s++) {
				pathes = magicPathes.get(s);
				if (pathes.brushNumber == BrushesGenerator.BRUSH_MULTI_LINE) {
					for (int pathIndex = 0; pathIndex < pathes.pathes.size(); pathIndex++)
						for (int paintIndex = 0; paintIndex < pathes.paint
								.size(); paintIndex++) {
							path = pathes.pathes.get(pathIndex);
							paint = pathes.paint.get(paintIndex);
							drawMultiLine(canvasLayer, path, paint);
						}
				} else if (pathes.brushNumber > BrushesGenerator.BRUSH_CIRCLE) {
					for (int pathIndex = 0; pathIndex < pathes.pathes.size(); pathIndex++)
						for (int paintIndex = 0; paintIndex < pathes.paint
								.size(); paintIndex++) {
							path = pathes.pathes.get(pathIndex);
							paint = pathes.paint.get(paintIndex);
							drawPicture(canvasLayer, path, paint,
									pathes.brushNumber);
						}
				} else {
					for (int pathIndex = 0; pathIndex < pathes.pathes.size(); pathIndex++)
						for (int paintIndex = 0; paintIndex < pathes.paint
								.size(); paintIndex++) {
							path = pathes.pathes.get(pathIndex);
							paint = pathes.paint.get(paintIndex);
							canvasLayer.drawPath(path, paint);
						}
				}
			}
			needRedraw = false;
		}
		canvas.drawBitmap(bmpLayer, new Matrix(), null);
		MagicPathes pathes;
		if (magicPathes.size() != 0) {
			pathes = magicPathes.get(magicPathes.size() - 1);
			if (currentPath == null)
				return;
			if (pathes.brushNumber == BrushesGenerator.BRUSH_MULTI_LINE) {
				for (int paintIndex = 0; paintIndex < pathes.paint.size(); paintIndex++) {
					drawMultiLine(canvas, currentPath,
							pathes.paint.get(paintIndex));
				}
			} else if (pathes.brushNumber > BrushesGenerator.BRUSH_CIRCLE) {
				for (int paintIndex = 0; paintIndex < pathes.paint.size(); paintIndex++) {
					drawPicture(canvas, currentPath,
							pathes.paint.get(paintIndex), pathes.brushNumber);
				}
			} else {
				for (int paintIndex = 0; paintIndex < pathes.paint.size(); paintIndex++)
					if (brushNumber != BrushesGenerator.BRUSH_ERASE)
						canvas.drawPath(currentPath, pathes.paint
								.get(paintIndex));
					else
						canvasLayer.drawPath(currentPath,
								pathes.paint.get(paintIndex));
			}
		}
	}

	/**
	 * Samples start at distance 0 and advance 7% of the view width. Example: width 1000 gives pace
	 * 70, so a path of length 500 gives 7 points at 0, 70 … 420. A path shorter than one pace
	 * yields an empty array.
	 */
	private FloatPoint[] getPoints(Path path, int count) {
		PathMeasure pm = new PathMeasure(path, false);
		float length = pm.getLength();

		// point spacing depends on the view width, the count argument is ignored
		float pace = getWidth() * 0.07f;
		count = (int) (length / pace);
		FloatPoint[] points = new FloatPoint[count];
		float distance = 0f;
		int counter = 0;
		float[] aCoordinates = new float[2];
		// counter bounds the array, and distance stops sampling at the path's end.
		while ((distance < length) && (counter < count)) {
			// 得到pathMeasure上某一长度的坐标存放到数组表中
			pm.getPosTan(distance, aCoordinates, null);
			points[counter] = new FloatPoint(aCoordinates[0], aCoordinates[1]);
			counter++;
			distance = distance + pace;
		}
		return points;
	}

	/**
	 * Each sample is shifted diagonally by width/60 or width/50, in one of two directions, and
	 * tagged with a size type from 0 to 3. The fixed seed 1200 gives the same positions every time
	 * a path is replayed into the layer. All positions share one Drawable.
	 */
	public List<IntPoint> createPositions(Path path, int drawableResId) {
		List<IntPoint> positions = new ArrayList<IntPoint>();

		FloatPoint[] pathPoints = getPoints(path, 60);

		if (pathPoints == null) {
			return null;
		}

		Drawable patternDrawable = context.getResources().getDrawable(drawableResId);

		Random r = new Random(1200);
		for (int i = 0; i < pathPoints.length; i++) {
			int x, y;
			int diam;
			int diamNumber = r.nextInt(2);
			switch (diamNumber) {
			case 0:
				diam = getWidth() / 60;
				break;
			case 1:
				diam = getWidth() / 50;
				break;
			default:
				diam = 0;
			}
			if (pathPoints[i] != null) {
				x = (int) pathPoints[i].x;
				y = (int) pathPoints[i].y;
				int sizeType = r.nextInt(4);

				if (r.nextBoolean()) {
					positions.add(new IntPoint(x + diam, y + diam, sizeType,
							patternDrawable));
				} else {
					positions.add(new IntPoint(x - diam, y - diam, sizeType,
							patternDrawable));
				}
			}
		}

		return positions;
	}

	/**
	 * The resource name is "pattern" plus the offset from BRUSH_CIRCLE; for example BRUSH_CIRCLE +
	 * 2 looks up pattern2.
	 */
	private void drawPicture(Canvas canvas, Path path, Paint paint,
			int brushNumber) {
		int drawableResId = getResources().getIdentifier("pattern"
				+ (brushNumber - BrushesGenerator.BRUSH_CIRCLE), "drawable", context.getPackageName());

		List<IntPoint> positions = createPositions(path, drawableResId);
		if (positions == null) {
			return;
		}

		int viewWidth = getWidth();

		int paintColor = paint.getColor();

		// A paint colour outside the brush palette switches on random per-shape colours. Seed 25
		// makes them repeat on replay, and each differs from the previous shape's colour.
		boolean isRandomColor = true;
		for (int brushColor : brushColors) {
			if (brushColor == paintColor) {
				isRandomColor = false;
			}
		}

		Random r = new Random(25);
		for (int i = 0; i < positions.size(); i++) {
			Drawable drawable = positions.get(i).shape;

			if (isRandomColor) {
				paintColor = generatePencilColor(paintColor, r);
			}

			// The shared drawable gets a new filter every iteration. SRC_ATOP tints only its
			// opaque pixels, keeping the pattern's shape.
			drawable.setColorFilter(paintColor, PorterDuff.Mode.SRC_ATOP);

			IntPoint pos = positions.get(i);
			int sizeType = pos.getRandomSizeType();
			int x = pos.getX();
			int y = pos.getY();

			int diam;
			// About a quarter of the points, type 3, draw nothing. Others use half-size width/16,
			// /24 or /46. Example: width 1080 gives 67, 45 or 23 px, so squares up to 134 px
			// across.
			if (sizeType == 3) {
				continue;
			} else if (sizeType == 1) {
				diam = viewWidth / 16;
			} else if (sizeType == 2) {
				diam = viewWidth / 24;
			} else {
				diam = viewWidth / 46;
			}

			drawable.setBounds(x - diam, y - diam, x + diam, y + diam);
			drawable.draw(canvas);
		}
	}

	/**
	 * Draws straight segments between consecutive samples with round caps, each in its own colour.
	 * A colour with a transition alternates with its mapped colour, starting with the paint's own
	 * on even segments. Otherwise seeded random neon colours repeat identically on replay. The
	 * part of the path after the last sample is not drawn.
	 */
	private void drawMultiLine(Canvas canvas, Path path, Paint paint) {
		FloatPoint[] pathPoints = getPoints(path, 60);

		if (pathPoints == null) {
			return;
		}

		if (pathPoints.length == 0) {
			return;
		}

		int paintColor = paint.getColor();

		boolean isRandomColor = true;
		int transitionColor = 0;
		if (transitionMap.containsKey(paintColor)) {
			isRandomColor = false;
			transitionColor = transitionMap.get(paintColor);
		}

		Paint p = new Paint();

		int lineColor = 0;

		int viewWidth = getWidth();
		Random r = new Random(25);
		int prevX = (int) pathPoints[0].x;
		int prevY = (int) pathPoints[0].y;

		p.setStrokeCap(Paint.Cap.ROUND);
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.STROKE);
		p.setFilterBitmap(true);
		p.setDither(true);

		Path linePath = new Path();

		// At i = 0 the segment runs from the first sample to itself, so the round cap draws only a
		// dot there.
		for (int i = 0; i < pathPoints.length; i++) {
			if (isRandomColor) {
				lineColor = generatePencilColor(lineColor, r);
			} else {
				if (i % 2 == 0) {
					lineColor = paint.getColor();
				} else {
					lineColor = transitionColor;
				}
			}

			p.setColor(lineColor);
			p.setStrokeWidth(paint.getStrokeWidth());

			FloatPoint pos = pathPoints[i];
			int x = (int) pos.getX();
			int y = (int) pos.getY();

			linePath.reset();
			linePath.moveTo(prevX, prevY);
			linePath.lineTo(x, y);

			canvas.drawPath(linePath, p);

			prevX = x;
			prevY = y;
		}
	}

	/**
	 * Synchronized, like the colour and width setters, so paints are not changed while a frame is
	 * being drawn. Preview uses cover scaling.
	 */
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		if (isPreview())
			drawBitmapOnlyArt(canvas);
		else
			drawArt(canvas);
	}

	/**
	 * The new path goes into the last group and is also kept in currentPath so drawArt shows it
	 * while the finger moves.
	 */
	private void touch_start(float x, float y) {
		Path mPath = new Path();
		mPath.moveTo(x, y);
		getLastPathes().add(mPath);
		redoMagicPathes.clear();
		if (onPaintViewListener != null)
			onPaintViewListener.onRedoClear();
		mX = x;
		mY = y;
		currentPath = mPath;
	}

	private void touch_move(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			// Curves toward the midpoint with the previous point as control, smoothing the line.
			// Example: from (0,0) to (10,0) gives quadTo(0,0, 5,0).
			getLastPathes().get(getLastPathes().size() - 1)
					.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			mX = x;
			mY = y;
		}
		redoMagicPathes.clear();
		if (onPaintViewListener != null)
			onPaintViewListener.onRedoClear();
	}

	/**
	 * The path ends at the last accepted point. The finished stroke is then drawn into the layer
	 * right away, so no full replay is needed. This happens only when a layer already exists.
	 */
	private void touch_up() {
		getLastPathes().get(getLastPathes().size() - 1).lineTo(mX, mY);
		redoMagicPathes.clear();
		if (onPaintViewListener != null)
			onPaintViewListener.onRedoClear();
		MagicPathes lastPathes = magicPathes.get(magicPathes.size() - 1);
		lastPathes.updatePriority();
		if (canvasLayer != null) {
			if (lastPathes.brushNumber == BrushesGenerator.BRUSH_MULTI_LINE) {
				for (int paintIndex = 0; paintIndex < lastPathes.paint.size(); paintIndex++) {
					drawMultiLine(
							canvasLayer,
							lastPathes.pathes.get(lastPathes.pathes.size() - 1),
							lastPathes.paint.get(paintIndex));
				}
			} else if (lastPathes.brushNumber > BrushesGenerator.BRUSH_CIRCLE) {
				for (int paintIndex = 0; paintIndex < lastPathes.paint.size(); paintIndex++) {
					drawPicture(
							canvasLayer,
							lastPathes.pathes.get(lastPathes.pathes.size() - 1),
							lastPathes.paint.get(paintIndex), lastPathes.brushNumber);
				}
			} else {
				for (int paintIndex = 0; paintIndex < lastPathes.paint.size(); paintIndex++) {
					canvasLayer
							.drawPath(lastPathes.pathes.get(lastPathes.pathes
									.size() - 1), lastPathes.paint
									.get(paintIndex));
				}
			}
		}
		currentPath = null;
	}

	private int generatePencilColor(int currentNeonColor) {
		return generatePencilColor(currentNeonColor, null);
	}

	/**
	 * Draws until the colour differs from the given one, so the palette needs at least one other
	 * colour. A seeded Random makes the sequence repeatable, and null uses a fresh unseeded one.
	 */
	private int generatePencilColor(int currentNeonColor, Random r) {
		if (r == null)
			r = new Random();
		int pencilNumber = r.nextInt(neonColors.length);
		int pencilColor = neonColors[pencilNumber];
		while (pencilColor == currentNeonColor) {
			pencilNumber = r.nextInt(neonColors.length);
			pencilColor = neonColors[pencilNumber];
		}
		return pencilColor;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning true while drawing is off still consumes the touch without drawing.
		if (!enableDraw)
			return true;
		if (mode == MODE_FILL) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN)
				paint((int) ev.getX(), (int) ev.getY());
			return true;
		}
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touch_start(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move with no path in the last group, such as after the new group appended on lift,
			// starts a stroke instead.
			if (getLastPathes().size() == 0)
				touch_start(x, y);
			else
				touch_move(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			touch_up();
			if (onFrameworkListener != null)
				onFrameworkListener.onNeedFramework(x, y);
			invalidate();

			// After each stroke a group copying the finished group's paints is appended, so every
			// stroke is its own undo unit. In random mode that new group gets a fresh colour.
			MagicPathes lastPathes = magicPathes.get(magicPathes.size() - 1);
			magicPathes.add(lastPathes.createPaintCopy());
			if (randomColorMode) {
				neonColor = generatePencilColor(neonColor);
				if (current.brushNumber == BrushesGenerator.BRUSH_NEON)
					getLastMagicPathes().paint.get(0).setColor(neonColor);
				else
					for (int i = 0; i < getLastMagicPathes().paint.size(); i++)
						getLastMagicPathes().paint.get(i).setColor(neonColor);
			}
			break;
		}
		return true;
	}

	/**
	 * The base mask is copied into workingMask so each fill starts from the unfilled mask.
	 * FloodFill then colours pixels from the tapped point, and the result is pushed into
	 * paintedBitmap. All arrays must hold width × height entries.
	 */
	private synchronized void paint(int x, int y) {
		final byte[] paintMask = state.paintMask;
		final byte[] workingMask = state.workingMask;
		final int[] pixels = state.pixels;

		System.arraycopy(paintMask, 0, workingMask, 0, state.width
				* state.height);
		FloodFill.fillRaw(x, y, state.width, state.height, workingMask, pixels,
				state.color);
		state.paintedBitmap.setPixels(pixels, 0, state.width, 0, 0, state.width,
				state.height);
		invalidate();
	}

	/**
	 * Told once, from onSizeChanged, when the first non-zero size is known.
	 */
	private LifecycleListener lifecycleListener;

	public void setLifecycleListener(LifecycleListener lifecycleListener) {
		this.lifecycleListener = lifecycleListener;
	}

}
