/*
 * Lets the user pick the app language among Portuguese, English and Spanish, marking the current
 * choice with a check-mark prefix in its radio button label. The stored language from
 * GlobalContext's config is marked when the view opens. Each new selection is written to the
 * config at once, and setSelected redraws the labels. The save button only asks the host activity
 * to refresh, since the choice is already stored by then.
 */
package br.com.cyroto.s7.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import br.com.cyroto.jucar.R;
import br.com.cyroto.s7.GlobalContext;
import br.com.cyroto.s7.models.LanguageEnum;
import br.com.cyroto.s7.util.OpenSansText;

public class LanguageSettingFragment extends BaseNavigationFragment {

    /**
     * Unselected labels begin with spaces where selected ones carry the check mark.
     */
    private static final String BR = "        Português";
    private static final String BR_selected = "  ✓  Português";
    private static final String US = "        English";
    private static final String US_selected = "  ✓  English";
    private static final String ES = "        Español";
    private static final String ES_selected = "  ✓  Español";

    public static LanguageSettingFragment newInstance() {
        return new LanguageSettingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_language_setting, container, false);
        final RadioGroup rgLanguage = (RadioGroup) rootView.findViewById(R.id.rgLanguage);
        OpenSansText btnSave = (OpenSansText) rootView.findViewById(R.id.btnSave);

        LanguageEnum language = GlobalContext.getInstance().getConfig().getLanguage();

        // Only label text changes here; no button is checked in code, so this setup does not
        // trigger the listener set below.
        setSelected(language, rgLanguage);

        rgLanguage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A checked id outside the three buttons leaves config and labels as they were.
                switch (checkedId) {
                    case R.id.rBR:
                        GlobalContext.getInstance().getConfig().setLanguage(LanguageEnum.BR);
                        setSelected(LanguageEnum.BR, group);
                        break;
                    case R.id.rUS:
                        GlobalContext.getInstance().getConfig().setLanguage(LanguageEnum.US);
                        setSelected(LanguageEnum.US, group);
                        break;
                    case R.id.rES:
                        GlobalContext.getInstance().getConfig().setLanguage(LanguageEnum.ES);
                        setSelected(LanguageEnum.ES, group);
                        break;
                }
            }
        });


        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called directly rather than posted, as the click already runs on the UI thread.
                refreshActivity();
            }
        });

        return rootView;
    }


    /**
     * Looks the three buttons up inside the given group and gives only the chosen one its
     * check-mark label. A null language throws NullPointerException from the switch, and a value
     * outside these three cases leaves all labels untouched.
     */
    public static void setSelected(LanguageEnum language, RadioGroup group) {
        RadioButton btnBR = (RadioButton) group.findViewById(R.id.rBR);
        RadioButton btnUS = (RadioButton) group.findViewById(R.id.rUS);
        RadioButton btnES = (RadioButton) group.findViewById(R.id.rES);

        switch (language) {
            case BR:
                btnBR.setText(BR_selected);
                btnUS.setText(US);
                btnES.setText(ES);
                break;
            case US:
                btnBR.setText(BR);
                btnUS.setText(US_selected);
                btnES.setText(ES);
                break;
            case ES:
                btnBR.setText(BR);
                btnUS.setText(US);
                btnES.setText(ES_selected);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setScreenTitle(getString(R.string.settings));
    }


}
