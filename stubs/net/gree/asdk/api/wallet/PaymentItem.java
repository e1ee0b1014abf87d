// Stand-in for the GREE platform SDK's payment item.
package net.gree.asdk.api.wallet;

public class PaymentItem {
	private final String id;
	private final String name;
	private final double unitPrice;
	private final int quantity;
	private String imageUrl;
	private String description;

	public PaymentItem(String id, String name, double unitPrice, int quantity) {
		this.id = id;
		this.name = name;
		this.unitPrice = unitPrice;
		this.quantity = quantity;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		return id + " '" + name + "' " + unitPrice + " x" + quantity + " " + imageUrl + " '" + description + "'";
	}
}
