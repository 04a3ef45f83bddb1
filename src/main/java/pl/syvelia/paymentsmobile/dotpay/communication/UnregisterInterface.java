package pl.syvelia.paymentsmobile.dotpay.communication;

import f.b.a_2;
import f.b.j;
import f.b.n;
import f.b_2;

import pl.syvelia.paymentsmobile.dotpay.model.Json.UnregisterData;

/**
 * The request is posted to the root of the base URL given to UnregisterInvoker.
 */
public interface UnregisterInterface {

    /**
     * The Void type means the response body is not parsed, so callers see only the status.
     */
    @j(a = {"Accept: application/json", "Content-Type: application/json"})
    @n(a = "/")
    b_2<Void> unregisterCard(@a_2 UnregisterData unregisterData);
}
