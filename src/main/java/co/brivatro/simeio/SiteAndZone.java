/*
 * Shows a header line that is refreshed on each resume: only when NetworkChecker reports a
 * connection is the text set from AppState's site info, otherwise the previous text stays.
 */
package co.brivatro.simeio;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lib.app.core.state.model.AppState;
import app.base.core.data.local.NetworkChecker;

import co.brivatro.pelnoto.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class SiteAndZone extends Fragment {

    public TextView headerText;

    /**
     * Requires onViewCreated to have run first, because headerText is found there.
     */
    public void updateText()
    {
        NetworkChecker networkChecker = new NetworkChecker(getActivity());
        if (networkChecker.isConnected())
        {
            headerText.setText(AppState.current.siteInfo.getHeaderText());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_header_text, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateText();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Found after inflation, before onResume calls updateText.
        headerText = view.findViewById(R.id.textView);
    }


}
