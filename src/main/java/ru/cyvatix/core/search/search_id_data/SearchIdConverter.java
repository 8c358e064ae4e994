/*
 * Streams a response body into a fresh SearchIdDataParser to build one SearchIdData.
 */
package ru.cyvatix.core.search.search_id_data;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import retrofit.Converter;

import ru.cyvatix.core.http.exception.ParseException;
import ru.cyvatix.core.search.object.SearchIdData;
import ru.cyvatix.core.search.parsing.SearchIdDataParser;

public class SearchIdConverter implements Converter<ResponseBody, SearchIdData> {

	@Override
	public SearchIdData convert(ResponseBody value) throws IOException {
		SearchIdDataParser parser = new SearchIdDataParser();
		try {
			return parser.parseSearchIdDataJsonString(value.byteStream());
		} catch (ParseException e) {
			throw new IOException(e);
		}
	}
}
