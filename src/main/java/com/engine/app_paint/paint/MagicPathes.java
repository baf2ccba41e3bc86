package com.engine.app_paint.paint;

import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of strokes drawn with the same paints and brush; priority orders the groups for undo
 * and redo.
 */
public class MagicPathes {
	/**
	 * This counter is shared by all groups, so priorities rise across every group. A group still
	 * at 0 was never given one.
	 */
	private static long lastPriority = 0;

	public List<Path> pathes = new ArrayList<Path>();
	public List<Paint> paint = new ArrayList<Paint>();
	public int brushNumber = 0;
	public long priority = 0;

	/**
	 * A new group with no paths, copies of these paints and the same brush.
	 */
	public MagicPathes createPaintCopy() {
		MagicPathes copy = new MagicPathes();
		// The paints are copied so that changing the new group's paints leaves earlier strokes as
		// they were. The copy's priority stays 0.
		for (Paint p : paint)
			copy.paint.add(new Paint(p));
		copy.brushNumber = brushNumber;
		return copy;
	}

	/**
	 * Gives this group a priority above every one given before.
	 */
	public void updatePriority() {
		synchronized (MagicPathes.class) {
			priority = ++lastPriority;
		}
	}
}
