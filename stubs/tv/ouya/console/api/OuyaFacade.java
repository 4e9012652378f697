// Stand-in for the OUYA SDK's store API (billing service): lists the products asked for and answers unpaid. See README.
package tv.ouya.console.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class OuyaFacade {

	private static final OuyaFacade instance = new OuyaFacade();

	/**
	 * No account pays here, so every purchase is refused until a test sets this.
	 */
	private static boolean paid = false;

	private String developerId;

	public static OuyaFacade getInstance() {
		return instance;
	}

	/**
	 * For tests only: as if the user paid, so that purchases succeed (false refuses them again).
	 */
	public static void setPaidForTest(boolean isPaid) {
		paid = isPaid;
	}

	public void init(Context context, String developerId) {
		this.developerId = developerId;
	}

	/**
	 * Answers with one product per identifier asked for. This store has no catalogue, so a
	 * product is named by its identifier and has no price.
	 */
	public void requestProductList(List<Purchasable> purchasables, OuyaResponseListener<List<Product>> listener) {
		if (developerId == null) {
			listener.onFailure("Store not initialised");
			return;
		}
		List<Product> products = new ArrayList<Product>();
		for (Purchasable purchasable : purchasables) {
			products.add(new Product(purchasable.getIdentifier(), purchasable.getIdentifier()));
		}
		// The listener runs before this method returns; in the OUYA SDK the answer arrives later
		// from the store service.
		listener.onSuccess(products);
	}

	/**
	 * Answers with the identifier bought, or refuses when unpaid.
	 */
	public void requestPurchase(Purchasable purchasable, OuyaResponseListener<String> listener) {
		if (developerId == null || !paid) {
			listener.onFailure("Purchase refused");
			return;
		}
		listener.onSuccess(purchasable.getIdentifier());
	}
}
