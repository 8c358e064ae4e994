/*
 * Plugs search-result parsing into Retrofit: request bodies are serialized by RequestBodyConverter
 * with the stored Gson and the declared parameter type, while every response body, whatever type
 * is asked for, becomes a list of SearchData through SearchDataListConverter.
 */
package ru.cyvatix.core.search.search_data;

import com.google.gson.Gson;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.ResponseBody;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit.Converter;

import ru.cyvatix.core.search.RequestBodyConverter;

public class SearchDataGsonConverterFactory extends Converter.Factory {

	/**
	 * Shared by every request converter this factory hands out.
	 */
	private Gson gson;

	public SearchDataGsonConverterFactory(Gson gson) {
		this.gson = gson;
	}

	public static SearchDataGsonConverterFactory create(Gson gson) {
		return new SearchDataGsonConverterFactory(gson);
	}

	@Override
	public Converter<?, RequestBody> toRequestBody(Type type, Annotation[] parameterAnnotations) {
		return new RequestBodyConverter<>(gson, type);
	}

	@Override
	public Converter<ResponseBody, ?> fromResponseBody(Type type, Annotation[] annotations) {
		return new SearchDataListConverter();
	}
}
