/*
 * Keeps the AQuery instance passed to its constructor in a private field.
 */
package com.elvaren.android.server.query;

import com.androidquery.AQuery;

public class QueryHolder {
	private AQuery query;
	
	public QueryHolder(final AQuery query) {
		this.query = query;
	}
}
