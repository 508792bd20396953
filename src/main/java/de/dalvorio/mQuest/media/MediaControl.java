package de.dalvorio.mQuest.media;

import de.dalvorio.mQuest.heatmap.HeatmapPolygon;
import de.dalvorio.mQuest.mese.types.ChoiceType;
import de.dalvorio.mQuest.mese.types.MediaType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Names of media response files: <code>questionnaire-varname-resultId[!][+index].extension</code>.
 * The "!" marks a result id of the client that sync has not yet replaced by the server's one; the
 * index numbers several files of one response.
 */
public final class MediaControl {

	private static final String CLIENT_ID_MARK = "!";
	private static final String INDEX_MARK = "+";

	private MediaControl() {
	}

	/**
	 * @return the file extensions the media of the choice type are stored with
	 */
	private static String[] getExtensions(int choiceType) {
		switch (choiceType) {
		case ChoiceType.AUDIO:
			return new String[] {"wav", "m4a", "3gp"};
		case ChoiceType.VIDEO:
			return new String[] {"mp4", "3gp"};
		case ChoiceType.NOTE:
			return new String[] {"png"};
		default:
			return new String[] {"jpg", "png"};
		}
	}

	/**
	 * @param synced false for a file named with the client's result id
	 * @return the name up to the index, e.g. "q1-Q5-42!"
	 */
	public static String getMediaResponseFilenamePrefix(String questionnaire, String varname, long resultId, boolean synced) {
		return questionnaire + "-" + varname + "-" + resultId + (synced ? "" : CLIENT_ID_MARK);
	}

	private static String getFilename(String questionnaire, String varname, long resultId, int choiceType, int index,
			long fileId, boolean synced) {
		long suffixIndex = fileId != 0 ? fileId : index;
		return getMediaResponseFilenamePrefix(questionnaire, varname, resultId, synced)
				+ (suffixIndex != 0 ? INDEX_MARK + suffixIndex : "") + "." + getExtensions(choiceType)[0];
	}

	/**
	 * @return the name of a media response file of the client's result
	 */
	public static String getMediaResponseFilename(String questionnaire, String varname, long resultId, int choiceType,
			int index, long fileId) {
		return getFilename(questionnaire, varname, resultId, choiceType, index, fileId, false);
	}

	/**
	 * @param extension the file's own extension, without the dot (file questions keep the picked file's type)
	 * @return the name of a media response file with that extension
	 */
	public static String getMediaResponseFilename(String questionnaire, String varname, long resultId, String extension,
			int index, boolean synced) {
		return getMediaResponseFilenamePrefix(questionnaire, varname, resultId, synced)
				+ (index != 0 ? INDEX_MARK + index : "") + "." + extension;
	}

	/**
	 * @return the name of a media response file after sync (server result id)
	 */
	public static String getSyncedMediaResponseFilename(String questionnaire, String varname, long resultId,
			int choiceType, int index, long fileId) {
		return getFilename(questionnaire, varname, resultId, choiceType, index, fileId, true);
	}

	public static boolean isMediaFileMemberOfQning(String fileName, String questionnaire) {
		return fileName != null && questionnaire != null && fileName.startsWith(questionnaire + "-");
	}

	public static boolean hasMediaFileNameClientID(String fileName) {
		return fileName != null && fileName.contains(CLIENT_ID_MARK);
	}

	/**
	 * @return the index after "+" of the file name, or 0 if it has none
	 */
	public static Long extractIndex(String fileName) {
		String name = MediaType.getFileNameWithoutExtension(new File(fileName).getName());
		int idx = name.lastIndexOf(INDEX_MARK);
		if (idx < 0) {
			return Long.valueOf(0L);
		}
		try {
			return Long.valueOf(name.substring(idx + 1));
		} catch (NumberFormatException e) {
			return Long.valueOf(0L);
		}
	}

	/**
	 * @return the variable name part of a media file name of the questionnaire
	 */
	public static String extractVarname(String questionnaire, String fileName) {
		String name = new File(fileName).getName().substring(questionnaire.length() + 1);
		return name.substring(0, name.lastIndexOf('-'));
	}

	/**
	 * @return the existing file of the response in one of the formats of the type, or null
	 */
	public static File getMultiFormatMediaFile(String storage, String questionnaire, String questionId, long resultId,
			int type, long index) {
		for (boolean synced : new boolean[] {false, true}) {
			for (String extension : getExtensions(type)) {
				File file = new File(storage, getMediaResponseFilenamePrefix(questionnaire, questionId, resultId, synced)
						+ (index != 0 ? INDEX_MARK + index : "") + "." + extension);
				if (file.isFile()) {
					return file;
				}
			}
		}
		return null;
	}

