/*
 * Stand-in for Play billing's purchase, which no registry here serves: c() is its product id.
 */
package c.b.a.a;

public class s {
	private final String productId;

	public s(String productId) {
		this.productId = productId;
	}

	public String c() {
		return productId;
	}
}
