package com.meltafen.pro.frames;

import android.graphics.Point;

/**
 * One part of a frame: its top-left (start) and bottom-right (end) corners as percentages (0 to
 * 100) of the frame's width and height.
 */
public class FramePart {
	private Point start;
	private Point end;

	/**
	 * Nothing checks that values stay within 0 to 100 or that start lies above and left of end.
	 */
	public FramePart(int x1, int y1, int x2, int y2) {
		start = new Point(x1, y1);
		end = new Point(x2, y2);
	}

	public Point getStart() {
		return start;
	}

	public Point getEnd() {
		return end;
	}
}
