/*
 * Shows the account screen and turns taps on its four rows into navigation. One shared click
 * listener, attached in initEvents, maps each row's view id to the activity it opens: book
 * vouchers, learning coins, recharge records or consume records. Each target starts with the same
 * slide-in-from-right transition. onCreate sets the layout before initEvents runs, because the
 * rows are looked up by id in that layout.
 */
package com.vellaza.activity.space.myprofile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.space.myprofile.bookvoucher.BookVoucherActivity;
import com.vellaza.activity.space.myprofile.consume.ConsumeRecordActivity;
import com.vellaza.activity.space.myprofile.learncoin.LearnCoinActivity;
import com.vellaza.activity.space.myprofile.recharge.RechargeRecordActivity;

/**
 * 账户
 */
public class MyProfile extends BaseActivity {

	/**
	 * All four rows share this listener and it tells them apart only by the clicked view's id, so
	 * a tap on any other id falls to default and does nothing.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int objId = v.getId();

			switch (objId) {

			case R.id.my_profile_book_voucher:
				// The intent variable declared in this case is reused by the later cases, since
				// every case shares the one switch block scope.
				Intent intent = new Intent(MyProfile.this,
						BookVoucherActivity.class);
				MyProfile.this.startActivity(intent);
				// 左边显示新窗口效果
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left_fade);
				break;

			case R.id.my_profile_learn_coin:
				intent = new Intent(MyProfile.this, LearnCoinActivity.class);
				MyProfile.this.startActivity(intent);
				// 左边显示新窗口效果
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left_fade);
				break;

			case R.id.my_profile_recharge_record:
				intent = new Intent(MyProfile.this, RechargeRecordActivity.class);
				MyProfile.this.startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left_fade);
				break;

			case R.id.my_profile_consume_record:
				intent = new Intent(MyProfile.this, ConsumeRecordActivity.class);
				MyProfile.this.startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left_fade);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before initEvents, otherwise findViewById finds no rows and setting their
		// listeners throws.
		setContentView(R.layout.my_profile);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		this.setTitle("账户");
	}

	@Override
	protected void initEvents() {
		// 书券
		RelativeLayout bookVoucherView = (RelativeLayout) this
				.findViewById(R.id.my_profile_book_voucher);
		bookVoucherView.setOnClickListener(this.listener);

		// 学币
		RelativeLayout learnCoinView = (RelativeLayout) this
				.findViewById(R.id.my_profile_learn_coin);
		learnCoinView.setOnClickListener(this.listener);

		// 充值记录、消费记录
		findViewById(R.id.my_profile_recharge_record).setOnClickListener(this.listener);
		// The recharge and consume rows are not cast, since setOnClickListener from View is all
		// they need.
		findViewById(R.id.my_profile_consume_record).setOnClickListener(this.listener);
	}
}
