// Stand-in for the OUYA SDK's store API (billing service): a product the store lists. See README.
package tv.ouya.console.api;

public class Product {

	private final String identifier;
	private final String name;

	public Product(String identifier, String name) {
		this.identifier = identifier;
		this.name = name;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getName() {
		return name;
	}
}
