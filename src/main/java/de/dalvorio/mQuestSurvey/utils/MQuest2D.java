package de.dalvorio.mQuestSurvey.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.List;

import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.config.MQuestPropertyKeys;
import de.dalvorio.mQuest.base.ui.model.IQuestionnaire;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.heatmap.HeatmapPolygon;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.HeatMapView;

/**
 * Colours and polygons of the drawing questions; arrows, blur and text sizes of the photo helpers.
 */
public class MQuest2D {

	/**
	 * @param color a colour as "#RRGGBB", "#AARRGGBB" or a colour name; the "#" may be left out
	 * @return the colour, or the default if the text is empty or no colour
	 */
	public static int parseColor(String color, int defaultColor) {
		if (color == null || color.trim().isEmpty()) {
			return defaultColor;
		}
		String value = color.trim();
		try {
			return Color.parseColor(value);
		} catch (IllegalArgumentException e) {
			try {
				return Color.parseColor("#" + value);
			} catch (IllegalArgumentException e2) {
				return defaultColor;
			}
		}
	}

	/**
	 * @param rgba the components red, green, blue and optionally alpha (0..255)
	 * @return the colour, or the default if the components cannot be read
	 */
	public static int colorFrom(String[] rgba, int defaultColor) {
		if (rgba == null || rgba.length < 3) {
			return defaultColor;
		}
		try {
			int alpha = rgba.length > 3 ? Integer.parseInt(rgba[3].trim()) : 255;
			return Color.argb(alpha, Integer.parseInt(rgba[0].trim()), Integer.parseInt(rgba[1].trim()),
					Integer.parseInt(rgba[2].trim()));
		} catch (NumberFormatException e) {
			return defaultColor;
		}
	}

	/**
	 * @return the polygon with its points relative to the image size (0..1)
	 */
	public static HeatMapView.NormalizedPolygon normalizePolygon(HeatmapPolygon polygon, int width, int height) {
		int[] xs = polygon.getXPoints();
		int[] ys = polygon.getYPoints();
		float[] nx = new float[xs.length];
		float[] ny = new float[ys.length];
		for (int i = 0; i < xs.length; i++) {
			nx[i] = xs[i] / (float) Math.max(1, width);
			ny[i] = ys[i] / (float) Math.max(1, height);
		}
		return new HeatMapView.NormalizedPolygon(nx, ny);
	}

	/**
	 * @return the polygon in pixels of an image of the size
	 */
	public static HeatmapPolygon denormalizePolygon(HeatMapView.NormalizedPolygon polygon, int width, int height) {
		int[] xs = new int[polygon.xPoints.length];
		int[] ys = new int[polygon.yPoints.length];
		for (int i = 0; i < xs.length; i++) {
			xs[i] = Math.round(polygon.xPoints[i] * width);
			ys[i] = Math.round(polygon.yPoints[i] * height);
		}
		return new HeatmapPolygon(xs, ys, 0);
	}

	/**
	 * @return the text size at which the text is the given width wide with the paint
	 */
	public static float getTextSizeForWidth(String text, float desiredWidth, TextPaint paint) {
		final float testTextSize = 48f;
		paint.setTextSize(testTextSize);
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		return bounds.width() > 0 ? testTextSize * desiredWidth / bounds.width() : testTextSize;
	}

	/**
	 * Draws a line from start to end with an arrow head at end (two strokes at 30 degrees, a quarter
	 * of the line long, at least four stroke widths).
	 */
	public static void drawArrow(Canvas canvas, Paint paint, Point start, Point end) {
		if (canvas == null) {
			return;
		}
		canvas.drawLine(start.x, start.y, end.x, end.y, paint);
		double angle = Math.atan2(end.y - start.y, end.x - start.x);
		double length = Math.max(4 * paint.getStrokeWidth(), Math.hypot(end.x - start.x, end.y - start.y) / 4);
		for (double side : new double[] {Math.PI / 6, -Math.PI / 6}) {
			canvas.drawLine(end.x, end.y,
					(float) (end.x - length * Math.cos(angle + side)),
					(float) (end.y - length * Math.sin(angle + side)), paint);
		}
	}

	/**
	 * @return a blurred copy of the bitmap of the same size (shrunk to a sixteenth and enlarged
	 *         again with filtering)
	 */
	public static Bitmap blur(Context context, Bitmap bitmap) {
		int width = Math.max(1, bitmap.getWidth() / 16);
		int height = Math.max(1, bitmap.getHeight() / 16);
		Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);
		return Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
	}

	/**
	 * @return a paint that fills shapes with the bitmap's pixels at the same positions
	 */
	public static Paint bitmapShaderPaint(Bitmap bitmap) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		return paint;
	}

	/**
	 * @return the colours offered for marking a photo: the question's
	 *         questioning_question_marking_photo_polygon_color, else the questionnaire's
	 *         questioning_marking_photo_colors, separated by ";", each "#hex", "rgb(r,g,b)",
	 *         "rgba(r,g,b,a)" or a colour name; green alone when none can be read
	 */
	public static int[] getMarkingColors(IQuestionnaire questionnaire, ISurveyElement element) {
		String value = SurveyModel.getStringProperty(element, MQuestPropertyKeys.CLIENT_QUESTION_PROPERTY_MARKING_PHOTO_POLYGON_COLOR, null);
		if (value == null || value.trim().isEmpty()) {
			value = SurveyModel.getQuestionnaireElementProperty(questionnaire, MQuestPropertyKeys.QUESTIONING_MARKING_PHOTO_COLORS, null);
		}
		List<Integer> colors = new ArrayList<>();
		for (String part : value == null ? new String[0] : value.split(";")) {
			String text = part.trim().toLowerCase();
			int color;
			if (text.startsWith("rgb")) {
				color = colorFrom(text.substring(text.indexOf('(') + 1).replace(")", "").split(","), 0);
			} else {
				color = parseColor(text, 0);
			}
			if (color != 0 && !colors.contains(color)) {
				colors.add(color);
			}
		}
		if (colors.isEmpty()) {
			colors.add(Color.GREEN);
		}
		int[] result = new int[colors.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = colors.get(i);
		}
		return result;
	}
}
