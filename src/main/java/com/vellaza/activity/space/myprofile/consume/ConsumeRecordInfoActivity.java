/*
 * Displays one consume record passed in the intent extra "item". initViews reads the record and
 * fills five text views with its order number, order name, paid amount, date and remaining
 * balance.
 */
package com.vellaza.activity.space.myprofile.consume;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.GestureDetector;
import android.widget.TextView;

import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.db.service.bean.recharge.ConsumeRecord;

/**
 * 
 * 消费信息
 */
public class ConsumeRecordInfoActivity extends BaseActivity {

	private ConsumeRecord record = null;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Same gesture setup as the list screen, using fields inherited from the superclass.
		this.gestureDetector = new GestureDetector(this, this.onGestureListener);
		setContentView(R.layout.consume_record_info);

		this.initViews();
		this.initEvents();
	}

	@Override
	protected void initViews() {
		// Expects the Serializable that ConsumeRecordActivity puts under "item". If the activity
		// is started without it, record is null and initRecordInfo throws.
		this.record = (ConsumeRecord) getIntent().getSerializableExtra("item");
		this.initRecordInfo();
		this.setTitle("订单信息");
	}

	@Override
	protected void initEvents() {
	}

	/**
	 * 消费记录详情
	 */
	private void initRecordInfo() {
		TextView recordID = (TextView) findViewById(R.id.consume_record_info_no);
		recordID.setText(record.getPoNumber());

		TextView recordName = (TextView) findViewById(R.id.consume_record_info_name);
		recordName.setText(record.getOrderName());

		TextView recordPrice = (TextView) findViewById(R.id.consume_record_info_price);
		// Amounts are joined with the 学币 unit by string concatenation, so a pay money of 5 prints
		// "5 学币"; the surplus line below works the same way.
		recordPrice.setText(record.getPayMoney() + " 学币");

		TextView recordDate = (TextView) findViewById(R.id.consume_record_info_date);
		recordDate.setText(record.getCreateDate());

		TextView surplusPrice = (TextView) findViewById(R.id.consume_record_info_surplus_price);
		surplusPrice.setText(record.getSurplusMoney() + " 学币");
	}
}
