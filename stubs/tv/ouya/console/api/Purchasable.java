// Stand-in for the OUYA SDK's store API (billing service): names a product to fetch or buy. See README.
package tv.ouya.console.api;

public class Purchasable {

	private final String identifier;

	public Purchasable(String identifier) {
		this.identifier = identifier;
	}

	public String getIdentifier() {
		return identifier;
	}
}
