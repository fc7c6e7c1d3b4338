/*
 * Array adapter for the action sheet rows. It inflates each row from the layout id passed in and
 * writes the item's text into the row's view tagged "list_title".
 */
package jp.co.ixvomex.solitaire.adprofit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/*
* Adapter to get custom item view for the action sheet items
*/
    @SuppressWarnings("rawtypes")
	class AdprofitActionSheet$MyListArrayAdapter extends ArrayAdapter {
        /**
         * Row layout resource, also handed to the superclass, though getView inflates it here
         * itself.
         */
        private int layoutId;
		private LayoutInflater inflater;

		public AdprofitActionSheet$MyListArrayAdapter(Context context, int textViewResourceId,
                List objects) {
            super(context, textViewResourceId, objects);

            layoutId = textViewResourceId;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            if (view == null) {
                // A row is inflated only when no recycled row is offered. A recycled row keeps its
                // views and just gets new text.
                view = inflater.inflate(layoutId, null);
            }

            // Items are cast to String, so the list may hold only strings. The row layout must
            // contain a TextView tagged list_title, or setText is called on null.
            String item = (String) this.getItem(position);

            TextView textView = (TextView) view.findViewWithTag("list_title");
            textView.setText(item);

            return view;
        }
    }
