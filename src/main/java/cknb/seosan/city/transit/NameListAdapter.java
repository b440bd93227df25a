package cknb.seosan.city.transit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cknb.seosan.city.R;

/**
 * 운송자 검색 결과 리스트. It keeps its items as TransitListAdapter does; each row shows only the
 * transporter's name and cellphone.
 */
public class NameListAdapter extends TransitListAdapter {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		//rowview 없는 경우 새로 생성
		if(convertView == null)
		{
			Context context = parent.getContext();
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.name_list_row, parent, false);
		}

		TransitItem item = getItem(position);
		((TextView)convertView.findViewById(R.id.txt_trans_name)).setText(item.getTransName());
		((TextView)convertView.findViewById(R.id.txt_trans_cellphone)).setText(item.getTransCellphone());

		return convertView;
	}

}
