/*
 * Lets the user pick a city from a two-level expandable list and returns it as the activity
 * result. onCreate reads the city text through CommonUtil.readCityFile. loadCities splits the
 * parsed JSON into top-level groups and child lists keyed by parent id, and the groups are sorted
 * before CityListAdapter receives both collections by reference. Tapping a child puts the City
 * held in its view tag under "cityId" and finishes with RESULT_OK. onDestroy clears the shared
 * collections through the adapter and drops every reference.
 */
package com.galmeto.bang.main.ui.me;

import android.app.Activity;
import android.app.ExpandableListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.bang.R;
import com.galmeto.bang.framework.api.AppEnvironment;
import com.galmeto.bang.framework.bean.City;
import com.galmeto.bang.framework.util.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CitySetter extends ExpandableListActivity {
    private CityListAdapter adapter;
    private ArrayList<City> cities;
    /**
     * Maps a parent id to the cities whose parent_id equals it; a key exists only for ids that
     * have at least one child.
     */
    private HashMap<Integer,ArrayList<City>> citiesByParent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_namecard_city_setter);

        TextView titleText = (TextView) findViewById(R.id.kk_title_text);
        titleText.setText(R.string.kk_city_set);

        ImageView backButton = (ImageView) findViewById(R.id.left_bt);
        backButton.setImageResource(R.drawable.bang_go_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { finish(); }
        });

        View doneButton = findViewById(R.id.right_bt);
        // INVISIBLE hides the right button but, unlike GONE, keeps its space in the title bar
        // layout.
        doneButton.setVisibility(View.INVISIBLE);

        cities=new ArrayList<City>();
        citiesByParent=new HashMap<Integer,ArrayList<City>>();

        loadCities();

        // Only the group list is sorted, by City's natural order; each child list keeps the order
        // of the file.
        Collections.sort(cities);
        adapter=new CityListAdapter();
        adapter.setData(cities, citiesByParent);

        this.setListAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // setData stored references, so adapter.release clears the same list and map as cities and
        // citiesByParent, and the clears that follow find them already empty.
        if(null != adapter) adapter.release();
        adapter=null;
        if(null != cities) cities.clear();
        cities=null;
        if(null != citiesByParent) citiesByParent.clear();
        citiesByParent=null;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Intent data = new Intent();
        // The tag was set to the row's City in getChildView; the whole City object goes under the
        // "cityId" key, not just its id.
        data.putExtra("cityId", (City) v.getTag());
        setResult(Activity.RESULT_OK, data);
        finish();
        return super.onChildClick(parent, v, groupPosition, childPosition, id);
    }

    // Top-level entries (parent_id 0) are groups, the rest are grouped by parent id
    private void loadCities(){
        // A JSONException stops the loop, whether it comes from malformed text or from a missing
        // key or wrong type in one entry. Entries read before it stay in the collections, so the
        // screen shows a partial or empty list instead of failing.
        String js = readCityFile();
        JSONArray jsonArray = null;
        int array_len=0;
        try {
            jsonArray = new JSONArray(js);
            array_len = jsonArray.length();
            for(int i=0;i<array_len;i++){
                JSONObject jo=(JSONObject) jsonArray.get(i);
                int id=jo.getInt("id");
                int parentId=jo.getInt("parent_id");
                String name=jo.getString("name");
                City city = new City(id, parentId, name);
                // Only two levels are reachable: an entry whose parent is itself a child, or whose
                // parent id matches no top-level entry, is stored but never shown by the adapter.
                if(parentId!=0){
                    if(citiesByParent.get(parentId)==null){
                        citiesByParent.put(parentId, new ArrayList<>());
                    }
                    citiesByParent.get(parentId).add(city);
                } else {
                    cities.add(city);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole "city.dat" asset as GBK text. Any exception yields an empty string.
     */
    private String readCityFile() {
        return CommonUtil.readCityFile(this);
    }

    /**
     * Group i is groupList.get(i), and its children are the list stored in childrenMap under that
     * group's id.
     */
    class CityListAdapter extends BaseExpandableListAdapter {

        private ArrayList<City> groupList;
        private HashMap<Integer, ArrayList<City>> childrenMap;

        public CityListAdapter(){
            groupList = new ArrayList<>();
        }

        void setData(ArrayList<City> groups, HashMap<Integer, ArrayList<City>> children){
            // A null group list is ignored, which leaves the empty list from the constructor and
            // no children map.
            if(null == groups) return;
            groupList = groups;
            childrenMap = children;
        }

        void release(){
            if(null != groupList) groupList.clear();
            groupList=null;
            if(null != childrenMap) childrenMap.clear();
            childrenMap = null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            City key = groupList.get(groupPosition);
            // Children are looked up by the group's id rather than its position, so sorting the
            // groups in onCreate does not break the pairing.
            return childrenMap.get(key.id).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            City key = groupList.get(groupPosition);
            // A group with no entries under it in the file has no list in the map.
            return childrenMap.get(key.id) == null ? 0 : childrenMap.get(key.id).size();
        }

        /**
         * Rows are 100 px tall. Left padding is 40 dp for children and 30 dp for groups, converted
         * with AppEnvironment.density and truncated; density 1.5, for example, gives 60 px and 45
         * px.
         */
        public TextView createTextView(boolean isChild) {
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 100);

            TextView textView = new TextView(CitySetter.this);
            textView.setTextSize(14);
            textView.setTextColor(Color.BLACK);
            textView.setLayoutParams(lp);
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            int paddingLeft = 0;
            if (isChild) {
                paddingLeft = (int) (40.0f * AppEnvironment.density);
            } else {
                paddingLeft = (int) (30.0f * AppEnvironment.density);
            }

            textView.setPadding(paddingLeft, 0, 0, 0);

            return textView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            TextView textView = null;
            if (convertView == null) {
                textView = createTextView(true);
            } else {
                textView = (TextView) convertView;
            }

            City c = (City) getChild(groupPosition, childPosition);
            // The tag is set on every bind, recycled views included, so onChildClick reads the
            // city currently shown in that row.
            textView.setTag(c);
            textView.setText(c.name);
            return textView;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupList.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groupList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            TextView textView = null;
            if (convertView == null) {
                textView = createTextView(false);
            } else {
                textView = (TextView) convertView;
            }

            textView.setText(((City) getGroup(groupPosition)).name);
            return textView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

    }
}
