/*
 * Shows a country dial-code picker: it builds one entry per country code from
 * CountryUtils.getAll(), gives each a localized name and a sort letter taken from its pinyin,
 * sorts them and lists them under letter headers. onCreate must run its steps in order: the map
 * feeds loadCountryData, that list feeds the adapter built in initViews, and setupSideBar needs
 * both the side bar and the adapter that initViews assigns. Touching a side-bar letter jumps the
 * list to that letter's first entry. Tapping a row returns its dial code as the "country_number"
 * extra with RESULT_OK and closes the screen.
 */
package com.lannorio.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lannorio.sdk.base.entity.CountryInfo;
import com.lannorio.sdk.base.entity.CountryUtils;
import com.lannorio.sdk.base.notchfit.NotchFitHelper;
import com.lannorio.sdk.base.notchfit.args.NotchScreenType;
import com.lannorio.sdk.base.util.BaseUtils;
import com.lannorio.sdk.base.util.CountryComparator;
import com.lannorio.sdk.base.util.PinyinConverter;
import com.lannorio.sdk.base.util.SortLetterHelper;
import com.lannorio.sdk.base.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

// 国家区号活动
public class OasisSdkCountryListActivity extends OasisSdkBaseActivity {

    /**
     * Maps a country code to its dial number; loadCountryData iterates its keys, and onDestroy
     * clears it.
     */
    private Map<String, String> countryCodeMap;
    /**
     * Holds the countries sorted by CountryComparator; the adapter is built from this list and the
     * click handler indexes into it.
     */
    private List<CountryInfo> countryList;

    ListView listView;
    CountryAdapter adapter;

    private TextView letterDialog;
    private SideBar sideBar;
    private PinyinConverter pinyinHelper;
    private SortLetterHelper sortHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oasisgames_sdk_country_list);

        countryCodeMap = CountryUtils.getAll();

        loadCountryData();
        initViews();
        setupSideBar();
        NotchFitHelper.fit(this, findViewById(R.id.oasisgames_sdk_country_list_notch_content), mToolbar, NotchScreenType.FULL_SCREEN, null);
    }

    private void setupSideBar() {
        // The side bar reports the touched letter as a string, and only its first char is used as
        // the section key.
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String letter) {
                // 该字母首次出现的位置
                int position = adapter.getPositionForSection(letter.charAt(0));
                // -1 means no entry has that letter, so the list stays where it is.
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });
    }

    private void initViews() {

        initializeToolbar(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        }, R.drawable.oasisgames_sdk_common_head_sysback, 0, null);
        setTitle(getString(R.string.oasisgames_sdk_choice_country));

        letterDialog = (TextView) findViewById(R.id.oasisgames_sdk_country_dialog);
        sideBar = (SideBar) findViewById(R.id.oasisgames_sdk_country_sidebar);
        sideBar.setTextView(letterDialog);

        listView = (ListView) findViewById(R.id.oasisgames_sdk_country_list);
        // The list handed over here must already be sorted, because section headers and side-bar
        // jumps depend on entries with the same letter being next to each other.
        adapter = new CountryAdapter(this, countryList, 1, null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent countryNumber = new Intent();
                // The row is read from countryList by the clicked position, so this relies on that
                // position matching the list's index.
                countryNumber.putExtra(
                        "country_number",
                        countryList.get(position).country_number);
                setResult(RESULT_OK, countryNumber);
                finish();
            }
        });
    }

    private void loadCountryData() {
        countryList = new ArrayList<>();
        pinyinHelper = new PinyinConverter();
        sortHelper = new SortLetterHelper();

        // 查询所有国家列表
        for (String code : countryCodeMap.keySet()) {
            // The name comes from a string resource named after the lowercased code, so code "CN"
            // looks up "oasis_sdk_country_cn"; Locale.ROOT keeps lowercasing the same on every
            // device locale.
            String country_name = getString(BaseUtils.getIdentifier(
                    "com.lannorio.sdk.activity", "string",
                    "oasis_sdk_country_"+code.toLowerCase(Locale.ROOT)));
            String country_number = countryCodeMap.get(code);
            // 将国家名转换为拼音
            String pinyin = pinyinHelper.toPinyin(country_name);
            CountryInfo country = new CountryInfo(country_name, country_number, pinyin);

            // 由拼音取分类字母，取不到时改用国家名
            String catalog = sortHelper.getSortLetter(pinyin);
            if (catalog == null) {
                // If the pinyin gives no sort letter, the raw country name is tried instead.
                catalog = sortHelper.getSortLetter(country_name);
            }
            country.sortLetters = catalog;
            countryList.add(country);
        }
        // 排序
        CountryComparator pinyinComparator = new CountryComparator();
        Collections.sort(countryList, pinyinComparator);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // destory list
        if (countryList!= null) {
            countryList.clear();
            countryList = null;
        }
        // destory map
        if (countryCodeMap!= null) {
            countryCodeMap.clear();
            countryCodeMap = null;
        }
    }

    class CountryAdapter extends com.lannorio.sdk.base.adapter.BaseListAdapter<CountryInfo> implements SectionIndexer {

        CountryAdapter(Activity context, List<CountryInfo> items, int resource, LinearLayout linearLayout) {
            super(context, items, resource, linearLayout);
        }

        @Override
        public void loadMore() {
        }

        /**
         * Scans from the top and returns the first index whose sort letter, uppercased, equals the
         * section char. For items sorted as A, A, B, section 'B' gives 2. A '#' section always
         * gives 0, and an absent letter gives -1.
         */
        public int getPositionForSection(int section) {
            // '#' 分类位于列表开头
            if (section == '#') {
                return 0;
            } else {
                for (int i = 0; i < getCount(); i++) {
                    // 遍历列表中所有项的分类字母
                    String sortStr = data.get(i).sortLetters;
                    // 该sortStr转为大写的第一个字符
                    char firstChar = sortStr.toUpperCase(Locale.CHINESE).charAt(0);

                    if (firstChar == section) {
                        return i;
                    }
                }
                return -1;
            }
        }

        public int getSectionForPosition(int position) {
            // Returns the first char of the item's sort letter without uppercasing it, as an int
            // section key.
            return data.get(position).sortLetters.charAt(0);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its holder in the view tag, so the child views are looked up
            // only when a row is first inflated.
            final CountryInfo item = (CountryInfo) getItem(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.oasisgames_sdk_country_item, null);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.oasisgames_sdk_country_name);
                viewHolder.numberView = (TextView) convertView.findViewById(R.id.oasisgames_sdk_country_number);
                viewHolder.catalogView = (TextView) convertView.findViewById(R.id.oasisgames_sdk_country_catalog);
                convertView.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // 分类字母首次出现的位置显示分类头
            int section = getSectionForPosition(position);
            // The header shows only on the first row of each section. For A, A, B: row 1 has
            // section 'A', whose first index is 0, not 1, so it is hidden. Row 2 has section 'B',
            // whose first index is 2, so it is shown.
            if (position == getPositionForSection(section)) {
                viewHolder.catalogView.setVisibility(View.VISIBLE);
                viewHolder.catalogView.setText(item.sortLetters);
            } else {
                viewHolder.catalogView.setVisibility(View.GONE);
            }
            viewHolder.nameView.setText(item.country_name);
            viewHolder.numberView.setText(item.country_number);
            return convertView;
        }

        @Override
        public Object[] getSections() {
            return null;
        }

        class ViewHolder {
            TextView nameView;
            TextView numberView;
            TextView catalogView;
        }
    }
}
