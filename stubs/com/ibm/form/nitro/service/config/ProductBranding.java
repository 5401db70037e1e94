// Stand-in for the forms platform (not its real code): product model and name shown by the platform.
package com.ibm.form.nitro.service.config;

public class ProductBranding {
	private String mName;

	public ProductBranding setModel(String pModel) {
		return this;
	}

	public ProductBranding setName(String pName) {
		mName = pName;
		return this;
	}

	public String getName() {
		return mName;
	}
}
