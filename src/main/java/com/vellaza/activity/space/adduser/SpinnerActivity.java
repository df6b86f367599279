/*
 * Fills a spinner from the R.array.roles resource and shows the label of each selected item in a
 * short toast. Nothing else is done with the choice.
 */
package com.vellaza.activity.space.adduser;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.vellaza.R;

public class SpinnerActivity extends Activity {

	private Spinner roleSpinner;
	private ArrayAdapter roleAdapter;
	private TextView roleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.radiobox);

		initViews();
	}

	private void initViews() {

		roleSpinner = (Spinner) findViewById(R.id.Spinner01);
		roleText = (TextView) findViewById(R.id.spinnerText);
		// Application of the Array to the Spinner
		roleAdapter = ArrayAdapter.createFromResource(this, R.array.roles,
				android.R.layout.simple_spinner_item);
		// The closed spinner uses simple_spinner_item, while the open list uses
		// simple_spinner_dropdown_item.
		roleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		roleSpinner.setAdapter(roleAdapter);
		roleSpinner.setOnItemSelectedListener(new SpinnerXMLSelectedListener());
		roleSpinner.setVisibility(View.VISIBLE);
	}

	// 内部类
	class SpinnerXMLSelectedListener implements AdapterView.OnItemSelectedListener {
		// 选项选中时间处理
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

			// arg2 is the selected position, so the label is read back from the same adapter that
			// filled the spinner.
			String item = (String) roleAdapter.getItem(arg2);
			Toast.makeText(SpinnerActivity.this, item, Toast.LENGTH_SHORT)
					.show();
		}

		// 未选中
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}

}
