package de.dalvorio.mQuest.heatmap;

/**
 * An area marked on the picture of a heat map question: the corners in image pixels and the
 * colour it is drawn in.
 */
public class HeatmapPolygon {

	private final int[] xPoints;
	private final int[] yPoints;
	private final int color;

	/**
	 * @param xPoints the x coordinates of the corners
	 * @param yPoints the y coordinates of the corners, as many as xPoints
	 * @param color the ARGB colour
	 */
	public HeatmapPolygon(int[] xPoints, int[] yPoints, int color) {
		this.xPoints = xPoints;
		this.yPoints = yPoints;
		this.color = color;
	}

	public int[] getXPoints() {
		return xPoints;
	}

	public int[] getYPoints() {
		return yPoints;
	}

	public int getColor() {
		return color;
	}
}
