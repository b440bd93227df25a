package cknb.seosan.city.transit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cknb.seosan.city.R;

import java.util.ArrayList;

/**
 * 운송자 검색 결과 리스트. Each row shows the transporter's name and cellphone.
 */
public class NameListAdapter extends BaseAdapter {

	private ArrayList<TransitItem> mItems = new ArrayList<TransitItem>();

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
		return position;
	}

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
