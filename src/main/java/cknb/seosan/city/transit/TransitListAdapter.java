/*
 * Backs the transit waybill list, showing items appended with addItem one per row. Each of the ten
 * text views in transit_list_row gets one TransitItem field. A row is inflated only when there is
 * no view to recycle, and its views are looked up again on every bind.
 */
package cknb.seosan.city.transit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cknb.seosan.city.R;

import java.util.ArrayList;

public class TransitListAdapter extends BaseAdapter {

	/**
	 * Items are only ever appended, and rows follow insertion order.
	 */
	private ArrayList<TransitItem> mItems = new ArrayList<TransitItem>();
	TextView stateView;
	TextView codeView;
	TextView chemicalNameView;
	TextView capacityView;
	TextView startLocationView;
	TextView startLocationDetailView;
	TextView endLocationView;
	TextView endLocationDetailView;
	TextView transNameView;
	TextView transCellphoneView;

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
		// All rows share id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		//rowview 없는 경우 새로 생성
		if(convertView == null)
		{
			// Inflating with attachToRoot false leaves attaching the row to the ListView; the
			// parent's context supplies the inflater.
			Context context = parent.getContext();
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.transit_list_row, parent, false);
		}

		// These lookups run on every call, recycled views included, and the shared fields end up
		// pointing at the last bound row.
		stateView = convertView.findViewById(R.id.txt_waybill_state);
		codeView = convertView.findViewById(R.id.txt_waybill_code);
		chemicalNameView = convertView.findViewById(R.id.txt_chemical_name);
		capacityView = convertView.findViewById(R.id.txt_capacity);
		startLocationView = convertView.findViewById(R.id.txt_start_location);
		startLocationDetailView = convertView.findViewById(R.id.txt_start_location_detail);
		endLocationView = convertView.findViewById(R.id.txt_end_location);
		endLocationDetailView = convertView.findViewById(R.id.txt_end_location_detail);
		transNameView = convertView.findViewById(R.id.txt_trans_name);
		transCellphoneView = convertView.findViewById(R.id.txt_trans_cellphone);

		TransitItem item = getItem(position);

        // Values arrive already cleaned by the TransitItem setters. Fields that were never set are
        // null, and TextView shows null as empty text.
        stateView.setText(item.getState());
		codeView.setText(item.getCode());
		chemicalNameView.setText(item.getChemicalName());
		capacityView.setText(item.getCapacity());
		startLocationView.setText(item.getStartLocation());
		startLocationDetailView.setText(item.getStartLocationDetail());
		endLocationView.setText(item.getEndLocation());
		endLocationDetailView.setText(item.getEndLocationDetail());
		transNameView.setText(item.getTransName());
		transCellphoneView.setText(item.getTransCellphone());

		return convertView;
	}

}
