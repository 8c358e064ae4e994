/*
 * Parses the answer to a search start into SearchIdData, with one Gson instance shared across the
 * package. Any JSON syntax or mapping error becomes ParseException without its cause.
 */
package ru.cyvatix.core.search.parsing;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import ru.cyvatix.core.http.exception.ParseException;
import ru.cyvatix.core.search.object.SearchIdData;

public class SearchIdDataParser {
	/**
	 * Reads the search API's snake_case names into the objects' fields.
	 */
	static final Gson GSON = new GsonBuilder()
			.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
			.create();

	public SearchIdData parseSearchIdDataJsonString(InputStream stream) throws ParseException {
		try {
			// The naming policy maps keys such as search_id to searchId and currency_rates to
			// currencyRates. Gson is thread-safe, so one shared instance serves every call.
			return GSON.fromJson(new InputStreamReader(stream, "UTF-8"), SearchIdData.class);
		} catch (JsonParseException | UnsupportedEncodingException e) {
			throw new ParseException();
		}
	}
}
