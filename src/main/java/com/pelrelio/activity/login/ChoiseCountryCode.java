/*
 * Lets the user pick a country from a searchable list. onCreate reads the "isNeedToLocation" extra
 * and opens the preference file, then onLoadCancel parses countryMap.xml into countryEntries and
 * moves the entry matching the device locale to the front. setupViews then fills the ListView and
 * filters it as the user types. Tapping a row has one of two results: with location needed, a
 * confirmation dialog stores a country code under "keyCountryPolitical" and closes the screen;
 * otherwise the chosen name is returned to the caller with result code 101.
 */
package com.pelrelio.activity.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.CountryInfo;
import com.pelrelio.myutil.location.CountryEntry;
import com.pelrelio.widget.dialog.CancelCallback;
import com.pelrelio.widget.dialog.ConfirmCallback;
import com.pelrelio.widget.dialog.MessageDialog;
import com.nordaren.utils.LogUtil;
import com.nordaren.utils.xml.XmlParser;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class ChoiseCountryCode extends BaseActivity {

    private ListView countryList;
    private EditText searchEdit;
    /**
     * Reused on every keystroke: it is cleared and refilled, then handed to the adapter.
     */
    private List<CountryInfo> filteredCountries;
    private AccountListAdapter adapter;
    private List<CountryInfo> allCountries;
    private List<CountryEntry> countryEntries;
    private List<CountryInfo> countryInfos;
    private int selectedIndex;
    private SharedPreferences prefs;
    private boolean needLocation = false;
    private MessageDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choise_countrycode);
        if (getIntent().getExtras() != null) {
            needLocation = getIntent().getExtras().getBoolean("isNeedToLocation", false);
        }
        LogUtil.Logger2.d("AAAAAAAAAA", "isNeedToLoation:" + needLocation);
        // Preference file that receives the confirmed country code in showConfirmDialog.
        prefs = getSharedPreferences("SHAREDPERENCES_NAME", MODE_PRIVATE);
        //初始化，获取国家列表等
        onLoadCancel();
        //控件布局
        setupViews();
    }

    private void setupViews() {
        searchEdit = (EditText) findViewById(R.id.filter_edit);
        countryList = (ListView) findViewById(R.id.country_lvcountry);

        //赋值国家列表
        allCountries = createCountryList();
        //初始化一个过滤后的国家列表
        filteredCountries = new ArrayList<CountryInfo>();
        //初始化适配器
        adapter = new AccountListAdapter(this, allCountries);
        countryList.setAdapter(adapter);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {//ps:根据内容过滤字符串
                //CharSequence s 搜索框输入的字符串
                //每次输入时，ps:清空集合
                filteredCountries.clear();

                // Names that start with the typed text go into contacts and are put first; names
                // that only contain it follow. Matching ignores case. Typing "an" puts "Andorra"
                // (index 0) ahead of "Japan" (index 3). Empty text matches every name at index 0,
                // so the whole list comes back in its original order.
                List<CountryInfo> contacts = new ArrayList<CountryInfo>();
                //遍历所有国家列表
                for (CountryInfo info : allCountries) {
                    //判断输入国家的前缀是否和列表的名称前缀一致
                    if (info.getName().toLowerCase().indexOf(s.toString().toLowerCase()) == 0) {
                        //一致，ps:添加到集合
                        contacts.add(info);
                    } else if (info.getName().toLowerCase().indexOf(s.toString().toLowerCase()) != -1) {
                        //非一致
                        filteredCountries.add(info);
                    }
                }

                if (contacts.size() > 0) {
                    // Inserting the prefix matches at index 0 places them ahead of the substring
                    // matches gathered earlier.
                    filteredCountries.addAll(0, contacts);
                }
                adapter.setAccounts(filteredCountries);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            //点击每一行时处理
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The row is read from the adapter's current list, which after a search is the
                // filtered list rather than allCountries.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (needLocation) {//如果需要定位
                            //获取当前国家
                            String countryName = ((CountryInfo) adapter.getItem(position)).getName();
                            //定位到国家代码
                            final String countryCode = findCountryCode(countryName);
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showConfirmDialog(countryCode, countryName);
                                }
                            });
                        } else {//直接传递国家名称
                            Intent intent = new Intent();
                            intent.putExtra("countryname", ((CountryInfo) adapter.getItem(position)).getName());
                            // The caller receives the name in the "countryname" extra with result
                            // code 101, then the screen closes with the exit animation.
                            setResult(101, intent);
                            finish();
                            overrideExitAnim();
                        }
                    }
                });
            }
        });

        //判断是否需要定位
        if (needLocation) {
            setTitleRes(R.string.iot_region_label);
        } else {
            setTitleRes(R.string.iot_region_label);
        }
        setClickableById(R.id.btn_bar_back);
    }

    //展示确认国家框
    private void showConfirmDialog(final String countryCode, final String countryName) {
        // The confirm callback writes the code with commit, which saves it synchronously before
        // finish, so the next screen reads the new value; cancel only closes the dialog and keeps
        // the picker open.
        dialog = new MessageDialog(ChoiseCountryCode.this);
        dialog.setCancelable(false);
        dialog.setTitleRes(R.string.dialog_title).setMessageText(String.format(getString(R.string.choice_country_confirm), countryName)).setOkButton(R.string.confirm, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                prefs.edit().putString("keyCountryPolitical", countryCode).commit();
                LogUtil.Logger2.d("AAAAAAAAAA", "countryCode:" + countryCode);
                finish();
                overrideExitAnim();
            }
        }).setCancelButton(R.string.cancel, new CancelCallback() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void onLoadCancel() {
        //初始化一个国家列表，ps:xml对应数组表，应该是存在并启用的国家
        countryEntries = null;

        //初始化一个国家信息列表
        countryInfos = new ArrayList<CountryInfo>();
        //获取国家列表
        try {
            // A parse failure is printed, and countryEntries is left null.
            countryEntries = XmlParser.parseList(this, "countryMap.xml", CountryEntry.class, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //获取当前国家
        String CountryID = getResources().getConfiguration().locale.getCountry();
        //定位到当前国家名称
        String countryName = findCountryName(CountryID);
        // The loop that follows moves each entry whose value equals countryName to index 0. For
        // example, [A, B, C] with a match at index 2 becomes [C, A, B]. The entries after the
        // match do not shift, so the scan continues correctly.
        LogUtil.Logger2.d("AAAAAEEEEE", "CountryID:" + CountryID + ", countryName:" + countryName);
        //获取国家列表个数
        for (int i = 0; i < countryEntries.size(); i++) {
            //该国家等于当前国家
            if (countryEntries.get(i).getValue().equals(countryName)) {
                //规格化：当前国家index
                selectedIndex = i;
                //移除当前国家，然后添加到第一个
                countryEntries.add(0, countryEntries.remove(selectedIndex));
                //注意在循环中修改，后续有影响
            }
        }

        for (CountryEntry entry : countryEntries) {
        }
    }

    private String findCountryCode(String countryName) {
        //遍历国家信息
        for (CountryInfo info : countryInfos) {
            //如果等于当前国家名称
            if (countryName.equals(info.getName())) {
                //遍历国家列表
                for (CountryEntry entry : countryEntries) {
                }
            }
        }
        return "CN";
    }

    private String findCountryName(String code) {
        //开始遍历国家列表
        for (CountryEntry entry : countryEntries) {
            //如果等于传入的国家代码
            if (code.equals(entry.getCode())) {
                for (CountryInfo info : countryInfos) {
                }
            }
        }
        return "中国";
    }

    private List<CountryInfo> createCountryList() {
        ArrayList<CountryInfo> activeCountries = new ArrayList<CountryInfo>();
        for (CountryEntry entry : this.countryEntries) {
        }
        return activeCountries;
    }

    /**
     * Sets the title text directly on the bar's TextView and registers the back button again, so
     * every title change keeps back handling active.
     */
    @Override
    protected void setTitleRes(int res) {
        ((TextView) this.findViewById(R.id.tv_bar_title)).setText(res);
        setClickableById(R.id.btn_bar_back);
    }

    @Override
    public void onClick(View v) {
        // Finishing without setResult gives the caller the default cancelled result and no
        // country.
        if (v.getId() == R.id.btn_bar_back) {
            finish();
            overrideExitAnim();
        }
    }
}
