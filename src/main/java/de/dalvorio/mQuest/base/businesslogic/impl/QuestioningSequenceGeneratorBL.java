package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.DataStructUtil;
import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBChapterPreset;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BRotationItem;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.mese.types.RotationScheduleTypes;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Vector;

/**
 * Generates the tree for the questioning sequence.
 */
public class QuestioningSequenceGeneratorBL {

	/**
	 * Shared by all instances; only used for debug output of generated sub-trees.
	 */
	private static final IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory.get(QuestioningSequenceGeneratorBL.class);

	private final DependencyInjection di;

	public QuestioningSequenceGeneratorBL(DependencyInjection di) {
		this.di = di;
	}

	/**
	 * Builds the final sequence-tree with all present chapters and questions
	 * the user want do see.
	 * 
	 * @param task the user-task the task belongs to.
	 * @param questionnaireParam the global questionnaire
	 * @param filterCondition the results for evaluating questioning conditions.
	 * @param completePathsById [optional] a hashtable that will be filled with ids -> paths (a path is a
	 * 			list of element-ids (including the ids >0, excluding root-id =0; ).
	 * @return the filtered questioning tree.
	 */
	public SortedHashtable generateSurveyTree(IBTask task, IBQuestionnaire questionnaireParam, IBResult filterCondition, Hashtable completePathsById) {
		// this is no ordering; order will be generated later while
		// randomising etc.
		SortedHashtable questionnaireTree = questionnaireParam.getQuestionnaireTree();

		// clone the tree (nodes are of type Integer) and use only the clone.
		SortedHashtable q4qTree = di.bl().treeBL().deepCopy(questionnaireTree);

		// trim the nodes only if the questionnaire is configured to do so
		if (SurveyModel.trimEmptyNodesOnStart(questionnaireParam, this.di)) {
			// Trimming runs before ordering, so rotation offsets and m-out-of-n counts see only
			// the nodes that survived; trimEmptyNodes must also precede trimAceContainer, which
			// checks whether a content root is still in the tree.
			trimEmptyNodes(questionnaireParam, filterCondition, q4qTree);
			trimAceContainer(questionnaireParam, q4qTree);
		}

		// One generator for the whole ordering pass. Dynamic chapter iterations create their own
		// in generateQningSequenceSubTree.
		Random random = new Random();

		prepareQnnaireChapterTree4Qning(q4qTree, task, questionnaireParam, filterCondition, random);
		// Must follow the ordering pass: prepareDynamicChapter expects the tree in its final order
		// and replaces dynamic chapters with their generated iterations.
		prepareDynamicChapter(q4qTree, questionnaireParam, task, filterCondition);

		// The final filter runs last. Each dynamic iteration already called
		// filterAndCacheQningSeqTree, and this call clears the questioning cache again before
		// building the full tree.
		SortedHashtable result = filterAndCacheQningSeqTree(q4qTree, questionnaireParam, filterCondition, completePathsById);
		return result;
	}

	/**
	 * Generates a sub-tree of a dynamic chapter iteration.
	 * 
	 * @param task
	 *            the current user-task
	 * @param questionnaireParam
	 *            the questionnaire
	 * @param filterCondition
	 *            the current user's results
	 * @param chapterId
	 *            the chapter to get the sub-tree for
	 * @return the filtered subtree.
	 */
	public SortedHashtable generateQningSequenceSubTree(IBTask task, IBQuestionnaire questionnaireParam, IBResult filterCondition, int chapterId) {
		SortedHashtable q4qTree;
		TreeBL treeBL = di.bl().treeBL();
		q4qTree = treeBL.getSubTree(chapterId, TreeType.QUESTIONNAIRE, questionnaireParam.getQuestionnaireTree(), questionnaireParam.getChapters());

		Random random = new Random();

		// Each iteration gets a fresh ordering, so random or m-out-of-n choices can differ between
		// iterations of the same chapter.
		prepareQnnaireChapterTree4Qning(q4qTree, task, questionnaireParam, filterCondition, random);

		q4qTree = filterAndCacheQningSeqTree(q4qTree, questionnaireParam, filterCondition, null);

		if (logger.isDebugEnabled()) {
			logger.debug("Generated Questioning-Sub-Tree (for dynamic chatper (" + chapterId + "): " + q4qTree);
		}

		return q4qTree;
	}

