/*
 * Same wiring as the search-data factory but for the search-id call: requests are serialized by
 * RequestBodyConverter with the stored Gson and parameter type, and any response body goes to
 * SearchIdConverter whatever type Retrofit asks for.
 */
package ru.cyvatix.core.search.search_id_data;

import com.google.gson.Gson;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.ResponseBody;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit.Converter;

import ru.cyvatix.core.search.RequestBodyConverter;

public class SearchIdDataGsonConverterFactory extends Converter.Factory {

	private Gson gson;

	public SearchIdDataGsonConverterFactory(Gson gson) {
		this.gson = gson;
	}

	/**
	 * Equivalent to calling the constructor.
	 */
	public static SearchIdDataGsonConverterFactory create(Gson gson) {
		return new SearchIdDataGsonConverterFactory(gson);
	}

	@Override
	public Converter<?, RequestBody> toRequestBody(Type type, Annotation[] parameterAnnotations) {
		return new RequestBodyConverter<>(gson, type);
	}

	@Override
	public Converter<ResponseBody, ?> fromResponseBody(Type type, Annotation[] annotations) {
		return new SearchIdConverter();
	}
}
