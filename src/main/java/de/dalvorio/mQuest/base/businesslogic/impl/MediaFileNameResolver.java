/*
 * Builds media file names of the form questionnaire-variable-resultId, with an optional "+index"
 * or "+row/column" suffix and an optional ".extension", and parses such names back. toString
 * assembles a name from the fields, and the static resolve methods split a name using two regular
 * expressions, tried in order. The variable part may carry a dynamic-chapter prefix, which resolve
 * separates into chapter name, preset flag and iteration index. Each constructor sets the type
 * from the optional part it receives. equals and hashCode compare every field except type.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaFileNameResolver {

	/**
	 * Only getType reports the type. toString, equals and hashCode ignore it.
	 */
	public static final int TYPE_DEFAULT = 101;
	public static final int TYPE_WITH_INDEX = 102;
	public static final int TYPE_WITH_ROW_AND_COL = 103;

	/**
	 * Groups are questionnaire, variable, resultId, optional index and optional extension. A "!"
	 * right after the resultId is accepted and dropped. Group 1 is greedy, so for "Q-A-B-12" the
	 * questionnaire is "Q-A" and the variable is "B".
	 */
	private static final Pattern BASE_MEDIA_FILE_PATTERN = Pattern.compile("^(.+)-(.+)-(\\d+)!?(?:\\+(\\d+))?(?:\\.(.+))?$");
	/**
	 * Tried only when the base pattern fails. For "Q-V-12+_1_2.jpg", the "_" after "+" is not a
	 * digit, so the base pattern rejects the name. This pattern then yields rowAndCol "_1_2",
	 * leading underscore included, and extension "jpg". Here the extension is required.
	 */
	private static final Pattern DN_GRID_PHOTO_FILE_PATTERN = Pattern.compile("^(.+)-(.+)-(\\d+)!?\\+(_\\d+_\\d+)\\.(.+)$");
	/**
	 * "CH_P2_V" gives chapter "CH", preset true, iteration 2 and variable "V". Group 1 is greedy,
	 * so in "A_1_B_3_V" the last "_digits_" segment is taken as the iteration: chapter "A_1_B",
	 * iteration 3.
	 */
	private static final Pattern DYNAMIC_CHAPTER_VAR_PATTERN = Pattern.compile("^([a-zA-Z0-9_]+)_(P)?(\\d+)_([a-zA-Z0-9_]+)$");

	/**
	 * The four- and seven-argument constructors leave this at TYPE_DEFAULT.
	 */
	private int type = TYPE_DEFAULT;

	private String qnnaireName;
	private String questionVarName;
	private long resultId;
	private String extension;

	/**
	 * Written as a "+n" suffix and exposed through getMultiPhotoOffset.
	 */
	private Long fileIndex;;
	private String rowAndColumn;

	private String dynChapterName;
	private Long iterationIndex;
	/**
	 * A null value is written like false, but equals treats null and FALSE as different. resolve
	 * always stores a non-null value for chapter names.
	 */
	private Boolean isPresetIteration;

	public MediaFileNameResolver(String qnnaireName, String questionVarName, long resultId, String extension) {
		super();
		this.qnnaireName = qnnaireName;
		this.questionVarName = questionVarName;
		this.resultId = resultId;
		this.extension = extension;
	}

	/**
	 * The index constructor stores offset as fileIndex and marks the type as indexed.
	 */
	public MediaFileNameResolver(String qnnaireName, String questionVarName, long resultId, String extension, Long offset) {
		super();
		this.type = TYPE_WITH_INDEX;
		this.qnnaireName = qnnaireName;
		this.questionVarName = questionVarName;
		this.resultId = resultId;
		this.extension = extension;
		this.fileIndex = offset;
	}

	/**
	 * rowAndCol is written verbatim after "+", so it must carry its own separators, such as
	 * "_1_2".
	 */
	public MediaFileNameResolver(String qnnaireName, String questionVarName, long resultId, String extension, String rowAndCol) {
		super();
		this.type = TYPE_WITH_ROW_AND_COL;
		this.qnnaireName = qnnaireName;
		this.questionVarName = questionVarName;
		this.resultId = resultId;
		this.extension = extension;
		this.rowAndColumn = rowAndCol;
	}

	/**
	 * A non-null dynChapterName is what makes isInDynamicChapter true.
	 */
	public MediaFileNameResolver(String qnnaireName, String questionVarName, long resultId, String extension, String dynChapterName, Long iterationIndex, Boolean isPresetIteration) {
		super();
		this.qnnaireName = qnnaireName;
		this.questionVarName = questionVarName;
		this.resultId = resultId;
		this.extension = extension;
		this.dynChapterName = dynChapterName;
		this.iterationIndex = iterationIndex;
		this.isPresetIteration = isPresetIteration;
	}

	public MediaFileNameResolver(String qnnaireName, String questionVarName, long resultId, String extension, String dynChapterName, Long iterationIndex, Boolean isPresetIteration, Long offset) {
		super();
		this.type = TYPE_WITH_INDEX;
		this.qnnaireName = qnnaireName;
		this.questionVarName = questionVarName;
		this.resultId = resultId;
		this.extension = extension;
		this.dynChapterName = dynChapterName;
		this.iterationIndex = iterationIndex;
		this.isPresetIteration = isPresetIteration;
		this.fileIndex = offset;
	}

	public int getType() {
		return this.type;
	}

	public String getQnnaireName() {
		return this.qnnaireName;
	}

	public long getResultId() {
		return this.resultId;
	}

	public String getQuestionVarName() {
		return this.questionVarName;
	}

	/**
	 * With chapter "CH", iteration 2 and preset true, variable "V" becomes "CH_P2_V". Without a
	 * chapter the result is just "V". This matches the variable part of toString.
	 */
	public String getAbsoluteVarName() {
		StringBuilder absoluteVarName = new StringBuilder();
		if (isInDynamicChapter()) {
			absoluteVarName.append(this.dynChapterName);
			absoluteVarName.append("_");
			if (this.isPresetIteration != null && this.isPresetIteration) {
				absoluteVarName.append("P");
			}
			absoluteVarName.append(this.iterationIndex);
			absoluteVarName.append("_");
		}
		absoluteVarName.append(this.questionVarName);
		return absoluteVarName.toString();
	}

	public String getExtension() {
		return this.extension;
	}

	public Long getMultiPhotoOffset() {
		return this.fileIndex;
	}

	public String getDynChapterName() {
		return this.dynChapterName;
	}

	public Boolean getIsPresetIteration() {
		return this.isPresetIteration;
	}

	public Long getIterationIndex() {
		return this.iterationIndex;
	}

	public String getRowAndColumn() {
		return this.rowAndColumn;
	}

	/**
	 * Only dynChapterName decides this. The iteration index and preset flag are not checked.
	 */
	public boolean isInDynamicChapter() {
		return this.dynChapterName != null;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setQnnaireName(String qnnaireName) {
		this.qnnaireName = qnnaireName;
	}

	public void setResultId(long resultId) {
		this.resultId = resultId;
	}

	public void setQuestionVarName(String questionVarName) {
		this.questionVarName = questionVarName;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public void setFileIndex(Long fileIndex) {
		this.fileIndex = fileIndex;
	}

	public void setDynChapterName(String dynChapterName) {
		this.dynChapterName = dynChapterName;
	}

	public void setIsPresetIteration(Boolean isPresetIteration) {
		this.isPresetIteration = isPresetIteration;
	}

	public void setIterationIndex(Long iterationIndex) {
		this.iterationIndex = iterationIndex;
	}

	public void setRowAndColumn(String rowAndColumn) {
		this.rowAndColumn = rowAndColumn;
	}

	@Override
	public String toString() {
		// Example: "Q-CH_P2_V-12+3.jpg". Inside a dynamic chapter the variable part is written as in
		// getAbsoluteVarName, so resolve reads it back. A null isPresetIteration counts as not
		// preset.
		StringBuilder fileName = new StringBuilder();
		fileName.append(this.qnnaireName);
		fileName.append("-");
		if (isInDynamicChapter()) {
			fileName.append(this.dynChapterName);
			fileName.append("_");
			if (this.isPresetIteration != null && this.isPresetIteration) {
				fileName.append("P");
			}
			fileName.append(this.iterationIndex);
			fileName.append("_");
			fileName.append(this.questionVarName);
		} else {
			fileName.append(this.questionVarName);
		}
		fileName.append("-");
		fileName.append(this.resultId);
		// If both fileIndex and rowAndColumn are set through setters, both suffixes are written,
		// the index first.
		if (this.fileIndex != null) {
			fileName.append("+");
			fileName.append(this.fileIndex);
		}
		if (this.rowAndColumn != null) {
			fileName.append("+");
			fileName.append(this.rowAndColumn);
		}
		// A null, empty or whitespace-only extension adds no dot. Otherwise the untrimmed
		// extension is appended.
		if (this.extension != null && !StringUtil.isNullOrEmptyString(this.extension.trim())) {
			fileName.append(".");
			fileName.append(this.extension);
		}
		return fileName.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.dynChapterName == null) ? 0 : this.dynChapterName.hashCode());
		result = prime * result + ((this.extension == null) ? 0 : this.extension.hashCode());
		result = prime * result + ((this.isPresetIteration == null) ? 0 : this.isPresetIteration.hashCode());
		result = prime * result + ((this.iterationIndex == null) ? 0 : this.iterationIndex.hashCode());
		result = prime * result + ((this.fileIndex == null) ? 0 : this.fileIndex.hashCode());
		result = prime * result + ((this.qnnaireName == null) ? 0 : this.qnnaireName.hashCode());
		result = prime * result + ((this.questionVarName == null) ? 0 : this.questionVarName.hashCode());
		result = prime * result + ((this.rowAndColumn == null) ? 0 : this.rowAndColumn.hashCode());
		// Folds the 64-bit resultId into an int, the same way Long.hashCode does.
		result = prime * result + (int) (this.resultId ^ (this.resultId >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Comparing exact classes means an instance never equals an instance of a subclass.
		if (getClass() != obj.getClass()) {
			return false;
		}
		MediaFileNameResolver other = (MediaFileNameResolver) obj;
		if (this.dynChapterName == null) {
			if (other.dynChapterName != null) {
				return false;
			}
		} else if (!this.dynChapterName.equals(other.dynChapterName)) {
			return false;
		}
		if (this.extension == null) {
			if (other.extension != null) {
				return false;
			}
		} else if (!this.extension.equals(other.extension)) {
			return false;
		}
		if (this.isPresetIteration == null) {
			if (other.isPresetIteration != null) {
				return false;
			}
		} else if (!this.isPresetIteration.equals(other.isPresetIteration)) {
			return false;
		}
		if (this.iterationIndex == null) {
			if (other.iterationIndex != null) {
				return false;
			}
		} else if (!this.iterationIndex.equals(other.iterationIndex)) {
			return false;
		}
		if (this.fileIndex == null) {
			if (other.fileIndex != null) {
				return false;
			}
		} else if (!this.fileIndex.equals(other.fileIndex)) {
			return false;
		}
		if (this.qnnaireName == null) {
			if (other.qnnaireName != null) {
				return false;
			}
		} else if (!this.qnnaireName.equals(other.qnnaireName)) {
			return false;
		}
		if (this.questionVarName == null) {
			if (other.questionVarName != null) {
				return false;
			}
		} else if (!this.questionVarName.equals(other.questionVarName)) {
			return false;
		}
		if (this.rowAndColumn == null) {
			if (other.rowAndColumn != null) {
				return false;
			}
		} else if (!this.rowAndColumn.equals(other.rowAndColumn)) {
			return false;
		}
		if (this.resultId != other.resultId) {
			return false;
		}
		return true;
	}

	public static List<MediaFileNameResolver> resolve(String... mediaFileNames) {
		// A null array yields null, not an empty list.
		return resolve(mediaFileNames != null ? Arrays.asList(mediaFileNames) : null);
	}

	/**
	 * The list gets one entry per input name, in order. An entry is null when that name is null or
	 * unparseable, so positions stay aligned with the input.
	 */
	public static List<MediaFileNameResolver> resolve(List<String> mediaFileNames) {
		List<MediaFileNameResolver> resolvers = null;
		if (mediaFileNames != null) {
			resolvers = new ArrayList<MediaFileNameResolver>();
			for (String mediaFileName : mediaFileNames) {
				resolvers.add(resolve(mediaFileName));
			}
		}
		return resolvers;
	}

	/**
	 * Returns null when the name is null or matches neither pattern.
	 */
	public static MediaFileNameResolver resolve(String mediaFileName) {
		if (mediaFileName == null) {
			return null;
		}
		Matcher mediaFileNameMatcher = BASE_MEDIA_FILE_PATTERN.matcher(mediaFileName);
		if (mediaFileNameMatcher.matches()) {
			String qnnaireName = mediaFileNameMatcher.group(1);
			String varNameWithOptChapter = mediaFileNameMatcher.group(2);
			// parseLong throws NumberFormatException when the digit run exceeds the long range.
			long resultId = Long.parseLong(mediaFileNameMatcher.group(3));
			// Group 4 is absent when there is no "+digits" part, so fileIndex stays null.
			Long fileIndex = mediaFileNameMatcher.group(4) != null ? Long.parseLong(mediaFileNameMatcher.group(4)) : null;
			String extension = mediaFileNameMatcher.group(5);
			Matcher dynChapterVarNameMatcher = DYNAMIC_CHAPTER_VAR_PATTERN.matcher(varNameWithOptChapter);
			// The variable part is split into chapter fields only when the whole part fits the
			// dynamic-chapter pattern. Otherwise it is kept whole.
			if (dynChapterVarNameMatcher.matches()) {
				String dynChapterName = dynChapterVarNameMatcher.group(1);
				boolean isPresetIteration = dynChapterVarNameMatcher.group(2) != null;
				long iterationIndex = Long.parseLong(dynChapterVarNameMatcher.group(3));
				String varName = dynChapterVarNameMatcher.group(4);
				// This constructor sets TYPE_WITH_INDEX even when fileIndex is null. The result is
				// the same with or without an index suffix.
				return new MediaFileNameResolver(qnnaireName, varName, resultId, extension, dynChapterName, iterationIndex, isPresetIteration, fileIndex);
			} else {
				// The same applies here: a name without "+index" still gets TYPE_WITH_INDEX and a
				// null index.
				return new MediaFileNameResolver(qnnaireName, varNameWithOptChapter, resultId, extension, fileIndex);
			}
		}
		mediaFileNameMatcher = DN_GRID_PHOTO_FILE_PATTERN.matcher(mediaFileName);
		if (mediaFileNameMatcher.matches()) {
			String qnnaireName = mediaFileNameMatcher.group(1);
			String varNameWithOptChapter = mediaFileNameMatcher.group(2);
			long resultId = Long.parseLong(mediaFileNameMatcher.group(3));
			String rowAndCol = mediaFileNameMatcher.group(4);
			String extension = mediaFileNameMatcher.group(5);
			// For grid names the variable part is kept whole as questionVarName, with no
			// dynamic-chapter split.
			return new MediaFileNameResolver(qnnaireName, varNameWithOptChapter, resultId, extension, rowAndCol);
		}
		return null;
	}
}