	/**
	 * Method iterates over all Chapters of the questionnaire and creates a sub-
	 * tree for all dynamic chapters of the tree. Nested dynamic chapters are
	 * created during recursion.
	 * 
	 * @param tree
	 *            the main tree without any dynamic chapters; must contain the
	 *            final order.
	 * @param questionnaire
	 *            the model
	 * @param task
	 *            the current user task
	 * @param result
	 *            the current user's results.
	 */
	private void prepareDynamicChapter(SortedHashtable tree, IBQuestionnaire questionnaire, IBTask task, IBResult result) {
		// Size and positions stay fixed because entries are only replaced at index i, never added
		// or removed.
		for (int i = 0; i < tree.size(); i++) {
			Integer chapterId = (Integer) tree.getKeyAt(i);
			IBChapter chapter = questionnaire.getChapter(chapterId);
			if (chapter == null)
				// do nothing; if no chapter then question, skipped here
				continue;

			if (chapter.isDynamicChapter()) {
				// build subtree 4 each object and store it dynamically.
				SortedHashtable iterations = new SortedHashtable();
				// for subsequent eval of the presets order is very important,
				// we MUST take the
				// List and not the hashtable!
				List presets =
						(List) task.getChapterPresets().get(chapter.getVarname());
				// A missing or empty preset list still replaces the chapter below, with an empty
				// tree, so the dynamic chapter yields no questions.
				if (presets != null && !presets.isEmpty()) {
					for (Iterator it = presets.iterator(); it.hasNext();) {
						IBChapterPreset preset = (IBChapterPreset) it.next();
						SortedHashtable item = generateQningSequenceSubTree(task, questionnaire, result,
								chapter.getChapterId());
						this.di.bl().dynamicChapterBL().createIterationForPreset(chapter, result, item, iterations,
								preset.getIndex());
					}
				}
				// replace existing chapter-tree with iterations if any.
				// If no iterations, then an empty tree is in iterations.
				tree.putElementAt(i, chapterId, iterations);
			} else {
				// Dynamic chapters are not descended into here; their content comes from the
				// iterations built above.
				SortedHashtable tTree = (SortedHashtable) tree.getElementAt(i);
				prepareDynamicChapter(tTree, questionnaire, task, result);
			}
		}
	}

