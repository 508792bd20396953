/*
 * Declares what a composite question exposes: its compare model, its action events and its list of
 * composite questions.
 */
package de.dalvorio.mQuest.base.ui.model;

import de.dalvorio.mQuest.mese.types.CompositeCompareModel;

import java.util.Vector;

public interface ICompositeQuestion {

	CompositeCompareModel getCompositeCompareModel();
	
	public Vector getActionEvents();
	
	public Vector getCompositeQnList();
	
	public Vector getCompositeQnList(boolean includeDetailQns);
}
