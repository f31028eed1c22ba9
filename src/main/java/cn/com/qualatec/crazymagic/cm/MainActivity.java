/*
 * Start screen that connects six buttons to MobilePayer calls and shows each outcome as a long
 * toast. MobilePayer.init runs once, after the click listeners are set. The pay button builds a
 * JSON order from the current time and GOODS_ID and keeps that order number in a field. The query
 * button and the query callback both reuse that field. Pay and query results come back through the
 * two callback interfaces this activity implements.
 */
package cn.com.qualatec.crazymagic.cm;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.qualatec.securitypay.IPayCallback;
import com.qualatec.securitypay.IPayResultCallback;
import com.qualatec.securitypay.MobilePayer;

/**
 * 游戏的启动页面：初始化支付SDK，每个按钮调用一次MobilePayer并显示其结果。
 */
public class MainActivity extends Activity implements View.OnClickListener, IPayCallback, IPayResultCallback {

	/**
	 * twpay.xml中配置的商品
	 */
	static final String GOODS_ID = "1001";

	/**
	 * Order number of the latest pay request. It stays empty until the pay button is pressed, so a
	 * query made before then sends an empty order number.
	 */
	private String orderNumber = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		int[] buttons = { R.id.btnPay, R.id.btnPayResult, R.id.btnMore, R.id.btnMusic, R.id.loadCatalog, R.id.getGoods };
		for (int id : buttons) {
			findViewById(id).setOnClickListener(this);
		}
		MobilePayer.init(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnPay:
			orderNumber = String.valueOf(System.currentTimeMillis());
			MobilePayer.pay("{\"orderNumber\":\"" + orderNumber + "\",\"payCode\":\"" + GOODS_ID + "\"}", this, this);
			break;
		case R.id.btnPayResult:
			MobilePayer.queryPayResult(this, orderNumber, this);
			break;
		case R.id.btnMore:
			MobilePayer.cmccViewMoreGames(this);
			break;
		case R.id.btnMusic:
			show("music: " + MobilePayer.isCmccMusicEnabled());
			break;
		case R.id.loadCatalog:
			show(MobilePayer.loadCatalog());
			break;
		case R.id.getGoods:
			show(MobilePayer.getGoodsFromGoodsId(GOODS_ID));
			break;
		default:
			break;
		}
	}

	@Override
	public void onPayCallback(int code, String message, String orderNumber) {
		show("pay " + orderNumber + ": " + code + " " + message);
	}

	@Override
	public void onPayResult(int code, String result) {
		show("query " + orderNumber + ": " + code + " " + result);
	}

	private void show(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}
}
