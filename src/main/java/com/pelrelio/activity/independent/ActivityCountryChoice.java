/*
 * Lets the user pick a country from a searchable list and hands the choice back in one of two
 * ways. onLoadCancel builds the full list from three index-aligned lists and copies it into
 * filteredCountries, which backs the adapter and is rebuilt on each edit of the filter text. When
 * the extras give LocationParams with needLocation set, a tap opens a confirmation dialog that
 * stores the code in preferences. Otherwise the code is returned as result 101 and the activity
 * finishes.
 */
package com.pelrelio.activity.independent;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.login.AccountListAdapter;
import com.pelrelio.activity.request.LocationParams;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.CountryInfo;
import com.pelrelio.myutil.country.CountryLoader;
import com.pelrelio.myutil.prefs.PrefsUtils;
import com.pelrelio.widget.dialog.CancelCallback;
import com.pelrelio.widget.dialog.ConfirmCallback;
import com.pelrelio.widget.dialog.MessageDialog;

import java.util.ArrayList;
import java.util.List;

public class ActivityCountryChoice extends BaseActivity {
    /**
     * Copied from LocationParams.needLocation; on item click it chooses between the
     * confirm-and-save path and the return-a-result path.
     */
    private boolean isPoliticalSelect = false;
    private EditText filterEdit;
    private ListView countryList;
    private AccountListAdapter countryAdapter;
    /**
     * allCountries holds every loaded entry and is filled once. filteredCountries is the same list
     * object the adapter was given, so it is changed in place and never replaced.
     */
    List<CountryInfo> allCountries = new ArrayList<>();
    List<CountryInfo> filteredCountries = new ArrayList<>();
    private MessageDialog confirmDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choise_country);
        if(getIntent().getExtras() != null){
            LocationParams param = new LocationParams(getIntent().getExtras());
            isPoliticalSelect = param.needLocation;
        }
        onLoadCancel();
        initViews();
    }

    private void initViews(){
        filterEdit = (EditText) findViewById(R.id.filter_edit);
        countryList = (ListView) findViewById(R.id.country_lvcountry);
        countryAdapter = new AccountListAdapter(this, filteredCountries);
        countryList.setAdapter(countryAdapter);
        filterEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rebuilds the list from allCountries on each change, matching case-insensitively
                // against both names. Entries whose name or English name starts with the keyword
                // are collected apart and inserted ahead of those that only contain it, and each
                // group keeps load order. For example, with keyword "ch", China (prefix) ends up
                // before Czech Republic (contains). An empty keyword matches every entry as a
                // prefix, which restores the full list.
                filteredCountries.clear();
                String keyWord = s.toString().toLowerCase();
                List<CountryInfo> lastFilterRes = new ArrayList<>();
                for (CountryInfo countryInfo : allCountries) {
                    String name = countryInfo.getName().toLowerCase();
                    String englishName = countryInfo.getEnglishName().toLowerCase();
                    if (name.indexOf(keyWord) == 0 || englishName.indexOf(keyWord) == 0) {
                        lastFilterRes.add(countryInfo);
                    } else if (name.contains(keyWord) || englishName.contains(keyWord)) {
                        filteredCountries.add(countryInfo);
                    }
                }
                if (lastFilterRes.size() > 0) {
                    filteredCountries.addAll(0, lastFilterRes);
                }
                countryAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The work is posted to uiHandler rather than done inside the click callback;
                // position is final so the runnable can read it.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(isPoliticalSelect){
                            // Reads from filteredCountries by position, so the index refers to the
                            // list as it is currently filtered.
                            CountryInfo countryInfo = filteredCountries.get(position);
                            final String name = countryInfo.getName();
                            final String code = countryInfo.getCode();
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showConfirmDialog(code,name);
                                }
                            });
                        }else {
                            Intent i = new Intent();
                            i.putExtra("countryCode",((CountryInfo) countryAdapter.getItem(position)).getCode());
                            // Result code 101 with the extra "countryCode" carries the chosen code
                            // back to the caller.
                            setResult(101,i);
                            finish();
                            overrideExitAnim();
                        }
                    }
                });
            }
        });
        setTitleRes(R.string.iot_region_label);
        setClickableById(R.id.btn_bar_back);
    }

    private void showConfirmDialog(final String code,String name) {
        confirmDialog = new MessageDialog(this);
        // The dialog is not cancelable, so it closes only through its buttons. Confirm saves the
        // code under "keyCountryPolitical" and closes the activity; cancel dismisses the dialog
        // and leaves the list open.
        confirmDialog.setCancelable(false);
        confirmDialog.setTitleRes(R.string.dialog_title)
                .setMessageText(String.format(getString(R.string.choice_country_confirm),name))
                .setOkButton(R.string.confirm, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        PrefsUtils.putString(self, "keyCountryPolitical",code);
                        finish();
                        overrideExitAnim();
                    }
                })
                .setCancelButton(R.string.cancel, new CancelCallback() {
                    @Override
                    public void onCancel() {
                        confirmDialog.dismiss();
                    }
                });
        confirmDialog.show();
    }

    private void onLoadCancel(){
        List<String> countryCodeList = CountryLoader.loadCountryCodes(self);
        List<String> localeCountries = CountryLoader.loadLocaleCountries(self);
        List<String> localCountries = CountryLoader.loadLocalCountries(self);
        // The three lists are read index by index. Any null, empty or mismatched-length list
        // aborts loading and leaves both lists empty, so no countries are shown.
        if(countryCodeList == null || localeCountries == null || localCountries == null
                || countryCodeList.isEmpty() || localeCountries.isEmpty() || localCountries.isEmpty()
                ||countryCodeList.size() != localeCountries.size()
                || countryCodeList.size()!=localCountries.size()) {
            return ;
        }
        for (int i = 0; i < countryCodeList.size(); i++) {
            CountryInfo rowData = new CountryInfo(countryCodeList.get(i),localeCountries.get(i),localCountries.get(i));
            allCountries.add(rowData);
        }
        filteredCountries.addAll(allCountries);
    }

    @Override
    protected void setTitleRes(int resId) {
        ((TextView) findViewById(R.id.tv_bar_title)).setText(resId);
        setClickableById(R.id.btn_bar_back);
    }

    @Override
    public void onClick(View v) {
        // The back button leaves without setting a result or saving anything.
        switch (v.getId()){
            case R.id.btn_bar_back:
                finish();
                overrideExitAnim();
                break;
        }
    }
}
