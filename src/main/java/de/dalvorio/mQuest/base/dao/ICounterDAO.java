/*
 * Keeps named counters under a task and a namespace. Lookups go by task and namespace, or by all
 * three keys, and deletion can work at any of three scopes, from one named counter up to every
 * counter of a task.
 */
package de.dalvorio.mQuest.base.dao;

import de.dalvorio.mQuest.base.businesslogic.model.Counter;

/**
 * Named counters per task and namespace.
 */
public interface ICounterDAO {

	Counter[] findByTaskIdAndNamespace(String taskId, String namespace);

	Counter findByTaskIdNamespaceAndName(String taskId, String namespace, String name);

	void save(Counter counter);

	void update(Counter counter);

	void deleteByTaskIdNamespaceAndName(String taskId, String namespace, String name);

	void deleteByTaskIdAndNamespace(String taskId, String namespace);

	void deleteByTaskId(String taskId);
}
