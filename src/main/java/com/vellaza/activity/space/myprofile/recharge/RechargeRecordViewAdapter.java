/*
 * Binds a list of recharge records to list rows, each showing amount, payment mode, date and a
 * status label. getView inflates the row layout only when no recycled view is passed in, and
 * caches the row's four text views in a ViewHolder stored as the view's tag, so recycled rows skip
 * the lookups. The status label comes from the server status when it is 3, otherwise from the
 * client's payment result code. A null list behaves as an empty one.
 */
package com.vellaza.activity.space.myprofile.recharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellaza.R;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.db.service.bean.recharge.RechargeRecord;

import java.util.List;

/**
 * 充值记录列表adapter
 */
public class RechargeRecordViewAdapter extends BaseAdapter{
	private Context context = null;
	private List<RechargeRecord> items = null;
	private LayoutInflater mInflater = null;

	public RechargeRecordViewAdapter(Context context,List<RechargeRecord> items){
		this.context = context;
		this.items = items;
		this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list shows nothing instead of failing.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions; no field of the record is used.
		return position;
	}

	/**
	 * 当ListView请求一个新的View来显示列表数据时,Adapter会根据ListView 传回的View是否有值，
	 * 如果没有（值为null）就生成一个view,否则就重用（ListView的重用机制)
	 */
	public View getView(final int position,View convertView,ViewGroup parent) {
		final ViewHolder vh;
		if(convertView == null){
			vh = new ViewHolder();
			//重新设置convertView指向返回值View，否则会变成空值
			convertView = mInflater.inflate(R.layout.recharge_record_datarow, parent, false);
			vh.money = (TextView)convertView.findViewById(R.id.recharge_record_datarow_money);
			vh.style = (TextView)convertView.findViewById(R.id.recharge_record_datarow_style);
			vh.date = (TextView)convertView.findViewById(R.id.recharge_record_datarow_date);
			vh.status = (TextView)convertView.findViewById(R.id.recharge_record_datarow_status);
			// The holder is kept on the view so the else branch can get it back when the view is
			// recycled.
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder)convertView.getTag();
		}
		
		RechargeRecord info = (RechargeRecord)getItem(position);
		// With a null record the text views keep what they had, which on a recycled view is the
		// previous row's values.
		if(info != null){
			vh.money.setText(info.getRechargeMoney() + " 元");
			
			vh.style.setText(initRechargeStyle(info.getRechargeMode()));
			
			vh.status.setText(initStatus(info));
			
			vh.date.setText(info.getCreateDate());
		}
		
		return convertView;
	}

	public final class ViewHolder{
		public TextView money;
		public TextView style;
		public TextView date;
		public TextView status;
	}
	
	/**
	 * 转换recharge类型
	 * @param rechargeMode 充值方式编号，从1开始
	 */
	private CharSequence initRechargeStyle(String rechargeMode) {
		if(VellaZaUtils.isNull(rechargeMode)){
			return context.getResources().getString(R.string.error);
		}
		// Modes are numbered from 1, so 1 is subtracted to get the style index: "2" gives index 1.
		// A null or empty mode shows the error string instead.
		return VellaZaUtils.getRechargeStyle(context, Integer.parseInt(rechargeMode) -1) + "充值";
	}
	
	/**
	 * 转换充值状态
	 * @param info 充值记录
	 */
	private String initStatus(RechargeRecord info){
		// A missing server status reads as 0, which is not 3, so the client code is used. If that
		// is missing too, it is also 0 and falls to the default label.
		int code = Integer.parseInt(VellaZaUtils.isNull(info.getStatus()) ? "0" : info.getStatus());
		
		// 服务端状态为3表示支付成功，否则取客户端返回的支付结果码
		if(code != 3){
			code = Integer.parseInt(VellaZaUtils.isNull(info.getClientStatus()) ? "0" : info.getClientStatus());
		}
		
		// For example, server status "1" with client status "6001" gives the cancelled label,
		// while server status "3" gives success whatever the client code is.
		switch (code) {
		case 3:
			return "支付成功";
		case 8000:
		case 9000:
			return "正在处理";
		case 4000:
			return "支付失败";
		case 6001:
			return "取消支付";
		case 6002:
			return "网络异常";
		default:
			return "支付异常";
		}

	}
}
