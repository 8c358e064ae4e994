/*
 * Checks merged search results. validateAndFixSearchData edits the SearchData in place and returns
 * the same object, and getMinPriceForSearchData scans what is left. Running validation first keeps
 * the prices of unknown gates out of the minimum.
 */
package ru.cyvatix.core.search;

import java.util.Iterator;

import ru.cyvatix.core.search.object.Proposal;
import ru.cyvatix.core.search.object.SearchData;
import ru.cyvatix.core.search.object.Terms;

public class SearchDataValidator {

	/**
	 * Drops the terms of gates missing from gates_info, then the proposals left with no terms.
	 */
	public SearchData validateAndFixSearchData(SearchData searchData) {
		// getProposals and getGatesInfo must be non-null here, as after initEmptyCollections.
		Iterator<Proposal> proposals = searchData.getProposals().iterator();
		while (proposals.hasNext()) {
			Proposal proposal = proposals.next();
			if (proposal.getTerms() != null) {
				// Removing keys from keySet removes the entries from the terms map itself, so each
				// proposal is changed in place.
				proposal.getTerms().keySet().retainAll(searchData.getGatesInfo().keySet());
			}
			if (proposal.getTerms() == null || proposal.getTerms().isEmpty()) {
				proposals.remove();
			}
		}
		return searchData;
	}

	/**
	 * The lowest unified price of all terms; 0 when there are none.
	 */
	public int getMinPriceForSearchData(SearchData searchData) {
		int minPrice = 0;
		for (Proposal proposal : searchData.getProposals()) {
			// Proposals with null terms are skipped, so this also runs on data that has not been
			// validated.
			if (proposal.getTerms() == null) {
				continue;
			}
			for (Terms terms : proposal.getTerms().values()) {
				if (minPrice == 0 || terms.getUnifiedPrice() < minPrice) {
					minPrice = terms.getUnifiedPrice();
				}
			}
		}
		return minPrice;
	}
}
