/*
 * Drives a city picker with one checkbox per city under a header row, keeping the checked city
 * keys in the static chosenCities list shared by every instance. Position 0 is the header, so the
 * count is one more than the city list and position p shows city p minus 1. The constructor seeds
 * the selection from the stored city key, and checkbox clicks add or remove keys, keep a "0" entry
 * matched to whether all cities are checked, and refresh the list.
 */
package com.miverex.swaida.places.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miverex.swaida.places.R;
import com.miverex.swaida.places.model.SharedData;

import java.util.ArrayList;
import java.util.List;

public class spinner_adapter extends BaseAdapter {


	/**
	 * Static, so the selection survives new adapters and stays for the life of the process.
	 */
	public static List<String> chosenCities = new ArrayList<String>();
	Context context;

	TextView text;
	CheckBox checkBox;
	List<String> citiesList, citiesListKeys;
	SharedData sh;
	public spinner_adapter(Context context, List<String> citiesList,List<String> citiesListKeys) {
		this.citiesList = citiesList;
		this.citiesListKeys = citiesListKeys;
		this.context=context;
		sh = new SharedData(context);
		//only if the city is the all cities, then add the cities to the chosenCities list
		if (sh.getCityKey().equals("0")) {
			// Under key "0" the list is rebuilt only when it is empty or already holds "0", so an
			// earlier partial selection is kept.
			if (chosenCities.contains("0")
					|| chosenCities.isEmpty()) {
				chosenCities.clear();
				// getCount()-1 equals the city count, so with 5 cities the keys at indices 0
				// through 4 are copied.
				for (int i = 0; i < getCount()-1; i++) {
					chosenCities.add(citiesListKeys.get(i));
				}
			}
			//the case of a single city
		}else if (chosenCities.isEmpty()){
			// A specific stored city is added only to an empty selection, leaving any existing
			// choice untouched.
			chosenCities.add(sh.getCityKey());
		}

	}

	@Override
	public int getCount() {
		return citiesList.size()+1;
	}

	@Override
	public Object getItem(int position) {
		// No header offset here: getItem(2) returns the city that getView shows at position 3.
		return citiesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Shifts past the header, so position 3 shows citiesList.get(2).
		final int newPosition=position-1;
		viewHolder vh; 
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vh = new viewHolder();
			convertView = mInflater.inflate(R.layout.adapter_simple_search_list, parent,false);
			vh.txt = (TextView) convertView.findViewById(R.id.citiesSearchListText);
			vh.chb = (CheckBox) convertView.findViewById(R.id.citiesSearchListCheckBox);

			// Alignment is set only when a row is inflated: "en" and "es" put the text left and
			// the checkbox right, other languages mirror this.
			final SharedData sh = new SharedData(context);

			if(sh.getLanguageKey().equals("en")||sh.getLanguageKey().equals("es")){
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				params.setMargins(20, 20, 20, 20);
				vh.txt.setLayoutParams(params);

				params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				params2.setMargins(20, 20, 20, 20);
				vh.chb.setLayoutParams(params2);
			}else{
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				params.setMargins(20, 20, 20, 20);
				vh.txt.setLayoutParams(params);

				params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				params2.setMargins(20, 20, 20, 20);
				vh.chb.setLayoutParams(params2);
			}
			convertView.setTag(vh);
		} else{
			vh = (viewHolder) convertView.getTag();
		}
		// Reset on every bind because a recycled view may come from the header row, which hides
		// and disables them.
		vh.txt.setEnabled(true);
		vh.chb.setEnabled(true);
		vh.chb.setVisibility(View.VISIBLE);
		vh.txt.setTextColor(Color.BLACK);
		//the header row, always on top, without a checkbox
		if(position==0){
			vh.chb.setVisibility(View.GONE);
			vh.txt.setTextColor(Color.BLUE);
			vh.txt.setEnabled(false);
			vh.chb.setEnabled(false);
			vh.txt.setText(context.getResources().getString(R.string.city));
			// The header's tag is "-1".
			vh.chb.setTag("-1");
		}else{
			vh.txt.setText(citiesList.get(newPosition));
			vh.chb.setTag(citiesListKeys.get(newPosition));

			// The check state comes from the key tagged just above, so recycled rows show their
			// current city's state.
			if (chosenCities.contains(vh.chb.getTag().toString())) {
				vh.chb.setChecked(true);
			} else {
				vh.chb.setChecked(false);
			}

			// A new listener is set on each bind so it captures this row's newPosition.
			vh.chb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Is the view now checked?
					boolean checked = ((CheckBox) v).isChecked();
					if (checked) {
						//the all cities row
						if(newPosition==0){
							// Checking index 0 selects every key, and the early return skips the
							// all-checked test below.
							chosenCities.clear();
							for (int i = 0; i < spinner_adapter.this.getCount()-1; i++) {
								chosenCities.add(citiesListKeys.get(i));
							}
							notifyDataSetChanged();
							return;
						}

						String cityKey = v.getTag().toString();
						System.out.println(cityKey);
						chosenCities.add(v.getTag().toString());
						// The count of real cities excludes "0": with keys [0,a,b,c] there are 3,
						// so choosing a, b and c appends "0".
						List<String> keysWithoutAll = new ArrayList<String>(citiesListKeys);
						if (keysWithoutAll.contains("0")) {
							keysWithoutAll.remove("0");
						}
						//all are checked but "all cities" wasnt chosen yet
						if (keysWithoutAll.size() == chosenCities.size()
								&& !chosenCities.contains("0")) {
							chosenCities.add("0");
						}
						notifyDataSetChanged();
					}else{
						// Unchecking index 0 clears the selection but keeps a specific stored city
						// chosen.
						if(newPosition==0){
							chosenCities.clear();
							if(!sh.getCityKey().equals("0")) {
								chosenCities.add(sh.getCityKey());
							}
							notifyDataSetChanged();
						}else{
							try{
								// indexOf returns -1 for an absent key; remove(-1) throws and the
								// empty catch leaves the list and view unchanged.
								int index = chosenCities.indexOf(v.getTag().toString());
								chosenCities.remove(index);
								if(chosenCities.contains("0")){
									// "0" is dropped because not every city is checked any more.
									chosenCities.remove("0");
								}
								notifyDataSetChanged();
							}catch (Exception e) {
							}
						}
						// If no city is checked, the user must choose one

						if (chosenCities.isEmpty()) {
							// The toast only warns; the empty selection itself stays as it is.
							Toast toast = Toast.makeText(
									spinner_adapter.this.context,
									spinner_adapter.this.context.getResources().getString(R.string.chooseOneCity),
									Toast.LENGTH_LONG);
							toast.show();
						}
					}
				}
			});
		}
		return convertView;
	}

	static class viewHolder{
		TextView txt;
		CheckBox chb;
	}
}