	/**
	 * @return the sorted indexes (Long) of the existing files of the response
	 */
	public static List getAllMediaFileIndexes(String storage, String questionnaire, String questionId, long resultId) {
		List<Long> indexes = new ArrayList<Long>();
		String[] names = storage != null ? new File(storage).list() : null;
		if (names == null) {
			return indexes;
		}
		String prefix = questionnaire + "-" + questionId + "-" + resultId;
		for (String name : names) {
			String rest = name.startsWith(prefix) ? MediaType.getFileNameWithoutExtension(name.substring(prefix.length())) : null;
			if (rest == null) {
				continue;
			}
			if (rest.startsWith(CLIENT_ID_MARK)) {
				rest = rest.substring(1);
			}
			if (rest.isEmpty()) {
				indexes.add(Long.valueOf(0L));
			} else if (rest.startsWith(INDEX_MARK)) {
				try {
					indexes.add(Long.valueOf(rest.substring(1)));
				} catch (NumberFormatException e) {
					// another file
				}
			}
		}
		Collections.sort(indexes);
		return indexes;
	}

	/**
	 * @return the file indexes of a multi photo response ("1;2;5")
	 */
	public static List<Long> multiPhotoIndicesFromResponse(String response) {
		List<Long> indices = new ArrayList<Long>();
		if (response != null) {
			for (String part : response.split(";")) {
				if (!part.trim().isEmpty()) {
					indices.add(Long.valueOf(part.trim()));
				}
			}
		}
		return indices;
	}

	/**
	 * @return the multi photo response of the file indexes
	 */
	public static String multiPhotoResponseFromIndices(List<Long> indices) {
		StringBuilder sb = new StringBuilder();
		for (Long index : indices) {
			if (sb.length() > 0) {
				sb.append(';');
			}
			sb.append(index);
		}
		return sb.toString();
	}

	/**
	 * The response text of a heat map question: the polygons separated by "|", the corners of
	 * one polygon by ";", each corner written as "x,y" in image pixels, for example
	 * "10,10;50,10;50,40|70,70;90,70;80,95".
	 */
	private static final String POLYGON_DELIMITER = "|";
	private static final String POINT_DELIMITER = ";";

	/**
	 * @param scale the factor the stored coordinates are multiplied by
	 * @param color the colour of the polygons
	 * @return the polygons of a heat map response text; polygons that cannot be read are left out
	 */
	public static HeatmapPolygon[] createPolygonsFromResponse(String responseText, float scale, int color) {
		List<HeatmapPolygon> polygons = new ArrayList<HeatmapPolygon>();
		for (String polygon : splitPolygons(responseText)) {
			String[] points = polygon.split(POINT_DELIMITER);
			int[] xPoints = new int[points.length];
			int[] yPoints = new int[points.length];
			try {
				for (int i = 0; i < points.length; i++) {
					String[] xy = points[i].split(",");
					xPoints[i] = Math.round(Float.parseFloat(xy[0].trim()) * scale);
					yPoints[i] = Math.round(Float.parseFloat(xy[1].trim()) * scale);
				}
			} catch (RuntimeException e) {
				continue;
			}
			polygons.add(new HeatmapPolygon(xPoints, yPoints, color));
		}
		return polygons.toArray(new HeatmapPolygon[0]);
	}

	/**
	 * @return the heat map response text of the polygons
	 */
	public static String getHeatmapPolygonsAsString(HeatmapPolygon[] polygons) {
		StringBuilder sb = new StringBuilder();
		for (HeatmapPolygon polygon : polygons) {
			if (sb.length() > 0) {
				sb.append(POLYGON_DELIMITER);
			}
			int[] xPoints = polygon.getXPoints();
			int[] yPoints = polygon.getYPoints();
			for (int i = 0; i < xPoints.length; i++) {
				if (i > 0) {
					sb.append(POINT_DELIMITER);
				}
				sb.append(xPoints[i]).append(',').append(yPoints[i]);
			}
		}
		return sb.toString();
	}

	/**
	 * @return the number of polygons in a heat map response text, 0 for an empty or null text
	 */
	public static int getNumberOfPolygonsInReponseText(String responseText) {
		return splitPolygons(responseText).size();
	}

	private static List<String> splitPolygons(String responseText) {
		List<String> polygons = new ArrayList<String>();
		if (responseText != null) {
			for (String polygon : responseText.split("\\|")) {
				if (!polygon.trim().isEmpty()) {
					polygons.add(polygon.trim());
				}
			}
		}
		return polygons;
	}
}
