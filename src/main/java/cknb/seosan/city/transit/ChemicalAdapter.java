/*
 * Backs a list of chemicals in which each row shows the Korean and English name and an OK button.
 * Tapping the button returns that chemical's name under "data" and its sequence under "data1" as
 * the RESULT_OK of the hosting ChemicalSearchActivity, then closes that screen.
 */
package cknb.seosan.city.transit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cknb.seosan.city.R;
import cknb.seosan.city.transit.info.ChemicalSearchActivity;

import java.util.ArrayList;

public class ChemicalAdapter extends BaseAdapter {

	private ArrayList<TransitItem> mItems = new ArrayList<TransitItem>();
	TextView nameView;
	TextView nameEnView;
	Button okButton;

	//리스트에 데이터 추가
	public void addItem(TransitItem item)
	{
		mItems.add(item);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public TransitItem getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers must go by position.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final Context context = parent.getContext();

		//rowview 없는 경우 새로 생성
		if(convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.chemical_list_row, parent, false);
		}

		nameView = convertView.findViewById(R.id.chemical_name);
		nameEnView = convertView.findViewById(R.id.chemical_name_en);
		// These view fields are shared by all rows and overwritten on each call.
		okButton = convertView.findViewById(R.id.btn_ok);
		TransitItem item = mItems.get(position);

		nameView.setText(item.getChemicalName());
		nameEnView.setText(item.getChemicalNameEN());

		// Each listener captures its own position, so a tap returns that row's item. The cast
		// requires the list to be inside ChemicalSearchActivity, otherwise it throws
		// ClassCastException.
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle extras = new Bundle();
				final Intent intent = new Intent();
				extras.putString("data", mItems.get(position).getChemicalName());
				extras.putString("data1", mItems.get(position).getChemicalSeq());	//id

				intent.putExtras(extras);
				((ChemicalSearchActivity)context).setResult(Activity.RESULT_OK, intent);
				((ChemicalSearchActivity)context).finish();
			}
		});

		return convertView;
	}

}
