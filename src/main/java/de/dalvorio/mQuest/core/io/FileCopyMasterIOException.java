package de.dalvorio.mQuest.core.io;

import java.io.IOException;

/**
 * A copy of the app data (backup) failed; the code tells at which step.
 */
public class FileCopyMasterIOException extends IOException {

	private static final long serialVersionUID = 1L;

	/** The target exists already. */
	public static final int TARGET_EXISTS = 1;
	/** The target folder could not be created. */
	public static final int TARGET_NOT_CREATED = 2;
	/** A file could not be copied. */
	public static final int COPY_FAILED = 3;

	private final int code;

	public FileCopyMasterIOException(String message, int code, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
