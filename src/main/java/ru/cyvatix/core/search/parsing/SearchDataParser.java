/*
 * Turns a search results stream, a JSON array of parts, into a list of SearchData, using the
 * snake_case Gson shared with SearchIdDataParser. A JSON syntax or mapping failure surfaces as
 * ParseException, and its cause is dropped.
 */
package ru.cyvatix.core.search.parsing;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import ru.cyvatix.core.http.exception.ParseException;
import ru.cyvatix.core.search.object.SearchData;

public class SearchDataParser {

	public List<SearchData> parseSearchDataJsonString(InputStream stream) throws ParseException {
		try {
			// The anonymous TypeToken subclass keeps the List element type, which a plain
			// List.class would lose.
			return SearchIdDataParser.GSON.fromJson(new InputStreamReader(stream, "UTF-8"),
					new TypeToken<List<SearchData>>() {
					}.getType());
		} catch (JsonParseException | UnsupportedEncodingException e) {
			throw new ParseException();
		}
	}
}