	/**
	 * @param chapter
	 *            the chapter with the swap-configs
	 * @param result
	 *            needed to store the chosen rotation index
	 * @param questions
	 *            all questions and chapters contained in the chapter
	 * @param taskId
	 *            the current task. Can only be <code>null</code> if selection
	 *            mode is random.
	 * @param questionnaireId
	 *            qnnaireId the ID of the current questionnaire.
	 * @param random
	 *            the randomizer in case of random selection
	 * @return the questions and sub-chapters of the current chapter, ordered
	 *         depending on the chapter-swap schedule.
	 */
	private SortedHashtable prepareChapterByRotationSchedule(
			IBChapter chapter, IBResult result, SortedHashtable questions,
			String taskId, String questionnaireId,
			java.util.Random random) {
		// first get the question IDs for the current chapter, ordered by the
		// chapter's swap order
		int questionnairePermOffset = 0;

		IMQuestPropertiesDAO dao = this.di.dao().propertyDao();

		int countOfOrders = chapter.getRotationsSchedule().getRotationItems().length;
		int rotationType = chapter.getRotationsSchedule().getType();

		// Type 3 derives the offset from the local counter, e.g. a counter of 7 over 3 orders
		// gives index 1.
		if (rotationType == 3) {
			questionnairePermOffset = this.getRotationOffset(taskId, questionnaireId, countOfOrders);
		} else {
			boolean finalRound = false;
			String string = "Rotation" + chapter.getChapterId();

			// The stored "Rotation"+chapterId value is only used by type 1, and is taken as the
			// index without wrapping.
			Integer iObject = dao.getInt(string, finalRound, finalRound);
			if (chapter.getRotationsSchedule().getType() == 1) {
				if (iObject != null) {
					questionnairePermOffset = iObject.intValue();
				} else {
					questionnairePermOffset = 0;
				}
			} else if (chapter.getRotationsSchedule().getType() == 4) {
				// asks the deployed plugins for a rotation-index
				// plugin can NOT be nested.
				iObject = dao.getInt("Plugin_Rotation", true, true);

				if (iObject != null) {
					int tVal = iObject.intValue();
					// Values at or beyond the number of orders wrap around, e.g. 7 with 5 orders
					// gives index 2.
					if (chapter.getRotationsSchedule().getRotationItems().length > tVal) {
						questionnairePermOffset = tVal;
					} else {
						questionnairePermOffset = tVal % chapter.getRotationsSchedule().getRotationItems().length;
					}
				} else {
					questionnairePermOffset = 0;
				}

			} else if (chapter.getRotationsSchedule().getType() == 2) {
				// abs after % keeps the index in 0..countOfOrders-1, since the remainder of a
				// negative int is negative.
				questionnairePermOffset = Math.abs(random.nextInt() % countOfOrders);
			} else if (chapter.getRotationsSchedule().getType() == 5) {
				// A missing global value leaves the offset at 0; in-range values are used directly
				// and others wrap as for type 4.
				Integer tVal = dao.getInt("Global_Rotation", finalRound, finalRound);
				if (tVal != null) {
					if (chapter.getRotationsSchedule().getRotationItems().length > tVal.intValue()) {
						questionnairePermOffset = tVal.intValue();
					} else {
						questionnairePermOffset = tVal.intValue() % chapter.getRotationsSchedule().getRotationItems().length;
					}
				}
			}
		}

		// set permOffset to 0, if no mapping was fount
		if (questionnairePermOffset < 0) {
			questionnairePermOffset = 0;
		}


		// The chosen index is persisted per result and chapter; deleteRotationMarker removes it
		// using the same key.
		dao.setInt(RotationScheduleTypes.rotationIndexPropertyKey(result.getPersistId(), chapter.getChapterId()), questionnairePermOffset, true);

		BRotationItem pointer = null;
		pointer = chapter.getRotationsSchedule().getRotationItems()[questionnairePermOffset];
		SortedHashtable returnedOrderedNodes = new SortedHashtable();

		// Swap questions of a chapter depending to the position and the
		// swap-rule from the questionnaire. Element IDs are -1 for
		// disabled questions. Disabled questions will not be presented.
		for (int index = 0; index < pointer.getSequence().length; index++) {
			// -1 marks a disabled position, and ids not present in questions (e.g. trimmed
			// earlier) are skipped, so the result may hold fewer nodes than the sequence.
			if (pointer.getSequence()[index] > -1) {
				Integer idAsKey = new Integer(pointer.getSequence()[index]);
				Object elem = questions.get(idAsKey);
				if (elem != null) {
					returnedOrderedNodes.put(idAsKey, elem);
				}
			}
		}

		return returnedOrderedNodes;
	}

