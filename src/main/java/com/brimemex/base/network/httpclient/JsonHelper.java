/*
 * Parses JSON into the type given by a TypeToken, using one shared Gson that ignores every field
 * without @Expose.
 */
package com.brimemex.base.network.httpclient;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

public class JsonHelper {
	private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

	/** 只解析@Expose字段；json为null或空串时返回null，格式错误抛JsonSyntaxException */
	public static <R> R getResult(String json, TypeToken<R> type) {
		return GSON.fromJson(json, type.getType());
	}
}
