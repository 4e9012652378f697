/*
 * Shows the state of the full-game unlock and sells it. onCreate disables the buy button, then
 * either reports an existing unlock and stops, or initialises the store facade and requests the
 * product list. A successful fetch stores product and enables the button, so a click always has a
 * product to buy. A successful purchase writes the flag that OuyaUtils.checkGameUnlock reads and
 * disables the button again.
 */
package com.selvovel.cloud.zombie.survivor.activities.ui;

import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.selvovel.cloud.zombie.outbreak.R;
import com.selvovel.cloud.zombie.survivor.constants.UIConstants;
import com.selvovel.cloud.zombie.survivor.utils.OuyaUtils;

import tv.ouya.console.api.OuyaFacade;
import tv.ouya.console.api.OuyaResponseListener;
import tv.ouya.console.api.Product;
import tv.ouya.console.api.Purchasable;

/**
 * Shows the full-game unlock from the OUYA store and buys it. A purchase stores the unlock that
 * OuyaUtils.checkGameUnlock reads.
 */
public class OuyaPurchaseActivity extends Activity {

	/**
	 * Receives every status message: already owned, not yet bought with the product name, just
	 * bought, or an error.
	 */
	private TextView textPurchase;
	/**
	 * Stays null until the product list arrives; the buy button stays disabled until then.
	 */
	private Product product;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.ouya_purchase_activity);

		textPurchase = (TextView) findViewById(R.id.text_purchase);
		// Enabled once the product is fetched.
		findViewById(R.id.button_purchase).setEnabled(false);

		// When already unlocked, the method returns before the store is contacted or a click
		// listener is set, so the button stays disabled.
		if (OuyaUtils.checkGameUnlock(this)) {
			textPurchase.setText(getString(R.string.purchase_product_already_purchased));
			return;
		}

		// The facade must be initialised before the product request below.
		OuyaFacade.getInstance().init(this, UIConstants.OUYA_DEV_ID);
		OuyaFacade.getInstance().requestProductList(UIConstants.OUYA_PRODUCT_IDENTIFIER_LIST, new OuyaResponseListener<List<Product>>() {
			@Override
			public void onSuccess(List<Product> products) {
				// Only the first product of the identifier list is offered.
				product = products.get(0);
				textPurchase.setText(getString(R.string.purchase_product_not_purchased) + "\n" + product.getName());
				findViewById(R.id.button_purchase).setEnabled(true);
			}

			@Override
			public void onFailure(String errorMessage) {
				textPurchase.setText(getString(R.string.error_product_fetch));
			}
		});

		findViewById(R.id.button_purchase).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Buys by the fetched identifier. Both outcomes only update the text, apart from
				// storing the flag on success.
				OuyaFacade.getInstance().requestPurchase(new Purchasable(product.getIdentifier()), new OuyaResponseListener<String>() {
					@Override
					public void onSuccess(String identifier) {
						// Same preferences file and key as OuyaUtils.checkGameUnlock. commit
						// writes synchronously, so the unlock holds as soon as this returns.
						SharedPreferences.Editor edit = getSharedPreferences("Zombdroid", Context.MODE_PRIVATE).edit();
						edit.putBoolean(UIConstants.OUYA_GAME_DATA_NAME, true);
						edit.commit();
						textPurchase.setText(getString(R.string.purchase_product_just_purchased));
						findViewById(R.id.button_purchase).setEnabled(false);
					}

					@Override
					public void onFailure(String errorMessage) {
						textPurchase.setText(getString(R.string.error_purchase_product));
					}
				});
			}
		});
	}
}