	/**
	 * Iterates over the sequence-tree <code>tree</code> and filters all
	 * condition-filter-nodes and other filtered nodes. The returned
	 * <code>store</code> will then contain <b>only</b> « normal» filtered
	 * paths.
	 * 
	 * @param tree
	 *            the already ordered tree, containing that normal nodes and the
	 *            filter-tags e.g. condition, phase, userlevel, etc.
	 * @param filterCondition
	 *            a mQuest-result
	 * @param completePathsById
	 *            [optional] a hashtable that will be filled with ids -> paths (a path is a
	 * 			list of element-ids (including the ids >0, excluding root-id =0; ).
	 * @return <code>store</code> .
	 */
	public SortedHashtable filterAndCacheQningSeqTree(SortedHashtable tree, IBQuestionnaire questionnaire, IBResult filterCondition, Hashtable completePathsById) {
		// store is rebuilt from scratch, so any previously cached questioning tree is dropped
		// first.
		di.bl().treeBL().clearTreeCache(TreeType.QUESTIONING);

		SequenceBL sequenceBL = di.bl().sequenceBL();

		SortedHashtable store = new SortedHashtable();

		// path list of element-ids (including the ids >0, excluding root-id =0; );
		int[] pathRecords = null;
		do {
			// The previous path is passed back to get the following one; null ends the walk.
			pathRecords = sequenceBL.getNextElementIdPath(pathRecords, tree, questionnaire.getChapters());
			if (pathRecords == null) {
				break;
			}

			// works only because: any filtered element is not supertreepnode of
			// an existing pnode.
			int[] fp = sequenceBL.getFilteredPath4Path(questionnaire, filterCondition, pathRecords);
			// Paths the filter rejects come back null or empty and are left out of both store and
			// completePathsById.
			if (fp != null && fp.length > 0) {
				if (completePathsById != null) {
					Integer tpartId = new Integer(sequenceBL.getCurrentIdByPath(fp));
					int[] tRoot = new int[] {0};
					// Stored paths are prefixed with root id 0, e.g. filtered path {4, 17} is
					// stored as {0, 4, 17}.
					int[] tPath = DataStructUtil.add2Array(tRoot, fp);
					completePathsById.put(tpartId, tPath);
				}
				sequenceBL.addPathToSeqTree(questionnaire, TreeType.QUESTIONING, store, fp, filterCondition);
			}
		} while (pathRecords != null);

		return store;
	}

	/**
	 * @param tree
	 *            the tree whose chapters are prepared; modified in place.
	 * @param task
	 *            the current task. Can only be <code>null</code> if selection
	 *            mode is random.
	 * @param questionnaire
	 *            the full questionnaire
	 * @param result
	 *            the results for evaluating questioning conditions.
	 * @param random
	 *            the randomizer in case of random ordering
	 */
	private void prepareQnnaireChapterTree4Qning(SortedHashtable tree, IBTask task, IBQuestionnaire questionnaire, IBResult result, java.util.Random random) {
		// Non-chapter keys are questions and keep their position; chapter entries are replaced in
		// place at index i.
		for (int i = 0; i < tree.size(); i++) {
			Integer chapterId = (Integer) tree.getKeyAt(i);
			IBChapter chapter = questionnaire.getChapter(chapterId);
			if (chapter == null) {
				// do nothing; if no chapter then question, skipped here
				continue;
			} else {
				SortedHashtable chapterTree = (SortedHashtable) tree.get(chapterId);
				SortedHashtable permuted = null;
				// A rotation schedule takes precedence over chapter permutation; m-out-of-n
				// applies only when there is no schedule.
				if (chapter.getRotationsSchedule() != null && chapter.getRotationsSchedule().getRotationItems() != null) {
					// build order 4 chapter by pre-defined schedule
					String taskId = task == null ? null : task.getId();
					permuted = prepareChapterByRotationSchedule(chapter, result, chapterTree, taskId, questionnaire.getQuestionnaireId(), random);
				} else {
					// Randomize sequence according to chapter settings
					// perform permutation
					String taskId = task == null ? null : task.getId();
					permuted = permuteChapter(chapter, chapterTree, taskId, questionnaire, random);

					// perform m-out-of-n on this chapter if it is contained
					prepareMoutOfN(chapter, permuted, questionnaire, random);
				}

				// Recursion continues into the reordered and possibly reduced subtree, so nested
				// chapters removed by m-out-of-n are not prepared.
				tree.putElementAt(i, chapterId, permuted);

				// iterate recom.
				prepareQnnaireChapterTree4Qning(permuted, task, questionnaire, result, random);
			}
		}
	}

