/*
 * Shows the purchase screen inside the tab bar frame: onCreate sets the purchase layout and writes
 * the literal title "Purchase" into the tab bar title view.
 */
package jp.co.ixvomex.solitaire.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import jp.co.ixvomex.solitaire.R;

public class PurchaseActivity extends TabbarBaseActivity {
	/**
	 * アクティビティが起動された時のイベントを処理します。
	 * @param savedInstanceState 前回の状態を含むBundleがある場合はセットされます。
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// レイアウトをセット
		this.setContentView(R.layout.purchase);

		// タブ設定
		TextView titleText = (TextView)findViewById(R.id.tabbarTitle);
		titleText.setText("Purchase");
	}

	/**
	 * 購入ボタンが押された時のイベントを処理します。
	 * @param v 対象ビュー
	 */
	public void onClickPurchase(View v) {
		
	}

}
