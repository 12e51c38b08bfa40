/*
 * Contract for objects exposing an id, a name and a JSONObject form.
 */
package com.lanvenex.common;

import org.json.JSONObject;

public interface JsonEntity {
	JSONObject toJSONObject();

	String getId();

	String getName();
}