	/**
	 * Permutes the order of the contained children (i.e. chapters and
	 * questions).
	 * 
	 * @param chapter
	 *            the chapter containing the children
	 * @param nodes
	 *            the children
	 * @param taskId
	 *            the task-ID
	 * @param questionnaire
	 *            the container for the chapters, e.g. needed in matrix-chapter
	 *            to fing the questions inside a question.
	 * @param seed
	 *            a random object used in case of random ordering.
	 * @return permuted chapter nodes, contains the same entries as the nodes of the
	 *         chapter but in an order depending on the chapter-permutation.
	 */
	private SortedHashtable permuteChapter(IBChapter chapter, SortedHashtable nodes, String taskId, IBQuestionnaire questionnaire, java.util.Random seed) {

		SortedHashtable permutedNodes = new SortedHashtable();
		int nodesSize = nodes.size();

		// Two parallel arrays: ordered holds keys, orderedObj the matching subtrees, index for
		// index.
		Object[] ordered = new Object[nodesSize];
		Object[] orderedObj = new Object[nodesSize];
		boolean isMatrix = isMatrixChapter(chapter);

		// 3: rotation
		if (chapter.getChapterpermutation() == 3) {

			// For matrix chapters, parents and their children are interleaved and must stay
			// grouped, so the matrix-aware variants are used.
			if (isMatrix) {
				// child &parent are mixed.
				// additionally: order of childs and parents may not change
				// and rotation depends on each parent!--> memory for rotation
				// counts.
				int localCounterValue = this.getLocalCounterValue(taskId, questionnaire.getQuestionnaireId());

				ordered = this.di.bl().permutationBL().rotateMatrix(nodes, localCounterValue, chapter, questionnaire);
				for (int i = 0; i < nodesSize; i++) {
					// Values are looked up by the rotated keys so each key keeps its own subtree.
					orderedObj[i] = nodes.get(ordered[i]);
				}
			} else {
				// rotate nodes
				this.orderChapterNodesByRotation(nodes, taskId, questionnaire.getQuestionnaireId(), ordered, orderedObj);
			}

		// 2: randomisation
		} else if (chapter.getChapterpermutation() == 2) {
			// randomize the order by randomizing the array of usage-markers in
			// the chapter
			if (isMatrix) {
				// child &parent are mixed.
				// order of childs and parents may not change
				ordered = this.di.bl().permutationBL().randomizeMatrix(nodes, seed, chapter, questionnaire);
			} else {
				for (int i = 0; i < nodesSize; i++) {
					ordered[i] = nodes.getKeyAt(i);
				}
				DataStructUtil.randomizeOrderOfObjects(ordered, seed);
			}
			for (int i = 0; i < nodesSize; i++) {
				orderedObj[i] = nodes.get(ordered[i]);
			}
		} else {
			// default. keep ordering.
			for (int i = 0; i < nodesSize; i++) {
				// Any permutation value other than 2 or 3 keeps the existing order.
				orderedObj[i] = nodes.getElementAt(i);
				ordered[i] = nodes.getKeyAt(i);
			}
		}

		// add permuted elements
		for (int i = 0; i < nodesSize; i++) {
			// Filling a new table leaves the input nodes unchanged.
			permutedNodes.put(ordered[i], orderedObj[i]);
		}
		return permutedNodes;
	}

	/**
	 * A chapter is treated as a matrix if any of the four composite-matrix properties is set; each
	 * defaults to false.
	 */
	private boolean isMatrixChapter(IBChapter chapter) {
		boolean isHierarchicMatrix;
		// check whether the chapter should be presented as matrix
		ElementPropertiesReader reader =
				new ElementPropertiesReader(chapter.getElementProperties());

		final boolean isQuestionCompositeMatrix =
				reader.getElementProperty("questioning_chapter_composite_matrix", false);
		final boolean isQuestionAudioCompositeMatrix =
				reader.getElementProperty("questioning_chapter_composite_matrix_with_audio", false);
		final boolean isQuestionPolarityCompositeMatrix =
				reader.getElementProperty("questioning_chapter_composite_matrix_with_polarity", false);
		final boolean isQuestionOptionCompareMatrix = reader.getElementProperty(
				"questioning_chapter_composite_matrix_option_compare", false);
		isHierarchicMatrix = isQuestionCompositeMatrix || isQuestionAudioCompositeMatrix
				|| isQuestionOptionCompareMatrix || isQuestionPolarityCompositeMatrix;
		return isHierarchicMatrix;
	}

