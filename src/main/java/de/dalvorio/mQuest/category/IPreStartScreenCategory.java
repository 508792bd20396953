package de.dalvorio.mQuest.category;

/**
 * A project category shown on the pre start screen.
 */
public interface IPreStartScreenCategory {

	String getCategoryId();
}
