/*
 * Shows a list of activity types fetched from a web service and returns the tapped one to its
 * caller. initEvents starts an AsyncTask whose background step calls the service, walks the SOAP
 * response and appends each type's Name to list. On success, onPostExecute attaches
 * PostActivityAdapter, which reads the same list. A row tap sends that entry back as the "type"
 * extra with RESULT_OK and finishes, and PostActivity reads it in onActivityResult.
 */
package www.weplat.linjie.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.BaseActivity;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.util.WebService;

public class PostActivityType extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private ListView listView;
	private LayoutInflater inflater;
	/**
	 * Filled only by the background task and read by the adapter and onItemClick; the adapter is
	 * attached only after filling ends, so rows exist only once the list is complete.
	 */
	private List<String> list = new ArrayList<String>();
	private PostActivityAdapter adapter;
	private String METHOD_NAME_SelectActivityTypeList = "SelectActivityTypeList";
	private String SOAP_ACTION_SelectActivityTypeList = "http://Activity.org/SelectActivityTypeList";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_activity_type);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		listView = (ListView) findViewById(R.id.post_activity_type_listview);
	}

	@Override
	protected void initEvents() {
		listView.setOnItemClickListener(this);
		ParseSelectActivityTypeList();
	}

	private void ParseSelectActivityTypeList() {
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				// Parsing path: the SelectActivityTypeListResult property, then its child at index
				// 1, then that child's index 0, whose children each carry a Name. When the index-1
				// child's string form is anyType{}, nothing is added and false is returned, the
				// same as when the call returns null.
				Boolean b = false;
				SoapObject object = WebService.callWebActivity(
						METHOD_NAME_SelectActivityTypeList,
						SOAP_ACTION_SelectActivityTypeList);
				if (object != null) {
					SoapObject object2 = (SoapObject) object
							.getProperty("SelectActivityTypeListResult");
					System.out.println("所有类型：" + object2.toString());
					SoapObject object3 = (SoapObject) object2.getProperty(1);
					if (!"anyType{}".equals(object3.toString())) {
						SoapObject object4 = (SoapObject) object3
								.getProperty(0);
						for (int i = 0; i < object4.getPropertyCount(); i++) {
							SoapObject soap = (SoapObject) object4
									.getProperty(i);
							String type = soap.getProperty("Name").toString();
							list.add(type);
						}
						b = true;
					}
				} else {
					System.out.println("object等于0");
				}
				return b;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// On false no adapter is set, so the list view stays empty and no row can be
				// tapped.
				if (result) {
					adapter = new PostActivityAdapter();
					listView.setAdapter(adapter);
					System.out.println("list的值为：" + String.valueOf(list));
				}

			}

		};
		putAsyncTask(task);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String type = list.get(position);
		Intent intent = new Intent();
		intent.putExtra("type", type);
		setResult(RESULT_OK, intent);
		finish();
	}

	class PostActivityAdapter extends BaseAdapter {
		ViewHolder holder;
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows reuse convertView and its tagged ViewHolder, so findViewById runs only when a row
		 * view is first inflated.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.post_activity_type_item, null);
				holder = new ViewHolder();
				holder.type_text = (TextView) convertView
						.findViewById(R.id.type_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String type = list.get(position);
			holder.type_text.setText(type);
			return convertView;
		}

	}

	class ViewHolder {
		TextView type_text;
	}
}