	/**
	 * Method orders the chapter-node for the given task in a user-specific
	 * manner depending on a rotation offset.
	 * 
	 * @param nodes
	 *            contains all nodes to order. The nodes are yet unordered but
	 *            the ordering may not modify the input-collection but fill the
	 *            arrays <code>destKeys, destVals</code> with the ordered nodes.
	 * @param taskId
	 *            a Task-Id; only the prefix of that String may be used
	 *            additionally; A task-Id is of form:
	 *            <code>user-questionnaire-count</code>.
	 * @param questionnaireId
	 *            the ID of the current questionnaire.
	 * @param destKeys
	 *            the array to contain the (ordered) keys
	 * @param destVals
	 *            the array to contain the (ordered) values
	 */
	private void orderChapterNodesByRotation(SortedHashtable nodes, String taskId, String questionnaireId, Object[] destKeys, Object[] destVals) {
		int offset = this.getRotationOffset(taskId, questionnaireId, nodes.size());
		this.di.bl().permutationBL().orderChapterNodesByRotation(offset, nodes, destKeys, destVals);
	}

	/**
	 * Determines the rotation offset corresponding to the given Task. The
	 * offset defines the number of positions the chapter needs to be shifted.
	 * 
	 * @param taskId
	 *            a Task-Id; only the prefix of that String may be used
	 *            additionally; A task-Id is of form:
	 *            <code>user-questionnaire-count</code>.
	 * @param questionnaireId
	 *            the ID of the current questionnaire.
	 * @param count
	 *            the number of entries to rotate over; the offset is wrapped
	 *            around using modulo %.
	 * @return the rotation offset, range=[0..n-1]
	 */
	private int getRotationOffset(String taskId, String questionnaireId, int count) {
		// Wraps the counter into 0..count-1, e.g. counter 23 with 10 entries gives offset 3.
		return this.getLocalCounterValue(taskId, questionnaireId) % count;
	}

	/**
	 * Returns the local count-value for the given task and questionnaire.
	 * 
	 * @param taskId
	 *            a Task-Id; only the prefix of that String may be used
	 *            additionally; A task-Id is of form:
	 *            <code>user-questionnaire-count</code>.
	 * @param questionnaireId
	 *            the ID of the current questionnaire.
	 * @return the local count
	 */
	private int getLocalCounterValue(String taskId, String questionnaireId) {
		return new LocalCounter(this.di).getLocalCount(taskId, questionnaireId);
	}

	// /////////////////////////////////////////////////////////////////////////////////////
	// TASK (m of n) STUFF
	// /////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Applies m-out-of-n effects on the nodes. Required chapters and
	 * questions are always kept; further nodes are chosen randomly until the
	 * chapter's count is reached.
	 * 
	 * @param chapter
	 *            the current chapter
	 * @param nodes
	 *            the child of the current chapter. The content of that
	 *            collection can be manipulated, i.e. elements from the instance
	 *            can be unlinked.
	 * @param questionnaire
	 *            the global questionnaire
	 * @param seed
	 *            a random generator.
	 */
	private void prepareMoutOfN(IBChapter chapter, SortedHashtable nodes, IBQuestionnaire questionnaire, java.util.Random seed) {
		int nodesSize = nodes.size();
		int count = chapter.getCount();

		// -1 means no limit; a count equal to or above the number of children removes nothing.
		final boolean hasRequiredChilds = count != -1 && count < nodesSize;
		// optimization
		if (!hasRequiredChilds)
			return;

		// get hand-on the required questions.
		Vector requiredNodes = new Vector();
		for (int i = 0; i < nodesSize; i++) {
			Integer nodeId = (Integer) nodes.getKeyAt(i);
			IBChapter entry = questionnaire.getChapter(nodeId);
			if (entry != null) {
				// a chapter, flag is set!
				if (entry.isRequiredMOutOfN()) {
					requiredNodes.addElement(nodeId);
				}
			} else {
				// no chapter for the given ID: i.e. a question
				if (this.di.dao().questionnaireDao().getQuestion(nodeId.intValue(), questionnaire).isRequiredMOutOfN()) {
					requiredNodes.addElement(nodeId);
				}
			}

		}

		this.doMoutOfN(nodes, seed, nodesSize, count, requiredNodes);

	}

