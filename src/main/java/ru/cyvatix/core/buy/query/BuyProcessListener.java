/*
 * Callback for a buy request: the answer with its gate key, or an error code.
 */
package ru.cyvatix.core.buy.query;

import ru.cyvatix.core.buy.object.BuyData;

public interface BuyProcessListener {

    void onSuccess(BuyData buyData, String gateKey);

    void onError(int errorCode);
}
