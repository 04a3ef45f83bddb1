package pl.syvelia.paymentsmobile.dotpay.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;
import pl.syvelia.paymentsmobile.dotpay.R;
import pl.syvelia.paymentsmobile.dotpay.adapter.EtransferPagerAdapter;
import pl.syvelia.paymentsmobile.dotpay.events.GoToBankSiteEvent;

/**
 * Two tabs for an HTML transfer: the instructions and the bank's website, which a tap on the
 * channel row opens.
 */
public class TransferParentFragment extends Fragment {
    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dpsdk_fragment_transfer_parent, container, false);
        viewPager = (ViewPager) root.findViewById(R.id.transferPager);
        viewPager.setAdapter(new EtransferPagerAdapter(getChildFragmentManager(), getContext()));
        ((TabLayout) root.findViewById(R.id.transferTabs)).setupWithViewPager(viewPager);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void onEventMainThread(GoToBankSiteEvent event) {
        viewPager.setCurrentItem(1);
    }
}
