package ru.cyvatix.core.search;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.util.List;

import ru.cyvatix.core.http.exception.ParseException;
import ru.cyvatix.core.search.object.SearchData;
import ru.cyvatix.core.search.parsing.SearchDataParser;
import ru.cyvatix.core.search.parsing.SearchIdDataParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

public class SearchDataValidatorTest {
	private static final String PARTS = "["
			+ "{'search_id':'s1','proposals':["
			+ "{'terms':{'g1':{'unified_price':300,'order_url':'1'},'g9':{'unified_price':100,'order_url':'2'}}},"
			+ "{'terms':{'g9':{'unified_price':50,'order_url':'3'}}}],"
			+ "'gates_info':{'g1':{'label':'One'}},'airlines':{'SU':{'name':'Aeroflot'}}},"
			+ "{'search_id':'s1','proposals':[{'terms':{'g2':{'unified_price':200,'order_url':'4'}}}],"
			+ "'gates_info':{'g2':{'label':'Two'}},'airports':{'LED':{'name':'Pulkovo','city':'Saint Petersburg'}}},"
			+ "{'search_id':'s1'}]";

	private static List<SearchData> parse(String json) throws ParseException {
		return new SearchDataParser().parseSearchDataJsonString(new ByteArrayInputStream(json.replace('\'', '"').getBytes()));
	}

	private static SearchData merged() throws ParseException {
		SearchData result = new SearchData();
		result.initEmptyCollections();
		for (SearchData part : parse(PARTS)) {
			result.mergeSearchData(part);
		}
		return result;
	}

	@Test
	public void mergeKeepsEveryPartAndSkipsWhatAPartLacks() throws Exception {
		SearchData result = merged();
		assertEquals("s1", result.getSearchId());
		assertEquals(3, result.getProposals().size());
		assertEquals(2, result.getGatesInfo().size());
		assertEquals("Aeroflot", result.getAirlines().get("SU").getName());
		assertEquals("Saint Petersburg", result.getAirports().get("LED").getCity());
		assertNull(parse(PARTS).get(2).getProposals());

		SearchData magicFare = new SearchData();
		magicFare.initEmptyCollections();
		magicFare.mergeMagicFareWithGatesCopy(result);
		assertEquals(result.getGatesInfo().keySet(), magicFare.getGatesInfo().keySet());
		assertEquals(1, magicFare.getAirlines().size());
		assertEquals(1, magicFare.getAirports().size());
	}

	@Test
	public void validatorDropsUnknownGatesThenEmptyProposals() throws Exception {
		SearchDataValidator validator = new SearchDataValidator();
		SearchData result = merged();
		assertEquals(50, validator.getMinPriceForSearchData(result));

		validator.validateAndFixSearchData(result);
		assertEquals(2, result.getProposals().size());
		assertEquals("[g1]", result.getProposals().get(0).getTerms().keySet().toString());
		assertEquals(200, validator.getMinPriceForSearchData(result));
	}

	@Test
	public void malformedJsonIsAParseException() {
		try {
			parse("[{'search_id':");
			fail();
		} catch (ParseException expected) {
		}
		try {
			new SearchIdDataParser().parseSearchIdDataJsonString(new ByteArrayInputStream("{\"search_id\":[".getBytes()));
			fail();
		} catch (ParseException expected) {
		}
	}
}
