/*
 * Pager adapter with two fixed tabs. Position 0 is a new TransferFragment, and any other position
 * is a new TransferBankWebView, created whenever the pager asks. Tab titles come from a string
 * array resource read once in the constructor.
 */
package pl.syvelia.paymentsmobile.dotpay.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import pl.syvelia.paymentsmobile.dotpay.R;
import pl.syvelia.paymentsmobile.dotpay.fragment.TransferBankWebView;
import pl.syvelia.paymentsmobile.dotpay.fragment.TransferFragment;

public class EtransferPagerAdapter extends FragmentPagerAdapter {

    /**
     * Page count; the tab title array must hold at least this many entries, or getPageTitle throws
     * for position 1.
     */
    final static int ITEMS = 2;

    private Context context;

    String tabs[];

    public EtransferPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        tabs = context.getResources().getStringArray(R.array.dpsdk_tab_array);
    }

    @Override
    public int getCount() {
        return ITEMS;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new TransferFragment();
            // Every position other than 0 lands here, so with two pages position 1 is always the
            // bank web view.
            default:
                return new TransferBankWebView();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return tabs[position];
            case 1:
                return tabs[position];
            default:
                // Only reached for positions past the two pages, which getCount never reports.
                return "";
        }
    }


}
