package de.dalvorio.mQuestSurvey.utils;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.config.MQuestPropertyKeys;
import de.dalvorio.mQuest.base.ui.model.IQuestionnaire;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

import de.dalvorio.mQuest.heatmap.HeatmapPolygon;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.HeatMapView;

/**
 * Colours and polygons of the drawing questions.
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
	 * @return the marking photo colours of the question, else those of the questionnaire, each "#hex", "rgb(..)",
	 *         "rgba(..)" or a colour name, separated by ";"; null if neither defines one
	 */
	public static int[] getMarkingColors(IQuestionnaire questionnaire, ISurveyElement element) {
		String colors = SurveyModel.getStringProperty(element,
				MQuestPropertyKeys.CLIENT_QUESTION_PROPERTY_MARKING_PHOTO_POLYGON_COLOR, null);
		if (colors == null || colors.trim().isEmpty()) {
			colors = SurveyModel.getQuestionnaireElementProperty(questionnaire,
					MQuestPropertyKeys.QUESTIONING_MARKING_PHOTO_COLORS, null);
		}
		if (colors == null || colors.trim().isEmpty()) {
			return null;
		}
		List<Integer> parsed = new ArrayList<>();
		for (String color : colors.split(";")) {
			String value = color.trim();
			int parsedColor = value.startsWith("rgb") ? colorFrom(value.replaceAll("[^0-9,]", "").split(","), 0)
					: parseColor(value, 0);
			if (parsedColor != 0) {
				parsed.add(parsedColor);
			}
		}
		int[] result = new int[parsed.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = parsed.get(i);
		}
		return result.length > 0 ? result : null;
	}
}
