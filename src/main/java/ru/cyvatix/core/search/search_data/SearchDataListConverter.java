/*
 * Turns a response body into a list of SearchData by streaming its bytes into a fresh
 * SearchDataParser.
 */
package ru.cyvatix.core.search.search_data;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.util.List;

import retrofit.Converter;

import ru.cyvatix.core.http.exception.ParseException;
import ru.cyvatix.core.search.object.SearchData;
import ru.cyvatix.core.search.parsing.SearchDataParser;

public class SearchDataListConverter implements Converter<ResponseBody, List<SearchData>> {

	@Override
	public List<SearchData> convert(ResponseBody value) throws IOException {
		SearchDataParser parser = new SearchDataParser();
		try {
			return parser.parseSearchDataJsonString(value.byteStream());
		} catch (ParseException e) {
			throw new IOException(e);
		}
	}

}
