/*
 * Builds a row for each MyListItem from the game_list_item layout and reuses convertView when one
 * is given. Title and detail text come from the item's game_name and game_detail. A check image is
 * shown only on the row whose position equals the owner's selectedIndex.
 */
package jp.co.ixvomex.solitaire.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.util.MyListItem;

class GameListArrayAdapter extends ArrayAdapter {
	private int layoutId = R.layout.game_list_item;
	private LayoutInflater inflater;
	final NewGamesActivity owner;

	public GameListArrayAdapter(NewGamesActivity owner, Context context, List objects) {
		super(context, R.layout.game_list_item, objects);
		
		this.owner = owner;
		
		inflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			// With a null parent, the inflated root gets no layout params from the list.
			v = inflater.inflate(layoutId, null);
		}
		
		MyListItem sender = (MyListItem)getItem(position);

		{
			TextView text = (TextView) v.findViewWithTag("list_title");
			String title = sender.valueFor("game_name");
			// A null value skips setText, so a recycled row keeps the text it had before.
			if (title != null) {
				text.setText(title);
			}
		}
		
		{
			TextView text = (TextView) v.findViewWithTag("list_detail");
			String detail = sender.valueFor("game_detail");
			if (detail != null) {
				text.setText(detail);
			}
		}
		
		{
			ImageView image = (ImageView)v.findViewWithTag("list_image");
			// A selectedIndex of -1 checks no row. INVISIBLE, unlike GONE, keeps the image's space
			// in the row.
			if (position == owner.selectedIndex) {
				image.setVisibility(View.VISIBLE);
				image.setImageResource(R.drawable.checked);
			} else {
				image.setVisibility(View.INVISIBLE);
			}
		}
							
		return v;
	}
}