	/**
	 * @param nodes
	 *            the child of the current chapter. The content of that
	 *            collection can be manipulated, i.e. elements from the instance
	 *            can be unlinked.
	 * @param seed
	 *            a random generator.
	 * @param nodesSize
	 *            the number of nodes, see <code>nodes.size()</code>
	 * @param count
	 *            the count of nodes wanted by the editor.
	 * @param requiredNodes
	 *            a list of required nodes of the instance found.
	 */
	private void doMoutOfN(SortedHashtable nodes, Random seed,
			int nodesSize, int count, Vector requiredNodes) {
		int requiredSize = requiredNodes.size();
		// add some additional required ids
		if (count > requiredSize) {
			Object[] allUnorderedNodeIds = new Object[nodesSize];
			for (int i = 0; i < nodesSize; i++) {
				allUnorderedNodeIds[i] = nodes.getKeyAt(i);
			}
			// randomize
			DataStructUtil.randomizeOrderOfObjects(allUnorderedNodeIds, seed);

			// add new ID, if not contained in list.
			int missing = count - requiredNodes.size();
			int added = 0;
			for (int i = 0; added < missing && i < nodesSize; i++) {
				if (requiredNodes.contains(allUnorderedNodeIds[i]))
					continue;
				requiredNodes.addElement(allUnorderedNodeIds[i]);
				added++;
			}
		}

		// now create a vector, with all entries that have to be removed!
		// iterate through all nodes and collect the keys which must be removed.
		Vector removeNodes = new Vector();
		// Keys to drop are collected first because removing while indexing through nodes would
		// shift positions; survivors keep their existing order.
		for (int i = 0; i < nodesSize; i++) {
			Object key = nodes.getKeyAt(i);
			if (!requiredNodes.contains(key)) {
				removeNodes.addElement(key);
			}
		}

		for (int i = 0; i < removeNodes.size(); i++) {
			nodes.remove(removeNodes.elementAt(i));
		}
	}

	/**
	 * if existing: deletes all chapter-rotation-markers from db
	 * 
	 * @param questionnaire
	 *            the current questionnaire, needed to get IDs of chapter with
	 *            ordering-constraints
	 * @param userResultsId
	 *            the result id the rotation markers were stored for
	 */
	public void deleteRotationMarker(IBQuestionnaire questionnaire, int userResultsId) {
		SortedHashtable chapters = questionnaire.getChapters();
		if (chapters != null) {
			for (Enumeration en = chapters.elements(); en.hasMoreElements();) {
				IBChapter ibchapter = (IBChapter) en.nextElement();
				// Only chapters with a rotation schedule have a stored index to remove.
				if (ibchapter.getRotationsSchedule() != null) {
					String key = RotationScheduleTypes.rotationIndexPropertyKey(userResultsId, ibchapter.getChapterId());
					this.di.dao().propertyDao().removeProperty(key, true);
				}
			}
		}
	}

