/*
 * Gson-mapped ticket with type, price and description from JSON; toString joins only type and
 * price, comma-separated.
 */
package org.privenor.ontour.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Ticket {
	
	@Expose
	@SerializedName("type")
	public String mType;
	@Expose
	@SerializedName("price")
	public String mPrice;
	
	@Expose
	@SerializedName("description")
	public String description;
	
	@Override
	public String toString(){
		return this.mType + "," + this.mPrice;
	}
}
