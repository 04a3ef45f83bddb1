/*
 * Fills a LinearLayout with one row per related operation and per additional info param of a
 * payment result, each row built by its list adapter. Rows it adds carry a tag, so a later call
 * removes only those rows and leaves the container's other children.
 */
package pl.syvelia.paymentsmobile.dotpay.utils;

import android.view.View;
import android.widget.LinearLayout;

import java.util.Collection;

import pl.syvelia.paymentsmobile.dotpay.R;
import pl.syvelia.paymentsmobile.dotpay.adapter.AdditionalInfoAdapter;
import pl.syvelia.paymentsmobile.dotpay.adapter.GenericCustomListAdapter;
import pl.syvelia.paymentsmobile.dotpay.adapter.RelatedOperationAdapter;
import pl.syvelia.paymentsmobile.dotpay.model.Json.PaymentResult;

public class PaymentResultSectionHelper {
    /**
     * Appends a row per related operation and per additional info param to the container, replacing
     * the rows an earlier call added.
     */
    public static void populateSections(PaymentResult paymentResult, LinearLayout container,
                                        RelatedOperationAdapter relatedOperationAdapter,
                                        AdditionalInfoAdapter additionalInfoAdapter) {
        // Walks from the end so each removal leaves the indexes still to visit unchanged; with a
        // header at 0 and tagged rows at 1 to 3, it removes 3, 2 and 1 and keeps the header.
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            if (container.getChildAt(i).getTag(R.id.dpsdk_section) != null) container.removeViewAt(i);
        }
        addSection(paymentResult.getRelated_operations(), container, relatedOperationAdapter);
        addSection(paymentResult.getAdditionalInfoParams(), container, additionalInfoAdapter);
    }

    private static <T> void addSection(Collection<T> items, LinearLayout container, GenericCustomListAdapter<T> adapter) {
        // A null collection leaves that section out.
        if (items == null) return;
        adapter.addAll(items);
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing no view to reuse makes the adapter build a new row each time.
            View view = adapter.getView(i, null, container);
            view.setTag(R.id.dpsdk_section, Boolean.TRUE);
            container.addView(view);
        }
    }
}