	/**
	 * removes all chapters whose filter condition fails and all empty chapters, but keeps Questions untouched.
	 * This method is blocking.
	 * 
	 * @param tree
	 *            the plain/unmodifed questionnaire tree. This method will
	 *            modify that tree. If you don't want to have this changed, make
	 *            a copy before calling, e.g. use
	 *            {@link TreeBL#deepCopy(SortedHashtable)}.
	 * @param questionnaire
	 *            the questionnaire
	 * @param result
	 *            the filter-condition that sets the  visibility of all chapter and questions
	 *            like Phase and UserLevel.
	 */
	private void trimEmptyNodes(
			final IBQuestionnaire questionnaire,
			final IBResult result, final SortedHashtable tree) {
		SortedHashtable chapters = questionnaire.getChapters();

		this.di.bl().treeBL().trimTheTree(tree, chapters, 0, new TreeBL.TrimCheck() {

			@Override
			public boolean trim(int parentNodeId, int nodeId, boolean isAchapter) {
				// questions are stored as ids only. trim-decision can't be made
				// if !isAchapter.
				if (!isAchapter) {
					return false;
				}
				Chapter chapterEntry = questionnaire.getChapter(parentNodeId);
				// => leave if no chapter: e.g. a question under a leave
				if (chapterEntry == null) {
					return false;
				}

				// remove the chapter if its filter condition is not fulfilled
				boolean condition = QuestioningSequenceGeneratorBL.this.di.bl().conditionBL()
						.checkChapterFilterCondition(chapterEntry, result, questionnaire, true);
				// A chapter whose filter fails is removed from the tree directly, and true is
				// reported to trimTheTree.
				if (!condition) {
					QuestioningSequenceGeneratorBL.this.di.bl().treeBL().removeElement(parentNodeId, tree);
				}
				return !condition;
			}

			@Override
			public void didCheckNode(int node) {
				SortedHashtable subTree = QuestioningSequenceGeneratorBL.this.di.bl().treeBL().getSubTree(node, TreeType.NONE, tree, chapters);

				// A chapter left with no children after trimming is removed too; a null subtree is
				// left alone.
				if (subTree != null && subTree.size() == 0) {
					// handle the case that still an empty chapter hangs around
					QuestioningSequenceGeneratorBL.this.di.bl().treeBL().removeElement(node, tree);
				}
			}
		});
	}

	/**
	 * Trims (removes) the container-chapter of an ACE-chapter, if no ACE-chapter is contained in the container.
	 * This method is blocking.
	 * @param questionnaire the questionnaire to work on.
	 * @param q4qTree the questioning-tree to modify, containing all nodes (chapters, qustions) that are
	 * 		potentially visible 4 current results. 
	 */
	private void trimAceContainer(final IBQuestionnaire questionnaire, SortedHashtable q4qTree) {
		final SortedHashtable chapters = questionnaire.getChapters();

		this.di.bl().treeBL().trimTheTree(q4qTree, chapters, 0, new TreeBL.TrimCheck() {
			//not used/needed for our algo
			@Override
			public boolean trim(int parentNodeId, int nodeId, boolean isAchapter) {
				// Only didCheckNode decides here; nothing is trimmed through this callback.
				return false;
			}

			@Override
			public void didCheckNode(int node) {
				Chapter chapterEntry = questionnaire.getChapter(node);
				// => leave if no chapter: e.g. a question under a leave
				if (chapterEntry == null) {
					return;
				}

				String varName = ElementPropertiesReader.getStringValue(chapterEntry, "ace_container_content_root_varname", null);
				if (varName == null) {
					return;
				}

				IBChapter sourceRoot = QuestioningSequenceGeneratorBL.this.di.bl().chapterBL().getChapterByVarname(varName);
				if (sourceRoot == null) {
					return;
				}
				int sourceRootId = sourceRoot.getChapterId();
				SortedHashtable subTree = QuestioningSequenceGeneratorBL.this.di.bl().treeBL().getSubTree(sourceRootId, TreeType.NONE, q4qTree, chapters);
				// The container is dropped when the content root it names is absent from or empty
				// in the tree, e.g. after trimEmptyNodes removed it.
				if (subTree == null || subTree.isEmpty()) {
					QuestioningSequenceGeneratorBL.this.di.bl().treeBL().removeElement(node, q4qTree);
				}

			}
		});
	}
}
