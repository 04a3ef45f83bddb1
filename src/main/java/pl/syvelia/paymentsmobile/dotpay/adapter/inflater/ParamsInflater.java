package pl.syvelia.paymentsmobile.dotpay.adapter.inflater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import pl.syvelia.paymentsmobile.dotpay.R;
import pl.syvelia.paymentsmobile.dotpay.adapter.GenericCustomListAdapter;
import pl.syvelia.paymentsmobile.dotpay.events.OnClipboardListener;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Param;
import pl.syvelia.paymentsmobile.dotpay.utils.ViewHelper;

/**
 * Builds one label/value row per transfer Param; with the clipboard on, the copy icon hands the
 * value to the OnClipboardListener.
 */
public class ParamsInflater implements GenericCustomListAdapter.ListItemInflater<Param> {
    private final LayoutInflater inflater;
    private final OnClipboardListener onClipboardListener;
    private final boolean includeClipboard;

    public ParamsInflater(Context context, OnClipboardListener onClipboardListener, boolean includeClipboard) {
        this.inflater = LayoutInflater.from(context);
        this.onClipboardListener = onClipboardListener;
        this.includeClipboard = includeClipboard;
    }

    @Override
    public View getView(final Param param, View convertView, int position) {
        if (convertView == null) convertView = inflater.inflate(R.layout.dpsdk_param_item, null);
        ((TextView) convertView.findViewById(R.id.paramLabelTv)).setText(param.getLabel());
        ((TextView) convertView.findViewById(R.id.paramValueTv)).setText(param.getValue());
        View copy = convertView.findViewById(R.id.paramCopyBt);
        ViewHelper.setVisible(copy, includeClipboard);
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClipboardListener.onSelectClipboardIcon(param.getValue());
            }
        });
        return convertView;
    }
}
