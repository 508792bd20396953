package de.dalvorio.mQuest.custom;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The answer of a grid camera question, stored as JSON in the response text: the id of the
 * camera session and the photos taken, one per grid cell.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DNGridPhotosSession {

	private String sessionId;
	private DNGridPhoto[] photos;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public DNGridPhoto[] getPhotos() {
		return photos;
	}

	public void setPhotos(DNGridPhoto[] photos) {
		this.photos = photos;
	}

	/**
	 * One photo: the grid cell (e.g. "r1c2", also the file name) and the file extension.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class DNGridPhoto {

		private String rowAndColumn;
		private String fileType;

		public String getRowAndColumn() {
			return rowAndColumn;
		}

		public void setRowAndColumn(String rowAndColumn) {
			this.rowAndColumn = rowAndColumn;
		}

		public String getFileType() {
			return fileType;
		}

		public void setFileType(String fileType) {
			this.fileType = fileType;
		}
	}

	/**
	 * Converts a session from and to its JSON text.
	 */
	public static class JsonMapper {

		private static final ObjectMapper MAPPER = new ObjectMapper();

		private JsonMapper() {
		}

		public static DNGridPhotosSession fromJson(String json) {
			try {
				return MAPPER.readValue(json, DNGridPhotosSession.class);
			} catch (JsonProcessingException e) {
				throw new IllegalArgumentException("Invalid grid photo session: " + json, e);
			}
		}

		public static String toJson(DNGridPhotosSession session) {
			try {
				return MAPPER.writeValueAsString(session);
			} catch (JsonProcessingException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
