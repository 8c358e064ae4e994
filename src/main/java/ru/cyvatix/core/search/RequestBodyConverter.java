/*
 * Retrofit converter that serializes a request value into a JSON OkHttp body, using the caller's
 * Gson so that its naming and @Expose settings apply.
 */
package ru.cyvatix.core.search;

import com.google.gson.Gson;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.lang.reflect.Type;

import retrofit.Converter;

/**
 * Writes a request body as JSON with the given Gson.
 */
public class RequestBodyConverter<T> implements Converter<T, RequestBody> {
	private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

	private final Gson gson;
	private final Type type;

	public RequestBodyConverter(Gson gson, Type type) {
		this.gson = gson;
		this.type = type;
	}

	@Override
	public RequestBody convert(T value) throws IOException {
		// Passing the declared type keeps generic element types for Gson; the whole JSON is built
		// as one string before the body is made.
		return RequestBody.create(MEDIA_TYPE, gson.toJson(value, type));
	}
}
