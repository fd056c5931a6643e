/*
 * Stand-in for LitePal 1.x ClusterQuery: the query DataSupport.where(...) returns. find(Class)
 * reads the matching rows of the model's table back into new model objects.
 */
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {

	private final String[] mConditions;

	ClusterQuery(String[] conditions) {
		mConditions = conditions;
	}

	public <T> List<T> find(Class<T> modelClass) {
		return DataSupport.query(modelClass, mConditions);
	}
}
