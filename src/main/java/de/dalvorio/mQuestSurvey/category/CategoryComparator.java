/*
 * Orders pre-start screen categories alphabetically by category id, ignoring letter case.
 */
package de.dalvorio.mQuestSurvey.category;

import de.dalvorio.mQuest.category.IPreStartScreenCategory;

import java.util.Comparator;

/**
 * This class contains the category comparator.
 */
public class CategoryComparator implements Comparator<IPreStartScreenCategory>
{

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int compare(final IPreStartScreenCategory categoryA, final IPreStartScreenCategory categoryB)
	{
		// Ids that differ only in case, such as "Food" and "food", compare as zero and so count as
		// equal.
		return categoryA.getCategoryId().compareToIgnoreCase(categoryB.getCategoryId());
	}
}
