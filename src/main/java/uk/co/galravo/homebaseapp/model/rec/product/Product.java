/*
 * Exposes one recommended product's JSON fields, turning its price values into two-decimal forms.
 */
package uk.co.galravo.homebaseapp.model.rec.product;

import java.io.Serializable;
import java.math.BigDecimal;

import uk.co.galravo.homebaseapp.model.JsonWrapperBase;

public class Product extends JsonWrapperBase implements Serializable {
	private static final long serialVersionUID = 1L;

	public String getId() {
		return optStr("id");
	}
	
	public String getName() {
		return optStr("name");
	}
	
	public String getImageURL() {
		return optStr("imageURL");
	}
	
	public String getClickURL() {
		return optStr("clickURL");
	}
	
	public Double getRating() {
		return optDouble("rating");
	}

	public Integer getNumReviews() {
		return optInt("numReviews");
	}

	public BigDecimal getPriceCents() {
		BigDecimal price;
		try{
			// The text is parsed and given scale 2 without rounding, so "1999" gives 1999.00. Text
			// needing more places, such as "1.005", throws, as does any parse failure, and the
			// price becomes 0.
			price = new BigDecimal(optStr("priceCents")).setScale(2);
		}catch(Exception e){
			price = new BigDecimal(0);
		}
		return price;
	}

	public String getWasPrice() {
		// Rounds half up to two places, so 12.5 becomes "12.50".
		return new BigDecimal(optDouble("wasPrice")).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
	
	public String getSavePrice() {
		return optStr("savePrice");
	}

	public int getVersion() {
		return optInt("version");
	}
	
	
}
