/*
 * Loads BuyData for one gate through BuyApi and forwards results to a BuyProcessListener, tagged
 * with gateKey. BaseAsyncLoader.load drives it: createCall builds the request from BuyParams and
 * SearchParams, isDataValid screens the body, then onSuccess or onError fires. The last successful
 * data is kept so resendBuyUrl can deliver it again.
 */
package ru.cyvatix.core.buy;

import retrofit.Call;

import ru.cyvatix.core.buy.object.BuyData;
import ru.cyvatix.core.buy.params.BuyParams;
import ru.cyvatix.core.buy.query.BuyProcessListener;
import ru.cyvatix.core.http.api.BaseAsyncLoader;
import ru.cyvatix.core.search.params.SearchParams;

public class BuyDataLoader extends BaseAsyncLoader<BuyData> {
    private final BuyParams buyParams;
    private final SearchParams searchParams;
    private final BuyProcessListener listener;
    private final String gateKey;
    private BuyData loadedData;

    public BuyDataLoader(BuyParams buyParams, SearchParams searchParams, BuyProcessListener listener, String gateKey) {
        this.buyParams = buyParams;
        this.searchParams = searchParams;
        this.listener = listener;
        this.gateKey = gateKey;
    }

    @Override
    public boolean isDataValid(BuyData buyData) {
        // Valid when error is null or empty; any error text routes the load to onError.
        return buyData.getError() == null || buyData.getError().equals("");
    }

    @Override
    public Call<BuyData> createCall() {
        return BuyApi.getService(buyParams.getContext()).getBuyData(buyParams.getSearchId(),
                buyParams.getOrderUrl(),
                buyParams.getUrlEncodedMarkerWithSource(searchParams),
                String.valueOf(buyParams.getUnique()));
    }

    @Override
    public void onSuccess(BuyData data) {
        loadedData = data;
        listener.onSuccess(data, gateKey);
    }

    @Override
    public void onError(int loaderResponseCode, int buyResponseCode) {
        listener.onError(loaderResponseCode);
    }

    /**
     * Passes null to the listener if no load has succeeded yet.
     */
    public void resendBuyUrl() {
        listener.onSuccess(loadedData, gateKey);
    }

}
